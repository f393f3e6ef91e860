// Stand-in for the host's stored settings of a tMap (EMF "mapper"): its input, variable and output tables.
package org.talend.designer.mapper.model.emf.mapper;

import org.eclipse.emf.ecore.EFactory;
import org.talend.designer.mapper.model.emf.mapper.impl.MapperFactoryImpl;

public interface MapperFactory extends EFactory {

    MapperFactory eINSTANCE = MapperFactoryImpl.init();

    MapperData createMapperData();

    InputTable createInputTable();

    VarTable createVarTable();

    OutputTable createOutputTable();

    MapperTableEntry createMapperTableEntry();

    MapperPackage getMapperPackage();
}
