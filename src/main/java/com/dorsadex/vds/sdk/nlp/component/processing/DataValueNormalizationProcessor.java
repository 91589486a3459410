/*
 * Cleans every non-null field value in place: control characters become spaces, whitespace runs
 * collapse to a single space, and the ends are trimmed.
 */
package com.dorsadex.vds.sdk.nlp.component.processing;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.nlp.model.Field;
import com.dorsadex.vds.sdk.api.nlp.model.IeDocument;
import com.dorsadex.vds.sdk.api.nlp.processing.Processor;

import java.util.Collection;
import java.util.regex.Pattern;

@Api
@Experimental
public class DataValueNormalizationProcessor implements Processor<IeDocument> {
  private static final Pattern CONTROL_CHARACTER_PATTERN = Pattern.compile("\\p{Cntrl}");
  /**
   * `\p{Space}` covers ASCII whitespace only, and `\h` adds horizontal spaces such as the no-break
   * space.
   */
  private static final Pattern MULTIPLE_SPACE_PATTERN = Pattern.compile("[\\p{Space}\\h]+");

  @Override
  public void process(IeDocument document) {
    Collection<Field> fields = document.findFields();
    fields.forEach(field -> {
      String dataValue = field.getValue();
      if (dataValue != null) {
        field.setValue(normalizeDataValue(dataValue));
      }
    });
  }

  private static String normalizeDataValue(String text) {
    // For example, "a\tb\n  c " becomes "a b   c " here, then "a b c " after collapsing, and "a b
    // c" after the trim.
    String textWithoutControl = CONTROL_CHARACTER_PATTERN.matcher(text).replaceAll(" ");
    String textWithoutMultipleSpaces = MULTIPLE_SPACE_PATTERN.matcher(textWithoutControl).replaceAll(" ");
    return textWithoutMultipleSpaces.trim();
  }

}
