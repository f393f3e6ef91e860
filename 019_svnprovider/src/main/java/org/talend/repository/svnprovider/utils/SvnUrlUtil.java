/*
 * Classifies a working-copy or repository URL as trunk, branch or tag by regular expressions on
 * its ending. It also extracts the part of a URL that follows the project location. Each check
 * uses String.matches, which must match the whole string; the leading ".*" lets any prefix
 * through, and "[^/]*" allows exactly one segment after branches or tags.
 */
package org.talend.repository.svnprovider.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.talend.repository.remoteprovider.ProjectUrl;

public class SvnUrlUtil {

    public static boolean hasBranchesSystemInitialized(String localUrl) {
        // True when the URL ends in "/trunk" or in "/branches/x" or "/tags/x" with a single last
        // segment. For example, "…/tags/v1/sub" gives false.
        if (!localUrl.matches(".*/trunk") && !localUrl.matches(".*/branches/[^/]*") && !localUrl.matches(".*/tags/[^/]*")) {//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
            return false;
        }
        return true;
    }

    public static boolean isLocalUrlSameAsProjectUrl(String localUrl, ProjectUrl projectUrl) {
        // Every occurrence of the project location is removed, ignoring case. For example,
        // location ".../Proj" and local ".../proj/branches/b1" leave "/branches/b1", which is
        // accepted.
        String tmpUrl = localUrl.toLowerCase().replace(projectUrl.getLocation().toLowerCase(), ""); //$NON-NLS-1$
        if ("".equals(tmpUrl)) { //$NON-NLS-1$
            return true;
        }
        if (!tmpUrl.equals("/trunk")//$NON-NLS-1$
                && !tmpUrl.matches("/branches/[^/]*") && !tmpUrl.matches("/tags/[^/]*")) {//$NON-NLS-2$//$NON-NLS-3$
            return false;
        }
        return true;
    }

    public static boolean isOnTrunk(String localUrl) {
        // A branch named trunk, as in ".../branches/trunk", matches both patterns and so gives
        // false.
        if (!localUrl.matches(".*/branches/[^/]*") && !localUrl.matches(".*/tags/[^/]*") && localUrl.matches(".*/trunk")) {//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
            return true;
        } else {
            return false;
        }
    }

    public static boolean isOnBranch(String localUrl) {
        return localUrl.matches(".*/branches/[^/]*");//$NON-NLS-1$
    }

    public static boolean isOnTag(String localUrl) {
        return localUrl.matches(".*/tags/[^/]*");//$NON-NLS-1$
    }

    public static String getCurrentBranch(String localUrl, ProjectUrl projectUrl) {
        String url = localUrl;
        String testBranch = ""; //$NON-NLS-1$
        String pUrl = projectUrl.getLocation().toLowerCase();
        try {
            // Decoding is skipped for svn+ssh URLs. If UTF-8 decoding fails, both values fall back
            // to their raw forms.
            if (!localUrl.startsWith("svn+ssh")) { //$NON-NLS-1$
                url = URLDecoder.decode(localUrl, "UTF-8"); //$NON-NLS-1$
                pUrl = URLDecoder.decode(pUrl, "UTF-8"); //$NON-NLS-1$
            }
        } catch (UnsupportedEncodingException e) {
            url = localUrl;
            pUrl = projectUrl.getLocation().toLowerCase();
        }

        testBranch = url.toLowerCase().replace(pUrl, ""); //$NON-NLS-1$
        // Only the length of the lower-cased remainder is used, so the result keeps the URL's own
        // case. For example, url ".../proj/Trunk" and location ".../proj" leave "/trunk" (6
        // chars), and the last 6 chars of url give "/Trunk".
        testBranch = url.substring(url.length() - testBranch.length());
        return testBranch;
    }

}
