/*
 * Lists the reasons a field result can record, set through FieldResult's builder.
 */
package com.dorsadex.vds.sdk.nlp.component.statistics.model;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;

@Api
@Experimental
public enum ReasonType {
    EXTRACT_MODEL,
    EXTRACT_RULES,

    FAIL_MODEL,
    FAIL_RULES
}
