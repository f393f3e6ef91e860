// Stand-in for EMF Compare (not served): merges differences, recording the changes so undo and redo
// replay them.
package org.eclipse.emf.compare.command.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.command.AbstractCommand;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.command.ICompareCopyCommand;
import org.eclipse.emf.compare.domain.IMergeRunnable;
import org.eclipse.emf.compare.merge.IMerger;
import org.eclipse.emf.ecore.change.ChangeDescription;
import org.eclipse.emf.ecore.change.util.ChangeRecorder;

public class MergeCommand extends AbstractCommand implements ICompareCopyCommand {

    private final ChangeRecorder changeRecorder;

    private final Collection<Notifier> notifiers;

    private final List<? extends Diff> differences;

    private final boolean leftToRight;

    private final IMerger.Registry mergerRegistry;

    private final IMergeRunnable runnable;

    private ChangeDescription changes;

    public MergeCommand(ChangeRecorder changeRecorder, Collection<Notifier> notifiers, List<? extends Diff> differences,
            boolean leftToRight, IMerger.Registry mergerRegistry, IMergeRunnable runnable) {
        this.changeRecorder = changeRecorder;
        this.notifiers = new ArrayList<>(notifiers);
        this.differences = differences;
        this.leftToRight = leftToRight;
        this.mergerRegistry = mergerRegistry;
        this.runnable = runnable;
    }

    @Override
    protected boolean prepare() {
        return true;
    }

    @Override
    public void execute() {
        changeRecorder.beginRecording(notifiers);
        try {
            runnable.merge(differences, leftToRight, mergerRegistry);
        } finally {
            changes = changeRecorder.endRecording();
        }
    }

    @Override
    public void undo() {
        if (changes != null) {
            changes.applyAndReverse();
        }
    }

    @Override
    public void redo() {
        undo();
    }

    @Override
    public Collection<? extends Diff> getAffectedObjects() {
        return differences;
    }

    @Override
    public boolean isLeftToRight() {
        return leftToRight;
    }
}
