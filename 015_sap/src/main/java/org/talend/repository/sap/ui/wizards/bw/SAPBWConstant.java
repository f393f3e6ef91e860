package org.talend.repository.sap.ui.wizards.bw;

import org.talend.sap.model.SAPDataSourceType;
import org.talend.sap.model.SAPInfoCubeType;
import org.talend.sap.model.SAPInfoObjectType;

/**
 * The choices of the BW search form. In the type lists, index 0 ("*") means no type filter; the other entries are
 * the names of the SAP types.
 */
public final class SAPBWConstant {

    /** The BW object types a search can be made in. */
    public static final String[] OBJECT_TYPES = { "InfoCube", "InfoObject", "DataSource", "DataStoreObject", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            "AdvancedDataStoreObject" }; //$NON-NLS-1$

    /** The BW object types of a BW system on HANA, which has no InfoCubes nor classic DataStoreObjects. */
    public static final String[] OBJECT_TYPES_2 = { "AdvancedDataStoreObject", "InfoObject", "DataSource" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    public static final String[] ADSO_CATEGORIES = { "Input", "Output" }; //$NON-NLS-1$ //$NON-NLS-2$

    public static final String[] DATASOURCE_TYPES = withAnyType(SAPDataSourceType.values());

    public static final String[] INFOOBJECT_TYPES = withAnyType(SAPInfoObjectType.values());

    public static final String[] INFOCUBE_TYPES = withAnyType(SAPInfoCubeType.values());

    private SAPBWConstant() {
    }

    private static String[] withAnyType(Enum<?>[] types) {
        String[] names = new String[types.length + 1];
        names[0] = "*"; //$NON-NLS-1$
        for (int i = 0; i < types.length; i++) {
            names[i + 1] = types[i].name();
        }
        return names;
    }
}
