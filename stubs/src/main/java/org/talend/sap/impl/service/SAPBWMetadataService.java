// Stand-in for the SAP connector library (over SAP JCo, not served): the BW objects of the stand-in SAP system
// (InfoCubes, InfoObjects, DataSources, DataStoreObjects) and their fields.
package org.talend.sap.impl.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import org.talend.sap.exception.SAPException;
import org.talend.sap.impl.SAPSystem;
import org.talend.sap.impl.model.SAPObject;
import org.talend.sap.model.bw.ISAPBWTableField;
import org.talend.sap.model.bw.ISAPDataSource;
import org.talend.sap.model.bw.ISAPDataStoreObject;
import org.talend.sap.model.bw.ISAPInfoCube;
import org.talend.sap.model.bw.ISAPInfoObject;
import org.talend.sap.model.bw.ISAPInfoObjectDetail;

public class SAPBWMetadataService {

    static final String INFO_CUBES = "bw/InfoCube"; //$NON-NLS-1$

    static final String INFO_OBJECTS = "bw/InfoObject"; //$NON-NLS-1$

    static final String DATA_SOURCES = "bw/DataSource"; //$NON-NLS-1$

    static final String DATA_STORE_OBJECTS = "bw/DataStoreObject"; //$NON-NLS-1$

    private final SAPSystem system;

    public SAPBWMetadataService(SAPSystem system) {
        this.system = system;
    }

    private <T> SAPBWQuery<T> query(String kind, Function<SAPObject, T> view) {
        return new SAPBWQuery<T>(conditions -> {
            List<T> found = new ArrayList<>();
            for (SAPObject object : system.search(kind, conditions.getName(), conditions.getDescription())) {
                boolean typeMatches = conditions.getType() == null
                        || conditions.getType().name().equals(object.value("type")); //$NON-NLS-1$
                if (typeMatches && SAPSystem.matches(conditions.getSourceSystemName(), object.value("sourceSystem"))) { //$NON-NLS-1$
                    found.add(view.apply(object));
                }
            }
            return found;
        });
    }

    public SAPBWQuery<ISAPDataSource> createDataSourceQuery() {
        return query(DATA_SOURCES, SAPObject.DataSource::new);
    }

    public SAPBWQuery<ISAPDataStoreObject> createDataStoreObjectQuery() {
        return query(DATA_STORE_OBJECTS, SAPObject.Metadata::new);
    }

    public SAPBWQuery<ISAPInfoCube> createInfoCubeQuery() {
        return query(INFO_CUBES, SAPObject.InfoCube::new);
    }

    public SAPBWQuery<ISAPInfoObject> createInfoObjectQuery() {
        return query(INFO_OBJECTS, SAPObject.InfoObject::new);
    }

    public SAPObject.InfoCube getInfoCubeDetail(ISAPInfoCube infoCube) throws SAPException {
        return getInfoCubeDetailByName(infoCube.getName());
    }

    public SAPObject.InfoCube getInfoCubeDetailByName(String name) throws SAPException {
        return new SAPObject.InfoCube(system.get(INFO_CUBES, name));
    }

    public ISAPInfoObjectDetail getInfoObjectDetail(ISAPInfoObject infoObject) throws SAPException {
        return getInfoObjectDetailByName(infoObject.getName());
    }

    public ISAPInfoObjectDetail getInfoObjectDetailByName(String name) throws SAPException {
        return new SAPObject.InfoObject(system.get(INFO_OBJECTS, name));
    }

    public SAPObject.DataSource getDataSourceDetail(ISAPDataSource dataSource) throws SAPException {
        return getDataSourceDetailByName(dataSource.getName(), dataSource.getSourceSystemName());
    }

    /** A DataSource is known by its name within its source system. */
    public SAPObject.DataSource getDataSourceDetailByName(String name, String sourceSystemName) throws SAPException {
        SAPObject.DataSource dataSource = new SAPObject.DataSource(system.get(DATA_SOURCES, name));
        if (!Objects.equals(sourceSystemName, dataSource.getSourceSystemName())) {
            throw new SAPException("DataSource " + name + " does not exist in source system " + sourceSystemName); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return dataSource;
    }

    public SAPObject.Metadata getDataStoreObjectDetail(ISAPDataStoreObject dataStoreObject) throws SAPException {
        return getDataStoreObjectDetailByName(dataStoreObject.getName());
    }

    public SAPObject.Metadata getDataStoreObjectDetailByName(String name) throws SAPException {
        return new SAPObject.Metadata(system.get(DATA_STORE_OBJECTS, name));
    }

    /** The attributes of an InfoObject; a detail of no attributes (null) is refused. */
    public List<ISAPBWTableField> getInfoObjectAttributeMetadata(Object attributeDetail) throws SAPException {
        return partFields(attributeDetail, "attributes"); //$NON-NLS-1$
    }

    public List<ISAPBWTableField> getInfoObjectTextMetadata(Object textDetail) throws SAPException {
        return partFields(textDetail, "texts"); //$NON-NLS-1$
    }

    public List<ISAPBWTableField> getInfoObjectHierarchyMetadata(Object hierarchyDetail) throws SAPException {
        return partFields(hierarchyDetail, "hierarchy"); //$NON-NLS-1$
    }

    private static List<ISAPBWTableField> partFields(Object detail, String what) {
        if (!(detail instanceof SAPObject.InfoObject.Part)) {
            throw new IllegalArgumentException("The InfoObject has no " + what); //$NON-NLS-1$
        }
        SAPObject.InfoObject.Part part = (SAPObject.InfoObject.Part) detail;
        return new ArrayList<ISAPBWTableField>(part.infoObject.fields(part.key));
    }
}
