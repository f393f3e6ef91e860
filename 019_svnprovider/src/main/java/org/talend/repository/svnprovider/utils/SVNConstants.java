/*
 * Shared string constants for the SVN repository layout folder names, URL and name separators, and
 * file-name patterns used when building and matching SVN paths.
 */
package org.talend.repository.svnprovider.utils;

public interface SVNConstants {

    public static final String SVN = "svn"; //$NON-NLS-1$

    public static final String NAME_TRUNK = "trunk"; //$NON-NLS-1$

    public static final String NAME_BRANCHES = "branches"; //$NON-NLS-1$

    public static final String NAME_TAGS = "tags"; //$NON-NLS-1$

    public static final String EMPTY_CHAR = ""; //$NON-NLS-1$

    public static final String UNDER_LINE_CHAR = "_"; //$NON-NLS-1$

    public static final String SEP_CHAR = "/"; //$NON-NLS-1$

    public static final String COLON_CHAR = ":"; //$NON-NLS-1$

    /**
     * Both patterns are regex source with the dot escaped, so they match a literal '.item' or
     * '.properties' suffix.
     */
    public static final String PATTERN_ITEM = "\\.item"; //$NON-NLS-1$

    public static final String PATTERN_PROPERTIES = "\\.properties"; //$NON-NLS-1$
}
