/*
 * Looks up the EmfCompareContextAdapter attached to an EMF notifier by scanning its adapter list
 * in order. The first match is returned, or null when none is attached.
 */
package org.talend.repository.gitmerge.ui.compare.emf;

import java.util.Iterator;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.talend.repository.gitmerge.ui.compare.emf.adapter.EmfCompareContextAdapter;

public class EmfCompareHelper {

	/**
	 * The notifier must not be null, since eAdapters() is called on it; an empty adapter list
	 * gives null at once.
	 */
	public static EmfCompareContextAdapter getEmfCompareCtxAdapter(Notifier notifier) {
		Iterator<Adapter> iter = notifier.eAdapters().iterator();
		do {
			if (!iter.hasNext()) {
				return null;
			}
			Adapter adapter = iter.next();
			if (adapter instanceof EmfCompareContextAdapter) {
				return (EmfCompareContextAdapter) adapter;
			}
		} while (true);
	}
}
