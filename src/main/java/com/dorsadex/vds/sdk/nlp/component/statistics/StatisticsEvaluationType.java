/*
 * Comparison modes; the IE calculator builds one field and group mapper per enabled mode.
 */
package com.dorsadex.vds.sdk.nlp.component.statistics;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;

@Api
@Experimental
public enum StatisticsEvaluationType {
    VALUE_BASED, TEXT_BASED, POSITION_BASED
}
