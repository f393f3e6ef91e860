/*
 * A repository context-menu paste action that converts jobs copied in the repository tree between
 * standard jobs and streaming jobs. init enables it only when exactly one folder node is selected
 * and the clipboard (LocalSelectionTransfer) holds a node of the other kind: a copied standard job
 * over a streaming folder, or a copied streaming job over a standard job folder. doRun repeats
 * that check, chooses the direction and passes every copied node to the converter service
 * registered for CONVERTER_FOR_STORM. The kind of copied content is judged from the first
 * clipboard element only.
 */
package org.talend.repository.streaming.actions;

import java.util.List;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.talend.commons.ui.runtime.image.EImage;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.designer.core.convert.IProcessConvertService;
import org.talend.designer.core.convert.ProcessConvertManager;
import org.talend.designer.core.convert.ProcessConverterType;
import org.talend.repository.model.IRepositoryNode.ENodeType;
import org.talend.repository.model.IRepositoryNode.EProperties;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.streaming.i18n.Messages;
import org.talend.repository.streaming.model.StreamingProcessRepositoryObjectType;
import org.talend.repository.ui.actions.AContextualAction;

public class ConvertSteamingProcessAction extends AContextualAction {

    /**
     * The same localized label serves as both menu text and tooltip.
     */
    private static final String ACT_PASTE_JOB_TO_MR = Messages.getString("PasteProcessToStormAction.act.pasteProcessToStorm"); //$NON-NLS-1$

    public ConvertSteamingProcessAction() {
        super();
        setText(ACT_PASTE_JOB_TO_MR);
        setToolTipText(ACT_PASTE_JOB_TO_MR);
        setImageDescriptor(ImageProvider.getImageDesc(EImage.PASTE_ICON));
    }

    @Override
    public void init(TreeViewer viewer, IStructuredSelection selection) {
        boolean isActEnable = false;
        // Anything other than exactly one selected element leaves the action disabled.
        if (selection != null && selection.size() == 1) {
            Object obj = selection.getFirstElement();
            if (obj instanceof RepositoryNode) {
                RepositoryNode repNode = (RepositoryNode) obj;
                ENodeType nodeType = repNode.getType();
                // Only system or simple folders qualify; selecting an item or any other node type
                // keeps the action disabled.
                switch (nodeType) {
                case SYSTEM_FOLDER:
                case SIMPLE_FOLDER:
                    // CONTENT_TYPE gives the kind of object the folder holds, which decides the
                    // direction of the conversion.
                    ERepositoryObjectType repObjType = (ERepositoryObjectType) repNode
                            .getProperties(EProperties.CONTENT_TYPE);
                    if (StreamingProcessRepositoryObjectType.streamingProcessType.equals(repObjType)) {
                        if (isCommonProcessCopied()) {
                            isActEnable = true;
                        }
                    } else if (ERepositoryObjectType.PROCESS.equals(repObjType) && isStormProcessCopied()) {
                        isActEnable = true;
                    }
                    break;
                default:
                    break;
                }
            }
        }
        setEnabled(isActEnable);
    }

    /**
     * True only when the first copied node is a standard job.
     */
    private boolean isCommonProcessCopied() {
        boolean isJobCopied = false;
        ERepositoryObjectType repObjType = extractRepositoryNodeTypeCopied();
        if (repObjType != null && ERepositoryObjectType.PROCESS.equals(repObjType)) {
            isJobCopied = true;
        }
        return isJobCopied;
    }

    /**
     * True only when the first copied node is a streaming job.
     */
    private boolean isStormProcessCopied() {
        boolean isMRCopied = false;
        ERepositoryObjectType repObjType = extractRepositoryNodeTypeCopied();
        if (repObjType != null && StreamingProcessRepositoryObjectType.streamingProcessType.equals(repObjType)) {
            isMRCopied = true;
        }
        return isMRCopied;
    }

