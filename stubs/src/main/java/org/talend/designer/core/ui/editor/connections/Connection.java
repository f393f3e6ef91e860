// Stand-in for the host's designer connection: links itself into both nodes and carries the source's schema.
package org.talend.designer.core.ui.editor.connections;

import java.util.ArrayList;
import java.util.List;

import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.process.EConnectionType;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.INode;

public class Connection extends org.talend.core.model.process.Element implements IConnection {

    private final INode source;

    private final INode target;

    private final EConnectionType lineStyle;

    private final String name;

    private boolean activate = true;

    private final List<IElementParameter> elementParameters = new ArrayList<IElementParameter>();

    @SuppressWarnings("unchecked")
    public Connection(INode source, INode target, EConnectionType lineStyle, String name) {
        this.source = source;
        this.target = target;
        this.lineStyle = lineStyle;
        this.name = name;
        ((List<IConnection>) source.getOutgoingConnections()).add(this);
        ((List<IConnection>) target.getIncomingConnections()).add(this);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public INode getSource() {
        return source;
    }

    @Override
    public INode getTarget() {
        return target;
    }

    @Override
    public EConnectionType getLineStyle() {
        return lineStyle;
    }

    @Override
    public IMetadataTable getMetadataTable() {
        if (metadataTable != null) {
            return metadataTable;
        }
        return source.getMetadataList().isEmpty() ? null : source.getMetadataList().get(0);
    }

    @Override
    public boolean isActivate() {
        return activate;
    }

    public void setActivate(boolean activate) {
        this.activate = activate;
    }

    @Override
    public List<IElementParameter> getElementParameters() {
        return elementParameters;
    }

    private String uniqueName;

    private IMetadataTable metadataTable;

    /** The name that identifies the link in the job (e.g. "row1"); the name unless set. */
    @Override
    public String getUniqueName() {
        return uniqueName != null ? uniqueName : name;
    }

    public void setUniqueName(String uniqueName) {
        this.uniqueName = uniqueName;
    }

    /** The schema the link carries when set, e.g. one output table of a tMap. */
    public void setMetadataTable(IMetadataTable metadataTable) {
        this.metadataTable = metadataTable;
    }

    /** Takes the link out of both of its nodes. */
    @SuppressWarnings("unchecked")
    public void disconnect() {
        ((List<IConnection>) source.getOutgoingConnections()).remove(this);
        ((List<IConnection>) target.getIncomingConnections()).remove(this);
    }

    /** Puts a disconnected link back into both of its nodes. */
    @SuppressWarnings("unchecked")
    public void reconnect() {
        if (!source.getOutgoingConnections().contains(this)) {
            ((List<IConnection>) source.getOutgoingConnections()).add(this);
        }
        if (!target.getIncomingConnections().contains(this)) {
            ((List<IConnection>) target.getIncomingConnections()).add(this);
        }
    }
}
