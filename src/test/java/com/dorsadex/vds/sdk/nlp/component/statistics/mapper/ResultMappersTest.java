/*
 * Unit tests for the mappers that pair gold elements with extracted ones and classify each pair:
 * FieldResultMapper for plain fields under one evaluation type, GroupFieldResultMapper for
 * line-item rows, and LabelResultMapper for classification labels. mapResults returns a result for
 * each gold and for each extraction left over, with EMPTY_FIELD or EMPTY_LABEL on the side that
 * has no partner. An equal pair is TP, an unequal pair FP and FN, a gold without a partner FN, and
 * a leftover extraction FP.
 */
package com.dorsadex.vds.sdk.nlp.component.statistics.mapper;

import com.dorsadex.vds.sdk.nlp.component.statistics.StatisticsEvaluationType;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.ElementResult;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.FieldResult;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.GroupFieldResult;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.LabelResult;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.ReasonType;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.ResultType;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.StatisticsField;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.StatisticsGroupField;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.StatisticsLabel;
import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import static com.dorsadex.vds.sdk.nlp.component.statistics.StatisticsEvaluationType.POSITION_BASED;
import static com.dorsadex.vds.sdk.nlp.component.statistics.StatisticsEvaluationType.TEXT_BASED;
import static com.dorsadex.vds.sdk.nlp.component.statistics.StatisticsEvaluationType.VALUE_BASED;
import static com.dorsadex.vds.sdk.nlp.component.statistics.model.ResultType.FN;
import static com.dorsadex.vds.sdk.nlp.component.statistics.model.ResultType.FP;
import static com.dorsadex.vds.sdk.nlp.component.statistics.model.ResultType.TP;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

class ResultMappersTest {

    @Test
    void fieldsPairGreedilyByValueSimilarityAndLeftoversStayUnmatched() {
        StatisticsField gold100 = field("100.00", "100.00", 0, 6);
        StatisticsField gold25 = field("25.50", "25.50", 10, 15);
        StatisticsField goldTax = field("7.00", "7.00", 20, 24);
        StatisticsField extracted25 = field("$25.5", "25.5", 10, 15);
        StatisticsField extracted100 = field("100.00", "100.00", 0, 6);

        // extracted25 (value "25.5") pairs with gold25 ("25.50") as the closest value, but the
        // values are not equal, so the pair is FP,FN. extracted100 pairs with gold100 as a TP, and
        // goldTax is left with EMPTY_FIELD as an FN. That makes three results and no leftover.
        List<FieldResult> results = new FieldResultMapper(VALUE_BASED)
                .mapResults(List.of(gold100, gold25, goldTax), List.of(extracted25, extracted100));

        assertEquals(3, results.size());
        Map<StatisticsField, FieldResult> byGold = byGold(results);
        assertSame(extracted100, byGold.get(gold100).getExtracted());
        assertEquals(List.of(TP), byGold.get(gold100).getResultTypes());
        // The reason ends in MODEL where the extracted text equals its value ("100.00") and in
        // RULES where it doesn't ("$25.5" against "25.5"); a missing extraction gives FAIL_MODEL.
        assertEquals(ReasonType.EXTRACT_MODEL, byGold.get(gold100).getReason());
        assertSame(extracted25, byGold.get(gold25).getExtracted());
        assertEquals(List.of(FP, FN), byGold.get(gold25).getResultTypes());
        assertEquals(ReasonType.FAIL_RULES, byGold.get(gold25).getReason());
        assertSame(StatisticsField.EMPTY_FIELD, byGold.get(goldTax).getExtracted());
        assertEquals(List.of(FN), byGold.get(goldTax).getResultTypes());
        assertEquals(ReasonType.FAIL_MODEL, byGold.get(goldTax).getReason());

        // With no golds, the extraction is a leftover: EMPTY_FIELD takes the gold side and the
        // result is FP alone.
        FieldResult extraOnly = new FieldResultMapper(VALUE_BASED).mapResults(List.of(), List.of(extracted25)).get(0);
        assertSame(StatisticsField.EMPTY_FIELD, extraOnly.getGold());
        assertEquals(List.of(FP), extraOnly.getResultTypes());
    }

