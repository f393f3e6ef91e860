// Stand-in for the host's command that removes context parameters, by name, from every context group of a manager.
package org.talend.core.ui.editor.command;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.gef.commands.Command;
import org.talend.core.model.process.IContext;
import org.talend.core.model.process.IContextManager;
import org.talend.core.model.process.IContextParameter;

public class ContextRemoveParameterCommand extends Command {

    private final IContextManager contextManager;

    private final Set<String> paramNames;

    public ContextRemoveParameterCommand(IContextManager contextManager, Set<String> paramNames) {
        this.contextManager = contextManager;
        this.paramNames = new HashSet<String>(paramNames);
    }

    /**
     * No undo is defined here, so the removed parameters are never restored. The host's command
     * puts them back on undo.
     */
    @Override
    public void execute() {
        for (IContext context : contextManager.getListContext()) {
            if (context == null) {
                continue;
            }
            for (Iterator<IContextParameter> it = context.getContextParameterList().iterator(); it.hasNext();) {
                if (paramNames.contains(it.next().getName())) {
                    it.remove();
                }
            }
        }
    }
}
