/*
 * Groups fields by table row. Row annotations are visited in the order findAll returns, and each
 * row's covered fields are filtered down to those whose names are anchor codes. Each row that has
 * at least one such field gives all of them the next running number. Rows without anchor fields
 * are skipped without using up a number, and fields outside every row are never stamped.
 */
package com.dorsadex.vds.sdk.nlp.component.processing.grouping;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.nlp.model.Field;
import com.dorsadex.vds.sdk.api.nlp.model.IeDocument;
import com.dorsadex.vds.sdk.api.nlp.model.Row;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * {@link RowBasedGroupingProcessor} produces row based linear grouping.
 * <p>
 * E.g., when {@link RowBasedGroupingProcessor} tries to
 * grouping fields in the example {@link IeDocument} to table structure,
 * we would run this processor with anchor field code on table headers.
 * <p>
 * Those anchor fields would be a good lookup prospect to serve as group start fields.
 * Then {@link RowBasedGroupingProcessor} will group fields in an ascending order
 * of table structure, split by row anchor:
 * <p>
 * <table border="1">
 * <tr>
 * <th>Field Name</th>
 * <th>Field Value</th>
 * <th>Table</th>
 * </tr>
 * <tr>
 * <td>HEADER_1</td>
 * <td>HEADER_TITLE</td>
 * <td>-</td>
 * </tr>
 * <tr>
 * <td>HEADER_2</td>
 * <td>HEADER_TITLE</td>
 * <td>-</td>
 * </tr>
 * <tr>
 * <td>HEADER_3</td>
 * <td>HEADER_TITLE</td>
 * <td>-</td>
 * </tr>
 * <tr>
 * <td>HEADER_1</td>
 * <td>HEADER_TITLE</td>
 * <td>0</td>
 * </tr>
 * <tr>
 * <td>HEADER_2</td>
 * <td>HEADER_TITLE</td>
 * <td>0</td>
 * </tr>
 * <tr>
 * <td>HEADER_3</td>
 * <td>HEADER_TITLE</td>
 * <td>0</td>
 * </tr>
 * <tr>
 * <td>HEADER_1</td>
 * <td>HEADER_TITLE</td>
 * <td>1</td>
 * </tr>
 * <tr>
 * <td>HEADER_2</td>
 * <td>HEADER_TITLE</td>
 * <td>1</td>
 * </tr>
 * <tr>
 * <td>HEADER_3</td>
 * <td>HEADER_TITLE</td>
 * <td>1</td>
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
 * Important part for grouping to work here is to have covering {@link Row} annotations in the document.
 */

@Api
@Experimental
public class RowBasedGroupingProcessor extends BaseGroupingProcessor {

  public RowBasedGroupingProcessor() {
    // Default empty constructor.
  }

  public RowBasedGroupingProcessor(Collection<String> groupCodes) {
    super(groupCodes);
  }

  @Override
  protected void findGroups(IeDocument document, Set<String> groupCodes) {
    // Row order here fixes the numbering, because the counter only moves forward as rows are
    // visited.
    final Collection<Row> rows = document.findAll(Row.class);
    int tabNumber = 0;
    for (Row row : rows) {
      // Only fields that the row covers are considered, so a field is assigned to a row by its
      // position inside the row's span.
      final List<Field> fields = document.findCovered(Field.class, row);
      final List<Field> groupFields = fields.stream()
              .filter(field -> groupCodes.contains(field.getName()))
              .collect(Collectors.toList());
      // With rows R0 (no anchor fields), R1 and R2, R1's fields get 0 and R2's get 1. The
      // post-increment uses the current value and then advances it, only for rows that were
      // stamped.
      if (!groupFields.isEmpty()) {
        insertGroupIndices(groupFields, tabNumber++);
      }
    }
  }
}
