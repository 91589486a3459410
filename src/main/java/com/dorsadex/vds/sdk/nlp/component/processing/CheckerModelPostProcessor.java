/*
 * Drops fields that a checker model marked as not correct, then strips the marker attribute from
 * every remaining field. Removal runs first because it needs the attribute.
 */
package com.dorsadex.vds.sdk.nlp.component.processing;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.nlp.model.Field;
import com.dorsadex.vds.sdk.api.nlp.model.IeDocument;
import com.dorsadex.vds.sdk.api.nlp.processing.Processor;
import com.dorsadex.vds.sdk.nlp.component.util.FieldInfoUtils;

import java.util.Collection;

@Api
@Experimental
public class CheckerModelPostProcessor implements Processor<IeDocument> {
  @Override
  public void process(IeDocument document) {
    // Only field codes with the checker model enabled are filtered. Fields without a
    // `validation-result` attribute are kept.
    document.getFieldsInfo().stream()
        .filter(FieldInfoUtils::isCheckerModelEnabled)
        .forEach(fieldInfo -> {
          Collection<Field> fields = document.findFields(fieldInfo.getCode());

          // remove fields whose `validation-result` is set to anything other than "correct"
          fields.forEach(field -> {
            String validationResult = (String) field.getAttributes().get("validation-result");
            if (validationResult != null && !"correct".equals(validationResult)) {
              document.remove(field);
            }
          });
        });

    // strip the validation attribute from all fields
    document.findFields().forEach(field -> {
      String s = (String) field.getAttributes().remove("validation-result");
    });
  }
}
