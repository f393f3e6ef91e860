// Stand-in for the host's repository tree with check boxes.
package org.talend.repository.viewer.ui.viewer;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.swt.widgets.Composite;

public class CheckboxRepositoryTreeViewer extends CheckboxTreeViewer {

    public CheckboxRepositoryTreeViewer(Composite parent, int style) {
        super(parent, style);
    }
}
