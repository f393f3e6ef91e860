// Stand-in for the host's OpenAPI decoder error: a definition that cannot be read or translated.
package org.talend.designer.oas.external;

public class TranslationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public TranslationException(String message, Throwable cause) {
        super(message, cause);
    }
}
