/*
 * Hosts the editing control for one element parameter inside the merge editor's tree cell editor.
 * The constructor wires a private command stack whose post-execute events call refresh when the
 * element's UPDATE_COMPONENTS flag is set. refresh moves to the UI thread and either rebuilds the
 * controls through addComponents or only refreshes their values, then lays out again. The
 * read-only states of the process and parameter are captured at construction, cleared by
 * addComponents when the editor is writable, and restored on dispose.
 */
package org.talend.repository.gitmerge.ui.edit.contentview.tree.celleditor;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.bidimap.DualHashBidiMap;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.commands.CommandStackEvent;
import org.eclipse.gef.commands.CommandStackEventListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.talend.commons.utils.threading.ExecutionLimiter;
import org.talend.core.model.process.EParameterFieldType;
import org.talend.core.model.process.Element;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.IProcess;
import org.talend.designer.core.model.components.EParameterName;
import org.talend.designer.core.model.components.ElementParameter;
import org.talend.designer.core.ui.editor.properties.controllers.ISWTBusinessControllerUI;
import org.talend.designer.core.ui.views.properties.DynamicPropertyGenerator;
import org.talend.designer.core.ui.views.properties.MultipleThreadDynamicComposite;

public class ParameterChangeComposite extends MultipleThreadDynamicComposite {

    private IElementParameter parameter;

    /**
     * Static, so every instance shares one generator; addComponents rebinds it to the current
     * composite through initController before asking it for a controller.
     */
    private static DynamicPropertyGenerator generator = new DynamicPropertyGenerator();

    /**
     * Owned by this composite, so commands executed on it notify only the listener registered in
     * the constructor.
     */
    private CommandStack commandStack;

    private IProcess process;

    /**
     * When false, addComponents clears the read-only state of both the process and the parameter
     * so the control can be edited.
     */
    private boolean readOnly;

