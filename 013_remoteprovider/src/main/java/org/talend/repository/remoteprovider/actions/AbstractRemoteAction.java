/*
 * Records which remote action class currently has its hook active, and gives subclasses the
 * repository context from the core plugin.
 */
package org.talend.repository.remoteprovider.actions;

import org.talend.core.CorePlugin;
import org.talend.core.context.Context;
import org.talend.core.context.RepositoryContext;
import org.talend.repository.ui.actions.AContextualAction;

public abstract class AbstractRemoteAction extends AContextualAction {
        
    /**
     * One static field is shared by every subclass, so only one class name is held at a time and
     * activating a second action replaces the first.
     */
    protected static String activatedHookId;
    
    public void activateHook(){
        activatedHookId = getClass().getName();
    }
    
    /**
     * Clears the hook for all subclasses, not just the caller's class.
     */
    public void desactivateHook(){
        activatedHookId = null;
    }
    
    public boolean isHookActivated(){
        return getClass().getName().equals(activatedHookId);
    }
    
    public static boolean isHookActivated(Class<? extends AbstractRemoteAction> actionClass){
        return actionClass.getName().equals(activatedHookId);
    }
    
    protected RepositoryContext getRepositoryContext() {
    	Context ctx = CorePlugin.getContext();
        RepositoryContext repCtx = (RepositoryContext) ctx
                .getProperty("repositoryContext");
        return repCtx;
    }
}
