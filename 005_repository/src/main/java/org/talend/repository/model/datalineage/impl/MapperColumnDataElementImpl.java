/*
 * Represents one entry of a mapper table as a column element in the lineage model, keeping the raw
 * table and entry objects next to the text derived from them. setParameters stores both objects.
 * When the entry is an IExternalMapEntry, it also copies the entry's name and expression and
 * builds a table-qualified title. The third feature, columnsMap, is only stored and read through
 * its accessors; setParameters never touches it. The reflective eGet, eSet, eUnset and eIsSet
 * methods map the three feature IDs to these accessors and hand all other IDs to
 * ColumnDataElementImpl.
 */
package org.talend.repository.model.datalineage.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.talend.core.model.process.node.IExternalMapEntry;
import org.talend.core.model.process.node.IExternalMapTable;
import org.talend.repository.model.datalineage.DatalineagePackage;
import org.talend.repository.model.datalineage.MapperColumnDataElement;

/**
 * An implementation of the model object '<em><b>Mapper Column Data Element</b></em>'. The title is
 * "&lt;table&gt;.&lt;entry&gt;" and the setting is the expression of the entry.
 */
public class MapperColumnDataElementImpl extends ColumnDataElementImpl implements MapperColumnDataElement {

    protected static final Object TABLE_EDEFAULT = null;

    /**
     * The table object as passed in; only an IExternalMapTable contributes to the title.
     */
    protected Object table = TABLE_EDEFAULT;

    protected static final Object ENTRY_EDEFAULT = null;

    /**
     * The entry object as passed in; only an IExternalMapEntry yields name, expression and title.
     */
    protected Object entry = ENTRY_EDEFAULT;

    protected static final Object COLUMNS_MAP_EDEFAULT = null;

    /**
     * Set only through setColumnsMap or eSet; nothing in this class reads it apart from the
     * accessors.
     */
    protected Object columnsMap = COLUMNS_MAP_EDEFAULT;

    protected MapperColumnDataElementImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return DatalineagePackage.Literals.MAPPER_COLUMN_DATA_ELEMENT;
    }

    @Override
    public Object getTable() {
        return table;
    }

    @Override
    public void setTable(Object newTable) {
        // The previous value goes into the SET notification, which is only built when
        // eNotificationRequired reports listeners.
        Object oldTable = table;
        table = newTable;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, DatalineagePackage.MAPPER_COLUMN_DATA_ELEMENT__TABLE, oldTable,
                    table));
        }
    }

    @Override
    public Object getEntry() {
        return entry;
    }

    @Override
    public void setEntry(Object newEntry) {
        Object oldEntry = entry;
        entry = newEntry;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, DatalineagePackage.MAPPER_COLUMN_DATA_ELEMENT__ENTRY, oldEntry,
                    entry));
        }
    }

    @Override
    public Object getColumnsMap() {
        return columnsMap;
    }

    @Override
    public void setColumnsMap(Object newColumnsMap) {
        Object oldColumnsMap = columnsMap;
        columnsMap = newColumnsMap;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, DatalineagePackage.MAPPER_COLUMN_DATA_ELEMENT__COLUMNS_MAP,
                    oldColumnsMap, columnsMap));
        }
    }

    @Override
    public void setParameters(Object table, Object entry) {
        // Both objects are stored whatever their types, so a later getTable or getEntry returns
        // exactly what was passed.
        setTable(table);
        setEntry(entry);
        // An entry of any other type leaves the name, expression and title from before unchanged.
        if (entry instanceof IExternalMapEntry) {
            IExternalMapEntry mapEntry = (IExternalMapEntry) entry;
            setName(mapEntry.getName());
            setExpression(mapEntry.getExpression());
            // The title starts as the bare entry name and is prefixed only when the table type is
            // known. For example, table "out1" and entry "id" give "out1.id", while a table of
            // another type gives just "id".
            String title = mapEntry.getName();
            if (table instanceof IExternalMapTable) {
                title = ((IExternalMapTable) table).getName() + "." + title; //$NON-NLS-1$
            }
            setTitle(title);
        }
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
        case DatalineagePackage.MAPPER_COLUMN_DATA_ELEMENT__TABLE:
            return getTable();
        case DatalineagePackage.MAPPER_COLUMN_DATA_ELEMENT__ENTRY:
            return getEntry();
        case DatalineagePackage.MAPPER_COLUMN_DATA_ELEMENT__COLUMNS_MAP:
            return getColumnsMap();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
        case DatalineagePackage.MAPPER_COLUMN_DATA_ELEMENT__TABLE:
            setTable(newValue);
            return;
        case DatalineagePackage.MAPPER_COLUMN_DATA_ELEMENT__ENTRY:
            setEntry(newValue);
            return;
        case DatalineagePackage.MAPPER_COLUMN_DATA_ELEMENT__COLUMNS_MAP:
            setColumnsMap(newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
        case DatalineagePackage.MAPPER_COLUMN_DATA_ELEMENT__TABLE:
            // Unsetting goes through the setter with the null default, so listeners see the
            // change.
            setTable(TABLE_EDEFAULT);
            return;
        case DatalineagePackage.MAPPER_COLUMN_DATA_ELEMENT__ENTRY:
            setEntry(ENTRY_EDEFAULT);
            return;
        case DatalineagePackage.MAPPER_COLUMN_DATA_ELEMENT__COLUMNS_MAP:
            setColumnsMap(COLUMNS_MAP_EDEFAULT);
            return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
        case DatalineagePackage.MAPPER_COLUMN_DATA_ELEMENT__TABLE:
            // Each feature counts as set exactly when its field is non-null, because every default
            // is null.
            return table != null;
        case DatalineagePackage.MAPPER_COLUMN_DATA_ELEMENT__ENTRY:
            return entry != null;
        case DatalineagePackage.MAPPER_COLUMN_DATA_ELEMENT__COLUMNS_MAP:
            return columnsMap != null;
        }
        return super.eIsSet(featureID);
    }

} // MapperColumnDataElementImpl
