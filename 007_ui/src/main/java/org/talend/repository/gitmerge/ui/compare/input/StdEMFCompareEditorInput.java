/*
 * Shows one merge conflict in an EMF Compare editor as a three-way comparison. The left side is
 * the local ("self") version, the right side is the other branch's version, and the third is the
 * common ancestor. The nested builder loads the resource sets of the three versions, runs the
 * comparison, attaches a context adapter to every match and creates the editor input through
 * overridable hooks. The constructor then sets the editor to preview right-to-left merges, with
 * only the left side editable. Saving writes the left resources, stages a resolved conflict and
 * reloads the item. Disposing may auto-accept ours or ask to mark the conflict resolved, and then
 * unloads the left resources.
 */
package org.talend.repository.gitmerge.ui.compare.input;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Priority;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.structuremergeviewer.Differencer;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.command.AbstractCommand;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.EMFCompare;
import org.eclipse.emf.compare.Match;
import org.eclipse.emf.compare.command.ICompareCopyCommand;
import org.eclipse.emf.compare.domain.ICompareEditingDomain;
import org.eclipse.emf.compare.domain.impl.EMFCompareEditingDomain;
import org.eclipse.emf.compare.ide.ui.internal.configuration.EMFCompareConfiguration;
import org.eclipse.emf.compare.ide.ui.internal.editor.ComparisonEditorInput;
import org.eclipse.emf.compare.internal.merge.MergeMode;
import org.eclipse.emf.compare.rcp.EMFCompareRCPPlugin;
import org.eclipse.emf.compare.rcp.internal.extension.impl.EMFCompareBuilderConfigurator;
import org.eclipse.emf.compare.scope.DefaultComparisonScope;
import org.eclipse.emf.compare.scope.IComparisonScope;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.model.properties.ConnectionItem;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ReferenceFileItem;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.runtime.services.IGenericService;
import org.talend.repository.gitmerge.editorinput.ITalendCompareEditorInput;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.AbstractConflictUIItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.talend.repository.gitmerge.services.IGitMergeUIService;
import org.talend.repository.gitmerge.ui.compare.emf.adapter.EmfCompareContextAdapter;
import org.talend.repository.gitmerge.ui.compare.emf.edit.EmfCompareAttributeChangeMerger;
import org.talend.repository.gitmerge.ui.compare.emf.edit.EmfCompareReferenceChangeMerger;
import org.talend.repository.gitmerge.ui.i18n.Messages;
import org.talend.repository.gitmerge.ui.items.talend.GeneralTalendConflictItem;
import org.talend.repository.gitmerge.ui.items.talend.ProjectSettingConflictItem;
import org.talend.repository.gitmerge.ui.items.talend.TalendConflictItem;
import org.talend.repository.gitmerge.ui.managers.ConflictsXmiResourceManager;
import org.talend.repository.gitmerge.ui.utils.GitMergeUtils;

public class StdEMFCompareEditorInput extends ComparisonEditorInput implements ITalendCompareEditorInput {

    /**
     * Looked up once when the class loads and shared by all instances; handleDispose uses it to
     * check whether a merge is still running.
     */
    private static IGitMergeUIService mergeUIService = GitMergeUtils.getGitMergeUIService();

    private AbstractConflictUIItem conflictUIItem;

    /**
     * Owns the left-side resource set only when the builder loaded the workspace version;
     * otherwise null, and then saveResources and releaseResources do nothing.
     */
    private ConflictsXmiResourceManager xrmLeft;

    public StdEMFCompareEditorInput(final EMFCompareConfiguration configuration, final Comparison comparison,
            final ICompareEditingDomain editingDomain, final AdapterFactory adapterFactory,
            final AbstractConflictUIItem conflictUIItem, ConflictsXmiResourceManager xrmLeft) {
        super(configuration, comparison, editingDomain, adapterFactory);
        this.conflictUIItem = conflictUIItem;
        this.xrmLeft = xrmLeft;
        // init reads conflictUIItem and the configuration passed to super, so it must run after
        // both are set and before the title is taken from the item.
        init();
        setTitle(this.conflictUIItem.getEditorTitle());
    }

    @Override
    public Image getTitleImage() {
        return super.getTitleImage();
    }

