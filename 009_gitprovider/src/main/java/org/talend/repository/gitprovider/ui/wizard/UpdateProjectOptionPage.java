/*
 * A wizard page that asks whether to migrate the project or test the update first, using two radio
 * buttons with test selected by default. The flag pair hasUpdate and hasRefProj picks one of four
 * message keys for the description, the question and the warning text. The wizard reads the result
 * through isMigrate and isTest. Those flags are refreshed only by isValid, which runs when the
 * page becomes visible and whenever isPageComplete is asked. When test is chosen, getNextPage
 * prepares the test page under a progress monitor and only moves on if that succeeds.
 */
package org.talend.repository.gitprovider.ui.wizard;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.model.general.Project;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitprovider.ui.i18n.Messages;

public class UpdateProjectOptionPage extends AbsUpdateProjectPage {

    private Composite panel;

    private Button migrateBtn;

    private Button testBtn;

    private String version;

    /**
     * Written only by isValid from the current radio selection; both are reset to false first, so
     * neither stays true once its button is deselected.
     */
    private boolean migrate = false;

    private boolean test = false;

    /**
     * Combined with hasRefProj this selects among four message variants (update or not, with or
     * without referenced projects) for every text on the page.
     */
    private boolean hasUpdate = false;

    private boolean hasRefProj = false;

    public UpdateProjectOptionPage(String pageName, final String newVersion, final boolean hasUpdate,
            final boolean hasRefProj) {
        // getTitle is static because it runs inside the super constructor call, before hasUpdate
        // and hasRefProj are assigned to this page.
        super(pageName, getTitle(hasUpdate, hasRefProj), null);
        this.version = newVersion;
        this.hasUpdate = hasUpdate;
        this.hasRefProj = hasRefProj;
    }

    /**
     * hasUpdate takes precedence: when both flags are true the update title is used and the
     * referenced-project title is never shown.
     */
    private static String getTitle(final boolean hasUpdate, final boolean hasRef) {
        if (hasUpdate) {
            return Messages.getString("UpdateProjectOptionPage.update.title"); //$NON-NLS-1$
        }
        if (hasRef) {
            return Messages.getString("UpdateProjectOptionPage.title.hasRefProj"); //$NON-NLS-1$
        }
        return Messages.getString("UpdateProjectOptionPage.title"); //$NON-NLS-1$
    }

    /**
     * Builds a comma-separated label list starting with the current project, e.g. current "A" with
     * referenced "B" and "C" gives "A, B, C". That list and the new version are passed as
     * arguments to the chosen message.
     */
    public String getDesc() {
        final StringBuilder projs = new StringBuilder();
        final ProjectManager pm = ProjectManager.getInstance();
        projs.append(pm.getCurrentProject().getLabel());
        final List<Project> refProjs = pm.getAllReferencedProjects();
        for (final Project refProj : refProjs) {
            projs.append(", ").append(refProj.getLabel()); //$NON-NLS-1$
        }
        // The four branches differ only in the message key; all of them receive the same two
        // arguments.
        String desc = null;
        if (this.hasUpdate) {
            if (this.hasRefProj) {
                desc = Messages.getString("UpdateProjectOptionPage.update.desc.hasRefProj", projs.toString(), this.version); //$NON-NLS-1$
            } else {
                desc = Messages.getString("UpdateProjectOptionPage.update.desc", projs.toString(), this.version); //$NON-NLS-1$
            }
        } else {
            if (this.hasRefProj) {
                desc = Messages.getString("UpdateProjectOptionPage.desc.hasRefProj", projs.toString(), this.version); //$NON-NLS-1$
            } else {
                desc = Messages.getString("UpdateProjectOptionPage.desc", projs.toString(), this.version); //$NON-NLS-1$
            }
        }
        return desc;
    }

