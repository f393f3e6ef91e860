/*
 * Builds a resizable checkbox tree of changed repository items, one root node per item type. When
 * the dialog area is created, retrieveViewModels is called once; its list becomes the tree's
 * input, the whole tree is expanded and checked, and a later check change spreads to the subtree
 * of the node clicked. Calls to retrieveViewModelFromStatus add to changedNodes and modelRootMap,
 * and getCheckedNodes later filters the checked tree elements against changedNodes. Name, version
 * and type of an item come from its .properties file on disk, or from its path when that file
 * cannot be read.
 */
package org.talend.repository.remoteprovider.ui.dialog.repository;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeColumn;
import org.talend.core.model.properties.PropertiesPackage;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.remoteprovider.i18n.Messages;
import org.talend.repository.remoteprovider.model.ChangeViewModel;

/**
 * Shows the items changed in a project, under the node of their type, each checked: the user unchecks those to leave
 * out. A storage says which items changed (retrieveViewModels, calling retrieveViewModelFromStatus for the
 * .properties file of each) and how (getContentFromStatus).
 */
public abstract class AbstractDetectConflictsDialog extends Dialog {

    /**
     * Each key is both a column and the suffix of its header's message key, so "name" reads
     * "AbstractDetectConflictsDialog.name"; the order here is the order of the columns.
     */
    private static final String[] COLUMNS = { "name", "content", "version", "path" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    protected IProject project;

    /**
     * The item nodes, without the type nodes.
     */
    protected Set<ChangeViewModel> changedNodes = new HashSet<ChangeViewModel>();

    /**
     * The type nodes, roots of the tree.
     */
    protected Map<ERepositoryObjectType, ChangeViewModel> modelRootMap = new HashMap<ERepositoryObjectType, ChangeViewModel>();

    private CheckboxTreeViewer treeViewer;

    protected AbstractDetectConflictsDialog(Shell parentShell, IProject project) {
        super(parentShell);
        // RESIZE is added to the default style so the user can enlarge the tree beyond its 600 by
        // 300 hint.
        setShellStyle(getShellStyle() | SWT.RESIZE);
        this.project = project;
    }

    protected abstract List<ChangeViewModel> retrieveViewModels();

    protected abstract ChangeViewModel.EContentType getContentFromStatus(Object status, String path);

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.getString("AbstractDetectConflictsDialog.title")); //$NON-NLS-1$
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        new Label(composite, SWT.NONE).setText(Messages.getString("AbstractDetectConflictsDialog.message")); //$NON-NLS-1$
        treeViewer = new CheckboxTreeViewer(composite, SWT.BORDER | SWT.FULL_SELECTION);
        GridData data = new GridData(GridData.FILL_BOTH);
        data.widthHint = 600;
        data.heightHint = 300;
        treeViewer.getTree().setLayoutData(data);
        treeViewer.getTree().setHeaderVisible(true);
        for (String column : COLUMNS) {
            TreeColumn treeColumn = new TreeColumn(treeViewer.getTree(), SWT.LEFT);
            treeColumn.setText(Messages.getString("AbstractDetectConflictsDialog." + column)); //$NON-NLS-1$
            treeColumn.setWidth(150);
        }
        DetectChangesViewProvider provider = new DetectChangesViewProvider();
        treeViewer.setContentProvider(provider);
        treeViewer.setLabelProvider(provider);
        // The list is the viewer input as it stands, and each of its elements is checked with its
        // whole subtree below, so the dialog opens with every change included.
        List<ChangeViewModel> models = retrieveViewModels();
        treeViewer.setInput(models);
        treeViewer.expandAll();
        for (ChangeViewModel model : models) {
            treeViewer.setSubtreeChecked(model, true);
        }
        // Checking or unchecking a node gives the same state to all its descendants, so unchecking
        // a type node leaves out every item of that type.
        treeViewer.addCheckStateListener(event -> treeViewer.setSubtreeChecked(event.getElement(), event.getChecked()));
        return composite;
    }

    /**
     * The item nodes checked in the tree.
     */
    protected Set<ChangeViewModel> getCheckedNodes() {
        Set<ChangeViewModel> checkedNodes = new HashSet<ChangeViewModel>();
        // The checked elements include the type roots; only nodes recorded in changedNodes are
        // kept, so the result holds items alone.
        for (Object element : treeViewer.getCheckedElements()) {
            if (changedNodes.contains(element)) {
                checkedNodes.add((ChangeViewModel) element);
            }
        }
        return checkedNodes;
    }

    /**
     * Adds the node of the item whose .properties file is at path (a full path) under the node of its type. The
     * status is the storage's, handed to getContentFromStatus with the path relative to the folder of the project.
     */
    protected void retrieveViewModelFromStatus(Object status, String path) {
        IPath fullPath = new Path(path);
        // The parent of the project folder, so statusPath keeps the project folder name:
        // "/ws/PROJ/process/job_0.1.properties" gives "PROJ/process/job_0.1.properties"; a path
        // outside that folder is passed as given.
        IPath rootPath = project.getLocation().removeLastSegments(1);
        String statusPath = rootPath.isPrefixOf(fullPath) ? fullPath.makeRelativeTo(rootPath).toString() : path;
        // Relative to the project folder itself, "process/job_0.1.properties" in the example
        // above; its folder part decides the type and the shown path.
        IPath itemPath = fullPath.makeRelativeTo(project.getLocation());

        ChangeViewModel model = new ChangeViewModel();
        model.setFullPath(path);
        model.setContent(getContentFromStatus(status, statusPath));
        Property property = readProperty(fullPath);
        ERepositoryObjectType type = null;
        if (property != null && property.getItem() != null) {
            model.setName(property.getLabel());
            model.setVersion(property.getVersion());
            type = ERepositoryObjectType.getItemType(property.getItem());
        } else {
            // the file is gone: name and version are those of the file name, "job_0.1.properties"
            String fileName = fullPath.removeFileExtension().lastSegment();
            // The last underscore splits name from version, so "my_job_0.1" gives name "my_job"
            // and version "0.1"; with no underscore, or one at the very start, the whole name is
            // kept and the version is null.
            int versionStart = fileName.lastIndexOf('_');
            model.setName(versionStart > 0 ? fileName.substring(0, versionStart) : fileName);
            model.setVersion(versionStart > 0 ? fileName.substring(versionStart + 1) : null);
            // The type is looked up from the folder of the item, "process" in the example.
            type = getTypeFromFolder(itemPath.removeLastSegments(1).toString());
        }
        // An item whose type cannot be found is not added to the tree, nor to changedNodes.
        if (type == null) {
            return;
        }
        model.setType(type);
        String typeFolder = type.getFolder();
        IPath folderPath = itemPath.removeLastSegments(1);
        // The type folder is cut from the shown path: folder "process/sub" with type folder
        // "process" gives "sub", and an item right in the type folder gives an empty path.
        if (typeFolder != null && new Path(typeFolder).isPrefixOf(folderPath)) {
            folderPath = folderPath.makeRelativeTo(new Path(typeFolder));
        }
        model.setPath(folderPath.toString());

        // Type roots are made on first need and shared by every later item of that type.
        ChangeViewModel root = modelRootMap.get(type);
        if (root == null) {
            root = new ChangeViewModel();
            root.setType(type);
            root.setName(type.getLabel());
            modelRootMap.put(type, root);
        }
        model.setParent(root);
        root.addChild(model);
        changedNodes.add(model);
    }

    private ERepositoryObjectType getTypeFromFolder(String folder) {
        ERepositoryObjectType found = null;
        for (ERepositoryObjectType type : ERepositoryObjectType.values()) {
            String typeFolder = type.getFolder();
            // An empty folder is skipped since its path would prefix every folder; among matches
            // the longest folder wins, so for "a/b/c" a type of "a/b" beats a type of "a".
            if (typeFolder != null && !typeFolder.isEmpty() && new Path(typeFolder).isPrefixOf(new Path(folder))
                    && (found == null || typeFolder.length() > found.getFolder().length())) {
                found = type;
            }
        }
        return found;
    }

    private Property readProperty(IPath path) {
        // A missing file gives null, which sends the caller to the name taken from the file name.
        if (!path.toFile().isFile()) {
            return null;
        }
        try (InputStream inputStream = new FileInputStream(path.toFile())) {
            Resource resource = new XMIResourceImpl(URI.createFileURI(path.toString()));
            resource.load(inputStream, null);
            // The first Property among the loaded contents, or null when there is none.
            return (Property) EcoreUtil.getObjectByType(resource.getContents(), PropertiesPackage.eINSTANCE.getProperty());
        } catch (Exception e) {
            return null;
        }
    }
}
