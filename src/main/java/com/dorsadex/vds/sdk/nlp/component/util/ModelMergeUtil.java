/*
 * Merges a second trained model directory into a main one, and all output is written into the main
 * directory. merge reads both model-info files only to warn when code or version differ. It then
 * copies in the per-field model directories the main model lacks and the merged model's resources
 * directory. Next it combines the two fields trees with mergeFieldsFiles and, when both models
 * have an extended model info file, combines that file with mergeExtendedModelInfoFiles. On a
 * clash the main model's entry always wins, because merged entries are added only under codes the
 * main side lacks. The directory copies run before the fields are combined, so they have already
 * happened if the duplicate-code check throws.
 */
package com.dorsadex.vds.sdk.nlp.component.util;

import com.google.common.collect.Lists;
import com.dorsadex.nlp.uima.util.GsonUtils;
import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.configuration.FieldInfo;
import com.dorsadex.vds.sdk.api.nlp.configuration.FieldType;
import com.dorsadex.vds.sdk.nlp.component.info.IeExtendedModelInfo;
import com.dorsadex.vds.sdk.nlp.component.model.ModelInfo;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.ModelEvaluationResult;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.dorsadex.vds.sdk.nlp.component.util.ModelUtil.EXTENDED_MODEL_INFO_FILENAME;
import static com.dorsadex.vds.sdk.nlp.component.util.ModelUtil.FIELDS_FILENAME;
import static com.dorsadex.vds.sdk.nlp.component.util.ModelUtil.FIELD_MODEL_PATH;
import static com.dorsadex.vds.sdk.nlp.component.util.ModelUtil.FIELD_RESOURCE_PATH;
import static com.dorsadex.vds.sdk.nlp.component.util.ModelUtil.FIRST_INDEX;
import static com.dorsadex.vds.sdk.nlp.component.util.ModelUtil.MODEL_INFO_FILENAME;
import static com.dorsadex.vds.sdk.nlp.component.util.ModelUtil.OUTPUT_SUFFIX;
import static com.dorsadex.vds.sdk.nlp.component.util.ModelUtil.findLineItem;
import static com.dorsadex.vds.sdk.nlp.component.util.ModelUtil.setFields;
import static com.dorsadex.vds.sdk.nlp.component.util.ModelUtil.setLineItem;

@Api
@Experimental
public class ModelMergeUtil {
    private static final Logger logger = LoggerFactory.getLogger(ModelMergeUtil.class);

    /**
     * Holds only static methods, so it is never instantiated.
     */
    private ModelMergeUtil() {
    }

    /**
     * Both arguments are model root directories, each holding output/model-info.json and
     * output/model/fields.json. The mergedModelDir is only read; every file written lands under
     * mainModelDir.
     */
    public static void merge(String mainModelDir, String mergedModelDir) throws IOException {
        String mainMIPath = String.join(File.separator, mainModelDir, OUTPUT_SUFFIX, MODEL_INFO_FILENAME);
        File mainMIFile = new File(mainMIPath);
        String mergedMIPath = String.join(File.separator, mergedModelDir, OUTPUT_SUFFIX, MODEL_INFO_FILENAME);
        File mergedMIFile = new File(mergedMIPath);

        // These two parses are used only for the code and version comparison below.
        ModelInfo mainMI = JsonUtil.parseModelInfoFromFile(mainMIFile);
        ModelInfo mergedMI = JsonUtil.parseModelInfoFromFile(mergedMIFile);

        // Warns when the code or the version differs; it never stops the merge.
        if (!mainMI.getCode().equals(mergedMI.getCode()) || !mainMI.getVersion().equals(mergedMI.getVersion())) {
            logger.warn("Model code / version is not the same. Do not forget to merge the hypermodels!");
        }

        // Copies run before the fields files are combined, so the main directory already holds the
        // new per-field models and resources when the combined fields are written.
        copyMissingFields(mainModelDir, mergedModelDir);
        copyResources(mainModelDir, mergedModelDir);

        String mainFieldsPath = String.join(File.separator, mainModelDir, OUTPUT_SUFFIX, FIELD_MODEL_PATH, FIELDS_FILENAME);
        File mainFieldsFile = new File(mainFieldsPath);
        String mergedFieldsPath = String.join(File.separator, mergedModelDir, OUTPUT_SUFFIX, FIELD_MODEL_PATH, FIELDS_FILENAME);
        File mergedFieldsFile = new File(mergedFieldsPath);
        // The result is a one-element list whose root node holds the combined children. It is
        // passed to the EMI merge so that both files describe the same fields.
        List<FieldInfo> fields = mergeFieldsFiles(mainFieldsFile, mergedFieldsFile);

        String mainEMIPath = String.join(File.separator, mainModelDir, OUTPUT_SUFFIX, EXTENDED_MODEL_INFO_FILENAME);
        File mainEMIFile = new File(mainEMIPath);
        String mergedEMIPath = String.join(File.separator, mergedModelDir, OUTPUT_SUFFIX, EXTENDED_MODEL_INFO_FILENAME);
        File mergedEMIFile = new File(mergedEMIPath);
        IeExtendedModelInfo extendedModelInfo = null;
        // The EMI is combined only when both files exist. If only one side has it, the main file
        // is left exactly as it was.
        boolean modelVersionSupportsEMI = mainEMIFile.exists() && mergedEMIFile.exists();
        if (modelVersionSupportsEMI) {
            extendedModelInfo = mergeExtendedModelInfoFiles(mainEMIFile, mergedEMIFile, fields);
        }

        // Write files
        JsonUtil.writeToFieldsFile(GsonUtils.GSON.toJson(fields.get(FIRST_INDEX)), mainFieldsFile);
        // The fields file was written just above, overwriting main's. The EMI overwrite follows,
        // and nothing in the merged model directory is ever written.
        if (modelVersionSupportsEMI) {
            FileUtils.writeStringToFile(mainEMIFile, GsonUtils.GSON.toJson(extendedModelInfo), StandardCharsets.UTF_8);
        }
    }

