/*
 * Tests for JsonUtil's file readers and writer. The test parses a model-info file and an
 * extended-model-info file with nested maps, enum names and a field tree. It then writes a field
 * tree serialised with GsonUtils.GSON, reads it back, and checks the structure and a property
 * holding regex special characters.
 */
package com.dorsadex.vds.sdk.nlp.component.util;

import com.dorsadex.automl.model.info.StatisticsType;
import com.dorsadex.automl.model.info.TrainingType;
import com.dorsadex.nlp.uima.util.GsonUtils;
import com.dorsadex.vds.sdk.api.hypermodel.ModelType;
import com.dorsadex.vds.sdk.api.nlp.configuration.FieldInfo;
import com.dorsadex.vds.sdk.api.nlp.configuration.FieldType;
import com.dorsadex.vds.sdk.nlp.component.info.IeExtendedModelInfo;
import com.dorsadex.vds.sdk.nlp.component.model.ModelInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

class JsonUtilTest {
    @TempDir
    Path dir;

    @Test
    void modelFilesAreReadAndFieldsWrittenBack() throws IOException {
        Files.writeString(dir.resolve("mi.json"), "{\"code\":\"invoice\",\"version\":\"3\",\"name\":\"Invoices\"}");
        ModelInfo mi = JsonUtil.parseModelInfoFromFile(dir.resolve("mi.json").toFile());
        assertEquals("invoice", mi.getCode());
        assertEquals("3", mi.getVersion());

        // Enums are given by constant name ("CROSS_VALIDATION", "LOCAL"), and "children" nests
        // FieldInfo objects.
        Files.writeString(dir.resolve("emi.json"), "{\"numberOfDocuments\":{\"TOTAL\":10},"
                + "\"statistics\":{\"TOTAL\":{\"precision\":1.0,\"recall\":0.5}},\"statisticsType\":\"CROSS_VALIDATION\","
                + "\"modelType\":\"INFORMATION_EXTRACTION\",\"environmentInfo\":{\"trainingType\":\"LOCAL\",\"operatingSystem\":\"Linux\"},"
                + "\"fields\":[{\"code\":\"INFO_EXTRACTION\",\"type\":\"INFO_EXTRACTION\",\"children\":[{\"code\":\"TOTAL\"}]}]}");
        IeExtendedModelInfo emi = JsonUtil.parseExtendedModelInfoFromFile(dir.resolve("emi.json").toFile());
        assertEquals(Map.of("TOTAL", 10), emi.getNumberOfDocuments());
        assertEquals(0.5, emi.getStatistics().get("TOTAL").getRecall());
        assertEquals(StatisticsType.CROSS_VALIDATION, emi.getStatisticsType());
        assertEquals(ModelType.INFORMATION_EXTRACTION, emi.getModelType());
        assertEquals(TrainingType.LOCAL, emi.getEnvironmentInfo().getTrainingType());
        assertEquals("TOTAL", emi.getFields().get(0).getChildren().get(0).getCode());

        // The regex holds backslashes and quotes so the round trip proves both survive JSON
        // escaping unchanged.
        String regex = "\\d+[.,]\\d{2} \"EUR\"";
        FieldInfo total = new FieldInfo.Builder("TOTAL").properties(Map.of("regex", regex)).build();
        FieldInfo ie = new FieldInfo.Builder("INFO_EXTRACTION").type(FieldType.INFO_EXTRACTION).child(total).build();
        File fields = dir.resolve("fields.json").toFile();
        // Only the JSON string is written here; parseFieldsFromFile is expected to read it back as
        // a list holding this one root.
        JsonUtil.writeToFieldsFile(GsonUtils.GSON.toJson(ie), fields);
        List<FieldInfo> read = JsonUtil.parseFieldsFromFile(fields);
        // toString renders CODE(TYPE)[children...]; TOTAL was built without a type and so shows
        // null.
        assertEquals("[INFO_EXTRACTION(INFO_EXTRACTION)[TOTAL(null)]]", read.toString());
        assertEquals(regex, read.get(0).getChildren().get(0).getProperties().get("regex"));
    }
}
