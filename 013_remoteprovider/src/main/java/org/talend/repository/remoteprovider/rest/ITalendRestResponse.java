/*
 * Contract for a REST call's result: status code, server message and body text.
 */
package org.talend.repository.remoteprovider.rest;

public interface ITalendRestResponse {

    int getServerCode() throws RestException;

    String getServerMessage() throws RestException;

    String getResponseText() throws RestException;
}
