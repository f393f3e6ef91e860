// Stand-in for the host's editor of a job (registered under its id): the designer page lists the job's nodes, Save
// stores the item; readOnly opens it for viewing only. As the host's job designer, it shows the job settings view
// (the settings of the job of the active editor) once it is open.
package org.talend.designer.core.ui;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.ui.runtime.image.ECoreImage;
import org.talend.commons.ui.runtime.image.IImage;
import org.talend.designer.core.ui.editor.AbstractTalendEditor;
import org.talend.designer.core.ui.views.jobsettings.JobSettingsView;

public class MultiPageTalendEditor extends AbstractMultiPageTalendEditor {

    public static final String ID = "org.talend.designer.core.ui.MultiPageTalendEditor"; //$NON-NLS-1$

    private final boolean readOnly;

    public MultiPageTalendEditor() {
        this(false);
    }

    public MultiPageTalendEditor(boolean readOnly) {
        this.readOnly = readOnly;
        designerEditor = new AbstractTalendEditor() {
        };
    }

    @Override
    public String getEditorId() {
        return ID;
    }

    @Override
    protected IImage getEditorTitleImage() {
        return ECoreImage.PROCESS_ICON;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    @Override
    protected void createPages() {
        createPage0();
        createPage1();
        createPage2();
        getSite().getShell().getDisplay().asyncExec(() -> {
            try {
                if (getSite().getPage().findEditor(getEditorInput()) == this) {
                    getSite().getPage().showView(JobSettingsView.ID, null, IWorkbenchPage.VIEW_VISIBLE);
                }
            } catch (PartInitException e) {
                ExceptionHandler.process(e);
            }
        });
    }
}
