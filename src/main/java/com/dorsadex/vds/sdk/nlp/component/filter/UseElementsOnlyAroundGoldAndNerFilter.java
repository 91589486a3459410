/*
 * Narrows training elements to those near gold chunks and named entities under the search element
 * when the window size is positive. For each chunk or entity it takes the focus elements it
 * covers, or those covering it, plus up to window-size focus elements before and after. For chunks
 * it also adds focus elements from up to window-size cells above and below in the same table
 * column. A window size of zero or less returns every covered focus element. The cell lookups
 * share one template that finds the table and the cell position and sorts and limits the
 * neighbors; each subclass supplies the direction and the sort order.
 */
package com.dorsadex.vds.sdk.nlp.component.filter;

import com.google.common.collect.Iterables;
import com.dorsadex.nlp.automl.chunking.Chunk;
import com.dorsadex.vds.nlp.uima.util.FeatureExtractorsUtils;
import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.nlp.filter.ElementFilter;
import com.dorsadex.vds.sdk.api.nlp.model.Cell;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.NamedEntity;
import com.dorsadex.vds.sdk.api.nlp.model.Table;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

/**
 * For training checks only gold and ner and limit them by a number of elements before and after
 * For 0 window size, all elements are included without limitation
 */
@Api
@Experimental
public class UseElementsOnlyAroundGoldAndNerFilter<S extends Element, F extends Element, C extends Chunk> implements ElementFilter<S, F> {

    /**
     * Any value of zero or less turns off the filtering entirely, not only zero.
     */
    private int windowSizeAroundGoldAndNer;
    /**
     * Named entity types to use; an empty or null set means every type is used.
     */
    private Set<String> nerMentionTypes;

    private Class<F> focusClass;
    private Class<C> chunkClass;

    public UseElementsOnlyAroundGoldAndNerFilter(Class<F> focusClass, Class<C> chunkClass, int windowSizeAroundGoldAndNer) {
        // Passes an empty type set, which makes every named entity count.
        this(focusClass, chunkClass, windowSizeAroundGoldAndNer, Collections.emptySet());
    }

    public UseElementsOnlyAroundGoldAndNerFilter(Class<F> focusClass, Class<C> chunkClass, int windowSizeAroundGoldAndNer, Set<String> nerMentionTypes) {
        this.focusClass = focusClass;
        this.chunkClass = chunkClass;
        this.windowSizeAroundGoldAndNer = windowSizeAroundGoldAndNer;
        this.nerMentionTypes = nerMentionTypes;
    }

    @Override
    public Collection<F> filter(Document doc, S searchElement) {
        Set<F> filteredElements = new HashSet<>();

        // Gold and named entity neighbors are merged in one set, so overlaps between them appear
        // once.
        if (windowSizeAroundGoldAndNer > 0) {
            filteredElements.addAll(getGoldNeighbors(doc, searchElement));
            filteredElements.addAll(getNerNeighbors(doc, searchElement));
        } else {
            filteredElements.addAll(doc.findCovered(focusClass, searchElement));
        }
        return filteredElements;
    }

    private Set<F> getGoldNeighbors(Document document, S searchElement) {
        Set<F> goldNeighbors = new HashSet<>();
        List<C> golds = document.findCovered(chunkClass, searchElement);
        for (C gold : golds) {
            goldNeighbors.addAll(getFocusElementsAroundCandidate(document, gold));
            // Table neighbors are gathered for gold chunks only; named entities get only the
            // before and after window.
            goldNeighbors.addAll(getCellFocusElementsAroundCandidate(document, gold));
        }
        return goldNeighbors;
    }

    private Set<F> getNerNeighbors(Document document, S searchElement) {
        Set<F> focusElementList = new HashSet<>();

        List<NamedEntity> ners = getAllNers(document, searchElement);
        for (NamedEntity ner : ners) {
            focusElementList.addAll(getFocusElementsAroundCandidate(document, ner));
        }
        return focusElementList;
    }

    private List<NamedEntity> getAllNers(Document document, S searchElement) {
        List<NamedEntity> ners;
        // CollectionUtils treats null like empty, so a null type set also keeps every entity.
        if (CollectionUtils.isEmpty(nerMentionTypes)) {
            ners = document.findCovered(NamedEntity.class, searchElement);
        } else {
            ners = document.findCovered(NamedEntity.class, searchElement).stream()
                    .filter(n -> nerMentionTypes.contains(n.getType()))
                    .collect(Collectors.toList());
        }
        return ners;
    }

    /**
     * Example: with a window of 2 and a candidate covering tokens t5..t6, the result is t3, t4,
     * t5, t6, t7, t8, or fewer near the document edges if findPrevious and findNext return fewer.
     */
    private Set<F> getFocusElementsAroundCandidate(Document document, Element candidateElement) {
        Set<F> focusElementCandidates = new HashSet<>();
        List<F> focusElements = document.findCovered(focusClass, candidateElement);
        //if nothing is covered, try to find focus elements that cover the candidate
        if (focusElements.isEmpty()) {
            // For a candidate smaller than one token, this yields the covering token, whose
            // neighbors are then used.
            focusElements = new ArrayList<>(document.findCovering(focusClass, candidateElement));
        }
        if (!focusElements.isEmpty()) {
            // The window is measured from the first and last elements of the list as returned, so
            // the lookups depend on it being in document order.
            F first = Iterables.getFirst(focusElements, null);
            List<F> preceding = document.findPrevious(focusClass, first, windowSizeAroundGoldAndNer);
            focusElementCandidates.addAll(preceding);
            //add content
            focusElementCandidates.addAll(focusElements);
            F last = Iterables.getLast(focusElements);
            focusElementCandidates.addAll(document.findNext(focusClass, last, windowSizeAroundGoldAndNer));
        }
        return focusElementCandidates;
    }

