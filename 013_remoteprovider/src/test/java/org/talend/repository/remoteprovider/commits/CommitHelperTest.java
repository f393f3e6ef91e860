/*
 * Checks how CommitHelper splits changed files into commit groups, using a subclass that feeds
 * fixed paths in place of real status. Before all tests, the workspace root is set under a
 * temporary folder and the launcher starts. A properties file holding a Property labelled job and
 * its ProcessItem is then written under process. Each test builds a TestHelper from relative
 * paths. Its computeFileGroups turns them into managed statuses in a holder rooted at the folder,
 * and the inherited computeFileGroups(holder) sorts them into item groups, a pom group and the
 * main group.
 */
package org.talend.repository.remoteprovider.commits;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.Property;

import host.Launcher;
import host.Workspace;

/**
 * The commit groups of changed files: one a item (its .properties file with the files of the same name), the pom
 * folder's, and the main group with the project file and the rest.
 */
public class CommitHelperTest {

    /**
     * Temporary root that every test path is resolved against; set in properties before any test
     * runs.
     */
    private static File folder;

    /** The changed files of the test: paths relative to the folder, all managed. */
    private static class TestHelper extends CommitHelper {

        /**
         * Paths relative to folder, turned into statuses in the order given.
         */
        private final List<String> paths;

        TestHelper(List<String> paths) {
            // The helper is bound to the workspace project CH; getProject returns a handle whether
            // or not that project exists.
            super(ResourcesPlugin.getWorkspace().getRoot().getProject("CH")); //$NON-NLS-1$
            this.paths = paths;
        }

        @Override
        public FileGroupHolder computeFileGroups(Collection<String> ignoreList) {
            // Holder rooted at the temporary folder; every path is first added to
            // remainingStatusList, and the grouping is expected to take statuses out of it.
            FileGroupHolder holder = new FileGroupHolder(folder.getPath());
            for (String path : paths) {
                String full = new File(folder, path).getPath();
                // Only the path and the managed flag are overridden, so every given file counts as
                // managed.
                holder.remainingStatusList.add(new CommitStatus() {

                    @Override
                    public String getPath() {
                        return full;
                    }

                    @Override
                    public boolean isManaged() {
                        return true;
                    }
                });
            }
            try {
                // Checked exceptions of the grouping are rethrown unchecked, since this override
                // declares none.
                return computeFileGroups(holder);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        protected boolean isInPomFolder(IFolder pomFolder, CommitStatus statusWrapper) {
            // A file is in the pom folder when its path starts with folder/poms, so both
            // poms/pom.xml and poms/jobs/pom.xml match.
            return statusWrapper.getPath().startsWith(new File(folder, "poms").getPath()); //$NON-NLS-1$
        }
    }

    @BeforeAll
    static void properties() throws Exception {
        folder = Files.createTempDirectory("commits").toFile(); //$NON-NLS-1$
        // The workspace root must be set before Launcher.start so the launched workspace lives
        // under the temporary folder.
        Workspace.setRoot(new File(folder, "workspace")); //$NON-NLS-1$
        Launcher.start();
        new File(folder, "process").mkdirs(); //$NON-NLS-1$
        // Saved at process/job_0.1.properties, the same path the first test lists, so the grouping
        // can read the job's Property from disk.
        Resource resource = new XMIResourceImpl(URI.createFileURI(new File(folder, "process/job_0.1.properties").getPath())); //$NON-NLS-1$
        Property property = PropertiesFactory.eINSTANCE.createProperty();
        property.setId("id1"); //$NON-NLS-1$
        property.setLabel("job"); //$NON-NLS-1$
        ProcessItem item = PropertiesFactory.eINSTANCE.createProcessItem();
        item.setProperty(property);
        // Both the Property and its item are root contents of the one resource file.
        resource.getContents().add(property);
        resource.getContents().add(item);
        resource.save(null);
    }

    private static List<String> names(Collection<CommitStatus> statuses) {
        // File names are sorted, so the assertions do not depend on the order of the group's
        // statuses.
        return statuses.stream().map(s -> new File(s.getPath()).getName()).sorted().collect(Collectors.toList());
    }

    @Test
    void filesAreGroupedByItemPomFolderAndProject() {
        List<String> paths = new ArrayList<>(List.of("process/job_0.1.properties", "process/job_0.1.item", //$NON-NLS-1$ //$NON-NLS-2$
                "process/job_0.1.screenshot", "process/job_0.1.png", "poms/pom.xml", "poms/jobs/pom.xml", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                "talend.project", ".settings/relationship.index")); //$NON-NLS-1$ //$NON-NLS-2$
        // The cast to Collection picks this overload over computeFileGroups(FileGroupHolder),
        // which a bare null would make ambiguous.
        FileGroupHolder holder = new TestHelper(paths).computeFileGroups((Collection<String>) null);

        // Every status must have been moved into a group.
        assertTrue(holder.remainingStatusList.isEmpty());
        // Two groups are expected: the job item and the pom folder.
        assertEquals(2, holder.groups.size());
        CommitFileGroup itemGroup = holder.groups.iterator().next();
        // The label job is read back from the saved properties file.
        assertEquals("job", itemGroup.property.getLabel()); //$NON-NLS-1$
        assertEquals("job_0.1.properties", new File(itemGroup.mainCommitStatus.getPath()).getName()); //$NON-NLS-1$
        // The .item, .png and .screenshot files share the base name job_0.1, so they join the
        // properties file's group.
        assertEquals(List.of("job_0.1.item", "job_0.1.png", "job_0.1.screenshot"), names(itemGroup.associatedCommitStatus)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // The pom group has no Property and exactly one associated status.
        CommitFileGroup pomGroup = new ArrayList<>(holder.groups).get(1);
        assertNull(pomGroup.property);
        assertEquals(1, pomGroup.associatedCommitStatus.size());
        // talend.project is the main group's main status, and relationship.index is left as its
        // one associated file.
        assertEquals("talend.project", new File(holder.mainGroup.mainCommitStatus.getPath()).getName()); //$NON-NLS-1$
        assertEquals(List.of("relationship.index"), names(holder.mainGroup.associatedCommitStatus)); //$NON-NLS-1$
    }

    @Test
    void aDeletedPropertiesFileMakesAGroupWithoutProperty() {
        // This properties file does not exist on disk, but its .item file still groups with it by
        // name.
        FileGroupHolder holder = new TestHelper(List.of("process/gone_0.1.properties", "process/gone_0.1.item")) //$NON-NLS-1$ //$NON-NLS-2$
                .computeFileGroups((Collection<String>) null);
        CommitFileGroup group = holder.groups.iterator().next();
        // No Property can be read, so the group is made without one.
        assertNull(group.property);
        assertEquals(List.of("gone_0.1.item"), names(group.associatedCommitStatus)); //$NON-NLS-1$
        // With no project file among the paths, no main group is made.
        assertNull(holder.mainGroup);
    }
}
