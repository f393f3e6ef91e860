// Stand-in for m2e's Maven model manager: reads a pom into its model.
package org.eclipse.m2e.core.embedder;

import java.io.InputStream;

import org.apache.maven.model.Model;
import org.eclipse.core.runtime.CoreException;

public interface IMavenModelManager {

    Model readMavenModel(InputStream pom) throws CoreException;
}
