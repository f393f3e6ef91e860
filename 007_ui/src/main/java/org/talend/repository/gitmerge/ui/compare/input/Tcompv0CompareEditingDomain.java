/*
 * Editing domain for tcompv0 comparisons: it keeps the behaviour of the wrapped origin domain, but
 * builds its merge commands as Tcompv0EmfMergeCommand.
 */
package org.talend.repository.gitmerge.ui.compare.input;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.command.ICompareCopyCommand;
import org.eclipse.emf.compare.domain.ICompareEditingDomain;
import org.eclipse.emf.compare.domain.IMergeRunnable;
import org.eclipse.emf.compare.merge.IMerger;
import org.eclipse.emf.ecore.change.util.ChangeRecorder;

public class Tcompv0CompareEditingDomain extends AbsEMFCompareEditingDomain {

    public Tcompv0CompareEditingDomain(Notifier left, Notifier right, Notifier ancestor,
            ICompareEditingDomain originDomain) {
        super(left, right, ancestor, originDomain);
    }

    @Override
    protected ICompareCopyCommand createEmfMergeCommand(ChangeRecorder changeRecorder, Collection<Notifier> notifiers,
            List<? extends Diff> differences, boolean leftToRight, IMerger.Registry mergerRegistry,
            IMergeRunnable runnable) {
        // Every argument is passed through unchanged, so only undo and redo differ from a plain
        // merge command.
        return new Tcompv0EmfMergeCommand(changeRecorder, notifiers, differences, leftToRight, mergerRegistry, runnable);

    }
}
