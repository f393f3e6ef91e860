// Stand-in for the host's selection dialog of an item of another git branch: it answers the item file chosen.
package org.talend.core.tis.showchanges.ui.dialog;

import java.io.File;

import org.talend.core.runtime.repository.IRepositorySelectionDialog;

public interface IRepositorySelectionGitDialog extends IRepositorySelectionDialog {

    File getSelectedFile();
}
