package com.dorsadex.vds.sdk.nlp.component.processing.normalization.cusip;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.mutable.MutableInt;

/**
 * State shared by the CUSIP correction model and its corrector: the widths of the left and right
 * context around each character and one confusion matrix per CUSIP position, which maps an
 * extracted character with its context to the counts of the true characters seen for it.
 */
@Api
@Experimental
public abstract class CusipCorrectionModelBase {

  protected int leftContext;
  protected int rightContext;
  protected List<Map<String, Map<Character, MutableInt>>> confusionMatrices = new ArrayList<>();

  public int getLeftContext() {
    return leftContext;
  }

  public void setLeftContext(int leftContext) {
    this.leftContext = leftContext;
  }

  public int getRightContext() {
    return rightContext;
  }

  public void setRightContext(int rightContext) {
    this.rightContext = rightContext;
  }

  public List<Map<String, Map<Character, MutableInt>>> getConfusionMatrices() {
    return confusionMatrices;
  }

  public void setConfusionMatrices(List<Map<String, Map<Character, MutableInt>>> confusionMatrices) {
    this.confusionMatrices = confusionMatrices;
  }
}