    /**
     * Builds a new EMI whose fields are the given list and whose numberOfDocuments and statistics
     * maps are the union of both files keyed by code. Model type, training start time, statistics
     * type and environment info come only from the main file.
     */
    public static IeExtendedModelInfo mergeExtendedModelInfoFiles(File mainExtendedModelInfoFile,
                                                                  File mergedExtendedModelInfoFile,
                                                                  List<FieldInfo> fields) throws IOException {
        IeExtendedModelInfo mainIeEMI = JsonUtil.parseExtendedModelInfoFromFile(mainExtendedModelInfoFile);
        IeExtendedModelInfo mergedIeEMI = JsonUtil.parseExtendedModelInfoFromFile(mergedExtendedModelInfoFile);
        Map<String, Integer> mainNumberOfDocuments = mainIeEMI.getNumberOfDocuments();
        Map<String, Integer> mergedNumberOfDocuments = mergedIeEMI.getNumberOfDocuments();
        // Copies main's map so the parsed object is not changed. Merged entries are added only for
        // keys main lacks, e.g. main {A=10, B=5} plus merged {B=7, C=3} gives {A=10, B=5, C=3}.
        Map<String, Integer> finalNumberOfDocuments = new HashMap<>(mainNumberOfDocuments);
        Set<Map.Entry<String, Integer>> mergedNumberOfDocumentsEntrySet = mergedNumberOfDocuments.entrySet();
        mergedNumberOfDocumentsEntrySet.stream()
                .filter(entry -> !finalNumberOfDocuments.containsKey(entry.getKey()))
                .forEach(entry -> finalNumberOfDocuments.put(entry.getKey(), entry.getValue()));
        Map<String, ModelEvaluationResult> mainStatistics = mainIeEMI.getStatistics();
        Map<String, ModelEvaluationResult> mergedStatistics = mergedIeEMI.getStatistics();
        // Same rule as numberOfDocuments: main's ModelEvaluationResult stays for a shared code,
        // and merged results fill in only new codes.
        Map<String, ModelEvaluationResult> finalStatistics = new HashMap<>(mainStatistics);
        Set<Map.Entry<String, ModelEvaluationResult>> mergedStatisticsEntrySet = mergedStatistics.entrySet();
        mergedStatisticsEntrySet.stream()
                .filter(entry -> !finalStatistics.containsKey(entry.getKey()))
                .forEach(entry -> finalStatistics.put(entry.getKey(), entry.getValue()));
        IeExtendedModelInfo modelInfo = new IeExtendedModelInfo.IeBuilder()
                .fields(fields)
                .modelType(mainIeEMI.getModelType())
                .numberOfDocuments(finalNumberOfDocuments)
                .dateTime(mainIeEMI.getTrainingStartTime())
                .statistics(finalStatistics)
                .statisticsType(mainIeEMI.getStatisticsType())
                .environmentInfo(mainIeEMI.getEnvironmentInfo())
                .build();
        // The three dumps log both inputs and the result in pretty JSON, for comparing what was
        // kept.
        logger.info(String.format("Main EMI: %n%s%n", GsonUtils.PRETTY_GSON.toJson(mainIeEMI)));
        logger.info(String.format("Merged EMI: %n%s%n", GsonUtils.PRETTY_GSON.toJson(mergedIeEMI)));
        logger.info(String.format("Final EMI: %n%s%n", GsonUtils.PRETTY_GSON.toJson(modelInfo)));
        return modelInfo;
    }

