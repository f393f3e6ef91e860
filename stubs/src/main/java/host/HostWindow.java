// The window of the start, in the host's place (no Eclipse workbench): the repository tree of the logged-on
// project; a node's context menu carries the host's Copy on items and the contextual actions registered on
// org.talend.core.repository.repository_action that are visible for it (each asked init(viewer, selection) as the
// host does; an action naming a registered Group shows in that group's sub-menu), then what the parts' action providers of the repository view (org.eclipse.ui.navigator.navigatorContent,
// enabled for the selection) add; those providers also fill the tool bar over the tree. The menu bar opens the
// create-new dialog (the host's ICreatingItemService, as its tool bar does), the project settings dialog (pages on
// org.talend.core.projectsetting_page), the preferences (the parts' org.eclipse.ui.preferencePages), and lists the
// registered wizards (org.eclipse.ui.newWizards, exportWizards), views (org.eclipse.ui.views, opened in a tab through
// HostViewSite) and commands with a handler (org.eclipse.ui.commands/handlers). Once the window shows, the parts'
// org.eclipse.ui.startup classes are started, as the host does once its workbench runs.
package host;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.internal.navigator.NavigatorContentService;
import org.eclipse.ui.internal.navigator.extensions.CommonActionExtensionSite;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;
import org.eclipse.ui.navigator.ICommonViewerSite;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.ui.runtime.image.ECoreImage;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.general.Project;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.core.service.ICreatingItemService;
import org.talend.repository.ProjectManager;
import org.talend.repository.model.IRepositoryNode;
import org.talend.repository.model.IRepositoryNode.ENodeType;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.ui.actions.AContextualAction;
import org.talend.repository.ui.actions.AContextualGroup;
import org.talend.repository.ui.views.IRepositoryView;

public final class HostWindow implements IRepositoryView {

    public static final String ACTION_POINT = "org.talend.core.repository.repository_action"; //$NON-NLS-1$

    public static final String PROJECT_SETTINGS_POINT = "org.talend.core.projectsetting_page"; //$NON-NLS-1$

    private static final String NAVIGATOR_POINT = "org.eclipse.ui.navigator.navigatorContent"; //$NON-NLS-1$

    private static final String VIEW_ID = "org.talend.repository.cnf.view"; //$NON-NLS-1$

    /** The entries of the menu bar that open the host's dialogs. */
    public static final String CREATE_NEW = "&Create New...", PROJECT_SETTINGS = "Project &Settings...", //$NON-NLS-1$ //$NON-NLS-2$
            PREFERENCES = "&Preferences..."; //$NON-NLS-1$

    private final Shell shell;

    private final TreeViewer viewer;

    private CTabFolder tabs;

    private ToolBarManager toolBar;

    private static boolean startedUp;

    /** The content service of the tree, as the action providers' sites need one. */
    private NavigatorContentService contentService;

    private org.eclipse.ui.IViewSite site;

    /** The site of the repository view: its shell and action bars. */
    @Override
    public org.eclipse.ui.IViewSite getViewSite() {
        if (site == null) {
            site = HostViewSite.create(null, this, shell);
        }
        return site;
    }

    private HostWindow(Shell shell, boolean full) {
        this.shell = shell;
        shell.setLayout(new FillLayout());
        Composite parent = shell;
        Composite treePane = shell;
        if (full) {
            SashForm sash = new SashForm(shell, SWT.HORIZONTAL);
            parent = sash;
            treePane = new Composite(sash, SWT.NONE);
            treePane.setLayout(GridLayoutFactory.fillDefaults().spacing(0, 0).create());
            toolBar = new ToolBarManager(SWT.FLAT);
            toolBar.createControl(treePane);
        }
        viewer = new TreeViewer(treePane, SWT.BORDER | SWT.MULTI);
        if (full) {
            viewer.getControl().setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
        }
        viewer.setContentProvider(new NodeContentProvider());
        viewer.setLabelProvider(new NodeLabelProvider());
        viewer.setInput(ProjectRepositoryNode.getInstance());
        if (full) {
            tabs = new CTabFolder(parent, SWT.BORDER);
            ((SashForm) parent).setWeights(new int[] { 1, 2 });
        }
        MenuManager contextMenu = new MenuManager();
        contextMenu.setRemoveAllWhenShown(true);
        contextMenu.addMenuListener(this::fillContextMenu);
        viewer.getTree().setMenu(contextMenu.createContextMenu(viewer.getTree()));
    }

