/*
 * Text three-way compare editor input for one git merge conflict, tied to a conflict UI item. The
 * item must be set before the input is prepared, because prepareCompareInput, handleDispose and
 * fireInputChange use it without a null check. Preparing the input makes only the left side
 * editable, and only if the item allows it. It labels the three panes and builds a
 * TextCompareInput from the ancestor, left and right elements of the item's first conflict file.
 * Input changes and closing the editor feed back into the item's resolved state, and equality
 * follows the conflict item.
 */
package org.talend.repository.gitmerge.ui.compare.input;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.lang.StringUtils;
import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.structuremergeviewer.ICompareInput;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.team.ui.synchronize.SaveableCompareEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.repository.gitmerge.editorinput.ITalendCompareEditorInput;
import org.talend.repository.gitmerge.items.AbstractConflictUIItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.talend.repository.gitmerge.services.IGitMergeUIService;
import org.talend.repository.gitmerge.ui.i18n.Messages;
import org.talend.repository.gitmerge.ui.utils.GitMergeUtils;

public class TextCompareEditorInput extends SaveableCompareEditorInput implements ITalendCompareEditorInput {

    /**
     * Both the title and equality are derived from this item; it is null until setConflictUIItem
     * is called.
     */
    private AbstractConflictUIItem conflictUIItem;

    /**
     * Looked up once when the class loads, and shared by every instance.
     */
    private static IGitMergeUIService mergeUIService = GitMergeUtils.getGitMergeUIService();

    public TextCompareEditorInput(CompareConfiguration configuration, IWorkbenchPage page) {
        super(configuration, page);
    }

    @Override
    public AbstractConflictUIItem getConflictUIItem() {
        return conflictUIItem;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.talend.repository.gitmerge.editorinput.ITalendCompareEditorInput#setConflictUIItem(org.talend.repository.gitmerge
     * .items.AbstractConflictUIItem)
     */
    @Override
    public void setConflictUIItem(AbstractConflictUIItem conflictUIItem) {
        this.conflictUIItem = conflictUIItem;
        // A null item is stored as given but leaves the current title unchanged.
        if (this.conflictUIItem != null) {
            setTitle(this.conflictUIItem.getEditorTitle());
        }
    }

    @Override
    public String getTitle() {
        String editorTitle = null;
        if (conflictUIItem != null) {
            editorTitle = conflictUIItem.getEditorTitle();
        }
        // Falls back to the inherited title when no item is set or its editor title is null, empty
        // or whitespace only.
        if (StringUtils.isBlank(editorTitle)) {
            return super.getTitle();
        }
        return editorTitle;
    }

    @Override
    protected ICompareInput prepareCompareInput(IProgressMonitor monitor) throws InvocationTargetException,
            InterruptedException {
        CompareConfiguration configuration = getCompareConfiguration();
        // The right side is always read-only, so edits made in the editor land only on the left
        // version.
        configuration.setLeftEditable(conflictUIItem.canEditSelfVersion());
        configuration.setRightEditable(false);

        // Labels
        configuration.setAncestorLabel(Messages.getString("TextCompareEditorInput.label.ancestor"));
        configuration.setLeftLabel(Messages.getString("TextCompareEditorInput.label.left"));
        configuration.setRightLabel(Messages.getString("TextCompareEditorInput.label.right"));

        // Images
        configuration.setAncestorImage(conflictUIItem.getIcon());
        configuration.setLeftImage(conflictUIItem.getIcon());
        configuration.setRightImage(conflictUIItem.getIcon());

        // Create the compare input
        ConflictFile conflictFile = getConflictFile();
        try {
            // The array is read as ancestor, left, right; index 0 being null means the file has no
            // common ancestor.
            ITypedElement[] threeWayTypedElements = GitMergeUtils.getThreeWayCompareTypedElement(getConflictUIItem()
                    .getConflictItem().getProjectConflictManager().getEclipseProject(), conflictFile);

            TextCompareInput compareInput = null;
            // Without an ancestor the input gets kind 3, and with one it gets kind 12, which is
            // why the two branches differ only in that argument.
            if (threeWayTypedElements[0] == null) {// without ancestor
                // difference kind: change
                compareInput = new TextCompareInput(null, 3, threeWayTypedElements[0],
                        threeWayTypedElements[1], threeWayTypedElements[2]);
            } else {
                // difference kind: conflicting
                compareInput = new TextCompareInput(null, 12, threeWayTypedElements[0],
                        threeWayTypedElements[1], threeWayTypedElements[2]);
            }

            return compareInput;
        } catch (Exception e) {
            // Any failure while resolving the elements is wrapped, so the compare framework
            // receives it as InvocationTargetException.
            throw new InvocationTargetException(e);
        }

    }

    /**
     * Returns the first conflict file of the conflict item.
     * 
     * @return
     */
    protected ConflictFile getConflictFile() {
        // Only the first conflict file of the item is compared here; any others are not shown by
        // this input.
        return (ConflictFile) conflictUIItem.getConflictItem().getConflictFiles().get(0);
    }

    @Override
    protected void handleDispose() {
        super.handleDispose();
        try {
            // The prompt is offered only while a merge is in progress, the conflict is still
            // unresolved and there are no unsaved edits.
            if (!conflictUIItem.isConflictResolved() && mergeUIService.isMerging() && !isDirty()) {
                // The question runs later on the UI thread, after dispose has returned. A "yes"
                // marks the item resolved and then runs its follow-up, and any error there is only
                // logged.
                Display.getDefault().asyncExec(new Runnable() {

                    @Override
                    public void run() {
                        boolean isYes = MessageDialog
                                .openQuestion(
                                        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                                        Messages.getString("TextCompareEditorInput.closeEditor.markAsResolved.title"),
                                        Messages.getString("TextCompareEditorInput.closeEditor.markAsResolved.message",
                                                conflictUIItem.getDisplayLabel()));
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
        // Runs whether or not the prompt check above threw, because that exception is caught and
        // logged.
        releaseResources();
    }

    @Override
    protected void fireInputChange() {
        try {
            // The inherited change handling is not called. The index is added only for a resolved
            // conflict, but afterConflictResolved runs in both cases, and errors are logged, not
            // thrown.
            if (conflictUIItem.isConflictResolved()) {
                conflictUIItem.addIndex();
            }
            conflictUIItem.afterConflictResolved();
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.talend.repository.gitmerge.editorinput.ITalendCompareEditorInput#isSameEditorInput(java.lang.Object)
     */
    @Override
    public boolean isSameEditorInput(Object editorInput) {
        if (this == editorInput) {
            return true;
        }
        if (!(editorInput instanceof TextCompareEditorInput)) {
            return false;
        }
        // Any TextCompareEditorInput, subclasses included, counts as the same input when its
        // conflict item is equal to this one's.
        if (getConflictUIItem().equals(((TextCompareEditorInput) editorInput).getConflictUIItem())) {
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
        // Hashes on the same conflict item that equality compares, so equal inputs get equal
        // hashes; a missing item hashes to 0.
        return conflictUIItem == null ? 0 : conflictUIItem.hashCode();
    }

    @Override
    public void releaseResources() {
    }
}
