// Stand-in for the host's stored settings of an ELT map (EMF "dbmap"): its input, variable and output tables.
package org.talend.designer.dbmap.model.emf.dbmap.impl;

import host.model.HostEObjectImpl;
import org.eclipse.emf.ecore.EClass;
import org.talend.designer.dbmap.model.emf.dbmap.DBMapperTableEntry;
import org.talend.designer.dbmap.model.emf.dbmap.DbmapPackage;

public class DBMapperTableEntryImpl extends HostEObjectImpl implements DBMapperTableEntry {

    protected DBMapperTableEntryImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return DbmapPackage.Literals.DB_MAPPER_TABLE_ENTRY;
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
    public String getExpression() {
        return (String) eGet(1, true, true);
    }

    @Override
    public void setExpression(String value) {
        eSet(1, value);
    }

    @Override
    public String getOperator() {
        return (String) eGet(2, true, true);
    }

    @Override
    public void setOperator(String value) {
        eSet(2, value);
    }

    @Override
    public boolean isJoin() {
        Object value = eGet(3, true, true);
        return value == null ? false : (Boolean) value;
    }

    @Override
    public void setJoin(boolean value) {
        eSet(3, value);
    }
}
