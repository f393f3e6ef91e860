package org.talend.repository.gitprovider.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.api.MergeResult;
import org.eclipse.jgit.transport.FetchResult;

/**
 * What a pull did: the fetch, where it fetched from, and the merge that followed. Files saved
 * before the merge can be attached under a key.
 */
public class PullResult {

    private final FetchResult fetchResult;

    private final String fetchedFrom;

    private final MergeResult mergeResult;

    private final Map<String, Set<String>> filesBeforeMerged = new HashMap<>();

    public PullResult(FetchResult fetchResult, String fetchedFrom, MergeResult mergeResult) {
        this.fetchResult = fetchResult;
        this.fetchedFrom = fetchedFrom;
        this.mergeResult = mergeResult;
    }

    public FetchResult getFetchResult() {
        return fetchResult;
    }

    public String getFetchedFrom() {
        return fetchedFrom;
    }

    public MergeResult getMergeResult() {
        return mergeResult;
    }

    /**
     * A pull without a merge is successful; otherwise the merge status decides.
     */
    public boolean isSuccessful() {
        return mergeResult == null || mergeResult.getMergeStatus().isSuccessful();
    }

    public void addFilesBeforeMerged(String key, Set<String> files) {
        filesBeforeMerged.put(key, files);
    }

    public Set<String> getFilesBeforeMerged(String key) {
        return filesBeforeMerged.get(key);
    }

}
