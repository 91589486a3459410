/*
 * Marks fields in an IeDocument with a "tabnumber" attribute so that fields belonging to the same
 * group share a number. process decides which field codes act as group anchors and passes them as
 * a set to findGroups, which each subclass implements with its own splitting rule. Subclasses then
 * call insertGroupIndices to stamp the chosen fields.
 */
package com.dorsadex.vds.sdk.nlp.component.processing.grouping;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.nlp.model.Field;
import com.dorsadex.vds.sdk.api.nlp.model.IeDocument;
import com.dorsadex.vds.sdk.api.nlp.processing.Processor;
import com.dorsadex.vds.sdk.nlp.component.util.FieldInfoUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Base abstract processor for grouping fields in the {@link IeDocument}.
 * <p>
 * <p>
 * Takes as a parameter field codes, which will be used as covering anchor to split fields into
 * groups.
 * In case when groups parameter is not specified, {@link BaseGroupingProcessor} will
 * use the group fields from the document fields info (see {@link FieldInfoUtils#getGroupFields})
 * to lookup for all the fields which should be used as anchor to split groups.
 * <p>
 * <p>
 * Subclasses implement the concrete grouping algorithm.
 */
@Api
@Experimental
public abstract class BaseGroupingProcessor implements Processor<IeDocument> {
  /**
   * Anchor codes given at construction; when null or empty, the codes are taken from the
   * document's fields info on every process call instead.
   */
  private Collection<String> groupCodes;

  public BaseGroupingProcessor() {
    this(Collections.emptyList());
  }

  public BaseGroupingProcessor(Collection<String> groupCodes) {
    this.groupCodes = groupCodes;
  }

  @Override
  public void process(IeDocument document) {
    // CollectionUtils.isNotEmpty treats both null and empty as "not configured", so the fallback
    // also covers a null collection passed to the constructor.
    final Collection<String> relationTags =
            CollectionUtils.isNotEmpty(groupCodes)
                    ? groupCodes
                    : FieldInfoUtils.getGroupFields(document.getFieldsInfo());
    // Copying into a HashSet collapses duplicate codes and gives the subclasses a set to test
    // field names against with contains.
    findGroups(document, new HashSet<String>(relationTags));
  }

  protected abstract void findGroups(IeDocument document, Set<String> groupCodes);

  protected void insertGroupIndices(Collection<Field> fields, int... indices) {
    fields.forEach(field -> insertGroupIndices(field, indices));
  }

  protected void insertGroupIndices(Field field, int... indices) {
    // The indices are joined with "|", so indices 0 and 2 give "0|2", a single index 3 gives "3",
    // and no indices give an empty string.
    field.getAttributes()
            .put("tabnumber", Arrays.stream(indices).mapToObj(String::valueOf).collect(Collectors.joining("|")));
  }
}
