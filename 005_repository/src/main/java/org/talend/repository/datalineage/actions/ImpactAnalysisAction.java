/*
 * Decides whether the impact analysis action in the repository tree is enabled for the current
 * selection and, when run, shows the impact analysis view for the chosen element. init receives
 * the selection and sets the enabled state from the element's node type and repository object
 * type. For most repository elements it consults getWorkedItemType, which builds the supported
 * types from a fixed list plus types supplied by optional registered services. doRun takes the
 * current repository node or the raw selection element, finds or opens the view by its id, then
 * passes the element to it, starts the analysis and focuses it.
 */
package org.talend.repository.datalineage.actions;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.talend.commons.ui.runtime.exception.ExceptionHandler;
import org.talend.commons.ui.runtime.image.EImage;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.CorePlugin;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.PluginChecker;
import org.talend.core.hadoop.IHCatalogService;
import org.talend.core.hadoop.IHDFSService;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.routines.RoutinesUtil;
import org.talend.core.runtime.services.IGenericService;
import org.talend.core.service.INOSQLService;
import org.talend.core.service.ITransformService;
import org.talend.core.ui.ICDCProviderService;
import org.talend.core.ui.IJSONProviderService;
import org.talend.repository.datalineage.ui.view.ImpactAnalysisView;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.ui.actions.AContextualAction;

public class ImpactAnalysisAction extends AContextualAction {

    /**
     * The label and tooltip use the same fixed text, and the icon is the refresh image.
     */
    public ImpactAnalysisAction() {
        this.setText("Impact Analysis"); //$NON-NLS-1$
        this.setToolTipText("Impact Analysis"); //$NON-NLS-1$
        this.setImageDescriptor(ImageProvider.getImageDesc(EImage.REFRESH_ICON));
    }

