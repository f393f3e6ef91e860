// Stand-in for the host's stored settings of an ELT map (EMF "dbmap"): its input, variable and output tables.
package org.talend.designer.dbmap.model.emf.dbmap.impl;

import host.model.HostEObjectImpl;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.talend.designer.dbmap.model.emf.dbmap.DBMapData;
import org.talend.designer.dbmap.model.emf.dbmap.DBMapperTable;
import org.talend.designer.dbmap.model.emf.dbmap.DbmapPackage;

public class DBMapDataImpl extends HostEObjectImpl implements DBMapData {

    protected DBMapDataImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return DbmapPackage.Literals.DB_MAP_DATA;
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<DBMapperTable> getInputTables() {
        return (EList<DBMapperTable>) eGet(0, true, true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<DBMapperTable> getVarTables() {
        return (EList<DBMapperTable>) eGet(1, true, true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<DBMapperTable> getOutputTables() {
        return (EList<DBMapperTable>) eGet(2, true, true);
    }
}
