/*
 * Runs the "create item" flow for a product id ("DI", "DQ" or "MAPPING") on the SWT UI thread and
 * returns a window return code. A DQ or MAPPING request is first checked against the permitted
 * feature list, and a license dialog is shown if the feature is missing. Next, the p2 service is
 * asked, inside a cancellable progress dialog, to offer any missing required features. Then the
 * perspective switch is queued, read-only users are stopped with a warning, and the code either
 * creates a DQ analysis or opens CreatingItemDialog for DI and MAPPING. The feature flags are
 * static and so shared by all instances, while the permitted feature list is cached per instance.
 */
package org.talend.repository.metadata.ui.creation;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.ITDQRepositoryService;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.runtime.Listener.IEventListener;
import org.talend.core.service.ICreatingItemService;
import org.talend.core.service.IStudioLiteP2Service;
import org.talend.repository.metadata.i18n.Messages;
import org.talend.repository.metadata.ui.creation.dialog.CreatingItemDialog;
import org.talend.repository.metadata.ui.creation.dialog.LicenseNotAvailableDialog;
import org.talend.repository.ui.creating.CreatingItemCategory;
import org.talend.repository.ui.dialog.AProgressMonitorDialogWithCancel;

public class CreatingItemService implements ICreatingItemService {


    private final static String DQ_FEATURE = "org.talend.lite.dq.feature.feature.group"; //$NON-NLS-1$

    private final static String TDM_FEATURE = "org.talend.lite.tdm.core.feature.feature.group"; //$NON-NLS-1$

    private static Boolean hasDQFeature = null;

    private static Boolean hasTDMFeature = null;

    private Collection<String> permittedFeatures = null;

    @Override
    public int openCreatingItemWizard(final String prodId, IEventListener listener, IProgressMonitor monitor) {
        // A one-element array lets the lambda write the result back. It starts at CANCEL, so every
        // early return inside the runnable ends up returning CANCEL.
        final int[] result = new int[1];
        result[0] = Window.CANCEL;

        // syncExec blocks the caller until the runnable finishes, so result[0] is final when it is
        // read at the end. The asyncExec tasks queued inside may run later, and nothing they do
        // changes the returned value.
        Display.getDefault().syncExec(() -> {
            // The lookup runs only while hasDQFeature is still null, and it fills both static
            // flags together. The first DQ or MAPPING call pays for the query, later calls reuse
            // the flags, and a "DI" call never triggers it.
            if (("DQ".equals(prodId) || "MAPPING".equals(prodId)) //$NON-NLS-1$ //$NON-NLS-2$
                    && hasDQFeature == null) {
                try {
                    hasDQFeature = hasFeature(DQ_FEATURE, monitor);
                    hasTDMFeature = hasFeature(TDM_FEATURE, monitor);
                } catch (Exception e) {
                    ExceptionHandler.process(e);
                }
            }
            if ("DQ".equals(prodId) && !hasDQFeature) { //$NON-NLS-1$
                LicenseNotAvailableDialog dialog = new LicenseNotAvailableDialog(Display.getDefault().getActiveShell(),
                        getMessageByProdId(prodId), prodId);
                dialog.open();
                result[0] = Window.CANCEL;

                return;
            }
            if ("MAPPING".equals(prodId) && !hasTDMFeature) { //$NON-NLS-1$
                LicenseNotAvailableDialog dialog = new LicenseNotAvailableDialog(Display.getDefault().getActiveShell(),
                        getMessageByProdId(prodId), prodId);
                dialog.open();
                result[0] = Window.CANCEL;

                return;
            }
            // For "DI" the required feature set is empty. A false result (the wizard reported
            // false, the check was cancelled, or it threw) cancels the flow here.
            if (checkRequiredFeatures(prodId) == false) {
                result[0] = Window.CANCEL;
                return;
            }



            // The perspective switch is queued rather than run now, so it happens after this
            // runnable has finished. Its failure is only logged and does not affect the result.
            Display.getDefault().asyncExec(() -> {
                try {
                    switchPerspective(prodId);
                } catch (WorkbenchException e) {
                    ExceptionHandler.process(e);
                }
            });

            // This check runs after the switch has been queued, so a read-only user still gets the
            // perspective change and then an asynchronous warning. The result stays CANCEL.
            if (ProxyRepositoryFactory.getInstance().isUserReadOnlyOnCurrentProject()) {
                Display.getDefault().asyncExec(() -> {
                    MessageDialog.openWarning(Display.getDefault().getActiveShell(),
                            Messages.getString("CreatingItemService.readOnly.title"), //$NON-NLS-1$
                            Messages.getString("CreatingItemService.readOnly.message")); //$NON-NLS-1$
                });
                return;
            }

            // The DQ analysis is created directly in this runnable, while the DI and MAPPING
            // dialog is opened through one more synchronous call.
            if ("DQ".equals(prodId) //$NON-NLS-1$
                    && GlobalServiceRegister.getDefault().isServiceRegistered(ITDQRepositoryService.class)) {
                ITDQRepositoryService service1 = (ITDQRepositoryService) GlobalServiceRegister.getDefault()
                        .getService(ITDQRepositoryService.class);
                // For DQ the return code comes from the analysis creation itself. If the
                // repository service is not registered, the result remains CANCEL.
                result[0] = service1.createNewAnalysis(true, listener);
            }

            if ("DI".equals(prodId) || "MAPPING".equals(prodId)) { //$NON-NLS-1$ //$NON-NLS-2$

                final CreatingItemCategory category = getCategoryByProdId(prodId);
                // This is already on the UI thread, so the nested syncExec runs the dialog
                // immediately. The dialog's open() code becomes the method result.
                Display.getDefault().syncExec(() -> {
                    final Shell parent = Display.getDefault().getActiveShell();
                    CreatingItemDialog dialog = new CreatingItemDialog(parent, category, listener);
                    result[0] = dialog.open();
                });
            }

        });

        return result[0];
    }

