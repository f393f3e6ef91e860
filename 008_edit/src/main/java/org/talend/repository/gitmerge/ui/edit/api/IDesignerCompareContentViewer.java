/*
 * Exposes the left-side merge viewer of a designer compare content viewer.
 */
package org.talend.repository.gitmerge.ui.edit.api;

public interface IDesignerCompareContentViewer {

	public IDesignerMergeViewer getLeftMergeViewer();
	
}
