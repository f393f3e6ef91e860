package org.talend.repository.model.api.exceptions;

/**
 * An exception of this type are intercepted an the en user is notified of this.
 * 
 *
 */
public class MissingCloudConfigurationException extends APIDesignerException {

	private static final long serialVersionUID = -9052953497790541414L;

	/**
	 * Adds nothing beyond the message, so a catch of APIDesignerException also handles it.
	 */
	public MissingCloudConfigurationException(String message) {
		super(message);
	}
}
