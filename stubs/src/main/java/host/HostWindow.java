// The window of the start: the advisors of the real Eclipse workbench, whose window opens on the host's perspective
// (the repository view, a common navigator, with the parts' contents and node actions). Its menu bar opens the
// create-new dialog (the host's ICreatingItemService, as its tool bar does), the project settings dialog (pages on
// org.talend.core.projectsetting_page), the preferences (the parts' org.eclipse.ui.preferencePages) and the parts'
// export wizards, and lists the registered wizards (org.eclipse.ui.newWizards), the parts' views (opened in the
// workbench page) and their commands with a handler (run through the workbench's handler service).
package host;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.handlers.IHandlerService;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.general.Project;
import org.talend.core.model.utils.RepositoryManagerHelper;
import org.talend.core.service.ICreatingItemService;
import org.talend.repository.ProjectManager;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.ui.views.IRepositoryView;
import org.talend.repository.viewer.action.RepoNodeActionProvider;

public final class HostWindow {

    public static final String ACTION_POINT = RepoNodeActionProvider.ACTION_POINT;

    public static final String PROJECT_SETTINGS_POINT = "org.talend.core.projectsetting_page"; //$NON-NLS-1$

    /** The entries of the menu bar that open the host's dialogs. */
    public static final String CREATE_NEW = "&Create New...", PROJECT_SETTINGS = "Project &Settings...", //$NON-NLS-1$ //$NON-NLS-2$
            PREFERENCES = "&Preferences..."; //$NON-NLS-1$

    private HostWindow() {
    }

    /** The workbench's advisor: the host's perspective; once the window shows, runs what the start asks. */
    static final class Advisor extends WorkbenchAdvisor {

        private final Runnable afterStartup;

        Advisor(Runnable afterStartup) {
            this.afterStartup = afterStartup;
        }

        @Override
        public void initialize(IWorkbenchConfigurer configurer) {
            configurer.setSaveAndRestore(false);
        }

        @Override
        public String getInitialWindowPerspectiveId() {
            return HostPerspective.ID;
        }

