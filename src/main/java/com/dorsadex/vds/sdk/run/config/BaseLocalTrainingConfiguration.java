/*
 * Holds the settings for a local training run: input, test-set and output directories, field
 * definitions, parameters, resources and an id. A fluent builder collects these values, and its
 * subclasses supply build(). The constructor copies each builder value into this object and into
 * fields inherited from its superclass, so a builder should be fully set before build() is called.
 */
package com.dorsadex.vds.sdk.run.config;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.dorsadex.vds.sdk.api.nlp.configuration.FieldInfo;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseLocalTrainingConfiguration extends BaseRunnerConfiguration {

    protected List<FieldInfo> fields;

    protected Path outputDir;

    /**
     * Builder is taken as a raw type here, so reading its generic fields is unchecked.
     */
    @SuppressWarnings("unchecked")
    public BaseLocalTrainingConfiguration(Builder builder) {
        this.inputDir = builder.inputDir;
        this.testSetDir = builder.testSetDir;
        this.outputDir = builder.outputDir;
        this.fields = builder.fields;
        this.parameters = builder.parameters;
        this.resources = builder.resources;
        // A null id falls back to "training".
        this.id = builder.id == null ? "training" : builder.id;
    }

    public List<FieldInfo> getFields() {
        return fields;
    }

    public Path getOutputDir() {
        return outputDir;
    }

    /**
     * B is the concrete builder subtype, so each setter casts this to B to keep chained calls on
     * the subclass; T is what build() returns.
     */
    public static abstract class Builder<B, T> {

        protected Path inputDir;
        protected Path testSetDir;
        protected Path outputDir;
        protected String id;

        /**
         * Starts as an empty map rather than null, so a run with no parameters still gets a map;
         * parameters() replaces the whole map instead of merging into it.
         */
        protected Map<String, Object> parameters = new HashMap<>();
        /**
         * Has no default, so it stays null unless fields() is called.
         */
        protected List<FieldInfo> fields;
        /**
         * Holds several paths under one key, so each resource() call adds a path; two calls with
         * the same key keep both.
         */
        protected Multimap<String, Path> resources = ArrayListMultimap.create();

        public B inputDir(Path inputDir) {
            this.inputDir = inputDir;
            return (B) this;
        }

        public B testSetDir(Path testSetDir) {
            this.testSetDir = testSetDir;
            return (B) this;
        }

        public B outputDir(Path outputDir) {
            this.outputDir = outputDir;
            return (B) this;
        }

        public B parameters(Map<String, Object> parameters) {
            this.parameters = parameters;
            return (B) this;
        }

        public B fields(List<FieldInfo> fields) {
            this.fields = fields;
            return (B) this;
        }

        public B resource(String dir, Path resourcePath) {
            this.resources.put(dir, resourcePath);
            return (B) this;
        }

        public B id(String id) {
            this.id = id;
            return (B) this;
        }

        public abstract T build();
    }
}