    @Override
    public String getTitle() {
        // Falls back to the superclass title when there is no item or its title is null, empty or
        // whitespace only.
        String editorTitle = null;
        if (this.conflictUIItem != null) {
            editorTitle = conflictUIItem.getEditorTitle();
        }
        if (StringUtils.isBlank(editorTitle)) {
            return super.getTitle();
        }
        return editorTitle;
    }

    /**
     * build() runs one fixed sequence and calls three protected or public hooks:
     * configureEmfCompareBuilder, createEditingDomain and newEditorInput. A subclass changes the
     * engines, the editing domain or the input type by overriding these hooks.
     */
    public static class StdEMFCompareEditorInputBuilder {

        private EMFCompareConfiguration compareConfiguration;

        private AbstractConflictUIItem conflictUIItem;

        public StdEMFCompareEditorInputBuilder(EMFCompareConfiguration compareConfiguration,
                AbstractConflictUIItem conflictUIItem) {
            this.compareConfiguration = compareConfiguration;
            this.conflictUIItem = conflictUIItem;
        }

        public StdEMFCompareEditorInput build() {
            org.eclipse.emf.compare.EMFCompare.Builder comparisonBuilder = EMFCompare.builder();
            comparisonBuilder = configureEmfCompareBuilder(comparisonBuilder);

            final org.eclipse.emf.compare.EMFCompare comparator = comparisonBuilder.build();
            // The cast requires the UI item to wrap a GeneralTalendConflictItem; any other
            // conflict item type fails here with ClassCastException.
            final GeneralTalendConflictItem talendConflictItem = (GeneralTalendConflictItem) this.conflictUIItem
                    .getConflictItem();
            final Item leftItem = talendConflictItem.getSelfVersionItem(false);
            final Item rightItem = talendConflictItem.getOthersVersionItem();
            final Item ancestorItem = talendConflictItem.getSelfParentVersionItem();

            ResourceSet left = null;
            ResourceSet right = null;
            ResourceSet ancestor = null;

            ConflictsXmiResourceManager xrmLeft = null;

            URI leftResourceURI = null;
            if (leftItem != null) {
                // Only the workspace version gets its own resource manager, so that saveResources
                // and releaseResources can later work on exactly the resources loaded here.
                if (talendConflictItem.isUseWorkspaceVersionItem()) {
                    final ResourceSet workspaceResourceSet = leftItem.eResource().getResourceSet();
                    // load the workspace item and its related resources into the conflict resource set
                    xrmLeft = new ConflictsXmiResourceManager(workspaceResourceSet);
                    final Resource leftResource = xrmLeft.getItemResource(leftItem);
                    xrmLeft.setConflictResourceSet(xrmLeft.resourceSet);
                    leftResourceURI = leftResource.getURI();
                    // Loading with the demand flag set to true makes sure the item resource is
                    // actually present in the manager's set before the comparison reads it.
                    xrmLeft.resourceSet.getResource(leftResourceURI, true);

                    // Also pulls the property resource and the reference files into the same set,
                    // so they take part in the comparison and are saved with it.
                    reloadResourceSet(xrmLeft, leftItem);

                    left = xrmLeft.getResourceSet();
                } else {
                    // Here xrmLeft stays null, so edits made on the left side are not written by
                    // saveResources.
                    left = leftItem.eResource().getResourceSet();
                }
            }
            if (rightItem != null) {
                right = rightItem.eResource().getResourceSet();
            }
            if (ancestorItem != null) {
                ancestor = ancestorItem.eResource().getResourceSet();
            }
            // Any side may be null when the conflict item has no version for it; a null ancestor
            // leaves EMF Compare without an origin for three-way detection.
            final IComparisonScope scope = new DefaultComparisonScope(left, right, ancestor);

            final Comparison comparison = comparator.compare(scope);
            // A fresh visited set for each build means every match reachable from the top-level
            // matches gets exactly one context adapter.
            registEmfCompareAdapter(comparison.getMatches(), new HashSet<Match>());

            // Overwrites whatever diagnostic the comparison produced, so the editor is handed an
            // OK comparison.
            comparison.setDiagnostic(Diagnostic.OK_INSTANCE);

            // Only a workspace-loaded left side has a URI here. The lookup is by file name only: a
            // URI ending in "a/b/x.item" is matched against conflict files whose path ends in
            // "x.item".
            if (leftResourceURI != null) {
                // add adapter for comparison
                final EMFCompareInputAdapter compareInput = StdEMFCompareEditorInput
                        .getCompareInput(talendConflictItem, leftResourceURI.lastSegment());
                if (compareInput != null) {
                    comparison.eAdapters().add(compareInput);
                }
            }

            final ICompareEditingDomain editingDomain = createEditingDomain(left, right, ancestor);

            final ComposedAdapterFactory adapterFactory = new ComposedAdapterFactory(
                    ComposedAdapterFactory.Descriptor.Registry.INSTANCE);

            // Goes through the hook so a subclass builder can return its own editor input type
            // with the same arguments.
            StdEMFCompareEditorInput emfCompareEditorInput = newEditorInput(compareConfiguration, comparison, editingDomain,
                    adapterFactory, conflictUIItem, xrmLeft);
            return emfCompareEditorInput;
        }

