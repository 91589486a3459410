/*
 * Writes group comparison results to CSV: for every group result, one summary row followed by one
 * row per child field, either into one file per evaluation type or into one file per group name.
 * printPerField and printForAllFields only choose the path and a filter over a document's group
 * results. print opens the file and, for each kept result, calls printGroupField and then
 * printChildField, so child rows directly follow their group row. An error on one group is logged
 * and the next group is still written; errors on opening or closing the file are logged as well.
 */
package com.dorsadex.vds.sdk.nlp.component.statistics.printer;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.nlp.component.statistics.StatisticsEvaluationType;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.GroupFieldResult;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.IeDocumentResult;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.StatisticsField;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.StatisticsGroupField;
import com.dorsadex.vds.sdk.nlp.component.util.PrinterUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Api
@Experimental
public class IeGoldVsExtractedPerGroupCSVPrinter extends BaseIeGoldVsExtractedPrinter {

    private static final Logger logger = LoggerFactory.getLogger(IeGoldVsExtractedPerGroupCSVPrinter.class);

    /**
     * Header names; getHeader places the group columns first, while FIELD_NAME, CHILD_GOLD and
     * CHILD_EXTRACTED are filled only by child rows.
     */
    private static final String FILE_NAME = "FILE_NAME";
    private static final String GROUP_NAME = "GROUP_NAME";
    private static final String FIELD_NAME = "FIELD_NAME";
    private static final String GOLD_TABNUMBER = "GOLD_TABNUMBER";
    private static final String EXTRACTED_TABNUMBER = "EXTRACTED_TABNUMBER";
    private static final String RESULT = "RESULT";
    private static final String CHILD_GOLD = "CHILD_GOLD";
    private static final String CHILD_EXTRACTED = "CHILD_EXTRACTED";
    private static final String DEFAULT_FILE_NAME = "group-gold-vs-extracted.csv";

    /**
     * Writes one file per group name, e.g. items-group-gold-vs-extracted.csv for a group named
     * items. A group result matches when its evaluation type matches and its gold or its extracted
     * name equals the group name.
     */
    @Override
    protected void printPerField(Collection<IeDocumentResult> results, Path output, StatisticsEvaluationType evaluationType) {
        Set<String> fieldNames = PrinterUtils.getGroupFieldNames(results);
        fieldNames.forEach(fieldName -> {
            Path path = PrinterUtils.getPathToFile(output, String.join("-", fieldName, getFileName()), evaluationType.name().toLowerCase());
            UnaryOperator<Collection<GroupFieldResult>> filterFunction = groupFieldResults -> groupFieldResults.stream()
                    .filter(groupFieldResult -> groupFieldResult.getEvaluationType().equals(evaluationType) && (groupFieldResult.getGold().getName().equals(fieldName) || groupFieldResult.getExtracted().getName().equals(fieldName)))
                    .collect(Collectors.toList());
            print(results, path, filterFunction);
        });
    }

    /**
     * All group results of the given evaluation type go to a single file named by getFileName.
     */
    @Override
    protected void printForAllFields(Collection<IeDocumentResult> results, Path output, StatisticsEvaluationType evaluationType) {
        Path path = PrinterUtils.getPathToFile(output, getFileName(), evaluationType.name().toLowerCase());
        UnaryOperator<Collection<GroupFieldResult>> filterFunction = groupFieldResults -> groupFieldResults.stream()
                .filter(groupFieldResult -> groupFieldResult.getEvaluationType().equals(evaluationType))
                .collect(Collectors.toList());
        print(results, path, filterFunction);
    }

    /**
     * Reports the evaluation types found among group results, not plain field results.
     */
    @Override
    protected Set<StatisticsEvaluationType> getEvaluationTypes(Collection<IeDocumentResult> results) {
        return PrinterUtils.getGroupFieldEvaluationTypes(results);
    }

