// Stand-in for the host's metadata connection model (EMF): the connection an item holds.
package org.talend.core.model.metadata.builder.connection.impl;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.metadata.builder.connection.AbstractMetadataObject;
import org.talend.core.model.metadata.builder.connection.Connection;
import org.talend.core.model.metadata.builder.connection.ConnectionFactory;
import org.talend.core.model.metadata.builder.connection.ConnectionPackage;
import org.talend.core.model.metadata.builder.connection.GenericPackage;
import org.talend.core.model.metadata.builder.connection.MetadataColumn;
import org.talend.core.model.metadata.builder.connection.MetadataTable;
import org.talend.cwm.helper.ConnectionHelper;

import orgomg.cwm.objectmodel.core.Package;

public class MetadataTableImpl extends AbstractMetadataObjectImpl implements MetadataTable {

    protected MetadataTableImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ConnectionPackage.Literals.METADATA_TABLE;
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<MetadataColumn> getColumns() {
        return (EList<MetadataColumn>) eGet(8, true, true);
    }

    @Override
    public String getSourceName() {
        return (String) eGet(9, true, true);
    }

    @Override
    public void setSourceName(String value) {
        eSet(9, value);
    }

    @Override
    public String getTableType() {
        return (String) eGet(10, true, true);
    }

    @Override
    public void setTableType(String value) {
        eSet(10, value);
    }

    @Override
    public boolean isActivatedCDC() {
        Object value = eGet(11, true, true);
        return value == null ? false : (Boolean) value;
    }

    @Override
    public void setActivatedCDC(boolean value) {
        eSet(11, value);
    }

    @Override
    public boolean isAttachedCDC() {
        Object value = eGet(12, true, true);
        return value == null ? false : (Boolean) value;
    }

    @Override
    public void setAttachedCDC(boolean value) {
        eSet(12, value);
    }

    @SuppressWarnings("unchecked")
    @Override
    public EMap<String, String> getAdditionalProperties() {
        return (EMap<String, String>) getByName("additionalProperties"); //$NON-NLS-1$
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<AbstractMetadataObject> getOwnedElement() {
        return (EList<AbstractMetadataObject>) getByName("ownedElement"); //$NON-NLS-1$
    }

    /** The package kept on the connection (one named after it is added when the connection has none yet). */
    @Override
    public Package getNamespace() {
        if (!(eContainer() instanceof Connection) || !"tables".equals(eContainmentFeature().getName())) { //$NON-NLS-1$
            return null;
        }
        Connection connection = (Connection) eContainer();
        for (Adapter adapter : connection.eAdapters()) {
            if (adapter instanceof Package) {
                return (Package) adapter;
            }
        }
        GenericPackage pack = ConnectionFactory.eINSTANCE.createGenericPackage();
        pack.setName(connection.getName());
        ConnectionHelper.addPackage(pack, connection);
        return pack;
    }
}
