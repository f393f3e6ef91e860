// Stand-in for the host's project node of the repository view: the root of the tree, a node of the project (content
// type SVN_ROOT), one system folder per
// repository type that has a folder (items and sub-folders below, built from the repository factory; the folder of a
// type of items shows when it is empty too), the extra top nodes the parts register, and a
// "Referenced projects" node over a node per project the current one references.
package org.talend.core.repository.model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Path;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.ConnectionItem;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.repository.ProjectManager;
import org.talend.repository.model.IRepositoryNode;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.model.nodes.IProjectRepositoryNode;

public class ProjectRepositoryNode extends RepositoryNode implements IProjectRepositoryNode {

    private static final ProjectRepositoryNode INSTANCE = new ProjectRepositoryNode();

    private static final String EXTRA_NODE_POINT = "org.talend.core.repository.extra_repository_node"; //$NON-NLS-1$

    private final Map<ERepositoryObjectType, RepositoryNode> roots = new HashMap<>();

    private Project project;

    private ProjectRepositoryNode() {
        super(null, null, ENodeType.STABLE_SYSTEM_FOLDER);
    }

    public static ProjectRepositoryNode getInstance() {
        return INSTANCE;
    }

    @Override
    public String getLabel() {
        Project p = getProject();
        return p == null ? "" : p.getLabel(); //$NON-NLS-1$
    }

    public Project getProject() {
        return project != null ? project : ProjectManager.getInstance().getCurrentProject();
    }

    /** Forgets the tree; it is built again from the current project on next use. */
    public void cleanup() {
        roots.clear();
        getChildren().clear();
        setInitialized(false);
        project = null;
    }

    /**
     * Reads the tree again, keeping the node of each top node, folder and item still there, with what was read (item,
     * label, children): a viewer shows the nodes it showed open and selected as they were.
     */
    public synchronized void reload() {
        Map<Object, RepositoryNode> known = new HashMap<>();
        collect(this, known);
        cleanup();
        initialize();
        graft(this, known);
    }

    private static void collect(IRepositoryNode node, Map<Object, RepositoryNode> known) {
        for (IRepositoryNode child : node.getChildren()) {
            known.put(key(child), (RepositoryNode) child);
            collect(child, known);
        }
    }

    /** What a node stands for from one reading to the next: its item, else its kind, type and labels up to the project. */
    private static Object key(IRepositoryNode node) {
        if (node.getId() != null) {
            return node.getId();
        }
        List<Object> key = new ArrayList<>();
        for (IRepositoryNode n = node; n != null && n != INSTANCE; n = n.getParent()) {
            key.add(n.getType());
            key.add(n.getContentType());
            key.add(n.getLabel());
        }
        return key;
    }

    /** Puts the known node of each child of the parent in place of the one just read, given what was read. */
    private static void graft(RepositoryNode parent, Map<Object, RepositoryNode> known) {
        List<IRepositoryNode> children = parent.getChildren();
        for (int i = 0; i < children.size(); i++) {
            RepositoryNode read = (RepositoryNode) children.get(i);
            RepositoryNode node = known.remove(key(read));
            if (node == null) {
                node = read;
            } else {
                node.setType(read.getType());
                node.setObject(read.getObject());
                if (read.getObject() != null) {
                    read.getObject().setRepositoryNode(node);
                }
                for (EProperties p : EProperties.values()) {
                    node.setProperties(p, read.getProperties(p));
                }
                node.getChildren().clear();
                node.getChildren().addAll(read.getChildren());
                children.set(i, node);
            }
            node.setParent(parent);
            graft(node, known);
        }
    }

    /** Builds the tree of the current project: a system folder per type that has a folder of its own. */
    public synchronized void initialize() {
        if (isInitialized()) {
            return;
        }
        project = ProjectManager.getInstance().getCurrentProject();
        setInitialized(true);
        if (project == null) {
            return;
        }
        // the project itself, the node its branches are managed from
        RepositoryNode projectNode = new RepositoryNode(null, this, ENodeType.STABLE_SYSTEM_FOLDER);
        projectNode.setProperties(EProperties.LABEL, project.getLabel());
        projectNode.setProperties(EProperties.CONTENT_TYPE, ERepositoryObjectType.SVN_ROOT);
        getChildren().add(projectNode);
        for (ERepositoryObjectType type : ERepositoryObjectType.values()) {
            if (!type.hasFolder() || ERepositoryObjectType.findParentType(type) != null && !type.getFolder().contains("/")) { //$NON-NLS-1$
                continue;
            }
            RepositoryNode root = new RepositoryNode(null, this, ENodeType.SYSTEM_FOLDER);
            root.setProperties(EProperties.LABEL, type.getLabel());
            root.setProperties(EProperties.CONTENT_TYPE, type);
            try {
                List<IRepositoryViewObject> objects = ProxyRepositoryFactory.getInstance().getAll(project, type);
                // the root of a type of items shows in an empty project too, as the host's view shows it
                if (objects.isEmpty() && !type.isItemType()) {
                    continue;
                }
                for (IRepositoryViewObject object : objects) {
                    RepositoryNode element = new RepositoryNode(object, folderNode(root, object.getPath()), ENodeType.REPOSITORY_ELEMENT);
                    // each node of the tree carries the type of its content, items as folders
                    element.setProperties(EProperties.CONTENT_TYPE, type);
                    folderNode(root, object.getPath()).getChildren().add(element);
                }
            } catch (PersistenceException e) {
                ExceptionHandler.process(e);
                continue;
            }
            roots.put(type, root);
            getChildren().add(root);
        }
        addExtraNodes();
        // the projects the current one references, each under the "Referenced projects" node
        List<Project> references = ProjectManager.getInstance().getReferencedProjects(project);
        if (!references.isEmpty()) {
            RepositoryNode refRoot = new RepositoryNode(null, this, ENodeType.SYSTEM_FOLDER);
            refRoot.setProperties(EProperties.LABEL, ERepositoryObjectType.REFERENCED_PROJECTS.getLabel());
            refRoot.setProperties(EProperties.CONTENT_TYPE, ERepositoryObjectType.REFERENCED_PROJECTS);
            for (Project reference : references) {
                RepositoryNode refNode = new RepositoryNode(null, refRoot, ENodeType.REFERENCED_PROJECT);
                refNode.setProperties(EProperties.LABEL, reference.getLabel());
                refNode.setProperties(EProperties.CONTENT_TYPE, ERepositoryObjectType.REFERENCED_PROJECTS);
                refRoot.getChildren().add(refNode);
            }
            roots.put(ERepositoryObjectType.REFERENCED_PROJECTS, refRoot);
            getChildren().add(refRoot);
        }
    }

