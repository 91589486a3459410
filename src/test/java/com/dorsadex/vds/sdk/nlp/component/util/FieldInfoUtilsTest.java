/*
 * Checks that FieldInfoUtils.getAllFieldCodes walks the field tree at every level, including
 * parent codes, and returns the codes sorted alphabetically with repeats kept.
 */
package com.dorsadex.vds.sdk.nlp.component.util;

import com.dorsadex.vds.sdk.api.nlp.configuration.FieldInfo;
import com.dorsadex.vds.sdk.api.nlp.configuration.FieldType;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class FieldInfoUtilsTest {
    @Test
    void allFieldCodesAreSortedFromEveryLevelWithDuplicatesKept() {
        FieldInfo lineItem = new FieldInfo.Builder("LINE_ITEM").type(FieldType.LINE_ITEM)
                .child(new FieldInfo.Builder("TOTAL").build()).child(new FieldInfo.Builder("AMOUNT").build()).build();
        FieldInfo ie = new FieldInfo.Builder("INFO_EXTRACTION").type(FieldType.INFO_EXTRACTION).child(new FieldInfo.Builder("TOTAL").build()).child(lineItem).build();

        // "TOTAL" occurs at the top level and under LINE_ITEM, so it appears twice.
        assertEquals(List.of("AMOUNT", "INFO_EXTRACTION", "LINE_ITEM", "TOTAL", "TOTAL"),
                FieldInfoUtils.getAllFieldCodes(List.of(ie)));
    }
}
