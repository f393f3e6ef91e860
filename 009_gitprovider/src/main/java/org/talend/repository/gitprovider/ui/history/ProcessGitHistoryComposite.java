/*
 * Shows the Git commit history of one repository item, read through its .properties file, inside a
 * job-settings tab. The constructor calls initLocally to map the item to workspace files, its
 * project branch and the Git repository. It then builds the find toolbar, the commit table and the
 * commit message viewer, and calls setInput. setInput feeds inputSet and initAndStartRevWalk,
 * which resolve the branch head, build path filters, and prepare an SWTWalk only when something
 * changed. loadHistory then runs that walk in a GenerateHistoryJobOld whose scheduling rule is
 * this composite. The job reports back through showCommitList, which updates the widgets on the UI
 * thread only while that job is still the current one in the job field.
 */
package org.talend.repository.gitprovider.ui.history;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.egit.core.RepositoryUtil;
import org.eclipse.egit.ui.Activator;
import org.eclipse.egit.ui.internal.UIText;
import org.eclipse.egit.ui.internal.history.TableLoader;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlinkPresenter;
import org.eclipse.jface.text.hyperlink.MultipleHyperlinkPresenter;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jgit.diff.DiffConfig;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.errors.IncorrectObjectTypeException;
import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revplot.PlotCommit;
import org.eclipse.jgit.revplot.PlotWalk;
import org.eclipse.jgit.revwalk.FollowFilter;
import org.eclipse.jgit.revwalk.RenameCallback;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevFlag;
import org.eclipse.jgit.revwalk.RevObject;
import org.eclipse.jgit.revwalk.RevSort;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.filter.OrTreeFilter;
import org.eclipse.jgit.treewalk.filter.TreeFilter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;
import org.eclipse.ui.part.PageSite;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.properties.Project;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.utils.XmiResourceManager;
import org.talend.core.services.IGITProviderService;
import org.talend.designer.core.ui.views.jobsettings.tabs.AbstractTabComposite;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;

public class ProcessGitHistoryComposite extends AbstractTabComposite implements TableLoader, ISchedulingRule {

    /**
     * Selects what buildFilterPaths turns each input resource or file into: the resource itself,
     * its parent folder, its project, or nothing. Nothing means an empty list, so the walk is not
     * filtered at all.
     */
    static enum ShowFilter {
        SHOWALLRESOURCE,
        SHOWALLFOLDER,
        SHOWALLPROJECT,
        SHOWALLREPO;
    }

    /**
     * Local resource manager shared with the commit table and the history job; dispose() releases
     * it.
     */
    protected final ResourceManager resources = new LocalResourceManager(JFaceResources.getResources());

    /**
     * Sentinel item index: loadHistory creates a new history job only when asked for this value;
     * any other index reuses the current job.
     */
    private static final int INITIAL_ITEM = -1;

    /** The identifier of the viewer's popup menu. */
    protected static final String POPUP_ID = "org.eclipse.egit.ui.historyPageContributions"; //$NON-NLS-1$

    /** The generic popup menu displayed. */
    protected final MenuManager popupMgr = new MenuManager(null, POPUP_ID);

    /** Job responsible for getting the history. */
    private GenerateHistoryJobOld job;

    /** Contains the graph and table (left side in the sash) */
    protected SashForm graphDetailSplit;

    /** Contains the commit message viewer */
    protected SashForm revInfoSplit;

    /** Contains the find filters and find toolbar */
    protected SashForm findSplit;

    /** Toolbar for highlighting findings in list */
    protected FindToolbar toolbar;

    /** Table of commits */
    protected CommitGraphTable graph;

    /** Detailed information on the currently selected commit. */
    protected CommitMessageViewer commentViewer;

    /**
     * Built lazily by setInput from currentRepo and processPropertiesFile. clearHistoryPage and
     * setRepositoryObject set it to null so that the next setInput rebuilds it.
     */
    protected HistoryPageInput input;

    /**
     * Taken from the project's GitHandler in initLocally and replaced in shouldRedraw when a
     * different repository arrives. createFollowFilterFor reads its diff configuration.
     */
    protected Repository currentRepo;

    /**
     * The affected resource with the "properties" extension. It is the single resource put into
     * HistoryPageInput, and without it inputSet does nothing.
     */
    private IResource processPropertiesFile;

    /**
     * Starts as SHOWALLRESOURCE, so by default each resource is filtered by its own
     * repository-relative path.
     */
    private ShowFilter showAllFilter = ShowFilter.SHOWALLRESOURCE;

    /**
     * This and the next three flags cache the preference values seen at the last shouldRedraw
     * call. XOR with the current store value reveals a toggle; for example, cached false and
     * stored true means changed.
     */
    private boolean currentShowAllBranches;

    private boolean currentShowAdditionalRefs;

    private boolean currentShowNotes;

    private boolean currentFollowRenames;

    /**
     * EGit UI preference store; the history options are read from it by string key each time they
     * are needed.
     */
    private final IPersistentPreferenceStore store = (IPersistentPreferenceStore) Activator
            .getDefault().getPreferenceStore();

    /**
     * Previous filter list compared by pathChanged. While it is null, only a non-empty new list
     * counts as a change.
     */
    private List<FilterPath> pathFilters;

    /**
     * Head commit the last walk was started from. createNewWalk sets it, it is cleared when no
     * head resolves, and shouldRedraw compares against it.
     */
    private AnyObjectId currentHeadId;

