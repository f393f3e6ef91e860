// Stand-in for the host's job settings view: the view whose tabs show the settings of the selected job (the tabs
// are given to the parts that contribute them). It follows the job editor that is active: for the job of a project
// stored in git, its tab "Git History" is the git part's history of the job (IGitUIProviderService).
package org.talend.designer.core.ui.views.jobsettings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.model.repository.RepositoryViewObject;
import org.talend.core.services.IGITProviderService;
import org.talend.core.ui.services.IGitUIProviderService;
import org.talend.designer.core.ui.AbstractMultiPageTalendEditor;
import org.talend.designer.core.ui.editor.ProcessEditorInput;

public class JobSettingsView extends ViewPart {

    public static final String ID = "org.talend.designer.core.ui.views.jobsettings.JobSettingsView"; //$NON-NLS-1$

    private CTabFolder tabs;

    private TabbedPropertySheetWidgetFactory widgetFactory;

    private AbstractMultiPageTalendEditor shownEditor;

    private final IPartListener2 editorListener = new IPartListener2() {

        @Override
        public void partActivated(IWorkbenchPartReference partRef) {
            if (partRef.getPart(false) instanceof AbstractMultiPageTalendEditor) {
                showJobOf((AbstractMultiPageTalendEditor) partRef.getPart(false));
            }
        }
    };

    @Override
    public void createPartControl(Composite parent) {
        tabs = new CTabFolder(parent, SWT.BORDER);
        widgetFactory = new TabbedPropertySheetWidgetFactory();
        getSite().getPage().addPartListener(editorListener);
        if (getSite().getPage().getActiveEditor() instanceof AbstractMultiPageTalendEditor) {
            showJobOf((AbstractMultiPageTalendEditor) getSite().getPage().getActiveEditor());
        }
    }

    /** Shows the tabs of the job of that editor. */
    private void showJobOf(AbstractMultiPageTalendEditor editor) {
        if (editor == shownEditor || !(editor.getEditorInput() instanceof ProcessEditorInput)) {
            return;
        }
        shownEditor = editor;
        for (CTabItem item : tabs.getItems()) {
            item.getControl().dispose();
            item.dispose();
        }
        ProcessEditorInput input = (ProcessEditorInput) editor.getEditorInput();
        IRepositoryViewObject job = input.getRepositoryNode() != null && input.getRepositoryNode().getObject() != null
                ? input.getRepositoryNode().getObject()
                : new RepositoryViewObject(input.getItem().getProperty());
        IGitUIProviderService git = IGitUIProviderService.get();
        if (git != null && IGITProviderService.get() != null && IGITProviderService.get().isProjectInGitMode()) {
            CTabItem history = new CTabItem(tabs, SWT.NONE);
            history.setText("Git History"); //$NON-NLS-1$
            history.setControl((Composite) git.createProcessGitHistoryComposite(tabs, this, widgetFactory, job));
            tabs.setSelection(history);
        }
    }

    public CTabFolder getTabFolder() {
        return tabs;
    }

    @Override
    public void setFocus() {
        if (tabs != null) {
            tabs.setFocus();
        }
    }

    @Override
    public void dispose() {
        getSite().getPage().removePartListener(editorListener);
        if (widgetFactory != null) {
            widgetFactory.dispose();
        }
        super.dispose();
    }
}
