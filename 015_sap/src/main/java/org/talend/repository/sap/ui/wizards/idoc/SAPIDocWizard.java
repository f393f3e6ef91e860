/*
 * Builds a one-page wizard that creates or edits an SAP IDoc unit belonging to a connection item.
 * When editing, the constructor snapshots the unit's editable attributes, and performCancel writes
 * them back before the superclass cancel runs. performFinish also behaves differently by mode. In
 * edit mode it pushes a repository update for each IDoc of the page's connection whose name
 * matches the edited unit, then updates the connection item. In creation mode it saves the
 * repository object's item through the proxy repository factory and closes the lock strategy that
 * the constructor opened.
 */
package org.talend.repository.sap.ui.wizards.idoc;

import org.apache.log4j.Logger;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.metadata.builder.connection.SAPIDocUnit;
import org.talend.core.model.properties.ConnectionItem;
import org.talend.core.model.update.RepositoryUpdateManager;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.metadata.managment.ui.wizard.CheckLastVersionRepositoryWizard;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.sap.i18n.Messages;

public class SAPIDocWizard extends CheckLastVersionRepositoryWizard implements INewWizard {

    private static Logger log = Logger.getLogger(SAPIDocWizard.class);

    private SAPIDocPage sapIDocPage;

    /**
     * The unit shown on the page and changed there in place; it is final so performCancel restores
     * the same instance that was snapshotted.
     */
    private final SAPIDocUnit iDocUnit;

    private EList iDoc;

    /**
     * Repository node passed through to the page; the wizard itself does not read it.
     */
    private RepositoryNode node;

    /* Save original value. */
    private String originalLabel;

    private String originalName;

    private String originalGatewayService;

    private String originalProgramId;

    private boolean originalIsUseXML;

    private boolean originalIsUseHTML;

    private String originalXMLFile;

    private String origianlHTMLFile;

    public SAPIDocWizard(IWorkbench workbench, RepositoryNode node, boolean creation, ConnectionItem connectionItem,
            SAPIDocUnit iDocUnit, String[] existingNames, boolean forceReadOnly) {
        super(workbench, creation, forceReadOnly);
        this.connectionItem = connectionItem;

        this.iDocUnit = iDocUnit;
        this.node = node;
        this.existingNames = existingNames;

        // When editing, snapshot the eight editable attributes of the unit so performCancel can
        // put them back. When creating, nothing is saved and cancel restores nothing.
        if (!creation) {
            originalLabel = iDocUnit.getLabel();
            originalName = iDocUnit.getName();
            originalGatewayService = iDocUnit.getGatewayService();
            originalProgramId = iDocUnit.getProgramId();
            originalIsUseXML = iDocUnit.isUseXmlOutput();
            originalIsUseHTML = iDocUnit.isUseHtmlOutput();
            originalXMLFile = iDocUnit.getXmlFile();
            origianlHTMLFile = iDocUnit.getHtmlFile();
        }
        // Opened once here; only the successful creation path of performFinish calls
        // closeLockStrategy.
        initLockStrategy();
    }

    /**
     * This method is used to add wizard pages.
     * <p>
     * Sets the default page completion to true.
     * </p>
     * 
     * @see IWizard#addPages()
     */
    @Override
    public void addPages() {
        setWindowTitle(Messages.getString("SAPIDocWizard.windowTitle")); //$NON-NLS-1$

        // The page receives the repository editability flag, so a read-only object opens a page
        // that cannot be changed.
        sapIDocPage = new SAPIDocPage(connectionItem, node, iDocUnit, isRepositoryObjectEditable());
        sapIDocPage.setDescription("SAP IDoc");
        sapIDocPage.setTitle("SAP IDoc");
        // The page starts complete so Finish is enabled at once; performFinish still checks
        // isPageComplete and returns false if the page later marked itself incomplete.
        sapIDocPage.setPageComplete(true);
        addPage(sapIDocPage);
    }

    /**
     * This method is called when 'Finish' button is pressed in the wizard. Updates the edited IDoc or saves the new
     * item.
     * 
     * @see IWizard#performFinish()
     */
    public boolean performFinish() {

        if (sapIDocPage.isPageComplete()) {
            IProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();

            if (!creation) {
                // The lookup uses the connection held by the page's form, and units are matched by
                // name against the edited unit's current name. Elements that are not SAPIDocUnit
                // are skipped, and every unit with the same name is updated.
                EList iDocs = sapIDocPage.getForm().getConnection().getIDocs();
                for (Object iDoc : iDocs) {
                    if (iDoc instanceof SAPIDocUnit) {
                        SAPIDocUnit sapIDocUnit = (SAPIDocUnit) iDoc;
                        String name = sapIDocUnit.getName();
                        if (name.equals(iDocUnit.getName())) {
                            RepositoryUpdateManager.updateSAPIDoc(sapIDocUnit);
                        }
                    }
                }

                try {
                    // Any exception from updating the item is printed and turns into false, which
                    // keeps the wizard open.
                    updateConnectionItem();
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

            } else {
                try {
                    // On a PersistenceException the method returns false before closeLockStrategy,
                    // so the lock stays open while the wizard remains.
                    factory.save(repositoryObject.getProperty().getItem());
                } catch (PersistenceException e) {
                    e.printStackTrace();
                    return false;
                }
                closeLockStrategy();
            }

            return true;
        }

        // An incomplete page never saves anything.
        return false;
    }

    /**
     * @see IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
     */
    public void init(IWorkbench workbench, IStructuredSelection selection) {
    }

    /**
     * Get the selected item connection.
     * 
     * @return Connection
     */
    @Override
    public ConnectionItem getConnectionItem() {
        return this.connectionItem;
    }

    @Override
    public boolean performCancel() {
        // Only edit mode has snapshots to restore. All eight attributes go back before the
        // superclass cancel runs.
        if (!creation) {
            iDocUnit.setLabel(originalLabel);
            iDocUnit.setName(originalName);
            iDocUnit.setGatewayService(originalGatewayService);
            iDocUnit.setProgramId(originalProgramId);
            iDocUnit.setUseXmlOutput(originalIsUseXML);
            iDocUnit.setUseHtmlOutput(originalIsUseHTML);
            iDocUnit.setXmlFile(originalXMLFile);
            iDocUnit.setHtmlFile(origianlHTMLFile);
        }
        // Restoring first means that whatever the superclass cancel does sees the unit in its
        // original state.
        return super.performCancel();
    }

}
