// Stand-in for the host's composite that shows the parameters of one category of an element with the controllers
// of their field types (the host builds the controls in a thread of its own; here they are built at once).
package org.talend.designer.core.ui.views.properties;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.gef.commands.CommandStack;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.talend.core.model.process.EComponentCategory;
import org.talend.core.model.process.Element;
import org.talend.core.model.process.IElementParameter;

public class MultipleThreadDynamicComposite extends Composite {

    protected Element elem;

    protected EComponentCategory section;

    /** The composite the controls are built in. */
    protected Composite composite;

    /** The controls shown, by parameter name. */
    @SuppressWarnings("rawtypes")
    protected Map hashCurControls = new HashMap();

    protected Listener resizeListener;

    private final CommandStack commandStack = new CommandStack();

    private final DynamicPropertyGenerator generator = new DynamicPropertyGenerator();

    public MultipleThreadDynamicComposite(Composite parentComposite, int styles, EComponentCategory section, Element element,
            boolean isCompactView) {
        super(parentComposite, styles);
        this.section = section;
        this.elem = element;
        setLayout(new FillLayout());
        composite = new Composite(this, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));
        resizeListener = event -> composite.layout();
        addListener(SWT.Resize, resizeListener);
    }

    public Element getElement() {
        return elem;
    }

    /** The stack the changes of the controls run on. */
    public CommandStack getCommandStack() {
        return commandStack;
    }

    /** Builds the controls of the parameters of the section. */
    public void addComponents(boolean forceRedraw) {
        disposeChildren();
        generator.initController(this);
        for (IElementParameter param : elem.getElementParameters()) {
            if (section == null || section == param.getCategory()) {
                generator.getController(param.getFieldType(), this).createControl(composite, param, 1, 1, 0, null);
            }
        }
        composite.layout();
    }

    public void refresh() {
        addComponents(false);
    }

    /** Disposes the controls shown. */
    protected void disposeChildren() {
        for (Control child : composite.getChildren()) {
            child.dispose();
        }
        hashCurControls.clear();
    }
}
