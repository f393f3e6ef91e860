package org.talend.repository.remoteprovider.client;

/**
 * The error the administration server answers for a refused request: its code (null when unknown) and message.
 */
public class ServerBusinessError {

    private EServerErrorCode serverErrorCode;

    private String serverErrorMessage;

    public EServerErrorCode getServerErrorCode() {
        return this.serverErrorCode;
    }

    public void setServerErrorCode(EServerErrorCode serverErrorCode) {
        this.serverErrorCode = serverErrorCode;
    }

    public String getServerErrorMessage() {
        return this.serverErrorMessage;
    }

    public void setServerErrorMessage(String serverErrorMessage) {
        this.serverErrorMessage = serverErrorMessage;
    }
}
