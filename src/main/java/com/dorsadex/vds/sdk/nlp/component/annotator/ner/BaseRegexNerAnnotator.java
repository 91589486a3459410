/*
 * Finds named entities by running one regex over the text of each element of a chosen type,
 * EntityBoundary by default. initialize compiles the pattern once through PatternCache with the
 * engine chosen by patternType, so regex and patternType must be set before it runs. findNERs
 * loops over the elements. For each one, findEntities scans the element's text and returns
 * element-relative spans, which findNERs then shifts by the element's begin. The static factories
 * build an instance for a given engine, and the setters return this so options can be chained
 * before initialization.
 */
package com.dorsadex.vds.sdk.nlp.component.annotator.ner;

import com.dorsadex.nlp.uima.util.regex.JavaPattern;
import com.dorsadex.nlp.uima.util.regex.Re2jPattern;
import com.dorsadex.nlp.uima.util.regex.RegexMatcher;
import com.dorsadex.nlp.uima.util.regex.RegexPattern;
import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.EntityBoundary;
import com.dorsadex.vds.sdk.nlp.component.annotator.PatternCache;
import com.dorsadex.vds.sdk.nlp.component.annotator.PatternType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@Api
@Experimental
public class BaseRegexNerAnnotator extends BaseNerAnnotator {

    protected String regex;

    /**
     * When true, the whole match (group 0) becomes one entity. When false, each capturing group
     * from 1 to groupCount that took part in the match becomes its own entity.
     */
    protected boolean useWholeMatch = true;

    /**
     * When true, a document with no element of searchClass raises an error instead of quietly
     * producing no entities.
     */
    protected boolean mandatorySearch = true;

    protected PatternType patternType = PatternType.JAVA;

    /**
     * Matches can never span two elements of this type, because each element's text is searched
     * separately.
     */
    protected Class<? extends Element> searchClass = EntityBoundary.class;

    protected RegexPattern pattern;

    protected BaseRegexNerAnnotator(final String mentionType) {
        super(mentionType);
    }

    protected BaseRegexNerAnnotator(final String mentionType,
                                    final String regex) {
        this(mentionType);
        this.regex = regex;
    }

    @OnInit
    public void initialize() {
        switch (patternType) {
            case JAVA:
                pattern = new JavaPattern(PatternCache.getPattern(regex));
                break;
            case RE2J:
                pattern = new Re2jPattern(PatternCache.getRe2JPattern(regex));
                break;

        }
    }

    @Override
    protected List<ElementDTO> findNERs(final Document document) {
        final Collection<? extends Element> elements = document.findAll(searchClass);
        if (mandatorySearch && elements.isEmpty()) {
            throw new SdkException(String.format("Document does not contain elements of type `%s`. " +
                    "Maybe, EntityBoundaryAnnotator is missing.", searchClass.getName()));
        }

        final List<ElementDTO> ners = new ArrayList<>();
        for (final Element element : elements) {
            final String content = element.getText();
            final List<ElementDTO> elementNers = findEntities(content);
            for (final ElementDTO ner : elementNers) {
                // Example: an element beginning at 100 with a match at 3..8 in its text gives an
                // entity at 103..108.
                ner.setStart(ner.getStart() + element.getBegin());
                ner.setEnd(ner.getEnd() + element.getBegin());
            }
            ners.addAll(elementNers);
        }

        return ners;
    }

    protected List<ElementDTO> findEntities(final String input) {
        final List<ElementDTO> chunks = new ArrayList<>();
        // Blank element text cannot hold an entity, so the regex is not run on it.
        if (StringUtils.isBlank(input)) {
            return chunks;
        }

        final RegexMatcher matcher = pattern.matcher(input);
        int pos = 0;
        // find(pos) restarts the search at pos each time, and pos starts out at the end of the
        // current match.
        while (matcher.find(pos)) {
            final int matchStart = matcher.start(0);
            pos = matcher.end();
            int groupStart;
            int groupEnd;
            if (useWholeMatch) {
                groupStart = 0;
                groupEnd = 0;
            } else {
                groupStart = 1;
                groupEnd = matcher.groupCount();
            }

            for (int groupNum = groupStart; groupNum <= groupEnd; ++groupNum) {
                final int start = matcher.start(groupNum);
                final int end = matcher.end(groupNum);
                // A capturing group that did not take part in the match reports start -1, e.g. an
                // optional group, so it yields no entity.
                if (start < 0) {
                    continue;
                }
                final String text = matcher.group(groupNum);
                chunks.add(new ElementDTO(text, start, end));
                // pos moves to the end of the last reported group. In group mode, the next search
                // can therefore begin inside the previous whole match.
                pos = end;
            }
            // An empty match, or a group ending where the match starts, moves the search one
            // character on, so the same match is not found again.
            if (pos <= matchStart) {
                if (matchStart >= input.length()) {
                    break;
                }
                pos = matchStart + 1;
            }
        }
        return chunks;
    }

    public BaseRegexNerAnnotator setUseWholeMatch(final boolean useWholeMatch) {
        this.useWholeMatch = useWholeMatch;
        return this;
    }

    public BaseRegexNerAnnotator setMandatorySearch(final boolean mandatorySearch) {
        this.mandatorySearch = mandatorySearch;
        return this;
    }

    public BaseRegexNerAnnotator setSearchClass(final Class<? extends Element> searchClass) {
        this.searchClass = searchClass;
        return this;
    }

    /**
     * Both factories set the engine directly on the field; initialize must still run before
     * findNERs.
     */
    public static BaseRegexNerAnnotator getJavaPatternRegexNerAnnotator(final String mentionType,
                                                                        final String regex) {
        final BaseRegexNerAnnotator baseRegexNerAnnotator = new BaseRegexNerAnnotator(mentionType, regex);
        baseRegexNerAnnotator.patternType = PatternType.JAVA;
        return baseRegexNerAnnotator;
    }

    public static BaseRegexNerAnnotator getRe2jPatternRegexNerAnnotator(final String mentionType,
                                                                        final String regex) {
        final BaseRegexNerAnnotator baseRegexNerAnnotator = new BaseRegexNerAnnotator(mentionType, regex);
        baseRegexNerAnnotator.patternType = PatternType.RE2J;
        return baseRegexNerAnnotator;
    }
}
