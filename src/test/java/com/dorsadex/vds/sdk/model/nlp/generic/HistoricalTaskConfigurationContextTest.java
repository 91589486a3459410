/*
 * Tests a configuration context built over a fixed parameter map. It covers typed reads with
 * defaults and type checks, and resource lookup either under the resources path set on
 * ComponentContext or on the class path.
 */
package com.dorsadex.vds.sdk.model.nlp.generic;

import com.dorsadex.vds.nlp.uima.model.lifecycle.ComponentContext;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.hypermodel.Resource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class HistoricalTaskConfigurationContextTest {
    @TempDir
    Path dir;

    private final HistoricalTaskConfigurationContext context = new HistoricalTaskConfigurationContext(
            Map.of("inputDir", "/data/in", "threshold", 0.5, "folds", 3));

    @Test
    void givesTypedParameters() {
        assertEquals("/data/in", context.getInputDir());
        // The map has no outputDir key, so the getter gives null instead of failing.
        assertNull(context.getOutputDir());
        assertEquals(0.5, context.getParameterAsDouble("threshold"));
        // "folds" is present, so its stored 3 wins over the default. "missing" is absent, so the
        // default 7 comes back.
        assertEquals(3, context.getParameter("folds", 7));
        assertEquals(7, context.getParameter("missing", 7));

        // An Integer value is not widened to Long. The request fails, and the message names both
        // the requested type and the stored type.
        SdkException wrongType = assertThrows(SdkException.class, () -> context.getParameterAsLong("folds"));
        assertEquals("Request folds parameter as java.lang.Long, but parameter has a type java.lang.Integer",
                wrongType.getMessage());
        // A default whose type differs from the stored Double also makes the read fail.
        assertThrows(SdkException.class, () -> context.getParameter("threshold", "0.5"));
    }

    @Test
    void opensModelAndClassPathResources() throws Exception {
        Files.writeString(Files.createDirectory(dir.resolve("lookup")).resolve("cities.csv"), "Paris");
        // resourcesPath points resource lookup at the temporary directory that holds
        // lookup/cities.csv.
        ComponentContext.getInstance().initParameter("resourcesPath", dir);

        // A path that starts with / resolves under resourcesPath, and the resource reports that
        // resolved file path.
        Resource model = context.getResource("/lookup/cities.csv");
        assertEquals(dir.resolve("lookup/cities.csv"), model.getPath());
        assertEquals("Paris", read(model));
        // The classpath: prefix reads from the test class path instead. The file found there ends
        // with a newline.
        assertEquals("on the class path\n", read(context.getResource("classpath:core/context.txt")));
        // A relative path with neither a leading / nor the classpath: prefix is rejected.
        assertThrows(SdkException.class, () -> context.getResource("lookup/cities.csv"));
    }

    private static String read(Resource resource) throws Exception {
        try (InputStream in = resource.openInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
