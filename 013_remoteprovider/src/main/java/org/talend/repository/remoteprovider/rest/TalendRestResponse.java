/*
 * Mutable holder that RestUtil fills for one HTTP reply: the status code, a status message set
 * only for non-200 codes, and body text that stays null when no stream was read.
 */
package org.talend.repository.remoteprovider.rest;

public class TalendRestResponse implements ITalendRestResponse {

    /**
     * Stays 0 until setServerCode is called.
     */
    private int serverCode;

    private String serverMessage;

    private String responseText;

    @Override
    public String getResponseText() {
        return responseText;
    }

    public void setResponseText(String responseText) {
        this.responseText = responseText;
    }

    public void setServerCode(int serverCode) {
        this.serverCode = serverCode;
    }

    @Override
    public int getServerCode() throws RestException {
        return serverCode;
    }

    public void setServerMessage(String serverMessage) {
        this.serverMessage = serverMessage;
    }

    @Override
    public String getServerMessage() throws RestException {
        return serverMessage;
    }

}
