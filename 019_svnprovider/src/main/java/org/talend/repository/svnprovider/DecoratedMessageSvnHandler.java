package org.talend.repository.svnprovider;

import java.util.Map;

import org.tigris.subversion.javahl.ClientException;
import org.tigris.subversion.javahl.SVNClientInterface;

/**
 * SvnHandler whose messages sent to the server follow the project's commit log pattern: every
 * "{0}" of the pattern is replaced by the message, so "[WIP] {0}" with "fix" gives "[WIP] fix".
 */
public class DecoratedMessageSvnHandler extends SvnHandler {

    private final String commitLogPattern;

    public DecoratedMessageSvnHandler(SVNClientInterface svnClient, int mode, String commitLogPattern) {
        super(svnClient, mode);
        this.commitLogPattern = commitLogPattern;
    }

    private String decorate(String message) {
        message = message == null ? "" : message; //$NON-NLS-1$
        if (commitLogPattern == null || "".equals(commitLogPattern)) { //$NON-NLS-1$
            return message;
        }
        return commitLogPattern.replace("{0}", message); //$NON-NLS-1$
    }

    @Override
    public long commit(String[] filesPath, String message, Map<String, String> revPropMap) throws ClientException {
        return super.commit(filesPath, decorate(message), revPropMap);
    }

    @Override
    public void mkdir(String[] url, String message) throws ClientException {
        super.mkdir(url, decorate(message));
    }

    @Override
    public void copy(String url, String desPath, String message, long revisionNum) throws ClientException {
        super.copy(url, desPath, decorate(message), revisionNum);
    }
}
