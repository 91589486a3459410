/*
 * Holds a resource containing a serialized Locale and lazily turns it into a Locale for number
 * formatting, reading it at most once through a memoizing supplier. If reading fails or yields
 * null, English is used and the error is logged. Subclasses call localeSupplier.get() whenever
 * they need the locale.
 */
package com.dorsadex.vds.sdk.nlp.component.processing.normalization;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.dorsadex.nlp.uima.util.JsonSerializationUtil;
import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.hypermodel.Resource;
import com.dorsadex.vds.sdk.api.nlp.normalization.NumberNormalizer;

import java.io.InputStream;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Api
@Experimental
public abstract class BaseNumberFormatNormalizer implements NumberNormalizer {

  private static final Logger logger = LoggerFactory.getLogger(BaseNumberFormatNormalizer.class);

  /**
   * Guava's memoize calls readLocale on the first get and returns the same Locale afterwards.
   * transient keeps the supplier out of Java serialization.
   */
  protected transient Supplier<Locale> localeSupplier = Suppliers.memoize(this::readLocale);
  protected Resource localeResource;

  public BaseNumberFormatNormalizer(Resource localeResource) {
    this.localeResource = localeResource;
  }

  /**
   * Leaves localeResource null. readLocale then fails while opening the stream, the catch logs the
   * error and English is returned.
   */
  protected BaseNumberFormatNormalizer() {
    // Needed for subclasses to have a default constructor
  }

  protected Locale readLocale() {
    Locale locale = null;
    // Failures while opening the stream are caught too, because a try-with-resources catch covers
    // resource initialization as well as the body.
    try (InputStream inputStream = localeResource.openInputStream()) {
      // A value that is not a Locale throws ClassCastException, which the catch below turns into
      // the English fallback.
      locale = (Locale) JsonSerializationUtil.readObject(inputStream);
    } catch (Exception e) {
      logger.error("Error while reading localeSupplier from resource", e);
    }
    return locale == null ? Locale.ENGLISH : locale;
  }

}
