/*
 * Checks how run-configuration builders turn an input CSV into an input folder named after the CSV
 * with a _train_input or _exec_input suffix. For content, each non-empty cell of the named column
 * becomes an HTML file named by the row id; for links, each link is downloaded. Also checks that
 * old files are removed first, that a bare file name works, and that an unknown column or two
 * inputs at once are refused.
 */
package com.dorsadex.vds.sdk.run.config;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class InputFileTest {
    @TempDir
    Path dir;

    @Test
    void writesOneHtmlFilePerNonEmptyRow() throws Exception {
        Path csv = Files.writeString(dir.resolve("docs.csv"), "id,text\n1,\"<p>x, y</p>\"\n2,\n3,z\n");
        // A leftover file in the target folder must be gone after the build, so the count below is
        // 2, not 3.
        Path stale = Files.createDirectory(dir.resolve("docs_train_input")).resolve("old.html");
        Files.writeString(stale, "old");

        LocalTrainingConfiguration cfg = LocalTrainingConfiguration.builder()
                .inputFileWithContent(csv, "text").outputDir(dir.resolve("out")).build();

        // The folder sits beside the CSV, named after it with _train_input added.
        assertEquals(dir.resolve("docs_train_input"), cfg.getInputDir());
        try (Stream<Path> files = Files.list(cfg.getInputDir())) {
            assertEquals(2, files.count());
        }
        assertEquals("<p>x, y</p>", Files.readString(cfg.getInputDir().resolve("1.html")));
        assertEquals("z", Files.readString(cfg.getInputDir().resolve("3.html")));
    }

    @Test
    void takesABareFileName() throws Exception {
        // With no parent folder, the input folder is made in the working directory. The finally
        // block removes it and the CSV so a rerun finds no leftovers.
        Path bare = Path.of("bare-input-test.csv");
        Files.writeString(bare, "id,text\n1,b\n");
        try {
            LocalTrainingConfiguration cfg = LocalTrainingConfiguration.builder().inputFileWithContent(bare, "text").outputDir(dir).build();
            assertEquals("b", Files.readString(cfg.getInputDir().resolve("1.html")));
        } finally {
            Files.deleteIfExists(Path.of("bare-input-test_train_input", "1.html"));
            Files.deleteIfExists(Path.of("bare-input-test_train_input"));
            Files.delete(bare);
        }
    }

    @Test
    void downloadsEveryLink() throws Exception {
        Path page = Files.writeString(Files.createDirectory(dir.resolve("site")).resolve("a.html"), "<p>a</p>");
        // The first link points to a local file URI. The second row is an empty quoted value,
        // which must not make the build fail.
        Path csv = Files.writeString(dir.resolve("links.csv"), "url\n" + page.toUri() + "\n\"\"\n");
        Files.createDirectory(dir.resolve("links_exec_input")); // left empty by an earlier run

        LocalExecutionConfiguration cfg = LocalExecutionConfiguration.builder().inputFileWithLinks(csv, "url")
                .outputDir(dir.resolve("out")).trainedModelDir(dir.resolve("model")).build();

        assertEquals(dir.resolve("links_exec_input"), cfg.getInputDir());
        // The downloaded file keeps the file name from the link, a.html.
        assertEquals("<p>a</p>", Files.readString(cfg.getInputDir().resolve("a.html")));
    }

    @Test
    void rejectsAnUnknownColumnOrTwoInputs() throws Exception {
        Path csv = Files.writeString(dir.resolve("docs.csv"), "id,text\n1,a\n");

        // An unknown column name fails the build with InputFileParsingException.
        InputFileParsingException error = assertThrows(InputFileParsingException.class, () ->
                LocalTrainingConfiguration.builder().inputFileWithContent(csv, "body").outputDir(dir).build());
        assertTrue(error.getMessage().startsWith("Mapping for body not found"), error.getMessage());

        // Setting both an input folder and an input file is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> LocalTrainingConfiguration.builder()
                .inputDir(dir).inputFileWithContent(csv, "text").outputDir(dir).build());
    }
}
