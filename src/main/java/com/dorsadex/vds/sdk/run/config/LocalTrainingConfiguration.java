/*
 * Settings for training a model locally, built through its Builder. The Builder starts with
 * pipelineType set to the training value and an empty resource multimap. It accepts directories,
 * fields, extra parameters and resources. On build it converts any configured input file into a
 * directory and then requires input and output dirs. The constructor copies the builder's state
 * into the fields shared with BaseRunnerConfiguration and fills in a default id.
 */
package com.dorsadex.vds.sdk.run.config;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.dorsadex.nlp.uima.api.component.PipelineType;
import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.nlp.configuration.FieldInfo;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

@Api
@Experimental
public class LocalTrainingConfiguration extends BaseRunnerConfiguration {
    public static final String DEFAULT_EXPERIMENT_ID = "training";

    protected List<FieldInfo> fields;
    protected Path outputDir;

    protected LocalTrainingConfiguration(Builder builder) {
        inputDir = builder.inputDir;
        testSetDir = builder.testSetDir;
        metadataDir = builder.metadataDir;
        outputDir = builder.outputDir;
        fields = builder.fields;
        parameters = builder.parameters;
        resources = builder.resources;
        // If the builder has no id, the experiment id is "training".
        id = builder.id == null ? DEFAULT_EXPERIMENT_ID : builder.id;
    }

    public List<FieldInfo> getFields() {
        return fields;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Path getOutputDir() {
        return outputDir;
    }

    public static class Builder extends LocalConfigBaseBuilder<Builder> {
        private Path testSetDir;
        private Path metadataDir;
        private String id;
        private Map<String, Object> parameters = new HashMap<>();
        private List<FieldInfo> fields;
        /**
         * An ArrayListMultimap keeps every path added for a directory, duplicates included, in
         * insertion order.
         */
        private Multimap<String, Path> resources = ArrayListMultimap.create();

        protected Builder() {
            parameters.put(PARAM_PIPELINE_TYPE, PipelineType.TRAINING.toString());
        }

        /**
         * should point to a dir with test (holdout) documents/texts
         */
        public Builder testSetDir(Path testSetDir) {
            this.testSetDir = testSetDir;
            return this;
        }

        public Builder metadataDir(Path metadataDir) {
            this.metadataDir = metadataDir;
            return this;
        }

        public Builder parameters(Map<String, Object> parameters) {
            // Merged over the defaults, so a pipelineType entry in the argument overrides the
            // training value.
            this.parameters.putAll(parameters);
            return this;
        }

        public Builder fields(List<FieldInfo> fields) {
            this.fields = fields;
            return this;
        }

        public Builder resource(String dir, Path resourcePath) {
            // Repeated calls with the same dir add more paths rather than replacing the earlier
            // one.
            resources.put(dir, resourcePath);
            return this;
        }


        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public LocalTrainingConfiguration build() {
            // The "_train_input" suffix names the directory created from an input file. init also
            // throws if both an input file and inputDir were given.
            init("_train_input");
            Objects.requireNonNull(inputDir, "Input dir must be configured!");
            Objects.requireNonNull(outputDir, "Output dir must be configured!");

            return new LocalTrainingConfiguration(this);
        }
    }
}
