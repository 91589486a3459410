/*
 * Stand-in for the host platform's document factory: builds an in-memory document (IE and
 * classification at once) from an HTML source and its plain text.
 *
 * Text: the given plain text; when it is null or empty, the whole text of the HTML body (jsoup
 * wholeText). Offsets: the body and its elements are walked in document order; each text node is
 * searched in the text from a running offset, its words matched with any whitespace between them
 * (a text node that is not found is skipped). An HTML element spans from its first to its last
 * found text node; one without found text is an empty span at the running offset.
 * Elements: one Content over the whole text; a Line per run of characters other than line breaks;
 * a Tag per element of the body (body included, lower-case name); a Table per table, a Row per tr,
 * a Cell per td/th (row index among the rows of its table, column index among the cells of its row,
 * spans ignored); a Page per page tag or element with class "page", or one Page over the whole text
 * when there is none; a GoldField, also a Chunk, per element whose class is exactly "extraction-tag" (name = tag
 * name, value = data-value or "", attributes = the others but class); a GoldLabel over the whole
 * text per {@code <meta name="label" content="...">}, named by its content.
 * Lookups answer in document order: begin ascending, then end descending (containers first), then
 * the order elements were made. Covered/covering include equal spans and leave out the element
 * itself. Elements are proxies of their interface (any Element interface can be added), equal only
 * to themselves; getX() answers the property x given when the element was made.
 */
package com.dorsadex.vds.nlp.uima.util;

