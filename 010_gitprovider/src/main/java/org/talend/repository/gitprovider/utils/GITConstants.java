/*
 * Shared constants for the git provider: branch and remote names, folder names, separator
 * characters, regex fragments for file suffixes, a system-property key and a retention period in
 * days. Each prefix constant is built from its name constant, so changing a name also changes its
 * prefix.
 */
package org.talend.repository.gitprovider.utils;

public class GITConstants {

    // Core Git Constants
    public static final String NAME_MASTER = "master"; //$NON-NLS-1$

    public static final String NAME_MAIN = "main"; //$NON-NLS-1$

    public static final String NAME_BRANCHES = "branches";

    public static final String NAME_TAGS = "tags";

    public static final String NAME_ORIGIN = "origin";

    public static final String NAME_REPOSITORY = ".repositories"; //$NON-NLS-1$

    /**
     * Gives "origin/". The two prefixes below likewise give "branches/" and "tags/".
     */
    public static final String ORIGIN_PREFIX = NAME_ORIGIN + "/"; //$NON-NLS-1$

    public static final String BRANCHES_PREFIX = NAME_BRANCHES + "/";

    public static final String TAGS_PREFIX = NAME_TAGS + "/";

    public static final String GIT_FOLDER_NAME = ".git"; //$NON-NLS-1$

    public static final String EMPTY_CHAR = ""; //$NON-NLS-1$

    public static final String UNDER_LINE_CHAR = "_"; //$NON-NLS-1$

    public static final String SEP_CHAR = "/"; //$NON-NLS-1$

    public static final String COLON_CHAR = ":"; //$NON-NLS-1$

    /**
     * This is a regex fragment, not a literal. The backslash escapes the dot, so it matches
     * ".item" only when used with regex APIs.
     */
    public static final String PATTERN_ITEM = "\\.item"; //$NON-NLS-1$

    public static final String PATTERN_PROPERTIES = "\\.properties"; //$NON-NLS-1$

    // Default branch
    public static final String PROP_DEFAULT_BRANCH = "talend.studio.git.conf.defaultBranch"; //$NON-NLS-1$

    public static final boolean GIT_MODE_STANDARD_DEFAULT = true;

    public static final String GIT_MODE_STANDARD = "git.mode.standard"; //$NON-NLS-1$

    public static final String GIT_INDEX = "index"; //$NON-NLS-1$

    public static final String GIT_STASH = "stash"; //$NON-NLS-1$

    public static final String GIT_REFS = "refs"; //$NON-NLS-1$

    // Old storage timeout, in days
    public static final int GIT_OLDSTORAGE_TIMEOUT_DAYS = 15;
}