    /**
     * Each fields file is a list whose first element is a root node. The root's children are
     * attribute fields plus a LINE_ITEM node whose children are line-item fields. The result keeps
     * all of main's fields and adds merged fields whose codes main lacks at the same level. It
     * throws SdkException if either side has no LINE_ITEM child, or if the result repeats a code
     * anywhere.
     */
    public static List<FieldInfo> mergeFieldsFiles(File mainFieldsFile, File mergedFieldsFile) throws IOException {
        List<FieldInfo> mainFieldsList = JsonUtil.parseFieldsFromFile(mainFieldsFile);
        List<FieldInfo> mergedFieldsList = JsonUtil.parseFieldsFromFile(mergedFieldsFile);
        FieldInfo mainField = mainFieldsList.get(FIRST_INDEX);
        FieldInfo mergedField = mergedFieldsList.get(FIRST_INDEX);
        List<FieldInfo> mainFieldsChildren = mainField.getChildren();
        List<FieldInfo> mergedFieldsChildren = mergedField.getChildren();
        List<FieldInfo> finalFieldsChildren = new ArrayList<>(mainFieldsChildren);
        FieldInfo mainFieldsLineItem = findLineItem(mainFieldsChildren);
        FieldInfo mergedFieldsLineItem = findLineItem(mergedFieldsChildren);
        // Drops main's LINE_ITEM from the attribute list, because setLineItem later inserts a
        // rebuilt LINE_ITEM at index 0. Without this removal the result would hold two.
        finalFieldsChildren.remove(mainFieldsLineItem);
        List<FieldInfo> mainFieldsLineItemChildren = mainFieldsLineItem.getChildren();
        List<FieldInfo> mergedFieldsLineItemChildren = mergedFieldsLineItem.getChildren();
        List<FieldInfo> finalFieldsLineItemChildren = new ArrayList<>(mainFieldsLineItemChildren);

        // Find merged Line Item fields not present in Main Line Item fields
        Set<String> mainFieldsLineItemChildrenCodes = mainFieldsLineItemChildren.stream().map(FieldInfo::getCode).collect(Collectors.toSet());
        // New line-item fields are appended after main's in the merged file's order. They are
        // checked only against main's line-item codes; a clash with an attribute code is caught by
        // the duplicate check.
        mergedFieldsLineItemChildren.stream()
                .filter(f -> !mainFieldsLineItemChildrenCodes.contains(f.getCode()))
                .forEach(finalFieldsLineItemChildren::add);

        // Find merged Attribute fields not present in Main Attribute fields
        Set<String> mainFieldsChildrenCodes = mainFieldsChildren.stream().map(FieldInfo::getCode).collect(Collectors.toSet());
        // The merged LINE_ITEM node itself is skipped, since its children were already handled
        // above. For example main [X, LINE_ITEM[a, b]] and merged [X, Y, LINE_ITEM[b, c]] end as
        // [LINE_ITEM[a, b, c], X, Y].
        mergedFieldsChildren.stream()
                .filter(f -> !mainFieldsChildrenCodes.contains(f.getCode()) && f.getType() != FieldType.LINE_ITEM)
                .forEach(finalFieldsChildren::add);

        setLineItem(finalFieldsChildren, mainFieldsLineItem, finalFieldsLineItemChildren);

        // Check for identical codes among all fields, including Line Item fields
        List<String> allCodes = FieldInfoUtils.getAllFieldCodes(finalFieldsChildren);
        // Counts how often each code occurs. For example a merged attribute "c" next to a
        // line-item field "c" gives c=2, so the merge fails and no fields or EMI file is written.
        HashMap<String, Integer> codeFrequencies = new HashMap<>();
        allCodes.forEach(code -> codeFrequencies.put(code, codeFrequencies.containsKey(code) ? codeFrequencies.get(code) + 1 : 1));
        Set<String> duplicateCodes = codeFrequencies.keySet().stream()
                .filter(code -> codeFrequencies.get(code) > 1)
                .collect(Collectors.toSet());
        if (!duplicateCodes.isEmpty()) {
            throw new SdkException(String.format("Following identical codes found in the Line Item and fields: %s", duplicateCodes));
        }

        // Rebuilds the root around the combined children, taking type, required and multiValue
        // from main's root.
        FieldInfo finalFields = setFields(mainField, finalFieldsChildren);
        logger.info(String.format("Main FIELDS: %n%s%n", GsonUtils.PRETTY_GSON.toJson(mainField)));
        logger.info(String.format("Merged FIELDS: %n%s%n", GsonUtils.PRETTY_GSON.toJson(mergedField)));
        logger.info(String.format("Final FIELDS: %n%s%n", GsonUtils.PRETTY_GSON.toJson(finalFields)));
        return Lists.newArrayList(finalFields);
    }

