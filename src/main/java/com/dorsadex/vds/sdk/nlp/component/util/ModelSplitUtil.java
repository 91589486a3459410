/*
 * Splits one trained model into two: the main model keeps the field codes the caller lists, and a
 * full copy of its directory, named with the "_split" suffix, keeps every other code. split clones
 * the directory, then deletes from each side the per-field model directories of the other side's
 * codes. It then rewrites each side's fields tree with cleanupFieldsFile and, when both have an
 * extended model info file, trims that file with cleanupExtendedModelInfoFile. Each side keeps its
 * LINE_ITEM node, holding only that side's line-item codes. Nothing is written to the fields or
 * EMI files until both sides have been computed.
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
import com.dorsadex.vds.sdk.nlp.component.statistics.model.ModelEvaluationResult;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.dorsadex.vds.sdk.nlp.component.util.ModelUtil.EXTENDED_MODEL_INFO_FILENAME;
import static com.dorsadex.vds.sdk.nlp.component.util.ModelUtil.FIELDS_FILENAME;
import static com.dorsadex.vds.sdk.nlp.component.util.ModelUtil.FIELDS_TO_KEEP_DELIMITER;
import static com.dorsadex.vds.sdk.nlp.component.util.ModelUtil.FIELD_MODEL_PATH;
import static com.dorsadex.vds.sdk.nlp.component.util.ModelUtil.FIRST_INDEX;
import static com.dorsadex.vds.sdk.nlp.component.util.ModelUtil.OUTPUT_SUFFIX;
import static com.dorsadex.vds.sdk.nlp.component.util.ModelUtil.SPLIT_SUFFIX;
import static com.dorsadex.vds.sdk.nlp.component.util.ModelUtil.findLineItem;
import static com.dorsadex.vds.sdk.nlp.component.util.ModelUtil.setFields;
import static com.dorsadex.vds.sdk.nlp.component.util.ModelUtil.setLineItem;

@Api
@Experimental
public class ModelSplitUtil {
    private static final Logger logger = LoggerFactory.getLogger(ModelSplitUtil.class);

    private ModelSplitUtil() {
    }

    /**
     * fields is a comma-separated list of codes to keep in the main model, trimmed of spaces
     * around each code, empty ones skipped; every other code moves to a new sibling model.
     */
    public static void split(String mainModelDir, String fields) throws IOException {
        // The delimiter "," is used as a regex with no special characters. For example " A, B ,,C"
        // yields the set {A, B, C}.
        String[] fieldsToBeKept = fields.split(FIELDS_TO_KEEP_DELIMITER);
        Set<String> mainCodes = Arrays.stream(fieldsToBeKept).map(String::trim).filter(code -> !code.isEmpty())
                .collect(Collectors.toSet());
        String mainFieldsPath = String.join(File.separator, mainModelDir, OUTPUT_SUFFIX, FIELD_MODEL_PATH, FIELDS_FILENAME);
        File mainFieldsFile = new File(mainFieldsPath);
        List<FieldInfo> mainFieldsList = JsonUtil.parseFieldsFromFile(mainFieldsFile);

        // Codes to move are all codes in the main fields file minus the kept ones. Kept codes that
        // are not in the model have no effect here.
        Set<String> splitCodes = new HashSet<>(FieldInfoUtils.getAllFieldCodes(mainFieldsList));
        splitCodes.removeAll(mainCodes);
        // These two codes are never treated as moved, so they neither keep the set non-empty nor
        // get their directories deleted from the main model.
        splitCodes.remove("INFO_EXTRACTION");
        splitCodes.remove("LINE_ITEM");
        // Throws before any directory is copied or deleted, for example when the kept list already
        // names every code.
        if (splitCodes.isEmpty()) {
            throw new SdkException("Model already split");
        }

        // cloneMainModelDir returns the clone's output path. Its parent is the clone's model root,
        // e.g. "/m/inv" gives "/m/inv_split".
        String splitModelDir = new File(cloneMainModelDir(String.join(File.separator, mainModelDir, OUTPUT_SUFFIX), SPLIT_SUFFIX)).getParent();

        // The clone loses the kept codes' directories and main loses the moved ones.
        // FileUtils.deleteDirectory does nothing for a directory that is not there.
        cleanUpFieldDirs(splitModelDir, mainCodes);
        cleanUpFieldDirs(mainModelDir, splitCodes);

        String splitFieldsPath = String.join(File.separator, splitModelDir, OUTPUT_SUFFIX, FIELD_MODEL_PATH, FIELDS_FILENAME);
        File splitFieldsFile = new File(splitFieldsPath);

        logger.info("MAIN MODEL");
        List<FieldInfo> mainFields = cleanupFieldsFile(mainFieldsFile, mainCodes);
        logger.info("SPLIT MODEL");
        // The clone's fields file starts as an exact copy of main's, so the same pruning, run with
        // the opposite code set, yields the complementary tree.
        List<FieldInfo> splitFields = cleanupFieldsFile(splitFieldsFile, splitCodes);

        String mainEMIPath = String.join(File.separator, mainModelDir, OUTPUT_SUFFIX, EXTENDED_MODEL_INFO_FILENAME);
        File mainEMIFile = new File(mainEMIPath);
        String splitEMIPath = String.join(File.separator, splitModelDir, OUTPUT_SUFFIX, EXTENDED_MODEL_INFO_FILENAME);
        File splitEMIFile = new File(splitEMIPath);

        // The clone copies main's EMI file, so this check normally follows whether main has one.
        boolean modelVersionSupportsEMI = mainEMIFile.exists() && splitEMIFile.exists();
        IeExtendedModelInfo mainEMI = null;
        IeExtendedModelInfo splitEMI = null;
        if (modelVersionSupportsEMI) {
            logger.info("MAIN MODEL");
            mainEMI = cleanupExtendedModelInfoFile(mainEMIFile, mainCodes, mainFields);
            logger.info("SPLIT MODEL");
            splitEMI = cleanupExtendedModelInfoFile(splitEMIFile, splitCodes, splitFields);
        }

        // Each call writes only the root node of its one-element list.
        JsonUtil.writeToFieldsFile(GsonUtils.GSON.toJson(mainFields.get(FIRST_INDEX)), mainFieldsFile);
        JsonUtil.writeToFieldsFile(GsonUtils.GSON.toJson(splitFields.get(FIRST_INDEX)), splitFieldsFile);
        if (modelVersionSupportsEMI) {
            FileUtils.writeStringToFile(mainEMIFile, GsonUtils.GSON.toJson(mainEMI), StandardCharsets.UTF_8);
            FileUtils.writeStringToFile(splitEMIFile, GsonUtils.GSON.toJson(splitEMI), StandardCharsets.UTF_8);
        }
    }

    /**
     * mainModelDirOutput is a model's output directory. Its parent, the model root, is copied
     * whole to a sibling whose name adds the suffix, e.g. "/m/inv/output" becomes "/m/inv_split/"
     * and the method returns "/m/inv_split/" joined with "output". An existing clone directory is
     * merged into, not replaced.
     */
    public static String cloneMainModelDir(String mainModelDirOutput, String splitModelDirSuffix) throws IOException {
        File mainModelDirOutputFile = new File(mainModelDirOutput);
        String mainModelDir = mainModelDirOutputFile.getParent();

        String splitModelDir;
        // A trailing separator is dropped before the suffix is appended, so the suffix joins the
        // last name, not a new path segment.
        boolean isLastCharacterSeparator = mainModelDir.substring(mainModelDir.length() - 1).equals(File.separator);
        splitModelDir = (isLastCharacterSeparator) ?
                mainModelDir.substring(0, mainModelDir.length() - 1) + splitModelDirSuffix + File.separator : mainModelDir + splitModelDirSuffix + File.separator;

        File mainModel = new File(mainModelDir);
        File splitModel = new File(splitModelDir);
        FileUtils.copyDirectory(mainModel, splitModel);
        return String.join(File.separator, splitModelDir, mainModelDirOutputFile.getName());
    }

    public static void cleanUpFieldDirs(String modelDir, Set<String> fields) throws IOException {
        // Deletes output/model/<code> for each given code. Codes with no directory are skipped
        // silently by deleteDirectory.
        String fieldsPath = String.join(File.separator, modelDir, OUTPUT_SUFFIX, FIELD_MODEL_PATH);
        for (String field : fields) {
            FileUtils.deleteDirectory(new File(String.join(File.separator, fieldsPath, field)));
        }
    }

    // modelInfo.fields is replaced. Only 'statistics.CODE' and 'numberOfDocuments.CODE' entries of kept fields remain
    public static IeExtendedModelInfo cleanupExtendedModelInfoFile(File extendedModelInfoFile, Set<String> fieldsToBeKept, List<FieldInfo> fields) throws IOException {
        // Keeps only map entries whose key is a kept code. The (a, b) -> b merge never runs,
        // because the source map's keys are already unique. Other attributes are copied unchanged,
        // and the parsed object is not altered.
        IeExtendedModelInfo mainIeEMI = JsonUtil.parseExtendedModelInfoFromFile(extendedModelInfoFile);
        Map<String, Integer> mainNumberOfDocuments = mainIeEMI.getNumberOfDocuments();
        Set<Map.Entry<String, Integer>> mainNumberOfDocumentsEntrySet = mainNumberOfDocuments.entrySet();
        Map<String, Integer> finalNumberOfDocuments = mainNumberOfDocumentsEntrySet.stream()
                .filter(entry -> fieldsToBeKept.contains(entry.getKey()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (a, b) -> b));
        Map<String, ModelEvaluationResult> mainStatistics = mainIeEMI.getStatistics();
        Set<Map.Entry<String, ModelEvaluationResult>> mainStatisticsEntrySet = mainStatistics.entrySet();
        Map<String, ModelEvaluationResult> finalStatistics = mainStatisticsEntrySet.stream()
                .filter(entry -> fieldsToBeKept.contains(entry.getKey()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (a, b) -> b));
        IeExtendedModelInfo modelInfo = new IeExtendedModelInfo.IeBuilder()
                .fields(fields)
                .modelType(mainIeEMI.getModelType())
                .numberOfDocuments(finalNumberOfDocuments)
                .dateTime(mainIeEMI.getTrainingStartTime())
                .statistics(finalStatistics)
                .statisticsType(mainIeEMI.getStatisticsType())
                .environmentInfo(mainIeEMI.getEnvironmentInfo()).build();
        logger.info(String.format("Main EMI: %n%s%n", GsonUtils.PRETTY_GSON.toJson(mainIeEMI)));
        logger.info(String.format("Final EMI: %n%s%n", GsonUtils.PRETTY_GSON.toJson(modelInfo)));
        return modelInfo;
    }


    // modelInfo.fields is {head=...}. In 'head'.children, for each child:
    // If child.type != LINE_ITEM and code in fieldsToBeKept, keep child in 'head'.children
    // If child.type = LINE_ITEM, keep it, and in child.children keep all that are in fieldsToBeKept
    // Else, discard child
    public static List<FieldInfo> cleanupFieldsFile(File fieldsFile, Set<String> fieldsToBeKept) throws IOException {
        // The rebuilt root lists the LINE_ITEM first and then the kept attributes in file order.
        // For example children [X, Y, LINE_ITEM[a, b]] with kept {Y, a} become [LINE_ITEM[a], Y].
        // The LINE_ITEM stays even when none of its children are kept, and findLineItem throws
        // SdkException if it is missing.
        List<FieldInfo> mainFieldsList = JsonUtil.parseFieldsFromFile(fieldsFile);
        FieldInfo mainField = mainFieldsList.get(FIRST_INDEX);
        List<FieldInfo> mainFieldsChildren = mainField.getChildren();
        List<FieldInfo> finalFieldsChildren = new ArrayList<>();
        FieldInfo mainFieldsLineItem = findLineItem(mainFieldsChildren);
        List<FieldInfo> mainFieldsLineItemChildren = mainFieldsLineItem.getChildren();
        List<FieldInfo> finalFieldsLineItemChildren = mainFieldsLineItemChildren.stream()
                .filter(f -> fieldsToBeKept.contains(f.getCode()))
                .collect(Collectors.toList());
        mainFieldsChildren.stream()
                .filter(f -> fieldsToBeKept.contains(f.getCode()) && f.getType() != FieldType.LINE_ITEM)
                .forEach(finalFieldsChildren::add);

        setLineItem(finalFieldsChildren, mainFieldsLineItem, finalFieldsLineItemChildren);

        FieldInfo finalField = setFields(mainField, finalFieldsChildren);
        logger.info(String.format("Final FIELDS: %n%s%n", GsonUtils.PRETTY_GSON.toJson(finalField)));
        return Lists.newArrayList(finalField);
    }

}
