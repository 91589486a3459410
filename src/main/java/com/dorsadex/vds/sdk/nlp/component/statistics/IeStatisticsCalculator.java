/*
 * Scores information-extraction output against gold annotations, both per field name and per group
 * of child fields laid out in rows. process converts the found fields and the gold fields into
 * multimaps keyed by field name, restricted to the configured field codes when init received them.
 * It then runs every field mapper for each field name and every group mapper for each group field.
 * The mappers are built in init, one pair per enabled StatisticsEvaluationType, so enable and
 * disable take effect only if called before init.
 */
package com.dorsadex.vds.sdk.nlp.component.statistics;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.configuration.FieldInfo;
import com.dorsadex.vds.sdk.api.nlp.configuration.FieldType;
import com.dorsadex.vds.sdk.api.nlp.model.Field;
import com.dorsadex.vds.sdk.api.nlp.model.GoldField;
import com.dorsadex.vds.sdk.api.nlp.model.IeDocument;
import com.dorsadex.vds.sdk.nlp.component.statistics.mapper.FieldResultMapper;
import com.dorsadex.vds.sdk.nlp.component.statistics.mapper.GroupFieldResultMapper;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.FieldResult;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.GroupFieldResult;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.IeDocumentResult;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.StatisticsField;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.StatisticsGroupField;
import com.dorsadex.vds.sdk.nlp.component.util.FieldInfoUtils;
import com.dorsadex.vds.sdk.nlp.component.util.FieldUtils;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Api
@Experimental
public class IeStatisticsCalculator extends BaseStatisticsCalculator<IeDocument, IeDocumentResult, IeStatisticsCalculator> {

    private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Accepts digit runs optionally wrapped in or separated by pipes, for example "3", "1|2" or
     * "|1|2|"; only such values are split into several row numbers.
     */
    public static final Pattern CONSTANT_TAG_NUMBER_PATTERN = Pattern.compile("^(?:\\|?\\d+\\|?)+$");
    /**
     * Splits a multi-row value such as "|1|2|" into "", "1", "2", and the empty piece is dropped
     * later.
     */
    public static final Pattern TAB_NUMBER_SEPARATOR_PATTERN = Pattern.compile("\\|");

    private List<FieldResultMapper> fieldResultMappers = new ArrayList<>();

    private List<GroupFieldResultMapper> groupResultMappers = new ArrayList<>();

    /**
     * The constructor seeds this with VALUE_BASED. EnumSet iterates in declaration order, so
     * mappers are added in enum order.
     */
    private Set<StatisticsEvaluationType> evaluationTypes = EnumSet.noneOf(StatisticsEvaluationType.class);

    /**
     * Null means no filtering by field code and no missing-tag warnings.
     */
    private List<String> fieldNames;

    public IeStatisticsCalculator() {
        evaluationTypes.add(StatisticsEvaluationType.VALUE_BASED);
    }

    @Override
    @OnInit
    public void init(Map<String, Object> params) {
        super.init(params);
        // The lists are rebuilt, so calling init again replaces the mappers rather than adding a
        // second set.
        fieldResultMappers = new ArrayList<>();
        groupResultMappers = new ArrayList<>();
        // If the "fields" key is absent, fieldNames keeps whatever value it had before.
        List<FieldInfo> fields = (List<FieldInfo>) params.get("fields");
        if (fields != null) {
            fieldNames = FieldInfoUtils.getAllFieldCodes(fields);
        }
        for (StatisticsEvaluationType evaluationType : evaluationTypes) {
            fieldResultMappers.add(new FieldResultMapper(evaluationType));
            groupResultMappers.add(new GroupFieldResultMapper(evaluationType));
        }
    }