    /**
     * "MAPPING" and "DQ" get their own perspectives, and any other id gets the default one.
     * Without an active workbench window, nothing is switched.
     */
    private void switchPerspective(String prodId) throws WorkbenchException {
        String perspectiveID = null;
        if ("MAPPING".equals(prodId)) { //$NON-NLS-1$
            perspectiveID = "com.oaklandsw.transform.perspective";//$NON-NLS-1$
        } else {
            if ("DQ".equals(prodId)) { //$NON-NLS-1$
                perspectiveID = "org.talend.dataprofiler.DataProfilingPerspective";//$NON-NLS-1$
            } else {
                perspectiveID = "org.talend.rcp.perspective";//$NON-NLS-1$
            }
        }
        final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (window == null) {
            return;
        }
        PlatformUI.getWorkbench().showPerspective(perspectiveID, window);
    }

    /**
     * The required set holds one feature for "DQ" or "MAPPING" and is empty otherwise.
     * showMissingFeatureWizard runs inside a cancellable progress dialog, with "create" as its
     * context argument.
     */
    private boolean checkRequiredFeatures(String prodId) {
        Set<IStudioLiteP2Service.IInstallableUnitInfo> allRequiredFeatures = new HashSet<>();
        if ("DQ".equals(prodId)) { //$NON-NLS-1$
            allRequiredFeatures.add(new InstallableUnitInfo(DQ_FEATURE));
        }
        if ("MAPPING".equals(prodId)) { //$NON-NLS-1$
            allRequiredFeatures.add(new InstallableUnitInfo(TDM_FEATURE));
        }

        final IStudioLiteP2Service p2Service = IStudioLiteP2Service.get();

        // hasChecked carries the wizard's answer out of the anonymous class. It stays false if the
        // task throws or never completes.
        final boolean[] hasChecked = new boolean[1];

        AProgressMonitorDialogWithCancel<Boolean> dialogWithCancel = new AProgressMonitorDialogWithCancel<Boolean>(Display.getDefault()
                .getActiveShell()) {

            @Override
            protected Boolean runWithCancel(IProgressMonitor monitor) throws Throwable {
                hasChecked[0] = p2Service.showMissingFeatureWizard(monitor, allRequiredFeatures, "create");//$NON-NLS-1$
                return hasChecked[0];

            }
        };

        String executingMessage = Messages
                .getString("CreatingItemService_ProgressDialog_WaitingCheckRequiredFeature");//$NON-NLS-1$
        String waitingFinishMessage = Messages.getString("CreatingItemService_ProgressDialog_WaitingCheckFeatureStatus"); //$NON-NLS-1$

        try {
            // An exception raised inside the task is reported through getExecuteException and
            // rewrapped here, so the one catch block logs it. In that case the method returns
            // false.
            dialogWithCancel.run(executingMessage, waitingFinishMessage, true, IProgressMonitor.UNKNOWN);
            Throwable executeException = dialogWithCancel.getExecuteException();
            if (executeException != null) {
                throw new Exception(executeException);
            }
        } catch (Exception ex) {
            ExceptionHandler.process(ex);
        }
        return hasChecked[0];
    }

    /**
     * A minimal installable-unit descriptor that only carries a feature id, used to build the
     * required feature set.
     */
    class InstallableUnitInfo implements IStudioLiteP2Service.IInstallableUnitInfo {

        private String id;

        public InstallableUnitInfo(String id) {
            this.id = id;
        }

        @Override
        public String getId() {
            return this.id;
        }
    }

    /**
     * Unknown ids fall back to DATA_INTEGRATION. Only "DI" and "MAPPING" reach this method.
     */
    private CreatingItemCategory getCategoryByProdId(final String prodId) {
        if ("DI".equals(prodId)) { //$NON-NLS-1$
            return CreatingItemCategory.DATA_INTEGRATION;
        }
        if ("DQ".equals(prodId)) { //$NON-NLS-1$
            return CreatingItemCategory.DATA_QUALITY;
        }
        if ("MAPPING".equals(prodId)) { //$NON-NLS-1$
            return CreatingItemCategory.DATA_MAPPING;
        }

        return CreatingItemCategory.DATA_INTEGRATION;
    }

    /**
     * Supplies the license dialog text. Ids other than "DQ" and "MAPPING" get an empty string.
     */
    private String getMessageByProdId(final String prodId) {
        if ("DQ".equals(prodId)) { //$NON-NLS-1$
            return Messages.getString("LicenseNotAvailableDialog.label_dq_not_available"); //$NON-NLS-1$
        }
        if ("MAPPING".equals(prodId)) { //$NON-NLS-1$
            return Messages.getString("LicenseNotAvailableDialog.label_dm_not_available"); //$NON-NLS-1$
        }

        return ""; //$NON-NLS-1$
    }

    /**
     * The permitted list is fetched on the first call and reused for later feature ids. If the
     * fetch throws, the field stays null, so the next call tries again.
     */
    private boolean hasFeature(String featureID, IProgressMonitor monitor) throws Exception {
        if (permittedFeatures == null) {
            permittedFeatures = IStudioLiteP2Service.get().getPermittedFeatures(monitor);
        }
        return permittedFeatures.contains(featureID);
    }


}
