/*
 * Wraps the list of gold data entries for one document.
 */
package com.dorsadex.vds.sdk.nlp.component.pipeline.task;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;

import java.util.List;

@Api
@Experimental
public class DocumentGoldData {
  private List<GoldData> goldData;

  public DocumentGoldData(List<GoldData> goldData) {
    // The list is stored as given, so the caller and this object share it.
    this.goldData = goldData;
  }

  public List<GoldData> getGoldData() {
    return goldData;
  }
}
