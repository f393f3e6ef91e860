/*
 * Abstract SWT composite base that holds an SAP function unit and its parameter tree data for
 * subclasses to show, and reports failures in an error dialog. The two values are kept apart so
 * that subclasses can override the setters and pass each value on to their own child widgets.
 */
package org.talend.repository.sap.ui.wizards.function.subwidgets;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.talend.commons.ui.swt.dialogs.ErrorDialogWidthDetailArea;
import org.talend.core.model.metadata.builder.connection.SAPFunctionParamData;
import org.talend.core.model.metadata.builder.connection.SAPFunctionUnit;
import org.talend.repository.sap.i18n.Messages;

public abstract class AbsFunctionComposite extends Composite {

    private SAPFunctionParamData paramTreeData;

    protected SAPFunctionUnit functionUnit = null;

    /**
     * Getter for functionUnit.
     * 
     * @return the functionUnit
     */
    public SAPFunctionUnit getFunctionUnit() {
        return this.functionUnit;
    }

    /**
     * Sets the functionUnit.
     * 
     * @param functionUnit the functionUnit to set
     */
    public void setFunctionUnit(SAPFunctionUnit functionUnit) {
        this.functionUnit = functionUnit;
    }

    public AbsFunctionComposite(Composite parent, int style) {
        super(parent, style);
    }

    /**
     * Getter for paramTreeData.
     * 
     * @return the paramTreeData
     */
    public SAPFunctionParamData getParamTreeData() {
        return this.paramTreeData;
    }

    /**
     * Sets the paramTreeData.
     * 
     * @param paramTreeData the paramTreeData to set
     */
    public void setParamTreeData(SAPFunctionParamData paramTreeData) {
        this.paramTreeData = paramTreeData;
    }

    /**
     * Wraps the dialog in Display.asyncExec so it is always built on the UI thread, even when a
     * worker thread calls this method. The caller does not wait for the dialog. The main message
     * is two localized strings joined by one space, and the detail area holds the full stack trace
     * of the given throwable.
     */
    protected void openErrorDialogWithDetail(final Throwable e) {
        Display.getDefault().asyncExec(new Runnable() {

            public void run() {
                String mainMsg = Messages.getString("SAPForm.checkFailure") + " " + Messages.getString("SAPForm.checkFailureTip"); //$NON-NLS-1$//$NON-NLS-2$
                new ErrorDialogWidthDetailArea(getShell(), "org.talend.repository.sap", mainMsg, //$NON-NLS-1$
                        ExceptionUtils.getFullStackTrace(e));
            }
        });
    }
}
