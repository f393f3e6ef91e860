/*
 * Orders publications by one column chosen through setColumn. State is mutable: the column starts
 * as PUBLICATION_DATE with descending order, and selecting the same column again flips direction.
 * Null publications and null field values sort last in either direction.
 */
package org.talend.repository.model.api;

import java.time.LocalDateTime;
import java.util.Comparator;

public class CatalogPublicationComparator implements Comparator<CatalogPublication> {

    public static final int API_NAME = 0;

    public static final int VERSION = 1;

    public static final int PUBLICATION_DATE = 2;

    public static final int PUBLISHER = 3;

    public static final int PUBLICATION_COMMENT = 4;

    public static final int SPACE = 5;

    public static final int REPOSITORY = 6;

    public static final int FOLDER_PATH = 7;

    private int column = PUBLICATION_DATE;

    private boolean ascending;

    /**
     * Selecting the current column toggles direction; any other column switches to it and resets
     * to ascending. E.g. from the initial state, setColumn(2) gives ascending dates, a second call
     * gives descending, and setColumn(0) then gives API_NAME ascending.
     */
    public void setColumn(int newColumn) {
        if (newColumn == column) {
            ascending = !ascending;
        } else {
            column = newColumn;
            ascending = true;
        }
    }

    public boolean isAscending() {
        return ascending;
    }

    @Override
    public int compare(CatalogPublication first, CatalogPublication second) {
        if (first == null) {
            return second == null ? 0 : 1;
        }
        if (second == null) {
            return -1;
        }

        int comparison;
        switch (column) {
        case API_NAME:
            comparison = compareStrings(first.getName(), second.getName());
            break;
        case VERSION:
            comparison = compareStrings(first.getVersion(), second.getVersion());
            break;
        case PUBLICATION_DATE:
            comparison = compareValues(first.getPublicationDate(), second.getPublicationDate());
            break;
        case PUBLISHER:
            comparison = compareStrings(first.getPublisher(), second.getPublisher());
            break;
        case PUBLICATION_COMMENT:
            comparison = compareStrings(first.getPublicationComment(), second.getPublicationComment());
            break;
        case SPACE:
            comparison = compareStrings(first.getSpace(), second.getSpace());
            break;
        case REPOSITORY:
            comparison = compareStrings(first.getRepositoryName(), second.getRepositoryName());
            break;
        case FOLDER_PATH:
            comparison = compareStrings(first.getFolderPath(), second.getFolderPath());
            break;
        // An unknown column index makes every pair equal, so a stable sort keeps the input order.
        default:
            comparison = 0;
        }

        return ascending ? comparison : -comparison;
    }

    private int compareStrings(String first, String second) {
        // Case-insensitive, so "abc" and "ABC" compare equal.
        return compareNullable(first, second, String.CASE_INSENSITIVE_ORDER);
    }

    private int compareValues(LocalDateTime first, LocalDateTime second) {
        return compareNullable(first, second, Comparator.naturalOrder());
    }

    private <T> int compareNullable(T first, T second, Comparator<T> comparator) {
        if (first == null) {
            // The null result is pre-inverted against the direction because compare negates it
            // when descending, so a null value ends after non-null ones either way. E.g.
            // descending: this returns -1 and compare returns 1.
            return second == null ? 0 : ascending ? 1 : -1;
        }
        if (second == null) {
            return ascending ? -1 : 1;
        }
        return comparator.compare(first, second);
    }
}
