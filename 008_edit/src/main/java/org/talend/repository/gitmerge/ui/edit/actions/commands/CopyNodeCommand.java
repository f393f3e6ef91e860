/*
 * Copies chosen aspects of one graphical node onto another: position, size and label offset;
 * schemas; parameters with external data; and parameters of outgoing connections that match by
 * name and line style. Four boolean flags pick the aspects, and they stay false until their
 * setters run, so the setters must be called before execute. Before overwriting, execute keeps the
 * target's prior location, size, offset and schemas in the original fields, and hands fresh maps
 * to ParameterUtils.copyParameters for parameter values. Whatever the flags, execute ends by
 * having ValidationRulesUtil create a reject connector on the target.
 */
package org.talend.repository.gitmerge.ui.edit.actions.commands;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.gef.commands.Command;
import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.IExternalNode;
import org.talend.core.ui.process.IGraphicalNode;
import org.talend.designer.core.model.utils.emf.talendfile.AbstractExternalData;
import org.talend.designer.core.ui.editor.nodes.Node;
import org.talend.designer.core.utils.ValidationRulesUtil;
import org.talend.repository.gitmerge.ui.edit.actions.commands.utils.ParameterUtils;

public class CopyNodeCommand extends Command {

    /**
     * State is read from sourceNode and written to targetNode; the location step casts both to
     * Node, and the external-data step casts the target, so other IGraphicalNode kinds fail there.
     */
    IGraphicalNode sourceNode, targetNode;

    private Point originalLocation;

    private Dimension originalSize;

    private Point originalOffset;

    private Map<String, Object> originalParamValue;

    private Map<String, Map<String, Object>> originalConnectionParamValue;

    private List<IMetadataTable> originalMetadatas;

    // flags
    boolean copyParams, copySchemas, copyLocation, copyConnectionParams;

    public CopyNodeCommand(IGraphicalNode sourceNode, IGraphicalNode targetNode) {
        super();
        this.sourceNode = sourceNode;
        this.targetNode = targetNode;
    }

    @Override
    public void execute() {
        // New containers on every run, so a second execute drops what the first one recorded.
        originalParamValue = new HashMap<String, Object>();
        originalMetadatas = new ArrayList<IMetadataTable>();
        originalConnectionParamValue = new HashMap<String, Map<String, Object>>();
        // for location
        if (this.copyLocation) {
            originalLocation = targetNode.getLocation();
            originalSize = targetNode.getSize();
            originalOffset = ((Node) targetNode).getNodeLabel().getOffset();
            Point location = sourceNode.getLocation();
            targetNode.setLocation(location);
            targetNode.setSize(sourceNode.getSize());
            ((Node) targetNode).getNodeLabel().setOffset(new Point(((Node) sourceNode).getNodeLabel().getOffset()));
        }
        if (this.copySchemas) {
            // The target's tables are saved before the clear; swapping these two steps would leave
            // originalMetadatas empty.
            originalMetadatas.addAll(targetNode.getMetadataList());
            targetNode.getMetadataList().clear();
            List<IMetadataTable> copyOfMetadataList = new ArrayList<IMetadataTable>();
            for (IMetadataTable metaTable : sourceNode.getMetadataList()) {
                // Each table is cloned, so the target gets its own table objects rather than the
                // source's instances.
                IMetadataTable newTable = metaTable.clone(true);
                copyOfMetadataList.add(newTable);
            }
            targetNode.setMetadataList(copyOfMetadataList);
        }
        if (this.copyParams) {
            IExternalNode externalNode = targetNode.getExternalNode();
            if (externalNode != null) {
                if (sourceNode.getExternalData() != null) {
                    try {
                        externalNode.setExternalData(sourceNode.getExternalData().clone());
                    } catch (CloneNotSupportedException e) {
                        // A failed clone is only reported; the line after the catch still copies
                        // whatever external data the target's external node already holds onto the
                        // target Node.
                        ExceptionHandler.process(e);
                    }
                    ((Node) targetNode).setExternalData(externalNode.getExternalData());
                }
                // EcoreUtil.copy gives the target its own copy of the EMF data and its contained
                // objects, while the screenshot below is set as the same ImageDescriptor instance.
                if (sourceNode.getExternalNode() != null && sourceNode.getExternalNode().getExternalEmfData() != null) {
                    externalNode.setExternalEmfData((AbstractExternalData) EcoreUtil.copy(sourceNode.getExternalNode()
                            .getExternalEmfData()));
                }
                if (sourceNode.getExternalNode() != null) {
                    ImageDescriptor screenshot = sourceNode.getExternalNode().getScreenshot();
                    if (screenshot != null) {
                        externalNode.setScreenshot(screenshot);
                    }
                }
            }

            // paste properties
            ParameterUtils
                    .copyParameters(sourceNode.getElementParameters(), targetNode.getElementParameters(), targetNode, originalParamValue);
        }
        if (this.copyConnectionParams) {
            // Every target connection is checked against every source connection; if several
            // source connections match one target, each copies in turn and put leaves the map
            // entry for that name holding the last one's values.
            for (IConnection targetConnection : targetNode.getOutgoingConnections()) {
                for (IConnection sourceConnection : sourceNode.getOutgoingConnections()) {
                    if ((targetConnection.getUniqueName().equals(sourceConnection.getUniqueName()))
                            && targetConnection.getLineStyle() == sourceConnection.getLineStyle()) {
                        Map paramValue = new HashMap<String, Object>();
                        originalConnectionParamValue.put(targetConnection.getUniqueName(), paramValue);
                        ParameterUtils.copyParameters(sourceConnection.getElementParameters(), targetConnection
                                .getElementParameters(), targetConnection, paramValue);

                    }
                }
            }
        }
        // Runs whatever the flags are.
        ValidationRulesUtil.createRejectConnector(targetNode);
    }

    /**
     * Each setter only stores its flag, which takes effect at the next execute.
     */
    public void setCopyParams(boolean copyParams) {
        this.copyParams = copyParams;
    }

    public void setCopySchemas(boolean copySchemas) {
        this.copySchemas = copySchemas;
    }

    public void setCopyLocation(boolean copyLocation) {
        this.copyLocation = copyLocation;
    }

    public void setCopyConnectionParams(boolean copyConnectionParams) {
        this.copyConnectionParams = copyConnectionParams;
    }
}
