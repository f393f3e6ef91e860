// Stand-in for the host's controller of one parameter field in the component settings view: it draws the field
// for the element of its tab and writes edits through designer commands, here on a command stack of its own (the
// host uses the job editor's).
package org.talend.designer.core.ui.editor.properties.controllers;

import java.beans.PropertyChangeListener;
import java.util.Map;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;
import org.talend.core.model.process.IElement;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.ui.properties.tab.IDynamicProperty;

public abstract class AbstractElementPropertySectionController implements PropertyChangeListener {

    protected IDynamicProperty dynamicProperty;

    protected IElement elem;

    protected IElementParameter curParameter;

    protected Map<String, Object> hashCurControls;

    private final CommandStack commandStack = new CommandStack();

    private TabbedPropertySheetWidgetFactory widgetFactory;

    protected AbstractElementPropertySectionController(IDynamicProperty dp) {
        this.dynamicProperty = dp;
        if (dp != null) {
            this.elem = dp.getElement();
            this.hashCurControls = dp.getHashCurControls();
        }
    }

    public abstract Control createControl(Composite subComposite, IElementParameter param, int numInRow, int nbInRow,
            int top, Control lastControl);

    public abstract int estimateRowSize(Composite subComposite, IElementParameter param);

    public abstract void refresh(IElementParameter param, boolean check);

    public boolean hasDynamicRowSize() {
        return false;
    }

    /** Extra height the section gives a field beside its estimated rows. */
    protected int getAdditionalHeightSize() {
        return 0;
    }

    protected TabbedPropertySheetWidgetFactory getWidgetFactory() {
        if (widgetFactory == null) {
            widgetFactory = new TabbedPropertySheetWidgetFactory();
        }
        return widgetFactory;
    }

    public CommandStack getCommandStack() {
        return commandStack;
    }

    protected void executeCommand(Command command) {
        commandStack.execute(command);
    }
}
