// Stand-in for EGit's input validation: the validator of a new reference name (a branch or a tag) against JGit's
// ref-name rules and the references the repository already has, with the messages of CoreText.
package org.eclipse.egit.ui.internal;

import java.io.IOException;
import java.text.MessageFormat;

import org.eclipse.egit.core.internal.CoreText;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;

public final class ValidationUtils {

    private ValidationUtils() {
    }

    /**
     * @param refPrefix the prefix of the new reference, e.g. refs/heads/
     * @return a validator answering null for a valid name, else the message
     */
    public static IInputValidator getRefNameInputValidator(final Repository repo, final String refPrefix,
            final boolean errorOnEmptyName) {
        return newText -> {
            if (newText == null || newText.isEmpty()) {
                return errorOnEmptyName ? MessageFormat.format(CoreText.ValidationUtils_InvalidRefNameMessage, "") : null; //$NON-NLS-1$
            }
            String fullName = refPrefix + newText;
            if (!Repository.isValidRefName(fullName)) {
                return MessageFormat.format(CoreText.ValidationUtils_InvalidRefNameMessage, newText);
            }
            if (repo == null) {
                return null;
            }
            try {
                if (repo.exactRef(fullName) != null) {
                    return MessageFormat.format(CoreText.ValidationUtils_RefAlreadyExistsMessage, fullName);
                }
                for (Ref ref : repo.getRefDatabase().getRefsByPrefix(refPrefix)) {
                    String other = ref.getName();
                    if (other.startsWith(fullName + "/") || fullName.startsWith(other + "/")) { //$NON-NLS-1$ //$NON-NLS-2$
                        return MessageFormat.format(CoreText.ValidationUtils_RefNameConflictsWithExistingMessage, fullName,
                                other);
                    }
                }
            } catch (IOException e) {
                return e.getMessage();
            }
            return null;
        };
    }
}
