/*
 * Replaces three EGit core ref-name validation messages with localized texts when the class is
 * first loaded, then hands ref-name validation to EGit's UI validator. Calling the static method
 * loads the class, so the messages are replaced before any validator is created.
 */
package org.talend.repository.gitprovider.utils;

import org.eclipse.egit.core.internal.CoreText;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jgit.lib.Repository;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.repository.gitprovider.ui.i18n.Messages;

public class ValidationUtils {

	static {
		try {
			CoreText.ValidationUtils_InvalidRefNameMessage = Messages
					.getString("ValidationUtils.InvalidRefNameMessag");
			CoreText.ValidationUtils_RefAlreadyExistsMessage = Messages
					.getString("ValidationUtils.RefAlreadyExistsMessage");
			CoreText.ValidationUtils_RefNameConflictsWithExistingMessage = Messages
					.getString("ValidationUtils.RefNameConflictsWithExistingMessage");
		} catch (Exception e) {
			ExceptionHandler.process(e);
		}
	}

	/**
	 * Delegates unchanged; with errorOnEmptyName, an empty name is treated as an error.
	 */
	public static IInputValidator getRefNameInputValidator(Repository repo, String refPrefix, boolean errorOnEmptyName) {
		return org.eclipse.egit.ui.internal.ValidationUtils.getRefNameInputValidator(repo, refPrefix, errorOnEmptyName);
	}

}
