package com.dorsadex.vds.sdk.nlp.component.processing.normalization;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;

/**
 * Date format priority enum for resolving of dilemma (like 12/10/2017)
 * Currently support only 2 formats
 */
@Api
@Experimental
public enum DateFormatPriority {
    /**
     * Used when ambiguous day/month text is read as day first.
     */
    DAY_PRIOR_MONTH,
    /**
     * Used when ambiguous day/month text is read as month first, which is the default.
     */
    MONTH_PRIOR_DAY
}
