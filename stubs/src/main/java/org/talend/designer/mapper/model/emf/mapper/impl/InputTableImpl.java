// Stand-in for the host's stored settings of a tMap (EMF "mapper"): its input, variable and output tables.
package org.talend.designer.mapper.model.emf.mapper.impl;

import host.model.HostEObjectImpl;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.talend.designer.mapper.model.emf.mapper.InputTable;
import org.talend.designer.mapper.model.emf.mapper.MapperPackage;
import org.talend.designer.mapper.model.emf.mapper.MapperTableEntry;

/**
 * The host's input table also stores settings such as inner join and persistence; this stub keeps
 * only name, entries, matching mode and lookup mode.
 */
public class InputTableImpl extends HostEObjectImpl implements InputTable {

    protected InputTableImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return MapperPackage.Literals.INPUT_TABLE;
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
    public String getMatchingMode() {
        return (String) eGet(2, true, true);
    }

    @Override
    public void setMatchingMode(String value) {
        eSet(2, value);
    }

    @Override
    public String getLookupMode() {
        return (String) eGet(3, true, true);
    }

    @Override
    public void setLookupMode(String value) {
        eSet(3, value);
    }
}
