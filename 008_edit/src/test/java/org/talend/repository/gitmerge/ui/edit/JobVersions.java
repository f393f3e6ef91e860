/*
 * Builds the fixtures shared by the job compare tests. logon starts the host once in a temporary
 * workspace and takes one repository id. Every job version is then built as an EMF ProcessItem
 * carrying that id, so the local and remote versions are the same item. The versions are wrapped
 * in ProcessEditorInputs, compared with ProcessComparator into a JobDiff tree, and walked by
 * compare type. Stub conflict classes give a conflict with both versions and a UI node that
 * records addIndex, so the editor can open and save without any index or head. Call logon before
 * local, remote or job, since until then the id they set is null.
 */
package org.talend.repository.gitmerge.ui.edit;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.compare.structuremergeviewer.IDiffElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.Property;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.designer.core.model.utils.emf.talendfile.ColumnType;
import org.talend.designer.core.model.utils.emf.talendfile.ConnectionType;
import org.talend.designer.core.model.utils.emf.talendfile.ContextParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.ContextType;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.MetadataType;
import org.talend.designer.core.model.utils.emf.talendfile.NodeType;
import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;
import org.talend.designer.core.model.utils.emf.talendfile.TalendFileFactory;
import org.talend.designer.core.ui.editor.ProcessEditorInput;
import org.talend.repository.gitmerge.enums.ConflictStatus;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.AbstractConflictUIItem;
import org.talend.repository.gitmerge.ui.edit.comparator.ProcessComparator;
import org.talend.repository.gitmerge.ui.edit.configuration.GitCompareConfiguration;
import org.talend.repository.gitmerge.ui.edit.model.CompareType;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;
import org.talend.repository.gitmerge.ui.edit.model.element.ProcessDiffElement;

import host.Launcher;

/**
 * Two versions of the job "job1" as a git conflict would give them, made with the host's job model. The local one:
 * tRowGenerator_1 (NB_ROWS 10, schema id, name) -row1-> tLogRow_1, context Default with dir=/data. The remote one:
 * NB_ROWS 20, a column "age" more in the schema of tLogRow_1, a third component tFilterRow_1 and dir=/remote.
 */
public final class JobVersions {

    /**
     * Null until the first logon, so it also serves as the run-once flag for logon.
     */
    private static String jobId;

    private JobVersions() {
    }

    /** The host started and logged on to a local project (once). */
    public static synchronized void logon() throws Exception {
        // The method is synchronized and checks for null, so only the first call starts the host;
        // any later call from another test class does nothing.
        if (jobId == null) {
            File workspace = Files.createTempDirectory("jobcompare").toFile(); //$NON-NLS-1$
            Launcher.logon(workspace, "Compare", "tester@local", true); //$NON-NLS-1$ //$NON-NLS-2$
            // The id is taken only after logon, because it comes from the repository factory of
            // the logged-on project.
            jobId = ProxyRepositoryFactory.getInstance().getNextId();
        }
    }

    public static ProcessItem local() {
        return job(10, false, "/data"); //$NON-NLS-1$
    }

    public static ProcessItem remote() {
        return job(20, true, "/remote"); //$NON-NLS-1$
    }

    /** The local version stored in the project (for saves). */
    public static ProcessItem storedLocal() throws Exception {
        // Unlike local(), this takes a fresh id, so the stored item does not share jobId; it is
        // created at the root path (Path.EMPTY).
        ProcessItem item = local();
        item.getProperty().setId(ProxyRepositoryFactory.getInstance().getNextId());
        ProxyRepositoryFactory.getInstance().create(item, Path.EMPTY);
        return item;
    }

