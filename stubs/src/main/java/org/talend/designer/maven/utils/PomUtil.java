// Stand-in for the host's pom helper: writes a Maven model to a pom file.
package org.talend.designer.maven.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.maven.model.Model;
import org.apache.maven.model.io.xpp3.MavenXpp3Writer;
import org.eclipse.core.runtime.IProgressMonitor;

public final class PomUtil {

    private PomUtil() {
    }

    public static void savePom(IProgressMonitor monitor, Model model, File pomFile) throws IOException {
        try (OutputStream out = new FileOutputStream(pomFile)) {
            new MavenXpp3Writer().write(out, model);
        }
    }
}