    /**
     * Builds a new set on each call, so a caller may change it without affecting others. Its
     * contents can differ between calls, because each optional service below adds its type only if
     * it is registered at that moment.
     */
    public static Set<ERepositoryObjectType> getWorkedItemType() {
        final Set<ERepositoryObjectType> itemTypes = new HashSet<ERepositoryObjectType>();
        itemTypes.add(ERepositoryObjectType.JOBLET);
        itemTypes.add(ERepositoryObjectType.SPARK_JOBLET);
        itemTypes.add(ERepositoryObjectType.SPARK_STREAMING_JOBLET);
        itemTypes.add(ERepositoryObjectType.PROCESS);
        itemTypes.add(ERepositoryObjectType.CONTEXT);
        itemTypes.add(ERepositoryObjectType.SQLPATTERNS);
        itemTypes.add(ERepositoryObjectType.METADATA_CONNECTIONS);
        itemTypes.add(ERepositoryObjectType.METADATA_MDMCONNECTION);
        itemTypes.add(ERepositoryObjectType.METADATA_SAPCONNECTIONS);
        itemTypes.add(ERepositoryObjectType.METADATA_FILE_DELIMITED);
        itemTypes.add(ERepositoryObjectType.METADATA_FILE_EBCDIC);
        itemTypes.add(ERepositoryObjectType.METADATA_FILE_EXCEL);
        itemTypes.add(ERepositoryObjectType.METADATA_FILE_LDIF);
        itemTypes.add(ERepositoryObjectType.METADATA_FILE_POSITIONAL);
        itemTypes.add(ERepositoryObjectType.METADATA_FILE_REGEXP);
        itemTypes.add(ERepositoryObjectType.METADATA_FILE_XML);
        itemTypes.add(ERepositoryObjectType.METADATA_FILE_HL7);
        itemTypes.add(ERepositoryObjectType.METADATA_FILE_FTP);
        itemTypes.add(ERepositoryObjectType.METADATA_FILE_LINKRULES);
        itemTypes.add(ERepositoryObjectType.METADATA_FILE_RULES);
        itemTypes.add(ERepositoryObjectType.METADATA_VALIDATION_RULES);
        itemTypes.add(ERepositoryObjectType.METADATA_LDAP_SCHEMA);
        itemTypes.add(ERepositoryObjectType.METADATA_WSDL_SCHEMA);
        itemTypes.add(ERepositoryObjectType.METADATA_SALESFORCE_SCHEMA);
        itemTypes.add(ERepositoryObjectType.METADATA_GENERIC_SCHEMA);
        itemTypes.add(ERepositoryObjectType.METADATA_EDIFACT);
        itemTypes.add(ERepositoryObjectType.ROUTINES);
        itemTypes.add(ERepositoryObjectType.RESOURCES);
        itemTypes.add(ERepositoryObjectType.ROUTINESJAR);
        itemTypes.add(ERepositoryObjectType.BEANSJAR);
        itemTypes.add(ERepositoryObjectType.METADATA_TACOKIT_JDBC);

        // Each optional service is checked the same way: its type is added only when the service
        // is registered and the lookup returns non-null, so a missing plugin simply leaves that
        // type out.
        if (GlobalServiceRegister.getDefault().isServiceRegistered(IJSONProviderService.class)) {
            IJSONProviderService jsonService = (IJSONProviderService) GlobalServiceRegister.getDefault()
                    .getService(IJSONProviderService.class);
            if (jsonService != null) {
                itemTypes.add(jsonService.getJSONRepositoryType());
            }
        }

        if (GlobalServiceRegister.getDefault().isServiceRegistered(INOSQLService.class)) {
            INOSQLService nosqlService = (INOSQLService) GlobalServiceRegister.getDefault().getService(INOSQLService.class);
            if (nosqlService != null) {
                itemTypes.add(nosqlService.getNOSQLRepositoryType());
            }
        }

        if (GlobalServiceRegister.getDefault().isServiceRegistered(IHCatalogService.class)) {
            IHCatalogService cataloglService = (IHCatalogService) GlobalServiceRegister.getDefault()
                    .getService(IHCatalogService.class);
            if (cataloglService != null) {
                itemTypes.add(cataloglService.getHCatalogType());
            }

        }

        if (GlobalServiceRegister.getDefault().isServiceRegistered(IHDFSService.class)) {
            IHDFSService hdfsService = (IHDFSService) GlobalServiceRegister.getDefault().getService(IHDFSService.class);
            if (hdfsService != null) {
                itemTypes.add(hdfsService.getHDFSType());
            }
        }

        if (GlobalServiceRegister.getDefault().isServiceRegistered(IGenericService.class)) {
            IGenericService wizardService = (IGenericService) GlobalServiceRegister.getDefault()
                    .getService(IGenericService.class);
            if (wizardService != null) {
                // Each generic type name is turned into a repository type by name, and a name that
                // resolves to null is skipped instead of being added.
                List<String> genericTypeNames = wizardService.getGenericTypeNames();
                for (String genericType : genericTypeNames) {
                    ERepositoryObjectType repObjType = ERepositoryObjectType.valueOf(genericType);
                    if (repObjType != null) {
                        itemTypes.add(repObjType);
                    }
                }
            }
        }

        return itemTypes;
    }

