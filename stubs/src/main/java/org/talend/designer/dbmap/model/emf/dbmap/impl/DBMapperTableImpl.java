// Stand-in for the host's stored settings of an ELT map (EMF "dbmap"): its input, variable and output tables.
package org.talend.designer.dbmap.model.emf.dbmap.impl;

import host.model.HostEObjectImpl;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.talend.designer.dbmap.model.emf.dbmap.DBMapperTable;
import org.talend.designer.dbmap.model.emf.dbmap.DBMapperTableEntry;
import org.talend.designer.dbmap.model.emf.dbmap.DbmapPackage;

public class DBMapperTableImpl extends HostEObjectImpl implements DBMapperTable {

    protected DBMapperTableImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return DbmapPackage.Literals.DB_MAPPER_TABLE;
    }

    @Override
    public String getName() {
        return (String) eGet(0, true, true);
    }

    @Override
    public void setName(String value) {
        eSet(0, value);
    }

    @Override
    public String getTableName() {
        return (String) eGet(1, true, true);
    }

    @Override
    public void setTableName(String value) {
        eSet(1, value);
    }

    @Override
    public String getAlias() {
        return (String) eGet(2, true, true);
    }

    @Override
    public void setAlias(String value) {
        eSet(2, value);
    }

    @Override
    public String getJoinType() {
        return (String) eGet(3, true, true);
    }

    @Override
    public void setJoinType(String value) {
        eSet(3, value);
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<DBMapperTableEntry> getDBMapperTableEntries() {
        return (EList<DBMapperTableEntry>) eGet(4, true, true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<DBMapperTableEntry> getCustomWhereConditionsEntries() {
        return (EList<DBMapperTableEntry>) eGet(5, true, true);
    }
}
