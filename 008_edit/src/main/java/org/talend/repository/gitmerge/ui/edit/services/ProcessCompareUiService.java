/*
 * Opens an Eclipse compare editor as an extra page inside a multi-page job designer editor. The
 * left side is the designer's live process, which is editable and labelled as after modification;
 * the right side is a supplied ProcessType, labelled as before modification. Each compare input is
 * built by deep-copying the designer's property and item and swapping the supplied process into
 * the copy. For a joblet item, the supplied process is first converted to a joblet process. The
 * returned handler rebuilds the input on refresh, and on close it removes the page on the UI
 * thread. Removing the page restores the designer page, redraws the job and refreshes node labels.
 */
package org.talend.repository.gitmerge.ui.edit.services;

import org.eclipse.compare.CompareUI;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IReusableEditor;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.registry.EditorDescriptor;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.ui.gmf.util.DisplayUtils;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.IProcess2;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.JobletProcessItem;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.service.IProcessCompareUiService;
import org.talend.core.ui.editor.JobEditorInput;
import org.talend.designer.core.ICamelDesignerCoreUIService;
import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;
import org.talend.designer.core.model.utils.emf.talendfile.TalendFileFactory;
import org.talend.designer.core.ui.AbstractMultiPageTalendEditor;
import org.talend.designer.core.ui.editor.nodes.Node;
import org.talend.designer.core.ui.editor.nodes.NodeLabel;
import org.talend.designer.core.utils.DesignerUtilities;
import org.talend.designer.core.utils.RepositoryEditorUtils;
import org.talend.designer.joblet.model.JobletFactory;
import org.talend.designer.joblet.model.JobletProcess;
import org.talend.repository.gitmerge.ui.edit.GitCompareEditorInput;
import org.talend.repository.gitmerge.ui.edit.ProcessCompareEditorAdviser;
import org.talend.repository.gitmerge.ui.edit.comparator.ProcessComparator;
import org.talend.repository.gitmerge.ui.edit.configuration.GitCompareConfiguration;
import org.talend.repository.gitmerge.ui.edit.contentview.graphical.MergeViewerSide;
import org.talend.repository.gitmerge.ui.edit.i18n.Messages;

/**
 * Implement Process Change compare as a class to be called.
 */
public class ProcessCompareUiService implements IProcessCompareUiService {
    @Override
	public CompareEditorHandler openProcessCompare(final String itemId, final ProcessType compareProcess,
			boolean bringToTop) throws Throwable {
        AbstractMultiPageTalendEditor editor = DesignerUtilities.getEditor(itemId, true);
        // A missing editor fails fast, before any page is touched.
        if (editor == null) {
			throw new IllegalArgumentException("Can't find editor with id %s".formatted(itemId));
        }

 		//open compare page
   		GitCompareEditorInput input = createCompareEditorInput(compareProcess, editor, editor.getEditorSite());
        // The first input uses the designer editor's own site because the compare editor does not
        // exist yet. A compare page left by an earlier call is dropped, so each editor has at most
        // one.
        IEditorPart existingCompareEditor  = editor.getPage(getComparePageId());
        if (existingCompareEditor != null) {
    		removePageFrom(editor);
        }
        
        // Stays null if creating or adding the compare part throws PartInitException, and the
        // caller then receives null.
        CompareEditorHandler[] handler = new CompareEditorHandler[1];
    	if (bringToTop) {
	 		// A failure to bring the editor to the front is only logged and does not stop the
	 		// compare page from opening.
	 		try {
	  			DisplayUtils.getActiveWorkbenchWindow().getActivePage().bringToTop(editor);
	  		} catch (Throwable e) {
	  			ExceptionHandler.process(e);
	  		}
    	}

    	final IEditorPart[] compareEditor = new IEditorPart[1];
		try {
	        // Looks up the workbench's registered Eclipse compare editor and creates a fresh part
	        // from its descriptor.
	        EditorDescriptor descriptor = (EditorDescriptor) PlatformUI.getWorkbench().getEditorRegistry().
	        		findEditor("org.eclipse.compare.CompareEditor");
	        compareEditor[0] = descriptor.createEditor();
			editor.addPage(getComparePageId(), Messages.getString("ProcessCompareUiService.tab.changes"), compareEditor[0], input);
			// Once the page is added, the compare part may have its own site, and that site
			// replaces the designer's site in the first input's configuration.
			bindCompareEditorSite(input, compareEditor[0]);
			if (compareEditor[0] instanceof IReusableEditor reusableCompareEditor) {
				/**
				 * Refresh compare editor content once its site is initiated.
				 */
				if (compareEditor[0].getEditorSite() != null) {
					try {
						GitCompareEditorInput siteBoundInput = createCompareEditorInput(compareProcess, editor, compareEditor[0].getEditorSite());
						CompareUI.reuseCompareEditor(siteBoundInput, reusableCompareEditor);
					} catch (Throwable e) {
						/*
						 * close the tab in case failed to load shadow editor input.
						 */
						removePageFrom(editor);
						// Only PartInitException is caught below, so this error reaches the caller
						// of openProcessCompare.
						throw e;
					}
				}
			}
			// Switches the multi-page editor to the new compare page.
			editor.setActiveEditor(compareEditor[0]);

			/**
			 * Handler to control compare editor.
			 */
			handler[0] = new CompareEditorHandler() {

				@Override
				public void refresh(ProcessType changedProcess) {
					try {
						// Rebuilds the whole input from the designer's current state plus the new
						// process. This assumes the part is an IReusableEditor, and errors are
						// logged rather than thrown.
						refreshCompareEditor(changedProcess, editor, (IReusableEditor)compareEditor[0], compareEditor[0].getEditorSite());
					} catch (Throwable e) {
						ExceptionHandler.process(e);
					}
				}
				
				@
				Override 
				public void close() {
				    // The work is deferred with asyncExec so close can be called from any thread.
				    // The handler is deactivated before its page is removed.
				    Display.getDefault().asyncExec(() -> {
                        try {
                            setActivated(false);
                            removePageFrom(editor);
                        } catch (Throwable e) {
                            ExceptionHandler.process(e);
                        }
                    });
				}
			};
			
		} catch (PartInitException e) {
			ExceptionHandler.process(e);
		}
		return handler[0];
	}

