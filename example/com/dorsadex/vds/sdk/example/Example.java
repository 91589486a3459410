package com.dorsadex.vds.sdk.example;

import com.dorsadex.vds.sdk.run.ModelRunner;
import com.dorsadex.vds.sdk.run.config.LocalTrainingConfiguration;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Does the host's part for the SDK, one step after another.
 * <p>
 * Arguments: the input, either a folder of HTML documents or a CSV file with a header row and a
 * {@code text} column holding one document per row, then the output folder.
 */
public class Example {

    /**
     * The model handed to the runner; a real one describes the pipeline to train.
     */
    public static class ExampleModel {
    }

    public static void main(String[] args) {
        Path input = Paths.get(args[0]);
        Path output = Paths.get(args[1]);
        train(input, output);
    }

    /**
     * Trains the model locally: a CSV input is first turned into a folder of HTML files beside it.
     */
    private static void train(Path input, Path output) {
        LocalTrainingConfiguration.Builder builder = LocalTrainingConfiguration.builder().outputDir(output);
        if (input.getFileName().toString().endsWith(".csv")) {
            builder.inputFileWithContent(input, "text");
        } else {
            builder.inputDir(input);
        }
        LocalTrainingConfiguration configuration = builder.build();
        System.out.println("Training on " + configuration.getInputDir() + " into " + configuration.getOutputDir());
        ModelRunner.run(ExampleModel.class, configuration);
    }
}
