// Stand-in for the host's Maven url helper: "mvn:group/artifact/version/type" of an artifact.
package org.talend.core.runtime.maven;

public class MavenUrlHelper {

    public static String generateMvnUrl(MavenArtifact artifact) {
        String url = "mvn:" + artifact.getGroupId() + "/" + artifact.getArtifactId() + "/" + artifact.getVersion(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        return artifact.getType() == null ? url : url + "/" + artifact.getType(); //$NON-NLS-1$
    }
}
