/*
 * A two-page JFace wizard for updating a project: an option page where the user picks migrate or
 * test, and a test page. Finish is allowed on the option page only when migrate is chosen, and on
 * the test page only when that page reports itself complete. Finishing on the test page runs its
 * work under a progress monitor. The caller reads the outcome through isCancelled and isTest after
 * the dialog closes.
 */
package org.talend.repository.gitprovider.ui.wizard;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.graphics.Color;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.ui.swt.dialogs.ITalendWizard;
import org.talend.repository.gitprovider.ui.i18n.Messages;

public class UpdateProjectWizard extends Wizard implements ITalendWizard {

    public static final String PAGE_OPTION = "optionPage"; //$NON-NLS-1$

    /**
     * The option page looks up the test page by this name through getWizard().getPage.
     */
    public static final String PAGE_TEST = "testPage"; //$NON-NLS-1$

    private Color backgroundColor;

    private Color foregroundColor;

    private String version;

    private UpdateProjectOptionPage optionPage;

    private UpdateProjectTestPage testPage;

    /**
     * Set only by performCancel, so a caller can tell a cancel from a finish.
     */
    private boolean cancelled = false;

    private boolean hasUpdate = false;

    private boolean hasRefProj = false;

    public UpdateProjectWizard(final String newVersion, final boolean hasUpdate, final boolean hasRefProj) {
        this.version = newVersion;
        this.hasUpdate = hasUpdate;
        this.hasRefProj = hasRefProj;
        // Required so getContainer().run on either page can show progress for the forked work.
        setNeedsProgressMonitor(true);
        this.backgroundColor = null;
        this.foregroundColor = null;
        String title = null;
        if (hasUpdate) {
            if (hasRefProj) {
                title = Messages.getString("UpdateProjectWizard.update.shellTitle.hasRefProj"); //$NON-NLS-1$
            } else {
                title = Messages.getString("UpdateProjectWizard.update.shellTitle"); //$NON-NLS-1$
            }
        } else {
            if (hasRefProj) {
                title = Messages.getString("UpdateProjectWizard.shellTitle.hasRefProj"); //$NON-NLS-1$
            } else {
                title = Messages.getString("UpdateProjectWizard.shellTitle"); //$NON-NLS-1$
            }
        }
        setWindowTitle(title);
    }

    @Override
    public void addPages() {
        // The option page is added first, so it is the starting page and the one Next leaves from.
        this.optionPage = new UpdateProjectOptionPage(PAGE_OPTION, this.version, this.hasUpdate, this.hasRefProj);
        addPage(this.optionPage);
        this.testPage = new UpdateProjectTestPage(PAGE_TEST, this.version, this.hasRefProj);
        addPage(this.testPage);
    }

    @Override
    public boolean canFinish() {
        // super.canFinish asks every page's isPageComplete. For the option page that runs isValid,
        // which refreshes isMigrate before it is read below, so this call must stay first.
        boolean defaultCanFinish = super.canFinish();
        IWizardPage currentPage = getContainer().getCurrentPage();
        if (currentPage == this.testPage) {
            return this.testPage.isPageComplete();
        }
        if (currentPage == this.optionPage) {
            // Only the migrate choice can finish from the option page; the test choice must go
            // through Next.
            if (this.optionPage.isMigrate()) {
                return true;
            }
            return false;
        }
        return defaultCanFinish;
    }

    public boolean isCancelled() {
        return this.cancelled;
    }

    public boolean isTest() {
        return this.optionPage.isTest();
    }

    @Override
    public boolean performCancel() {
        this.cancelled = true;
        return super.performCancel();
    }

    @Override
    public boolean performFinish() {
        // Finishing on the option page closes the wizard at once; the chosen option is handled by
        // whoever reads isTest afterwards.
        IWizardPage currentPage = getContainer().getCurrentPage();
        if (currentPage == this.testPage) {
            try {
                final AtomicBoolean succeed = new AtomicBoolean(false);
                final Exception[] ex = new Exception[1];
                // The test page's work runs forked and cancelable; its boolean result and any
                // exception are carried out through succeed and ex.
                getContainer().run(true, true, new IRunnableWithProgress() {

                    @Override
                    public void run(final IProgressMonitor monitor) {
                        try {
                            boolean isOk = UpdateProjectWizard.this.testPage.performFinish(monitor);
                            succeed.set(isOk);
                        } catch (Exception e) {
                            ex[0] = e;
                        }
                    }
                });
                if (ex[0] != null) {
                    throw ex[0];
                }
                return succeed.get();
            } catch (InterruptedException e) {
                return false;
            } catch (Exception e) {
                ExceptionHandler.process(e);
                return false;
            }
        }
        return true;
    }

    @Override
    public Color getBackgroundColor() {
        return this.backgroundColor;
    }

    @Override
    public Color getForegroundColor() {
        return this.foregroundColor;
    }

    /**
     * Fixed spacing values returned through ITalendWizard to the pages and the dialog.
     */
    @Override
    public int getHorizonPadding() {
        return 5;
    }

    @Override
    public int getVerticalPadding() {
        return 15;
    }

    @Override
    public int getVerticalMargin() {
        return 20;
    }

    @Override
    public int getHorizonMargin() {
        return 20;
    }

    @Override
    public boolean hideDefaultMessageArea() {
        return true;
    }
}
