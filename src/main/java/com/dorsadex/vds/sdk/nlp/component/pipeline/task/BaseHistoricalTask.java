/*
 * Pipeline task that reads every file in an input directory as HTML, pulls out the elements tagged
 * as extraction gold data, and hands the whole list to a subclass through process. Parameters are
 * injected into the protected fields, and init then builds the paths; it must run before execute,
 * which needs inputDirPath. Each file becomes one DocumentGoldData, in the order the directory
 * listing returns the files. Any failure while reading, parsing or processing is rethrown as
 * SdkException.
 */
package com.dorsadex.vds.sdk.nlp.component.pipeline.task;

import com.google.common.base.Charsets;
import com.dorsadex.vds.nlp.uima.model.lifecycle.ComponentContext;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.hypermodel.annotation.Parameter;
import com.dorsadex.vds.sdk.api.hypermodel.pipeline.Task;
import com.dorsadex.vds.sdk.api.hypermodel.pipeline.TaskDescriptor;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Collects gold data from the documents in the input directory and passes it to {@link #process(List)}.
 */
public abstract class BaseHistoricalTask implements Task {

    /**
     * Name of the parameter holding the path to the resources directory.
     */
    public static final String PARAM_RESOURCES_DIR = "resourcesDir";

    /**
     * Filled by the parameter name that Descriptor.inputDir sets; init reads it to build
     * inputDirPath.
     */
    @Parameter("inputDir")
    protected String inputDir;

    @Parameter("outputDir")
    protected String outputDir;

    /**
     * Both paths are set only by init and stay null until it runs.
     */
    protected Path outputDirPath;
    protected Path inputDirPath;

    /**
     * Optional; when it is null, init leaves the component context untouched.
     */
    @Parameter("resourcesDir")
    protected String resourcesDir;

    @OnInit
    public void init() {
        // 1) create the lookup output directory
        this.outputDirPath = Paths.get(outputDir + "/resources/lookup/");
        // Creates missing parent directories as well and does not fail if the directory already
        // exists, so the task can be run again.
        try {
            Files.createDirectories(outputDirPath);
        } catch (IOException e) {
            throw new SdkException(e);
        }
        this.inputDirPath = Paths.get(inputDir);

        if (resourcesDir != null) {
            // 2) expose the resources directory to the component context
            ComponentContext.getInstance().initParameter("resourcesPath", Paths.get(resourcesDir));
        }
    }

    @Override
    public void execute() {
        // Lists only the top level of the directory, and try-with-resources closes the stream. A
        // subdirectory is passed to findGoldData like a file, and reading it fails the whole run.
        try (Stream<Path> filesStream = Files.list(this.inputDirPath)) {
            List<Path> files = filesStream.collect(Collectors.toList());
            List<DocumentGoldData> goldData = new ArrayList<>();
            for (Path file : files) {
                goldData.add(findGoldData(file));
            }
            // process is called once, with all documents, only after every file has parsed; an
            // exception it throws is also wrapped in SdkException.
            process(goldData);
        } catch (Exception e) {
            throw new SdkException(e);
        }
    }

    protected abstract void process(List<DocumentGoldData> goldData);

    protected DocumentGoldData findGoldData(Path file) {
        try {
            // Files are always decoded as UTF-8, whatever charset they declare.
            String content = new String(Files.readAllBytes(file), Charsets.UTF_8);
            List<GoldData> goldFields = new ArrayList<>();
            Document doc = Jsoup.parse(content);
            // Matches only elements whose class attribute is exactly extraction-tag, so
            // class="extraction-tag other" is not picked up.
            Elements elements = doc.select("*[class=extraction-tag]");
            for (Element element : elements) {
                Map<String, String> attributes = new HashMap<>();
                for (Attribute attribute : element.attributes()) {
                    String key = attribute.getKey();
                    // The class attribute is dropped and every other attribute is kept.
                    if (!"class".equals(key)) {
                        attributes.put(key, attribute.getValue());
                    }
                }

                String text = element.text();
                String name = element.tagName();
                // data-value is moved out of the attribute map, so the map keeps only the
                // remaining extras. For example, <total class="extraction-tag" data-value="12.50"
                // data-page="1">12.5 USD</total> gives text "12.5 USD", name total, value 12.50
                // and attributes {data-page=1}.
                String value = attributes.remove("data-value");
                // A missing data-value becomes an empty string, so the value is never null.
                value = value == null ? "" : value;

                goldFields.add(new GoldData(text, name, value, attributes));
            }
            return new DocumentGoldData(goldFields);
        } catch (Exception e) {
            throw new SdkException(e);
        }
    }

    /**
     * Entry point for building a descriptor of a concrete subclass, which is then configured with
     * the chained methods below.
     */
    public static <T extends BaseHistoricalTask> Descriptor<T> descriptor(Class<T> type) {
        return new Descriptor<>(type);
    }

    public static class Descriptor<T extends BaseHistoricalTask> extends TaskDescriptor<T> {

        public Descriptor(Class<T> taskClass) {
            super(taskClass);
        }

        public Descriptor<T> inputDir(String inputDir) {
            // These parameter names must match the @Parameter names on the task fields for
            // injection to fill them.
            return (Descriptor<T>) parameter("inputDir", inputDir);
        }

        public Descriptor<T> outputDir(String outputDir) {
            return (Descriptor<T>) parameter("outputDir", outputDir);
        }

        /**
         * Path to the resources directory where processor resources
         * should be saved (e.g. normalizers).
         */
        public Descriptor<T> resourcesDir(String resourcesDir) {
            // PARAM_RESOURCES_DIR holds the same name as the @Parameter on the resourcesDir field.
            return (Descriptor<T>) parameter(BaseHistoricalTask.PARAM_RESOURCES_DIR, resourcesDir);
        }
    }
}
