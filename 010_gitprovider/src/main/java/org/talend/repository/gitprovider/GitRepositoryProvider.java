/*
 * Eclipse Team repository provider identified by a fixed ID. Configuring and deconfiguring a
 * project do nothing, and linked resource URIs are accepted. Each request for a rule factory
 * returns a new GitResourceRuleFactory, so scheduling rules for workspace operations on its
 * projects come from that factory.
 */
package org.talend.repository.gitprovider;

import org.eclipse.core.resources.IResourceRuleFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.team.core.RepositoryProvider;

public class GitRepositoryProvider extends RepositoryProvider {

    
    public static final String ID = "org.talend.repository.gitprovider.GitRepositoryProvider"; //$NON-NLS-1$
    
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.team.core.RepositoryProvider#configureProject()
     */
    @Override
    public void configureProject() throws CoreException {

    }
    
    @Override
    public String getID() {
        return ID;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.team.core.RepositoryProvider#deconfigure()
     */
    @Override
    public void deconfigure() throws CoreException {

    }
    
    @Override
    public boolean canHandleLinkedResourceURI() {
        return true;
    }
    
    /**
     * A fresh factory is built on every call rather than cached.
     */
    @Override
    public IResourceRuleFactory getRuleFactory() {
        return new GitResourceRuleFactory();
    }
    

}
