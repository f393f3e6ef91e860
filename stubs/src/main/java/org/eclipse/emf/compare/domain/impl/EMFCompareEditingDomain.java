// Stand-in for EMF Compare (not served): an editing domain over the three sides: merges are recorded
// so they can be undone.
package org.eclipse.emf.compare.domain.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CommandStack;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.util.BasicMonitor;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.command.impl.MergeCommand;
import org.eclipse.emf.compare.domain.ICompareEditingDomain;
import org.eclipse.emf.compare.domain.IMergeRunnable;
import org.eclipse.emf.compare.merge.IMerger;
import org.eclipse.emf.ecore.change.util.ChangeRecorder;

public class EMFCompareEditingDomain implements ICompareEditingDomain {

    private final Collection<Notifier> notifiers = new ArrayList<>();

    private final CommandStack commandStack = new BasicCommandStack();

    private final ChangeRecorder changeRecorder = new ChangeRecorder();

    public EMFCompareEditingDomain(Notifier left, Notifier right, Notifier ancestor) {
        for (Notifier notifier : new Notifier[] { left, right, ancestor }) {
            if (notifier != null) {
                notifiers.add(notifier);
            }
        }
    }

    public static ICompareEditingDomain create(Notifier left, Notifier right, Notifier ancestor) {
        return new EMFCompareEditingDomain(left, right, ancestor);
    }

    /** Merges each difference with the highest ranking merger for it. */
    public static final IMergeRunnable MERGE_RUNNABLE = (differences, leftToRight, registry) -> {
        for (Diff diff : new ArrayList<>(differences)) {
            IMerger merger = registry.getHighestRankingMerger(diff);
            if (merger != null) {
                if (leftToRight) {
                    merger.copyLeftToRight(diff, new BasicMonitor());
                } else {
                    merger.copyRightToLeft(diff, new BasicMonitor());
                }
            }
        }
    };

    @Override
    public CommandStack getCommandStack() {
        return commandStack;
    }

    @Override
    public ChangeRecorder getChangeRecorder() {
        return changeRecorder;
    }

    public Collection<Notifier> getNotifiers() {
        return notifiers;
    }

    @Override
    public Command createCopyCommand(List<? extends Diff> differences, boolean leftToRight, IMerger.Registry mergerRegistry) {
        return new MergeCommand(changeRecorder, notifiers, differences, leftToRight, mergerRegistry, MERGE_RUNNABLE);
    }

    @Override
    public void dispose() {
        changeRecorder.dispose();
    }
}
