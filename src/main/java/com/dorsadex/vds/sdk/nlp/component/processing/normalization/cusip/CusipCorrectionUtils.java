/*
 * Holds the model's JSON keys and the CUSIP check-digit arithmetic. CusipChar2V gives each
 * character's weighted digit sum, CusipCheckDigit adds these over the first eight characters, and
 * CusipCheckLastChar tests the ninth against that sum; getExtractedWithContext cuts the window a
 * confusion matrix is keyed by.
 */
package com.dorsadex.vds.sdk.nlp.component.processing.normalization.cusip;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;

import java.security.InvalidParameterException;

@Api
@Experimental
public class CusipCorrectionUtils {

  public final static String JSON_ID_LEFT_CONTEXT = "left_context";
  public final static String JSON_ID_RIGHT_CONTEXT = "right_context";
  public final static String JSON_ID_MATRICIES = "confusion_matrices";

  public static boolean CusipCheckLastChar(char c, int cksum) {
    // The digit must bring the sum to a multiple of 10: sum 23 needs '7', sum 20 needs '0'. Any
    // non-digit fails.
    return c - '0' == (10 - (cksum % 10)) % 10;
  }

  public static boolean CusipCheckDigit(String cusip) {
    if (cusip.length() != 9) {
      return false;
    }
    cusip = cusip.toLowerCase();
    int cksum = 0;
    for (int i = 0; i < 8; i++) {
      char c = cusip.charAt(i);
      int v = CusipChar2V( c, i);
      cksum = (cksum + v) % 10;
    }
    return CusipCheckLastChar(  cusip.charAt(8), cksum);
  }

  /**
   * Digits give 0-9, lowercase letters 10-35, '*' 36, '@' 37, '#' 38, anything else 0. Odd
   * positions double, then the decimal digits are added: 'c' at position 1 gives 12, then 24, then
   * 6.
   */
  public static int CusipChar2V(char c, int position) {
    int v = 0;
    if ((c >= '0') && (c <= '9')) {
      v = (int) c - '0';
    } else if ((c >= 'a') && (c <= 'z')) {
      int p = c - 'a' + 1;
      v = 10 + (p - 1);

    } else if (c == '*') {
      v = 36;

    } else if (c == '@') {
      v = 37;
    } else if (c == '#') {
      v = 38;
    }
    if (position % 2 == 1) {
      v *= 2;
    }
    return v / 10 + v % 10;
  }

  public static String getExtractedWithContext(String s, int index, int leftContext, int rightContext) throws InvalidParameterException{
    if (s.length() != 9) {
      throw new InvalidParameterException();
    }

    // Slides the window inward at either end and keeps its width: index 0 with contexts 2 and 2
    // gives substring(0, 5). This assumes leftContext + rightContext + 1 is at most 9.
    while (index - leftContext < 0) {
      leftContext--;
      rightContext++;
    }

    while (index + rightContext > 8) {
      leftContext++;
      rightContext--;
    }
    return s.substring(index - leftContext, index + rightContext + 1);
  }
}
