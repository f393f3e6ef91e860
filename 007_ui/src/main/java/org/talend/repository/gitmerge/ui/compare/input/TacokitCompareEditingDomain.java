/*
 * Editing domain used for Tacokit comparisons. It builds on the shared base class and receives the
 * standard EMF Compare domain as originDomain, and its only change is the merge command type.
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

public class TacokitCompareEditingDomain extends AbsEMFCompareEditingDomain {

    public TacokitCompareEditingDomain(final Notifier left, final Notifier right, final Notifier ancestor,
            final ICompareEditingDomain originDomain) {
        super(left, right, ancestor, originDomain);

    }

    /**
     * Passes every argument through unchanged, so only the command implementation differs from the
     * base domain's.
     */
    @Override
    protected ICompareCopyCommand createEmfMergeCommand(ChangeRecorder changeRecorder, Collection<Notifier> notifiers,
            List<? extends Diff> differences, boolean leftToRight, IMerger.Registry mergerRegistry,
            IMergeRunnable runnable) {
        return new TacokitEmfMergeCommand(changeRecorder, notifiers, differences, leftToRight, mergerRegistry, runnable);
    }
}
