// Stand-in for EGit's commit editor: the stand-in registers no commit editor, so opening one gives no editor.
package org.eclipse.egit.ui.internal.commit;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.editor.SharedHeaderFormEditor;

public abstract class CommitEditor extends SharedHeaderFormEditor {

    /** @return the editor showing the commit, or null when none is opened */
    public static IEditorPart openQuiet(RepositoryCommit commit, boolean activateOnOpen) {
        return null;
    }
}
