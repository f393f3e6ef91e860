/*
 * Gives access to the content viewer currently shown by a compare input.
 */
package org.talend.repository.gitmerge.ui.edit.api;

import org.eclipse.jface.viewers.Viewer;

public interface IGitCompareEditorInput {

	public Viewer getCurrentContentViewer();
	
}
