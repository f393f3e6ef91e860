/*
 * Implements the column element as an EMF object with five attributes: the repository and job
 * columns, kept as plain objects, a ColumnOperation, a free-text operation and an expression. Each
 * setter fires a SET notification when listeners exist, and the reflective eGet, eSet, eUnset and
 * eIsSet map ids 11 to 15 to those setters and fields, passing other ids to DataElementImpl.
 * setParameters fills both columns and derives name and title, and the two create methods turn
 * operation and expression into plain or HTML text, returning null when there is nothing to show.
 */
package org.talend.repository.model.datalineage.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.talend.core.model.metadata.IMetadataColumn;
import org.talend.core.model.metadata.builder.connection.MetadataColumn;
import org.talend.repository.datalineage.analysis.tools.ColorHelper;
import org.talend.repository.datalineage.analysis.tools.HtmlManager;
import org.talend.repository.model.datalineage.ColumnDataElement;
import org.talend.repository.model.datalineage.ColumnOperation;
import org.talend.repository.model.datalineage.DatalineagePackage;

/**
 * An implementation of the model object '<em><b>Column Data Element</b></em>'.
 */
public class ColumnDataElementImpl extends DataElementImpl implements ColumnDataElement {

    protected static final Object METADATA_COLUMN_EDEFAULT = null;

    /**
     * Accepts any object; setParameters reads a label from it only when it is a MetadataColumn.
     */
    protected Object metadataColumn = METADATA_COLUMN_EDEFAULT;

    protected static final Object JOB_COLUMN_EDEFAULT = null;

    /**
     * Holds the IMetadataColumn passed to setParameters, though the field and eSet accept any
     * object.
     */
    protected Object jobColumn = JOB_COLUMN_EDEFAULT;

    protected static final ColumnOperation OPERATION_EDEFAULT = null;

    protected ColumnOperation operation = OPERATION_EDEFAULT;

    protected static final String LITERAL_OPERATION_EDEFAULT = null;

    /**
     * Free text that createOperationString prefers over operation when both are present.
     */
    protected String literalOperation = LITERAL_OPERATION_EDEFAULT;

    protected static final String EXPRESSION_EDEFAULT = null;

    protected String expression = EXPRESSION_EDEFAULT;

