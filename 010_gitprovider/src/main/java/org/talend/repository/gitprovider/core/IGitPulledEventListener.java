package org.talend.repository.gitprovider.core;

import java.util.Collection;

/**
 * Told of each pull, and of files changed outside a pull. Contributed on the extension point
 * org.talend.repository.gitprovider.pulledEventListener.
 */
public interface IGitPulledEventListener {

    void onNotify(GitHandler gh, PullResult pullResult) throws Exception;

    void onNotify(GitHandler gh, Collection<IGitChangedFile> changedFiles) throws Exception;

}
