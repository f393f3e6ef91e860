// Stand-in for the host's CWM package: a named group of the metadata tables of a connection. The stand-in
// connection model holds its tables itself, so a package added to a connection groups the connection's tables.
package orgomg.cwm.objectmodel.core;

import java.util.List;

import org.talend.core.model.metadata.builder.connection.MetadataTable;

public interface Package {

    String getName();

    void setName(String name);

    /** The tables of the package (those of its connection once it is added to one). */
    List<MetadataTable> getOwnedElement();
}
