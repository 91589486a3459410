/*
 * Splits the document's fields into consecutive groups by scanning them in the order findFields
 * returns. At most one field per anchor code is held in the open group, and the group closes when
 * an anchor code repeats. Each closed group's fields get the current running number, starting at
 * 0. Fields whose names are not anchor codes are skipped and never receive an attribute, so the
 * result depends entirely on that field order.
 */
package com.dorsadex.vds.sdk.nlp.component.processing.grouping;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.nlp.model.Field;
import com.dorsadex.vds.sdk.api.nlp.model.IeDocument;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * {@link PositionBasedGroupingProcessor} produces position based linear grouping.
 * <p>
 * E.g., when {@link PositionBasedGroupingProcessor} tries to group fields in the example {@link IeDocument},
 * and needs to specify field codes which will be used as group anchors.
 * <p>
 * These anchor fields could be a good lookup prospect to serve as group start fields.
 * Then {@link PositionBasedGroupingProcessor} will group fields in an ascending order of position
 * split by group anchor:
 * <p>
 * <table border="1">
 * <tr>
 * <th>Field Name</th>
 * <th>Field Value</th>
 * <th>Group</th>
 * </tr>
 * <tr>
 * <td>RANDOM_FIELD_1</td>
 * <td>RANDOM_VALUE</td>
 * <td>-</td>
 * </tr>
 * <tr>
 * <td>GROUP_FIELD</td>
 * <td>SOME_CODE_1</td>
 * <td>0</td>
 * </tr>
 * <tr>
 * <td>ANOTHER_FIELD</td>
 * <td>RANDOM_VALUE_2</td>
 * <td>-</td>
 * </tr>
 * <tr>
 * <td>GROUP_FIELD</td>
 * <td>SOME_CODE_2</td>
 * <td>1</td>
 * </tr>
 * <tr>
 * <td>ANOTHER_FIELD</td>
 * <td>RANDOM_VALUE_3</td>
 * <td>-</td>
 * </tr>
 * <tr>
 * <td>GROUP_FIELD</td>
 * <td>SOME_CODE_3</td>
 * <td>2</td>
 * </tr>
 * <tr>
 * <td>ANOTHER_FIELD</td>
 * <td>RANDOM_VALUE_4</td>
 * <td>-</td>
 * </tr>
 * <tr>
 * <td>ANOTHER_FIELD</td>
 * <td>RANDOM_VALUE_4</td>
 * <td>-</td>
 * </tr>
 * <tr>
 * <td>GROUP_FIELD</td>
 * <td>SOME_CODE_4</td>
 * <td>3</td>
 * </tr>
 * <tr>
 * <td>ANOTHER_FIELD</td>
 * <td>RANDOM_VALUE_5</td>
 * <td>-</td>
 * </tr>
 * <tr>
 * <td>ANOTHER_FIELD</td>
 * <td>RANDOM_VALUE_5</td>
 * <td>-</td>
 * </tr>
 * <tr>
 * <td>GROUP_FIELD</td>
 * <td>SOME_CODE_5</td>
 * <td>4</td>
 * </tr>
 * </table>
 * <p>
 * Attributes of the grouped fields:
 * <code>
 * attributes: {
 * tabnumber: 0
 * }
 * </code>
 * <p>
 * Important part for grouping to work here is to have repeating pattern of field codes in a document.
 */
@Api
@Experimental
public class PositionBasedGroupingProcessor extends BaseGroupingProcessor {

  public PositionBasedGroupingProcessor() {
    // Default empty constructor.
  }

  public PositionBasedGroupingProcessor(Collection<String> groupCodes) {
    super(groupCodes);
  }


  @Override
  protected void findGroups(IeDocument document, Set<String> groupCodes) {
    final Collection<Field> fields = document.findFields();
    // Maps an anchor code to the field holding it in the open group; keying by name is what
    // detects a repeated code.
    Map<String, Field> group = new HashMap<>();
    int tabNumber = 0;
    for (Field field : fields) {
      if (groupCodes.contains(field.getName())) {
        // With codes {A, B} and fields A1 B1 A2 B2, A1 and B1 are collected, A2 closes them as
        // group 0, and A2 and B2 form group 1. With A1 A2 B2, A1 alone becomes group 0.
        if (!group.containsKey(field.getName())) {
          group.put(field.getName(), field);
        } else {
          // The open group is stamped before clear, and the repeating field is added only after
          // the counter has moved on, so it starts the next group.
          insertGroupIndices(group.values(), tabNumber);
          group.clear();
          ++tabNumber;
          group.put(field.getName(), field);
        }
      }
    }
    // Flushes the last open group, which is never closed inside the loop. The map is empty only
    // when no field carried an anchor code, and then nothing is written.
    if (!group.isEmpty()) {
      insertGroupIndices(group.values(), tabNumber);
    }
  }
}
