/*
 * Tests ModelSplitUtil.split, which keeps the listed field codes in a model and moves the rest
 * into a new sibling model named after it with "_split". The test builds a model with per-field
 * folders, a field tree and extended model info. It then checks both resulting field trees and
 * folders, how document counts, statistics and the statistics type are divided, and that a second
 * split is refused.
 */
package com.dorsadex.vds.sdk.nlp.component.util;

import com.dorsadex.nlp.uima.util.GsonUtils;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.configuration.FieldInfo;
import com.dorsadex.vds.sdk.api.nlp.configuration.FieldType;
import com.dorsadex.vds.sdk.nlp.component.info.IeExtendedModelInfo;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ModelSplitUtilTest {
    @TempDir
    Path dir;

    @Test
    void splitMovesTheFieldsNotKeptToASiblingModel() throws IOException {
        // The unrelated sibling "other" is there so the test can confirm the split goes to
        // models/inv_split rather than a models_split folder beside "models".
        Path main = dir.resolve("models/inv");
        Files.createDirectories(dir.resolve("models/other"));
        Path out = main.resolve("output");
        Files.createDirectories(out.resolve("resources"));
        Files.writeString(out.resolve("extended-model-info.json"), "{\"statisticsType\":\"TEST_SET\","
                + "\"numberOfDocuments\":{\"TOTAL\":10,\"DATE\":8,\"AMOUNT\":6,\"QTY\":4},"
                + "\"statistics\":{\"TOTAL\":{\"f1\":0.9},\"DATE\":{\"f1\":0.8},\"AMOUNT\":{\"f1\":0.7}}}");
        FieldInfo.Builder lineItem = new FieldInfo.Builder("LINE_ITEM").type(FieldType.LINE_ITEM).multiValue(true);
        lineItem.child(field(out, "AMOUNT")).child(field(out, "QTY"));
        FieldInfo ie = new FieldInfo.Builder("INFO_EXTRACTION").type(FieldType.INFO_EXTRACTION).child(field(out, "TOTAL"))
                .child(lineItem.build()).child(field(out, "DATE")).build();
        JsonUtil.writeToFieldsFile(GsonUtils.GSON.toJson(ie), out.resolve("model/fields.json").toFile());

        // The kept list has spaces and a trailing comma, which must be tolerated; TOTAL and AMOUNT
        // stay, DATE and QTY move.
        ModelSplitUtil.split(main.toString(), "TOTAL, AMOUNT, ");

        Path split = dir.resolve("models/inv_split/output");
        assertFalse(Files.exists(dir.resolve("models_split")));
        assertTrue(Files.isDirectory(split.resolve("resources")));
        // LINE_ITEM appears in both models because each keeps one of its children.
        assertEquals("[INFO_EXTRACTION(INFO_EXTRACTION)[LINE_ITEM(LINE_ITEM)[AMOUNT(null)], TOTAL(null)]]",
                JsonUtil.parseFieldsFromFile(out.resolve("model/fields.json").toFile()).toString());
        assertEquals("[INFO_EXTRACTION(INFO_EXTRACTION)[LINE_ITEM(LINE_ITEM)[QTY(null)], DATE(null)]]",
                JsonUtil.parseFieldsFromFile(split.resolve("model/fields.json").toFile()).toString());
        assertEquals(Set.of("fields.json", "TOTAL", "AMOUNT"), list(out.resolve("model")));
        assertEquals(Set.of("fields.json", "DATE", "QTY"), list(split.resolve("model")));
        IeExtendedModelInfo mainEmi = JsonUtil.parseExtendedModelInfoFromFile(out.resolve("extended-model-info.json").toFile());
        IeExtendedModelInfo splitEmi = JsonUtil.parseExtendedModelInfoFromFile(split.resolve("extended-model-info.json").toFile());
        assertEquals(Map.of("TOTAL", 10, "AMOUNT", 6), mainEmi.getNumberOfDocuments());
        // QTY had a document count but no statistics entry, so the split statistics hold only
        // DATE.
        assertEquals(Map.of("DATE", 8, "QTY", 4), splitEmi.getNumberOfDocuments());
        assertEquals(Set.of("TOTAL", "AMOUNT"), mainEmi.getStatistics().keySet());
        assertEquals(0.8, splitEmi.getStatistics().get("DATE").getF1());
        assertEquals(Set.of("DATE"), splitEmi.getStatistics().keySet());
        assertEquals(mainEmi.getStatisticsType(), splitEmi.getStatisticsType());

        // After the first split, inv_split exists, and splitting again fails even with a different
        // kept list.
        SdkException e = assertThrows(SdkException.class, () -> ModelSplitUtil.split(main.toString(), "AMOUNT,TOTAL"));
        assertEquals("Model already split", e.getMessage());
    }

    /**
     * Only an empty folder per code is made, so the folder listings below can tell which codes
     * were moved.
     */
    private static FieldInfo field(Path out, String code) throws IOException {
        Files.createDirectories(out.resolve("model").resolve(code));
        return new FieldInfo.Builder(code).build();
    }

    private static Set<String> list(Path folder) throws IOException {
        // Files.list holds the directory open, so it is closed by the try block.
        try (var files = Files.list(folder)) {
            return Set.copyOf(files.map(f -> f.getFileName().toString()).toList());
        }
    }
}
