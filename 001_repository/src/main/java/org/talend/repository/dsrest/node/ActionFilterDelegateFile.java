/*
 * Action filter test that passes only for REST metadata nodes whose connection came from a local
 * file. It reads the connection through the node's item.
 */
package org.talend.repository.dsrest.node;

import org.talend.repository.model.ESourceType;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnection;
import org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnectionItem;
import org.talend.repository.ui.actions.IActionFilterDelegate;

public class ActionFilterDelegateFile implements IActionFilterDelegate {

    @Override
    public boolean testAttribute(RepositoryNode node, String property) {
        DataServiceRESTMetadataFileConnectionItem connitem = (DataServiceRESTMetadataFileConnectionItem) (node.getObject()
                .getProperty().getItem());
        DataServiceRESTMetadataFileConnection conn = (DataServiceRESTMetadataFileConnection) connitem.getConnection();
        // The property argument is ignored; a null source type gives false, and only the
        // LOCAL_FILE string form gives true.
        if (conn.getSourceType() != null && ESourceType.LOCAL_FILE.toString().equals(conn.getSourceType().toString())) {
            return true;
        }
        return false;
    }

}
