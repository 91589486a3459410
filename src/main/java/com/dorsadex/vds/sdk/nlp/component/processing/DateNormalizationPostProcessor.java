/*
 * Rewrites the values of one named field through an `OcrDateNormalizer` that targets a date
 * pattern, "MM/dd/yyyy" unless another is given.
 */
package com.dorsadex.vds.sdk.nlp.component.processing;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.model.Field;
import com.dorsadex.vds.sdk.api.nlp.model.IeDocument;
import com.dorsadex.vds.sdk.api.nlp.normalization.Normalizer;
import com.dorsadex.vds.sdk.api.nlp.processing.Processor;
import com.dorsadex.vds.sdk.nlp.component.processing.normalization.OcrDateNormalizer;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

@Api
@Experimental
public class DateNormalizationPostProcessor implements Processor<IeDocument> {
  protected String fieldName;
  protected Normalizer dateNormalizer;
  protected String pattern;

  public DateNormalizationPostProcessor(String fieldName) {
    this(fieldName, "MM/dd/yyyy");
  }

  public DateNormalizationPostProcessor(String fieldName, String pattern) {
    this.fieldName = fieldName;
    this.pattern = pattern;
  }

  /**
   * `dateNormalizer` stays null until this runs, so it must be called before `process`.
   */
  @OnInit
  public void initialize() {
    dateNormalizer = new OcrDateNormalizer(pattern);
  }

  @Override
  public void process(IeDocument document) {
    List<Field> dates = (List<Field>) document.findFields(fieldName);
    dates.forEach(date -> {
      // Null, empty or whitespace-only values are left unchanged.
      if (StringUtils.isBlank(date.getValue())) {
        return;
      }
      String dateNormalized = dateNormalizer.normalize(date.getValue());
      date.setValue(dateNormalized);
    });
  }
}
