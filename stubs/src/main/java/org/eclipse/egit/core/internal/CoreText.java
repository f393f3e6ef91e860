// Stand-in for EGit's core texts: the ref-name validation messages, which a part may replace with its own.
package org.eclipse.egit.core.internal;

public class CoreText {

    public static String ValidationUtils_InvalidRefNameMessage = "{0} is not a valid Git reference name"; //$NON-NLS-1$

    public static String ValidationUtils_RefAlreadyExistsMessage = "{0} already exists"; //$NON-NLS-1$

    public static String ValidationUtils_RefNameConflictsWithExistingMessage = "{0} conflicts with the existing reference {1}"; //$NON-NLS-1$

    private CoreText() {
    }
}
