// Stand-in for the host's connection of a code-generation graph: a plain holder of both ends, its type and
// schema.
package org.talend.designer.core.model.process;

import java.util.ArrayList;
import java.util.List;

import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.process.EConnectionType;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.INode;

public class DataConnection implements IConnection {

    private String name;

    private String connectorName;

    private INode source;

    private INode target;

    private EConnectionType lineStyle;

    private IMetadataTable metadataTable;

    private boolean activate = true;

    private final List<IElementParameter> elementParameters = new ArrayList<IElementParameter>();

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getConnectorName() {
        return connectorName;
    }

    public void setConnectorName(String connectorName) {
        this.connectorName = connectorName;
    }

    @Override
    public INode getSource() {
        return source;
    }

    public void setSource(INode source) {
        this.source = source;
    }

    @Override
    public INode getTarget() {
        return target;
    }

    public void setTarget(INode target) {
        this.target = target;
    }

    @Override
    public EConnectionType getLineStyle() {
        return lineStyle;
    }

    public void setLineStyle(EConnectionType lineStyle) {
        this.lineStyle = lineStyle;
    }

    @Override
    public IMetadataTable getMetadataTable() {
        return metadataTable;
    }

    public void setMetadataTable(IMetadataTable metadataTable) {
        this.metadataTable = metadataTable;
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

    @Override
    public String toString() {
        return name;
    }
}
