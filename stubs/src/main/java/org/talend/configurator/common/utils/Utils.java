// Stand-in for the host's licence file location: the file "license" of the working folder. The stand-in has no
// licence there or anywhere.
package org.talend.configurator.common.utils;

import java.io.File;

public class Utils {

    public static File getDefaultObjectFile() {
        return new File("license"); //$NON-NLS-1$
    }
}
