/*
 * Splits the document text into contiguous, non-overlapping EntityBoundary spans. The cut points
 * are the begin and end offsets of tags whose names are listed in TAGS, and of every Cell, Table,
 * Sentence, Row and Page. process gathers all these offsets into one sorted set, adds the start
 * and end of the text, and then walks the set in pairs, adding one boundary between each pair of
 * neighbouring offsets. The listed element types must already be on the document, as @DependsOn
 * declares.
 */
package com.dorsadex.vds.sdk.nlp.component.annotator;

import com.google.common.collect.Sets;
import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.nlp.annotation.DependsOn;
import com.dorsadex.vds.sdk.api.nlp.annotation.Produces;
import com.dorsadex.vds.sdk.api.nlp.annotator.Annotator;
import com.dorsadex.vds.sdk.api.nlp.model.Cell;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.EntityBoundary;
import com.dorsadex.vds.sdk.api.nlp.model.Page;
import com.dorsadex.vds.sdk.api.nlp.model.Row;
import com.dorsadex.vds.sdk.api.nlp.model.Sentence;
import com.dorsadex.vds.sdk.api.nlp.model.Table;
import com.dorsadex.vds.sdk.api.nlp.model.Tag;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

@Api
@Experimental
@Produces(EntityBoundary.class)
@DependsOn({Cell.class, Table.class, Sentence.class, Row.class, Page.class})
public class EntityBoundaryAnnotator implements Annotator<Document> {

    // Only tags with one of these names add cut points; a tag with any other name adds no offsets.
    private static final Set<String> TAGS = Sets.newHashSet("block", "body", "code", "h1", "h2", "h3", "h4",
            "h5", "h6", "head", "li", "p", "page", "pre", "table", "th", "title", "tr");

    private static final Class<? extends Element>[] ELEMENT_CLASSES = new Class[]{Cell.class, Table.class,
            Sentence.class, Row.class, Page.class};

    @Override
    public void process(final Document document) {
        // The TreeSet keeps offsets ascending and drops duplicates, so elements that share an edge
        // give a single cut point and every boundary has positive length.
        final Set<Integer> offsets = new TreeSet<>();
        document.findAll(Tag.class).stream()
                .filter(t -> TAGS.contains(t.getName()))
                .forEach(t -> {
                    offsets.add(t.getBegin());
                    offsets.add(t.getEnd());
                });

        for (final Class<? extends Element> elementClass : ELEMENT_CLASSES) {
            document.findAll(elementClass).stream()
                    .forEach(t -> {
                        offsets.add(t.getBegin());
                        offsets.add(t.getEnd());
                    });
        }

        // Adding 0 and the text length makes the boundaries cover the whole text, and guarantees
        // the set is never empty, so next() below cannot fail. Example: text length 20 with one
        // sentence at 5..12 gives {0,5,12,20}, so the boundaries are 0-5, 5-12 and 12-20. Empty
        // text gives {0} and no boundaries.
        offsets.add(0);
        offsets.add(document.getText().length());
        final Iterator<Integer> iterator = offsets.iterator();
        int begin = iterator.next();
        while (iterator.hasNext()) {
            int end = iterator.next();
            final EntityBoundary.Descriptor descriptor = (EntityBoundary.Descriptor) EntityBoundary.descriptor()
                    .setBegin(begin)
                    .setEnd(end);
            document.add(descriptor);
            // Each boundary starts where the previous one ended, so the spans leave no gaps.
            begin = end;
        }
    }
}
