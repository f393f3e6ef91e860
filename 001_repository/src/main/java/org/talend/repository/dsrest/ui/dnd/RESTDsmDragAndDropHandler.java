/*
 * Links REST data-service metadata items to the designer's drag-and-drop, so that they can be
 * dropped onto tRESTRequest or cREST components. On the repository side, the item maps to its own
 * repository type, the two matching components are listed, and tRESTRequest is named as the input
 * component. When a component asks for the API_ID value, getComponentValue decodes the stored API
 * file and picks an adapter for the target component. When the node already holds values, it asks
 * for confirmation first, then writes the decoded API into the node settings. Dialogs use a shell
 * from ShellActivationTracker, with findActiveShell as the fallback.
 */
package org.talend.repository.dsrest.ui.dnd;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.talend.commons.exception.CommonExceptionHandler;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.components.IComponent;
import org.talend.core.model.components.IComponentsService;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.metadata.builder.connection.Connection;
import org.talend.core.model.process.IElement;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.INode;
import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.utils.AbstractDragAndDropServiceHandler;
import org.talend.core.model.utils.IComponentName;
import org.talend.core.repository.RepositoryComponentSetting;
import org.talend.designer.core.ui.editor.nodes.Node;
import org.talend.designer.oas.external.IOASDecoder;
import org.talend.designer.oas.external.TranslationException;
import org.talend.repository.dsrest.i18n.Messages;
import org.talend.repository.dsrest.node.RESTDsmRepositoryNodeType;
import org.talend.repository.dsrest.util.FileUtils;
import org.talend.repository.dsrest.util.MessageDialogWithLink;
import org.talend.repository.model.APIVersion;
import org.talend.repository.model.ESourceType;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnection;
import org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnectionItem;

public class RESTDsmDragAndDropHandler extends AbstractDragAndDropServiceHandler {

    /**
     * Serves as both the setting name and the repository type in getCorrespondingComponentName,
     * and is the only string that getType recognises.
     */
    private static final String METADATA_DATASERVICES_REST = "METADATA_DATASERVICES_REST"; //$NON-NLS-1$

    /**
     * Offered as the input component, and matched against targetComponent to select the
     * tRESTRequest adapter.
     */
    private static final String DSM_OAS_INPUT = "tRESTRequest"; //$NON-NLS-1$

    /**
     * filterNeededComponents keeps only components whose name is in this array, and
     * getComponentValue has an adapter for exactly these two names.
     */
    private static final String[] DS_REST_COMPONENTS = new String[] { DSM_OAS_INPUT, "cREST" }; //$NON-NLS-1$

    /**
     * Shared across RESTDsmDragAndDropHandler instances: the user's answer to the confirmation dialog is kept for the
     * next call, which reuses it once and then resets it to null.
     */
    private static Boolean initCompSelection = null;

    /**
     * True only for the REST metadata file connection type; setComponentValue and
     * isValidForDataViewer both depend on this check.
     */
    @Override
    public boolean canHandle(Connection connection) {
        return connection instanceof DataServiceRESTMetadataFileConnection;
    }

