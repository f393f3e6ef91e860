// Stand-in for the host's stored settings of a tMap (EMF "mapper"): its input, variable and output tables.
package org.talend.designer.mapper.model.emf.mapper.impl;

import host.model.HostEObjectImpl;
import org.eclipse.emf.ecore.EClass;
import org.talend.designer.mapper.model.emf.mapper.MapperPackage;
import org.talend.designer.mapper.model.emf.mapper.MapperTableEntry;

/**
 * The host's entry also stores an operator, and ExternalMapperTableEntry has one too, but this
 * stub keeps only name, expression, type and nullable.
 */
public class MapperTableEntryImpl extends HostEObjectImpl implements MapperTableEntry {

    protected MapperTableEntryImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return MapperPackage.Literals.MAPPER_TABLE_ENTRY;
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
    public String getType() {
        return (String) eGet(2, true, true);
    }

    @Override
    public void setType(String value) {
        eSet(2, value);
    }

    @Override
    public boolean isNullable() {
        Object value = eGet(3, true, true);
        return value == null ? false : (Boolean) value;
    }

    @Override
    public void setNullable(boolean value) {
        eSet(3, value);
    }
}