    @Override
    public IeDocumentResult process(IeDocument document) {
        Collection<Field> extractedFields = document.findFields();
        Collection<GoldField> goldFields = document.findAll(GoldField.class);

        ListMultimap<String, StatisticsField> extracted = convertExtractedFields(extractedFields);
        ListMultimap<String, StatisticsField> golds = convertGoldFields(goldFields);

        // Empty here can also mean that fields were found but none of them carried a configured
        // code, because filtering happens during conversion.
        if (extracted.isEmpty() && fieldNames != null) {
            logger.warn("No extraction tags found in document {} for field codes: {}", document.getId(), fieldNames);
        }
        if (golds.isEmpty() && fieldNames != null) {
            logger.warn("No gold tags found in document {} for field codes: {}", document.getId(), fieldNames);
        }

        return new IeDocumentResult.Builder().documentId(document.getId())
                .results(calculateFieldResults(golds, extracted))
                .groupResults(calculateGroupResults(golds, extracted, document.getFieldsInfo()))
                .build();
    }

    public IeStatisticsCalculator enable(StatisticsEvaluationType evaluationType) {
        this.evaluationTypes.add(evaluationType);
        return this;
    }

    public IeStatisticsCalculator disable(StatisticsEvaluationType evaluationType) {
        this.evaluationTypes.remove(evaluationType);
        return this;
    }

    @VisibleForTesting
    List<FieldResult> calculateFieldResults(ListMultimap<String, StatisticsField> golds, ListMultimap<String, StatisticsField> extracted) {
        List<FieldResult> fieldResults = new ArrayList<>();
        // Uses the union of names, so a field present only in gold (missed) or only in the
        // extraction (spurious) is still compared, since ListMultimap.get returns an empty list
        // for an absent key.
        Set<String> allFieldNames = new HashSet<>(golds.keySet());
        allFieldNames.addAll(extracted.keySet());
        for (var fieldName : allFieldNames) {

            var goldFields = golds.get(fieldName);
            var extractedFields = extracted.get(fieldName);
            // This adds one batch of results per field name and evaluation type. Field order
            // follows HashSet iteration and is not sorted.
            fieldResultMappers.forEach(mapper -> fieldResults.addAll(mapper.mapResults(goldFields, extractedFields)));
        }
        return fieldResults;
    }

    @VisibleForTesting
    List<GroupFieldResult> calculateGroupResults(ListMultimap<String, StatisticsField> golds,
                                                 ListMultimap<String, StatisticsField> extracted,
                                                 Collection<FieldInfo> fieldInfo) {
        List<GroupFieldResult> groupResults = new ArrayList<>();
        for (FieldInfo groupField : getGroupFields(fieldInfo)) {
            // Matching is by child code, so a child can belong to several groups if its code
            // repeats.
            Set<String> childFieldNames = groupField.getChildren().stream().map(FieldInfo::getCode).collect(Collectors.toSet());

            List<StatisticsGroupField> extractedGroups = createGroupFields(extracted, childFieldNames, groupField.getCode());
            List<StatisticsGroupField> goldGroups = createGroupFields(golds, childFieldNames, groupField.getCode());
            groupResultMappers.forEach(mapper -> groupResults.addAll(mapper.mapResults(goldGroups, extractedGroups)));
        }
        return groupResults;
    }

    private List<FieldInfo> getGroupFields(Collection<FieldInfo> inputFields) {
        Collection<FieldInfo> fields = inputFields;
        // When an INFO_EXTRACTION field exists, the children of the first one become the
        // candidates. Otherwise the given list itself is scanned, and only candidates that have
        // children count as groups.
        Optional<FieldInfo> ieField = inputFields.stream().filter(fieldInfo -> FieldType.INFO_EXTRACTION == fieldInfo.getType()).findFirst();
        if (ieField.isPresent()) {
            fields = ieField.get().getChildren();
        }
        return fields.stream().filter(f -> !CollectionUtils.isEmpty(f.getChildren())).collect(Collectors.toList());
    }

