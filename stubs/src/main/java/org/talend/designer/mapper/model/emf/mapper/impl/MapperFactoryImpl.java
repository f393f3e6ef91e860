// Stand-in for the host's stored settings of a tMap (EMF "mapper"): its input, variable and output tables.
package org.talend.designer.mapper.model.emf.mapper.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.talend.designer.mapper.model.emf.mapper.InputTable;
import org.talend.designer.mapper.model.emf.mapper.MapperData;
import org.talend.designer.mapper.model.emf.mapper.MapperFactory;
import org.talend.designer.mapper.model.emf.mapper.MapperPackage;
import org.talend.designer.mapper.model.emf.mapper.MapperTableEntry;
import org.talend.designer.mapper.model.emf.mapper.OutputTable;
import org.talend.designer.mapper.model.emf.mapper.VarTable;

public class MapperFactoryImpl extends EFactoryImpl implements MapperFactory {

    /** Made here, not asked of the registry: the package is declared there and is built with this factory. */
    public static MapperFactory init() {
        // Each call gives a new factory, while EMF's generated init first returns the factory
        // already registered for the package's namespace URI and builds one only when none is
        // found.
        return new MapperFactoryImpl();
    }

    @Override
    public EObject create(EClass eClass) {
        if (eClass.getEPackage() != getMapperPackage()) {
            return super.create(eClass);
        }
        switch (eClass.getClassifierID()) {
        case MapperPackage.MAPPER_DATA:
            return createMapperData();
        case MapperPackage.INPUT_TABLE:
            return createInputTable();
        case MapperPackage.VAR_TABLE:
            return createVarTable();
        case MapperPackage.OUTPUT_TABLE:
            return createOutputTable();
        case MapperPackage.MAPPER_TABLE_ENTRY:
            return createMapperTableEntry();
        default:
            throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    @Override
    public MapperData createMapperData() {
        return new MapperDataImpl();
    }

    @Override
    public InputTable createInputTable() {
        return new InputTableImpl();
    }

    @Override
    public VarTable createVarTable() {
        return new VarTableImpl();
    }

    @Override
    public OutputTable createOutputTable() {
        return new OutputTableImpl();
    }

    @Override
    public MapperTableEntry createMapperTableEntry() {
        return new MapperTableEntryImpl();
    }

    @Override
    public MapperPackage getMapperPackage() {
        return (MapperPackage) getEPackage();
    }
}
