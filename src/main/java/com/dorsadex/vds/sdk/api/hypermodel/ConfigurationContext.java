package com.dorsadex.vds.sdk.api.hypermodel;

/**
 * Typed access to the parameters and resources of a model configuration.
 */
public interface ConfigurationContext {

    String getParameterAsString(String name);

    Double getParameterAsDouble(String name);

    Long getParameterAsLong(String name);

    Integer getParameterAsInteger(String name);

    Boolean getParameterAsBoolean(String name);

    Object getParameter(String name);

    <T> T getParameter(String name, T defaultValue);

    String getInputDir();

    String getOutputDir();

    /**
     * "/path" names a resource of the model, "classpath:path" one on the class path.
     */
    Resource getResource(String path);
}