    @Override
    public void init(TreeViewer viewer, IStructuredSelection selection) {
        // The action works only when exactly one element is selected. Any other selection disables
        // it and returns before the element is examined.
        boolean canWork = !selection.isEmpty() && selection.size() == 1;
        Object o = selection.getFirstElement();
        if (!canWork) {
            this.setEnabled(false);
            return;
        }
        CorePlugin.getDefault().getProxyRepositoryFactory();
        if (o instanceof RepositoryNode) {
            final RepositoryNode node = (RepositoryNode) o;
            // Only REPOSITORY_ELEMENT nodes can enable the action. Folders and every other node
            // type fall to the default branch.
            switch (node.getType()) {
            case REPOSITORY_ELEMENT:
                ERepositoryObjectType objectType = node.getObjectType();
                // Tables and columns keep canWork true from the selection check. The CDC branch
                // below can only turn it off, and only when the CDC plugin is loaded.
                if (ERepositoryObjectType.METADATA_CON_TABLE == objectType
                        || ERepositoryObjectType.METADATA_CON_COLUMN == objectType) {
                    // CDC subscriber tables are excluded from impact analysis
                    if (PluginChecker.isCDCPluginLoaded()) {
                        ICDCProviderService cdcService = (ICDCProviderService) GlobalServiceRegister.getDefault().getService(
                                ICDCProviderService.class);
                        if (cdcService != null && (cdcService.isSubscriberTableNode(node) || cdcService
                                .isSystemSubscriberTable(node))) {
                            canWork = false;
                        }
                    }
                } else if (ERepositoryObjectType.METADATA_CON_QUERY == objectType
                        || ERepositoryObjectType.MDM_CONCEPT == objectType
                        || ERepositoryObjectType.METADATA_SAP_FUNCTION == objectType
                        || ERepositoryObjectType.METADATA_CON_CDC == objectType) {
                    canWork = true;
                } else if (ERepositoryObjectType.ROUTINES.equals(objectType)
                        && RoutinesUtil.isInnerCodes(node.getObject().getProperty())) {
                    canWork = false;
                } else {
                    // Every other type is enabled only if it is in the supported set. For example,
                    // PROCESS enables the action, while a type that no service contributes
                    // disables it.
                    Set<ERepositoryObjectType> itemTypes = getWorkedItemType();
                    if (itemTypes.contains(objectType)) {
                        canWork = true;
                    } else {
                        canWork = false;
                    }
                }
                break;
            default:
                canWork = false;
            }
        } else {
            // Anything that is not a RepositoryNode starts disabled. Only a workspace file that
            // the transform service maps to MAPS, DSQL_MAPS or STRUCTURES can enable the action.
            canWork = false;
            if (o instanceof IFile) {
                IFile transformNode = (IFile) o;
                ITransformService transformService = ITransformService.get();
                if (transformService != null) {
                    ERepositoryObjectType transformObjectType = transformService.getTransformRepositoryObjectType(transformNode);
                    if (transformObjectType != null && (transformObjectType.equals(ERepositoryObjectType.MAPS)
                            || transformObjectType.equals(ERepositoryObjectType.DSQL_MAPS)
                            || transformObjectType.equals(ERepositoryObjectType.STRUCTURES))) {
                        // Even a matching map or structure stays disabled when
                        // isOtherProjectsMapper reports it for this selection.
                        if (!isOtherProjectsMapper(selection)) {
                            canWork = true;
                        }
                    }
                }
            }
        }
        this.setEnabled(canWork);
    }

    @Override
    protected void doRun() {
        // The current repository node comes first, and the raw selection element is the fallback,
        // as for a selected IFile. If neither is available there is nothing to analyse, so the
        // action ends.
        Object node = getCurrentRepositoryNode();
        if (node == null) {
            node = getSelectionElement();
        }
        if (node == null) {
            return;
        }

        // Without an active window or page there is nowhere to show the view, so the action ends
        // without any message.
        IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (activeWorkbenchWindow == null) {
            return;
        }

        IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
        if (activePage == null) {
            return;
        }

        // An open view is reused. Otherwise the view is opened, and if that fails the exception is
        // reported and view stays null, so the block below is skipped.
        IViewPart view = activePage.findView("org.talend.repository.datalineage.ImpactAnalysisView");
        if (view == null) {
            try {
                view = activePage.showView("org.talend.repository.datalineage.ImpactAnalysisView");
            } catch (PartInitException e) {
                ExceptionHandler.process(e);
            }
        }

        // The view is brought to the front and given the selected element, then asked to run the
        // analysis, and finally focused.
        if (view != null && view instanceof ImpactAnalysisView) {
            ImpactAnalysisView iaView = (ImpactAnalysisView) view;
            activePage.bringToTop(iaView);
            iaView.refresh(node);
            iaView.analysis();
            iaView.setFocus();
        }
    }
}