    public ParameterChangeComposite(Composite parentComposite, final int styles, IProcess process, Element element,
            ElementParameter parameter, boolean readOnly) {
        super(parentComposite, styles, parameter.getCategory(), element, false);
        this.elem = element;
        this.parameter = parameter;
        this.commandStack = new CommandStack();
        this.readOnly = readOnly;
        this.process = process;
        this.commandStack.addCommandStackEventListener(new CommandStackEventListener() {

            public void stackChanged(CommandStackEvent event) {
                int detail = event.getDetail();
                // detail is a bit mask, so POST_EXECUTE is tested with a bitwise and; undo and
                // redo notifications carry other flags and are ignored here.
                if ((detail & CommandStack.POST_EXECUTE) != 0) {
                    Boolean updateNeeded = (Boolean) ParameterChangeComposite.this.elem
                            .getPropertyValue(EParameterName.UPDATE_COMPONENTS.getName());
                    if (updateNeeded) {
                        refresh();
                    }
                }
            }
        });
        // drop the inherited resize handling; addResizeListner installs a throttled one on demand
        removeListener(SWT.Resize, resizeListener);
        // Captured before addComponents can change them, so the dispose listener can restore both
        // flags to their state at construction.
        final boolean processReadOnlyStatus = process.isReadOnly();
        final boolean paramReadOnlyStatus = parameter.getOriginalityReadOnly();
        this.addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                process.setReadOnly(processReadOnlyStatus);
                parameter.setReadOnly(paramReadOnlyStatus);
            }
        });
    }

    public CommandStack getCommandStack() {
        return commandStack;
    }

    public synchronized void addComponents(boolean forceRedraw) {
        // Replaced on every rebuild, before the old children are disposed below.
        hashCurControls = new DualHashBidiMap();
        generator.initController(this);
        EParameterFieldType fieldType = parameter.getFieldType();
        ISWTBusinessControllerUI controller = generator.getController(fieldType, this);

        disposeChildren();
        List<IElementParameter> paramInGroups = new ArrayList<IElementParameter>();

        int estimateRowSize = 0;
        int height = getBounds().height;
        try {
            // If the controller cannot estimate a row, the whole current height becomes the row
            // size, which makes the extra height passed below zero.
            estimateRowSize = controller.estimateRowSize(composite, parameter);
        } catch (Exception e) {
            estimateRowSize = getBounds().height;
        }
        if (!readOnly) {
            process.setReadOnly(false);
            parameter.setReadOnly(false);
        }
        switch (fieldType) {
        case CLOSED_LIST:
            // Only the log4j run level of a process gets its choices replaced, with the same
            // constant used for both the stored values and the display names.
            if (getElement() instanceof IProcess && EParameterName.LOG4J_RUN_LEVEL.name().equals(parameter.getName())) {
                parameter.setListItemsValue(IMergeEditorConstant.LOG4J_LEVAL);
                parameter.setListItemsDisplayName(IMergeEditorConstant.LOG4J_LEVAL);
            }
            // Passes the space left after one row, e.g. a 120 pixel composite with a 30 pixel row
            // gives 90 extra.
            controller.setAdditionalHeightSize(height - estimateRowSize);
            controller.createControl(composite, parameter, 1, 1, 0, null);
            controller.refresh(parameter, false);
            break;
        case RADIO:
            // A radio parameter stands for its whole group: every RADIO parameter of the element
            // sharing the group gets its own control, and a null group creates none.
            String group = parameter.getGroup();
            List<? extends IElementParameter> elementParameters = elem.getElementParameters();
            int i = 1;
            int curTop = 0;
            for (IElementParameter param : elementParameters) {
                if (group != null && param.getFieldType() == EParameterFieldType.RADIO && group.equals(param.getGroup())) {
                    paramInGroups.add(param);
                    controller.createControl(composite, param, 1, i, curTop, null);
                    controller.refresh(param, false);
                    i++;
                    // Stacks the buttons one row apart, e.g. a 25 pixel row gives tops of 0, 25
                    // and 50 for three buttons, while i counts their position from 1.
                    curTop += estimateRowSize;
                }
            }
            break;
        default:
            controller.setAdditionalHeightSize(height - estimateRowSize);
            controller.createControl(composite, parameter, 1, 1, 0, null);
            controller.refresh(parameter, false);
            break;
        }

    }

    public void refresh() {
        // Defers the work to the UI thread, so refresh may be called from the command stack
        // listener or the resize limiter.
        Display.getDefault().asyncExec(new Runnable() {

            @Override
            public void run() {
                operationInThread();
            }

        });

    }

    protected synchronized void operationInThread() {
        Boolean updateNeeded = (Boolean) elem.getPropertyValue(EParameterName.UPDATE_COMPONENTS.getName());
        // A set flag means the controls must be rebuilt; it is cleared afterwards, so later
        // refreshes only update values until something sets it again.
        if (updateNeeded) {
            addComponents(false);
            elem.setPropertyValue(EParameterName.UPDATE_COMPONENTS.getName(), new Boolean(false));
        } else {
            if (generator != null) {

                if (parameter.getFieldType() == EParameterFieldType.RADIO) {
                    String group = parameter.getGroup();
                    List<? extends IElementParameter> elementParameters = elem.getElementParameters();
                    for (IElementParameter param : elementParameters) {
                        if (group != null && param.getFieldType() == EParameterFieldType.RADIO
                                && group.equals(param.getGroup())) {
                            // Hidden buttons of the group are skipped when values are refreshed.
                            if (param.isShow(elementParameters)) {
                                ISWTBusinessControllerUI controller = generator.getController(param.getFieldType(), this);
                                if (controller != null) {
                                    controller.refresh(param, false);
                                }
                            }
                        }
                    }

                } else {
                    ISWTBusinessControllerUI controller = generator.getController(parameter.getFieldType(), this);
                    if (controller != null) {
                        controller.refresh(parameter, false);
                    }
                }
            }
        }
        // Layout runs after either branch, so a rebuilt or refreshed control is sized to its
        // content.
        getParent().layout();
        composite.layout();
        composite.pack();

    }

    public void addResizeListner() {
        // A new limiter is created on each call, so each call installs one more listener with its
        // own limiter; execute checks for disposal because it may run after the composite is gone.
        final ExecutionLimiter resizeLimiter = new ExecutionLimiter(500, true) {

            public void execute(boolean isFinalExecution, Object data) {
                if (!isDisposed()) {
                    getDisplay().asyncExec(new Runnable() {

                        @Override
                        public void run() {
                            refresh();
                        }

                    });
                }

            }

        };
        // A local listener, separate from the inherited resizeListener field removed in the
        // constructor; each resize resets the limiter's timer and asks it to start, so bursts of
        // resizing pass through the limiter instead of refreshing directly.
        Listener resizeListener = new Listener() {

            public void handleEvent(Event event) {
                resizeLimiter.resetTimer();
                resizeLimiter.startIfExecutable(true, null);
            }

        };

        addListener(SWT.Resize, resizeListener);
    }
}
