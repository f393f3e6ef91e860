// Stand-in for the host's source of the project data files: the content of a file of the project, by its path in
// the project (null when there is none).
package org.talend.core.repository.utils;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.IPath;

public interface InputStreamProvider {

    InputStream getStream(IPath path) throws IOException;
}
