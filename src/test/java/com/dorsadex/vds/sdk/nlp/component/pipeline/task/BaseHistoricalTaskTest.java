/*
 * Checks that a historical task reads tagged HTML files from its input directory and passes the
 * gold data of each document to process. CollectingTask stores the list it receives. runTask
 * builds the descriptor parameters with the input, output and resources directories under a
 * temporary folder. It then initializes the task through the lifecycle executor and calls execute.
 */
package com.dorsadex.vds.sdk.nlp.component.pipeline.task;

import com.dorsadex.vds.nlp.uima.model.lifecycle.ComponentContext;
import com.dorsadex.vds.nlp.uima.model.lifecycle.LifecycleEventExecutor;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BaseHistoricalTaskTest {
    @TempDir
    Path dir;

    public static class CollectingTask extends BaseHistoricalTask {
        /**
         * Holds the list passed to the last process call; it stays null if process never runs.
         */
        List<DocumentGoldData> collected;

        @Override
        protected void process(List<DocumentGoldData> goldData) {
            collected = goldData;
        }
    }

    private CollectingTask runTask(Path in) {
        BaseHistoricalTask.Descriptor<CollectingTask> descriptor = BaseHistoricalTask.descriptor(CollectingTask.class)
                .inputDir(in.toString()).outputDir(dir.resolve("out").toString())
                .resourcesDir(dir.resolve("res").toString());
        CollectingTask task = new CollectingTask();
        // Init comes before execute, as in a host, so the directory parameters from the descriptor
        // reach the task.
        LifecycleEventExecutor.getInstance().executeInit(task, descriptor.getParameters());
        task.execute();
        return task;
    }

    @Test
    void collectsTaggedGoldDataOfEachDocument() throws Exception {
        Path in = Files.createDirectory(dir.resolve("in"));
        // Of the three tagged elements, the span also carries the class other and is not expected
        // among the golds. The name comes lowercased from the tag, the value from data-value, and
        // data-page goes into the attributes. The date, which has no data-value, gets an empty
        // value.
        Files.writeString(in.resolve("1.html"), "<p>Total <Total class=\"extraction-tag\" data-value=\"12.50\" "
                + "data-page=\"1\">12.5 USD</Total> on <span class=\"extraction-tag other\">May</span>"
                + "<date class=\"extraction-tag\">1 May</date></p>");

        CollectingTask task = runTask(in);

        // Executing the task creates the resources/lookup folder under the output directory.
        assertTrue(Files.isDirectory(dir.resolve("out/resources/lookup")));
        // The resources directory is published in the shared ComponentContext as a Path.
        assertEquals(dir.resolve("res"), ComponentContext.getInstance().getParameter("resourcesPath"));
        assertEquals(1, task.collected.size());
        List<GoldData> gold = task.collected.get(0).getGoldData();
        assertEquals(2, gold.size());
        assertEquals(List.of("total", "12.5 USD", "12.50", Map.of("data-page", "1")), List.of(gold.get(0).getName(),
                gold.get(0).getText(), gold.get(0).getValue(), gold.get(0).getAttributes()));
        assertEquals(List.of("date", "1 May", ""), List.of(gold.get(1).getName(), gold.get(1).getText(),
                gold.get(1).getValue()));
    }

    @Test
    void failsOnAMissingInputDir() {
        // An input directory that does not exist makes the run fail with SdkException.
        assertThrows(SdkException.class, () -> runTask(dir.resolve("none")));
    }
}