    /**
     * Copies the directory output/model/<code> for every code found in the merged fields file but
     * not in main's. Existing main directories are never touched.
     */
    public static void copyMissingFields(String mainModelDir, String mergedModelDir) throws IOException {
        String mainModelsPath = String.join(File.separator, mainModelDir, OUTPUT_SUFFIX, FIELD_MODEL_PATH);
        String mainFieldsPath = String.join(File.separator, mainModelsPath, FIELDS_FILENAME);
        File mainFieldsFile = new File(mainFieldsPath);
        List<FieldInfo> mainFieldsList = JsonUtil.parseFieldsFromFile(mainFieldsFile);
        List<String> mainFields = FieldInfoUtils.getAllFieldCodes(mainFieldsList);
        logger.info(String.format("Main model fields: %s", mainFields));
        logger.info(String.format("Main model fields number: %s", mainFields.size()));

        String mergedModelsPath = String.join(File.separator, mergedModelDir, OUTPUT_SUFFIX, FIELD_MODEL_PATH);
        String mergedFieldsPath = String.join(File.separator, mergedModelsPath, FIELDS_FILENAME);
        File mergedFieldsFile = new File(mergedFieldsPath);
        List<FieldInfo> mergedFieldsList = JsonUtil.parseFieldsFromFile(mergedFieldsFile);
        List<String> mergedFields = FieldInfoUtils.getAllFieldCodes(mergedFieldsList);
        // Leaves only codes absent from main; e.g. main [A, B] and merged [B, C] leave [C], so
        // only C's directory is copied.
        mergedFields.removeAll(mainFields);
        logger.info(String.format("Merged model fields: %s", mergedFields));
        logger.info(String.format("Merged model fields number: %s", mergedFields.size()));

        for (String model : mergedFields) {
            String source = String.join(File.separator, mergedModelsPath, model);
            String destination = String.join(File.separator, mainModelsPath, model);
            File sourceFile = new File(source);
            File destinationFile = new File(destination);
            // FileUtils.copyDirectory creates the destination if needed and copies the whole
            // subtree.
            FileUtils.copyDirectory(sourceFile, destinationFile);
        }
    }

    /**
     * Copies the merged model's whole output/resources tree into main's. When the target already
     * exists, commons-io merges the two trees, and same-named files take the merged model's
     * content.
     */
    public static void copyResources(String mainModelDir, String mergedModelDir) throws IOException {
        String mainResourcesPath = String.join(File.separator, mainModelDir, OUTPUT_SUFFIX, FIELD_RESOURCE_PATH);
        File mainResourcesFile = new File(mainResourcesPath);
        String mergedResourcesPath = String.join(File.separator, mergedModelDir, OUTPUT_SUFFIX, FIELD_RESOURCE_PATH);
        File mergedResourcesFile = new File(mergedResourcesPath);
        FileUtils.copyDirectory(mergedResourcesFile, mainResourcesFile);
    }

}
