/*
 * A context-menu paste action that converts copied repository job nodes into the type of the
 * target folder: standard jobs into Storm processes, or Storm processes back into standard jobs.
 * init enables it only when a single system or simple folder is selected whose content type is the
 * opposite of the first node held in LocalSelectionTransfer. doRun repeats that check, gets the
 * Storm converter from ProcessConvertManager, and passes each copied node's item and view object
 * to the matching conversion. Only the first copied element's type is inspected.
 */
package org.talend.repository.storm.actions;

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
import org.talend.repository.storm.i18n.Messages;
import org.talend.repository.storm.model.StormProcessRepositoryObjectType;
import org.talend.repository.ui.actions.AContextualAction;

public class ConvertStormProcessAction extends AContextualAction {

    /**
     * A single label, read once when the class loads, serves as both text and tooltip.
     */
    private static final String ACT_PASTE_JOB_TO_STORM = Messages.getString("PasteProcessToStormAction.act.pasteProcessToStorm"); //$NON-NLS-1$

    public ConvertStormProcessAction() {
        super();

        this.setText(ACT_PASTE_JOB_TO_STORM);
        this.setToolTipText(ACT_PASTE_JOB_TO_STORM);
        this.setImageDescriptor(ImageProvider.getImageDesc(EImage.PASTE_ICON));
    }

    @Override
    public void init(TreeViewer viewer, IStructuredSelection selection) {
        boolean isActEnable = false;
        if (selection == null || selection.size() != 1) {
            setEnabled(isActEnable);
            return;
        }
        Object obj = selection.getFirstElement();
        if (obj instanceof RepositoryNode) {
            RepositoryNode repNode = (RepositoryNode) obj;
            ENodeType nodeType = repNode.getType();
            switch (nodeType) {
            case SYSTEM_FOLDER:
            case SIMPLE_FOLDER:
                // The CONTENT_TYPE property is cast to ERepositoryObjectType; a null value matches
                // neither branch, so the action stays disabled.
                ERepositoryObjectType repObjType = (ERepositoryObjectType) repNode.getProperties(EProperties.CONTENT_TYPE);
                if (StormProcessRepositoryObjectType.stormProcessType.equals(repObjType)) {
                    if (this.isCommonProcessCopied()) {
                        isActEnable = true;
                    }
                } else if (ERepositoryObjectType.PROCESS.equals(repObjType)) {
                    if (this.isStormProcessCopied()) {
                        isActEnable = true;
                    }
                }
                break;
            default:
                break;
            }
        }

        setEnabled(isActEnable);
    }

    /**
     * True only when the first copied node has the standard PROCESS type.
     */
    private boolean isCommonProcessCopied() {
        boolean isJobCopied = false;
        ERepositoryObjectType repObjType = this.extractRepositoryNodeTypeCopied();
        if (repObjType != null && ERepositoryObjectType.PROCESS.equals(repObjType)) {
            isJobCopied = true;
        }
        return isJobCopied;
    }

    /**
     * True only when the first copied node has the Storm process type.
     */
    private boolean isStormProcessCopied() {
        boolean isStormCopied = false;
        ERepositoryObjectType repObjType = this.extractRepositoryNodeTypeCopied();
        if (repObjType != null && StormProcessRepositoryObjectType.stormProcessType.equals(repObjType)) {
            isStormCopied = true;
        }
        return isStormCopied;
    }

    /**
     * Returns null when the transfer holds no TreeSelection, when that selection is empty, or when
     * its first element is not a RepositoryNode; otherwise it returns that node's object type.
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
        // The converter is fetched before the target is inspected. The code expects the current
        // selection to hold a RepositoryNode first, as init required for enabling.
        IProcessConvertService stormConvertService = ProcessConvertManager.getInstance().extractConvertService(
                ProcessConverterType.CONVERTER_FOR_STORM);

        IStructuredSelection selection = (IStructuredSelection) getSelection();
        RepositoryNode targetNode = (RepositoryNode) selection.getFirstElement();
        ENodeType targetNodeType = targetNode.getType();
        switch (targetNodeType) {
        case SYSTEM_FOLDER:
        case SIMPLE_FOLDER:
            ERepositoryObjectType repObjType = (ERepositoryObjectType) targetNode.getProperties(EProperties.CONTENT_TYPE);
            // The copied type is checked again here rather than trusting the enabled state set by
            // init, so both the target folder type and the clipboard content must still match.
            if (repObjType != null) {
                if (StormProcessRepositoryObjectType.stormProcessType.equals(repObjType)) {
                    if (this.isCommonProcessCopied()) {
                        this.convertProcessToStormProcess(stormConvertService);
                    }
                } else if (ERepositoryObjectType.PROCESS.equals(repObjType)) {
                    if (this.isStormProcessCopied()) {
                        this.convertStormProcessToProcess(stormConvertService);
                    }
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Reads the transfer again and casts it to TreeSelection, which isCommonProcessCopied has just
     * confirmed. Each copied node's item and view object then go to convertFromProcess.
     */
    private void convertProcessToStormProcess(IProcessConvertService stormConvertService) {
        TreeSelection selectionInClipboard = (TreeSelection) LocalSelectionTransfer.getTransfer().getSelection();
        if (selectionInClipboard == null || selectionInClipboard.isEmpty()) {
            return;
        }
        List<RepositoryNode> list = selectionInClipboard.toList();
        if (list == null || list.isEmpty()) {
            return;
        }
        // Elements after the first are not type-checked; each is used as a RepositoryNode whose
        // object and property are read directly.
        for (RepositoryNode sourceNode : list) {
            IRepositoryViewObject repViewObj = sourceNode.getObject();
            Item sourceItem = repViewObj.getProperty().getItem();

            stormConvertService.convertFromProcess(sourceItem, repViewObj);
        }
    }

    /**
     * Mirrors the method above but calls convertToProcess, turning each copied Storm process into
     * a standard job.
     */
    private void convertStormProcessToProcess(IProcessConvertService stormConvertService) {
        TreeSelection selectionInClipboard = (TreeSelection) LocalSelectionTransfer.getTransfer().getSelection();
        if (selectionInClipboard == null || selectionInClipboard.isEmpty()) {
            return;
        }
        List<RepositoryNode> list = selectionInClipboard.toList();
        if (list == null || list.isEmpty()) {
            return;
        }
        for (RepositoryNode sourceNode : list) {
            IRepositoryViewObject repViewObj = sourceNode.getObject();
            Item sourceItem = repViewObj.getProperty().getItem();

            stormConvertService.convertToProcess(sourceItem, repViewObj);
        }
    }
}