    /**
     * Truncates any existing file before writing; the RFC 4180 format writes the header line
     * first.
     */
    protected void print(Collection<IeDocumentResult> results, Path path, UnaryOperator<Collection<GroupFieldResult>> resultsFilter) {
        try {
            CSVPrinter printer = new CSVPrinter(Files.newBufferedWriter(path, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING),
                    CSVFormat.RFC4180.withHeader(getHeader()));
            try (printer) {
                results.forEach(ieDocumentResult -> resultsFilter.apply(ieDocumentResult.getGroupResults()).forEach(groupFieldResult -> {
                    try {
                        // The document name is computed once and shared by the group row and all
                        // of its child rows.
                        String documentName = PrinterUtils.getDocumentName(ieDocumentResult);
                        printGroupField(groupFieldResult, documentName, printer);
                        printChildField(groupFieldResult, documentName, printer);
                    } catch (IOException ex) {
                        logger.error("Could not write gold vs extracted statistics record.", ex);
                    }
                }));
            }
        } catch (IOException ex) {
            logger.error("Could not write gold vs extracted statistics.", ex);
        }
    }

    protected String[] getHeader() {
        return new String[]{FILE_NAME, GROUP_NAME, GOLD_TABNUMBER, EXTRACTED_TABNUMBER, RESULT, FIELD_NAME, CHILD_GOLD, CHILD_EXTRACTED};
    }

    /**
     * Group rows fill only the first five columns: document, group name, both tab numbers and the
     * joined result types. The child columns are left out of the record rather than written as
     * empty values.
     */
    protected void printGroupField(GroupFieldResult groupFieldResult, String documentName, CSVPrinter printer) throws IOException {
        List<String> record = new ArrayList<>();
        record.add(documentName);
        record.add(groupFieldResult.getGold() != StatisticsGroupField.EMPTY_FIELD ? groupFieldResult.getGold().getName() : groupFieldResult.getExtracted().getName());
        // A missing tab number prints as an empty cell rather than null, so gold tab 2 with no
        // extracted tab gives 2 and an empty cell.
        Integer goldTabNumber = groupFieldResult.getGold().getTabNumber();
        record.add(goldTabNumber == null ? "" : String.valueOf(goldTabNumber));
        Integer extractedTabNumber = groupFieldResult.getExtracted().getTabNumber();
        record.add(extractedTabNumber == null ? "" : String.valueOf(extractedTabNumber));
        record.add(groupFieldResult.getResultTypes().stream().map(Enum::name).collect(Collectors.joining(",")));
        printer.printRecord(record);
    }
    /**
     * Child rows leave the tab-number and result columns empty so their values line up under
     * FIELD_NAME, CHILD_GOLD and CHILD_EXTRACTED.
     */
    protected void printChildField(GroupFieldResult groupFieldResult, String documentName, CSVPrinter printer) throws IOException {
        Map<String, StatisticsField> goldFields = groupFieldResult.getGold().getFields();
        Map<String, StatisticsField> extractedFields = groupFieldResult.getExtracted().getFields();
        // Child names come from the gold group, or from the extracted group when gold equals the
        // EMPTY_FIELD sentinel. Names present only on the other side are not listed, and a name
        // missing from one map passes null to getFieldResult for that side.
        Set<String> fieldNames = groupFieldResult.getGold().equals(StatisticsGroupField.EMPTY_FIELD) ? groupFieldResult.getExtracted().getFields().keySet() : groupFieldResult.getGold().getFields().keySet();
        for (String name : fieldNames) {
            List<String> record = new ArrayList<>();
            record.add(documentName);
            // Repeats the group name so each child row can be traced back to its group.
            record.add(groupFieldResult.getGold() != StatisticsGroupField.EMPTY_FIELD ? groupFieldResult.getGold().getName() : groupFieldResult.getExtracted().getName());
            record.add("");
            record.add("");
            record.add("");
            record.add(name);
            record.add(getFieldResult(goldFields.get(name), groupFieldResult.getEvaluationType()));
            record.add(getFieldResult(extractedFields.get(name), groupFieldResult.getEvaluationType()));
            printer.printRecord(record);
        }
    }

    /**
     * Public and overridable so a subclass can change the base name of every file written.
     */
    public String getFileName() {
        return DEFAULT_FILE_NAME;
    }
}
