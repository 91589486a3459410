/*
 * Immutable settings for running an already trained model over a local input directory, produced
 * only by its Builder. The Builder inherits input and output handling from LocalConfigBaseBuilder
 * and marks the pipeline as an execution pipeline. On build it first converts any configured input
 * file into a directory, then requires input, output and trained-model directories before
 * constructing the object.
 */
package com.dorsadex.vds.sdk.run.config;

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
public class LocalExecutionConfiguration extends BaseRunnerConfiguration {
    private Path trainedModelDir;
    private Path outputDir;
    private List<FieldInfo> fields;
    private int threadsNumber;

    /**
     * The base class's id, testSetDir and resources are never assigned here, so they stay null.
     */
    private LocalExecutionConfiguration(Builder builder) {
        inputDir = builder.inputDir;
        outputDir = builder.outputDir;
        trainedModelDir = builder.trainedModelDir;
        metadataDir = builder.metadataDir;
        // The builder's map is stored by reference, so the configuration and its builder share one
        // map.
        parameters = builder.parameters;
        fields = builder.fields;
        threadsNumber = builder.threadsNumber;
    }

    public Path getTrainedModelDir() {
        return trainedModelDir;
    }


    public Path getOutputDir() {
        return outputDir;
    }

    public List<FieldInfo> getFields() {
        return fields;
    }

    public int getThreadsNumber() {
        return threadsNumber;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder extends LocalConfigBaseBuilder<Builder> {
        private Map<String, Object> parameters = new HashMap<>();
        private Path trainedModelDir;
        private Path metadataDir;
        private List<FieldInfo> fields;
        /**
         * Defaults to one thread fewer than the available processors, never below one: 8
         * processors give 7, and 1 gives 1.
         */
        private int threadsNumber = Math.max(1, (Runtime.getRuntime().availableProcessors() - 1));

        private Builder() {
            parameters.put(PARAM_PIPELINE_TYPE, PipelineType.EXECUTION.toString());
        }

        public Builder parameters(Map<String, Object> parameters) {
            // Entries are merged over the defaults, so a caller's pipelineType key replaces the
            // execution value.
            this.parameters.putAll(parameters);
            return this;
        }

        public Builder metadataDir(Path metadataDir) {
            this.metadataDir = metadataDir;
            return this;
        }

        public Builder trainedModelDir(Path trainedModelDir) {
            this.trainedModelDir = trainedModelDir;
            return this;
        }

        public Builder fields(List<FieldInfo> fields) {
            this.fields = fields;
            return this;
        }

        public Builder threadsNumber(int threadsNumber) {
            this.threadsNumber = threadsNumber;
            return this;
        }

        public LocalExecutionConfiguration build() {
            // init must run before the null checks because it fills inputDir from a configured
            // input file.
            init("_exec_input");

            Objects.requireNonNull(inputDir, "Input dir must be configured!");
            Objects.requireNonNull(outputDir, "Output dir must be configured!");
            Objects.requireNonNull(trainedModelDir, "Directory with trained model must be configured!");

            return new LocalExecutionConfiguration(this);
        }
    }
}
