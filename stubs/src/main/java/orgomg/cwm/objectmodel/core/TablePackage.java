// Stand-in for the host's CWM package implementation: kept on its connection as an EMF adapter, it groups the
// connection's tables; before that it keeps its own.
package orgomg.cwm.objectmodel.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.talend.core.model.metadata.builder.connection.Connection;
import org.talend.core.model.metadata.builder.connection.MetadataTable;

public class TablePackage extends AdapterImpl implements Package {

    private String name;

    private final List<MetadataTable> tables = new ArrayList<>();

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    /** The connection the package was added to, or null. */
    public Connection getConnection() {
        return getTarget() instanceof Connection ? (Connection) getTarget() : null;
    }

    @Override
    public List<MetadataTable> getOwnedElement() {
        Connection connection = getConnection();
        return connection == null ? tables : connection.getTables();
    }

    /** Adds the package to the connection, handing it the tables the package held. */
    public void addTo(Connection connection) {
        connection.eAdapters().add(this);
        connection.getTables().addAll(tables);
        tables.clear();
    }
}
