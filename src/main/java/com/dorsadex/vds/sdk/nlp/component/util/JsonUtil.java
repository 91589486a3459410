package com.dorsadex.vds.sdk.nlp.component.util;

import com.dorsadex.nlp.uima.util.GsonUtils;
import com.dorsadex.vds.nlp.uima.util.FieldInfoJsonUtils;
import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.nlp.configuration.FieldInfo;
import com.dorsadex.vds.sdk.nlp.component.info.IeExtendedModelInfo;
import com.dorsadex.vds.sdk.nlp.component.model.ModelInfo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Utility to convert JSON strings to DTOs and vice versa
 */
@Api
@Experimental
public class JsonUtil {

    /**
     * Matches a single double quote at the very start or end of the content.
     */
    private static final String QUOTE_REGEX = "^\"|\"$";
    public static final String FIELDS_PREFIX = "\"[";
    public static final String FIELDS_SUFFIX = "]\"";
    public static final String FIELDS_QUOTATION_SYMBOL = "\\\"";
    public static final String QUOTATION_SYMBOL = "\"";

    private JsonUtil() {
    }

    /**
     * Parses {@link IeExtendedModelInfo} from JSON file
     *
     * @param extendedModelInfoFile JSON file with extended model info
     * @return parsed {@link IeExtendedModelInfo}
     * @throws IOException if JSON file cannot be read
     */
    public static IeExtendedModelInfo parseExtendedModelInfoFromFile(File extendedModelInfoFile) throws IOException {
        String extendedModelInfoText = FileUtils.readFileToString(extendedModelInfoFile, StandardCharsets.UTF_8);
        return GsonUtils.GSON.fromJson(extendedModelInfoText, IeExtendedModelInfo.class);
    }

    /**
     * Parses list of {@link FieldInfo} from JSON file
     *
     * @param fieldsFile JSON file with fields
     * @return parsed list of {@link FieldInfo}
     * @throws IOException if JSON file cannot be read
     */
    public static List<FieldInfo> parseFieldsFromFile(File fieldsFile) throws IOException {
        // The file holds the field list as a quoted, escaped string, as produced by
        // writeToFieldsFile. The outer quotes are stripped and escapes undone before the JSON is
        // parsed.
        return FieldInfoJsonUtils.fromJson(StringEscapeUtils.unescapeJava(FileUtils.readFileToString(fieldsFile, StandardCharsets.UTF_8).replaceAll(QUOTE_REGEX, "")));
    }

    /**
     * Parses {@link ModelInfo} from JSON file
     *
     * @param miFile JSON file with model info
     * @return parsed {@link ModelInfo}
     * @throws IOException if JSON file cannot be read
     */
    public static ModelInfo parseModelInfoFromFile(File miFile) throws IOException {
        final String miStr = FileUtils.readFileToString(miFile, StandardCharsets.UTF_8);
        return GsonUtils.GSON.fromJson(miStr, ModelInfo.class);
    }

    public static void writeToFieldsFile(String data, File fieldsJson) throws IOException {
        // Wraps the data as a quoted string, Java-escaped so that unescapeJava on read restores it.
        FileUtils.writeStringToFile(fieldsJson, FIELDS_PREFIX + StringEscapeUtils.escapeJava(data) + FIELDS_SUFFIX, StandardCharsets.UTF_8);
    }
}
