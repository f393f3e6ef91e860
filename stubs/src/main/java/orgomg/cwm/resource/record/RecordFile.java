// Stand-in for the host's CWM record file: the package grouping the tables of a file connection.
package orgomg.cwm.resource.record;

import orgomg.cwm.objectmodel.core.Package;

public interface RecordFile extends Package {
}
