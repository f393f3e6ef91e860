// Stand-in for the host's node as the designer draws it: a node with a place and a size on the canvas.
package org.talend.core.ui.process;

import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.process.INode;

public interface IGraphicalNode extends INode {

    Point getLocation();

    void setLocation(Point location);

    Dimension getSize();

    void setSize(Dimension size);

    void setMetadataList(List<IMetadataTable> metadataList);
}
