/*
 * Answers configuration lookups from a private copy of the parameter map. Typed getters hand
 * conversion to `ParameterUtils`, and the input and output directories are read as the string
 * parameters `inputDir` and `outputDir`. Resource paths are mapped by prefix to model or class
 * path resources.
 */
package com.dorsadex.vds.sdk.nlp.component.pipeline;

import com.google.common.base.Preconditions;
import com.dorsadex.vds.nlp.uima.resource.ClassPathResource;
import com.dorsadex.vds.nlp.uima.resource.ModelResource;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.hypermodel.ConfigurationContext;
import com.dorsadex.vds.sdk.api.hypermodel.Resource;
import com.dorsadex.vds.sdk.nlp.component.util.ParameterUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseConfigurationContext implements ConfigurationContext {
  protected Map<String, Object> parameters;

  public BaseConfigurationContext(Map<String, Object> parameters) {
    // The map is copied, so later changes to the caller's map do not show here. A null map makes
    // the `HashMap` copy constructor throw a `NullPointerException`.
    this.parameters = new HashMap<>(parameters);
  }

  @Override
  public String getParameterAsString(String name) {
    return ParameterUtils.getParameterAsType(parameters, name, String.class);
  }

  @Override
  public Double getParameterAsDouble(String name) {
    return ParameterUtils.getParameterAsType(parameters, name, Double.class);
  }

  @Override
  public Long getParameterAsLong(String name) {
    return ParameterUtils.getParameterAsType(parameters, name, Long.class);
  }

  @Override
  public Integer getParameterAsInteger(String name) {
    return ParameterUtils.getParameterAsType(parameters, name, Integer.class);
  }

  @Override
  public Boolean getParameterAsBoolean(String name) {
    return ParameterUtils.getParameterAsType(parameters, name, Boolean.class);
  }

  @Override
  public Object getParameter(String name) {
    // Raw lookup with no conversion; it returns null when the name is absent.
    return parameters.get(name);
  }

  @Override
  public <T> T getParameter(String name, T defaultValue) {
    return ParameterUtils.getParameterOrDefault(parameters, name, defaultValue);
  }

  @Override
  public String getInputDir() {
    return getParameterAsString("inputDir");
  }

  @Override
  public String getOutputDir() {
    return getParameterAsString("outputDir");
  }

  /**
   * Resolves "/..." paths as model resources and "classpath:..." paths as class path resources.
   */
  @Override
  public Resource getResource(String path) {
    // Fails fast before any prefix test. Once past it, `/models/a.bin` becomes model resource
    // `models/a.bin`, `classpath:dict.txt` becomes class path resource `dict.txt`, and a relative
    // path such as `data/a.bin` throws `SdkException`.
    Preconditions.checkNotNull(path, "Path must not be null");
    if (path.startsWith("/")) {
      return ModelResource.from(path.substring("/".length()));
    } else if (path.startsWith("classpath:")) {
      return ClassPathResource.from(path.substring("classpath:".length()));
    } else {
      throw new SdkException("Resource path is not supported");
    }
  }
}
