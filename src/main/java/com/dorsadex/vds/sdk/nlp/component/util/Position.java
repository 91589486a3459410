package com.dorsadex.vds.sdk.nlp.component.util;

import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.Comparator;

/**
 * The span of an {@link Element}: its begin and end offsets. Two elements at the same span have equal positions, so a
 * position found for one element can be looked up with another one. Positions are ordered by begin, then by end.
 */
public final class Position implements Comparable<Position> {
    private static final Comparator<Position> ORDER = Comparator.<Position>comparingInt(p -> p.begin)
            .thenComparingInt(p -> p.end);

    private final int begin;
    private final int end;

    private Position(int begin, int end) {
        this.begin = begin;
        this.end = end;
    }

    public static Position of(Element element) {
        return new Position(element.getBegin(), element.getEnd());
    }

    @Override
    public int compareTo(Position other) {
        return ORDER.compare(this, other);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Position position = (Position) o;
        return begin == position.begin && end == position.end;
    }

    @Override
    public int hashCode() {
        return 31 * begin + end;
    }
}
