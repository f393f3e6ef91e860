// Stand-in for EMF Compare (not served): what is compared: the left, right and origin notifiers.
package org.eclipse.emf.compare.scope;

import org.eclipse.emf.common.notify.Notifier;

public interface IComparisonScope {

    Notifier getLeft();

    Notifier getRight();

    Notifier getOrigin();
}