import com.dorsadex.nlp.automl.chunking.Chunk;
import com.dorsadex.vds.sdk.api.nlp.configuration.FieldInfo;
import com.dorsadex.vds.sdk.api.nlp.model.Cell;
import com.dorsadex.vds.sdk.api.nlp.model.ClassificationDocument;
import com.dorsadex.vds.sdk.api.nlp.model.Content;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Field;
import com.dorsadex.vds.sdk.api.nlp.model.GoldField;
import com.dorsadex.vds.sdk.api.nlp.model.GoldLabel;
import com.dorsadex.vds.sdk.api.nlp.model.IeDocument;
import com.dorsadex.vds.sdk.api.nlp.model.Label;
import com.dorsadex.vds.sdk.api.nlp.model.Line;
import com.dorsadex.vds.sdk.api.nlp.model.Page;
import com.dorsadex.vds.sdk.api.nlp.model.Row;
import com.dorsadex.vds.sdk.api.nlp.model.Table;
import com.dorsadex.vds.sdk.api.nlp.model.Tag;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class AutoMLDocumentFactory {
    private static final Comparator<Element> ORDER = Comparator.comparingInt(Element::getBegin)
            .thenComparing(Comparator.comparingInt(Element::getEnd).reversed());

    private AutoMLDocumentFactory() {
    }

    public static AutoMLDocument createIeDocument(String html, String text) {
        return createIeDocument(html, text, Collections.emptyList());
    }

    public static AutoMLDocument createIeDocument(String html, String text, List<FieldInfo> fields) {
        return new AutoMLDocument(html, text, fields);
    }

    public static AutoMLDocument createClassificationDocument(String html, String text) {
        return createIeDocument(html, text);
    }

    public static final class AutoMLDocument implements IeDocument, ClassificationDocument {
        private final String text;
        private final List<FieldInfo> fieldsInfo;
        private final List<Element> elements = new ArrayList<>();
        private final List<Label> labels = new ArrayList<>();
        private String id = UUID.randomUUID().toString();
        private int cursor;

        private AutoMLDocument(String html, String text, List<FieldInfo> fieldsInfo) {
            org.jsoup.nodes.Document source = Jsoup.parse(html);
            this.text = text == null || text.isEmpty() ? source.body().wholeText() : text;
            this.fieldsInfo = fieldsInfo == null ? Collections.emptyList() : fieldsInfo;
            Map<org.jsoup.nodes.Element, int[]> spans = new LinkedHashMap<>();
            locate(source.body(), spans);
            addElement(Content.class, 0, this.text.length());
            Matcher lines = Pattern.compile("[^\\r\\n]+").matcher(this.text);
            while (lines.find()) {
                addElement(Line.class, lines.start(), lines.end());
            }
            Map<org.jsoup.nodes.Element, Integer> rows = new IdentityHashMap<>();
            boolean paged = false;
            for (Map.Entry<org.jsoup.nodes.Element, int[]> entry : spans.entrySet()) {
                org.jsoup.nodes.Element el = entry.getKey();
                int begin = entry.getValue()[0];
                int end = entry.getValue()[1];
                String name = el.normalName();
                addElement(Tag.class, begin, end, "name", name);
                if (name.equals("page") || el.hasClass("page")) {
                    addElement(Page.class, begin, end);
                    paged = true;
                }
                if (name.equals("table")) {
                    addElement(Table.class, begin, end);
                } else if (name.equals("tr")) {
                    org.jsoup.nodes.Element table = el.closest("table");
                    rows.put(el, (int) rows.keySet().stream().filter(r -> r.closest("table") == table).count());
                    addElement(Row.class, begin, end);
                } else if (name.equals("td") || name.equals("th")) {
                    int column = (int) el.previousElementSiblings().stream().filter(s -> s.is("td, th")).count();
                    addElement(Cell.class, begin, end, "rowIndex", rows.getOrDefault(el.parent(), 0),
                            "columnIndex", column);
                }
                if (el.is("[class=extraction-tag]")) {
                    Map<String, Object> attributes = new HashMap<>();
                    for (Attribute attribute : el.attributes()) {
                        attributes.put(attribute.getKey(), attribute.getValue());
                    }
                    attributes.remove("class");
                    Object value = attributes.remove("data-value");
                    addElement(GoldField.class, begin, end, "name", name, "value", value == null ? "" : value,
                            "attributes", attributes);
                }
            }
            if (!paged) {
                addElement(Page.class, 0, this.text.length());
            }
            for (org.jsoup.nodes.Element meta : source.select("meta[name=label]")) {
                addElement(GoldLabel.class, 0, this.text.length(), "name", meta.attr("content"));
            }
        }

        /**
         * Records the span of the element and of every element under it; returns the span of its
         * found text, or null when none of its text was found.
         */
        private int[] locate(org.jsoup.nodes.Element el, Map<org.jsoup.nodes.Element, int[]> spans) {
            int[] span = {cursor, cursor};
            spans.put(el, span);
            int[] found = null;
            for (Node child : el.childNodes()) {
                int[] part = child instanceof org.jsoup.nodes.Element
                        ? locate((org.jsoup.nodes.Element) child, spans)
                        : child instanceof TextNode ? find(((TextNode) child).getWholeText()) : null;
                if (part != null) {
                    found = found == null ? part.clone() : new int[]{found[0], part[1]};
                }
            }
            if (found != null) {
                span[0] = found[0];
                span[1] = found[1];
            }
            return found;
        }

        private int[] find(String nodeText) {
            String[] words = Arrays.stream(nodeText.split("(?U)\\s+")).filter(w -> !w.isEmpty()).toArray(String[]::new);
            if (words.length == 0) {
                return null;
            }
            String regex = Arrays.stream(words).map(Pattern::quote).collect(Collectors.joining("\\s+"));
            Matcher matcher = Pattern.compile("(?U)" + regex).matcher(text);
            if (!matcher.find(cursor)) {
                return null;
            }
            cursor = matcher.end();
            return new int[]{matcher.start(), matcher.end()};
        }

        /**
         * Makes an element of the given interface over [begin, end), with the given property names and values.
         */
        private <T extends Element> T addElement(Class<T> type, int begin, int end, Object... properties) {
            Map<String, Object> values = new HashMap<>();
            for (int i = 0; i < properties.length; i += 2) {
                values.put((String) properties[i], properties[i + 1]);
            }
            values.put("begin", begin);
            values.put("end", end);
            T element = proxy(type, values);
            int low = 0;
            int high = elements.size();
            while (low < high) {
                int middle = (low + high) >>> 1;
                if (ORDER.compare(elements.get(middle), element) <= 0) {
                    low = middle + 1;
                } else {
                    high = middle;
                }
            }
            elements.add(low, element);
            return element;
        }

        private <T> T proxy(Class<T> type, Map<String, Object> values) {
            InvocationHandler handler = (proxy, method, args) -> {
                String name = method.getName();
                if (method.isDefault()) {
                    return InvocationHandler.invokeDefault(proxy, method, args);
                } else if (name.equals("equals")) {
                    return proxy == args[0];
                } else if (name.equals("hashCode")) {
                    return System.identityHashCode(proxy);
                } else if (name.equals("toString")) {
                    return type.getSimpleName() + values;
                } else if (name.equals("getText")) {
                    return text.substring((Integer) values.get("begin"), (Integer) values.get("end"));
                } else if (name.startsWith("set") && args != null && args.length == 1) {
                    values.put(property(name, 3), args[0]);
                    return null;
                }
                return values.get(property(name, name.startsWith("is") ? 2 : 3));
            };
            Class<?>[] interfaces = type == GoldField.class ? new Class<?>[]{type, Chunk.class} : new Class<?>[]{type};
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), interfaces, handler));
        }

        private static String property(String method, int prefix) {
            return Character.toLowerCase(method.charAt(prefix)) + method.substring(prefix + 1);
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * Adds an extracted field over [begin, end) of the text.
         */
        public Field addField(String name, String value, Double score, int begin, int end, Map<String, Object> attributes) {
            return addElement(Field.class, begin, end, "name", name, "value", value, "score", score,
                    "attributes", new HashMap<>(attributes));
        }

        public Field addField(String name, String value, Double score, int begin, int end) {
            return addField(name, value, score, begin, end, Map.of());
        }

        public Label addLabel(String name, BigDecimal score) {
            Map<String, Object> values = new HashMap<>();
            values.put("name", name);
            values.put("score", score);
            Label label = proxy(Label.class, values);
            labels.add(label);
            return label;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getText() {
            return text;
        }

        @Override
        public void add(Element.ElementDescriptor descriptor) {
            List<Object> properties = new ArrayList<>();
            try {
                for (Method method : descriptor.getClass().getMethods()) {
                    String name = method.getName();
                    if (method.getParameterCount() == 0 && name.startsWith("get") && !name.equals("getClass")
                            && !name.equals("getElementClass")) {
                        properties.add(property(name, 3));
                        properties.add(method.invoke(descriptor));
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            addElement(descriptor.getElementClass(), descriptor.getBegin(), descriptor.getEnd(), properties.toArray());
        }

        private <T extends Element> List<T> select(Class<T> type, Predicate<Element> predicate) {
            return elements.stream().filter(type::isInstance).filter(predicate).map(type::cast)
                    .collect(Collectors.toList());
        }

        @Override
        public <T extends Element> List<T> findAll(Class<T> type) {
            return select(type, e -> true);
        }

        @Override
        public <T extends Element> List<T> findCovered(Class<T> type, Element covering) {
            return select(type, e -> e != covering && e.getBegin() >= covering.getBegin() && e.getEnd() <= covering.getEnd());
        }

        @Override
        public <T extends Element> List<T> findCovering(Class<T> type, Element covered) {
            return select(type, e -> e != covered && e.getBegin() <= covered.getBegin() && e.getEnd() >= covered.getEnd());
        }

        @Override
        public <T extends Element, C extends Element> Map<T, Collection<C>> findAllCovered(Class<T> type, Class<C> coveredType) {
            Map<T, Collection<C>> result = new LinkedHashMap<>();
            findAll(type).forEach(e -> result.put(e, findCovered(coveredType, e)));
            return result;
        }

        @Override
        public <T extends Element, C extends Element> Map<T, Collection<C>> findAllCovering(Class<T> type, Class<C> coveringType) {
            Map<T, Collection<C>> result = new LinkedHashMap<>();
            findAll(type).forEach(e -> result.put(e, findCovering(coveringType, e)));
            return result;
        }

        @Override
        public <T extends Element> List<T> findPrevious(Class<T> type, Element anchor, int count) {
            List<T> previous = select(type, e -> e != anchor && e.getEnd() <= anchor.getBegin());
            return new ArrayList<>(previous.subList(Math.max(0, previous.size() - count), previous.size()));
        }

        @Override
        public <T extends Element> List<T> findNext(Class<T> type, Element anchor, int count) {
            List<T> next = select(type, e -> e != anchor && e.getBegin() >= anchor.getEnd());
            return new ArrayList<>(next.subList(0, Math.min(count, next.size())));
        }

        @Override
        public List<Field> findFields() {
            return findAll(Field.class);
        }

        @Override
        public List<Field> findFields(String fieldName) {
            return select(Field.class, e -> fieldName.equals(((Field) e).getName()));
        }

        @Override
        public Collection<FieldInfo> getFieldsInfo() {
            return fieldsInfo;
        }

        @Override
        public void remove(Field field) {
            elements.remove(field);
        }

        @Override
        public Collection<Label> findLabels() {
            return new ArrayList<>(labels);
        }
    }
}