    /**
     * The extra top nodes the parts register (node: class, type, folder), after the types' nodes by their ordinals:
     * each a node of the type it names, holding what the parent type stores in the folder it names (its items and
     * sub-folders), which then no longer shows under the parent type's node.
     */
    private void addExtraNodes() {
        Map<IConfigurationElement, Integer> ordinals = new LinkedHashMap<>();
        for (IConfigurationElement e : host.Registry.get().getConfigurationElementsFor(EXTRA_NODE_POINT)) {
            ERepositoryObjectType type = ERepositoryObjectType.getType(e.getAttribute("type")); //$NON-NLS-1$
            try {
                if (type != null && !roots.containsKey(type)) {
                    ordinals.put(e, ((AbstractExtendRepositoryNode) e.createExecutableExtension("class")).getOrdinal()); //$NON-NLS-1$
                }
            } catch (CoreException ex) {
                ExceptionHandler.process(ex);
            }
        }
        List<IConfigurationElement> extras = new ArrayList<>(ordinals.keySet());
        extras.sort(Comparator.comparing(ordinals::get));
        for (IConfigurationElement e : extras) {
            ERepositoryObjectType type = ERepositoryObjectType.getType(e.getAttribute("type")); //$NON-NLS-1$
            RepositoryNode root = new RepositoryNode(null, this, ENodeType.SYSTEM_FOLDER);
            root.setProperties(EProperties.LABEL, type.getLabel());
            root.setProperties(EProperties.CONTENT_TYPE, type);
            RepositoryNode parentRoot = roots.get(ERepositoryObjectType.findParentType(type));
            for (IRepositoryNode folder : parentRoot == null ? List.<IRepositoryNode> of() : List.copyOf(parentRoot.getChildren())) {
                if (folder.getType() == ENodeType.SIMPLE_FOLDER && folder.getLabel().equals(e.getAttribute("folder"))) { //$NON-NLS-1$
                    parentRoot.getChildren().remove(folder);
                    for (IRepositoryNode child : folder.getChildren()) {
                        ((RepositoryNode) child).setParent(root);
                        root.getChildren().add(child);
                    }
                }
            }
            roots.put(type, root);
            getChildren().add(root);
        }
    }

    /** The folder node of that path under the root, made on the way. */
    private static RepositoryNode folderNode(RepositoryNode root, String path) {
        RepositoryNode node = root;
        for (String segment : new Path(path == null ? "" : path).segments()) { //$NON-NLS-1$
            RepositoryNode child = null;
            for (IRepositoryNode c : node.getChildren()) {
                if (c.getType() == ENodeType.SIMPLE_FOLDER && segment.equals(c.getLabel())) {
                    child = (RepositoryNode) c;
                }
            }
            if (child == null) {
                child = new RepositoryNode(null, node, ENodeType.SIMPLE_FOLDER);
                child.setProperties(EProperties.LABEL, segment);
                child.setProperties(EProperties.CONTENT_TYPE, root.getProperties(EProperties.CONTENT_TYPE));
                node.getChildren().add(child);
            }
            node = child;
        }
        return node;
    }

    /** The system folder of the type, or null when it has none (a type of no items of its own, and none here). */
    @Override
    public RepositoryNode getRootRepositoryNode(ERepositoryObjectType type) {
        initialize();
        return roots.get(type);
    }

    /** The top node of the type; the stand-in's tree is read whole, so it is read either way. */
    public RepositoryNode getRootRepositoryNode(ERepositoryObjectType type, boolean initialize) {
        return getRootRepositoryNode(type);
    }

    public boolean hasDeletedSubItem(ConnectionItem item) {
        return item.getState() != null && item.getState().isDeleted();
    }
}
