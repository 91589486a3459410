/*
 * Keeps an ordered list of result printers and an output directory read once from the init
 * parameters. calculate passes the whole result collection and that directory to every registered
 * printer, in registration order, so init must run before calculate. Subclasses supply process,
 * which turns one document into a result, and the self-type S lets printer return the concrete
 * subclass for chaining.
 */
package com.dorsadex.vds.sdk.nlp.component.statistics;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.statistics.DocumentResult;
import com.dorsadex.vds.sdk.api.nlp.statistics.StatisticsCalculator;
import com.dorsadex.vds.sdk.nlp.component.statistics.printer.StatisticsPrinter;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;

@Api
@Experimental
public abstract class BaseStatisticsCalculator<I extends Document, O extends DocumentResult, S extends BaseStatisticsCalculator<I, O, S>>
        implements StatisticsCalculator<I, O> {

    private List<StatisticsPrinter<O>> printers = new ArrayList<>();
    private Path output;

    @OnInit
    public void init(Map<String, Object> params) {
        // A missing "outputDir" key makes Validate.notNull throw NullPointerException with this
        // message, and a value that is not a String fails the cast with ClassCastException.
        String pathString = (String) params.get("outputDir");
        Validate.notNull(pathString, "Output Dir was not configured for Statistics Calculator");
        this.output = Paths.get(pathString);
    }

    @Override
    public void calculate(Collection<O> results) {
        printers.forEach(printer -> printer.print(results, output));
    }

    public S printer(StatisticsPrinter<O> printer) {
        this.printers.add(printer);
        // The unchecked cast is correct only when S is the subclass itself, as both subclasses
        // here declare it.
        return (S) this;
    }
}