    @Test
    void evaluationTypeChoosesWhatIsComparedAndReasonFollowsTextVersusValue() {
        StatisticsField gold = field("Jan 5, 2020", "2020-01-05", 4, 15);
        StatisticsField normalized = field("5 Jan 2020", "2020-01-05", 4, 14);
        StatisticsField sameText = field("Jan 5, 2020", "Jan 5, 2020", 4, 15);

        // VALUE_BASED compares only the values, which are equal, while TEXT_BASED sees "5 Jan
        // 2020" against "Jan 5, 2020" and POSITION_BASED sees an end of 14 against 15.
        assertEquals(List.of(TP), FieldResultMapper.getResultType(gold, normalized, VALUE_BASED));
        assertEquals(List.of(FP, FN), FieldResultMapper.getResultType(gold, normalized, TEXT_BASED));
        assertEquals(List.of(FP, FN), FieldResultMapper.getResultType(gold, normalized, POSITION_BASED));
        assertEquals(List.of(TP), FieldResultMapper.getResultType(gold, sameText, POSITION_BASED));
        assertEquals(List.of(TP), FieldResultMapper.getResultType(gold, sameText, TEXT_BASED));
        // An extraction with an empty value counts as missing, so the result is FN alone, not
        // FP,FN, even though its text is "Jan".
        assertEquals(List.of(FN), FieldResultMapper.getResultType(gold, field("Jan", "", 4, 7), TEXT_BASED));
        assertEquals(List.of(FN), FieldResultMapper.getResultType(gold, StatisticsField.EMPTY_FIELD, VALUE_BASED));

        // "normalized" has text differing from its value, so its reason ends in RULES; "sameText"
        // has equal text and value, so its reason ends in MODEL. Each pass or fail follows the
        // evaluation type.
        assertEquals(ReasonType.EXTRACT_RULES, reason(VALUE_BASED, gold, normalized));
        assertEquals(ReasonType.EXTRACT_MODEL, reason(TEXT_BASED, gold, sameText));
        assertEquals(ReasonType.FAIL_MODEL, reason(VALUE_BASED, gold, sameText));
        assertEquals(ReasonType.FAIL_RULES, reason(TEXT_BASED, gold, normalized));
    }

    @Test
    void positionBasedPairsTheNearestSpans() {
        StatisticsField goldA = field("A", "A", 0, 5);
        StatisticsField goldB = field("B", "B", 30, 40);
        StatisticsField nearB = field("B", "B", 31, 40);
        StatisticsField nearA = field("A", "A", 0, 7);

        // The extractions come in reverse order yet still pair by nearest span: nearA with goldA
        // and nearB with goldB. goldB's begin of 30 differs from 31, so that pair is FP,FN.
        Map<StatisticsField, FieldResult> byGold = byGold(new FieldResultMapper(POSITION_BASED)
                .mapResults(List.of(goldA, goldB), List.of(nearB, nearA)));

        assertSame(nearA, byGold.get(goldA).getExtracted());
        assertSame(nearB, byGold.get(goldB).getExtracted());
        assertEquals(List.of(FP, FN), byGold.get(goldB).getResultTypes());
        assertEquals(POSITION_BASED, byGold.get(goldB).getEvaluationType());
    }

    @Test
    void identicalOccurrencesAreScoredSeparately() {
        StatisticsField gold1 = field("5", "5", 3, 4);
        StatisticsField gold2 = field("5", "5", 3, 4);

        // Two equal golds take one extraction once: the first gold is TP, the second is FN, and
        // the results follow gold order.
        List<FieldResult> results = new FieldResultMapper(VALUE_BASED)
                .mapResults(List.of(gold1, gold2), List.of(field("5", "5", 3, 4)));

        assertEquals(List.of(List.of(TP), List.of(FN)), results.stream().map(ElementResult::getResultTypes).collect(Collectors.toList()));
    }