    /** Makes and shows the window of the current project, without running its event loop. */
    public static HostWindow show() {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        Project project = ProjectManager.getInstance().getCurrentProject();
        shell.setText("Repository - " + (project == null ? "" : project.getLabel())); //$NON-NLS-1$ //$NON-NLS-2$
        HostWindow window = new HostWindow(shell, true);
        window.createMenuBar();
        window.fillToolBar();
        shell.setSize(1000, 650);
        shell.open();
        window.viewer.expandAll();
        earlyStartup();
        return window;
    }

    /** Opens the window and runs it until it is closed; with a screenshot file, saves a picture of it and closes. */
    public static void open(String screenshot) {
        HostWindow window = show();
        Shell shell = window.shell;
        Display display = shell.getDisplay();
        if (screenshot != null) {
            String menuNode = System.getProperty("host.menuNode"); //$NON-NLS-1$
            if (menuNode != null) {
                window.showContextMenu(Launcher.findNode(menuNode));
            }
            long end = System.currentTimeMillis() + 1500;
            while (System.currentTimeMillis() < end) {
                if (!display.readAndDispatch()) {
                    display.timerExec(50, () -> {
                    });
                    display.sleep();
                }
            }
            capture(display, new File(screenshot));
            shell.dispose();
            return;
        }
        while (!shell.isDisposed()) {
            try {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            } catch (RuntimeException e) {
                // as the host's workbench does, what a clicked action throws is reported and the window goes on
                ExceptionHandler.process(e);
            }
        }
    }

    /** Saves a PNG of the whole screen (menus included). */
    private static void capture(Display display, File file) {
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

    private void showContextMenu(RepositoryNode node) {
        if (node == null) {
            return;
        }
        viewer.setSelection(new StructuredSelection(node), true);
        TreeItem[] selected = viewer.getTree().getSelection();
        Point at = selected.length == 0 ? new Point(20, 20)
                : viewer.getTree().toDisplay(selected[0].getBounds().x + 20, selected[0].getBounds().y + 10);
        Menu menu = viewer.getTree().getMenu();
        menu.setLocation(at);
        menu.setVisible(true);
    }

    /**
     * Runs one registered action on the node at that path, as a click in its context menu would: the action is
     * asked init(viewer, selection) and runs when it is enabled. False when the action or node is not found or
     * the action is not enabled for the node.
     */
    public static boolean runAction(String actionId, String nodePath) {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            HostWindow window = new HostWindow(shell, false);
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
            window.viewer.expandAll();
            IStructuredSelection selection = new StructuredSelection(node);
            window.viewer.setSelection(selection, true);
            Action action = window.createAction(element, selection);
            if (action == null || !action.isEnabled()) {
                return false;
            }
            action.run();
            while (display.readAndDispatch()) {
                // let what the action started finish
            }
            return true;
        } finally {
            shell.dispose();
        }
    }

    /** The registered action, prepared for the selection as the host does; null when it cannot be made. */
    private Action createAction(IConfigurationElement element, IStructuredSelection selection) {
        try {
            Object o = element.createExecutableExtension("class"); //$NON-NLS-1$
            if (!(o instanceof Action)) {
                return null;
            }
            Action action = (Action) o;
            if (action.getText() == null && element.getAttribute("name") != null) { //$NON-NLS-1$
                action.setText(element.getAttribute("name")); //$NON-NLS-1$
            }
            if (action.getId() == null) {
                action.setId(element.getAttribute("id")); //$NON-NLS-1$
            }
            if (action instanceof AContextualAction) {
                AContextualAction ca = (AContextualAction) action;
                ca.setSelectionProvider(viewer);
                ca.setSpecialSelection(selection);
                ca.init(viewer, selection);
            }
            return action;
        } catch (Throwable e) {
            ExceptionHandler.process(e);
            return null;
        }
    }

