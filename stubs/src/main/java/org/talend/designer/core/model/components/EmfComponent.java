// Stand-in for the host's component read from a component descriptor, with the output kind it declares.
package org.talend.designer.core.model.components;

import org.talend.core.model.components.BasicComponent;

public class EmfComponent extends BasicComponent {

    private boolean multiSchemaOutput;

    public EmfComponent(String name, String type) {
        super(name, type);
    }

    /** True for an output that writes several schemas, each to its own target. */
    public boolean isMultiSchemaOutput() {
        return multiSchemaOutput;
    }

    public void setMultiSchemaOutput(boolean multiSchemaOutput) {
        this.multiSchemaOutput = multiSchemaOutput;
    }
}
