package com.dorsadex.vds.sdk.run.config;

import com.google.common.collect.Multimap;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the shared paths, id and parameters the runner reads; subclasses fill these fields in
 * their constructors.
 */
public abstract class BaseRunnerConfiguration {
    public static final String PARAM_PIPELINE_TYPE = "pipelineType";

    /**
     * path to a dir with input data
     */
    protected Path inputDir;
    /**
     * path to a dir with test (holdout) data, if available
     */
    protected Path testSetDir;
    protected Path metadataDir;
    protected String id;

    /**
     * pipeline runtime parameters
     */
    protected Map<String, Object> parameters = new HashMap<>();
    /**
     * resource paths grouped by target directory
     */
    protected Multimap<String, Path> resources;


    public Path getInputDir() {
        return inputDir;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    public Multimap<String, Path> getResources() {
        return resources;
    }

    public Path getTestSetDir() {
        return testSetDir;
    }

    public Path getMetadataDir() {
        return metadataDir;
    }

    public String getId() {
        return id;
    }
}