    private Set<F> getCellFocusElementsAroundCandidate(Document document, Element candidateElement) {
        // A candidate that is not in a table cell gets no vertical neighbors.
        Cell focusCell = FeatureExtractorsUtils.getFocusCell(document, candidateElement);
        if (focusCell == null) {
            return Collections.emptySet();
        }
        Set<F> focusElementCandidates = new HashSet<>();
        Set<F> focusElementsFromUpCells = new CellUpNeighborsFocusElements(document,
                focusCell, windowSizeAroundGoldAndNer).getCellNeighborCoveredFocusElements();

        focusElementCandidates.addAll(focusElementsFromUpCells);

        Set<F> focusElementsFromDownCells = new CellDownNeighborsFocusElements(document,
                focusCell, windowSizeAroundGoldAndNer).getCellNeighborCoveredFocusElements();

        focusElementCandidates.addAll(focusElementsFromDownCells);
        return focusElementCandidates;
    }

    /**
     * Template for collecting focus elements from cells in the same column of the candidate's
     * table, in one direction and limited to windowSize cells.
     */
    private abstract class CellNeighborsFocusElements {

        private Document document;
        private Cell currentCell;
        private int windowSize;

        public CellNeighborsFocusElements(Document document, Cell currentCell, int windowSize) {
            this.document = document;
            this.currentCell = currentCell;
            this.windowSize = windowSize;
        }

        /**
         * Decides which cells of the table count as neighbors, given the current cell's row and
         * column.
         */
        protected abstract Predicate<Cell> getNeighborCellPredicate(int rowIndex, int columnIndex);
        /**
         * Orders the neighbors so that the nearest rows come first before the limit is applied.
         */
        protected abstract Comparator<Cell> getCellsComparator();

        /**
         * Example: with a window of 2 and a cell at row 5, column 1, the up variant takes rows 4
         * and 3 and the down variant rows 6 and 7 of column 1. Missing rows are skipped, so the
         * cells taken may be further away.
         */
        public Set<F> getCellNeighborCoveredFocusElements() {
            Optional<Table> parentTableOptional = findCellParentTable(currentCell, document);
            if (!parentTableOptional.isPresent()) {
                return Collections.emptySet();
            }

            Table parentTable = parentTableOptional.get();

            int rowIndex = currentCell.getRowIndex();
            int columnIndex = currentCell.getColumnIndex();

            // Sorting must come before limit; otherwise the window would take arbitrary cells
            // instead of the nearest ones.
            return document.findCovered(Cell.class, parentTable).stream()
                    .filter(getNeighborCellPredicate(rowIndex, columnIndex))
                    .sorted(getCellsComparator())
                    .limit(windowSize)

                    .map(neighbor -> document.findCovered(focusClass, neighbor))
                    .flatMap(Collection::stream)
                    .collect(Collectors.toSet());
        }

        /**
         * Returns the last table that findCovering returns for the cell, or empty when the cell
         * lies in no table.
         */
        private Optional<Table> findCellParentTable(Cell currentCell, Document document) {
            List<Table> tables = document.findCovering(Table.class, currentCell);
            // The iterator starts past the end, so previous gives the list's last element.
            ListIterator<Table> tablesReverseIterator = tables.listIterator(tables.size());

            if (!tablesReverseIterator.hasPrevious()) {
                return Optional.empty();
            }

            Table parentTable = tablesReverseIterator.previous();
            return Optional.of(parentTable);
        }

    }

    private class CellUpNeighborsFocusElements extends CellNeighborsFocusElements {

        public CellUpNeighborsFocusElements(Document document, Cell currentCell, int windowSize) {
            super(document, currentCell, windowSize);
        }

        @Override
        protected Predicate<Cell> getNeighborCellPredicate(int rowIndex, int columnIndex) {
            // Cells strictly above in the same column; a cell spanning several columns matches
            // only through its own column index.
            return cell -> cell.getColumnIndex() == columnIndex
                    && cell.getRowIndex() < rowIndex;
        }

        @Override
        protected Comparator<Cell> getCellsComparator() {
            // Descending row order puts the row just above the current cell first.
            return Comparator.comparingInt(Cell::getRowIndex).reversed();
        }

    }

    private class CellDownNeighborsFocusElements extends CellNeighborsFocusElements {

        public CellDownNeighborsFocusElements(Document document, Cell currentCell, int windowSize) {
            super(document, currentCell, windowSize);
        }

        @Override
        protected Predicate<Cell> getNeighborCellPredicate(int rowIndex, int columnIndex) {
            // Cells strictly below in the same column, mirroring the upward variant.
            return cell -> cell.getColumnIndex() == columnIndex
                    && cell.getRowIndex() > rowIndex;
        }

        @Override
        protected Comparator<Cell> getCellsComparator() {
            // Ascending row order puts the row just below the current cell first.
            return Comparator.comparingInt(Cell::getRowIndex);
        }

    }

}
