/*
 * Tests for ModelMergeUtil.merge, which folds a second model folder into the first and writes the
 * result into the first model's output folder. Both models are laid out on disk by the model
 * helper, so each file's origin can be told from its content. The first test checks the merged
 * field tree, per-field weight folders, copied resources and combined document counts and
 * statistics. The second checks that a code found at different levels of the two trees is refused.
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
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ModelMergeUtilTest {
    @TempDir
    Path dir;

    @Test
    void mergeAddsTheOtherModelsFieldsWithTheirStatistics() throws IOException {
        // Model "a" has TOTAL at the top level and AMOUNT under LINE_ITEM. Model "b" has DATE and
        // TOTAL at the top level and QTY under LINE_ITEM, with its own count and precision for
        // TOTAL.
        Path main = model(dir.resolve("a"), "{\"numberOfDocuments\":{\"TOTAL\":10,\"AMOUNT\":10},"
                + "\"statistics\":{\"TOTAL\":{\"precision\":1.0}}}", List.of("TOTAL"), "AMOUNT");
        Path merged = model(dir.resolve("b"), "{\"numberOfDocuments\":{\"TOTAL\":3,\"DATE\":5,\"QTY\":5},"
                + "\"statistics\":{\"TOTAL\":{\"precision\":0.5},\"DATE\":{\"precision\":0.9}}}", List.of("DATE", "TOTAL"), "QTY");

        // Both arguments are model root folders, not their "output" folders.
        ModelMergeUtil.merge(main.toString(), merged.toString());

        Path out = main.resolve("output");
        // New codes are expected after the existing ones at the same level, e.g. QTY after AMOUNT
        // and DATE after TOTAL. The shared TOTAL appears only once.
        String fields = "[INFO_EXTRACTION(INFO_EXTRACTION)[LINE_ITEM(LINE_ITEM)[AMOUNT(null), QTY(null)], "
                + "TOTAL(null), DATE(null)]]";
        assertEquals(fields, JsonUtil.parseFieldsFromFile(out.resolve("model/fields.json").toFile()).toString());
        assertEquals("bQTY", Files.readString(out.resolve("model/QTY/weights")));
        assertEquals("bDATE", Files.readString(out.resolve("model/DATE/weights")));
        // For the code both models share, the weights stay those of the main model ("aTOTAL", not
        // "bTOTAL").
        assertEquals("aTOTAL", Files.readString(out.resolve("model/TOTAL/weights")));
        assertTrue(Files.exists(out.resolve("resources/b.txt")));
        IeExtendedModelInfo emi = JsonUtil.parseExtendedModelInfoFromFile(out.resolve("extended-model-info.json").toFile());
        // TOTAL keeps the main model's count 10 and precision 1.0 rather than the merged model's 3
        // and 0.5; only codes new to the main model are added.
        assertEquals(Map.of("TOTAL", 10, "AMOUNT", 10, "DATE", 5, "QTY", 5), emi.getNumberOfDocuments());
        assertEquals(Set.of("TOTAL", "DATE"), emi.getStatistics().keySet());
        assertEquals(1.0, emi.getStatistics().get("TOTAL").getPrecision());
        assertEquals(0.9, emi.getStatistics().get("DATE").getPrecision());
        assertEquals(fields, emi.getFields().toString());
    }

    @Test
    void mergeFailsOnAFieldCodeInBothModelsAtDifferentLevels() throws IOException {
        String emi = "{\"numberOfDocuments\":{},\"statistics\":{}}";
        Path main = model(dir.resolve("a"), emi, List.of("TOTAL"), "AMOUNT");
        // AMOUNT sits under LINE_ITEM in "a" but at the top level in "b", so the merge must fail
        // and name the code in brackets.
        Path merged = model(dir.resolve("b"), emi, List.of("AMOUNT"));

        SdkException e = assertThrows(SdkException.class, () -> ModelMergeUtil.merge(main.toString(), merged.toString()));
        assertTrue(e.getMessage().contains("[AMOUNT]"), e.getMessage());
    }

    /**
     * Lays out root/output with resources/<root>.txt, model-info.json, extended-model-info.json
     * and model/fields.json. The INFO_EXTRACTION root always holds a LINE_ITEM child first, which
     * holds the given line-item codes, followed by the top-level codes. It returns the root
     * folder.
     */
    private static Path model(Path root, String emi, List<String> fields, String... lineItemFields) throws IOException {
        Path out = Files.createDirectories(root.resolve("output"));
        Files.createDirectories(out.resolve("resources"));
        Files.writeString(out.resolve("resources/" + root.getFileName() + ".txt"), "x");
        Files.writeString(out.resolve("model-info.json"), "{\"code\":\"" + root.getFileName() + "\",\"version\":\"1\"}");
        Files.writeString(out.resolve("extended-model-info.json"), emi);
        FieldInfo.Builder lineItem = new FieldInfo.Builder("LINE_ITEM").type(FieldType.LINE_ITEM).multiValue(true);
        for (String code : lineItemFields) {
            lineItem.child(field(out, code));
        }
        FieldInfo.Builder ie = new FieldInfo.Builder("INFO_EXTRACTION").type(FieldType.INFO_EXTRACTION).required(true).child(lineItem.build());
        for (String code : fields) {
            ie.child(field(out, code));
        }
        JsonUtil.writeToFieldsFile(GsonUtils.GSON.toJson(ie.build()), out.resolve("model/fields.json").toFile());
        return root;
    }

    /**
     * The weights file holds the model folder name plus the code, e.g. "a" + "TOTAL" = "aTOTAL",
     * so a copied file shows which model it came from.
     */
    private static FieldInfo field(Path out, String code) throws IOException {
        Files.writeString(Files.createDirectories(out.resolve("model").resolve(code)).resolve("weights"),
                out.getParent().getFileName() + code);
        return new FieldInfo.Builder(code).build();
    }
}