    /**
     * setWarningText does nothing while this is null or disposed.
     */
    private Composite warningComposite;

    private CLabel warningLabel;

    /**
     * When non-null, the follow filters' rename callback adds both the old and the new path of
     * every rename the walk detects.
     */
    private Set<String> fileViewerInterestingPaths;

	/**
	 * Maps workspace resources to repository-relative paths. initLocally sets its worktree base,
	 * repository path and repository.
	 */
	protected GitRepositoryMappingHistoryHelper helper = new GitRepositoryMappingHistoryHelper();

	/**
	 * Project branch name as stored by the project manager. resolveHead maps prefixes such as
	 * "branches/", "origin/" and "tags/" to Git refs.
	 */
	protected String currentBranch;

	/**
	 * Used to build the PageSite for the viewers and, in schedule, to look up the site's progress
	 * service.
	 */
	protected IViewSite viewSite;

	/**
	 * Created on first use by getConfiguration and reused afterwards.
	 */
	private TextSourceViewerConfiguration configuration;

    /**
     * Passes a null repository object. initLocally then returns null and setInput is not called,
     * so no history loads until setRepositoryObject supplies an item.
     */
    public ProcessGitHistoryComposite(final Composite parent, IViewSite viewSite, int style,
            TabbedPropertySheetWidgetFactory widgetFactory) {
        this(parent, viewSite, style, widgetFactory, null);
    }

    public ProcessGitHistoryComposite(final Composite parent, IViewSite viewSite, int style,
            TabbedPropertySheetWidgetFactory widgetFactory, IRepositoryViewObject RepositoryObject) {
        super(parent, style, widgetFactory, RepositoryObject);
        {
            GridLayout layout = new GridLayout();
            setLayout(layout);
            FormData layouData = new FormData();
            parent.setEnabled(true);

            // Attaching all four sides at 0% and 100% with offset 0 makes the composite fill a
            // parent that uses a FormLayout.
            layouData.left = new FormAttachment(0, 0);
            layouData.right = new FormAttachment(100, 0);
            layouData.top = new FormAttachment(0, 0);
            layouData.bottom = new FormAttachment(100, 0);

            this.setLayoutData(layouData);

            this.viewSite = viewSite;
            // Must run before createHistoryUI, because it sets processPropertiesFile, currentRepo,
            // currentBranch and the helper, which the UI's initial selection and the walk depend
            // on.
            List<IResource> _affectedResources = initLocally(RepositoryObject);

            IGITProviderService service = (IGITProviderService)GlobalServiceRegister.getDefault().getService(IGITProviderService.class);
            try {
                // Without a Git provider service, or for a non-Git project, construction stops
                // before any widget is built, so graph and the viewers stay null. If the check
                // throws PersistenceException, the error is logged and construction continues as
                // if the project were a Git project.
                if (service == null || !service.isGITProject(ProjectManager.getInstance().getCurrentProject())) {
                    return;
                }
            } catch (PersistenceException e) {
                ExceptionHandler.process(e);
            }
            createHistoryUI(_affectedResources);
            attachCommitSelectionChanged();

            // With an item present, setInput builds the HistoryPageInput, which is ignored as an
            // argument, and starts the history walk.
            if (RepositoryObject != null) {
                setInput(input);
            }
            // Calls the override below, which maximizes the commit message viewer inside the
            // revision info sash.
            this.layout();
        }
    }

    /**
     * Collects the EMF resources affected by the item's property and converts them to workspace
     * IFiles, then records the project branch and Git repository. If no resources are found, the
     * specific version is reloaded once and the lookup repeated. Returns null for a null object,
     * and in that case changes no field.
     */
    protected List<IResource> initLocally(IRepositoryViewObject RepositoryObject) {
    	if (RepositoryObject != null) {
            Property property = RepositoryObject.getProperty();
            Workspace ws = (Workspace) ResourcesPlugin.getWorkspace();

            XmiResourceManager xmiResourceManager = ProxyRepositoryFactory.getInstance().getRepositoryFactoryFromProvider()
                    .getResourceManager();
            List<Resource> affectedResources = xmiResourceManager.getAffectedResources(property);
            if (affectedResources.isEmpty()) {
            	property = reLoadProperty(property);
            	affectedResources = xmiResourceManager.getAffectedResources(property);
            }
            List<IResource> _affectedResources = new ArrayList<IResource>();
            for (Resource affectedResource : affectedResources) {
                // Platform-relative URI string such as "/PROJ/process/job_0.1.properties" resolves
                // under the workspace root to that project's file.
                Path path = new Path(affectedResource.getURI().toPlatformString(true));
                IFile file = ws.getRoot().getFile(path);
                _affectedResources.add(file);
                // If several affected files end in .properties, the last one in the list becomes
                // processPropertiesFile.
                if (path.getFileExtension().equals("properties")) { //$NON-NLS-1$
                    processPropertiesFile = file;
                }
            }
            Project project = ProjectManager.getInstance().getProject(property);
            currentBranch = ProjectManager.getInstance().getMainProjectBranch(project);
            helper.setWorktreeBasePath(currentBranch);
            try {
                // A null handler leaves currentRepo and the helper's repository as they were. Any
                // exception is logged and not rethrown, so the files collected above are still
                // returned.
                GitHandler gitHandler = GitHandlerFactory.getHandler(project);
                if (gitHandler != null) {
                    currentRepo = gitHandler.getRepository();
                    helper.setBaseRepositoryPath(new Path(gitHandler.getRepositoryPath()));
                    helper.setRepository(currentRepo);
                }
            } catch (Exception e) {
                ExceptionHandler.process(e);
            }
            return  _affectedResources;
    	}
		return null;
    }

