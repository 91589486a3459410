/*
 * Base for regex tokenizers. process resolves the configured expression through PatternCache and
 * finds every element of the window type in the document. It passes each one's text and begin
 * offset to the subclass's buildTokens, which reports spans in document offsets to addToken.
 * addToken builds a descriptor of the token type from a static lookup table and adds it to the
 * same document. The pattern field is only set inside process, so buildTokens depends on process
 * having run first.
 */
package com.dorsadex.vds.sdk.nlp.component.annotator.tokenizer;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.nlp.annotation.Produces;
import com.dorsadex.vds.sdk.api.nlp.annotator.Annotator;
import com.dorsadex.vds.sdk.api.nlp.annotator.AnnotatorException;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Sentence;
import com.dorsadex.vds.sdk.api.nlp.model.Token;
import com.dorsadex.vds.sdk.nlp.component.annotator.PatternCache;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import java.util.regex.Pattern;

@Api
@Experimental
@Produces({Token.class, Sentence.class})
abstract public class TokenAnnotator implements Annotator<Document> {

    // Keyed by class name to a descriptor factory; only Token and Sentence have entries, which
    // limits the token types the constructor accepts.
    private static Map<String, Supplier<? extends Element.ElementDescriptor>> elementDescriptorMap = new HashMap<>();

    static {
        elementDescriptorMap.put(Token.class.getName(), Token::descriptor);
        elementDescriptorMap.put(Sentence.class.getName(), Sentence::descriptor);
    }

    protected Class<? extends Element> tokenType;
    protected Class<? extends Element> windowType;
    protected String regex;
    protected Pattern pattern;

    /**
     * @param tokenType a type of token (Sentence, Token etc) from document
     * @param windowType a type of token (Sentence, Token etc) that will be used to parse tokenType
     * @param regex a regular expression that detects begin and end of the tokenType
     */
    public TokenAnnotator(Class<? extends Element> tokenType, Class<? extends Element> windowType, String regex) {
        // Checking at construction means the later lookup in addToken always finds a supplier;
        // windowType and regex are not checked here.
        if (!elementDescriptorMap.containsKey(tokenType.getName())) {
            throw new AnnotatorException(String.format("Can't create descriptor for class %s.", tokenType));
        }
        this.tokenType = tokenType;
        this.windowType = windowType;
        this.regex = regex;
    }

    @Override
    public void process(Document document) {
        // Resolved on every process call and kept in a field that the subclasses' buildTokens
        // reads.
        pattern = PatternCache.getPattern(regex);
        Collection<? extends Element> windowElements = document.findAll(windowType);
        for (Element windowElement : windowElements) {
            // The window's begin offset lets subclasses turn window-local match positions into
            // document positions.
            buildTokens(document, windowElement.getText(), windowElement.getBegin());
        }
    }

    protected void addToken(Document document, int begin, int end) {
        Supplier<? extends Element.ElementDescriptor> elementDescriptorSupplier = elementDescriptorMap.get(tokenType.getName());
        // Each call gets a fresh descriptor from the supplier, so no descriptor instance is shared
        // between tokens.
        Element.ElementDescriptor descriptor = elementDescriptorSupplier.get().setBegin(begin).setEnd(end);
        document.add(descriptor);
    }

    abstract protected void buildTokens(Document document, String text, int offset);

}
