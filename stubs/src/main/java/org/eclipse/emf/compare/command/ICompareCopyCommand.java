// Stand-in for EMF Compare (not served): a command merging differences in one direction.
package org.eclipse.emf.compare.command;

import org.eclipse.emf.common.command.Command;

public interface ICompareCopyCommand extends Command {

    boolean isLeftToRight();
}
