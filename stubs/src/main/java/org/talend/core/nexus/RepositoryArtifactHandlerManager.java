// Stand-in for the host's choice of the handler of an artifact repository: a handler of a repository in the Maven
// layout that lies in a folder (a file: url), which lists the artifacts of a group and copies one to the local
// repository (the setting maven.repo.local, else ~/.m2/repository). Null for a bean without server.
package org.talend.core.nexus;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.List;

import org.talend.core.runtime.maven.MavenArtifact;

public class RepositoryArtifactHandlerManager {

    /**
     * Unlike the host, which picks a Nexus or Artifactory handler from the bean's type and reaches
     * the server over the network, this stub ignores the type and always returns a handler that
     * reads a folder when a server is set.
     */
    public static IRepositoryArtifactHandler getRepositoryHandler(ArtifactRepositoryBean bean) {
        if (bean == null || bean.getServer() == null) {
            return null;
        }
        return new FolderHandler(bean);
    }

    private static class FolderHandler implements IRepositoryArtifactHandler {

        private final ArtifactRepositoryBean bean;

        FolderHandler(ArtifactRepositoryBean bean) {
            this.bean = bean;
        }

        private File repository(boolean release) {
            String server = bean.getServer();
            File root = server.startsWith("file:") ? new File(URI.create(server)) : new File(server); //$NON-NLS-1$
            String id = release ? bean.getRepositoryId() : bean.getSnapshotRepId();
            return id == null ? root : new File(root, id);
        }

        @Override
        public boolean checkConnection(boolean checkRelease, boolean checkSnapshot) {
            return (!checkRelease || repository(true).isDirectory()) && (!checkSnapshot || repository(false).isDirectory());
        }

        @Override
        public List<MavenArtifact> search(String groupId, String artifactId, String version, boolean fromRelease,
                boolean fromSnapshot) {
            List<MavenArtifact> found = new ArrayList<>();
            for (boolean release : new boolean[] { true, false }) {
                if (release ? !fromRelease : !fromSnapshot) {
                    continue;
                }
                File[] artifacts = new File(repository(release), groupId.replace('.', '/')).listFiles(File::isDirectory);
                for (File artifact : artifacts == null ? new File[0] : artifacts) {
                    File[] versions = artifact.listFiles(File::isDirectory);
                    for (File one : versions == null ? new File[0] : versions) {
                        if ((artifactId == null || artifactId.equals(artifact.getName()))
                                && (version == null || one.getName().startsWith(version))) {
                            MavenArtifact found1 = new MavenArtifact();
                            found1.setGroupId(groupId);
                            found1.setArtifactId(artifact.getName());
                            found1.setVersion(one.getName());
                            found1.setType("zip"); //$NON-NLS-1$
                            found.add(found1);
                        }
                    }
                }
            }
            return found;
        }

        @Override
        public File resolve(String mvnUrl) throws Exception {
            String[] parts = mvnUrl.substring("mvn:".length()).split("/"); //$NON-NLS-1$ //$NON-NLS-2$
            String type = parts.length > 3 ? parts[3] : "jar"; //$NON-NLS-1$
            String path = parts[0].replace('.', '/') + "/" + parts[1] + "/" + parts[2] + "/" + parts[1] + "-" + parts[2] + "." + type; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            File source = new File(repository(!parts[2].endsWith("-SNAPSHOT")), path); //$NON-NLS-1$
            File target = new File(System.getProperty("maven.repo.local", System.getProperty("user.home") + "/.m2/repository"), path); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            target.getParentFile().mkdirs();
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return target;
        }

        /**
         * Does nothing in this stub, so the given resolver properties are not applied, whereas the
         * host's handlers pass them on to the Maven resolver.
         */
        @Override
        public void updateMavenResolver(String resolverKey, Dictionary<String, String> properties) {
        }
    }
}
