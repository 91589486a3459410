/*
 * A single gold data entry made of its text, name, value and a map of string attributes. All four
 * are stored exactly as given in the constructor and are only read back.
 */
package com.dorsadex.vds.sdk.nlp.component.pipeline.task;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;

import java.util.Map;

@Api
@Experimental
public class GoldData {
  private String text;
  private String name;
  private String value;
  private Map<String, String> attributes;

  public GoldData(String text, String name, String value, Map<String, String> attributes) {
    this.text = text;
    this.name = name;
    this.value = value;
    this.attributes = attributes;
  }

  public String getText() {
    return text;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  public Map<String, String> getAttributes() {
    return attributes;
  }
}