    /**
     * The sub-menu of the group registered on the actions point (a Group element whose class is an AContextualGroup:
     * its label and icon) that an action names by its group attribute; the menu itself for an action of no group.
     */
    private static IMenuManager groupMenu(IMenuManager manager, Map<String, IMenuManager> groups, String groupId) {
        if (groupId == null) {
            return manager;
        }
        return groups.computeIfAbsent(groupId, id -> {
            for (IConfigurationElement g : Registry.get().getConfigurationElementsFor(ACTION_POINT)) {
                if ("Group".equals(g.getName()) && id.equals(g.getAttribute("id"))) { //$NON-NLS-1$ //$NON-NLS-2$
                    try {
                        AContextualGroup group = (AContextualGroup) g.createExecutableExtension("class"); //$NON-NLS-1$
                        MenuManager sub = new MenuManager(group.getLabel(), group.getImageDescriptor(), id);
                        manager.add(sub);
                        return sub;
                    } catch (CoreException ex) {
                        ExceptionHandler.process(ex);
                    }
                }
            }
            return manager;
        });
    }

    private void fillContextMenu(IMenuManager manager) {
        IStructuredSelection selection = viewer.getStructuredSelection();
        if (selection.isEmpty()) {
            return;
        }
        if (selection.toList().stream().allMatch(o -> ((IRepositoryNode) o).getType() == ENodeType.REPOSITORY_ELEMENT)) {
            // the host's Copy of items: a paste action of a part reads the copied nodes from the local selection transfer
            manager.add(new Action("Copy") { //$NON-NLS-1$

                @Override
                public void run() {
                    LocalSelectionTransfer.getTransfer().setSelection(selection);
                }
            });
        }
        Set<Class<?>> shown = new HashSet<>();
        Map<String, IMenuManager> groups = new HashMap<>();
        for (IConfigurationElement e : Registry.get().getConfigurationElementsFor(ACTION_POINT)) {
            Action action = createAction(e, selection);
            if (action == null) {
                continue;
            }
            boolean visible = action instanceof AContextualAction ? ((AContextualAction) action).isVisible() : action.isEnabled();
            if (visible) {
                groupMenu(manager, groups, e.getAttribute("group")).add(action); //$NON-NLS-1$
                shown.add(action.getClass());
            }
        }
        MenuManager parts = new MenuManager();
        for (CommonActionProvider provider : actionProviders(selection)) {
            provider.fillContextMenu(parts);
        }
        for (IContributionItem item : parts.getItems()) {
            // an action the registered ones above already show is not shown twice
            if (!(item instanceof ActionContributionItem) || !shown.contains(((ActionContributionItem) item).getAction().getClass())) {
                manager.add(item);
            }
        }
    }

    /** Fills the tool bar over the tree from the parts' action providers enabled for the selection. */
    private void fillToolBar() {
        if (toolBar == null) {
            return;
        }
        IActionBars bars = HostViewSite.create(null, this, shell).getActionBars();
        for (CommonActionProvider provider : actionProviders(viewer.getStructuredSelection())) {
            provider.fillActionBars(bars);
        }
        toolBar.removeAll();
        for (IContributionItem item : bars.getToolBarManager().getItems()) {
            toolBar.add(item);
        }
        toolBar.update(true);
        shell.layout(true, true);
    }