    protected ColumnDataElementImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        // Gives the EClass that EMF reflection uses for this object; ids passed to eGet and the
        // related methods must belong to it or to its super class.
        return DatalineagePackage.Literals.COLUMN_DATA_ELEMENT;
    }

    @Override
    public Object getMetadataColumn() {
        return metadataColumn;
    }

    @Override
    public void setMetadataColumn(Object newMetadataColumn) {
        // The previous value is captured first so the notification can report old and new; the
        // same pattern repeats in each setter below.
        Object oldMetadataColumn = metadataColumn;
        metadataColumn = newMetadataColumn;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, DatalineagePackage.COLUMN_DATA_ELEMENT__METADATA_COLUMN,
                    oldMetadataColumn, metadataColumn));
        }
    }

    @Override
    public Object getJobColumn() {
        return jobColumn;
    }

    @Override
    public void setJobColumn(Object newJobColumn) {
        Object oldJobColumn = jobColumn;
        jobColumn = newJobColumn;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, DatalineagePackage.COLUMN_DATA_ELEMENT__JOB_COLUMN,
                    oldJobColumn, jobColumn));
        }
    }

    @Override
    public ColumnOperation getOperation() {
        return operation;
    }

    @Override
    public void setOperation(ColumnOperation newOperation) {
        ColumnOperation oldOperation = operation;
        operation = newOperation;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, DatalineagePackage.COLUMN_DATA_ELEMENT__OPERATION,
                    oldOperation, operation));
        }
    }

    @Override
    public String getLiteralOperation() {
        return literalOperation;
    }

    @Override
    public void setLiteralOperation(String newLiteralOperation) {
        String oldLiteralOperation = literalOperation;
        literalOperation = newLiteralOperation;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, DatalineagePackage.COLUMN_DATA_ELEMENT__LITERAL_OPERATION,
                    oldLiteralOperation, literalOperation));
        }
    }

    @Override
    public String getExpression() {
        return expression;
    }

    @Override
    public void setExpression(String newExpression) {
        String oldExpression = expression;
        expression = newExpression;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, DatalineagePackage.COLUMN_DATA_ELEMENT__EXPRESSION,
                    oldExpression, expression));
        }
    }

    /**
     * The column of the job names the element; the repository column does when there is no job column.
     */
    @Override
    public void setParameters(Object metadataColumn, IMetadataColumn column) {
        // Both columns are stored before naming, even when null, so calling this again with nulls
        // clears them.
        setMetadataColumn(metadataColumn);
        setJobColumn(column);
        // When column is null and metadataColumn is not a MetadataColumn, the name keeps its
        // earlier value, and the title below still copies it.
        if (column != null) {
            setName(column.getLabel());
        } else if (metadataColumn instanceof MetadataColumn) {
            setName(((MetadataColumn) metadataColumn).getLabel());
        }
        setTitle(getName());
    }

    /**
     * The literal operation when one is set, else the literal of the operation; null when there is neither.
     */
    @Override
    public String createOperationString(boolean html) {
        String op = getLiteralOperation();
        // Example: with no literal operation and operation WRITE, op becomes "Write" and the
        // result is "[Write]"; with literal "Filter" set, the operation is ignored.
        if (op == null && getOperation() != null) {
            op = getOperation().getLiteral();
        }
        if (op == null) {
            // Null rather than "[]" when neither source gives text.
            return null;
        }
        op = "[" + op + "]"; //$NON-NLS-1$ //$NON-NLS-2$
        // The brackets are added before HTML formatting, so the red font wraps them too.
        return html ? HtmlManager.calcHtmlFont(op, ColorHelper.getRedColor()) : op;
    }

    @Override
    public String createSettingString(boolean html) {
        // No expression means null; otherwise HTML mode only puts the text in italics.
        if (getExpression() == null) {
            return null;
        }
        return html ? HtmlManager.calcHtmlItalic(getExpression()) : getExpression();
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // Ids 11 to 15 are this class's own features; any other id, the inherited 0 to 10
        // included, falls through to DataElementImpl.
        switch (featureID) {
        case DatalineagePackage.COLUMN_DATA_ELEMENT__METADATA_COLUMN:
            return getMetadataColumn();
        case DatalineagePackage.COLUMN_DATA_ELEMENT__JOB_COLUMN:
            return getJobColumn();
        case DatalineagePackage.COLUMN_DATA_ELEMENT__OPERATION:
            return getOperation();
        case DatalineagePackage.COLUMN_DATA_ELEMENT__LITERAL_OPERATION:
            return getLiteralOperation();
        case DatalineagePackage.COLUMN_DATA_ELEMENT__EXPRESSION:
            return getExpression();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
        case DatalineagePackage.COLUMN_DATA_ELEMENT__METADATA_COLUMN:
            setMetadataColumn(newValue);
            return;
        case DatalineagePackage.COLUMN_DATA_ELEMENT__JOB_COLUMN:
            setJobColumn(newValue);
            return;
        case DatalineagePackage.COLUMN_DATA_ELEMENT__OPERATION:
            // The cast throws ClassCastException for a value of another type, while the two column
            // features take any object.
            setOperation((ColumnOperation) newValue);
            return;
        case DatalineagePackage.COLUMN_DATA_ELEMENT__LITERAL_OPERATION:
            setLiteralOperation((String) newValue);
            return;
        case DatalineagePackage.COLUMN_DATA_ELEMENT__EXPRESSION:
            setExpression((String) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
        case DatalineagePackage.COLUMN_DATA_ELEMENT__METADATA_COLUMN:
            // Unsetting goes through the setters, so listeners see a SET back to null.
            setMetadataColumn(METADATA_COLUMN_EDEFAULT);
            return;
        case DatalineagePackage.COLUMN_DATA_ELEMENT__JOB_COLUMN:
            setJobColumn(JOB_COLUMN_EDEFAULT);
            return;
        case DatalineagePackage.COLUMN_DATA_ELEMENT__OPERATION:
            setOperation(OPERATION_EDEFAULT);
            return;
        case DatalineagePackage.COLUMN_DATA_ELEMENT__LITERAL_OPERATION:
            setLiteralOperation(LITERAL_OPERATION_EDEFAULT);
            return;
        case DatalineagePackage.COLUMN_DATA_ELEMENT__EXPRESSION:
            setExpression(EXPRESSION_EDEFAULT);
            return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        // All five defaults are null, so a feature counts as set exactly when its field is
        // non-null.
        switch (featureID) {
        case DatalineagePackage.COLUMN_DATA_ELEMENT__METADATA_COLUMN:
            return metadataColumn != null;
        case DatalineagePackage.COLUMN_DATA_ELEMENT__JOB_COLUMN:
            return jobColumn != null;
        case DatalineagePackage.COLUMN_DATA_ELEMENT__OPERATION:
            return operation != null;
        case DatalineagePackage.COLUMN_DATA_ELEMENT__LITERAL_OPERATION:
            return literalOperation != null;
        case DatalineagePackage.COLUMN_DATA_ELEMENT__EXPRESSION:
            return expression != null;
        }
        return super.eIsSet(featureID);
    }

} // ColumnDataElementImpl
