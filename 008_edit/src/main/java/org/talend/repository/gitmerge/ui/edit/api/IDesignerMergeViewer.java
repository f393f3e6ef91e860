/*
 * Gives access to a designer merge viewer's current JFace selection.
 */
package org.talend.repository.gitmerge.ui.edit.api;

import org.eclipse.jface.viewers.ISelection;

public interface IDesignerMergeViewer {

	public ISelection getSelection();
	
}
