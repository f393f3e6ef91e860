// Stand-in for EGit's push modes.
package org.eclipse.egit.ui.internal.push;

public enum PushMode {
    UPSTREAM, GERRIT
}
