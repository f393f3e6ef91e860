// Stand-in for the host's connector of a node: the kind of link it accepts and whether it may carry several schemas.
package org.talend.designer.core.model.components;

import org.talend.core.model.process.EConnectionType;
import org.talend.core.model.process.INodeConnector;

public class NodeConnector implements INodeConnector {

    private final String name;

    private final EConnectionType defaultConnectionType;

    private boolean multiSchema;

    public NodeConnector(String name, EConnectionType defaultConnectionType) {
        this.name = name;
        this.defaultConnectionType = defaultConnectionType;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public EConnectionType getDefaultConnectionType() {
        return defaultConnectionType;
    }

    @Override
    public boolean isMultiSchema() {
        return multiSchema;
    }

    public void setMultiSchema(boolean multiSchema) {
        this.multiSchema = multiSchema;
    }

    private int maxLinkOutput = -1;

    private int maxLinkInput = -1;

    @Override
    public int getMaxLinkOutput() {
        return maxLinkOutput;
    }

    public void setMaxLinkOutput(int maxLinkOutput) {
        this.maxLinkOutput = maxLinkOutput;
    }

    @Override
    public int getMaxLinkInput() {
        return maxLinkInput;
    }

    public void setMaxLinkInput(int maxLinkInput) {
        this.maxLinkInput = maxLinkInput;
    }
}
