/*
 * Finds the TacokitContextAdapter on an EMF notifier, which the Tacokit diff builder and engine
 * use to decide whether custom handling applies.
 */
package org.talend.repository.gitmerge.ui.compare.emf;

import java.util.Iterator;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.talend.repository.gitmerge.ui.compare.emf.adapter.TacokitContextAdapter;

public class TacokitEmfHelper {

	/**
	 * Scans adapters in list order and returns the first TacokitContextAdapter, or null; a null
	 * notifier throws.
	 */
	public static TacokitContextAdapter getCtxAdapter(Notifier notifier) {
		Iterator<Adapter> iter = notifier.eAdapters().iterator();
		do {
			if (!iter.hasNext()) {
				return null;
			}
			Adapter adapter = iter.next();
			if (adapter instanceof TacokitContextAdapter) {
				return (TacokitContextAdapter) adapter;
			}
		} while (true);
	}

}
