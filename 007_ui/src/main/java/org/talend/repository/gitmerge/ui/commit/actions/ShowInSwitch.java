/*
 * Builds the show-in action that fits the active workbench perspective and wires it to the tree
 * viewer of that perspective's repository view. Three perspective ids are recognized, each paired
 * with a view id and an action class. Any other perspective, or a missing active window or page,
 * yields null. The view is found or opened, its tree viewer is taken either reflectively through
 * getCommonViewer or from IRepositoryView, and the action then gets the part, the staging view and
 * the viewer.
 */
package org.talend.repository.gitmerge.ui.commit.actions;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.ui.commit.TalendStagingView;
import org.talend.repository.ui.views.IRepositoryView;

public class ShowInSwitch {

    public static ShowInAction create(AbstractConflictItem item, TalendStagingView stagingView) {
        ShowInAction action = null;
        // getActiveWorkbenchWindow can return null, for example when called outside the UI thread,
        // so each step checks for null.
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (window != null) {
            IWorkbenchPage page = window.getActivePage();
            if (page != null) {
                String viewId = null;
                if ("org.talend.rcp.perspective".equals(page.getPerspective().getId())) { //$NON-NLS-1$
                    viewId = "org.talend.repository.cnf.view";
                    action = new ShowInAction(item);
                } else if ("com.oaklandsw.transform.perspective".equals(page.getPerspective().getId())) { //$NON-NLS-1$
                    viewId = "org.talend.transform.views.DataMapperView";
                    action = new ShowInMapperAction(item);
                } else if ("org.talend.dataprofiler.DataProfilingPerspective".equals(page.getPerspective().getId())) { //$NON-NLS-1$
                    viewId = "org.talend.dataprofiler.core.ui.views.DQRespositoryView";
                    action = new ShowInDQAction(item);
                }

                TreeViewer viewer = null;
                if (action != null && viewId != null) {
                    // findView returns null when the view is not open; showView then opens it, and
                    // a PartInitException is passed to ExceptionHandler and leaves part null.
                    IViewPart part = page.findView(viewId);
                    if (part == null) {
                        try {
                            part = page.showView(viewId);
                        } catch (PartInitException e) {
                            ExceptionHandler.process(e);
                        }
                    }

                    if (part != null) {
                        if (viewId == "org.talend.dataprofiler.core.ui.views.DQRespositoryView") {
                            // the profiling view's viewer is obtained reflectively
                            try {
                                Object o = part.getClass().getMethod("getCommonViewer").invoke(part);
                                viewer = (TreeViewer) o;
                            } catch (Exception e) {
                                ExceptionHandler.process(e);
                            }

                        } else if (IRepositoryView.class.isInstance(part)) {
                            IRepositoryView view = IRepositoryView.class.cast(part);
                            viewer = (TreeViewer) view.getViewer();
                        }

                    }
                    // The action is returned even when part or viewer could not be obtained; those
                    // values are then passed as null.
                    action.setPart(part);
                    action.setSourceView(stagingView);
                    action.setTargetViewer(viewer);
                    return action;
                }
            }
        }
        return null;
    }

}