        @Override
        public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
            return new WorkbenchWindowAdvisor(configurer) {

                @Override
                public void preWindowOpen() {
                    Project project = ProjectManager.getInstance().getCurrentProject();
                    configurer.setTitle("Repository - " + (project == null ? "" : project.getLabel())); //$NON-NLS-1$ //$NON-NLS-2$
                    configurer.setInitialSize(new Point(1000, 650));
                    configurer.setShowCoolBar(false);
                    configurer.setShowPerspectiveBar(false);
                }

                @Override
                public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer actionBarConfigurer) {
                    return new MenuBar(actionBarConfigurer);
                }
            };
        }

        @Override
        public void postStartup() {
            if (afterStartup != null) {
                afterStartup.run();
            }
        }
    }

    /** The menu bar of the window. */
    static final class MenuBar extends ActionBarAdvisor {

        MenuBar(IActionBarConfigurer configurer) {
            super(configurer);
        }

        @Override
        protected void fillMenuBar(IMenuManager menuBar) {
            MenuManager file = new MenuManager("&File"); //$NON-NLS-1$
            menuBar.add(file);
            if (GlobalServiceRegister.getDefault().isServiceRegistered(ICreatingItemService.class)) {
                file.add(item(CREATE_NEW, () -> GlobalServiceRegister.getDefault().getService(ICreatingItemService.class)
                        .openCreatingItemWizard("DI", null, new NullProgressMonitor()))); //$NON-NLS-1$
            }
            file.add(item(PROJECT_SETTINGS, () -> preferenceDialog(shell(), PROJECT_SETTINGS_POINT, PROJECT_SETTINGS).open()));
            file.add(item(PREFERENCES, () -> {
                List<String> pages = new ArrayList<>();
                for (IConfigurationElement e : Registry.get().getConfigurationElementsFor("org.eclipse.ui.preferencePages")) { //$NON-NLS-1$
                    if ("page".equals(e.getName()) && isPartElement(e)) { //$NON-NLS-1$
                        pages.add(e.getAttribute("id")); //$NON-NLS-1$
                    }
                }
                PreferencesUtil.createPreferenceDialogOn(shell(), pages.isEmpty() ? null : pages.get(0),
                        pages.toArray(new String[0]), null).open();
            }));
            for (IConfigurationElement e : Registry.get().getConfigurationElementsFor("org.eclipse.ui.exportWizards")) { //$NON-NLS-1$
                if ("wizard".equals(e.getName()) && e.getAttribute("class") != null && isPartElement(e)) { //$NON-NLS-1$ //$NON-NLS-2$
                    file.add(item("Export " + e.getAttribute("name") + "...", () -> openWizard(e))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                }
            }
            file.add(item("&Refresh", () -> RepositoryManagerHelper.findRepositoryView().refresh())); //$NON-NLS-1$
            file.add(item("E&xit", () -> PlatformUI.getWorkbench().close())); //$NON-NLS-1$
            MenuManager wizards = new MenuManager("&Wizards"); //$NON-NLS-1$
            menuBar.add(wizards);
            for (IConfigurationElement e : Registry.get().getConfigurationElementsFor("org.eclipse.ui.newWizards")) { //$NON-NLS-1$
                if ("wizard".equals(e.getName()) && e.getAttribute("class") != null && isPartElement(e)) { //$NON-NLS-1$ //$NON-NLS-2$
                    wizards.add(item(e.getAttribute("name"), () -> openWizard(e))); //$NON-NLS-1$
                }
            }
            MenuManager views = new MenuManager("&Views"); //$NON-NLS-1$
            menuBar.add(views);
            for (IConfigurationElement e : Registry.get().getConfigurationElementsFor("org.eclipse.ui.views")) { //$NON-NLS-1$
                if ("view".equals(e.getName()) && isPartElement(e)) { //$NON-NLS-1$
                    views.add(item(e.getAttribute("name"), () -> PlatformUI.getWorkbench().getActiveWorkbenchWindow() //$NON-NLS-1$
                            .getActivePage().showView(e.getAttribute("id")))); //$NON-NLS-1$
                }
            }
            MenuManager commands = new MenuManager("&Commands"); //$NON-NLS-1$
            menuBar.add(commands);
            List<String> handled = new ArrayList<>();
            for (IConfigurationElement e : Registry.get().getConfigurationElementsFor("org.eclipse.ui.handlers")) { //$NON-NLS-1$
                handled.add(e.getAttribute("commandId")); //$NON-NLS-1$
            }
            for (IConfigurationElement e : Registry.get().getConfigurationElementsFor("org.eclipse.ui.commands")) { //$NON-NLS-1$
                if ("command".equals(e.getName()) && handled.contains(e.getAttribute("id")) && isPartElement(e)) { //$NON-NLS-1$ //$NON-NLS-2$
                    commands.add(item(e.getAttribute("name"), () -> PlatformUI.getWorkbench().getService(IHandlerService.class) //$NON-NLS-1$
                            .executeCommand(e.getAttribute("id"), null))); //$NON-NLS-1$
                }
            }
        }
    }

    private interface Step {

        void run() throws Exception;
    }

    /** An entry of the menu bar; what it throws is reported and the window goes on. */
    private static Action item(String text, Step step) {
        return new Action(text == null ? "?" : text) { //$NON-NLS-1$

            @Override
            public void run() {
                try {
                    step.run();
                } catch (Throwable t) {
                    ExceptionHandler.process(t);
                }
            }
        };
    }

    private static Shell shell() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    }

    /** The selection of the repository view. */
    private static IStructuredSelection selection() {
        IRepositoryView view = RepositoryManagerHelper.findRepositoryView();
        return view == null ? StructuredSelection.EMPTY : view.getViewer().getStructuredSelection();
    }

    private static void openWizard(IConfigurationElement e) throws Exception {
        IWorkbenchWizard wizard = (IWorkbenchWizard) e.createExecutableExtension("class"); //$NON-NLS-1$
        wizard.init(PlatformUI.getWorkbench(), selection());
        new WizardDialog(shell(), wizard).open();
    }

    /** Contributions of the parts only (the host's own Eclipse plug-ins declare many more). */
    private static boolean isPartElement(IConfigurationElement e) {
        return e.getContributor().getName().startsWith("org.talend."); //$NON-NLS-1$
    }

    /**
     * Runs one registered action on the node at that path, as a click in its context menu would: the action is asked
     * init(viewer, selection) with the repository view's viewer (without a workbench, with a tree of its own in a
     * hidden shell) and runs when it is enabled. False when the action or node is not found or the action is not
     * enabled for the node.
     */
    public static boolean runAction(String actionId, String nodePath) {
        Display display = Display.getDefault();
        IRepositoryView view = PlatformUI.isWorkbenchRunning() ? RepositoryManagerHelper.findRepositoryView() : null;
        Shell shell = view == null ? new Shell(display) : null;
        try {
            StructuredViewer viewer;
            if (view != null) {
                viewer = view.getViewer();
            } else {
                viewer = new TreeViewer(shell, SWT.BORDER | SWT.MULTI);
                viewer.setContentProvider(new RepositoryContent());
                viewer.setLabelProvider(new RepositoryContent.Labels());
                viewer.setInput(new org.talend.repository.navigator.TalendRepositoryRoot());
            }
            RepositoryNode node = nodePath == null ? null : Launcher.findNode(nodePath);
            IConfigurationElement element = null;
            for (IConfigurationElement e : Registry.get().getConfigurationElementsFor(ACTION_POINT)) {
                if (actionId.equals(e.getAttribute("id"))) { //$NON-NLS-1$
                    element = e;
                }
            }
            if (element == null || node == null) {
                return false;
            }
            IStructuredSelection selection = new StructuredSelection(node);
            viewer.setSelection(selection, true);
            Action action = RepoNodeActionProvider.createAction(element, viewer, selection);
            if (action == null || !action.isEnabled()) {
                return false;
            }
            action.run();
            while (display.readAndDispatch()) {
                // let what the action started finish
            }
            return true;
        } finally {
            if (shell != null) {
                shell.dispose();
            }
        }
    }

    /** Opens the context menu of that node of the repository view. */
    static void showContextMenu(RepositoryNode node) {
        IRepositoryView view = RepositoryManagerHelper.findRepositoryView();
        if (node == null || view == null) {
            return;
        }
        TreeViewer viewer = (TreeViewer) view.getViewer();
        viewer.setSelection(new StructuredSelection(node), true);
        TreeItem[] selected = viewer.getTree().getSelection();
        Point at = selected.length == 0 ? new Point(20, 20)
                : viewer.getTree().toDisplay(selected[0].getBounds().x + 20, selected[0].getBounds().y + 10);
        Menu menu = viewer.getTree().getMenu();
        menu.setLocation(at);
        menu.setVisible(true);
    }

    /** Saves a PNG of the whole screen (menus included). */
    static void capture(Display display, File file) {
        Rectangle bounds = display.getBounds();
        Image image = new Image(display, bounds.width, bounds.height);
        GC gc = new GC(display);
        gc.copyArea(image, 0, 0);
        gc.dispose();
        ImageLoader loader = new ImageLoader();
        loader.data = new ImageData[] { image.getImageData() };
        loader.save(file.getAbsolutePath(), SWT.IMAGE_PNG);
        image.dispose();
    }

    /**
     * The dialog of the pages the parts register on that point (the project settings pages, or the preference pages
     * of org.eclipse.ui.preferencePages; a workbench preference page is given the workbench when it runs), not opened
     * yet.
     */
    public static PreferenceDialog preferenceDialog(Shell parent, String point, String title) {
        PreferenceManager manager = new PreferenceManager('/'); // ids hold dots
        for (IConfigurationElement e : Registry.get().getConfigurationElementsFor(point)) {
            if (!"page".equals(e.getName()) || !isPartElement(e)) { //$NON-NLS-1$
                continue;
            }
            try {
                IPreferencePage page = (IPreferencePage) e.createExecutableExtension("class"); //$NON-NLS-1$
                page.setTitle(e.getAttribute("name")); //$NON-NLS-1$
                if (page instanceof IWorkbenchPreferencePage) {
                    ((IWorkbenchPreferencePage) page).init(PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench() : null);
                }
                manager.addToRoot(new PreferenceNode(e.getAttribute("id"), page)); //$NON-NLS-1$
            } catch (Exception ex) {
                ExceptionHandler.process(ex);
            }
        }
        return new PreferenceDialog(parent, manager) {

            @Override
            protected void configureShell(Shell newShell) {
                super.configureShell(newShell);
                newShell.setText(title.replace("&", "").replace("...", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            }
        };
    }
}
