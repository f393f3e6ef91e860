// Stand-in for the host's label of a designer node: its text and where it sits against the node.
package org.talend.designer.core.ui.editor.nodes;

import org.eclipse.draw2d.geometry.Point;

public class NodeLabel {

    private final Node node;

    private Point offset = new Point(0, 0);

    private String labelText;

    public NodeLabel(String labelText, Node node) {
        this.labelText = labelText;
        this.node = node;
    }

    public Node getNode() {
        return node;
    }

    /** The place of the label relative to the node. */
    public Point getOffset() {
        return offset;
    }

    public void setOffset(Point offset) {
        this.offset = offset;
    }

    public String getLabelText() {
        return labelText;
    }

    public void setLabelText(String labelText) {
        this.labelText = labelText;
    }
}
