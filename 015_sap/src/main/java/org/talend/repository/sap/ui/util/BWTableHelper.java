package org.talend.repository.sap.ui.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.talend.core.model.metadata.builder.connection.SAPBWTable;
import org.talend.core.model.metadata.builder.connection.SAPConnection;

/**
 * Reaches the BW objects an SAP connection keeps, one list per BW object type, and reads values of SAP objects by
 * their getters.
 */
public final class BWTableHelper {

    private BWTableHelper() {
    }

    /**
     * The connection's live list of BW objects of that type ("InfoCube", "InfoObject", "DataSource",
     * "DataStoreObject" or "AdvancedDataStoreObject"): changing it changes the connection. Another type, or a null
     * one, gives a new empty list.
     */
    public static List<SAPBWTable> getBWTables(SAPConnection connection, String bwTableType) {
        if (bwTableType != null) {
            switch (bwTableType) {
            case "InfoCube": //$NON-NLS-1$
                return connection.getBWInfoCubes();
            case "InfoObject": //$NON-NLS-1$
                return connection.getBWInfoObjects();
            case "DataSource": //$NON-NLS-1$
                return connection.getBWDataSources();
            case "DataStoreObject": //$NON-NLS-1$
                return connection.getBWDataStoreObjects();
            case "AdvancedDataStoreObject": //$NON-NLS-1$
                return connection.getBWAdvancedDataStoreObjects();
            default:
                break;
            }
        }
        return new ArrayList<SAPBWTable>();
    }

    /**
     * The BW objects of that type, in a new list. With onlyInnerIOType, the InfoObjects are only those of that inner
     * type (such as "BASIC", one per retrieved InfoObject); the objects of the other types are all kept.
     */
    public static List<SAPBWTable> getBWTables(SAPConnection connection, String bwTableType, String innerIOType,
            boolean onlyInnerIOType) {
        List<SAPBWTable> tables = new ArrayList<SAPBWTable>(getBWTables(connection, bwTableType));
        if (onlyInnerIOType && "InfoObject".equals(bwTableType)) { //$NON-NLS-1$
            tables.removeIf(table -> table.getInnerIOType() != null && !table.getInnerIOType().equals(innerIOType));
        }
        return tables;
    }

    /**
     * Adds the BW object to the connection's list of its type. A table with no inner IO type yet takes innerIOType.
     */
    public static void addBWTable(SAPConnection connection, String bwTableType, String innerIOType, SAPBWTable bwTable) {
        if (bwTable.getInnerIOType() == null && innerIOType != null) {
            bwTable.setInnerIOType(innerIOType);
        }
        getBWTables(connection, bwTableType).add(bwTable);
    }

    public static void removeBWTable(SAPConnection connection, String bwTableType, SAPBWTable bwTable) {
        getBWTables(connection, bwTableType).remove(bwTable);
    }

    /**
     * Calls the public no-argument method of that name on the object and answers its result, or null when the object
     * is null, has no such method, or the call fails.
     */
    public static Object invokeMethod(Object object, String methodName) {
        if (object == null) {
            return null;
        }
        try {
            Method method = object.getClass().getMethod(methodName);
            method.setAccessible(true);
            return method.invoke(object);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            return null;
        }
    }
}
