package org.talend.repository.gitmerge.ui.compare.input;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.ui.IWorkbenchPage;
import org.talend.core.repository.utils.XmiResourceManager;
import org.talend.repository.gitmerge.items.ConflictFile;

/**
 * The text compare editor of an item kept as text (routines, beans, scripts, SQL templates, the project indexes): the
 * file compared is the item's .item file, else its only file.
 */
public class ItemTextCompareEditorInput extends TextCompareEditorInput {

    public ItemTextCompareEditorInput(CompareConfiguration configuration, IWorkbenchPage page) {
        super(configuration, page);
    }

    @Override
    protected ConflictFile getConflictFile() {
        for (ConflictFile conflictFile : getConflictUIItem().getConflictItem().getConflictFiles()) {
            if (conflictFile.getConflictPath().endsWith("." + XmiResourceManager.ITEM_EXTENSION)) { //$NON-NLS-1$
                return conflictFile;
            }
        }
        return super.getConflictFile();
    }
}
