package com.dorsadex.vds.sdk.nlp.component.statistics.printer;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.nlp.statistics.DocumentResult;

import java.nio.file.Path;
import java.util.Collection;

/**
 * Statistics printer interface which is using to print {@link DocumentResult}s to file
 */
@Api
@Experimental
public interface StatisticsPrinter<D extends DocumentResult> {

    /**
     * Writes the given results to files under output.
     */
    void print(Collection<D> results, Path output);

}
