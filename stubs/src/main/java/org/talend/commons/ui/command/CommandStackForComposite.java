// Stand-in for the host's command stack of a composite (GEF command stack, undo/redo of its edits).
package org.talend.commons.ui.command;

import org.eclipse.gef.commands.CommandStack;
import org.eclipse.swt.widgets.Composite;

public class CommandStackForComposite extends CommandStack {

    private final Composite composite;

    public CommandStackForComposite(Composite composite) {
        this.composite = composite;
    }

    public Composite getComposite() {
        return composite;
    }
}