    /**
     * Builds the widgets top-down: a find sash holding the toolbar, then a vertical sash with the
     * commit table and a revision info sash for the message viewer. Finally it makes the table the
     * page site's selection provider and registers the popup menu on it.
     */
    protected void createHistoryUI(List<IResource> _affectedResources) {
    	PageSite pageSite = new PageSite(viewSite);
        findSplit = new SashForm(this, SWT.VERTICAL);

        // Let this control grab the available horizontal space.
        GridData data = new GridData(SWT.RIGHT, SWT.RIGHT, true, false);
        findSplit.setLayoutData(data);

        // The find toolbar to search/highlight within the commit graph
        toolbar = new FindToolbar(findSplit);

        // May be null when the workbench has no active part; the message viewer receives it as it
        // is.
        IWorkbenchPartSite partSite = getPartSite();
        // A sash to separate the major pieces of this page
        graphDetailSplit = new SashForm(this, SWT.VERTICAL);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(graphDetailSplit);

        // the resource to show the history for: the properties file, else the current project
        IStructuredSelection selection = null;
    	// The table's resource selection is the item's properties file, or else the current
    	// project's Eclipse project.
    	if (processPropertiesFile != null) {
    		selection = new StructuredSelection(processPropertiesFile);
    	} else {
    		org.talend.core.model.general.Project currentProject = ProjectManager.getInstance().getCurrentProject();
    		GitHandler gitHandler = GitHandlerFactory.getHandler(currentProject);

            selection = new StructuredSelection(gitHandler.getEclipseProject(currentProject));
    	}
        // The table receives this composite as its TableLoader, so scrolling calls back into
        // loadItem and loadCommit.
        graph = new CommitGraphTable(graphDetailSplit, pageSite, popupMgr, this, resources, selection, _affectedResources);
        graph.setRepositoryObject(repositoryObject);

        revInfoSplit = new SashForm(graphDetailSplit, SWT.BORDER | SWT.H_SCROLL);

        commentViewer = new CommitMessageViewer(revInfoSplit, pageSite, partSite);
        commentViewer.configure(getConfiguration());
        // Publishing the table as the page site's selection provider lets contributions to the
        // popup menu see the selected commits.
        pageSite.setSelectionProvider(graph.getTableView());

        // Create the popup menu
        popupMgr.setRemoveAllWhenShown(true);
        pageSite.registerContextMenu(POPUP_ID, popupMgr, graph.getTableView());
    }

    /**
     * A state mask of 0 makes hyperlinks active without holding a modifier key. Because
     * hideHyperlinks is a no-op, the blue links stay drawn. Detectors are the ones registered for
     * the viewer, driven by the shared editor preference store.
     */
    protected TextSourceViewerConfiguration getConfiguration() {
    	if (configuration == null) {
    		configuration = new TextSourceViewerConfiguration(EditorsUI.getPreferenceStore()) {
	            @Override
	            public int getHyperlinkStateMask(ISourceViewer sourceViewer) {
	                return 0;
	            }

	            @Override
	            public IHyperlinkPresenter getHyperlinkPresenter(ISourceViewer sourceViewer) {
	                return new MultipleHyperlinkPresenter(PlatformUI.getWorkbench().getDisplay()
	                        .getSystemColor(SWT.COLOR_BLUE).getRGB()) {
	                    @Override
	                    public void hideHyperlinks() {
	                        // no-op
	                    }
	                };
	            }

	            @Override
	            public IHyperlinkDetector[] getHyperlinkDetectors(ISourceViewer sourceViewer) {
	                return getRegisteredHyperlinkDetectors(sourceViewer);
	            }
	        };
    	}
    	return configuration;
    }

	/**
	 * A null object is ignored. setInput only builds a new HistoryPageInput while input is null,
	 * so the input is cleared first and rebuilt for the new item.
	 */
	public void setRepositoryObject(IRepositoryViewObject RepositoryObject) {
		if (RepositoryObject != null) {
			this.repositoryObject = RepositoryObject;

			// Re-runs initLocally so that processPropertiesFile, currentRepo, currentBranch and
			// the helper describe the new item before the table is updated.
			List<IResource> _affectedResources = initLocally(RepositoryObject);
			graph.setRepositoryObject(RepositoryObject);
			graph.setAffectedResources(_affectedResources);
			graph.setResourceSelection(new StructuredSelection(processPropertiesFile));
			input = null;
			setInput(input);
		}
	}

	/**
	 * Reloads the given id and version through the repository factory. On PersistenceException it
	 * logs the error and returns null.
	 */
	protected Property reLoadProperty(Property property) {
		try {
			return ProxyRepositoryFactory.getInstance().getSpecificVersion(
					property.getId(), property.getVersion(), true).getProperty();
		} catch (PersistenceException e) {
			ExceptionHandler.process(e);
		}
		return null;
	}
    /** {@inheritDoc} */
    public void loadItem(final int item) {
        // The table asks for row indexes as it scrolls. More history is requested only when there
        // is no job or the row lies past the job's load threshold; for example, with a threshold
        // of 500, row 600 triggers a load while row 400 does not.
        if (job == null || job.loadMoreItemsThreshold() < item) {
            loadHistory(item, null);
        }
    }