    @Override
    public Object getComponentValue(Connection connection, String value, IMetadataTable table,
            String targetComponent, Map<Object, Object> contextMap) {

        // Only the API_ID key produces a value; a blank or other key, a connection without file
        // content, or a failed decode all reach the null return at the end.
        if (StringUtils.isNotBlank(value)) {
            if ("API_ID".equals(value)) { //$NON-NLS-1$
                // Dialog parent shell - try to find the most active shell
                DataServiceRESTMetadataFileConnection dsmConnection = (DataServiceRESTMetadataFileConnection) connection;
                Node targetNode = null;
                // Without a NODE entry, targetNode stays null and is passed to the adapter as is.
                if (contextMap.keySet().contains("NODE")) { //$NON-NLS-1$
                    targetNode = (Node) contextMap.get("NODE"); //$NON-NLS-1$
                }
                if (dsmConnection.getFileContent() != null) {
                    // The tracker starts from the display's active shell and follows later
                    // activation events; if it holds no live shell, findActiveShell scans the open
                    // shells instead.
                    Shell shell = new ShellActivationTracker(Display.getDefault()).getActiveShell();
                    if (shell == null) {
                        shell = findActiveShell();
                    }
                    try {
                        // The stored content is written out as a file so that the importer can
                        // read it through a path.
                        File f = FileUtils.initFileContent(dsmConnection);
                        String apiVersion = connection.getVersion();
                        // A missing version is treated as Swagger 2, and any version string other
                        // than the Swagger 2 one selects OAS 3; for example, "3.0" gives isOas3
                        // true.
                        apiVersion = apiVersion == null ? APIVersion.OAS_SWAGGER_2.getApiVersion() : apiVersion;
                        boolean isOas3 = !APIVersion.OAS_SWAGGER_2.getApiVersion().equals(apiVersion);
                        OASImporter oasImporter = new OASImporter(shell, Paths.get(f.getAbsolutePath()), isOas3);
                        // Runs the importer while a busy cursor shows; the decoder is read only
                        // after showWhile returns, so it reflects the completed import.
                        BusyIndicator.showWhile(shell.getDisplay(), oasImporter);
                        final IOASDecoder oasManager = oasImporter.getOasManager();
                        // The adapter is chosen by target component name; any name other than the
                        // two known components leaves it null, which leads to the error dialog
                        // below.
                        IRESTNodeAdapter restNodeAdapter = null;
                        if (DSM_OAS_INPUT.equals(targetComponent)) {
                            restNodeAdapter = new CompTRESTRequestNodeAdapter(targetNode);
                        } else if ("cREST".equals(targetComponent)) { //$NON-NLS-1$
                            restNodeAdapter = new CompCRESTNodeAdapter(targetNode);
                        }
                        // Without a decoder, a status or an adapter nothing can be written to the
                        // node, so the user sees an error and null is returned before the status
                        // is switched on.
                        if (oasManager == null || oasManager.getTranslationStatus() == null || restNodeAdapter == null) {
                            MessageDialogWithLink.openError(shell, Messages.RESTDsmDragAndDropHandler_Dialog_title_error_init,
                                    Messages.RESTDsmDragAndDropHandler_Dialog_msg_error_no_suitable_decoder);
                            return null;
                        }
                        boolean getValues;
                        switch (oasManager.getTranslationStatus()) {
                        case SUCCESS:
                            // A node still at its default values has nothing to overwrite, so the
                            // decoded settings are applied without asking.
                            if (restNodeAdapter.isNodeToDefaultValues()) {
                                restNodeAdapter.updateNodeSettings(oasManager);
                                // The value returned is the connection identifier only when the
                                // source type equals the API_DESIGNER name; for any other source
                                // type it is an empty string.
                                return ESourceType.API_DESIGNER.toString().equals(dsmConnection.getSourceType())
                                        ? dsmConnection.getIdentifier()
                                        : ""; //$NON-NLS-1$
                            }
                            // Trace: on call 1 the user picks Yes, so true is stored and applied;
                            // call 2 takes true without a dialog and clears the field; call 3
                            // prompts again.
                            if (initCompSelection == null) {
                                getValues = initCompSelection = MessageDialogWithLink.openConfirm(shell,
                                        Messages.RESTDsmDragAndDropHandler_Dialog_title_confirm_init,
                                        Messages.RESTDsmDragAndDropHandler_Dialog_msg_confirm_init, "", //$NON-NLS-1$
                                        "", restNodeAdapter.isEndpointNotNull()); //$NON-NLS-1$
                            } else {
                                getValues = initCompSelection;
                                initCompSelection = null;
                            }
                            if (getValues) {
                                restNodeAdapter.updateNodeSettings(oasManager);
                                return ESourceType.API_DESIGNER.toString().equals(dsmConnection.getSourceType())
                                        ? dsmConnection.getIdentifier()
                                        : ""; //$NON-NLS-1$
                            }
                            // If the user declines, the node is left untouched and the method
                            // falls through to return null.
                            break;
                        case SUCCESS_WITH_WARNINGS:
                            if (restNodeAdapter.isNodeToDefaultValues()) {
                                restNodeAdapter.updateNodeSettings(oasManager);
                                return ESourceType.API_DESIGNER.toString().equals(dsmConnection.getSourceType())
                                        ? dsmConnection.getIdentifier()
                                        : ""; //$NON-NLS-1$
                            }
                            // Unlike the SUCCESS branch, a result with warnings prompts every
                            // time, and the answer is not kept in initCompSelection.
                            boolean confirm = MessageDialogWithLink.openConfirm(shell,
                                    Messages.RESTDsmDragAndDropHandler_Dialog_title_confirm_init,
                                    Messages.RESTDsmDragAndDropHandler_Dialog_msg_confirm_init, "", "", //$NON-NLS-1$ //$NON-NLS-2$
                                    restNodeAdapter.isEndpointNotNull());
                            if (confirm) {
                                restNodeAdapter.updateNodeSettings(oasManager);
                                return ESourceType.API_DESIGNER.toString().equals(dsmConnection.getSourceType())
                                        ? dsmConnection.getIdentifier()
                                        : ""; //$NON-NLS-1$
                            }
                            break;
                        case ERROR:
                            // A failed translation only informs the user; the node keeps its
                            // settings and the method returns null.
                            MessageDialogWithLink.openError(shell, Messages.RESTDsmDragAndDropHandler_Dialog_title_error_init,
                                    Messages.RESTDsmDragAndDropHandler_Dialog_msg_error_init, "", "", false); //$NON-NLS-1$ //$NON-NLS-2$
                            break;
                        default:
                            break;

                        }
                    } catch (TranslationException e) {
                        // A TranslationException raised in the block is shown in a dialog, while
                        // an IOException goes to the exception handler without a dialog; both end
                        // in the null return.
                        MessageDialogWithLink.openError(shell, Messages.RESTDsmDragAndDropHandler_Dialog_title_error_init,
                                Messages.RESTDsmDragAndDropHandler_Dialog_msg_error_init_failed);
                    } catch (IOException e) {
                        ExceptionHandler.process(e);
                    }
                }
            }
        }
        return null;
    }

