/*
 * Empty ScoreFunction implementation with no state or methods; only its type tells it apart from
 * the other score functions.
 */
package com.dorsadex.vds.sdk.hpo.score;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.hpo.ScoreFunction;

@Api
@Experimental
public class AucPrScoreFunction implements ScoreFunction {
}
