// Stand-in for EMF Compare (not served): where the merges of a compare editor run as undoable commands.
package org.eclipse.emf.compare.domain;

import java.util.List;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CommandStack;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.merge.IMerger;
import org.eclipse.emf.ecore.change.util.ChangeRecorder;

public interface ICompareEditingDomain {

    CommandStack getCommandStack();

    ChangeRecorder getChangeRecorder();

    Command createCopyCommand(List<? extends Diff> differences, boolean leftToRight, IMerger.Registry mergerRegistry);

    void dispose();
}
