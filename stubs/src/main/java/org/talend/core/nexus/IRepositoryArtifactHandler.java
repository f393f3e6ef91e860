// Stand-in for the host's access to an artifact repository: check it, search artifacts, fetch one.
package org.talend.core.nexus;

import java.io.File;
import java.util.Dictionary;
import java.util.List;

import org.talend.core.runtime.maven.MavenArtifact;

public interface IRepositoryArtifactHandler {

    boolean checkConnection(boolean checkRelease, boolean checkSnapshot);

    List<MavenArtifact> search(String groupId, String artifactId, String version, boolean fromRelease, boolean fromSnapshot)
            throws Exception;

    File resolve(String mvnUrl) throws Exception;

    void updateMavenResolver(String resolverKey, Dictionary<String, String> properties);
}
