/*
 * Chains normalizers in the order given, feeding each one's output to the next and returning the
 * last result. With no normalizers, including the default constructor, the input comes back
 * unchanged.
 */
package com.dorsadex.vds.sdk.nlp.component.processing.normalization;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.nlp.normalization.Normalizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <h1>Composite normalizer</h1>
 * <p>Allows running multiple normalizers one by one, each one receiving the result of the previous one.
 */
@Api
@Experimental
public class CompositeNormalizer implements Normalizer {

  private List<Normalizer> normalizers = new ArrayList<>();

  public CompositeNormalizer() {
    // Default constructor.
  }

  public CompositeNormalizer(Normalizer... normalizers) {
    // Arrays.asList keeps the argument order, which is the order normalize applies them.
    this.normalizers = Arrays.asList(normalizers);
  }

  @Override
  public String normalize(String text) {
    String result = text;
    for (Normalizer normalizer : normalizers) {
      result = normalizer.normalize(result);
    }
    return result;
  }
}
