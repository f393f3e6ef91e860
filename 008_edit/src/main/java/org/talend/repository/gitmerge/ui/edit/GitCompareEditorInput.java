/*
 * Builds a compare editor input that shows a local and a remote process side by side. prepareInput
 * wraps both processes in a root JobDiff, sets editability on the shared GitCompareConfiguration
 * and has its comparator compute the structure differences. findStructureViewer returns a
 * structure viewer for that root, and its selection feeds the content pane, which asks
 * findContentViewer for a graphical or properties viewer cached by view type. Dirty events from
 * content viewers arrive through one listener and are split per side, and the left side stays
 * clean unless the local version is editable. Saving adds a resolved conflict to the index, and
 * closing with an unresolved conflict during a merge offers to mark it resolved.
 */
package org.talend.repository.gitmerge.ui.edit;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.CompareViewerPane;
import org.eclipse.compare.CompareViewerSwitchingPane;
import org.eclipse.compare.IPropertyChangeNotifier;
import org.eclipse.compare.Splitter;
import org.eclipse.compare.contentmergeviewer.ContentMergeViewer;
import org.eclipse.compare.internal.CompareContentViewerSwitchingPane;
import org.eclipse.compare.internal.CompareStructureViewerSwitchingPane;
import org.eclipse.compare.structuremergeviewer.ICompareInput;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.model.process.IProcess2;
import org.talend.repository.gitmerge.editorinput.ITalendCompareEditorInput;
import org.talend.repository.gitmerge.items.AbstractConflictUIItem;
import org.talend.repository.gitmerge.ui.edit.configuration.GitCompareConfiguration;
import org.talend.repository.gitmerge.ui.edit.contentview.graphical.DesignerCompareContentViewer;
import org.talend.repository.gitmerge.ui.edit.contentview.tree.PropertiesCompareContentViewer;
import org.talend.repository.gitmerge.ui.edit.i18n.Messages;
import org.talend.repository.gitmerge.ui.edit.model.CompareType;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;
import org.talend.repository.gitmerge.ui.edit.model.element.ProcessDiffElement;
import org.talend.repository.gitmerge.ui.edit.structureview.GitCompareStructureViewer;
import org.talend.repository.gitmerge.ui.edit.utils.EGitMergeImage;
import org.talend.repository.gitmerge.ui.edit.utils.SWTUtil;
import org.talend.repository.gitmerge.utils.MergeUtils;

public class GitCompareEditorInput extends CompareEditorInput implements ITalendCompareEditorInput {

    /**
     * The conflict being shown, or null for a plain compare. When null, editability comes from the
     * configuration, the title falls back to super's, and no index update or resolve prompt
     * happens.
     */
    private AbstractConflictUIItem conflictUIItem;

    /**
     * Process shown on the left side; set only by the constructor.
     */
    private IProcess2 localProcess;

    /**
     * Process shown on the right side, which prepareInput always makes read-only.
     */
    private IProcess2 remoteProcess;

    // content viewers cached per view type
    Map<CompareType.ContentViewType, Viewer> typeAndContentViewer = new HashMap<>();

    /**
     * Viewer last returned by findContentViewer. Each call resets it to null first, so after a
     * non-JobDiff input it stays null.
     */
    private Viewer currentContentViwer = null;

    /**
     * One listener shared by every content viewer created in findContentViewer; it is attached at
     * creation and detached when that viewer's control is disposed.
     */
    private IPropertyChangeListener fDirtyStateListener;

    /**
     * Set by createContentViewerSwitchingPane; the structure viewer's selection listener pushes
     * each selected JobDiff into it.
     */
    CompareContentViewerSwitchingPane contentInputPane;