    /**
     * The action providers the parts declare for the repository view (in a navigator content or on their own), made
     * for the selection when their enablement holds for each selected element (for the project node when none is).
     */
    private List<CommonActionProvider> actionProviders(IStructuredSelection selection) {
        List<CommonActionProvider> result = new ArrayList<>();
        for (IConfigurationElement e : Registry.get().getConfigurationElementsFor(NAVIGATOR_POINT)) {
            if (!isPartElement(e)) {
                continue;
            }
            List<IConfigurationElement> declared = new ArrayList<>(Arrays.asList(e.getChildren("actionProvider"))); //$NON-NLS-1$
            if ("actionProvider".equals(e.getName())) { //$NON-NLS-1$
                declared.add(e);
            }
            for (IConfigurationElement d : declared) {
                try {
                    if (!isEnabled(d, selection)) {
                        continue;
                    }
                    CommonActionProvider provider = (CommonActionProvider) d.createExecutableExtension("class"); //$NON-NLS-1$
                    provider.init(actionSite(d));
                    provider.setContext(new ActionContext(selection));
                    result.add(provider);
                } catch (Exception ex) {
                    ExceptionHandler.process(ex);
                }
            }
        }
        return result;
    }

    private static boolean isEnabled(IConfigurationElement declared, IStructuredSelection selection) throws CoreException {
        IConfigurationElement[] enablement = declared.getChildren("enablement"); //$NON-NLS-1$
        if (enablement.length == 0) {
            return true;
        }
        Expression expression = ExpressionConverter.getDefault().perform(enablement[0]);
        List<?> elements = selection.isEmpty() ? List.of(ProjectRepositoryNode.getInstance()) : selection.toList();
        for (Object element : elements) {
            EvaluationContext context = new EvaluationContext(null, element);
            context.setAllowPluginActivation(true);
            if (expression.evaluate(context) != EvaluationResult.TRUE) {
                return false;
            }
        }
        return true;
    }

    /** The site an action provider of the tree is given: the tree, the window's shell, no workbench part. */
    private ICommonActionExtensionSite actionSite(IConfigurationElement declared) {
        ICommonViewerSite viewSite = siteProxy(ICommonViewerSite.class, Map.of("getShell", shell, //$NON-NLS-1$
                "getSelectionProvider", viewer, "getId", VIEW_ID)); //$NON-NLS-1$ //$NON-NLS-2$
        if (contentService == null) {
            contentService = new NavigatorContentService(VIEW_ID, viewer);
        }
        return new CommonActionExtensionSite(declared.getAttribute("id"), declared.getContributor().getName(), viewSite, //$NON-NLS-1$
                contentService, viewer);
    }

    private static <T> T siteProxy(Class<T> type, Map<String, Object> answers) {
        return type.cast(Proxy.newProxyInstance(HostWindow.class.getClassLoader(), new Class<?>[] { type }, (proxy, m, args) -> {
            switch (m.getName()) {
            case "hashCode": //$NON-NLS-1$
                return System.identityHashCode(proxy);
            case "equals": //$NON-NLS-1$
                return proxy == args[0];
            default:
                return answers.get(m.getName());
            }
        }));
    }

    /** Starts the parts' org.eclipse.ui.startup classes in the background, once, as the host does once its workbench runs. */
    private static synchronized void earlyStartup() {
        if (startedUp) {
            return;
        }
        startedUp = true;
        for (IConfigurationElement e : Registry.get().getConfigurationElementsFor("org.eclipse.ui.startup")) { //$NON-NLS-1$
            if (isPartElement(e) && e.getAttribute("class") != null) { //$NON-NLS-1$
                Thread thread = new Thread(() -> {
                    try {
                        ((IStartup) e.createExecutableExtension("class")).earlyStartup(); //$NON-NLS-1$
                    } catch (Exception ex) {
                        ExceptionHandler.process(ex);
                    }
                }, "earlyStartup"); //$NON-NLS-1$
                thread.setDaemon(true);
                thread.start();
            }
        }
    }

