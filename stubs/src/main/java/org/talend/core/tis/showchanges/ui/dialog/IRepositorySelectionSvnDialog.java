// Stand-in for the host's type of the selection dialog of an item of another svn branch.
package org.talend.core.tis.showchanges.ui.dialog;

import org.talend.core.runtime.repository.IRepositorySelectionDialog;

public interface IRepositorySelectionSvnDialog extends IRepositorySelectionDialog {
}
