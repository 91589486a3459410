/*
 * Runs the SDK's ModelRunner with each kind of run configuration and reads the platform runner's
 * static lastReport to see which values reached it. Configurations come from their builders, from
 * a properties file or from an input CSV. The builders' checks for missing or clashing settings
 * are asserted too. lastReport holds only the latest run, so each test reads it right after its
 * own run.
 */
package com.dorsadex.vds.sdk.run;

import com.dorsadex.automl.nlp.hpo.mlalgorithm.parameters.RealMultipliedRange;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.configuration.FieldInfo;
import com.dorsadex.vds.sdk.ml.liblinear.LiblinearClassifier.Solver;
import com.dorsadex.vds.sdk.ml.liblinear.LiblinearParamGridClassifier;
import com.dorsadex.vds.sdk.run.config.ClusterTrainingConfiguration;
import com.dorsadex.vds.sdk.run.config.DatasetSensitivityConfiguration;
import com.dorsadex.vds.sdk.run.config.HyperparametersSensitivityConfiguration;
import com.dorsadex.vds.sdk.run.config.LocalExecutionConfiguration;
import com.dorsadex.vds.sdk.run.config.LocalTrainingConfiguration;
import com.dorsadex.vds.sdk.run.config.SensitivityAnalysisConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import static com.dorsadex.automl.hypermodel.runner.ModelRunner.lastReport;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ModelRunnerTest {
    @TempDir
    Path dir;

    /**
     * An empty class is enough here, because only its name reaches the report.
     */
    static class InvoiceModel {
    }

    @Test
    void trainsLocallyThroughTheRunner() {
        LocalTrainingConfiguration cfg = LocalTrainingConfiguration.builder()
                .inputDir(dir.resolve("in")).outputDir(dir.resolve("out"))
                .fields(List.of(new FieldInfo.Builder("total").build()))
                .parameters(Map.of("minFeaturesFrequency", 2))
                .resource("lookup", dir.resolve("cities.csv"))
                .build();
        // No id is set, yet the report shows "training", so the configuration supplies that id
        // itself.
        ModelRunner.run(InvoiceModel.class, cfg);

        // The report starts with the kind of run, then the model class name, then the id, each on
        // its own line.
        assertTrue(lastReport.startsWith("local training\nmodel: " + InvoiceModel.class.getName() + "\nid: training\n"));
        assertTrue(lastReport.contains("inputDir: " + dir.resolve("in")));
        assertTrue(lastReport.contains("outputDir: " + dir.resolve("out")));
        // pipelineType was never set by the test; the training configuration adds it to the
        // parameters.
        assertTrue(lastReport.contains("pipelineType=TRAINING"));
        assertTrue(lastReport.contains("minFeaturesFrequency=2"));
        assertTrue(lastReport.contains("resources: {lookup=[" + dir.resolve("cities.csv") + "]}"));
        // A field built with only a name prints as total(null).
        assertTrue(lastReport.contains("fields: [total(null)]"));

        // The output folder is checked on build, which throws NullPointerException with this
        // message.
        NullPointerException noOutput = assertThrows(NullPointerException.class,
                () -> LocalTrainingConfiguration.builder().inputDir(dir).build());
        assertEquals("Output dir must be configured!", noOutput.getMessage());
    }

    @Test
    void runsATrainedModel() {
        ModelRunner.run(InvoiceModel.class, LocalExecutionConfiguration.builder()
                .inputDir(dir.resolve("in")).outputDir(dir.resolve("out")).trainedModelDir(dir.resolve("model"))
                .threadsNumber(2).build());

        // The execution report starts with its own kind of run and also carries the trained model
        // folder.
        assertTrue(lastReport.startsWith("local execution\n"));
        assertTrue(lastReport.contains("trainedModelDir: " + dir.resolve("model")));
        assertTrue(lastReport.contains("pipelineType=EXECUTION"));
        // threadsNumber is reported on its own line, not among the parameters.
        assertTrue(lastReport.contains("threadsNumber: 2"));
    }

    @Test
    void trainsOnAClusterConfiguredFromAFile() throws Exception {
        Path properties = dir.resolve("cluster.properties");
        // The file supplies every setting except the SSH key, which is set on the builder after
        // loading.
        Files.writeString(properties, "id=exp1\nendpoint=http://automl:8080\nsshHost=trainer\n"
                + "sshUsername=alice\nworkingDir=/srv\nsharedWorkerDir=/shared\ninputDir=/data/in\n");
        ClusterTrainingConfiguration cfg = ClusterTrainingConfiguration.builder()
                .loadConfiguration(properties).sshKey("key").build();

        // The working folder from the file gets the SSH user name and the id appended: /srv, alice
        // and exp1 give /srv/alice/exp1.
        assertEquals("/srv/alice/exp1", cfg.getWorkingDir());
        assertEquals(Path.of("/data/in"), cfg.getInputDir());
        // The file names no port, so 22 applies.
        assertEquals(22, cfg.getSshPort());
        ModelRunner.run(InvoiceModel.class, cfg);
        assertTrue(lastReport.startsWith("cluster training\nmodel: " + InvoiceModel.class.getName() + "\nid: exp1\n"));
        assertTrue(lastReport.contains("ssh: alice@trainer:22"));
        assertTrue(lastReport.contains("endpoint: http://automl:8080"));

        NullPointerException noEndpoint = assertThrows(NullPointerException.class,
                () -> ClusterTrainingConfiguration.builder().id("exp1").build());
        // A builder with only an id fails first on the missing endpoint.
        assertEquals("AutoML Service endpoint must be configured!", noEndpoint.getMessage());
    }

    @Test
    void runsADataSetSensitivityAnalysis() throws Exception {
        // Four documents, so the runner counts 4 input files.
        Path csv = Files.writeString(dir.resolve("docs.csv"), "text\n<p>0</p>\n<p>1</p>\n<p>2</p>\n<p>3</p>\n");
        DatasetSensitivityConfiguration dataSet = new DatasetSensitivityConfiguration.Builder()
                .numberOfExperiments(2).steps(2).analysisRatio(0.5).build();
        SensitivityAnalysisConfiguration.Builder builder = SensitivityAnalysisConfiguration.builder()
                .confidenceInterval(0.9).dataSetConfiguration(dataSet);
        // inputFileWithContent writes one HTML file per row into docs_train_input beside the CSV,
        // and that folder becomes the input folder.
        builder.inputFileWithContent(csv, "text").outputDir(dir.resolve("out"));
        ModelRunner.run(InvoiceModel.class, builder.build());

        assertTrue(lastReport.startsWith("sensitivity analysis\n"));
        assertTrue(lastReport.contains("inputDir: " + dir.resolve("docs_train_input")));
        assertTrue(lastReport.contains("confidenceInterval: 0.9"));
        // The data-set configuration turns the 4 counted files into train set sizes: 3 at step 1
        // and 2 at step 2 in both experiments.
        assertTrue(lastReport.contains("definitions: {experiment_1-step_1=train set size: 3, "
                + "experiment_1-step_2=train set size: 2, experiment_2-step_1=train set size: 3, "
                + "experiment_2-step_2=train set size: 2}"));

        // Called directly with 4 documents, it gives the same sizes, with random seed 4 for
        // experiment 1 and 8 for experiment 2.
        Map<String, Map<String, Integer>> experiments = dataSet.generateExperimentsConfigurationMap(4);
        assertEquals(Map.of("randomSeed", 4, "size", 3), experiments.get("experiment_1-step_1"));
        assertEquals(Map.of("randomSeed", 8, "size", 2), experiments.get("experiment_2-step_2"));
        // Two experiments times two steps give four entries.
        assertEquals(4, experiments.size());
    }

    @Test
    void runsAHyperparameterSensitivityAnalysis() {
        // The cost range holds 0.1 and 1.0, since 10.0 exceeds the end of 1. With two solvers the
        // grid has four points.
        LiblinearParamGridClassifier grid = new LiblinearParamGridClassifier.Builder()
                .cost(new RealMultipliedRange(0.1, 1, 10)).solverTypes(List.of(Solver.L2R_LR, Solver.MCSVM_CS)).build();
        HyperparametersSensitivityConfiguration hyperparameters =
                new HyperparametersSensitivityConfiguration.Builder(grid).numberOfFolds(3).build();
        SensitivityAnalysisConfiguration.Builder builder = SensitivityAnalysisConfiguration.builder()
                .hyperparameterConfiguration(hyperparameters);
        builder.inputDir(dir).outputDir(dir);
        ModelRunner.run(InvoiceModel.class, builder.build());

        // Each experiment is given as liblinear-style arguments: -c is the cost and -s is the
        // solver number, 0 for L2R_LR and 4 for MCSVM_CS. The cost changes slowest across
        // experiments.
        assertTrue(lastReport.contains("experiments: {experiment_1=[-c, 0.1, -s, 0], experiment_2=[-c, 0.1, -s, 4], "
                + "experiment_3=[-c, 1.0, -s, 0], experiment_4=[-c, 1.0, -s, 4]}"));
        // The readable definition of the last grid point names the cost and the solver.
        assertEquals("cost=1.0, solverType=MCSVM_CS", hyperparameters.getDefinitionForAllExperiments().get("experiment_4"));

        // A data-set configuration and a hyperparameter configuration together are refused on
        // build.
        assertThrows(IllegalArgumentException.class, () -> SensitivityAnalysisConfiguration.builder()
                .hyperparameterConfiguration(hyperparameters)
                .dataSetConfiguration(new DatasetSensitivityConfiguration.Builder().build()).build());
    }

    @Test
    void failuresComeBackAsSdkException() {
        LocalTrainingConfiguration.Builder builder = LocalTrainingConfiguration.builder().inputDir(dir).outputDir(dir);
        // no runner overload is declared for a user subclass of a configuration
        LocalTrainingConfiguration own = new LocalTrainingConfiguration(builder) {
        };
        // The failed lookup comes back as SdkException with the NoSuchMethodException as its
        // cause.
        SdkException error = assertThrows(SdkException.class, () -> ModelRunner.run(InvoiceModel.class, own));
        // The message appends the Class object itself, so it reads "Error training model class
        // ..." rather than just the name.
        assertEquals("Error training model " + InvoiceModel.class, error.getMessage());
        assertEquals(NoSuchMethodException.class, error.getCause().getClass());
    }
}