	private void refreshCompareEditor(ProcessType changedProcess, AbstractMultiPageTalendEditor multiEditor,
			IReusableEditor compareEditor, IEditorSite compareEditorSite) throws Throwable {
   		// A new input is built for every refresh; the compare editor only swaps inputs.
   		GitCompareEditorInput compareEditorInput = createCompareEditorInput(changedProcess, multiEditor, compareEditorSite);
		CompareUI.reuseCompareEditor(compareEditorInput, compareEditor);
	}

	private GitCompareEditorInput createCompareEditorInput(ProcessType compareProcess, 
			AbstractMultiPageTalendEditor editor, IEditorSite compareEditorSite) throws Throwable {
        IProcess2 designerProcess = editor.getProcess();
        Property designerProperty = designerProcess.getProperty();
        Item designerItem = designerProperty.getItem();
        
		// Copying property and item in one Copier and then calling copyReferences makes references
		// between them point at the copies. As a result, setting a process on the copy leaves the
		// designer's item untouched.
		EcoreUtil.Copier copier = new EcoreUtil.Copier();
	    copier.copy(designerProperty);
	    copier.copy(designerItem);
	    copier.copyReferences();
        
	    Property tempCompareProperty = (Property) copier.get(designerProperty);
	    Item tempCompareItem = (Item) copier.get(designerItem);
	    // A process item takes the compare process directly, while a joblet item needs it
	    // converted. Any other item type is rejected.
	    if (tempCompareItem instanceof ProcessItem tempProcessItem) {
            tempProcessItem.setProcess(compareProcess);
	    } else if (tempCompareItem instanceof JobletProcessItem tempJobletProcessItem) {
            tempJobletProcessItem.setJobletProcess(asJobletProcess(compareProcess, designerProperty));
	    } else {
	    	throw new UnsupportedOperationException("Don't support to compare item: %s".formatted(compareProcess.getName()));
	    }
        
        IEditorInput activeEditorInput = editor.getEditorInput();
        // Only a JobEditorInput is supported; any other input type, or null, raises
        // IllegalStateException.
        if (activeEditorInput instanceof JobEditorInput localChangesInput) {
        	// The right-hand input is built from the temporary copy, not from the designer's item.
        	JobEditorInput compareInput = getCompareEditorInput(tempCompareItem);

			ProcessComparator comparator = new ProcessComparator();
            GitCompareConfiguration configuration = new GitCompareConfiguration(comparator);
			configuration.setOriginalProcess(designerProcess);
	        // A null site falls back to the designer editor's site.
	        IEditorSite resolvedEditorSite = compareEditorSite != null ? compareEditorSite : editor.getEditorSite();
            configuration.setEditorSite(resolvedEditorSite); 
            /*
             * Set localized label and correct order of compare: new left and old right.
             */
		    String localChangesId = MergeViewerSide.LEFT.name() + designerProperty.getId();
		    String localChangesLabel = Messages.getString("ProcessCompareUiService.afterModification");
			String compareId = MergeViewerSide.RIGHT.name() + tempCompareProperty.getId();
			String compareLabel = Messages.getString("ProcessCompareUiService.beforeModification");
			GitCompareEditorInput input = new ProcessCompareEditorAdviser().createCompareEditorInput(
					null, configuration,
					localChangesId, localChangesLabel, localChangesInput,
					compareId, compareLabel, compareInput);
			// Only the left side, which holds the designer's local changes, can be edited in the
			// compare view.
			input.getCompareConfiguration().setLeftEditable(true);
			return input;
		} else {
			throw new IllegalStateException("Unsupported editor input type: %s".formatted(
					activeEditorInput == null ? null : activeEditorInput.getClass().getName()));
		}
	}