    /** {@inheritDoc} */
    public void loadCommit(final RevCommit c) {
        // Without a running history there is nothing to extend, so the call is ignored. Otherwise
        // the job is told to load until commit c is reached and is rescheduled.
        if (job == null)
            return;

        job.setLoadHint(c);
        schedule(job);
    }

    /**
     * Load the history of the current file from the local repository.
     *
     * @param itemToLoad
     * @param walk
     */
    private void loadHistory(final int itemToLoad, final RevWalk walk) {
        // Only the initial request builds a job around the walk, with this composite as its rule.
        // Later requests just move the load hint on the existing job.
        if (itemToLoad == INITIAL_ITEM) {
            job = new GenerateHistoryJobOld(this, graph.getControl(), walk, resources);
            job.setRule(this);
        }

        job.setLoadHint(itemToLoad);
        schedule(job);
    }

    /**
     * Prefers the view site's progress service, which schedules with no delay and a half-busy
     * cursor on the view. Without a site or service, the job is scheduled directly.
     */
    private void schedule(final Job j) {
        if (viewSite != null) {
            final IWorkbenchSiteProgressService p;

            p = (IWorkbenchSiteProgressService) viewSite
                    .getAdapter(IWorkbenchSiteProgressService.class);
            if (p != null) {
                p.schedule(j, 0, true);
                return;
            }
        }
        j.schedule();
    }

    public ISelection getSelection() {
        // no selection is provided
        return null;
    }

    public HistoryPageInput getInputInternal() {
    	return input;
    }

    /**
     * Called off the UI thread. The runnable posted to the display shows the incomplete-list
     * warning only if the table still exists and j is still the current job, so warnings from
     * replaced jobs are dropped.
     */
    void setWarningTextInUIThread(final Job j) {
        graph.getControl().getDisplay().asyncExec(new Runnable() {

            public void run() {
                if ((!graph.getControl().isDisposed()) && ProcessGitHistoryComposite.this.job == j) {
                    setWarningText(UIText.GitHistoryPage_ListIncompleteWarningMessage);
                }
            }
        });
    }

    /**
     * Shows the warning text, or hides it when <code>null</code>
     *
     * @param warning
     */
    protected void setWarningText(String warning) {
        // Setting exclude removes the warning row from the GridLayout; laying out the parent again
        // then reclaims or restores its space.
        if (warningComposite != null && !warningComposite.isDisposed()) {
            GridData gd = (GridData) warningComposite.getLayoutData();
            gd.exclude = warning == null;
            warningComposite.setVisible(!gd.exclude);
            if (warning != null)
                warningLabel.setText(warning);
            else
                warningLabel.setText(""); //$NON-NLS-1$
            warningComposite.getParent().layout(true);
        }
    }

    /** {@inheritDoc} */
    public boolean contains(final ISchedulingRule rule) {
        // Identity check only: two jobs that both use this composite as their rule never run at
        // the same time, and jobs with other rules are never blocked by it.
        if (this == rule)
            return true;
        return false;
    }

    /** {@inheritDoc} */
    public boolean isConflicting(final ISchedulingRule rule) {
        if (this == rule)
            return true;
        return false;
    }

    void showCommitList(final Job j, final SWTCommitList list, final SWTCommit[] asArray,
            final RevCommit toSelect, final boolean incomplete, final RevFlag highlightFlag) {
        // Checked before posting and again inside the runnable, because a new walk can replace the
        // job or the table can be disposed in between. The runnable sets the table input, selects
        // the requested commit, and hands the revisions to the find toolbar.
        if (job == j && !graph.getControl().isDisposed()) {
            graph.getControl().getDisplay().asyncExec(new Runnable() {

                public void run() {
                    if (!graph.getControl().isDisposed() && ProcessGitHistoryComposite.this.job == j) {
                        graph.setInput(highlightFlag, list, asArray, input, true);
                        if (toSelect != null)
                            graph.selectCommit(toSelect);
                        toolbar.setFileRevisions(asArray);
                        toolbar.setCommitGraphTable(graph);
                        if (incomplete) {
                            setWarningText(UIText.GitHistoryPage_ListIncompleteWarningMessage);
                        } else {
                            setWarningText(null);
                        }
                    }
                }
            });
        }
    }

    public HistoryPageInput getInput() {
        return input;
    }

    /**
     * The argument is ignored. A HistoryPageInput is built only while input is null, the warning
     * is cleared, and the result comes from inputSet.
     */
    public boolean setInput(Object object) {
        if (input == null) {
            input = new HistoryPageInput(currentRepo, new IResource[] {processPropertiesFile});
        }

        setWarningText(null);
        return inputSet();
    }

    /**
     * Starts the history walk for the process properties file.
     *
     * @return <code>false</code> if there is no properties file or the walk could not be started
     */
    public boolean inputSet() {
        // Returns false without a properties file. Adapting the file to RevCommit yields a commit
        // to preselect only where such an adapter exists.
        final Object o = processPropertiesFile;
        if (o == null)
            return false;

        RevCommit selection = null;
        selection = Adapters.adapt(o, RevCommit.class);

        // Head resolution, ref reading and start-point setup all report failures as
        // IllegalStateException. Here they become an error report and a false result.
        try {
            initAndStartRevWalk(false);
        } catch (IllegalStateException e) {
            Activator.handleError(e.getMessage(), e, true);
            return false;
        }

        if (selection != null) {
            graph.selectCommitStored(selection);
        }
        return true;
    }

