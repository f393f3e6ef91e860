/*
 * Extends EMF Compare's merge command so that undo and redo also run the tcompv0-specific mergers
 * on the diffs the command touched. Each of undo and redo first lets MergeCommand roll back or
 * reapply its recorded model changes. It then walks getAffectedObjects and hands each
 * AttributeChange or ReferenceChange that the matching tcompv0 merger accepts to that merger. The
 * direction is fixed in code: undo passes false to changeValue and copies references left to
 * right, and redo passes true and copies right to left, whatever leftToRight value the command was
 * built with.
 */
package org.talend.repository.gitmerge.ui.compare.input;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.util.BasicMonitor;
import org.eclipse.emf.compare.AttributeChange;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.ReferenceChange;
import org.eclipse.emf.compare.command.impl.MergeCommand;
import org.eclipse.emf.compare.domain.IMergeRunnable;
import org.eclipse.emf.compare.merge.IMerger;
import org.eclipse.emf.ecore.change.util.ChangeRecorder;
import org.talend.repository.gitmerge.ui.compare.emf.edit.Tcompv0AttributeChangeMerger;
import org.talend.repository.gitmerge.ui.compare.emf.edit.Tcompv0ReferenceChangeMerger;

public class Tcompv0EmfMergeCommand extends MergeCommand {

    public Tcompv0EmfMergeCommand(ChangeRecorder changeRecorder, Collection<Notifier> notifiers,
            List<? extends Diff> differences, boolean leftToRight, IMerger.Registry mergerRegistry,
            IMergeRunnable runnable) {
        super(changeRecorder, notifiers, differences, leftToRight, mergerRegistry, runnable);
    }

    @Override
    public Collection<? extends Diff> getAffectedObjects() {
        return super.getAffectedObjects();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void undo() {
        // The recorded changes are rolled back first, so the tcompv0 mergers below act on the
        // model after MergeCommand has restored it.
        super.undo();

        Collection<? extends Diff> affectedObjects = getAffectedObjects();
        for (Diff diff : affectedObjects) {
            try {
                // Each diff is tested against both mergers in turn. The instanceof check guards
                // the cast, and isMergerFor leaves diffs owned by other mergers untouched.
                Tcompv0AttributeChangeMerger attrMerger = Tcompv0AttributeChangeMerger.getInstance();
                if (diff instanceof AttributeChange && attrMerger.isMergerFor(diff)) {
                    //revert
                    attrMerger.changeValue((AttributeChange) diff, false);
                }
                Tcompv0ReferenceChangeMerger refMerger = Tcompv0ReferenceChangeMerger.getInstance();
                if (diff instanceof ReferenceChange && refMerger.isMergerFor(diff)) {
                    //revert
                    refMerger.copyLeftToRight(diff, new BasicMonitor());
                }
            } catch (Exception e) {
                // A failure is rethrown unchecked and ends the loop, so diffs after the failing
                // one are not reverted.
                throw new RuntimeException(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void redo() {
        // The recorded changes are reapplied first; the loop then replays the tcompv0-specific
        // values in the opposite direction to undo.
        super.redo();

        Collection<? extends Diff> affectedObjects = getAffectedObjects();
        for (Diff diff : affectedObjects) {
            try {
                Tcompv0AttributeChangeMerger attrMerger = Tcompv0AttributeChangeMerger.getInstance();
                if (diff instanceof AttributeChange && attrMerger.isMergerFor(diff)) {
                    //redo
                    attrMerger.changeValue((AttributeChange) diff, true);
                }
                Tcompv0ReferenceChangeMerger refMerger = Tcompv0ReferenceChangeMerger.getInstance();
                if (diff instanceof ReferenceChange && refMerger.isMergerFor(diff)) {
                    //redo
                    refMerger.copyRightToLeft(diff, new BasicMonitor());
                }
            } catch (Exception e) {
                // As in undo, the first failure stops the loop and leaves later diffs without
                // their redo step.
                throw new RuntimeException(e);
            }
        }
    }

}
