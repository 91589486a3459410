/*
 * Tests for ConfigurationReaderUtil. Each test writes JSON configuration files into a temporary
 * folder and reads them back as an ordered list of post-processors or as a map from field name to
 * a normalizer chain. It then runs the results and checks the values they produce. The helpers
 * build the JSON with single quotes, and write turns those into double quotes. Tests whose configs
 * name resources such as '/dates' first point the shared ComponentContext singleton's
 * "resourcesPath" at the temporary folder.
 */
package com.dorsadex.vds.sdk.nlp.component.util;

import com.dorsadex.vds.nlp.uima.model.lifecycle.ComponentContext;
import com.dorsadex.vds.nlp.uima.util.AutoMLDocumentFactory.AutoMLDocument;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.model.Field;
import com.dorsadex.vds.sdk.api.nlp.normalization.Normalizer;
import com.dorsadex.vds.sdk.api.nlp.processing.Processor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ConfigurationReaderUtilTest {
    /**
     * Ends with a dot so a relative name can be appended directly, e.g.
     * "normalization.text.TrimmerNormalizer" becomes a full class name.
     */
    private static final String PACKAGE = "com.dorsadex.vds.sdk.nlp.component.processing.";

    @TempDir
    Path dir;

    /**
     * Every single quote becomes a double quote, so no JSON value written here can hold a literal
     * apostrophe. Returns the path of the file it wrote.
     */
    private Path write(String name, String json) throws Exception {
        return Files.writeString(dir.resolve(name), json.replace('\'', '"'));
    }

    /**
     * Produces {"className":..., "parameters":[...]}; with no parameters the array is empty, as
     * for MissingProcessor below.
     */
    private static String processor(String className, String... parameters) {
        return "{'className':'" + PACKAGE + className + "','parameters':[" + String.join(",", parameters) + "]}";
    }

    /**
     * The value is inserted raw, so string values must carry their own quotes ("'total'") while
     * numbers and booleans must not ("0.5", "true").
     */
    private static String parameter(String fieldName, String value) {
        return "{'fieldName':'" + fieldName + "','value':" + value + "}";
    }

    @Test
    void buildsAndInitialisesPostProcessorsWithResourcesAndNestedNormalizers() throws Exception {
        // The best-normalizers file sits in a "date" subfolder of the "/dates" resource and is
        // read in the same class/value wrapper form as de.json below: an ArrayList holding one
        // substring replacer from "2O20" to "2021".
        Files.createDirectories(dir.resolve("dates/date"));
        write("dates/date/best-normalizers.json", "{'class':'java.util.ArrayList','value':[{'class':'" + PACKAGE
                + "normalization.text.SubstringReplacerNormalizer','value':{'pattern':'2O20','target':'2021'}}]}");
        // Without this, the absolute resource "/dates" has no base folder to resolve against. The
        // setting lives on a singleton and so stays in place for later tests.
        ComponentContext.getInstance().initParameter("resourcesPath", dir);
        // Processors run in this order. The expected result keeps only the two 0.9-scored fields,
        // so the 0.4-scored "13 usd" is the one the 0.5 threshold on "total" should drop. The
        // pattern 'u\\\\w+' reaches the JSON as u\\w+ and decodes to the regex u\w+, which turns
        // "usd" into "USD".
        Path config = write("processors.json", "[" + String.join(",",
                processor("ScoreThresholdPostProcessor", parameter("processField", "'total'"),
                        parameter("scoreThreshold", "0.5")),
                processor("SelectedNormalizersProcessor", parameter("resource", "'classpath:processing/normalizers'")),
                processor("BestNormalizersProcessor", parameter("resource", "'/dates'")),
                processor("NormalizerProcessor", parameter("fieldName", "'total'"),
                        "{'fieldName':'normalizer','className':'" + PACKAGE + "normalization.text.PatternReplacerNormalizer',"
                                + "'value':{'pattern':'u\\\\w+','target':'USD','count':1}}"),
                processor("DateNormalizationPostProcessor", parameter("fieldName", "'date'"),
                        parameter("pattern", "'yyyy-MM-dd'"))) + "]");
        // The offsets below index the plain text: "Date " has 5 characters, so 5..15 covers
        // "O1/O2/2O20". "Date O1/O2/2O20 Total " has 22, so 22..28 covers "12 usd".
        AutoMLDocument document = (AutoMLDocument) DocumentFactory.createIeDocument(
                "<p>Date <date class=\"extraction-tag\">O1/O2/2O20</date> Total <total class=\"extraction-tag\">12 usd</total></p>",
                "Date O1/O2/2O20 Total 12 usd");
        document.addField("date", "O1/O2/2O20", 0.9, 5, 15);
        document.addField("total", "\t12  usd", 0.9, 22, 28);
        document.addField("total", "13 usd", 0.4, 22, 28);

        // Every processor mutates the same document in turn, so each one sees what the previous
        // ones changed.
        for (Processor<AutoMLDocument> processor : ConfigurationReaderUtil.getPostprocessorsFromConfig(config)) {
            processor.process(document);
        }

        // Fields come back in document order, date first, and the tab and double space of the
        // first total must be gone for "12 USD" to match.
        assertEquals(List.of("2021-01-02", "12 USD"),
                document.findFields().stream().map(Field::getValue).collect(Collectors.toList()));
    }

    @Test
    void buildsNormalizerChainsPerKeyAndDropsEmptyOnes() throws Exception {
        // The top-level keys are field names, each mapped to an ordered normalizer list. The
        // TrimmerNormalizer entry has no "parameters" key at all, and the empty "none" list is
        // expected to be missing from the result map.
        Path config = write("normalizers.json", "{'total':["
                + processor("normalization.text.PatternReplacerNormalizer", parameter("pattern", "'\\\\s+'"),
                        parameter("target", "' '"), parameter("count", "9")) + ","
                + "{'className':'" + PACKAGE + "normalization.text.TrimmerNormalizer'}],"
                + "'code':[" + processor("normalization.text.StringPatternReplacerNormalizer",
                        parameter("pattern", "'[a-z]'"), parameter("target", "'x'"), parameter("ignoreCase", "true")) + "],"
                + "'date':[" + processor("normalization.OcrDateNormalizer", parameter("formatPattern", "'yyyy-MM-dd'"),
                        parameter("anchorDate", "'2019-06-30'")) + "],"
                + "'none':[]}");

        Map<String, Collection<Normalizer>> normalizers = ConfigurationReaderUtil.getNormalizersFromConfig(config);

        assertEquals(Set.of("total", "code", "date"), normalizers.keySet());
        // The chain is applied in list order: the \s+ replacement turns "\t12  usd " into " 12 usd
        // ", then the trimmer gives "12 usd".
        String total = "\t12  usd ";
        for (Normalizer normalizer : normalizers.get("total")) {
            total = normalizer.normalize(total);
        }
        assertEquals("12 usd", total);
        // ignoreCase lets [a-z] also match "B", so "aB1c" becomes "xx1x".
        assertEquals("xx1x", normalizers.get("code").iterator().next().normalize("aB1c"));
        // The letter O in "3O" is read as zero, and the result takes the year 2019 of the
        // configured anchor date.
        assertEquals("2019-05-30", normalizers.get("date").iterator().next().normalize("May 3O"));
    }

    @Test
    void normalizersWithoutPublicDefaultConstructorsAreRestoredReadyToNormalize() throws Exception {
        // de.json wraps a Locale in the same class/value form; both locale-dependent normalizers
        // load it from the resource path.
        write("de.json", "{'class':'java.util.Locale','value':'de'}");
        // Each CSV row maps a name to a code, and both dictionary normalizers read this file.
        Files.writeString(dir.resolve("states.csv"), "texas,TX\nohio,OH\n");
        ComponentContext.getInstance().initParameter("resourcesPath", dir);
        String locale = "'/de.json'";
        String states = "'/states.csv'";
        Path config = write("normalizers.json", "{'amount':[" + processor("normalization.AmountFormatNormalizer",
                parameter("localeResource", locale), parameter("numberFormat", "'#,##0.00'")) + "],"
                + "'decimal':[" + processor("normalization.DecimalNumberFormatNormalizer",
                        parameter("localeResource", locale), parameter("numberFormat", "'#,##0.00'")) + "],"
                + "'replaced':[" + processor("normalization.DictionaryReplacementNormalizer",
                        parameter("dictionaryResource", states)) + "],"
                + "'state':[" + processor("normalization.text.MapDocumentTextToValueNormalizer",
                        parameter("dictionaryResource", states), parameter("minDistanceThreshold", "0.3"),
                        "{'fieldName':'similarityType','className':'com.dorsadex.vds.nlp.similarity.impl.JaroWinkler','value':{}}")
                + "]}");

        Map<String, Collection<Normalizer>> normalizers = ConfigurationReaderUtil.getNormalizersFromConfig(config);

        // Both results use German separators. The amount normalizer is given input already in that
        // form ("1.234,5"), while the decimal normalizer is given dot-decimal input ("1234.5").
        assertEquals("1.234,50", normalizers.get("amount").iterator().next().normalize("1.234,5"));
        assertEquals("1.234,50", normalizers.get("decimal").iterator().next().normalize("1234.5"));
        assertEquals("from TX to OH", normalizers.get("replaced").iterator().next().normalize("from texas to ohio"));
        // "Texsa" is not a dictionary key, so this result depends on Jaro-Winkler similarity to
        // "texas" under the 0.3 distance threshold. The similarity type is built from its own
        // className with an empty value object.
        assertEquals("TX", normalizers.get("state").iterator().next().normalize("Texsa"));
    }

    @Test
    void unknownClassesAndRelativeResourcePathsAreRefused() throws Exception {
        // A class name that cannot be loaded surfaces as ClassNotFoundException rather than being
        // wrapped.
        Path unknown = write("unknown.json", "[" + processor("MissingProcessor") + "]");
        assertThrows(ClassNotFoundException.class, () -> ConfigurationReaderUtil.getPostprocessorsFromConfig(unknown));

        // A resource with neither a leading "/" nor a "classpath:" prefix, unlike the accepted
        // forms in the first test, is refused with SdkException.
        Path relative = write("relative.json", "[" + processor("SelectedNormalizersProcessor",
                parameter("resource", "'normalizers'")) + "]");
        assertThrows(SdkException.class, () -> ConfigurationReaderUtil.getPostprocessorsFromConfig(relative));
    }
}
