/*
 * Eclipse Team repository provider that offers SvnMoveDeleteHook for its project once an
 * SvnEclipseHandler has been set; configure and deconfigure do nothing.
 */
package org.talend.repository.svnprovider;

import org.eclipse.core.resources.team.IMoveDeleteHook;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.team.core.RepositoryProvider;

public class SvnRepositoryProvider extends RepositoryProvider {

    public static final String ID = "org.talend.repository.svnprovider.SvnRepositoryProvider"; //$NON-NLS-1$

    private SvnEclipseHandler svnHandler;

    private SvnMoveDeleteHook moveDeleteHook;

    public void configureProject() throws CoreException {
    }

    public String getID() {
        return ID;
    }

    public void deconfigure() throws CoreException {
    }

    /**
     * 
     * Intercept deletion and move of files
     */
    public IMoveDeleteHook getMoveDeleteHook() {
        // A null hook makes Eclipse use its default move and delete behaviour.
        if (svnHandler == null) {
            return null;
        }
        // The hook is built once and cached, and keeps the handler it was built with even if
        // setSvnHandler is called again.
        if (moveDeleteHook == null) {
            moveDeleteHook = new SvnMoveDeleteHook(getProject(), svnHandler);
        }
        return moveDeleteHook;
    }

    public void setSvnHandler(SvnEclipseHandler svnHandler) {
        this.svnHandler = svnHandler;
    }

    public boolean canHandleLinkedResourceURI() {
        return true;
    }
}
