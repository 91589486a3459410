package com.dorsadex.vds.sdk.run.config;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.configuration.FieldInfo;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configuration for a training run on a remote cluster; create it via {@link #builder()}.
 */
@Api
@Experimental
public class ClusterTrainingConfiguration extends BaseRunnerConfiguration {
    private static final Logger logger = LoggerFactory.getLogger(ClusterTrainingConfiguration.class);

    // api
    private List<FieldInfo> fields;
    private String endpoint;

    // ssh
    private String sshHost;
    private int sshPort;
    private String sshUsername;
    private String sshKey;
    private String sshKeyPassphrase;
    private String workingDir;
    private String sharedWorkerDir;

    private ClusterTrainingConfiguration(final Builder builder) {
        this.inputDir = builder.inputDir;
        this.testSetDir = builder.testSetDir;
        this.parameters = builder.parameters;
        this.resources = builder.resources;

        this.id = builder.id;
        this.fields = builder.fields;
        this.endpoint = builder.endpoint;
        this.sshHost = builder.sshHost;
        this.sshPort = builder.sshPort;
        this.sshUsername = builder.sshUsername;
        this.sshKey = builder.sshKey;
        this.sshKeyPassphrase = builder.sshKeyPassphrase;
        // working dir is scoped by ssh user and training id
        this.workingDir = builder.workingDir + "/" + builder.sshUsername + "/" + builder.id;
        this.sharedWorkerDir = builder.sharedWorkerDir;
    }

    public List<FieldInfo> getFields() {
        return fields;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getSshHost() {
        return sshHost;
    }

    public int getSshPort() {
        return sshPort;
    }

    public String getSshUsername() {
        return sshUsername;
    }

    public String getSshKey() {
        return sshKey;
    }

    public String getSshKeyPassphrase() {
        return sshKeyPassphrase;
    }

    public String getWorkingDir() {
        return workingDir;
    }

    public String getSharedWorkerDir() {
        return sharedWorkerDir;
    }

    /**
     * @return new builder for {@link ClusterTrainingConfiguration}
     */
    public static ClusterTrainingConfiguration.Builder builder() {
        return new ClusterTrainingConfiguration.Builder();
    }

    public static final class Builder {
        private Path inputDir;
        private Path testSetDir;

        private String id;
        private Map<String, Object> parameters = new HashMap<>();
        private Multimap<String, Path> resources = ArrayListMultimap.create();

        private List<FieldInfo> fields;
        private String endpoint;
        private String sshHost;

        private String workingDir;
        private String sharedWorkerDir;

        private String sshUsername;
        private String sshKey;
        private String sshKeyPassphrase;
        private int sshPort = 22;

        private Builder() {
        }

        /**
         * Read properties from configuration file and set them in this {@link Builder}.
         * Each property key is matched to a builder method of the same name taking a single {@link String}.
         *
         * @param configurationFilePath path to configuration file
         * @return this {@link Builder}
         * @throws SdkException when error reading a file
         */
        public Builder loadConfiguration(final Path configurationFilePath) {
            final Properties properties = new Properties();
            try (Reader reader = Files.newBufferedReader(configurationFilePath)) {
                properties.load(reader);
            } catch (IOException e) {
                throw new SdkException(String.format("Error reading %s", configurationFilePath.getFileName()), e);
            }
            properties.entrySet().forEach(entry -> {
                try {
                    final Method method = getClass().getDeclaredMethod(entry.getKey().toString(), String.class);
                    method.setAccessible(true);
                    method.invoke(this, entry.getValue());
                } catch (Exception e) {
                    logger.warn(String.format("Error setting property: %s", entry.getKey()));
                }
            });
            return this;
        }

        /**
         * Set path to directory with data on which model will be evaluated.
         *
         * @param testSetDir path to directory with test input data
         * @return this {@link Builder}
         */
        public Builder testSetDir(final Path testSetDir) {
            this.testSetDir = testSetDir;
            return this;
        }

        /**
         * Set path to directory with data on which model will be evaluated.
         *
         * @param testSetDir path to directory with test input data
         * @return this {@link Builder}
         */
        public Builder testSetDir(final String testSetDir) {
            this.testSetDir = Paths.get(testSetDir);
            return this;
        }

        /**
         * Set path to directory with input files for training
         *
         * @param inputDir path to directory with input data
         * @return this {@link Builder}
         */
        public Builder inputDir(final Path inputDir) {
            this.inputDir = inputDir;
            return this;
        }

        /**
         * Set path to directory with input files for training
         *
         * @param inputDir path to directory with input data
         * @return this {@link Builder}
         */
        public Builder inputDir(final String inputDir) {
            this.inputDir = Paths.get(inputDir);
            return this;
        }

        /**
         * Set core parameters for training.
         *
         * @param parameters map with parameters names and values
         * @return this {@link Builder}
         */
        public Builder parameters(final Map<String, Object> parameters) {
            this.parameters = parameters;
            return this;
        }

        /**
         * Set fields for training
         *
         * @param fields list of fields
         * @return this {@link Builder}
         */
        public Builder fields(final List<FieldInfo> fields) {
            this.fields = fields;
            return this;
        }

        /**
         * Add resource with target {@link Path} under the given directory.
         *
         * @param dir          directory to store the resource
         * @param resourcePath path to resource to be added
         * @return this {@link Builder}
         */
        public Builder resource(final String dir, final Path resourcePath) {
            this.resources.put(dir, resourcePath);
            return this;
        }

        /**
         * Identifier for training, required
         *
         * @param id training identifier
         * @return this {@link Builder}
         */
        public Builder id(final String id) {
            this.id = id;
            return this;
        }

        /**
         * Remote SSH host for training configuration
         *
         * @param host ssh host
         * @return this {@link Builder}
         */
        public Builder sshHost(final String host) {
            this.sshHost = host;
            return this;
        }

        public Builder endpoint(final String autoMlServiceEndpoint) {
            this.endpoint = autoMlServiceEndpoint;
            return this;
        }

        public Builder sshPort(final int sshPort) {
            this.sshPort = sshPort;
            return this;
        }

        public Builder sshPort(final String sshPort) {
            return sshPort(Integer.parseInt(sshPort));
        }

        public Builder sshUsername(final String sshUsername) {
            this.sshUsername = sshUsername;
            return this;
        }

        public Builder sshKey(final String sshKey) {
            this.sshKey = sshKey;
            return this;
        }

        public Builder sshKeyPassphrase(final String sshKeyPassphrase) {
            this.sshKeyPassphrase = sshKeyPassphrase;
            return this;
        }

        public Builder workingDir(final String workingDir) {
            this.workingDir = workingDir;
            return this;
        }

        public Builder sharedWorkerDir(final String sharedWorkerDir) {
            this.sharedWorkerDir = sharedWorkerDir;
            return this;
        }

        /**
         * Builds instance of {@link ClusterTrainingConfiguration} with the given settings
         *
         * @return {@link ClusterTrainingConfiguration}
         */
        public ClusterTrainingConfiguration build() {
            Objects.requireNonNull(id, "Training id must be configured!");
            Objects.requireNonNull(endpoint, "AutoML Service endpoint must be configured!");
            Objects.requireNonNull(sshHost, "SSH host must be configured!");
            Objects.requireNonNull(workingDir, "Working dir path must be configured!");
            Objects.requireNonNull(sharedWorkerDir, "Shared dir path must be configured!");
            return new ClusterTrainingConfiguration(this);
        }

    }

}
