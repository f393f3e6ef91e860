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
}
