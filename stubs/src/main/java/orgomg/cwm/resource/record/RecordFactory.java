// Stand-in for the host's CWM record model factory.
package orgomg.cwm.resource.record;

import orgomg.cwm.objectmodel.core.TablePackage;

public interface RecordFactory {

    RecordFactory eINSTANCE = new RecordFactory() {

        @Override
        public RecordFile createRecordFile() {
            return new RecordFileImpl();
        }
    };

    RecordFile createRecordFile();

    /** A record file: a package of a connection. */
    class RecordFileImpl extends TablePackage implements RecordFile {
    }
}
