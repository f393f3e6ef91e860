package org.talend.repository.gitmerge.ui.edit.contentview.graphical;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;

/**
 * One side of a content viewer of the compare editor.
 */
public interface IMergeViewer {

    /** The node of the structure tree whose content the viewer shows. */
    void setStructureSelectedDiff(JobDiff structureSelectedDiff);

    void setInput(Object input);

    void refresh();

    ISelection getSelection();

    Control getControl();

    MergeViewerSide getSide();
}