        protected StdEMFCompareEditorInput newEditorInput(final EMFCompareConfiguration configuration,
                final Comparison comparison, final ICompareEditingDomain editingDomain, final AdapterFactory adapterFactory,
                final AbstractConflictUIItem conflictUIItem, ConflictsXmiResourceManager xrmLeft) {
            return new StdEMFCompareEditorInput(configuration, comparison, editingDomain, adapterFactory, conflictUIItem,
                    xrmLeft);
        }

        /**
         * Walks the match tree depth-first; a null list counts as a leaf.
         */
        private void registEmfCompareAdapter(List<Match> matches, Set<Match> visited) {
            if (matches == null) {
                return;
            }
            Iterator<Match> iter = matches.iterator();
            while (iter.hasNext()) {
                Match match = iter.next();
                registEmfCompareAdapter(match, visited);
            }
        }

        private void registEmfCompareAdapter(Match match, Set<Match> visited) {
            if (match == null) {
                return;
            }
            // The shared visited set stops the walk when the same match is reached a second time.
            if (visited.contains(match)) {
                // avoid infinite recursion
                return;
            }
            visited.add(match);

            // Each adapter carries the builder's conflict UI item, so code that later inspects a
            // match can reach the conflict it belongs to.
            match.eAdapters().add(new EmfCompareContextAdapter(getConflictUIItem()));
            registEmfCompareAdapter(match.getSubmatches(), visited);
        }

        protected ICompareEditingDomain createEditingDomain(final Notifier left, final Notifier right,
                final Notifier ancestor) {
            return EMFCompareEditingDomain.create(left, right, ancestor);
        }

        public org.eclipse.emf.compare.EMFCompare.Builder configureEmfCompareBuilder(
                org.eclipse.emf.compare.EMFCompare.Builder builder) {

            // The post-processor registry is set first, and then the default configurator runs on
            // the same builder. Subclasses call this method first and then override individual
            // engines.
            builder.setPostProcessorRegistry(EMFCompareRCPPlugin.getDefault().getPostProcessorRegistry());
            EMFCompareBuilderConfigurator.createDefault().configure(builder);

            // make sure the custom mergers are initialized
            EmfCompareAttributeChangeMerger.getInstance();
            EmfCompareReferenceChangeMerger.getInstance();
            return builder;
        }

        public EMFCompareConfiguration getCompareConfiguration() {
            return compareConfiguration;
        }

        public AbstractConflictUIItem getConflictUIItem() {
            return conflictUIItem;
        }

    }

    /**
     * Loads into the manager's resource set, by URI, the item's property resource and the resource
     * of each reference file. Entries with no resource are skipped, and a null or empty reference
     * list stops after the property resource.
     */
    private static void reloadResourceSet(ConflictsXmiResourceManager xrManager, Item item) {
        if (item == null) {
            return;
        }
        Resource propertyResource = item.getProperty().eResource();
        if (propertyResource != null) {
            xrManager.getResourceSet().getResource(propertyResource.getURI(), true);
        }

        List<ReferenceFileItem> rfItems = item.getReferenceResources();
        if (rfItems == null || rfItems.isEmpty()) {
            return;
        }
        Iterator<ReferenceFileItem> iter = rfItems.iterator();
        while (iter.hasNext()) {
            ReferenceFileItem fileItem = iter.next();
            Resource resource = fileItem.eResource();
            if (resource != null) {
                xrManager.getResourceSet().getResource(resource.getURI(), true);
            }
        }

    }

