// Stand-in for the host's editor input of a repository item: the item an editor shows, and its node.
package org.talend.core.repository.ui.editor;

import org.talend.core.model.repository.IRepositoryEditorInput;

public abstract class RepositoryEditorInput implements IRepositoryEditorInput {
}
