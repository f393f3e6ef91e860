// Stand-in for the host's designer command that sets one parameter of an element (node, connection, process);
// undo puts the old value back.
package org.talend.designer.core.ui.editor.cmd;

import org.eclipse.gef.commands.Command;
import org.talend.core.model.process.IElement;

public class PropertyChangeCommand extends Command {

    private final IElement elem;

    private final String propName;

    private final Object newValue;

    private Object oldValue;

    public PropertyChangeCommand(IElement elem, String propName, Object newValue) {
        this.elem = elem;
        this.propName = propName;
        this.newValue = newValue;
        setLabel("Change " + propName); //$NON-NLS-1$
    }

    @Override
    public void execute() {
        oldValue = elem.getPropertyValue(propName);
        elem.setPropertyValue(propName, newValue);
    }

    @Override
    public void undo() {
        elem.setPropertyValue(propName, oldValue);
    }

    @Override
    public void redo() {
        elem.setPropertyValue(propName, newValue);
    }
}