	private void bindCompareEditorSite(GitCompareEditorInput input, IEditorPart compareEditor) {
		// Does nothing when the input, the part or the part's site is missing.
		if (input == null || compareEditor == null || compareEditor.getEditorSite() == null) {
			return;
		}
		input.getCompareConfiguration().setEditorSite(compareEditor.getEditorSite());
	}

	private JobletProcess asJobletProcess(ProcessType processType, Property property) {
		// A joblet process is returned as it is, with no conversion.
		if (processType instanceof JobletProcess) {
			return (JobletProcess) processType;
		}
		// Convert standard ProcessType to JobletProcess
		org.talend.designer.core.ui.editor.process.Process adapter = new org.talend.designer.core.ui.editor.process.Process(property) {
			@Override
			protected ProcessType createProcessType(TalendFileFactory fileFact) {
				return JobletFactory.eINSTANCE.createJobletProcess();
			}
		};
		adapter.loadProcessType(processType);
		ProcessType converted = adapter.getProcessTypeSnapshot();
		if (converted instanceof JobletProcess jobletProcess) {
			return jobletProcess;
		}
		throw new IllegalArgumentException(
				"Expected joblet process snapshot but got: " + converted.getClass().getName());
	}

   private String getComparePageId() {
    	// The page id is the class's simple name, "ProcessCompareUiService", so every compare page
    	// opened by this service shares one id.
    	return this.getClass().getSimpleName();
	}
	
    private JobEditorInput getCompareEditorInput(Item item) throws Throwable {
		ERepositoryObjectType itemType = ERepositoryObjectType.getItemType(item);
		// Routes and routelets use the Camel route editor input only when that service is
		// registered, casting the item to ProcessItem. All other items use the generic process
		// item editor input.
		if ((ERepositoryObjectType.PROCESS_ROUTE == itemType 
				|| ERepositoryObjectType.PROCESS_ROUTELET == itemType)
				&& GlobalServiceRegister.getDefault().isServiceRegistered(ICamelDesignerCoreUIService.class)) {
	    	ICamelDesignerCoreUIService camelService = (ICamelDesignerCoreUIService)GlobalServiceRegister.getDefault().
	    			getService(ICamelDesignerCoreUIService.class);
	    	return (JobEditorInput) camelService.getRouteEditorInput((ProcessItem)item, true, false);			
		} else {
	    	return (JobEditorInput) RepositoryEditorUtils.getProcessItemEditorInput(item, true);			
		}
	}
    
	private void removePageFrom(AbstractMultiPageTalendEditor editor) {
        // The designer page is activated first, so the page being removed is not the active one.
        // After removal the job design and node labels are redrawn.
        editor.setActiveEditor(editor.getDesignerEditor());
        editor.removePage(getComparePageId());
        org.talend.designer.core.ui.editor.process.Process process = (org.talend.designer.core.ui.editor.process.Process) editor.getProcess();
        process.refreshJobDesign();
        refreshNodeLabels(process);
	}

	private void refreshNodeLabels(org.talend.designer.core.ui.editor.process.Process process) {
		// A null process is a no-op.
		if (process == null) {
			return;
		}
		// re-set values into node label to update label, etc.
		for (INode node : process.getGraphicalNodes()) {
			// Only Node instances carry a NodeLabel; other graphical nodes are skipped.
			if (!(node instanceof Node)) {
				continue;
			}
			NodeLabel nodeLabel = ((Node) node).getNodeLabel();
			if (nodeLabel != null) {
				// Setting the label text to its own value triggers the label update without
				// changing the text.
				nodeLabel.setLabelText(nodeLabel.getLabelText());
			}
		}
	}

}
