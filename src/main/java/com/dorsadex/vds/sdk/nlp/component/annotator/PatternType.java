/*
 * Selects which regex engine, java.util.regex or RE2/J, compiles an annotator's pattern.
 */
package com.dorsadex.vds.sdk.nlp.component.annotator;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;

@Api
@Experimental
public enum PatternType {
    JAVA,
    RE2J
}
