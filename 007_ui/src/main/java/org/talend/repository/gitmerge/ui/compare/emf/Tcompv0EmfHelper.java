/*
 * Static lookups for the Tcompv0 compare code: one finds a tagged value by its tag in a list, the
 * other finds the Tcompv0ContextAdapter attached to an EMF notifier. Both return null rather than
 * throwing when nothing fits.
 */
package org.talend.repository.gitmerge.ui.compare.emf;

import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.talend.repository.gitmerge.ui.compare.emf.adapter.Tcompv0ContextAdapter;

import orgomg.cwm.objectmodel.core.TaggedValue;

public class Tcompv0EmfHelper {


	/**
	 * Returns the first entry whose tag equals tagName exactly; a null list, null name or null
	 * entries are skipped, so duplicates after the first are never returned.
	 */
	public static TaggedValue getTaggedValue(List<TaggedValue> tvList, String tagName) {
		if (tvList != null && tagName != null) {
			for (TaggedValue tv : tvList) {
				if (tv != null && tagName.equals(tv.getTag())) {
					return tv;
				}
			}
		}
		return null;
	}

	/**
	 * First Tcompv0ContextAdapter in adapter order, or null; notifier must be non-null.
	 */
	public static Tcompv0ContextAdapter getCtxAdapter(Notifier notifier) {
		Iterator<Adapter> iter = notifier.eAdapters().iterator();
		do {
			if (!iter.hasNext()) {
				return null;
			}
			Adapter adapter = iter.next();
			if (adapter instanceof Tcompv0ContextAdapter) {
				return (Tcompv0ContextAdapter) adapter;
			}
		} while (true);
	}
}
