/*
 * Adds no behaviour of its own: the constructor passes the parameters map straight to
 * BaseConfigurationContext.
 */
package com.dorsadex.vds.sdk.model.nlp.generic;

import com.dorsadex.vds.sdk.nlp.component.pipeline.BaseConfigurationContext;

import java.util.Map;

public class HistoricalTaskConfigurationContext extends BaseConfigurationContext {

    public HistoricalTaskConfigurationContext(Map<String, Object> parameters) {
        super(parameters);
    }
}
