// Stand-in for the host's licence object: the file that would hold the licence. The stand-in reads no licence.
package org.talend.commons.model;

import java.io.File;

public class TalendObject {

    private final File file;

    public TalendObject(File file) {
        this.file = file;
    }

    public File getFile() {
        return this.file;
    }
}
