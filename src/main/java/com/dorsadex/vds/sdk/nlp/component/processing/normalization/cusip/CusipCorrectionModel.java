/*
 * Corrects a nine-character CUSIP using a model read from JSON: two context widths and nine
 * confusion matrices. load must run first because correctCusip passes that state to a new
 * CusipCorrector through the getters. Each matrix maps a context string to counts per candidate
 * character, built by json2Matrix from nested objects through json2Map.
 */
package com.dorsadex.vds.sdk.nlp.component.processing.normalization.cusip;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;

import java.io.IOException;
import java.io.Reader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.mutable.MutableInt;
import org.apache.commons.lang3.tuple.Pair;

@Api
@Experimental
public class CusipCorrectionModel extends CusipCorrectionModelBase {

  /**
   * A new corrector per call keeps one call's graph and score out of the next; the left side is
   * null when no correction is found.
   */
  public Pair<String, Double> correctCusip(String extractedCUSIP) {
    CusipCorrector corrector = new CusipCorrector();
    corrector.setLeftContext(getLeftContext());
    corrector.setRightContext(getRightContext());
    corrector.setConfusionMatrices(getConfusionMatrices());
    return Pair.of(corrector.correctCusip(extractedCUSIP), corrector.getScore());
  }

  private static Map<Character, MutableInt> json2Map(JsonObject json) {
    Map<Character, MutableInt> result = new ConcurrentHashMap<>();
    for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
      // Each inner object must carry an integer "value". Only the key's first character is used,
      // so keys sharing a first character overwrite each other and an empty key throws: {"a":
      // {"value": 3}} gives 'a' -> 3.
      int value = ((JsonObject) entry.getValue()).get("value").getAsInt();
      result.put(entry.getKey().charAt(0), new MutableInt(value));
    }
    return result;
  }

  private static Map<String, Map<Character, MutableInt>> json2Matrix(JsonObject json) {
    Map<String, Map<Character, MutableInt>> result = new ConcurrentHashMap<>();
    for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
      result.put(entry.getKey(), json2Map((JsonObject) entry.getValue()));
    }
    return result;
  }

  public void load(Reader in) throws IOException {
    String content = IOUtils.toString(in);
    JsonParser parser = new JsonParser();
    JsonObject jsonObject = parser.parse(content).getAsJsonObject();
    leftContext = jsonObject.get(CusipCorrectionUtils.JSON_ID_LEFT_CONTEXT).getAsInt();
    rightContext = jsonObject.get(CusipCorrectionUtils.JSON_ID_RIGHT_CONTEXT).getAsInt();
    JsonArray array = jsonObject.getAsJsonArray(CusipCorrectionUtils.JSON_ID_MATRICIES);
    // A second load replaces the matrices of the first.
    confusionMatrices.clear();
    // The array needs at least nine matrices, one per CUSIP position, or get throws; entries past
    // the ninth are ignored.
    for (int i = 0; i < 9; i++) {
      confusionMatrices.add(json2Matrix((JsonObject) array.get(i)));
    }
  }
}
