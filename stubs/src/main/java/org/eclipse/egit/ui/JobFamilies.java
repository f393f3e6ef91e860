// Stand-in for EGit's job families: the families jobs are joined or cancelled by.
package org.eclipse.egit.ui;

public final class JobFamilies {

    public static final Object DELETE = new Object();

    public static final Object STAGING_VIEW_RELOAD = new Object();

    public static final Object DISCARD_CHANGES = new Object();

    public static final Object PUSH = new Object();

    private JobFamilies() {
    }
}