    private List<StatisticsGroupField> createGroupFields(ListMultimap<String, StatisticsField> fieldMap,
                                                         Set<String> names,
                                                         String groupName) {
        // Keyed by row number, so children that share a row end up in one StatisticsGroupField.
        // For example, A with "1|2" and B with "2" give row 1 {A} and row 2 {A, B}.
        Map<Integer, StatisticsGroupField> groupFields = new HashMap<>();
        for (var name : names) {
            var fields = fieldMap.get(name);
            if (fields != null) {
                for (StatisticsField field : fields) {
                    List<Integer> lineNumbers = getFieldTabNumbers((String) field.getAttributes().get("tabnumber"));
                    // A field whose tabnumber yields no row, such as the pipes-only "|", is left
                    // out of every group.
                    if (!lineNumbers.isEmpty()) {
                        for (Integer lineNumber : lineNumbers) {
                            StatisticsGroupField groupField = groupFields.computeIfAbsent(
                                    lineNumber,
                                    key -> new StatisticsGroupField.Builder().tabNumber(key).name(groupName).build()
                            );
                            groupField.getFields().put(name, field);
                        }
                    }
                }
            }
        }
        // HashMap value order is used, so the returned rows are not guaranteed to be sorted by
        // number.
        return new ArrayList<>(groupFields.values());
    }

    private List<Integer> getFieldTabNumbers(String tabNumberAttr) {
        boolean constantGroupTabNumber = isConstantGroupTabNumber(tabNumberAttr);
        if (!constantGroupTabNumber) {
            // Values that fail the pattern are parsed as one number by createInteger, which
            // follows Integer.decode, so "-1" gives -1 and "0x10" gives 16. Text that is not a
            // number throws NumberFormatException.
            return Collections.singletonList(NumberUtils.createInteger(tabNumberAttr));
        }
        // For example, "|1|2|" gives [1, 2] and "3" gives [3].
        return TAB_NUMBER_SEPARATOR_PATTERN.splitAsStream(tabNumberAttr)
                .filter(StringUtils::isNoneEmpty)
                .map(NumberUtils::createInteger)
                .collect(Collectors.toList());
    }

    private boolean isConstantGroupTabNumber(String tabNumber) {
        return tabNumber != null && CONSTANT_TAG_NUMBER_PATTERN.matcher(tabNumber).matches();
    }

    private ListMultimap<String, StatisticsField> convertExtractedFields(Collection<Field> extracted) {
        if (fieldNames != null) {
            // Filtering and keying both use resolveFieldName, so a kept field is always stored
            // under a configured code.
            extracted = extracted.stream().filter(f -> fieldNames.contains(FieldUtils.resolveFieldName(f))).collect(Collectors.toList());
        }
        ListMultimap<String, StatisticsField> multimap = ArrayListMultimap.create();
        extracted.forEach(f -> {
            var fieldName = FieldUtils.resolveFieldName(f);
            multimap.put(fieldName, new StatisticsField.Builder()
                    .attributes(f.getAttributes())
                    .begin(f.getBegin())
                    .end(f.getEnd())
                    .score(f.getScore())
                    .text(f.getText().trim())
                    .value(f.getValue().trim())
                    .name(fieldName)
                    .build());
        });
        return multimap;
    }

    private ListMultimap<String, StatisticsField> convertGoldFields(Collection<GoldField> gold) {
        if (fieldNames != null) {
            gold = gold.stream().filter(f -> fieldNames.contains(f.getName())).collect(Collectors.toList());
        }
        ListMultimap<String, StatisticsField> multimap = ArrayListMultimap.create();
        // Gold fields have no score and are keyed by their plain name, not by resolveFieldName.
        gold.forEach(f -> multimap.put(f.getName(), new StatisticsField.Builder()
                .attributes(f.getAttributes())
                .begin(f.getBegin())
                .end(f.getEnd())
                .text(f.getText().trim())
                .value(f.getValue().trim())
                .name(f.getName())
                .build()));
        return multimap;
    }
}
