/*
 * Collects the non-null left, right and ancestor notifiers at construction and passes them, on
 * each createCopyCommand call, to the subclass's command together with EMF Compare's standard
 * merge runnable; undo, redo and disposal all act on the origin domain.
 */
package org.talend.repository.gitmerge.ui.compare.input;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CommandStack;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.command.ICompareCopyCommand;
import org.eclipse.emf.compare.domain.ICompareEditingDomain;
import org.eclipse.emf.compare.domain.IMergeRunnable;
import org.eclipse.emf.compare.domain.impl.EMFCompareEditingDomain;
import org.eclipse.emf.compare.merge.IMerger;
import org.eclipse.emf.ecore.change.util.ChangeRecorder;

/**
 * The editing domain of a compare editor of this part: the command stack and change recorder are the origin domain's;
 * merges run as the merge command the subclass makes (which keeps the values it stands for in step).
 */
public abstract class AbsEMFCompareEditingDomain implements ICompareEditingDomain {

    private final Collection<Notifier> notifiers = new ArrayList<>();

    private final ICompareEditingDomain originDomain;

    public AbsEMFCompareEditingDomain(Notifier left, Notifier right, Notifier ancestor, ICompareEditingDomain originDomain) {
        // Order is left, right, ancestor with nulls dropped; a two-way comparison without an
        // ancestor gives two notifiers.
        for (Notifier notifier : new Notifier[] { left, right, ancestor }) {
            if (notifier != null) {
                notifiers.add(notifier);
            }
        }
        this.originDomain = originDomain;
    }

    protected abstract ICompareCopyCommand createEmfMergeCommand(ChangeRecorder changeRecorder, Collection<Notifier> notifiers,
            List<? extends Diff> differences, boolean leftToRight, IMerger.Registry mergerRegistry, IMergeRunnable runnable);

    @Override
    public Command createCopyCommand(List<? extends Diff> differences, boolean leftToRight, IMerger.Registry mergerRegistry) {
        // The change recorder is fetched from the origin domain on each call rather than held
        // here.
        return createEmfMergeCommand(getChangeRecorder(), notifiers, differences, leftToRight, mergerRegistry,
                EMFCompareEditingDomain.MERGE_RUNNABLE);
    }

    @Override
    public CommandStack getCommandStack() {
        // Commands executed through this domain land on the origin's stack, so its undo and redo
        // cover these merges.
        return originDomain.getCommandStack();
    }

    @Override
    public ChangeRecorder getChangeRecorder() {
        return originDomain.getChangeRecorder();
    }

    @Override
    public void dispose() {
        // Disposing this domain disposes the origin domain as well; nothing of this class's own is
        // released.
        originDomain.dispose();
    }
}
