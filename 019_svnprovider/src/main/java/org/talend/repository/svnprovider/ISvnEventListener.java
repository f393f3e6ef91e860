package org.talend.repository.svnprovider;

/**
 * Listener contributed on the point org.talend.repository.svnprovider.eventlistener: told of each
 * svn action done on a file (javahl NotifyAction code and path).
 */
public interface ISvnEventListener {

    void onNotify(int action, String path);
}
