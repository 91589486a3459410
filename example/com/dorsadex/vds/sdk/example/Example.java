/*
 * Runs one scripted pass through the SDK: it trains a model locally from a folder or a CSV file,
 * then builds an IE document from a single HTML file and annotates it with boundary,
 * whitespace-token and two regex entity annotators. It then prints word shapes and date
 * normalisations, turns the entities into fields filtered by score, and writes evaluation CSVs.
 * The one IeDocument returned by annotate is passed through every later step, so their order
 * matters. Word shapes need the tokens, postProcess reads the named entities, and writeIeReports
 * compares the fields that postProcess added. Each component is initialised through
 * LifecycleEventExecutor before it is used.
 */
package com.dorsadex.vds.sdk.example;

import com.dorsadex.vds.nlp.uima.model.lifecycle.ElementCacheBuilder;
import com.dorsadex.vds.nlp.uima.model.lifecycle.LifecycleEventExecutor;
import com.dorsadex.vds.nlp.uima.util.AutoMLDocumentFactory;
import com.dorsadex.vds.sdk.api.nlp.annotator.Annotator;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.EntityBoundary;
import com.dorsadex.vds.sdk.api.nlp.model.IeDocument;
import com.dorsadex.vds.sdk.api.nlp.model.NamedEntity;
import com.dorsadex.vds.sdk.api.nlp.model.Token;
import com.dorsadex.vds.sdk.api.nlp.normalization.Normalizer;
import com.dorsadex.vds.sdk.api.nlp.processing.Processor;
import com.dorsadex.vds.sdk.nlp.component.annotator.EntityBoundaryAnnotator;
import com.dorsadex.vds.sdk.nlp.component.annotator.ner.BaseRegexNerAnnotator;
import com.dorsadex.vds.sdk.nlp.component.annotator.tokenizer.MatcherTokenAnnotator;
import com.dorsadex.vds.sdk.nlp.component.fe.LowerCaseWordshapeFE;
import com.dorsadex.vds.sdk.nlp.component.processing.ScoreThresholdPostProcessor;
import com.dorsadex.vds.sdk.nlp.component.processing.normalization.DateFormatNormalizer;
import com.dorsadex.vds.sdk.nlp.component.statistics.IeStatisticsCalculator;
import com.dorsadex.vds.sdk.nlp.component.statistics.StatisticsEvaluationType;
import com.dorsadex.vds.sdk.nlp.component.statistics.printer.IeGoldVsExtractedCSVPrinter;
import com.dorsadex.vds.sdk.nlp.component.statistics.printer.IePerFieldCSVPrinter;
import com.dorsadex.vds.sdk.nlp.component.util.DocumentFactory;
import com.dorsadex.vds.sdk.run.ModelRunner;
import com.dorsadex.vds.sdk.run.config.LocalTrainingConfiguration;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Does the host's part for the SDK, one step after another.
 * <p>
 * Arguments: the input, either a folder of HTML documents or a CSV file with a header row and a
 * {@code text} column holding one document per row; the output folder; an HTML document whose
 * {@code extraction-tag} elements hold the gold fields.
 */
public class Example {

    /**
     * The model handed to the runner; a real one describes the pipeline to train.
     */
    public static class ExampleModel {
    }

    /**
     * Three arguments are expected; args[2] is read only after training has finished, so a missing
     * third argument raises ArrayIndexOutOfBoundsException only after the training run.
     */
    public static void main(String[] args) throws IOException {
        Path input = Paths.get(args[0]);
        Path output = Paths.get(args[1]);
        train(input, output);
        IeDocument document = annotate(Paths.get(args[2]));
        printWordShapes(document);
        // Only entities typed "date" are normalised; that is the type name given to the first
        // regex annotator in annotate, and each matching text is printed beside its normalised
        // form.
        printNormalized(document.findAll(NamedEntity.class).stream()
                        .filter(entity -> entity.getType().equals("date"))
                        .map(NamedEntity::getText)
                        .collect(Collectors.toList()),
                new DateFormatNormalizer.Builder().formatPattern("yyyy-MM-dd").build());
        postProcess(document);
        writeIeReports(document, output);
    }

    /**
     * Trains the model locally: a CSV input is first turned into a folder of HTML files beside it.
     */
    private static void train(Path input, Path output) {
        LocalTrainingConfiguration.Builder builder = LocalTrainingConfiguration.builder().outputDir(output);
        // The check is a case-sensitive suffix test on the file name, so a name such as "DATA.CSV"
        // is treated as an input folder.
        if (input.getFileName().toString().endsWith(".csv")) {
            // "text" is the CSV column whose value in each row becomes one document.
            builder.inputFileWithContent(input, "text");
        } else {
            builder.inputDir(input);
        }
        LocalTrainingConfiguration configuration = builder.build();
        System.out.println("Training on " + configuration.getInputDir() + " into " + configuration.getOutputDir());
        // ExampleModel declares no members, so the runner gets only the class and the
        // configuration.
        ModelRunner.run(ExampleModel.class, configuration);
    }