    @Test
    void groupsPairByRowSimilarityAndNeedEveryChildEqualForTP() {
        StatisticsGroupField goldRow1 = group(1, Map.of("price", field("8", "8", 0, 1), "qty", field("3", "3", 2, 3)));
        StatisticsGroupField goldRow2 = group(2, Map.of("price", field("12", "12", 4, 6), "qty", field("1", "1", 7, 8)));
        StatisticsGroupField extractedRow2 = group(2, Map.of("price", field("12", "12", 4, 6), "qty", field("1", "1", 7, 8)));
        StatisticsGroupField extractedRow1 = group(1, Map.of("price", field("7", "7", 0, 1), "qty", field("3", "3", 2, 3)));
        StatisticsGroupField extractedRow9 = group(9, Map.of("qty", field("4", "4", 9, 10)));
        GroupFieldResultMapper mapper = new GroupFieldResultMapper(VALUE_BASED);

        // extractedRow2 matches goldRow2 in every child, giving TP. extractedRow1 differs in price
        // (7 against 8), giving FP,FN. extractedRow9 is left over under the EMPTY_FIELD gold as
        // FP.
        List<GroupFieldResult> results = mapper.mapResults(List.of(goldRow1, goldRow2), List.of(extractedRow2, extractedRow1, extractedRow9));

        assertEquals(3, results.size());
        Map<StatisticsGroupField, GroupFieldResult> byGold = results.stream().collect(Collectors.toMap(ElementResult::getGold, Function.identity()));
        assertSame(extractedRow2, byGold.get(goldRow2).getExtracted());
        assertEquals(List.of(TP), byGold.get(goldRow2).getResultTypes());
        assertSame(extractedRow1, byGold.get(goldRow1).getExtracted());
        assertEquals(List.of(FP, FN), byGold.get(goldRow1).getResultTypes());
        assertSame(extractedRow9, byGold.get(StatisticsGroupField.EMPTY_FIELD).getExtracted());
        assertEquals(List.of(FP), byGold.get(StatisticsGroupField.EMPTY_FIELD).getResultTypes());

        StatisticsGroupField missingChild = group(2, Map.of("price", field("12", "12", 4, 6)));
        // A row lacking a gold child (qty) is FP,FN, and a gold row with no extractions is FN.
        assertEquals(List.of(FP, FN), mapper.mapResults(List.of(goldRow2), List.of(missingChild)).get(0).getResultTypes());
        assertEquals(List.of(FN), mapper.mapResults(List.of(goldRow2), List.of()).get(0).getResultTypes());
    }

    @Test
    void labelsPairByNameFirstDropBlanksAndKeepTheFirstDuplicate() {
        LabelResultMapper mapper = new LabelResultMapper();
        StatisticsLabel invoice = label("invoice", null);
        StatisticsLabel predicted = label("invoice", "0.9");

        // The blank gold " " is dropped, and of the two "invoice" predictions only the first one
        // is used. That leaves two results: invoice, paired by name as TP, and receipt, left with
        // EMPTY_LABEL as FN.
        List<LabelResult> results = mapper.mapResults(List.of(label("receipt", null), invoice, label(" ", null)),
                List.of(predicted, label("invoice", "0.1")));

        assertEquals(2, results.size());
        Map<String, LabelResult> byGold = results.stream().collect(Collectors.toMap(r -> r.getGold().getLabel(), Function.identity()));
        assertSame(predicted, byGold.get("invoice").getExtracted());
        assertEquals(List.of(TP), byGold.get("invoice").getResultTypes());
        assertEquals(ReasonType.EXTRACT_MODEL, byGold.get("invoice").getReason());
        assertSame(StatisticsLabel.EMPTY_LABEL, byGold.get("receipt").getExtracted());
        assertEquals(List.of(FN), byGold.get("receipt").getResultTypes());

        // With no name match, receipt still pairs with the invoice prediction, giving FP,FN and
        // FAIL_MODEL.
        LabelResult wrong = mapper.mapResults(List.of(label("receipt", null)), List.of(predicted)).get(0);
        assertEquals(List.of(FP, FN), wrong.getResultTypes());
        assertEquals(ReasonType.FAIL_MODEL, wrong.getReason());
        assertEquals(List.of(FP), LabelResultMapper.getResultTypes(StatisticsLabel.EMPTY_LABEL, predicted));
    }

    /**
     * Maps a single gold against a single extraction and returns the reason of the only result.
     */
    private static ReasonType reason(StatisticsEvaluationType type, StatisticsField gold, StatisticsField extracted) {
        return new FieldResultMapper(type).mapResults(List.of(gold), List.of(extracted)).get(0).getReason();
    }

    /**
     * Collectors.toMap throws on duplicate keys, so this suits calls where at most one result has
     * the EMPTY_FIELD gold.
     */
    private static Map<StatisticsField, FieldResult> byGold(List<FieldResult> results) {
        return results.stream().collect(Collectors.toMap(ElementResult::getGold, Function.identity()));
    }

    /**
     * Every field is named "f", so only text, value and span tell fields apart.
     */
    private static StatisticsField field(String text, String value, int begin, int end) {
        return new StatisticsField.Builder().name("f").text(text).value(value).begin(begin).end(end).build();
    }

    private static StatisticsGroupField group(int tabNumber, Map<String, StatisticsField> fields) {
        // The Map.of argument is passed as a mutable HashMap copy.
        return new StatisticsGroupField.Builder().tabNumber(tabNumber).name("items").fields(new HashMap<>(fields)).build();
    }

    private static StatisticsLabel label(String name, String score) {
        // A null score builds a label without a score, as used for gold labels.
        return new StatisticsLabel.Builder().label(name).score(score == null ? null : new BigDecimal(score)).build();
    }
}
