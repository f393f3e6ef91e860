/*
 * Expands every node of the conflicts tree view. run blocks until the UI thread has run its task,
 * which opens the view or brings it forward by its id and then asks it to expand.
 */
package org.talend.repository.gitmerge.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.PlatformUI;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.repository.gitmerge.ui.i18n.Messages;
import org.talend.repository.gitmerge.ui.utils.GitMergeUtils;
import org.talend.repository.gitmerge.ui.views.GitConflictsTreeView;

public class ExpandConflictTreeAction extends Action {
    private static ImageDescriptor IMAGE_DESC = GitMergeUtils.getImageDiscriptor("/icons/expandall.gif");

    private static final String LABEL = Messages.getString("actions.expand.label");

    private static final String DESC = Messages.getString("actions.expand.desc");

    public ExpandConflictTreeAction() {
        this.setText(LABEL);
        this.setToolTipText(DESC);
        this.setImageDescriptor(IMAGE_DESC);
    }

    @Override
    public void run() {
        PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
            @Override
            public void run() {
                try {
                    // showView creates the view if needed; a missing window or page, or a view of
                    // another type that fails the cast, is caught and only reported.
                    GitConflictsTreeView conflictTreeView = (GitConflictsTreeView) PlatformUI.getWorkbench()
                            .getActiveWorkbenchWindow().getActivePage()
                            .showView("org.talend.repository.gitmerge.ui.views.GitConflictsTreeView");
                    conflictTreeView.expandTreeView();
                } catch (Exception e) {
                    ExceptionHandler.process(e);
                }
            }
        });

    }
}
