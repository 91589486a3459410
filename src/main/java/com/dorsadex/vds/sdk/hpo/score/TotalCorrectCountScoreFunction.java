/*
 * Score function settings that keep a set of labels to exclude; the constructor copies its
 * arguments into that set.
 */
package com.dorsadex.vds.sdk.hpo.score;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.hpo.ScoreFunction;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Maximizes total count of correct results.
 */
@Api
@Experimental
public class TotalCorrectCountScoreFunction implements ScoreFunction {

  /**
   * Duplicate constructor arguments collapse into a single entry.
   */
  private final Set<String> excludedLabels = new HashSet<>();

  public TotalCorrectCountScoreFunction(String... excludedLabels) {
    Collections.addAll(this.excludedLabels, excludedLabels);
  }

  public Set<String> getExcludedLabels() {
    // Returns the live set, so callers can add or remove exclusions after construction.
    return excludedLabels;
  }
}