    /**
     * Gathers conflict files first and then related files. Returns the first file whose conflict
     * path ends in editControlName, wrapped as a three-way compare input. Returns null when
     * nothing matches or building the typed elements throws; that exception is logged as a
     * warning.
     */
    private static EMFCompareInputAdapter getCompareInput(AbstractConflictItem conflictItem, String editControlName) {
        List<ConflictFile> allConflictFiles = new LinkedList<ConflictFile>();
        List<ConflictFile> conflictFiles = conflictItem.getConflictFiles();
        if (conflictFiles != null && !conflictFiles.isEmpty()) {
            allConflictFiles.addAll(conflictFiles);
        }
        List<ConflictFile> relatedFiles = conflictItem.getRelatedFiles();
        if (relatedFiles != null && !relatedFiles.isEmpty()) {
            allConflictFiles.addAll(relatedFiles);
        }

        Iterator<ConflictFile> conflictFileIter = allConflictFiles.iterator();
        ConflictFile findedConflictFile = null;
        while (conflictFileIter.hasNext()) {
            ConflictFile conflictFile = conflictFileIter.next();
            String conflictPathStr = conflictFile.getConflictPath();
            // Entries without a conflict path cannot be matched by name and are skipped.
            if (conflictPathStr == null || conflictPathStr.isEmpty()) {
                continue;
            }
            IPath conflictPath = new Path(conflictPathStr);
            // Only the last path segment is compared, so "x/a.item" and "y/a.item" both match
            // "a.item". In that case the first one in list order wins, and conflict files come
            // before related files.
            if (editControlName.equals(conflictPath.lastSegment())) {
                findedConflictFile = conflictFile;
                break;
            }
        }
        if (findedConflictFile == null) {
            return null;
        }
        try {
            ITypedElement[] threeWayTypedElements = GitMergeUtils.getThreeWayCompareTypedElement(
                    conflictItem.getProjectConflictManager().getEclipseProject(), findedConflictFile);
            EMFCompareInputAdapter compareInput = null;
            // When the first typed element is absent the input is marked as a plain CHANGE;
            // otherwise it is marked CONFLICTING. All three elements are passed on unchanged in
            // both cases.
            if (threeWayTypedElements[0] == null) {
                compareInput = new EMFCompareInputAdapter(null, Differencer.CHANGE, threeWayTypedElements[0],
                        threeWayTypedElements[1], threeWayTypedElements[2]);
            } else {
                compareInput = new EMFCompareInputAdapter(null, Differencer.CONFLICTING, threeWayTypedElements[0],
                        threeWayTypedElements[1], threeWayTypedElements[2]);
            }

            return compareInput;
        } catch (Exception e) {
            ExceptionHandler.process(e, Priority.WARN);
        }

        return null;
    }

    /**
     * Previews merges from right to left, into the local side. Whether the left side is editable
     * depends on the item, and the right side is never editable. All three panes use the item's
     * icon and labels from the message bundle.
     */
    protected void init() {
        final EMFCompareConfiguration configuration = getCompareConfiguration();

        configuration.setMergePreviewMode(MergeMode.RIGHT_TO_LEFT);

        configuration.setLeftEditable(conflictUIItem.canEditSelfVersion());
        configuration.setRightEditable(false);

        configuration.setAncestorLabel(Messages.getString("StdEMFCompareEditorInput.label.ancestor")); //$NON-NLS-1$
        configuration.setLeftLabel(Messages.getString("StdEMFCompareEditorInput.label.left")); //$NON-NLS-1$
        configuration.setRightLabel(Messages.getString("StdEMFCompareEditorInput.label.right")); //$NON-NLS-1$

        configuration.setAncestorImage(conflictUIItem.getIcon());
        configuration.setLeftImage(conflictUIItem.getIcon());
        configuration.setRightImage(conflictUIItem.getIcon());

    }

