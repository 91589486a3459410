/*
 * Checks that the VowpalWabbitClassifier builder keeps each setting it is given, and that
 * parameter adds one entry on top of the map set by parameters.
 */
package com.dorsadex.vds.sdk.ml.vw;

import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

class VowpalWabbitClassifierTest {

    @Test
    void holdsClassifierSettings() {
        VowpalWabbitClassifier classifier = new VowpalWabbitClassifier.Builder()
                .lossFunction(VowpalWabbitClassifier.LossFunction.LOGISTIC).passes(3).ftrl()
                .parameters(Map.of("b", 18)).parameter("holdout_off", true).build();

        assertEquals(VowpalWabbitClassifier.LossFunction.LOGISTIC, classifier.getLossFunction());
        assertEquals(3, classifier.getPasses());
        assertEquals(true, classifier.isFtrl());
        // useCache is never set here and reads false.
        assertEquals(false, classifier.isUseCache());
        assertEquals(Map.of("b", 18, "holdout_off", true), classifier.getParameters());
    }
}
