// Stand-in for EGit's UI helpers: the key stroke that submits a commit message.
package org.eclipse.egit.ui;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.swt.SWT;

public final class UIUtils {

    public static final KeyStroke SUBMIT_KEY_STROKE = KeyStroke.getInstance(SWT.MOD1, SWT.CR);

    private UIUtils() {
    }
}