    /**
     * Creates the IE document and runs the entity-boundary, token and regex NER annotators on it.
     */
    private static IeDocument annotate(Path htmlFile) throws IOException {
        String html = new String(Files.readAllBytes(htmlFile), StandardCharsets.UTF_8);
        IeDocument document = DocumentFactory.createIeDocument(html, null);
        // List order is run order: boundaries first, then tokens as runs of non-whitespace, then
        // the two regex annotators. For "Total 12.50" the tokens are "Total" and "12.50", and
        // "12.50" matches the total pattern; "12.5" would not, because it has one decimal digit.
        List<Annotator<Document>> annotators = List.of(new EntityBoundaryAnnotator(), new MatcherTokenAnnotator("\\S+"),
                BaseRegexNerAnnotator.getJavaPatternRegexNerAnnotator("date", "[A-Z][a-z]{2} \\d{1,2}, \\d{4}"),
                BaseRegexNerAnnotator.getJavaPatternRegexNerAnnotator("total", "\\d+\\.\\d{2}"));
        for (Annotator<Document> annotator : annotators) {
            // Each annotator is initialised with an empty parameter map just before its own
            // process call, so it runs once on this single document.
            LifecycleEventExecutor.getInstance().executeInit(annotator, Map.of());
            annotator.process(document);
        }
        document.findAll(EntityBoundary.class).forEach(b -> System.out.println("Boundary [" + b.getText() + "]"));
        // Offsets are printed as a half-open range because Element ends are exclusive.
        document.findAll(NamedEntity.class).forEach(e -> System.out.printf("Entity %s %s [%d,%d)%n",
                e.getType(), e.getText(), e.getBegin(), e.getEnd()));
        return document;
    }

    /**
     * The lifecycle calls follow a fixed order: init with a fresh ElementCacheBuilder and Token as
     * the focus class, then document start, then extract for each token, then document complete.
     */
    private static void printWordShapes(Document document) {
        LowerCaseWordshapeFE<Token> fe = new LowerCaseWordshapeFE<>();
        LifecycleEventExecutor lifecycle = LifecycleEventExecutor.getInstance();
        lifecycle.executeInit(fe, Map.of(), new ElementCacheBuilder(), Token.class);
        lifecycle.executeDocumentStart(fe, document, Token.class);
        for (Token token : document.findAll(Token.class)) {
            System.out.println("Token " + token.getText() + " -> " + fe.extract(document, token));
        }
        lifecycle.executeDocumentComplete(fe);
    }

    /**
     * Each text is printed next to its normalised value; an empty list prints nothing.
     */
    private static void printNormalized(List<String> texts, Normalizer normalizer) {
        for (String text : texts) {
            System.out.println("Normalized " + text + " -> " + normalizer.normalize(text));
        }
    }

    /**
     * Makes the document's named entities its extracted fields, named after their types, then drops
     * the total fields scored under 0.5.
     */
    private static void postProcess(IeDocument document) {
        // The cast relies on the document built in annotate being an AutoMLDocument; any other
        // IeDocument raises ClassCastException here.
        for (NamedEntity entity : document.findAll(NamedEntity.class)) {
            ((AutoMLDocumentFactory.AutoMLDocument) document).addField(entity.getType(), entity.getText(),
                    entity.getScore(), entity.getBegin(), entity.getEnd());
        }
        Processor<IeDocument> processor = new ScoreThresholdPostProcessor("total", 0.5);
        LifecycleEventExecutor.getInstance().executeInit(processor, Collections.emptyMap());
        processor.process(document);
        // The fields printed here are the ones left after the threshold processor has run.
        document.findFields().forEach(field -> System.out.println("Field " + field.getName() + "="
                + field.getValue() + " (" + field.getScore() + ")"));
    }

    /**
     * Compares the extracted fields with the gold fields and writes the IE CSV reports.
     */
    private static void writeIeReports(IeDocument document, Path output) {
        // Text-based evaluation is enabled, and both printers write their CSV output from the same
        // calculated statistics.
        IeStatisticsCalculator calculator = new IeStatisticsCalculator()
                .enable(StatisticsEvaluationType.TEXT_BASED)
                .printer(new IePerFieldCSVPrinter())
                .printer(new IeGoldVsExtractedCSVPrinter());
        // The reports go under the "outputDir" parameter, which is set to the same folder that
        // training wrote into.
        LifecycleEventExecutor.getInstance().executeInit(calculator, Map.of("outputDir", output.toString()));
        // process evaluates the single document, and calculate then computes statistics over that
        // one-element result list.
        calculator.calculate(List.of(calculator.process(document)));
        System.out.println("Reports written under " + output);
    }
}
