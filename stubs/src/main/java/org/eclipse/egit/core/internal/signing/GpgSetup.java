// Stand-in for EGit's GPG set-up: hands on to the signer JGit has registered.
package org.eclipse.egit.core.internal.signing;

import org.eclipse.jgit.lib.GpgSigner;

public class GpgSetup {

    public static GpgSigner getDefault() {
        return GpgSigner.getDefault();
    }
}