    private void createMenuBar() {
        Menu bar = new Menu(shell, SWT.BAR);
        shell.setMenuBar(bar);
        Menu file = submenu(bar, "&File"); //$NON-NLS-1$
        if (GlobalServiceRegister.getDefault().isServiceRegistered(ICreatingItemService.class)) {
            item(file, CREATE_NEW, () -> GlobalServiceRegister.getDefault().getService(ICreatingItemService.class)
                    .openCreatingItemWizard("DI", null, new NullProgressMonitor())); //$NON-NLS-1$
        }
        item(file, PROJECT_SETTINGS, () -> preferenceDialog(shell, PROJECT_SETTINGS_POINT, PROJECT_SETTINGS).open());
        item(file, PREFERENCES, () -> preferenceDialog(shell, "org.eclipse.ui.preferencePages", PREFERENCES).open()); //$NON-NLS-1$
        item(file, "&Refresh", this::refresh); //$NON-NLS-1$
        item(file, "E&xit", shell::close); //$NON-NLS-1$
        Menu wizards = submenu(bar, "&Wizards"); //$NON-NLS-1$
        for (IConfigurationElement e : Registry.get().getConfigurationElementsFor("org.eclipse.ui.newWizards")) { //$NON-NLS-1$
            if ("wizard".equals(e.getName()) && e.getAttribute("class") != null) { //$NON-NLS-1$ //$NON-NLS-2$
                item(wizards, e.getAttribute("name"), () -> openWizard(e)); //$NON-NLS-1$
            }
        }
        for (IConfigurationElement e : Registry.get().getConfigurationElementsFor("org.eclipse.ui.exportWizards")) { //$NON-NLS-1$
            if ("wizard".equals(e.getName()) && e.getAttribute("class") != null && isPartElement(e)) { //$NON-NLS-1$ //$NON-NLS-2$
                item(wizards, "Export " + e.getAttribute("name"), () -> openWizard(e)); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        Menu views = submenu(bar, "&Views"); //$NON-NLS-1$
        for (IConfigurationElement e : Registry.get().getConfigurationElementsFor("org.eclipse.ui.views")) { //$NON-NLS-1$
            if ("view".equals(e.getName()) && isPartElement(e)) { //$NON-NLS-1$
                item(views, e.getAttribute("name"), () -> openView(e)); //$NON-NLS-1$
            }
        }
        Menu commands = submenu(bar, "&Commands"); //$NON-NLS-1$
        Map<String, IConfigurationElement> handlers = new HashMap<>();
        for (IConfigurationElement e : Registry.get().getConfigurationElementsFor("org.eclipse.ui.handlers")) { //$NON-NLS-1$
            if (e.getAttribute("class") != null) { //$NON-NLS-1$
                handlers.put(e.getAttribute("commandId"), e); //$NON-NLS-1$
            }
        }
        for (IConfigurationElement e : Registry.get().getConfigurationElementsFor("org.eclipse.ui.commands")) { //$NON-NLS-1$
            IConfigurationElement handler = handlers.get(e.getAttribute("id")); //$NON-NLS-1$
            if ("command".equals(e.getName()) && handler != null && isPartElement(e)) { //$NON-NLS-1$
                item(commands, e.getAttribute("name"), () -> runCommand(e, handler)); //$NON-NLS-1$
            }
        }
    }

    /** Contributions of the parts only (the host's own Eclipse plug-ins declare many more). */
    private static boolean isPartElement(IConfigurationElement e) {
        return e.getContributor().getName().startsWith("org.talend."); //$NON-NLS-1$
    }

    private static Menu submenu(Menu bar, String text) {
        MenuItem header = new MenuItem(bar, SWT.CASCADE);
        header.setText(text);
        Menu menu = new Menu(bar.getShell(), SWT.DROP_DOWN);
        header.setMenu(menu);
        return menu;
    }

    private static void item(Menu menu, String text, Runnable run) {
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(text == null ? "?" : text); //$NON-NLS-1$
        item.addListener(SWT.Selection, ev -> {
            try {
                run.run();
            } catch (Throwable t) {
                ExceptionHandler.process(t);
            }
        });
    }

    /**
     * The dialog of the pages the parts register on that point (the project settings pages, or the preference pages
     * of org.eclipse.ui.preferencePages; a workbench preference page is given no workbench), not opened yet.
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
                    ((IWorkbenchPreferencePage) page).init(null);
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

    private void openWizard(IConfigurationElement e) {
        try {
            IWorkbenchWizard wizard = (IWorkbenchWizard) e.createExecutableExtension("class"); //$NON-NLS-1$
            wizard.init(null, viewer.getStructuredSelection());
            new WizardDialog(shell, wizard).open();
        } catch (Exception ex) {
            ExceptionHandler.process(ex);
        }
    }

    private void openView(IConfigurationElement e) {
        try {
            IViewPart part = (IViewPart) e.createExecutableExtension("class"); //$NON-NLS-1$
            CTabItem tab = new CTabItem(tabs, SWT.CLOSE);
            tab.setText(e.getAttribute("name")); //$NON-NLS-1$
            Composite content = new Composite(tabs, SWT.NONE);
            content.setLayout(new FillLayout());
            part.init(HostViewSite.create(e, part, shell));
            part.createPartControl(content);
            tab.setControl(content);
            tab.addDisposeListener(ev -> part.dispose());
            tabs.setSelection(tab);
        } catch (Exception ex) {
            ExceptionHandler.process(ex);
        }
    }

    private void runCommand(IConfigurationElement command, IConfigurationElement handlerElement) {
        try {
            IHandler handler = (IHandler) handlerElement.createExecutableExtension("class"); //$NON-NLS-1$
            EvaluationContext context = new EvaluationContext(null, viewer.getStructuredSelection());
            context.addVariable("activeShell", shell); //$NON-NLS-1$
            context.addVariable("selection", viewer.getStructuredSelection()); //$NON-NLS-1$
            handler.execute(new ExecutionEvent(null, new LinkedHashMap<>(), null, context));
        } catch (Exception ex) {
            ExceptionHandler.process(ex);
        }
    }

    @Override
    public StructuredViewer getViewer() {
        return viewer;
    }

    @Override
    public void refresh() {
        ProjectRepositoryNode.getInstance().cleanup();
        viewer.setInput(ProjectRepositoryNode.getInstance());
        viewer.expandAll();
        fillToolBar();
    }

    @Override
    public void refreshView() {
        viewer.refresh();
    }

    @Override
    public void setFocus() {
        viewer.getTree().setFocus();
    }

    /** The children of a node; the project node builds its tree on first use. */
    private static final class NodeContentProvider implements ITreeContentProvider {

        @Override
        public Object[] getElements(Object input) {
            return getChildren(input);
        }

        @Override
        public Object[] getChildren(Object parent) {
            if (parent instanceof ProjectRepositoryNode) {
                ((ProjectRepositoryNode) parent).initialize();
            }
            List<IRepositoryNode> children = new ArrayList<>(((IRepositoryNode) parent).getChildren());
            return children.toArray();
        }

        @Override
        public Object getParent(Object element) {
            return ((IRepositoryNode) element).getParent();
        }

        @Override
        public boolean hasChildren(Object element) {
            return !((IRepositoryNode) element).getChildren().isEmpty();
        }
    }

    /** A node's label (with the item's version) and image. */
    private static final class NodeLabelProvider extends LabelProvider {

        @Override
        public String getText(Object element) {
            IRepositoryNode node = (IRepositoryNode) element;
            if (node.getType() == ENodeType.REPOSITORY_ELEMENT && node.getObject() != null) {
                return node.getLabel() + " " + node.getObject().getVersion(); //$NON-NLS-1$
            }
            return node.getLabel();
        }

        @Override
        public Image getImage(Object element) {
            IRepositoryNode node = (IRepositoryNode) element;
            if (node.getType() == ENodeType.REPOSITORY_ELEMENT) {
                return ImageProvider.getImage(ImageProvider.getIcon(node.getObjectType()));
            }
            return ImageProvider.getImage(ECoreImage.FOLDER_CLOSE_ICON);
        }
    }
}
