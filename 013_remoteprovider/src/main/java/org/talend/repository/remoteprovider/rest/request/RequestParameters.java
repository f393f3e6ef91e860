/*
 * Names request parameters whose constant names are sent as the keys themselves through
 * toString(), as TicRestApi does with version, so renaming a constant changes what the server
 * receives.
 */
package org.talend.repository.remoteprovider.rest.request;

public enum RequestParameters {
    Authorization,
    applicationType,
    version,
    name,
    branch,
    branchName,
    sourceBranchName,
    author,
    label,
    type,
    storage,
    location,
    storageLogin,
    storagePassword,
    commitMode,
    lockMode,
    description,
    userLog,
    addTechNameAtURL,
    source,
    target,
    addToWhiteList,
    licenseKey,
    customerName,
    itemId,
    itemLabel,
    itemType,
    lockDate,
    appName,
    authUser
}
