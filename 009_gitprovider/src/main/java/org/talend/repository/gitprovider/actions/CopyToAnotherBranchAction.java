/*
 * A repository-tree context action that opens a dialog for copying one job-like item to another
 * Git branch. init runs first and stores the selection, the selected node and a folder kind, then
 * enables the action only when every check passes. doRun then reads the project's branch list,
 * removes its "tags" entry and opens GITMultiSwitchDialog with that list and the stored selection.
 * The dialog opens only while no editor is open; otherwise an information message is shown
 * instead.
 */
package org.talend.repository.gitprovider.actions;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PlatformUI;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.runtime.model.repository.ERepositoryStatus;
import org.talend.commons.ui.runtime.image.ECoreImage;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.model.general.Project;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.gitprovider.ui.dialog.GITMultiSwitchDialog;
import org.talend.repository.gitprovider.ui.i18n.Messages;
import org.talend.repository.gitprovider.utils.GITUtil;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.remoteprovider.RemoteHandler;
import org.talend.repository.ui.actions.AContextualAction;

public class CopyToAnotherBranchAction extends AContextualAction{

	/**
	 * Resolved once, when the class is loaded, and reused as the menu text on every init.
	 */
	private static String SHOW_LABEL = Messages.getString("CopyToAnotherBranchAction.copyToBranch");

	private GitHandler gitHandler;
	
	private Project project;
	
	private List<Object> dirEntryMap;
	
	private RepositoryNode selectedNode;
	
	/**
	 * Public and static, so the value is shared by all instances and kept between calls; init
	 * overwrites it only for PROCESS ("process") and JOBLET ("joblets") nodes, so other types
	 * leave the previous value in place.
	 */
	public static String folderSort;
	
	private IStructuredSelection selection;
    
	@Override
	protected void doRun() {
		
		GITUtil gitUtil = new GITUtil();
		project = gitUtil.getProject();
		gitHandler = GitHandlerFactory.getHandler(project);
		
		try{
			// The list mixes entry types; only Map.Entry elements are inspected below, and
			// anything else stays in the list.
			dirEntryMap = gitHandler.getBranchsfromRepository(project);
			if(dirEntryMap!=null){
				// drop the "tags" entry, only branches can be targets
				Iterator<Object> iter = dirEntryMap.iterator();
				while (iter.hasNext()) {
					Object next = iter.next();
					if(next instanceof Map.Entry<?, ?>){
						Map.Entry<?, ?> entry = (Map.Entry<?, ?>) next;
						if("tags".equals(entry.getKey())){
							iter.remove();
							// Stops after the first "tags" key, so a second such entry would
							// survive.
							break;
						}
					}
				}
			}
		}catch(Exception e){
			ExceptionHandler.process(e);
			// On any failure the dialog is not opened at all.
			return;
		}
		
		// Display.getCurrent() is non-null only on the UI thread, which this action is expected to
		// run on.
		Shell activeShell = Display.getCurrent().getActiveShell();
		if(!hasOpenedEditor()){
			// dirEntryMap is passed even when the handler returned null, since the null case skips
			// only the filtering above.
			GITMultiSwitchDialog dialog = new GITMultiSwitchDialog(activeShell, this.getViewPart(),dirEntryMap,project,gitHandler,false,true, selection);
			dialog.open();
		} else {
			MessageDialog.openInformation(activeShell, Messages.getString("CopyToAnotherBranchAction.cannotExecute.title"), Messages.getString("CopyToAnotherBranchAction.cannotExecute.details"));
		}
        
	}
	
	/**
	 * Returns true for a null reference array or at least one open editor; if reaching the active
	 * page throws, the error is reported and false is returned, so the dialog still opens.
	 */
	private boolean hasOpenedEditor() {
		boolean hasOpenedEditor = false;
		try {
			IEditorReference[] editorReferences = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.getEditorReferences();
			if (editorReferences == null || editorReferences.length > 0) {
				hasOpenedEditor = true;
			}
		} catch (Exception e) {
			ExceptionHandler.process(e);
		}
		return hasOpenedEditor;
	}

	@Override
	public void init(TreeViewer viewer, IStructuredSelection selection) {
		setText(SHOW_LABEL);
        // Stored before any check so doRun can hand it to the dialog even when the action ends up
        // disabled.
        this.selection = selection;
        
        // A non-node first element or a non-Git project disables the action at once, before the
        // icon and the folder kind are set.
        if(!(selection.getFirstElement() instanceof RepositoryNode)){
        	setEnabled(false);
            return;
        }else{
        	GITUtil gitUtil = new GITUtil();
        	if(!gitUtil.isGITProject()){
        		setEnabled(false);
                return;
        	}
        	GitHandler gitHandler = GitHandlerFactory.getHandler(gitUtil.getProject());
        	RepositoryNode node = (RepositoryNode) selection.getFirstElement();
        	selectedNode = node;
        	setImageDescriptor(ImageProvider.getImageDesc(ECoreImage.COPY_ICON));
        	// Only a single-item selection qualifies; for example, selecting two jobs leaves
        	// canWork false and skips every later check.
        	boolean canWork = !selection.isEmpty() && selection.size() == 1;
    		IProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
    		if(factory.isUserReadOnlyOnCurrentProject()){
    			canWork = false;
    		}
        	if(node.getObjectType() == ERepositoryObjectType.PROCESS){
        		folderSort  = "process";
        	}else if(node.getObjectType() == ERepositoryObjectType.JOBLET){
        		folderSort  = "joblets";
        	}
        	
        	if (canWork) {
        		switch (node.getType()) {
    			case REPOSITORY_ELEMENT:
    				// Element nodes stay eligible only for these process, joblet, route and
    				// resource types; folders and other node kinds fall to the default branch.
    				if (node.getObjectType() != ERepositoryObjectType.PROCESS && node.getObjectType() != ERepositoryObjectType.JOBLET
    						&& node.getObjectType() != ERepositoryObjectType.SPARK_JOBLET && node.getObjectType() != ERepositoryObjectType.SPARK_STREAMING_JOBLET
    						&& node.getObjectType() != ERepositoryObjectType.PROCESS_MR && node.getObjectType() != ERepositoryObjectType.PROCESS_STORM
    						&& node.getObjectType() != ERepositoryObjectType.PROCESS_ROUTE && node.getObjectType() != ERepositoryObjectType.PROCESS_ROUTELET
    						&& node.getObjectType() != ERepositoryObjectType.RESOURCES) {
    					canWork = false;
    				}
    				break;

    			default:
    				canWork = false;
    			}

    			if (canWork) {
    				if (!ProjectManager.getInstance().isInCurrentMainProject(node)) {
    					canWork = false;
    				}
    			}

    			if (canWork) {
    				if (node.getObject() != null) {
    					// A node with no object skips this check and stays enabled.
    					if (ProxyRepositoryFactory.getInstance().getStatus(node.getObject()) == ERepositoryStatus.DELETED) {
    						canWork = false;
    					}
    				}
    			}

    			// Checked only when the earlier tests held; any handler mode other than
    			// NORMAL_MODE disables the action.
    			if (gitHandler.getMode() != RemoteHandler.NORMAL_MODE) {
    				canWork = false;
    			}
        	}
        	setEnabled(canWork);
        }
        
	}

}