    /**
     * Initializes and starts history Rev walk
     *
     * @param forceNewWalk
     *            if <code>true</code> force re-initialization of history walk
     * @throws IllegalStateException
     */
    void initAndStartRevWalk(boolean forceNewWalk) throws IllegalStateException {
        // Runs only when both the input and its repository exist.
        if (input == null)
            return;
        Repository db = input.getRepository();
        if (db == null)
            return;

        // A repository whose Git directory no longer exists clears the page. clearHistoryPage
        // nulls currentRepo and input before calling setInput, so the rebuilt input is created
        // from a null repository and the nested walk stops at the null check above.
        if (repoHasBeenRemoved(db)) {
            clearHistoryPage();
            return;
        }

        // A missing head ref is accepted here, which leaves an empty table and clears
        // currentHeadId.
        AnyObjectId headId = resolveHead(db, true);
        if (headId == null) {
            // No head available (newly init-ed repository?)
            graph.getTableView().setInput(new SWTCommit[0]);
            currentHeadId = null;
            return;
        }

        List<FilterPath> paths = buildFilterPaths(input.getItems(), input
                .getFileList(), db);

        // When forceNewWalk is true, shouldRedraw is skipped by short-circuit evaluation, so the
        // cached preference flags and currentRepo are not refreshed on that call.
        if (forceNewWalk || shouldRedraw(db, headId, paths)) {
            // The old job must be released first: it sets job to null, so the old job's callbacks
            // fail their identity check, and loadHistory then builds a fresh job.
            releaseGenerateHistoryJob();
            SWTWalk walk = createNewWalk(db, headId);

            setWalkStartPoints(walk, db, headId);

            List<String> selectedPaths = new ArrayList<String>(paths.size());
            for (FilterPath filterPath : paths) {
                selectedPaths.add(filterPath.getPath());
            }
			// An empty list means no filtering; createFollowFilterFor throws
			// IllegalArgumentException for an empty list.
			if (!selectedPaths.isEmpty()) {
				TreeFilter followFilter = createFollowFilterFor(selectedPaths);
				walk.setTreeFilter(followFilter);
			}

            // The message viewer is pointed at the repository before loading, so selections from
            // the new list resolve against it.
            setupCommentViewer(db);
            loadHistory(INITIAL_ITEM, walk);
        } else {
            // page input data probably updated
            graph.setHistoryPageInput(input);
        }
    }

	/**
	 * Builds one rename-following filter per path, then ORs the results together. A single filter
	 * is returned directly, because OrTreeFilter.create needs at least two.
	 */
	private TreeFilter createFollowFilterFor(List<String> paths) {
		if (paths == null || paths.isEmpty()) {
			throw new IllegalArgumentException(
					"paths must not be null nor empty"); //$NON-NLS-1$
		}
		// Rename detection uses the diff settings from currentRepo's configuration.
		DiffConfig diffConfig = currentRepo.getConfig().get(DiffConfig.KEY);
		List<TreeFilter> followFilters = new ArrayList<TreeFilter>(paths.size());
		for (String path : paths) {
			// follow the path across renames
			followFilters.add(createFollowFilter(path, diffConfig));
		}
		if (followFilters.size() == 1) {
			return followFilters.get(0);
		}
		return OrTreeFilter.create(followFilters);
	}

	/**
	 * Follows one path across renames. The callback records both sides of each rename it sees; for
	 * example, a move from a/x.item to b/x.item adds both paths when the set exists.
	 */
	private FollowFilter createFollowFilter(String path, DiffConfig diffConfig) {
		FollowFilter followFilter = FollowFilter.create(path, diffConfig);
		followFilter.setRenameCallback(new RenameCallback() {
			public void renamed(DiffEntry entry) {
				if (fileViewerInterestingPaths != null) {
					fileViewerInterestingPaths.add(entry.getOldPath());
					fileViewerInterestingPaths.add(entry.getNewPath());
				}
			}
		});
		return followFilter;
	}

	private void setupCommentViewer(Repository db) {
		commentViewer.setRepository(db);
		commentViewer.refresh();
	}

	/**
	 * True only when the repository has a Git directory that is missing on disk. A null repository
	 * or a null directory counts as not removed.
	 */
	private boolean repoHasBeenRemoved(Repository repo) {
		if (repo != null && repo.getDirectory() != null
				&& !repo.getDirectory().exists()) {
			return true;
		}
		return false;
	}

	/**
	 * Resets repository and input state, empties the message viewer, and re-enters setInput so
	 * that the page shows no history.
	 */
	private void clearHistoryPage() {
		currentRepo = null;
		input = null;
		clearCommentViewer();
		setInput(null);
	}

	private void clearCommentViewer() {
		commentViewer.setRepository(null);
		commentViewer.setInput(null);
	}