    /**
     * Returns null when the clipboard selection is not a TreeSelection, is empty, or starts with
     * something other than a RepositoryNode. Only the first element counts: with clipboard
     * [standard job A, streaming job B] pasted into a streaming folder, the check passes on A and
     * both A and B are then sent to convertFromProcess.
     */
    private ERepositoryObjectType extractRepositoryNodeTypeCopied() {
        ERepositoryObjectType repObjType = null;
        ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();
        if (selection instanceof TreeSelection) {
            TreeSelection selectionInClipboard = (TreeSelection) selection;
            if (selectionInClipboard != null && !selectionInClipboard.isEmpty()) {
                Object obj = selectionInClipboard.getFirstElement();
                if (obj instanceof RepositoryNode) {
                    RepositoryNode repNode = (RepositoryNode) obj;
                    repObjType = repNode.getObjectType();
                }
            }
        }
        return repObjType;
    }

    @Override
    protected void doRun() {
        // The converter service is looked up again on each run instead of being kept in a field.
        IProcessConvertService mrConvertService = ProcessConvertManager.getInstance()
                .extractConvertService(ProcessConverterType.CONVERTER_FOR_STORM);
        // The casts rely on init having enabled the action only for a single RepositoryNode
        // selection.
        IStructuredSelection selection = (IStructuredSelection) getSelection();
        RepositoryNode targetNode = (RepositoryNode) selection.getFirstElement();
        ENodeType targetNodeType = targetNode.getType();
        switch (targetNodeType) {
        case SYSTEM_FOLDER:
        case SIMPLE_FOLDER:
            ERepositoryObjectType repObjType = (ERepositoryObjectType) targetNode.getProperties(EProperties.CONTENT_TYPE);
            // The type checks are run again because the clipboard may have changed since init
            // enabled the action.
            if (repObjType != null) {
                if (StreamingProcessRepositoryObjectType.streamingProcessType.equals(repObjType)) {
                    if (isCommonProcessCopied()) {
                        this.convertProcessToStormProcess(mrConvertService, targetNode);
                    }
                } else if (ERepositoryObjectType.PROCESS.equals(repObjType) && isStormProcessCopied()) {
                    this.convertStormProcessToProcess(mrConvertService, targetNode);
                }
            }
            break;
        default:
            break;
        }
    }

    private void convertProcessToStormProcess(IProcessConvertService mrConvertService, RepositoryNode targetNode) {
        // The cast relies on doRun calling this only after extractRepositoryNodeTypeCopied has
        // seen a TreeSelection.
        TreeSelection selectionInClipboard = (TreeSelection) LocalSelectionTransfer.getTransfer().getSelection();
        if (selectionInClipboard != null && !selectionInClipboard.isEmpty()) {
            List<RepositoryNode> list = selectionInClipboard.toList();
            if (list != null && !list.isEmpty()) {
                // Each clipboard element is treated as a RepositoryNode through the raw list and
                // converted in clipboard order into targetNode.
                for (RepositoryNode sourceNode : list) {
                    IRepositoryViewObject repViewObj = sourceNode.getObject();
                    Item sourceItem = repViewObj.getProperty().getItem();
                    mrConvertService.convertFromProcess(sourceItem, repViewObj, targetNode);
                }
            }
        }
    }

    private void convertStormProcessToProcess(IProcessConvertService mrConvertService, RepositoryNode targetNode) {
        TreeSelection selectionInClipboard = (TreeSelection) LocalSelectionTransfer.getTransfer().getSelection();
        if (selectionInClipboard != null && !selectionInClipboard.isEmpty()) {
            List<RepositoryNode> list = selectionInClipboard.toList();
            if (list != null && !list.isEmpty()) {
                for (RepositoryNode sourceNode : list) {
                    IRepositoryViewObject repViewObj = sourceNode.getObject();
                    Item sourceItem = repViewObj.getProperty().getItem();
                    // Mirrors convertProcessToStormProcess but calls convertToProcess, turning
                    // each copied streaming job into a standard job under targetNode.
                    mrConvertService.convertToProcess(sourceItem, repViewObj, targetNode);
                }
            }
        }
    }
}