    /**
     * Only stores the processes and builds the dirty listener; the conflict item is supplied
     * afterwards through setConflictUIItem.
     */
    public GitCompareEditorInput(GitCompareConfiguration configuration, IProcess2 localProcess, IProcess2 remoteProcess) {
        super(configuration);
        this.localProcess = localProcess;
        this.remoteProcess = remoteProcess;

        fDirtyStateListener = new IPropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent e) {
                String propertyName = e.getProperty();
                // Events for other properties are ignored, and the event source (the viewer) is
                // passed on so setDirty can read that viewer's own per-side state.
                if (CompareEditorInput.DIRTY_STATE.equals(propertyName)) {
                    boolean changed = false;
                    Object newValue = e.getNewValue();

                    // handles the case when someone sets the
                    // dirty-state to something other
                    // other than a boolean value
                    if ((newValue instanceof Boolean)) {
                        changed = ((Boolean) newValue).booleanValue();
                    }
                    setDirty(e.getSource(), changed);
                }
            }

        };
    }

    @Override
    public String getTitle() {
        String editorTitle = null;
        if (conflictUIItem != null) {
            editorTitle = conflictUIItem.getEditorTitle();
        }
        if (StringUtils.isBlank(editorTitle)) {
            return super.getTitle();
        }
        return editorTitle;
    }

    @Override
    protected boolean isLeftSaveNeeded() {
        // A left save is requested only when the local version is editable: by the conflict item,
        // or without one (a compare that is no conflict) by the configuration.
        if (isSelfEditable()) {
            return super.isLeftSaveNeeded();
        }
        return false;
    }

    @Override
    protected void setLeftDirty(boolean dirty) {
        if (isSelfEditable()) {
            super.setLeftDirty(dirty);
        } else {
            super.setLeftDirty(false);
        }
    }

    /**
     * A conflict item, when present, decides; otherwise the configuration's left-editable flag
     * does.
     */
    private boolean isSelfEditable() {
        return conflictUIItem == null ? getCompareConfiguration().isLeftEditable() : conflictUIItem.canEditSelfVersion();
    }

    /**
     * For a ContentMergeViewer a side is updated only when the viewer's own flag for it matches
     * the reported value. For example, dirty=false with the left clean and the right still dirty
     * clears only the left side. Any other source updates the left side only.
     */
    private void setDirty(Object source, boolean dirty) {
        Assert.isNotNull(source);
        if (source instanceof ContentMergeViewer) {
            ContentMergeViewer cmv = (ContentMergeViewer) source;
            // we have to handle each side separately, because the dirty
            // state might not be set at the same time on both sides
            // which causes the save button to stay enabled although both
            // sides are already saved
            if (dirty == cmv.internalIsLeftDirty()) {
                setLeftDirty(dirty);
            }
            if (dirty == cmv.internalIsRightDirty()) {
                setRightDirty(dirty);
            }
        } else {
            setLeftDirty(dirty);
        }
    }

    @Override
    public GitCompareConfiguration getCompareConfiguration() {
        return (GitCompareConfiguration) super.getCompareConfiguration();
    }

    @Override
    protected CompareViewerPane createStructureInputPane(Composite parent) {
        // Bordered, flat pane; the anonymous subclass passes getViewer through unchanged.
        return new CompareStructureViewerSwitchingPane(parent, SWT.BORDER | SWT.FLAT, true, this) {

            @Override
            protected Viewer getViewer(Viewer oldViewer, Object input) {
                return super.getViewer(oldViewer, input);
            }

        };
    }

    @Override
    protected CompareViewerSwitchingPane createContentViewerSwitchingPane(Splitter parent, int style,
            CompareEditorInput cei) {
        // Kept in a field so the structure selection can drive it; its header starts with the job
        // settings icon.
        contentInputPane = new GitCompareContentViewerSwitchingPane(parent, style, cei);
        contentInputPane.setImage(ImageProvider.getImage(EGitMergeImage.JOB_SETTINGS));
        return contentInputPane;
    }

    /**
     * Both processes are wrapped as COMPARE_ROOT elements. Editability is set here from the conflict
     * item, so setConflictUIItem must have been called before input preparation runs; without a
     * conflict item the editability set on the configuration stays.
     */
    @Override
    protected Object prepareInput(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        ProcessDiffElement leftProcess = new ProcessDiffElement(this.localProcess, CompareType.COMPARE_ROOT);
        ProcessDiffElement rightProcess = new ProcessDiffElement(this.remoteProcess, CompareType.COMPARE_ROOT);
        // The root diff holds both wrapped processes and becomes the result that the viewers
        // display.
        JobDiff rootDiff = new JobDiff(leftProcess, rightProcess);

        GitCompareConfiguration compareConfiguration = getCompareConfiguration();
        if (conflictUIItem != null) {
            compareConfiguration.setLeftEditable(conflictUIItem.canEditSelfVersion());
        }
        // The right (remote) side is read-only whether or not a conflict item exists.
        compareConfiguration.setRightEditable(false);
        compareConfiguration.setStructureRoot(rootDiff);

        // The comparator fills rootDiff with its child differences before it is returned.
        compareConfiguration.getGitMergeComparator().generateStructureDifference(rootDiff);

        return rootDiff;
    }

    @Override
    public Viewer findContentViewer(Viewer oldViewer, ICompareInput input, Composite parent) {
        currentContentViwer = null;

        if (input instanceof JobDiff) {
            CompareType.ContentViewType diffType = ((JobDiff) input).getViewType();
            Viewer viewer = typeAndContentViewer.get(diffType);

            if (viewer != null && (oldViewer == null || oldViewer.getClass() == viewer.getClass())) {
                currentContentViwer = viewer;
            }

            if (currentContentViwer == null) {
                GitCompareConfiguration compareConfig = getCompareConfiguration();
                // The flag is saved and restored further down, so viewers are built read-only
                // while the configuration's editability, which isSelfEditable reads, is unchanged
                // afterwards.
                boolean selfEditable = compareConfig.isLeftEditable();
                // Content viewers should always be read-only
                compareConfig.setLeftEditable(false);
                Viewer newViewer = null;
                // The GRAPHICAL type gets the designer viewer and clears the configuration's sub
                // root; every other type gets the properties viewer.
                if (CompareType.ContentViewType.GRAPHICAL == diffType) {
                    newViewer = new DesignerCompareContentViewer(parent, compareConfig);
                    compareConfig.setSubRoot(null);
                } else {
                    newViewer = new PropertiesCompareContentViewer(parent, compareConfig);
                }
                typeAndContentViewer.put(diffType, newViewer);
                currentContentViwer = newViewer;

                // Only viewers that notify property changes take the dirty listener. The dispose
                // listener detaches it so a disposed viewer no longer reaches setDirty.
                if (newViewer instanceof IPropertyChangeNotifier) {
                    final IPropertyChangeNotifier dsp = (IPropertyChangeNotifier) newViewer;
                    dsp.addPropertyChangeListener(fDirtyStateListener);
                    Control c = newViewer.getControl();
                    c.addDisposeListener(new DisposeListener() {

                        @Override
                        public void widgetDisposed(DisposeEvent e) {
                            dsp.removePropertyChangeListener(fDirtyStateListener);
                        }
                    });
                }
                compareConfig.setLeftEditable(selfEditable);
            }

            return currentContentViwer;
        }

        // Reached for non-JobDiff input, where the field was reset to null above.
        return currentContentViwer;
    }

    @Override
    public Viewer findStructureViewer(Viewer oldViewer, ICompareInput input, Composite parent) {

        if (input instanceof JobDiff) {
            if (((JobDiff) input).getCompareType() == CompareType.COMPARE_ROOT || ((JobDiff) input).getParent() == null) {
                final GitCompareStructureViewer structuredViewer = new GitCompareStructureViewer(parent,
                        getCompareConfiguration());

                final ISelectionChangedListener structureSelectionListner = new ISelectionChangedListener() {

                    @Override
                    public void selectionChanged(SelectionChangedEvent event) {
                        // A selected JobDiff goes to the content pane, which picks the viewer for
                        // it. An empty selection or any other element makes the current content
                        // viewer show the structure viewer's root input again.
                        StructuredSelection selection = (StructuredSelection) event.getSelection();
                        Object firstElement = selection.getFirstElement();
                        if (firstElement instanceof JobDiff) {
                            contentInputPane.setInput(firstElement);
                        } else {
                            currentContentViwer.setInput(structuredViewer.getInput());
                        }
                    }
                };
                structuredViewer.addPostSelectionChangedListener(structureSelectionListner);
                // Detaches the selection listener when the viewer's control goes away.
                structuredViewer.getControl().addDisposeListener(new DisposeListener() {

                    @Override
                    public void widgetDisposed(DisposeEvent e) {
                        structuredViewer.removePostSelectionChangedListener(structureSelectionListner);
                    }
                });

                return structuredViewer;
            }
        }
        return null;
    }

    @Override
    protected void flushViewers(IProgressMonitor monitor) {
        // Super first writes the viewers' contents; only afterwards is the dirty state checked, so
        // the index is added only when nothing is left unsaved and the conflict is resolved.
        // Failures are reported rather than rethrown, so the flush itself completes.
        super.flushViewers(monitor);
        try {
            // Only add index when both designer have saved successfully
            if (!this.isDirty() && conflictUIItem != null && conflictUIItem.isConflictResolved()) {
                conflictUIItem.addIndex();
            }
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
    }

    @Override
    public boolean isSameEditorInput(Object editorInput) {
        if (this == editorInput) {
            return true;
        }

        if (!(editorInput instanceof GitCompareEditorInput)) {
            return false;
        }

        if (this.getConflictUIItem() == null) {
            if (((GitCompareEditorInput) editorInput).getConflictUIItem() != null) {
                return false;
            }
        } else if (!this.getConflictUIItem().equals(((GitCompareEditorInput) editorInput).getConflictUIItem())) {
            return false;
        }

        return true;
    }

    @Override
    public boolean equals(Object obj) {
        return isSameEditorInput(obj);
    }

    @Override
    protected void handleDispose() {
        super.handleDispose();
        try {
            if (conflictUIItem != null && !conflictUIItem.isConflictResolved() && !isDirty()
                    && MergeUtils.getGitMergeUIService().isMerging()) {
                Display.getDefault().asyncExec(new Runnable() {

                    @Override
                    public void run() {
                        boolean isYes = MessageDialog.openQuestion(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                                .getShell(), Messages.getString("GitCompareEditorInput.markAsResolved.title"),
                                Messages.getString("GitCompareEditorInput.markAsResolved.message", conflictUIItem
                                        .getDisplayLabel()));
                        if (isYes) {
                            try {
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

        releaseResources();
    }

    public AbstractConflictUIItem getConflictUIItem() {
        return conflictUIItem;
    }

    /**
     * A non-null item also replaces the title; null leaves the current title unchanged.
     */
    public void setConflictUIItem(AbstractConflictUIItem conflictUIItem) {
        this.conflictUIItem = conflictUIItem;
        if (this.conflictUIItem != null) {
            this.setTitle(this.conflictUIItem.getEditorTitle());
        }
    }

    /**
     * Called at the end of handleDispose and by the adviser when an editor for an equal input is
     * already open.
     */
    @Override
    public void releaseResources() {
        // nothing to release
    }

    /**
     * Content pane whose header shows the icon and path of the JobDiff it displays.
     */
    class GitCompareContentViewerSwitchingPane extends CompareContentViewerSwitchingPane {

        public GitCompareContentViewerSwitchingPane(Splitter parent, int style, CompareEditorInput cei) {
            super(parent, style, cei);
        }

        /**
         * Updates only the first CLabel among the top-left composite's children, using the title
         * font and a relayout. A disposed first label is skipped without trying later ones, and
         * with no CLabel nothing changes.
         */
        public void setText(String label) {
            Composite c = (Composite) getTopLeft();
            Control[] children = c.getChildren();

            for (Control element : children) {
                if (element instanceof CLabel) {
                    CLabel cl = (CLabel) element;
                    if (cl != null && !cl.isDisposed()) {
                        cl.setFont(SWTUtil.titleFont);
                        cl.setText(label);
                        c.layout();
                    }
                    return;
                }
            }
        }

        @Override
        public void setInput(Object input) {
            // Super picks and fills the viewer first; the header is then updated from the diff.
            // The root's path is shown as the job design unit name, and a null path leaves the
            // text unchanged.
            super.setInput(input);
            if (input instanceof JobDiff) {
                JobDiff diff = (JobDiff) input;
                this.setImage(diff.getImage());
                String path = diff.getPath();
                if (path != null) {
                    if (CompareType.COMPARE_ROOT.getDisplayName().equals(path)) {
                        // set job design as root lable
                        path = CompareType.JOB_DESIGN_UNIT.getDisplayName();
                    }
                    this.setText(path);
                }
            }
        }

    }

}
