// Stand-in for the host's stored settings of a tMap (EMF "mapper"): its input, variable and output tables.
package org.talend.designer.mapper.model.emf.mapper.impl;

import host.model.HostEObjectImpl;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.talend.designer.mapper.model.emf.mapper.MapperPackage;
import org.talend.designer.mapper.model.emf.mapper.MapperTableEntry;
import org.talend.designer.mapper.model.emf.mapper.OutputTable;

/**
 * The host's output table holds more settings, such as rejecting inner-join misses; this stub
 * keeps only name, entries, reject and filter.
 */
public class OutputTableImpl extends HostEObjectImpl implements OutputTable {

    protected OutputTableImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return MapperPackage.Literals.OUTPUT_TABLE;
    }

    @Override
    public String getName() {
        return (String) eGet(0, true, true);
    }

    @Override
    public void setName(String value) {
        eSet(0, value);
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<MapperTableEntry> getMapperTableEntries() {
        return (EList<MapperTableEntry>) eGet(1, true, true);
    }

    @Override
    public boolean isReject() {
        Object value = eGet(2, true, true);
        return value == null ? false : (Boolean) value;
    }

    @Override
    public void setReject(boolean value) {
        eSet(2, value);
    }

    @Override
    public String getExpressionFilter() {
        return (String) eGet(3, true, true);
    }

    @Override
    public void setExpressionFilter(String value) {
        eSet(3, value);
    }
}
