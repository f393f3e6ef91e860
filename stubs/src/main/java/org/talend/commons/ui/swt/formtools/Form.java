// Stand-in for the host's form widget helpers: groups with a title laid out in a grid.
package org.talend.commons.ui.swt.formtools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public final class Form {

    private Form() {
    }

    /** A titled group filling the parent's width, its children laid out in that many columns. */
    public static Group createGroup(Composite parent, int nbColumns, String title) {
        Group group = new Group(parent, SWT.NONE);
        group.setText(title == null ? "" : title); //$NON-NLS-1$
        group.setLayout(new GridLayout(nbColumns, false));
        group.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        return group;
    }

    /** A titled group as above, of that height at least. */
    public static Group createGroup(Composite parent, int nbColumns, String title, int height) {
        Group group = createGroup(parent, nbColumns, title);
        GridData data = new GridData(GridData.FILL_BOTH);
        data.minimumHeight = height;
        data.heightHint = height;
        group.setLayoutData(data);
        return group;
    }

    /** A composite filling the parent, its children laid out in that many columns. */
    public static Composite startNewGridLayout(Composite parent, int nbColumns) {
        return startNewGridLayout(parent, nbColumns, false, SWT.FILL, SWT.FILL);
    }

    /** A composite with a grid of that many columns, aligned in the parent as asked. */
    public static Composite startNewGridLayout(Composite parent, int nbColumns, boolean equalWidth,
            int horizontalAlignment, int verticalAlignment) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(nbColumns, equalWidth));
        composite.setLayoutData(new GridData(horizontalAlignment, verticalAlignment, true, verticalAlignment == SWT.FILL));
        return composite;
    }

    /** A composite with a grid of that many columns, of that size at first. */
    public static Composite startNewDimensionnedGridLayout(Composite parent, int nbColumns, int width, int height) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(nbColumns, false));
        GridData data = new GridData(GridData.FILL_BOTH);
        data.widthHint = width;
        data.heightHint = height;
        composite.setLayoutData(data);
        return composite;
    }
}