	/**
	 * @param db
	 * @param acceptNull
	 * @return ObjectId of the current branch or tag for the passed repository;
	 *         can be null if no commit is present
	 * @throws IllegalStateException
	 */
	private AnyObjectId resolveHead(Repository db, boolean acceptNull) {
		// Maps the project branch name to a full ref. For example, "master" becomes
		// refs/heads/master, "branches/dev" has 9 characters cut and becomes refs/heads/dev,
		// "origin/feature" becomes refs/heads/feature, and "tags/v1" becomes refs/tags/v1. An
		// unknown ref resolves to null, which is an error only when acceptNull is false.
		AnyObjectId headId;
		try {
			String revstr = Constants.R_HEADS + currentBranch;
			if (currentBranch.startsWith("branches/")) {
				String gitBranch = currentBranch.substring("branches".length() + 1);
				revstr = Constants.R_HEADS + gitBranch;
			} else if (currentBranch.startsWith("origin/")) {
				String gitBranch = currentBranch.substring("origin/".length());
				revstr = Constants.R_HEADS + gitBranch;
			} else if (currentBranch.startsWith("tags/")) {
				String gitTag = currentBranch.substring("tags".length() + 1);
				revstr = Constants.R_TAGS + gitTag;
			}

			headId = db.resolve(revstr);
		} catch (IOException e) {
			throw new IllegalStateException(NLS.bind(
					UIText.GitHistoryPage_errorParsingHead, RepositoryUtil.INSTANCE.getRepositoryName(db)), e);
		}
		if (headId == null && !acceptNull) {
			throw new IllegalStateException(NLS.bind(
					UIText.GitHistoryPage_errorParsingHead, RepositoryUtil.INSTANCE.getRepositoryName(db)));
		}
		return headId;
	}

	/**
	 * One repository-relative filter path plus whether it names a regular file. Equality and
	 * hashing use the path alone, so pathChanged ignores the file flag.
	 */
	private static class FilterPath {

		private String path;

		private boolean regularFile;

		public FilterPath(String path, boolean regularFile) {
			this.path = path;
			this.regularFile = regularFile;
		}

		public String getPath() {
			return path;
		}

		public boolean isRegularFile() {
			return regularFile;
		}

		@Override
		public boolean equals(Object obj) {
			if(obj != null && obj instanceof FilterPath) {
				FilterPath other = (FilterPath) obj;
				if(path == null) {
					if(other.path == null)
						return true;
					else
						return false;
				} else {
					return path.equals(other.path);
				}
			}
			return false;
		}

