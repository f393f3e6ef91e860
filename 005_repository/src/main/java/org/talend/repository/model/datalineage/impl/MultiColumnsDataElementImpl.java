/*
 * Holds a group of column elements that this element owns through an EMF containment list. Columns
 * are added through addColumns, which turns on hover for each column before adding it. The
 * reflective methods expose the list as one many-valued feature, and eInverseRemove detaches a
 * column when EMF moves it to another container.
 */
package org.talend.repository.model.datalineage.impl;

import java.util.Collection;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;
import org.talend.repository.model.datalineage.ColumnDataElement;
import org.talend.repository.model.datalineage.DatalineagePackage;
import org.talend.repository.model.datalineage.MultiColumnsDataElement;

/**
 * An implementation of the model object '<em><b>Multi Columns Data Element</b></em>'.
 */
public class MultiColumnsDataElementImpl extends DataElementImpl implements MultiColumnsDataElement {

    /**
     * Created on first access by getColumns; stays null until then, and eIsSet reads it directly
     * so that checking does not create it.
     */
    protected EList<ColumnDataElement> columns;

    protected MultiColumnsDataElementImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return DatalineagePackage.Literals.MULTI_COLUMNS_DATA_ELEMENT;
    }

    @Override
    public EList<ColumnDataElement> getColumns() {
        if (columns == null) {
            // A containment list makes this element the container of each column added, and EMF
            // takes a column out of its previous container when it is added here.
            columns = new EObjectContainmentEList<ColumnDataElement>(ColumnDataElement.class, this,
                    DatalineagePackage.MULTI_COLUMNS_DATA_ELEMENT__COLUMNS);
        }
        return columns;
    }

    @Override
    public void addColumns(ColumnDataElement colElement) {
        // A null column is ignored rather than added.
        if (colElement != null) {
            colElement.setEnableHover(true);
            getColumns().add(colElement);
        }
    }

    @Override
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        if (featureID == DatalineagePackage.MULTI_COLUMNS_DATA_ELEMENT__COLUMNS) {
            // Called by EMF when a contained column is moved elsewhere; basicRemove drops it
            // without sending the inverse call back again.
            return ((InternalEList<?>) getColumns()).basicRemove(otherEnd, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        if (featureID == DatalineagePackage.MULTI_COLUMNS_DATA_ELEMENT__COLUMNS) {
            return getColumns();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void eSet(int featureID, Object newValue) {
        if (featureID == DatalineagePackage.MULTI_COLUMNS_DATA_ELEMENT__COLUMNS) {
            // eSet replaces the whole list: existing columns are removed first, then every element
            // of newValue is added, and newValue must be a Collection of ColumnDataElement.
            getColumns().clear();
            getColumns().addAll((Collection<? extends ColumnDataElement>) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        if (featureID == DatalineagePackage.MULTI_COLUMNS_DATA_ELEMENT__COLUMNS) {
            getColumns().clear();
            return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        if (featureID == DatalineagePackage.MULTI_COLUMNS_DATA_ELEMENT__COLUMNS) {
            // A list that exists but is empty counts as unset, the same as no list.
            return columns != null && !columns.isEmpty();
        }
        return super.eIsSet(featureID);
    }

} // MultiColumnsDataElementImpl
