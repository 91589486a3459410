package com.dorsadex.vds.sdk.api.nlp.statistics;

import com.dorsadex.vds.sdk.api.nlp.model.Document;

import java.util.Collection;

/**
 * Evaluates documents one by one, then computes the statistics over all their results.
 */
public interface StatisticsCalculator<I extends Document, O extends DocumentResult> {

    O process(I document);

    void calculate(Collection<O> results);
}
