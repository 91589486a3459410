/*
 * Stand-in for the host platform's model runner, which the SDK's run.ModelRunner loads by name.
 * It trains nothing: each run reports what it was handed (model class, id, folders, parameters,
 * resources, fields and, for a sensitivity analysis, its experiments), logs the report and keeps
 * it in lastReport.
 */
package com.dorsadex.automl.hypermodel.runner;

import com.dorsadex.vds.sdk.run.config.BaseRunnerConfiguration;
import com.dorsadex.vds.sdk.run.config.ClusterTrainingConfiguration;
import com.dorsadex.vds.sdk.run.config.DatasetSensitivityConfiguration;
import com.dorsadex.vds.sdk.run.config.HyperparametersSensitivityConfiguration;
import com.dorsadex.vds.sdk.run.config.LocalExecutionConfiguration;
import com.dorsadex.vds.sdk.run.config.LocalTrainingConfiguration;
import com.dorsadex.vds.sdk.run.config.SensitivityAnalysisConfiguration;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelRunner {
    private static final Logger logger = LoggerFactory.getLogger(ModelRunner.class);

    /**
     * Report of the last run, one "name: value" per line after the kind of run.
     */
    public static volatile String lastReport;

    public void run(Class<?> modelClass, LocalTrainingConfiguration configuration) {
        report("local training", local(modelClass, configuration));
    }

    public void run(Class<?> modelClass, LocalExecutionConfiguration configuration) {
        Map<String, Object> values = common(modelClass, configuration);
        values.put("outputDir", configuration.getOutputDir());
        values.put("trainedModelDir", configuration.getTrainedModelDir());
        values.put("fields", configuration.getFields());
        values.put("threadsNumber", configuration.getThreadsNumber());
        report("local execution", values);
    }

    public void run(Class<?> modelClass, ClusterTrainingConfiguration configuration) {
        Map<String, Object> values = common(modelClass, configuration);
        values.put("fields", configuration.getFields());
        values.put("endpoint", configuration.getEndpoint());
        values.put("ssh", configuration.getSshUsername() + "@" + configuration.getSshHost() + ":"
                + configuration.getSshPort());
        values.put("workingDir", configuration.getWorkingDir());
        values.put("sharedWorkerDir", configuration.getSharedWorkerDir());
        report("cluster training", values);
    }

    public void run(Class<?> modelClass, SensitivityAnalysisConfiguration configuration) throws IOException {
        Map<String, Object> values = local(modelClass, configuration);
        values.put("confidenceInterval", configuration.getConfidenceInterval());
        DatasetSensitivityConfiguration dataSet = configuration.getDataSetConfiguration();
        if (dataSet != null) {
            Map<String, Map<String, Integer>> experiments =
                    dataSet.generateExperimentsConfigurationMap(countDocuments(configuration.getInputDir()));
            values.put("experiments", new TreeMap<>(experiments));
            values.put("definitions", new TreeMap<>(dataSet.getDefinitionForAllExperiments(experiments)));
        }
        HyperparametersSensitivityConfiguration hyperparameters = configuration.getHyperparametersConfiguration();
        if (hyperparameters != null) {
            values.put("experiments", new TreeMap<>(hyperparameters.generateExperimentsConfigurationMap()));
            values.put("definitions", new TreeMap<>(hyperparameters.getDefinitionForAllExperiments()));
        }
        report("sensitivity analysis", values);
    }

    private static Map<String, Object> local(Class<?> modelClass, LocalTrainingConfiguration configuration) {
        Map<String, Object> values = common(modelClass, configuration);
        values.put("outputDir", configuration.getOutputDir());
        values.put("fields", configuration.getFields());
        return values;
    }

    private static Map<String, Object> common(Class<?> modelClass, BaseRunnerConfiguration configuration) {
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("model", modelClass.getName());
        values.put("id", configuration.getId());
        values.put("inputDir", configuration.getInputDir());
        values.put("testSetDir", configuration.getTestSetDir());
        values.put("metadataDir", configuration.getMetadataDir());
        values.put("parameters", configuration.getParameters());
        values.put("resources", configuration.getResources());
        return values;
    }

    private static int countDocuments(Path inputDir) throws IOException {
        try (Stream<Path> files = Files.list(inputDir)) {
            return (int) files.count();
        }
    }

    private static void report(String run, Map<String, Object> values) {
        StringBuilder report = new StringBuilder(run);
        values.forEach((name, value) -> report.append('\n').append(name).append(": ").append(value));
        lastReport = report.toString();
        logger.info(lastReport);
    }
}