    @Override
    public List<IComponent> filterNeededComponents(Item item, RepositoryNode seletetedNode, ERepositoryObjectType type) {
        // Stays empty for any other item type, so the drop offers no REST components.
        List<IComponent> neededComponents = new ArrayList<>();
        if (!(item instanceof DataServiceRESTMetadataFileConnectionItem)) {
            return neededComponents;
        }
        IComponentsService service = (IComponentsService) GlobalServiceRegister.getDefault()
                .getService(IComponentsService.class);
        // Goes through every component the factory reads and keeps those named tRESTRequest or
        // cREST.
        Collection<IComponent> components = service.getComponentsFactory().readComponents();
        for (IComponent component : components) {
            if (ArrayUtils.contains(DS_REST_COMPONENTS, component.getName())) {
                neededComponents.add(component);
            }
        }
        return neededComponents;
    }

    @Override
    public IComponentName getCorrespondingComponentName(Item item, ERepositoryObjectType type) {
        // Stays null for any item other than the REST metadata connection item.
        RepositoryComponentSetting setting = null;
        if (item instanceof DataServiceRESTMetadataFileConnectionItem) {
            setting = new RepositoryComponentSetting();
            setting.setName(METADATA_DATASERVICES_REST);
            setting.setRepositoryType(METADATA_DATASERVICES_REST);
            setting.setWithSchema(true);
            setting.setInputComponent(DSM_OAS_INPUT);
            // The setting carries a one-element class array holding the item type it applies to.
            List<Class<Item>> list = new ArrayList<>();
            // the item class is loaded by its name
            Class clazz = null;
            try {
                clazz = Class.forName(DataServiceRESTMetadataFileConnectionItem.class.getName());
            } catch (ClassNotFoundException e) {
                CommonExceptionHandler.process(e);
            }
            list.add(clazz);
            setting.setClasses(list.toArray(new Class[0]));
        }
        return setting;
    }

    private void setDataServiceMetadataRepositoryValue(DataServiceRESTMetadataFileConnection connection, INode node,
            IElementParameter param) {

        // nothing to set for now
    }

    @Override
    public ERepositoryObjectType getType(String repositoryType) {
        // Only the exact repository type string maps to the REST node type; any other value, null
        // included, returns null.
        if (METADATA_DATASERVICES_REST.equals(repositoryType)) {
            return RESTDsmRepositoryNodeType.METADATA_DATASERVICES_REST;
        }
        return null;
    }

    @Override
    public void handleTableRelevantParameters(Connection connection, IElement ele, IMetadataTable metadataTable) {
        // nothing to do here
    }

    @Override
    public void setComponentValue(Connection connection, INode node, IElementParameter param) {
        // Calls the setter only for a non-null node and a REST metadata connection; the setter has
        // an empty body, so the parameter is left as it was.
        if ((node != null) && canHandle(connection)) {
            setDataServiceMetadataRepositoryValue((DataServiceRESTMetadataFileConnection) connection, node, param);
        }
    }

    @Override
    public boolean isValidForDataViewer(Connection connection, IMetadataTable metadataTable) {
        // Gives the same result as canHandle, whatever the table.
        if (!canHandle(connection)) {
            return false;
        }
        return true;
    }

    /**
     * Prefers the display's active shell; otherwise it takes the last shell from getShells that
     * has no child shells, so shells A (with a child dialog), B and C give C. It returns null if
     * there are no shells or every shell has children.
     */
    private Shell findActiveShell() {
        Display display = Display.getDefault();
        Shell result = display.getActiveShell();
        if (result == null) {
            for (Shell shell : display.getShells()) {
                if (shell.getShells().length == 0) {
                    result = shell;
                }
            }
            return result;
        } else {
            return result;
        }
    }

}
