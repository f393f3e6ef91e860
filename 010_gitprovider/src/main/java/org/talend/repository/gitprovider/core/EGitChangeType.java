/*
 * Lists five file change kinds: add, modify, delete, rename, copy.
 */
package org.talend.repository.gitprovider.core;

public enum EGitChangeType {

    ADD, MODIFY, DELETE, RENAME, COPY;
}
