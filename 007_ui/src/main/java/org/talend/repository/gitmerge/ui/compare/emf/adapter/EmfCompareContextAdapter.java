/*
 * Adapter that ties an EMF object to the conflict UI item it belongs to. It also holds a value
 * that callers may set and read later.
 */
package org.talend.repository.gitmerge.ui.compare.emf.adapter;

import org.talend.repository.gitmerge.items.AbstractConflictUIItem;

public class EmfCompareContextAdapter extends AbsEmfCompareContextAdapter {

	private AbstractConflictUIItem uiItem;
	
	/**
	 * Null until setOriginalValue is called; the constructor does not set it.
	 */
	private Object originalValue;
	
	public EmfCompareContextAdapter(AbstractConflictUIItem uiItem) {
		super();
		this.uiItem = uiItem;
	}

	public AbstractConflictUIItem getUiItem() {
		return uiItem;
	}
	
	public Object getOriginalValue() {
		return originalValue;
	}
	
	public void setOriginalValue(Object originalValue) {
		this.originalValue = originalValue;
	}
}