    /**
     * Builds one version. rows becomes the generator's NB_ROWS as text, and dir is the value of
     * the only context parameter. filter chooses the remote shape: tLogRow_1 with the three
     * columns id, name and age, plus tFilterRow_1 at x 500. Nodes are appended in call order, so
     * the generator is node 0 and tLogRow_1 is node 1, and the tests rely on those indexes.
     */
    public static ProcessItem job(int rows, boolean filter, String dir) {
        ProcessType process = TalendFileFactory.eINSTANCE.createProcessType();
        process.setParameters(TalendFileFactory.eINSTANCE.createParametersType());
        ContextType context = TalendFileFactory.eINSTANCE.createContextType();
        context.setName("Default"); //$NON-NLS-1$
        ContextParameterType param = TalendFileFactory.eINSTANCE.createContextParameterType();
        param.setName("dir"); //$NON-NLS-1$
        param.setType("id_String"); //$NON-NLS-1$
        param.setValue(dir);
        context.getContextParameter().add(param);
        process.getContext().add(context);
        // The default context name must match the name of the group added just above.
        process.setDefaultContext("Default"); //$NON-NLS-1$
        NodeType generator = node(process, "tRowGenerator", "tRowGenerator_1", 100, "id", "name"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        generator.getElementParameter().add(param("NB_ROWS", "TEXT", String.valueOf(rows))); //$NON-NLS-1$ //$NON-NLS-2$
        if (filter) {
            node(process, "tLogRow", "tLogRow_1", 300, "id", "name", "age"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            node(process, "tFilterRow", "tFilterRow_1", 500, "id"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        } else {
            node(process, "tLogRow", "tLogRow_1", 300, "id", "name"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }
        // The connection refers to nodes by their UNIQUE_NAME strings. Its metaname is the
        // generator's schema name, since each schema is named after its node's unique name.
        ConnectionType link = TalendFileFactory.eINSTANCE.createConnectionType();
        link.setSource("tRowGenerator_1"); //$NON-NLS-1$
        link.setTarget("tLogRow_1"); //$NON-NLS-1$
        link.setLabel("row1"); //$NON-NLS-1$
        link.setMetaname("tRowGenerator_1"); //$NON-NLS-1$
        process.getConnection().add(link);

        ProcessItem item = PropertiesFactory.eINSTANCE.createProcessItem();
        Property property = PropertiesFactory.eINSTANCE.createProperty();
        // Both versions carry the same id and label, so the compare sees one job in two states.
        property.setId(jobId);
        property.setLabel("job1"); //$NON-NLS-1$
        property.setVersion("0.1"); //$NON-NLS-1$
        item.setProperty(property);
        item.setState(PropertiesFactory.eINSTANCE.createItemState());
        item.setProcess(process);
        return item;
    }

    /**
     * Adds a node at (x, 100) with a UNIQUE_NAME parameter and one FLOW schema named after that
     * unique name. The schema gets one id_String column per label, in the order given, and the
     * node is appended to the process and returned. For example, "id", "name", "age" gives a
     * three-column schema.
     */
    public static NodeType node(ProcessType process, String component, String uniqueName, int x, String... columns) {
        NodeType node = TalendFileFactory.eINSTANCE.createNodeType();
        node.setComponentName(component);
        node.setPosX(x);
        node.setPosY(100);
        node.getElementParameter().add(param("UNIQUE_NAME", "TEXT", uniqueName)); //$NON-NLS-1$ //$NON-NLS-2$
        MetadataType schema = TalendFileFactory.eINSTANCE.createMetadataType();
        schema.setName(uniqueName);
        schema.setConnector("FLOW"); //$NON-NLS-1$
        for (String label : columns) {
            ColumnType column = TalendFileFactory.eINSTANCE.createColumnType();
            column.setName(label);
            column.setType("id_String"); //$NON-NLS-1$
            schema.getColumn().add(column);
        }
        node.getMetadata().add(schema);
        process.getNode().add(node);
        return node;
    }

    /**
     * field is the parameter's field type name, such as "TEXT"; the value is always stored as a
     * string.
     */
    private static ElementParameterType param(String name, String field, String value) {
        ElementParameterType param = TalendFileFactory.eINSTANCE.createElementParameterType();
        param.setName(name);
        param.setField(field);
        param.setValue(value);
        return param;
    }

    public static ProcessEditorInput input(ProcessItem item) throws Exception {
        return new ProcessEditorInput(item, true, false, true);
    }

    /** The compare tree of the local and remote versions (the comparator run on their loaded jobs). */
    public static JobDiff compare(ProcessEditorInput local, ProcessEditorInput remote) {
        // Left is local and right is remote. Both are COMPARE_ROOT elements over the loaded
        // processes, and the comparator fills the root's children in place.
        JobDiff root = new JobDiff(new ProcessDiffElement(local.getLoadedProcess(), CompareType.COMPARE_ROOT),
                new ProcessDiffElement(remote.getLoadedProcess(), CompareType.COMPARE_ROOT));
        new ProcessComparator().generateStructureDifference(root);
        return root;
    }

    public static GitCompareConfiguration configuration(ProcessEditorInput local, ProcessEditorInput remote) {
        // The original process is the local loaded job, the one that accept actions are expected
        // to change. Content inputs are keyed "LEFT" or "RIGHT" plus the property id, and both
        // versions share jobId, so the two keys differ only by prefix.
        GitCompareConfiguration configuration = new GitCompareConfiguration(new ProcessComparator());
        configuration.setOriginalProcess(local.getLoadedProcess());
        configuration.setContentInput("LEFT" + local.getItem().getProperty().getId(), local); //$NON-NLS-1$
        configuration.setContentInput("RIGHT" + remote.getItem().getProperty().getId(), remote); //$NON-NLS-1$
        return configuration;
    }

    /** The first node down the path of compare types, or null. */
    public static JobDiff find(JobDiff from, CompareType... path) {
        JobDiff current = from;
        for (CompareType type : path) {
            JobDiff next = null;
            for (IDiffElement child : current.getChildren()) {
                if (((JobDiff) child).getCompareType() == type) {
                    next = (JobDiff) child;
                    break;
                }
            }
            if (next == null) {
                return null;
            }
            current = next;
        }
        return current;
    }

    /** A conflict of the two versions, as the conflict tree of the merge gives it. */
    public static JobConflictUIItem conflict(ProcessItem self, ProcessItem other) {
        // The first argument becomes the self version, which the UI item may edit, and the display
        // label "job1" gives the title "job1 <> origin/main".
        JobConflict item = new JobConflict(self, other);
        JobConflictUIItem uiItem = new JobConflictUIItem();
        uiItem.setConflictItem(item);
        uiItem.setDisplayLabel("job1"); //$NON-NLS-1$
        uiItem.setCanEditSelfVersion(true);
        return uiItem;
    }

    /** The conflict of a job: both versions given. */
    static final class JobConflict extends AbstractConflictItem {

        private final ProcessItem self;

        private final ProcessItem other;

        JobConflict(ProcessItem self, ProcessItem other) {
            this.self = self;
            this.other = other;
            // The type is set to PROCESS in the constructor, so every instance is a job conflict.
            setRepositoryObjectType(org.talend.core.model.repository.ERepositoryObjectType.PROCESS);
        }

        @Override
        public Object getSelfVersionItem() {
            return self;
        }

        @Override
        public Object getOthersVersionItem() {
            return other;
        }

        @Override
        public Object getSelfParentVersionItem() {
            return null;
        }

        @Override
        public void acceptOurs(IProgressMonitor monitor) {
            setConflictStatus(ConflictStatus.KEEP_SELF_VERSION);
        }

        @Override
        public void acceptTheirs(IProgressMonitor monitor) {
            setConflictStatus(ConflictStatus.KEEP_OTHERS_VERSION);
        }

        @Override
        public void addIndex() {
            // the index of the test's conflict is its UI item's
        }

        @Override
        public void replaceWithIndex(IProgressMonitor monitor) {
            // no index
        }

        @Override
        public void replaceWithHead(IProgressMonitor monitor) {
            // no head
        }

        @Override
        public String getLabel() {
            return "job1"; //$NON-NLS-1$
        }
    }

    /** The node of the conflict tree; it records that the file was added to the index. */
    public static final class JobConflictUIItem extends AbstractConflictUIItem {

        public boolean indexAdded;

        @Override
        public void addIndex() {
            indexAdded = true;
        }

        @Override
        public void markAsResolved(ConflictStatus conflictStatus) {
            // Forwards the status to the conflict item, which is where the editor and the tests
            // read it.
            getConflictItem().setConflictStatus(conflictStatus);
        }

        @Override
        public int getCategory() {
            return 0;
        }

        @Override
        public AbstractConflictUIItem moveTo(AbstractConflictUIItem target) {
            // The stub has no tree to move within, so moving returns the same node.
            return this;
        }

        @Override
        public String getEditorTitle() {
            return getDisplayLabel() + " <> origin/main"; //$NON-NLS-1$
        }
    }
}