		@Override
		public int hashCode() {
			if(path != null)
				return path.hashCode();
			else
				return super.hashCode();
		}
		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder("Path: "); //$NON-NLS-1$
			builder.append(getPath());
			builder.append("regular: "); //$NON-NLS-1$
			builder.append(isRegularFile());
			return builder.toString();
		}
	}

	/**
	 * Creates a set of files paths we are interested in. The set might contain
	 * also directories.
	 * <p>
	 * In case the history page is filtered for the whole repository, an empty
	 * list is returned which means no filtering.
	 *
	 * @param inResources the list of resources or <code>null</code>
	 * @param inFiles list of files when history page is not for the whole repo
	 * @param repo
	 * @return list of file paths relative to repo
	 * @throws IllegalStateException
	 */
	private ArrayList<FilterPath> buildFilterPaths(IResource[] inResources,
			File[] inFiles, Repository repo) throws IllegalStateException {
		ArrayList<FilterPath> paths;

		if (inResources != null) {
			paths = new ArrayList<FilterPath>(inResources.length);
			for (IResource r : inResources) {
				// Folder mode filters by the parent. A resource directly under the workspace root
				// is itself a project, so the project path is used instead.
				if (showAllFilter == ShowFilter.SHOWALLFOLDER) {
					String path;
					if (r.getParent() instanceof IWorkspaceRoot) {
						path = helper.getRepoRelativePath(r.getProject());
					} else {
						path = helper.getRepoRelativePath(r.getParent());
					}
					// can be null, if the resource is not located within the
					// repo or the root of the repo was selected
					if (path != null && path.length() > 0)
						paths.add(new FilterPath(path, false));
				} else if (showAllFilter == ShowFilter.SHOWALLPROJECT) {
					String path = helper.getRepoRelativePath(r.getProject());
					// can be null, if the resource is not located within the
					// repo or the root of the repo was selected
					if (path != null && path.length() > 0)
						paths.add(new FilterPath(path, false));
				} else if (showAllFilter == ShowFilter.SHOWALLREPO) {
				} else {
					// Default mode filters by the resource itself, flagged as a regular file only
					// for IResource.FILE.
					String path = helper.getRepoRelativePath(r);
					// can be null, if the resource is not located within the
					// repo or the root of the repo was selected
					if (path != null && path.length() > 0)
						paths.add(new FilterPath(path, r.getType() == IResource.FILE));
				}
			}
		} else if (inFiles != null) {
			// Plain files are made relative to the work tree by dropping its segments; for
			// example, with work tree /ws/repo (2 segments), /ws/repo/proj/a.item becomes
			// proj/a.item.
			IPath workdirPath = new Path(repo.getWorkTree().getPath());
			IPath gitDirPath = new Path(repo.getDirectory().getPath());
			int segmentCount = workdirPath.segmentCount();
			paths = new ArrayList<FilterPath>(inFiles.length);
			for (File file : inFiles) {
				IPath filePath;
				boolean isRegularFile;
				if (showAllFilter == ShowFilter.SHOWALLFOLDER) {
					filePath = new Path(file.getParentFile().getPath());
					isRegularFile = false;
				} else if (showAllFilter == ShowFilter.SHOWALLPROJECT) {
					// Project mode, like repository mode, adds no path for plain files.
					continue;
				} else if (showAllFilter == ShowFilter.SHOWALLREPO) {
					continue;
				} else {
					filePath = new Path(file.getPath());
					isRegularFile = file.isFile();
				}

				// A path inside the Git directory is rejected with IllegalStateException, which
				// inputSet turns into an error report.
				if (gitDirPath.isPrefixOf(filePath))
					throw new IllegalStateException(
							NLS.bind(
									UIText.GitHistoryPage_FileOrFolderPartOfGitDirMessage,
									filePath.toOSString()));

				// The device is removed so that a Windows drive letter does not remain. An empty
				// result, which is the work tree itself, adds no filter.
				IPath pathToAdd = filePath.removeFirstSegments(segmentCount)
						.setDevice(null);
				if (!pathToAdd.isEmpty())
					paths.add(new FilterPath(pathToAdd.toString(),
							isRegularFile));
			}
		} else {
			paths = new ArrayList<FilterPath>(0);
		}

		return paths;
	}

	private boolean shouldRedraw(Repository db, AnyObjectId headId,
			List<FilterPath> paths) {
		// Every flag is computed before the final OR, so each call refreshes all cached
		// preferences and currentRepo even when an earlier flag already means a redraw. A null
		// head always counts as changed.
		boolean pathChanged = pathChanged(pathFilters, paths);
		boolean headChanged = headId == null || !headId.equals(currentHeadId);
		boolean repoChanged = false;
		boolean allBranchesChanged = currentShowAllBranches
				^ store
						.getBoolean("resourcehistory_show_all_branches"); //$NON-NLS-1$
		currentShowAllBranches = store
				.getBoolean("resourcehistory_show_all_branches"); //$NON-NLS-1$

		boolean additionalRefsChange = currentShowAdditionalRefs
				^ store.getBoolean("resourcehistory_show_additionalrefs"); //$NON-NLS-1$
		currentShowAdditionalRefs = store.getBoolean("resourcehistory_show_additionalrefs"); //$NON-NLS-1$

		boolean showNotesChanged = currentShowNotes
				^ store.getBoolean("resourcehistory_show_notes"); //$NON-NLS-1$
		currentShowNotes = store.getBoolean("resourcehistory_show_notes"); //$NON-NLS-1$

		boolean followRenamesChanged = currentFollowRenames ^ getFollowRenames();
		currentFollowRenames = getFollowRenames();

		if(!db.equals(currentRepo)) {
			repoChanged = true;
			currentRepo = db;
		}
		if (pathChanged || headChanged || repoChanged || allBranchesChanged
				|| additionalRefsChange || showNotesChanged || followRenamesChanged)
			return true;
		else
			return false;
	}

	private boolean pathChanged(List<FilterPath> o, List<FilterPath> n) {
		// Without a previous list, only a non-empty new list counts as changed; otherwise the
		// lists are compared element by element by path.
		if (o == null)
			return !n.isEmpty();
		return !o.equals(n);
	}

	/**
	 * This preference feeds only the change detection in shouldRedraw; initAndStartRevWalk builds
	 * the follow filter whenever there are paths.
	 */
	protected boolean getFollowRenames() {
		return store.getBoolean("resourcehistory_follow_renames"); //$NON-NLS-1$
	}

	private void releaseGenerateHistoryJob() {
		if (job != null) {
			// Only a scheduled or running job is cancelled, but every job is released and dropped
			// so that its pending UI callbacks are ignored.
			if (job.getState() != Job.NONE)
				job.cancel();
			job.release();
			job = null;
		}
	}

	private SWTWalk createNewWalk(Repository db, AnyObjectId headId) {
		// Records the head the walk starts from for later shouldRedraw comparisons. Notes refs are
		// always added as additional refs, while the repository's other additional refs are added
		// only when that preference is on. Commits are sorted newest first, with boundary commits
		// emitted, and bodies are not retained; the selection listener parses the bodies it needs.
		currentHeadId = headId;
		SWTWalk walk = new SWTWalk(db);
		try {
			if (store.getBoolean("resourcehistory_show_additionalrefs")) { //$NON-NLS-1$
				walk.addAdditionalRefs(db.getRefDatabase().getAdditionalRefs());
			}
			walk.addAdditionalRefs(db.getRefDatabase().getRefs(Constants.R_NOTES).values());
		} catch (IOException e) {
			throw new IllegalStateException(
					NLS.bind(
							UIText.GitHistoryPage_errorReadingAdditionalRefs, RepositoryUtil.INSTANCE.getRepositoryName(db)), e);
		}
		walk.sort(RevSort.COMMIT_TIME_DESC, true);
		walk.sort(RevSort.BOUNDARY, true);
		walk.setRetainBody(false);
		return walk;
	}

	private void setWalkStartPoints(RevWalk walk, Repository db, AnyObjectId headId) {
		try {
			// With all branches shown, every non-symbolic head, remote and tag ref becomes a start
			// point. Notes refs are either start points or marked uninteresting so that note
			// commits stay out of the list. The resolved head is always a start point.
			if (store.getBoolean("resourcehistory_show_all_branches")) { //$NON-NLS-1$
				markStartAllRefs(walk, Constants.R_HEADS);
				markStartAllRefs(walk, Constants.R_REMOTES);
				markStartAllRefs(walk, Constants.R_TAGS);
			}
			if (store.getBoolean("resourcehistory_show_additionalrefs")) { //$NON-NLS-1$
				markStartAdditionalRefs(walk);
			}

			if (store.getBoolean("resourcehistory_show_notes")) { //$NON-NLS-1$
				markStartAllRefs(walk, Constants.R_NOTES);
			} else {
				markUninteresting(walk, Constants.R_NOTES);
			}

			walk.markStart(walk.parseCommit(headId));
		} catch (IOException e) {
			throw new IllegalStateException(
					NLS.bind(
							UIText.GitHistoryPage_errorSettingStartPoints, RepositoryUtil.INSTANCE.getRepositoryName(db)), e);
		}
	}

	private void markStartAllRefs(RevWalk walk, String prefix)
			throws IOException, MissingObjectException,
			IncorrectObjectTypeException {
		// Reads refs from the input's repository. Symbolic refs are skipped, and only the refs
		// they point at are used.
		Collection<Ref> refList = input.getRepository().getRefDatabase()
				.getRefs(prefix).values();
		for (Ref ref : refList) {
			// don't add symbolic refs
			if (ref.isSymbolic())
				continue;
			markStartRef(walk, ref);
		}
	}

	private void markStartAdditionalRefs(RevWalk walk) throws IOException {
		List<Ref> additionalRefs = input.getRepository().getRefDatabase()
				.getAdditionalRefs();
		for (Ref ref : additionalRefs) {
			markStartRef(walk, ref);
		}
	}

	private void markStartRef(RevWalk walk, Ref ref) throws IOException,
			IncorrectObjectTypeException {
		try {
			// Annotated tags are peeled to their target. Only commits become start points, and
			// refs to missing objects are skipped instead of aborting the walk.
			RevObject refTarget = walk.parseAny(ref.getLeaf().getObjectId());
			RevObject peeled = walk.peel(refTarget);
			if (peeled instanceof RevCommit) {
				walk.markStart((RevCommit) peeled);
			}
		} catch (MissingObjectException e) {
			// ignore
		}
	}

	private void markUninteresting(RevWalk walk, String prefix) throws IOException, MissingObjectException,
			IncorrectObjectTypeException {
		Collection<Ref> refList = input.getRepository().getRefDatabase().getRefs(prefix).values();
		for (Ref ref : refList) {
			// don't add symbolic refs
			if (ref.isSymbolic())
				continue;
			// Targets are not peeled, so only refs that point directly at a commit are excluded.
			RevObject refTarget = walk.parseAny(ref.getLeaf().getObjectId());
			if (refTarget instanceof RevCommit) {
				walk.markUninteresting((RevCommit) refTarget);
			}
		}
	}

	/**
	 * @return the site of the active part or <code>null</code>
	 */
	protected IWorkbenchPartSite getPartSite() {
		// Null when there is no active window, page or part.
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPartSite site = null;
        if (window != null && window.getActivePage() != null && window.getActivePage().getActivePart() != null) {
        	site = window.getActivePage().getActivePart().getSite();
        }
        return site;
	}

    @Override
    public void layout() {
        // Clearing the outer maximized control shows both the table and the detail area.
        graphDetailSplit.setMaximizedControl(null);
        // only the commit message viewer is shown in the revision info sash
        revInfoSplit.setMaximizedControl(commentViewer.getControl());
    }

    private void attachCommitSelectionChanged() {
        graph.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                ISelection s = event.getSelection();
                // An empty, unstructured or multi-commit selection clears the message viewer.
                if (s.isEmpty() || !(s instanceof IStructuredSelection)) {
                	commentViewer.setInput(null);
                	return;
                }

                IStructuredSelection sel = (IStructuredSelection) s;
                if (sel.size() > 1) {
                    commentViewer.setInput(null);
                } else {
                    // The table's elements are PlotCommits. Because the main walk drops commit
                    // bodies, a separate PlotWalk parses the selected commit and its parents'
                    // bodies. Read errors are ignored and the walk is always disposed.
                    PlotCommit<?> c = (PlotCommit<?>) sel.getFirstElement();
                    commentViewer.setInput(c);

                    PlotWalk walk = new PlotWalk(input.getRepository());
                    try {
                        RevCommit unfilteredCommit = walk.parseCommit(c);
                        for (RevCommit parent : unfilteredCommit.getParents()) {
                            walk.parseBody(parent);
                        }
                    } catch (IOException e) {
						// ignore
					} finally {
                        walk.dispose();
                    }
                }
            }
        });

        // Following a commit link in the message viewer selects that commit in the table.
        commentViewer.addCommitNavigationListener(new CommitNavigationListener() {
            public void showCommit(final RevCommit c) {
                graph.selectCommit(c);
            }
        });
    }

	@Override
	public void refresh() {
		super.refresh();

		// Re-runs inputSet, which starts a new walk only when shouldRedraw finds a change and
		// otherwise only refreshes the table's input.
		inputSet();
	}

    @Override
    public void dispose() {
		// The job is released after the resources it was given are disposed, which cancels it if
		// it is still scheduled or running.
		resources.dispose();
		releaseGenerateHistoryJob();
        super.dispose();
    }
}
