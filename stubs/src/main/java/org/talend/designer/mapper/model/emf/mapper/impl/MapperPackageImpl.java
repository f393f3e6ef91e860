// Stand-in for the host's stored settings of a tMap (EMF "mapper"): its input, variable and output tables.
package org.talend.designer.mapper.model.emf.mapper.impl;

import host.model.HostEPackageImpl;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcorePackage;
import org.talend.designer.core.model.utils.emf.talendfile.TalendFilePackage;
import org.talend.designer.mapper.model.emf.mapper.InputTable;
import org.talend.designer.mapper.model.emf.mapper.MapperData;
import org.talend.designer.mapper.model.emf.mapper.MapperFactory;
import org.talend.designer.mapper.model.emf.mapper.MapperPackage;
import org.talend.designer.mapper.model.emf.mapper.MapperTableEntry;
import org.talend.designer.mapper.model.emf.mapper.OutputTable;
import org.talend.designer.mapper.model.emf.mapper.VarTable;

public class MapperPackageImpl extends HostEPackageImpl implements MapperPackage {

    private static boolean isInited;

    private EClass mapperDataClass;

    private EClass inputTableClass;

    private EClass varTableClass;

    private EClass outputTableClass;

    private EClass mapperTableEntryClass;

    private MapperPackageImpl() {
        super(eNS_URI, MapperFactory.eINSTANCE);
    }

    public static MapperPackage init() {
        if (isInited) {
            return (MapperPackage) EPackage.Registry.INSTANCE.getEPackage(MapperPackage.eNS_URI);
        }
        MapperPackageImpl thePackage = new MapperPackageImpl();
        isInited = true;
        thePackage.initialize(eNAME, eNS_PREFIX, eNS_URI, thePackage::build);
        return thePackage;
    }

    private void build() {
        // The host's package builds these classes with more features than the ones added below, so
        // reflective lookups by feature name find only the features this stub declares.
        mapperDataClass = createClass("MapperData", MapperData.class, false);
        inputTableClass = createClass("InputTable", InputTable.class, false);
        varTableClass = createClass("VarTable", VarTable.class, false);
        outputTableClass = createClass("OutputTable", OutputTable.class, false);
        mapperTableEntryClass = createClass("MapperTableEntry", MapperTableEntry.class, false);
        mapperDataClass.getESuperTypes().add(TalendFilePackage.Literals.ABSTRACT_EXTERNAL_DATA);
        addReference(mapperDataClass, "inputTables", inputTableClass, true, true);
        addReference(mapperDataClass, "varTables", varTableClass, true, true);
        addReference(mapperDataClass, "outputTables", outputTableClass, true, true);
        addAttribute(inputTableClass, "name", EcorePackage.Literals.ESTRING, false, null);
        addReference(inputTableClass, "mapperTableEntries", mapperTableEntryClass, true, true);
        addAttribute(inputTableClass, "matchingMode", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(inputTableClass, "lookupMode", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(varTableClass, "name", EcorePackage.Literals.ESTRING, false, null);
        addReference(varTableClass, "mapperTableEntries", mapperTableEntryClass, true, true);
        addAttribute(outputTableClass, "name", EcorePackage.Literals.ESTRING, false, null);
        addReference(outputTableClass, "mapperTableEntries", mapperTableEntryClass, true, true);
        addAttribute(outputTableClass, "reject", EcorePackage.Literals.EBOOLEAN, false, "false");
        addAttribute(outputTableClass, "expressionFilter", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(mapperTableEntryClass, "name", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(mapperTableEntryClass, "expression", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(mapperTableEntryClass, "type", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(mapperTableEntryClass, "nullable", EcorePackage.Literals.EBOOLEAN, false, "false");
    }

    @Override
    public EClass getMapperData() {
        return mapperDataClass;
    }

    @Override
    public EClass getInputTable() {
        return inputTableClass;
    }

    @Override
    public EClass getVarTable() {
        return varTableClass;
    }

    @Override
    public EClass getOutputTable() {
        return outputTableClass;
    }

    @Override
    public EClass getMapperTableEntry() {
        return mapperTableEntryClass;
    }

    @Override
    public MapperFactory getMapperFactory() {
        return (MapperFactory) getEFactoryInstance();
    }
}
