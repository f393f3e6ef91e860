package org.talend.repository.dsrest.ui.wizards.oas;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.talend.repository.model.api.APIDefinition;

/**
 * Compares table viewer items of type{@link APIDefinition}. Browses items through its attribute {@code propertyIndex}.
 */
public class APIDefinitionComparator extends ViewerComparator {

    /**
     * {@code propertyIndex} contains the index of the attribute of the examined viewer item which is inspected while
     * comparing to find the ordering.
     */
    private int propertyIndex;

    /**
     * Descending comparing is required.
     */
    private static final int DESCENDING = 1;

    /**
     * direction is {@code DESCENDING} by default.
     */
    private int direction = DESCENDING;

    /**
     * Creates a new instance of the comparator.
     */
    public APIDefinitionComparator() {
        this.propertyIndex = 0;
        direction = DESCENDING;
    }

    /**
     * @return the direction of the current sorting operation.
     */
    public int getDirection() {
        // Maps the internal value (1 descending, 0 ascending) to the SWT sort direction shown by
        // the column header.
        return direction == 1 ? SWT.DOWN : SWT.UP;
    }

    /**
     * Sets the column number for the current sorting operation. Calling again the same column number will toggle the
     * direction of the sorting too.
     * 
     * @param column to sort.
     */
    public void setColumn(final int column) {
        if (column == this.propertyIndex) {
            // if same column, toggles the direction
            direction = 1 - direction;
        } else {
            this.propertyIndex = column;
            // A newly chosen column always starts in descending order.
            direction = DESCENDING;
        }
    }

    /**
     * Compares the two viewer elements of type {@link APIDefinition} by name, owner name or last modification.
     * 
     * @see org.eclipse.jface.viewers.ViewerComparator#compare(org.eclipse.jface.viewers.Viewer, java.lang.Object,
     * java.lang.Object)
     */
    @Override
    public int compare(final Viewer viewer, final Object e1, final Object e2) {
        APIDefinition p1 = (APIDefinition) e1;
        APIDefinition p2 = (APIDefinition) e2;
        int rc = 0;
        switch (propertyIndex) {
        // Both elements must be APIDefinition instances, or the casts fail. Case 0 sorts by name,
        // 1 by owner name, 2 by last modification; any other index makes all items equal.
        case 0:
            rc = p1.getName().compareTo(p2.getName());
            break;
        case 1:
            rc = p1.getOwner().getName().compareTo(p2.getOwner().getName());
            break;
        case 2:
            rc = p1.getLastModified().compareTo(p2.getLastModified());
            break;
        default:
            rc = 0;
        }
        // If descending order, flip the direction
        if (direction == DESCENDING) {
            rc = -rc;
        }
        return rc;
    }
}
