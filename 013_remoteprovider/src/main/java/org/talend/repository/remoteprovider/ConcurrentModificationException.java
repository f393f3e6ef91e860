/*
 * Persistence exception for items that another user changed or removed. It can only be created
 * through its two factory methods, and each message ends with advice to refresh the repository and
 * retry.
 */
package org.talend.repository.remoteprovider;

import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.properties.Item;

public final class ConcurrentModificationException extends PersistenceException {

    private static final long serialVersionUID = 3254180836751709939L;

    private static final String REFRESH = " Please refresh the repository and try again.";

    /**
     * For an item labelled job1 the full message reads "job1 was modified or deleted by another
     * user. Please refresh the repository and try again."
     */
    private static final String MODIFIED_DELETED_BY_ANOTHER_USER = " was modified or deleted by another user."
            + REFRESH;

    private static final String UNKNOWN_MODIFIED_DELETED_BY_ANOTHER_USER = "some items were modified or deleted by another user."
            + REFRESH;

    /**
     * wrapped exception
     */
    private ConcurrentModificationException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * wrapping unknown exception
     */
    public static ConcurrentModificationException getUnknown(Throwable cause) {
        // Used when the affected item is not known.
        return new ConcurrentModificationException(UNKNOWN_MODIFIED_DELETED_BY_ANOTHER_USER, cause);
    }

    /**
     * wrapping known exception
     */
    public static ConcurrentModificationException getOnItem(Item item, Throwable cause) {
        // Prefixes the item's property label, so item and its property must be non-null.
        return new ConcurrentModificationException(item.getProperty().getLabel()
                + MODIFIED_DELETED_BY_ANOTHER_USER, cause);
    }
}