    /**
     * Index failures are logged and do not stop the second block. The item is still reloaded from
     * the repository and post-resolution handling still runs. A save failure is logged and ends the
     * method, leaving the editor dirty.
     */
    @Override
    public void saveChanges(final IProgressMonitor monitor) throws CoreException {
        try {
            saveResources();
        } catch (Exception e) {
            ExceptionHandler.process(e);
            return;
        }
        // If addIndex throws, setLeftDirty(false) is skipped and the left side stays dirty, but
        // the reload block below still runs.
        try {

            // The resolution is staged only when the item reports the conflict resolved; an
            // unresolved save just writes the resources.
            if (conflictUIItem.isConflictResolved()) {
                conflictUIItem.addIndex();
            }
            setLeftDirty(false);
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
        try {

            // This cast requires a TalendConflictItem. The self version is reloaded through the
            // project's repository factory after saving, before the resolution hooks run.
            TalendConflictItem talendConflictItem = (TalendConflictItem) conflictUIItem.getConflictItem();
            GitMergeUtils.reloadItem(talendConflictItem.getProjectConflictManager().getProxyRepositoryFactory(),
                    talendConflictItem.getSelfVersionItem(false));
            talendConflictItem.afterConflictResolved();

        } catch (Exception e) {
            ExceptionHandler.process(e, Priority.WARN);
        }
    }

    /**
     * When xrmLeft is null, nothing is saved and nothing is thrown. Project-setting conflicts save
     * the whole conflict project, and a failure there is only logged. Any other item saves every
     * resource in the left set, one command each. Every save is attempted; if any save failed, an
     * IllegalStateException is then thrown, and saveChanges stops on it.
     */
    private void saveResources() {
        if (xrmLeft == null) {
            return;
        }

        AbstractConflictItem conflictItem = getConflictUIItem().getConflictItem();

        if (conflictItem instanceof ProjectSettingConflictItem) {
            // no need to save reference resources, just save the project
            try {
                ProxyRepositoryFactory.getInstance()
                        .saveProject(conflictItem.getProjectConflictManager().getConflictProject());
            } catch (Throwable e) {
                ExceptionHandler.process(e);
            }

        } else {
            ResourceSet resourceSet = xrmLeft.resourceSet;
            if (resourceSet == null) {
                return;
            }

            EList<Resource> resources = resourceSet.getResources();
            if (resources == null || resources.isEmpty()) {
                return;
            }
            // A one-element array lets the anonymous command record a failure in a variable the
            // enclosing method can read after the loop.
            final boolean[] saveFailed = new boolean[1];
            Iterator<Resource> iter = resources.iterator();
            while (iter.hasNext()) {
                final Resource resource = iter.next();
                try {
                    // Each save runs as a command on the editing domain's command stack. An
                    // exception from the stack itself is logged and does not set the failure flag.
                    getCompareConfiguration().getEditingDomain().getCommandStack().execute(new AbstractSaveCommand() {

                        public void execute() {
                            try {
                                xrmLeft.saveResource(resource);
                            } catch (Exception e) {
                                ExceptionHandler.process(e);
                                saveFailed[0] = true;
                            }
                        }
                    });
                } catch (Exception e) {
                    ExceptionHandler.process(e);
                }
            }
            if (saveFailed[0]) {
                throw new IllegalStateException("Failed to save resources"); //$NON-NLS-1$
            }
        }
    }

    /**
     * Two inputs are the same when they are the same object or both are StdEMFCompareEditorInput
     * instances with equal conflict UI items; equals and hashCode both rely on this.
     */
    public boolean isSameEditorInput(Object editorInput) {
        if (this == editorInput) {
            return true;
        }
        if (!(editorInput instanceof StdEMFCompareEditorInput)) {
            return false;
        }
        if (this.getConflictUIItem().equals(((StdEMFCompareEditorInput) editorInput).getConflictUIItem())) {
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        return isSameEditorInput(obj);
    }

    @Override
    public int hashCode() {
        // Matches equals, which compares only the conflict UI item; a null item hashes to 0.
        return conflictUIItem == null ? 0 : conflictUIItem.hashCode();
    }

    @Override
    public AbstractConflictUIItem getConflictUIItem() {
        return conflictUIItem;
    }

    @Override
    public void setConflictUIItem(AbstractConflictUIItem conflictUIItem) {
        this.conflictUIItem = conflictUIItem;
    }

    @Override
    protected void handleDispose() {
        super.handleDispose();

        // Set when the own-version connection is rejected; it skips the prompt below but still
        // releases resources.
        boolean invalidConnection = false;
        try {
            ERepositoryObjectType repObjType = conflictUIItem.getRepObjType();
            // Validation applies only to object types that GitMergeUtils.isTcompv0 accepts and
            // whose own version is a ConnectionItem; without the generic service, no check runs.
            if (repObjType != null && GitMergeUtils.isTcompv0(repObjType)) {
                Object selfVersionItem = conflictUIItem.getConflictItem().getSelfVersionItem();
                if (selfVersionItem instanceof ConnectionItem) {
                    IGenericService gs = IGenericService.getService();
                    if (gs != null) {
                        // If the own-version connection fails validation, the conflict is resolved
                        // by accepting ours and an error is shown later on the UI thread. The
                        // prompt is then skipped.
                        try {
                            gs.validateGenericConnection(((ConnectionItem) selfVersionItem).getConnection());
                        } catch (Throwable e) {
                            ExceptionHandler.process(e);
                            conflictUIItem.getConflictItem().acceptOurs(new NullProgressMonitor());
                            Display.getDefault().asyncExec(new Runnable() {

                                @Override
                                public void run() {
                                    String displayLabel = conflictUIItem.getDisplayLabel();
                                    MessageDialog.openError(null,
                                            Messages.getString("StdEMFCompareEditorInput.validate.err.title", displayLabel), //$NON-NLS-1$
                                            Messages.getString("StdEMFCompareEditorInput.validate.err.message", displayLabel)); //$NON-NLS-1$
                                }
                            });
                            // Set only after acceptOurs returns; if acceptOurs throws, the outer
                            // catch logs it and the flag stays false, so the prompt can still run.
                            invalidConnection = true;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            ExceptionHandler.process(e);
        }
        if (invalidConnection) {
            releaseResources();
            return;
        }

        try {
            // Asks only when the conflict is still open, a merge is running and the editor has no
            // unsaved changes.
            if (!conflictUIItem.isConflictResolved() && mergeUIService.isMerging() && !this.isDirty()) {
                // The dialog is queued on the UI thread, so it opens after this method has
                // returned and the resources below are already released.
                Display.getDefault().asyncExec(new Runnable() {

                    @Override
                    public void run() {
                        boolean isYes = MessageDialog.openQuestion(
                                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                                Messages.getString("StdEMFCompareEditorInput.closeEditor.markAsResolved.title"), //$NON-NLS-1$
                                Messages.getString("StdEMFCompareEditorInput.closeEditor.markAsResolved.message", //$NON-NLS-1$
                                        conflictUIItem.getDisplayLabel()));
                        if (isYes) {
                            try {
                                // afterConflictResolved runs only if markAsResolved did not throw;
                                // both failures are only logged.
                                conflictUIItem.markAsResolved();
                                conflictUIItem.afterConflictResolved();
                            } catch (Exception e) {
                                ExceptionHandler.process(e);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }

        // Runs on both the prompt path and the no-prompt path.
        releaseResources();
    }

    @Override
    public void releaseResources() {
        // unload the resources loaded for the left side
        if (xrmLeft != null) {
            xrmLeft.setConflictResourceSet(xrmLeft.resourceSet);
            xrmLeft.unloadResources();
        }
    }

    /**
     * Base for the per-resource save commands. It can always execute, cannot be undone, has an
     * empty redo and reports a right-to-left direction, matching the editor's merge preview mode.
     * Subclasses supply only execute().
     */
    private abstract class AbstractSaveCommand extends AbstractCommand implements ICompareCopyCommand {

        @Override
        public boolean canExecute() {
            return true;
        }

        @Override
        public boolean canUndo() {
            return false;
        }

        @Override
        public void redo() {
        }

        @Override
        public boolean isLeftToRight() {
            return false;
        }
    }
}
