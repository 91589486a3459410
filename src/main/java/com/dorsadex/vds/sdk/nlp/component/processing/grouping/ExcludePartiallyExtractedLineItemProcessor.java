/*
 * Removes the group fields of every row that does not hold the full set of group field codes, so
 * only complete line items keep them. The codes come from the document's field info. Each row's
 * covered fields are filtered to those codes, and the codes they hold are compared with the code
 * set.
 */
package com.dorsadex.vds.sdk.nlp.component.processing.grouping;

import com.dorsadex.automl.model.annotation.PostProcessorDefinition;
import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.nlp.model.Field;
import com.dorsadex.vds.sdk.api.nlp.model.IeDocument;
import com.dorsadex.vds.sdk.api.nlp.model.Row;
import com.dorsadex.vds.sdk.api.nlp.processing.Processor;
import com.dorsadex.vds.sdk.nlp.component.util.FieldInfoUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

@Api
@Experimental
@PostProcessorDefinition(
        name = "ExcludePartiallyExtractedLineItemProcessor",
        description = "The ExcludePartiallyExtractedLineItemProcessor could be applied for removing fields of " +
                "partially extracted line-items. In cases where field is missing within a line-item, this processor " +
                "will remove the the given line-item"
)
public class ExcludePartiallyExtractedLineItemProcessor implements Processor<IeDocument> {

    @Override
    public void process(IeDocument document) {
        Set<String> groupCodes = new HashSet<>(FieldInfoUtils.getGroupFields(document.getFieldsInfo()));
        Collection<Row> rows = document.findAll(Row.class);
        for (Row row : rows) {
            List<Field> fields = document.findCovered(Field.class, row);
            List<Field> groupFields = fields.stream()
                    .filter(field -> groupCodes.contains(field.getName()))
                    .collect(Collectors.toList());
            // With codes {a, b}, a row covering a and b keeps both, while a row covering only a,
            // even twice, loses it. Fields whose names are not group codes are never touched, and
            // a row with no group fields has nothing to remove.
            if (!groupFields.stream().map(Field::getName).collect(Collectors.toSet()).equals(groupCodes)) {
                groupFields.forEach(document::remove);
            }
        }
    }

}
