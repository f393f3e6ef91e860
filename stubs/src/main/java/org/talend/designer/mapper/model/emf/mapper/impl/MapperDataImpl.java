// Stand-in for the host's stored settings of a tMap (EMF "mapper"): its input, variable and output tables.
package org.talend.designer.mapper.model.emf.mapper.impl;

import host.model.HostEObjectImpl;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.talend.designer.mapper.model.emf.mapper.InputTable;
import org.talend.designer.mapper.model.emf.mapper.MapperData;
import org.talend.designer.mapper.model.emf.mapper.MapperPackage;
import org.talend.designer.mapper.model.emf.mapper.OutputTable;
import org.talend.designer.mapper.model.emf.mapper.VarTable;

/**
 * The host's mapper data also holds UI properties for the editor; this stub keeps only the three
 * table lists.
 */
public class MapperDataImpl extends HostEObjectImpl implements MapperData {

    protected MapperDataImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return MapperPackage.Literals.MAPPER_DATA;
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<InputTable> getInputTables() {
        return (EList<InputTable>) eGet(0, true, true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<VarTable> getVarTables() {
        return (EList<VarTable>) eGet(1, true, true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<OutputTable> getOutputTables() {
        return (EList<OutputTable>) eGet(2, true, true);
    }
}
