/*
 * Loads the CUSIP correction model from a JSON classpath resource and then checks correctCusip,
 * which returns the corrected code with a likelihood. load has to run before correctCusip is
 * called. The check-digit helper is checked separately on a valid code and on its misread form.
 */
package com.dorsadex.vds.sdk.nlp.component.processing.normalization.cusip;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CusipCorrectionModelTest {

    @Test
    void correctsToTheMostLikelyCusipWithAValidCheckDigit() throws Exception {
        CusipCorrectionModel model = new CusipCorrectionModel();
        try (Reader reader = new InputStreamReader(
                getClass().getResourceAsStream("/normalization/cusip/cusip_model.json"), StandardCharsets.UTF_8)) {
            model.load(reader);
        }
        assertTrue(CusipCorrectionUtils.CusipCheckDigit("037833100"));
        assertFalse(CusipCorrectionUtils.CusipCheckDigit("O37833100"));

        // "O" in place of "0" is corrected to a code that passes the check digit. The likelihood
        // lies between 0.5 and 1 and stays below the score of an input that is already valid.
        Pair<String, Double> corrected = model.correctCusip("O37833100");
        assertEquals("037833100", corrected.getLeft());
        assertTrue(corrected.getRight() > 0.5 && corrected.getRight() < 1);
        assertTrue(model.correctCusip("037833100").getRight() > corrected.getRight());

        // An unknown character such as "%" gives no correction, and so does an input of only eight
        // characters.
        assertNull(model.correctCusip("%37833100").getLeft());
        assertNull(model.correctCusip("03783310").getLeft());
    }
}