    @Override
    public Composite createPageControl(final Composite parent) {
        final int verticalPadding = getVerticalPadding();
        this.panel = new Composite(parent, SWT.NONE);
        this.panel.setBackground(getBackgroundColor());
        this.panel.setForeground(getForegroundColor());
        // Attaching all four sides at 0 and 100 percent makes the panel fill the parent's form
        // layout.
        final FormData panelFd = new FormData();
        panelFd.top = new FormAttachment(0);
        panelFd.left = new FormAttachment(0);
        panelFd.right = new FormAttachment(100);
        panelFd.bottom = new FormAttachment(100);
        this.panel.setLayoutData(panelFd);
        final FormLayout formLayout = new FormLayout();
        formLayout.marginTop = getVerticalPadding();
        formLayout.marginWidth = 0;
        this.panel.setLayout(formLayout);

        final Label desc = new Label(this.panel, SWT.WRAP);
        desc.setBackground(getBackgroundColor());
        desc.setForeground(getForegroundColor());
        desc.setText(getDesc());
        FormData fd = new FormData();
        fd.top = new FormAttachment(0);
        fd.left = new FormAttachment(0);
        fd.right = new FormAttachment(100);
        desc.setLayoutData(fd);

        final Label question = new Label(this.panel, SWT.WRAP);
        question.setBackground(getBackgroundColor());
        question.setForeground(getForegroundColor());
        String questStr = null;
        if (this.hasUpdate) {
            if (this.hasRefProj) {
                questStr = Messages.getString("UpdateProjectOptionPage.update.question.hasRefProj"); //$NON-NLS-1$
            } else {
                questStr = Messages.getString("UpdateProjectOptionPage.update.question"); //$NON-NLS-1$
            }
        } else {
            if (this.hasRefProj) {
                questStr = Messages.getString("UpdateProjectOptionPage.question.hasRefProj"); //$NON-NLS-1$
            } else {
                questStr = Messages.getString("UpdateProjectOptionPage.question"); //$NON-NLS-1$
            }
        }
        question.setText(questStr);
        fd = new FormData();
        // Each control hangs below the previous one: question under desc, migrate under question
        // at twice the padding, test under migrate. Left edges are aligned to the control above.
        fd.top = new FormAttachment(desc, verticalPadding, SWT.BOTTOM);
        fd.left = new FormAttachment(desc, 0, SWT.LEFT);
        fd.right = new FormAttachment(100);
        question.setLayoutData(fd);

        this.migrateBtn = new Button(this.panel, SWT.RADIO);
        this.migrateBtn.setText(Messages.getString("UpdateProjectOptionPage.migrate.btn")); //$NON-NLS-1$
        this.migrateBtn.setForeground(getForegroundColor());
        this.migrateBtn.setBackground(getBackgroundColor());
        fd = new FormData();
        fd.top = new FormAttachment(question, verticalPadding * 2, SWT.BOTTOM);
        fd.left = new FormAttachment(question, 0, SWT.LEFT);
        this.migrateBtn.setLayoutData(fd);
        // Asking the container to update its buttons makes it query canFlipToNextPage and the
        // wizard's canFinish again, so Next and Finish follow the radio choice.
        this.migrateBtn.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                getContainer().updateButtons();
            }
        });

        this.testBtn = new Button(this.panel, SWT.RADIO);
        this.testBtn.setText(Messages.getString("UpdateProjectOptionPage.test.btn")); //$NON-NLS-1$
        this.testBtn.setForeground(getForegroundColor());
        this.testBtn.setBackground(getBackgroundColor());
        fd = new FormData();
        fd.top = new FormAttachment(this.migrateBtn, verticalPadding, SWT.BOTTOM);
        fd.left = new FormAttachment(this.migrateBtn, 0, SWT.LEFT);
        this.testBtn.setLayoutData(fd);
        this.testBtn.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                getContainer().updateButtons();
            }
        });

        // Setting the selection in code does not fire the selection listeners in SWT, so the flags
        // and message are set later by isValid when the page is shown.
        this.testBtn.setSelection(true);
        this.testBtn.forceFocus();

        return this.panel;
    }

    public boolean isTest() {
        return this.test;
    }

    public boolean isMigrate() {
        return this.migrate;
    }

    /**
     * Recomputes the test and migrate flags from the buttons and shows an information message for
     * test or a warning for migrate, each with a documentation link. It never rejects the page, so
     * its return value is always true.
     */
    private boolean isValid() {
        this.test = false;
        this.migrate = false;
        if (this.testBtn.getSelection()) {
            this.test = true;
            String infoDesc = null;
            if (this.hasRefProj) {
                infoDesc = Messages.getString("UpdateProjectOptionPage.test.desc.hasRefProj"); //$NON-NLS-1$
            } else {
                infoDesc = Messages.getString("UpdateProjectOptionPage.test.desc"); //$NON-NLS-1$
            }
            setMessage(infoDesc, IMessageProvider.INFORMATION);
            showMoreInfoLink(Messages.getString("UpdateProjectOptionPage.doc"), getDocUrl()); //$NON-NLS-1$
        }
        // Checked after the test branch, so if both buttons somehow were selected the migrate
        // warning would be the message left showing.
        if (this.migrateBtn.getSelection()) {
            this.migrate = true;
            String warnMsg = null;
            if (this.hasUpdate) {
                if (this.hasRefProj) {
                    warnMsg = Messages.getString("UpdateProjectOptionPage.updateAndMigrate.warn.hasRefProj"); //$NON-NLS-1$
                } else {
                    warnMsg = Messages.getString("UpdateProjectOptionPage.updateAndMigrate.warn"); //$NON-NLS-1$
                }
            } else {
                if (this.hasRefProj) {
                    warnMsg = Messages.getString("UpdateProjectOptionPage.migrate.warn.hasRefProj"); //$NON-NLS-1$
                } else {
                    warnMsg = Messages.getString("UpdateProjectOptionPage.migrate.warn"); //$NON-NLS-1$
                }
            }
            setMessage(warnMsg, IMessageProvider.WARNING);
            showMoreInfoLink(Messages.getString("UpdateProjectOptionPage.doc"), getDocUrl()); //$NON-NLS-1$
        }
        return true;
    }

    @Override
    public IWizardPage getNextPage() {
        // Only the test choice leads to another page; returning null keeps the wizard on this
        // page.
        if (this.testBtn.getSelection()) {
            // prepare the test page first; stay on this page if that fails
            final UpdateProjectTestPage testPage = (UpdateProjectTestPage) this.getWizard().getPage(
                    UpdateProjectWizard.PAGE_TEST);
            final AtomicBoolean succeed = new AtomicBoolean(false);
            try {
                final Exception[] ex = new Exception[1];
                // Runs forked and cancelable. The runnable cannot throw checked exceptions, so any
                // failure from init is stored in ex and rethrown here on the calling thread, where
                // the error message can be set.
                this.getContainer().run(true, true, new IRunnableWithProgress() {

                    @Override
                    public void run(final IProgressMonitor monitor) {
                        try {
                            testPage.init(monitor);
                        } catch (Exception e1) {
                            ex[0] = e1;
                        }
                    }
                });
                if (ex[0] != null) {
                    throw ex[0];
                }
                succeed.set(true);
            } catch (InterruptedException e) {
                ExceptionHandler.process(e);
            } catch (Exception e) {
                ExceptionHandler.process(e);
                this.setErrorMessage(e.getLocalizedMessage());
            }
            if (!succeed.get()) {
                return null;
            }
        }
        return super.getNextPage();
    }

    @Override
    public void setVisible(final boolean visible) {
        // Calling isValid here sets the initial message and flags for the default test selection
        // as soon as the page appears.
        super.setVisible(visible);
        if (visible) {
            isValid();
        }
    }

    @Override
    public boolean canFlipToNextPage() {
        // Next is enabled only for the test choice; migrate is completed through Finish instead,
        // as decided by the wizard's canFinish.
        return this.testBtn.getSelection();
    }

    @Override
    public boolean isPageComplete() {
        // Has the side effect of refreshing the flags and the page message each time the container
        // or wizard asks for completeness.
        return isValid();
    }

}
