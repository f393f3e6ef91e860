package org.talend.repository.gitmerge.ui.commit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Priority;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.egit.core.internal.indexdiff.IndexDiffData;
import org.eclipse.egit.core.internal.job.JobUtil;
import org.eclipse.egit.core.op.CommitOperation;
import org.eclipse.egit.core.op.DeletePathsOperation;
import org.eclipse.egit.core.op.IEGitOperation;
import org.eclipse.egit.ui.JobFamilies;
import org.eclipse.egit.ui.UIUtils;
import org.eclipse.egit.ui.internal.CommonUtils;
import org.eclipse.egit.ui.internal.RepositorySaveableFilter;
import org.eclipse.egit.ui.internal.UIText;
import org.eclipse.egit.ui.internal.branch.LaunchFinder;
import org.eclipse.egit.ui.internal.commit.CommitHelper;
import org.eclipse.egit.ui.internal.commit.CommitMessageHistory;
import org.eclipse.egit.ui.internal.components.PartVisibilityListener;
import org.eclipse.egit.ui.internal.push.PushMode;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.util.Util;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ContentViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.jface.window.Window;
import org.eclipse.jgit.annotations.NonNull;
import org.eclipse.jgit.annotations.Nullable;
import org.eclipse.jgit.lib.GpgConfig;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.RepositoryState;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Scrollable;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.ISaveablesLifecycleListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.Saveable;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.internal.SaveablesList;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;
import org.eclipse.ui.progress.WorkbenchJob;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.CommonExceptionHandler;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.ui.gmf.util.DisplayUtils;
import org.talend.commons.ui.runtime.ITalendThemeService;
import org.talend.commons.ui.runtime.exception.ExceptionMessageDialog;
import org.talend.commons.utils.system.EnvironmentUtils;
import org.talend.core.ITDQRepositoryService;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.Project;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryEditorInput;
import org.talend.core.model.utils.RepositoryManagerHelper;
import org.talend.core.repository.model.provider.GitContentServiceProviderManager;
import org.talend.core.services.IGITProviderService;
import org.talend.core.ui.CoreUIPlugin;
import org.talend.core.ui.services.IGitUIProviderService;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitmerge.editorinput.ITalendCompareEditorInput;
import org.talend.repository.gitmerge.enums.CommitFileStatus;
import org.talend.repository.gitmerge.exceptions.CommitException;
import org.talend.repository.gitmerge.items.AbstractCommitUIItem;
import org.talend.repository.gitmerge.items.AbstractCommitUIItem.State;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.AbstractConflictUIItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.talend.repository.gitmerge.ui.TalendGitMergeUIPlugin;
import org.talend.repository.gitmerge.ui.commit.actions.ShowInSwitch;
import org.talend.repository.gitmerge.ui.commit.provider.TalendStagingViewContentProvider;
import org.talend.repository.gitmerge.ui.commit.provider.TalendStagingViewLabelProvider;
import org.talend.repository.gitmerge.ui.i18n.Messages;
import org.talend.repository.gitmerge.ui.items.GeneralConflictItem;
import org.talend.repository.gitmerge.ui.items.talend.TalendConflictItem;
import org.talend.repository.gitmerge.ui.managers.CommitManager;
import org.talend.repository.gitmerge.ui.utils.GitMergeUtils;
import org.talend.repository.gitmerge.ui.utils.GitOperationUtils;
import org.talend.repository.gitmerge.ui.utils.TalendGitLabels;
import org.talend.repository.gitmerge.utils.MergeUtils;
import org.talend.repository.gitprovider.core.EGitChangeType;
import org.talend.repository.gitprovider.core.GitChangedFile;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.gitprovider.core.IGitChangedFile;
import org.talend.repository.gitprovider.schedulingrule.GitSchedulingRuleManager;
import org.talend.repository.gitprovider.settings.GitProjectSettingsManager;
import org.talend.repository.model.IRepositoryService;
import org.talend.repository.ui.views.IRepositoryView;

public class TalendStagingView extends ViewPart implements CommitManager.ICommitViewListener {

    public static final String ID = "org.talend.repository.gitmerge.ui.commit.TalendStagingView"; //$NON-NLS-1$

    private static final String HORIZONTAL_SASH_FORM_WEIGHT = "HORIZONTAL_SASH_FORM_WEIGHT"; //$NON-NLS-1$

    private static final String SORT_ITEM_TOOLBAR_ID = "sortItem"; //$NON-NLS-1$

    private static final String STORE_SORT_STATE = "sortItemState"; //$NON-NLS-1$

    private static final String EMPTY_STRING = ""; //$NON-NLS-1$

    private FormToolkit toolkit;

    private Form form;

    private SashForm mainSashForm;

    private Composite changesSashForm;

    private CheckboxTableViewer changesViewer;

    private Text summaryText;

    private Text commentText;

    private Text authorText;

    private Text committerText;

    private Button commitButton;

    private Button commitAndPushButton;

    private ToggleableLabel warningLabel;

    private Repository realRepository;

    private Repository currentRepository;

    private CommitMessageComponent commitMessageComponent;

    private Pattern filterPattern;

    private Presentation presentation = Presentation.LIST;

    private boolean disposed;

    private CommitManager commitManager;

    private Button selectAllButton;

    private Button showPathButton;

    private Button showTechicalButton;

    private Button historyButton;

    private StyledText changesTitleText;

    CountDownLatch latch = new CountDownLatch(1);

    private boolean isWindows;

    private boolean isMac;

    private boolean isLinux;

    private Image IMAGE_DIFF_ADDED;

    private Image IMAGE_DIFF_MODIFIED;

    private Image IMAGE_DIFF_REMOVED;

    private Color COLOR_DARK_GRAY;

    private Color COLOR_LIGHT_GRAY;

    private Color COLOR_DARK_TABLE;

    private List<Resource> resources;

    private long time;

    private IPropertyChangeListener preferenceListener;

    private IPartListener2 partListener = new PartVisibilityListener(this) {

        @Override
        public void partActivated(IWorkbenchPartReference partRef) {
            if (isMe(partRef)) {
                countDownExec(() -> resizeTable());
            }
        }

    };

    private Set<IPath> specialTalendTypes;

    private AtomicBoolean blockUpdateWidget = new AtomicBoolean();

    public enum Presentation {
        LIST;
    }

    public TalendStagingView() {
        try {
            commitManager = CommitManager.getInstance();
            commitManager.init(new NullProgressMonitor());
            this.currentRepository = commitManager.getGitHandler().getRepository();
            this.realRepository = currentRepository;
            commitManager.setCommitViewListener(this);

            new Thread(() -> {
                try {
                    if (IGITProviderService.get() != null && IGITProviderService.get().isProjectInGitMode()
                            && commitManager.getGitHandler().getGitRepositoryFactory().getCommitStratey().useManualCommit()) {
                        this.time = System.currentTimeMillis();
                        commitManager.refreshView(new NullProgressMonitor(), new IndexDiffDataCommitInfo(commitManager.getIndexDiffData()));
                    }
                } catch (Exception e1) {
                    ExceptionHandler.process(e1);
                }
            }).start();

            createResources();
            isWindows = EnvironmentUtils.isWindowsSystem();
            isMac = EnvironmentUtils.isMacOsSytem();
            isLinux = EnvironmentUtils.isLinuxUnixSystem();
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
    }

    private void createResources() {
        IMAGE_DIFF_ADDED = GitMergeUtils.getImageDiscriptor("/icons/diff-added.png").createImage(); //$NON-NLS-1$
        IMAGE_DIFF_MODIFIED = GitMergeUtils.getImageDiscriptor("/icons/diff-modified.png").createImage(); //$NON-NLS-1$
        IMAGE_DIFF_REMOVED = GitMergeUtils.getImageDiscriptor("/icons/diff-removed.png").createImage(); //$NON-NLS-1$

        COLOR_DARK_GRAY = new Color(null, 74, 74, 74);
        COLOR_LIGHT_GRAY = new Color(null, 233, 233, 233);
        COLOR_DARK_TABLE = new Color(null, 47, 47, 47);

        resources = Arrays.asList(IMAGE_DIFF_ADDED, IMAGE_DIFF_MODIFIED, IMAGE_DIFF_REMOVED, COLOR_DARK_GRAY,
                COLOR_LIGHT_GRAY, COLOR_DARK_TABLE);
    }

    private void releaseResources() {
        if (resources != null) {
            resources.stream().filter(resource -> resource != null && !resource.isDisposed()).forEach(Resource::dispose);
        }
    }

    private CommitManager getCommitManager() {
        return commitManager;
    }

    @Override
    public void createPartControl(Composite parent) {

        CoreUIPlugin.setCSSClass(parent, "TalendStagingView"); //$NON-NLS-1$

        GridLayoutFactory.fillDefaults().applyTo(parent);

        toolkit = new FormToolkit(parent.getDisplay());
        toolkit.setBorderStyle(SWT.NULL);
        parent.addDisposeListener(e -> toolkit.dispose());

        form = toolkit.createForm(parent);
        form.setText("Branch"); //$NON-NLS-1$

        GridDataFactory.fillDefaults().grab(true, true).applyTo(form);
        GridLayoutFactory.swtDefaults().applyTo(form.getBody());

        mainSashForm = new SashForm(form.getBody(), SWT.HORIZONTAL);
        saveSashFormWeightsOnDisposal(mainSashForm, HORIZONTAL_SASH_FORM_WEIGHT);
        toolkit.adapt(mainSashForm, true, true);
        mainSashForm.setSashWidth(11);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(mainSashForm);

        // Unstaged files
        changesSashForm = new Composite(mainSashForm, SWT.NONE);

        toolkit.adapt(changesSashForm, true, true);
        GridLayoutFactory.fillDefaults().numColumns(1).margins(10, 6).spacing(0, 0).applyTo(changesSashForm);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(changesSashForm);

        drawRoundRectangle(changesSashForm);

        createChangesToolBarComposite();

        Composite unstagedComposite = toolkit.createComposite(changesSashForm, SWT.BORDER);
        GridLayoutFactory.fillDefaults().applyTo(unstagedComposite);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(unstagedComposite);
        changesViewer = createTableViewer(unstagedComposite, true);

        changesViewer.addSelectionChangedListener(e -> workaroundMissingSwtRefresh(changesViewer));
        changesViewer.addCheckStateListener(e -> {
            int checkedCount = changesViewer.getCheckedElements().length;
            int totalCount = changesViewer.getTable().getItemCount();
            selectAllButton.setSelection(checkedCount == totalCount);
            updateMessage();
        });

        Composite commitMessageComposite = toolkit.createComposite(mainSashForm, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(1).margins(10, 10).spacing(0, 8).applyTo(commitMessageComposite);
        ((GridLayout) commitMessageComposite.getLayout()).marginBottom = -8;
        GridDataFactory.fillDefaults().grab(true, true).applyTo(commitMessageComposite);

        drawRoundRectangle(commitMessageComposite);

        // Show warning information if technical files are hided
        warningLabel = new ToggleableLabel(commitMessageComposite, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).exclude(true).applyTo(warningLabel);

        // summary title
        StyledText summaryTitleText = new StyledText(commitMessageComposite, SWT.READ_ONLY);
        summaryTitleText.setText("Commit Message"); //$NON-NLS-1$
        summaryTitleText.setStyleRange(new StyleRange(0, summaryTitleText.getCharCount(), null, null, SWT.BOLD));
        makeTextAsTitle(summaryTitleText);
        setCSSId(summaryTitleText);
        GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).applyTo(summaryTitleText);

        // summary text
        summaryText = toolkit.createText(commitMessageComposite, EMPTY_STRING, SWT.BORDER);
        summaryText.setMessage("Summary (required)"); //$NON-NLS-1$

        ControlDecoration decorator = new ControlDecoration(summaryText, SWT.TOP | SWT.RIGHT);
        decorator.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_CONTENT_PROPOSAL).getImage());
        decorator.setShowOnlyOnFocus(false);
        decorator.setShowHover(true);
        decorator.setDescriptionText(EMPTY_STRING);
        decorator.hide();

        summaryText.addModifyListener(e -> {
            if (summaryText.getText().length() > 50) {
                decorator.setDescriptionText(
                        "Great commit summaries contain fewer than 50 charactors\nPlace extra information in the description field.");
                decorator.show();
            } else {
                decorator.setDescriptionText(EMPTY_STRING);
                decorator.hide();
            }
        });

        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(-1, 20).applyTo(summaryText);

        // comment title
        StyledText commentTitleText = new StyledText(commitMessageComposite, SWT.READ_ONLY);
        commentTitleText.setText("Comment"); //$NON-NLS-1$
        commentTitleText.setStyleRange(new StyleRange(0, commentTitleText.getCharCount(), null, null));
        makeTextAsTitle(commentTitleText);
        setCSSId(commentTitleText);
        GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).applyTo(commentTitleText);

        // comment text
        commentText = toolkit.createText(commitMessageComposite, EMPTY_STRING,
                SWT.BORDER | SWT.MULTI | SWT.WRAP);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(commentText);

        Composite composite = toolkit.createComposite(commitMessageComposite);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);
        GridLayoutFactory.swtDefaults().margins(1, 2).numColumns(3).spacing(1, LayoutConstants.getSpacing().y).applyTo(composite);

        // author
        createPersonLabel(composite, "/icons/author.png", Messages.getString("StagingView.author")); //$NON-NLS-1$ //$NON-NLS-2$
        authorText = toolkit.createText(composite, null);

        authorText.setEditable(false);
        authorText.setData(FormToolkit.KEY_DRAW_BORDER, FormToolkit.TEXT_BORDER);
        setCSSId(authorText);
        GridDataFactory.fillDefaults().indent(5, 0).grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(authorText);

        // committer
        createPersonLabel(composite, "/icons/committer.png", Messages.getString("StagingView.committer")); //$NON-NLS-1$ //$NON-NLS-2$
        committerText = toolkit.createText(composite, null);

        committerText.setEditable(false);
        committerText.setData(FormToolkit.KEY_DRAW_BORDER, FormToolkit.TEXT_BORDER);
        setCSSId(committerText);
        GridDataFactory.fillDefaults().indent(5, 0).grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(committerText);

        Composite buttonsContainer = toolkit.createComposite(composite);
        GridDataFactory.fillDefaults().grab(true, false).span(3, 1).indent(0, 3).applyTo(buttonsContainer);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(buttonsContainer);

        preferenceListener = new IPropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                if (isDisposed()) {
                    getPreferenceStore().removePropertyChangeListener(this);
                } else {
                    asyncExec(() -> {
                        updateCommitButtons();
                    });
                }
            }
        };
        getPreferenceStore().addPropertyChangeListener(preferenceListener);

        Label filler = toolkit.createLabel(buttonsContainer, ""); //$NON-NLS-1$
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(filler);

        Composite commitButtonsContainer = toolkit.createComposite(buttonsContainer);
        if (isMac) {
            GridLayout buttonsContainerLayout = GridLayoutFactory.fillDefaults().numColumns(2).spacing(0, 0).create();
            buttonsContainerLayout.marginBottom = -5;
            buttonsContainerLayout.marginRight = -5;
            commitButtonsContainer.setLayout(buttonsContainerLayout);
        } else {
            GridLayoutFactory.fillDefaults().numColumns(2).spacing(5, 5).applyTo(commitButtonsContainer);
        }

        GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).applyTo(commitButtonsContainer);

        commitButton = new Button(commitButtonsContainer, SWT.TOGGLE);
        commitButton.setText(Messages.getString("StagingView.commit")); //$NON-NLS-1$
        commitButton.setImage(GitMergeUtils.getImageFromRegistry("/icons/commit.png", true)); //$NON-NLS-1$
        setCSSId(commitButton);
        commitButton.addSelectionListener(
                SelectionListener.widgetSelectedAdapter(e -> commit(false, commitButton)));

        commitAndPushButton = new Button(commitButtonsContainer, SWT.TOGGLE);
        commitAndPushButton.setText("Commit and Push"); //$NON-NLS-1$
        commitAndPushButton.setImage(GitMergeUtils.getImageFromRegistry("/icons/commit.png", true)); //$NON-NLS-1$
        setCSSId(commitAndPushButton);
        commitAndPushButton.addSelectionListener(
                SelectionListener.widgetSelectedAdapter(e -> commit(true, commitAndPushButton)));

        enableAllWidgets(false);
        createPopupMenu(changesViewer);

        commitMessageComponent = new CommitMessageComponent(currentRepository);
        commitMessageComponent.attachControls(summaryText, commentText, authorText, committerText);

        commentText.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                String commitButtonTooltip = Messages.getString("StagingView.commit.ToolTip",
                        UIUtils.SUBMIT_KEY_STROKE.format());
                commitAndPushButton.setToolTipText(commitButtonTooltip);
            }

            @Override
            public void focusLost(FocusEvent e) {
                commitAndPushButton.setToolTipText(null);
            }
        });

        getSite().getService(IPartService.class).addPartListener(partListener);

        ViewerFilter technicalFilter = new ViewerFilter() {

            @Override
            public boolean select(Viewer viewer, Object parentElement, Object element) {
                TalendStagingViewContentProvider contentProvider = getContentProvider((TableViewer) viewer);
                if (element instanceof final AbstractCommitUIItem uiItem) {
                    if (uiItem.isItemNode()) {
                        return contentProvider.isInFilter(uiItem);
                    } else {
                        return contentProvider.hasVisibleChildren(uiItem);
                    }
                }
                return true;
            }
        };

        restoreSashFormWeights();
    }

    private void makeTextAsTitle(final StyledText styledText) {
        // set to read only before caret can be set to null
        styledText.setCaret(null);
        // prevent cursor from changing
        styledText.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));
        styledText.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

        Listener listener = (Event e) -> styledText.setSelection(0);
        styledText.addListener(SWT.MouseDown, listener);
        styledText.addListener(SWT.MouseUp, listener);
        styledText.addListener(SWT.MouseMove, listener);
        styledText.addListener(SWT.FocusIn, listener);
    }

    private void drawRoundRectangle(Scrollable scrollable) {
        scrollable.addPaintListener(e -> {
            if (COLOR_DARK_GRAY == null) {
                return;
            }
            GC gc = e.gc;
            gc.setAntialias(SWT.ON);
            gc.setAdvanced(true);
            Rectangle clientArea = scrollable.getClientArea();
            int arc = 12;
            gc.fillRoundRectangle(clientArea.x, clientArea.y, clientArea.width - 1, clientArea.height - 1, arc, arc);
            gc.setForeground(ITalendThemeService.get().isDarkModeTheme() ? COLOR_DARK_GRAY : COLOR_LIGHT_GRAY);
            gc.drawRoundRectangle(clientArea.x, clientArea.y, clientArea.width - 1, clientArea.height - 1, arc, arc);
        });
    }

    private void createPersonLabel(final Composite parent, final String imagePath, final String text) {
        Label imageLabel = new Label(parent, SWT.NONE);
        imageLabel.setImage(GitMergeUtils.getImageFromRegistry(imagePath, true));

        Label textLabel = toolkit.createLabel(parent, text);
        textLabel.setForeground(toolkit.getColors().getColor(IFormColors.TB_TOGGLE));
    }

    private void updateMessage() {
        boolean show = false;
        if (this.showTechnicalFiles()) {
            List<AbstractCommitUIItem> checked = Stream.of(changesViewer.getCheckedElements())
                    .map(AbstractCommitUIItem.class::cast).toList();
            Collection<AbstractCommitUIItem> allItems = getContentProvider(changesViewer).getStagingEntries();
            show = allItems.stream().filter(item -> !checked.contains(item)).anyMatch(this::isTechnical);
        }
        if (show) {
            warningLabel.showInfo("Without committed technical files, Jobs may not work properly.");
        } else {
            warningLabel.hideMessage();
        }
        warningLabel.getParent().layout();
    }

    private void workaroundMissingSwtRefresh(Viewer viewer) {
        // the control is not always repainted on Windows, force a redraw
        if (Util.isWindows()) {
            viewer.getControl().redraw();
        }
    }

    /**
     * @param commitEnabled
     * @return true if commit and push possible
     */
    private boolean commitAndPushEnabled(boolean commitEnabled) {
        Repository repo = currentRepository;
        if (repo == null) {
            return false;
        }
        if (commitEnabled && !repo.getRepositoryState().isRebasing()) {
            return true;
        }
        return false;
    }

    private void updateCommitButtons() {
        if (blockUpdateWidget.get()) {
            return;
        }
        try {
            final IndexDiffData indexDiff = CommitManager.getInstance().getIndexDiffData();
            boolean indexDiffAvailable = indexDiffAvailable(indexDiff);
            boolean noConflicts = noConflicts(indexDiff);
            boolean commitEnabled = noConflicts && indexDiffAvailable;
            boolean commitAndPushEnabled = commitAndPushEnabled(commitEnabled);
            commitButton.setEnabled(commitEnabled);
            commitAndPushButton.setEnabled(commitAndPushEnabled);
        } catch (Exception e) {
            commitButton.setEnabled(false);
            commitAndPushButton.setEnabled(false);
            ExceptionHandler.process(e);
        }
    }

    private void saveSashFormWeightsOnDisposal(final SashForm sashForm, final String settingsKey) {
        sashForm.addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                getDialogSettings().put(settingsKey, intArrayToString(sashForm.getWeights()));
            }
        });
    }

    private IDialogSettings getDialogSettings() {
        return DialogSettings.getOrCreateSection(TalendGitMergeUIPlugin.getDefault().getDialogSettings(),
                TalendStagingView.class.getName());
    }

    private static String intArrayToString(final int[] ints) {
        StringBuilder res = new StringBuilder();
        if (ints != null && ints.length > 0) {
            res.append(String.valueOf(ints[0]));
            for (int i = 1; i < ints.length; i++) {
                res.append(',');
                res.append(String.valueOf(ints[i]));
            }
        }
        return res.toString();
    }

    private void restoreSashFormWeights() {
        restoreSashFormWeights(mainSashForm, HORIZONTAL_SASH_FORM_WEIGHT);
    }

    private void restoreSashFormWeights(final SashForm sashForm, final String settingsKey) {
        IDialogSettings settings = getDialogSettings();
        String weights = settings.get(settingsKey);
        if (weights != null && !weights.isEmpty()) {
            sashForm.setWeights(stringToIntArray(weights));
        }
    }

    private static int[] stringToIntArray(final String s) {
        String[] parts = s.split(","); //$NON-NLS-1$
        int[] ints = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            ints[i] = Integer.parseInt(parts[i]);
        }
        return ints;
    }

    private boolean getSortCheckState() {
        return getDialogSettings().getBoolean(STORE_SORT_STATE);
    }

    private void setCSSId(final Widget widget) {
        CoreUIPlugin.setCSSId(widget, getClass().getSimpleName());
    }

    private void createChangesToolBarComposite() {
        Composite toolbarComposite = toolkit.createComposite(changesSashForm, SWT.NONE);
        if (isMac) {
            GridLayout toolbarLayout = GridLayoutFactory.fillDefaults().numColumns(7).margins(0, 0).spacing(0, 0).create();
            toolbarLayout.marginTop = -3;
            toolbarLayout.marginLeft = 0;
            toolbarLayout.marginRight = -5;
            toolbarComposite.setLayout(toolbarLayout);
        } else {
            GridLayout toolbarLayout = GridLayoutFactory.fillDefaults().numColumns(7).margins(5, 5).spacing(5, 5).create();
            toolbarLayout.marginTop = -4;
            toolbarLayout.marginLeft = 0;
            toolbarLayout.marginRight = -5;
            toolbarComposite.setLayout(toolbarLayout);
        }
        GridDataFactory.fillDefaults().grab(true, false).applyTo(toolbarComposite);

        // select all
        selectAllButton = new Button(toolbarComposite, SWT.CHECK);
        selectAllButton.setText(""); //$NON-NLS-1$
        selectAllButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            changesViewer.setAllChecked(selectAllButton.getSelection());
            updateMessage();
        }));

        // changes title
        changesTitleText = new StyledText(toolbarComposite, SWT.READ_ONLY);
        changesTitleText.setText("0 Changes"); //$NON-NLS-1$
        changesTitleText.setStyleRange(new StyleRange(0, changesTitleText.getCharCount(), null, null, SWT.BOLD));
        makeTextAsTitle(changesTitleText);
        setCSSId(changesTitleText);
        GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(false, false).indent(isMac ? 10 : 0, -2).applyTo(changesTitleText);

        // filler
        Label filler = toolkit.createLabel(toolbarComposite, ""); //$NON-NLS-1$
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, true).applyTo(filler);

        // show path button
        showPathButton = new Button(toolbarComposite, SWT.TOGGLE);
        showPathButton.setText("Show Path"); //$NON-NLS-1$
        showPathButton.setSelection(false);
        setButtonHint(showPathButton);
        setCSSId(showPathButton);
        showPathButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            refreshViewers();
            String text = showPathButton.getSelection() ? "Hide Path" : "Show Path";
            showPathButton.setText(text);
        }));

        // show technical files button
        showTechicalButton = new Button(toolbarComposite, SWT.TOGGLE);
        showTechicalButton.setText("Show Technical Files"); //$NON-NLS-1$
        showTechicalButton.setSelection(false);
        setButtonHint(showTechicalButton);
        asyncExec(() -> this.updateTechnicalButton());
        setCSSId(showTechicalButton);
        showTechicalButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            refreshViewers();
            String text = showTechicalButton.getSelection() ? "Hide Technical Files" : "Show Technical Files";
            showTechicalButton.setText(text);
            changesViewer.setAllChecked(true);
            selectAllButton.setSelection(true);
            this.updateTechnicalButton();
            updateChangedFiles();
            updateMessage();
        }));

        // separate
        Label separator = new Label(toolbarComposite, SWT.SEPARATOR | SWT.VERTICAL);
        GridDataFactory.swtDefaults().hint(2, 13).indent(0, -2).applyTo(separator);
        setCSSId(separator);

        // history button
        historyButton = new Button(toolbarComposite, SWT.TOGGLE);
        historyButton.setText("History"); //$NON-NLS-1$
        historyButton.setToolTipText("Show Git History");
        setCSSId(historyButton);
        historyButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            historyButton.setSelection(false);
            IWorkbench workbench = PlatformUI.getWorkbench();
            IWorkbenchPage page = workbench.getActiveWorkbenchWindow().getActivePage();
            try {
                page.showView("org.talend.repository.gitprovider.ui.history.gitHistoryView"); //$NON-NLS-1$
            } catch (PartInitException e1) {
                ExceptionHandler.process(e1);
            }
        }));
    }

    private void setButtonHint(Button button) {
        GC gc = new GC(button.getDisplay());
        try {
            int hint = gc.stringExtent(button.getText() + " ".repeat(10)).x; //$NON-NLS-1$
            GridDataFactory.fillDefaults().hint(hint, -1).applyTo(button);
        } finally {
            gc.dispose();
        }
    }

    private void updateTechnicalButton() {
        if (this.isLinux) {
            showTechicalButton.setBackground(
                    showTechicalButton.getSelection() ? (ITalendThemeService.get().isDarkModeTheme() ? COLOR_DARK_GRAY : COLOR_LIGHT_GRAY) : null);
        }
    }

    private void resetSelection() {
        showTechicalButton.setSelection(false);
        showTechicalButton.setText("Show Technical Files");
        selectAllButton.setSelection(true);
        changesViewer.setAllChecked(true);
        this.updateTechnicalButton();
        updateChangedFiles();
    }

    private void updateChangedFiles() {
        TalendStagingViewContentProvider contentProvider = getContentProvider(changesViewer);
        Collection<AbstractCommitUIItem> all = contentProvider.getStagingEntries();
        int total = all.size();
        StringBuilder builder = new StringBuilder();
        builder.append(total);
        builder.append(" Changes");
        if (!this.showTechnicalFiles()) {
            long technical = all.stream().filter(this::isTechnical).count();
            if (technical > 0) {
                builder.append(" (");
                builder.append(technical);
                builder.append(" hidden)");
            }
        }
        Display.getDefault().asyncExec(() -> {
            changesTitleText.setText(builder.toString());
            changesTitleText.setStyleRange(new StyleRange(0, changesTitleText.getCharCount(), null, null, SWT.BOLD));
            changesTitleText.getParent().layout();
        });
    }

    public boolean isTechnical(AbstractCommitUIItem item) {
        AbstractConflictItem conflictItem = item.getConflictUIItem().getConflictItem();
        // gitkeep file keep visibility
        if (conflictItem.getConflictFiles().stream()
                .anyMatch(f -> StringUtils.endsWith(f.getConflictPath(), ".gitkeep"))) {
            return false;
        }
        // sample data
        if (this.isSpecialTalendTypes(conflictItem.getFullPath())) {
            return false;
        }
        if (GeneralConflictItem.class.isInstance(conflictItem) || conflictItem.isSystemItem()) {
            return true;
        }
        return false;
    }

    public boolean isSpecialTalendTypes(String path) {
        if (specialTalendTypes == null) {
            specialTalendTypes = new HashSet<>();
            add(ERepositoryObjectType.valueOf("SAMPLE_DATA"));
            add(ERepositoryObjectType.valueOf("REPORTS"));
        }
        return specialTalendTypes.stream().anyMatch(p -> p.isPrefixOf(new Path(path)));
    }

    private void add(ERepositoryObjectType type) {
        if (type != null) {
            IPath path = new Path(commitManager.getProject().getTechnicalLabel()).append(type.getFolder());
            specialTalendTypes.add(path);
        }
    }

    public boolean showTechnicalFiles() {
        return showTechicalButton.getSelection();
    }

    public boolean showPath() {
        return showPathButton.getSelection();
    }

    public Repository getCurrentRepository() {
        return currentRepository;
    }

    private void enableAllWidgets(boolean enabled) {
        if (isDisposed() || blockUpdateWidget.get()) {
            return;
        }
        enableCommitWidgets(enabled);
        enableStagingWidgets(enabled);
    }

    private void enableAllWidgets() {
        blockUpdateWidget.set(false);
        enableAllWidgets(true);
    }


    private void enableStagingWidgets(boolean enabled) {
        if (isDisposed() || blockUpdateWidget.get()) {
            return;
        }
        changesSashForm.setEnabled(enabled);
        selectAllButton.setEnabled(enabled);
        showTechicalButton.setEnabled(enabled);
        showPathButton.setEnabled(enabled);
        historyButton.setEnabled(enabled);

        changesViewer.getControl().setEnabled(enabled);
    }

    private void enableCommitWidgets(boolean enabled) {
        if (isDisposed() || blockUpdateWidget.get()) {
            return;
        }
        committerText.setEnabled(enabled);
        summaryText.setEnabled(enabled);
        commentText.setEnabled(enabled);
        enableAuthorText(enabled);
        commitButton.setEnabled(enabled);
        commitAndPushButton.setEnabled(enabled);
    }

    private void enableAuthorText(boolean enabled) {
        Repository repo = currentRepository;
        if (repo != null && repo.getRepositoryState().equals(RepositoryState.CHERRY_PICKING_RESOLVED)) {
            authorText.setEnabled(false);
        } else {
            authorText.setEnabled(enabled);
        }
    }

    private CheckboxTableViewer createTable(Composite composite) {
        Table table = toolkit.createTable(composite, SWT.CHECK | SWT.MULTI | SWT.FULL_SELECTION);
        CheckboxTableViewer tableViewer = new CheckboxTableViewer(table);
        setCSSId(table);
        table.setLinesVisible(false);
        table.setHeaderVisible(false);

        if (isWindows) {
            Color bgColor = ITalendThemeService.get().isDarkModeTheme() ? COLOR_DARK_TABLE
                    : Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
            tableViewer.getTable().addListener(SWT.EraseItem, e -> {
                e.gc.setBackground(bgColor);
                e.gc.fillRectangle(e.getBounds());
            });
        }
        return tableViewer;
    }

    private CheckboxTableViewer createTableViewer(Composite parent, boolean unstaged) {
        CheckboxTableViewer viewer = createTable(parent);
        Table table = viewer.getTable();

        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(table);
        TableLayout layout = new TableLayout();
        table.setLayout(layout);

        layout.addColumnData(new ColumnWeightData(50, false));
        TableViewerColumn col1 = new TableViewerColumn(viewer, SWT.LEFT);
        col1.getColumn().setResizable(false);
        TalendStagingViewLabelProvider col1LabelProvider = new TalendStagingViewLabelProvider(this) {
            @Override
            public Image getImage(Object element) {
                if (element instanceof AbstractCommitUIItem c) {
                    AbstractConflictUIItem uiItem = c.getConflictUIItem();
                    if (uiItem.getConflictItem().getFullPath().endsWith(".gitkeep")) {
                        return GitMergeUtils
                                .getImageFromRegistry("/icons/folder.png", true); //$NON-NLS-1$
                    }
                    return uiItem.getIcon();
                }
                return super.getImage(element);
            }
        };
        col1LabelProvider.setFileNameMode(true);
        col1.setLabelProvider(col1LabelProvider);

        layout.addColumnData(new ColumnPixelData(20, false));
        TableViewerColumn col2 = new TableViewerColumn(viewer, SWT.RIGHT);
        col2.getColumn().setResizable(false);

        col2.setLabelProvider(new TalendStagingViewLabelProvider(this) {
            @Override
            public String getText(Object element) {
                return EMPTY_STRING;
            }

            @Override
            public Image getImage(Object element) {
                if (AbstractCommitUIItem.class.isInstance(element)) {
                    State state = AbstractCommitUIItem.class.cast(element).getState();
                    switch (state) {
                    case MISSING:
                        return IMAGE_DIFF_REMOVED;
                    case MODIFIED:
                    case MODIFIED_AND_ADDED:
                        return IMAGE_DIFF_MODIFIED;
                    case UNTRACKED:
                        return IMAGE_DIFF_ADDED;
                    }
                }
                return super.getImage(element);
            }

            @Override
            public String getToolTipText(Object element) {
                if (AbstractCommitUIItem.class.isInstance(element)) {
                    State state = AbstractCommitUIItem.class.cast(element).getState();
                    switch (state) {
                    case MISSING:
                        return "Removed";
                    case MODIFIED:
                    case MODIFIED_AND_ADDED:
                        return "Modified";
                    case UNTRACKED:
                        return "Added";
                    }
                }
                return EMPTY_STRING;
            }
        });

        TalendStagingViewContentProvider contentProvider = new TalendStagingViewContentProvider(this);
        contentProvider.setFileNameMode(getPreferenceStore().getBoolean("TalendStagingView.FileNameMode"));
        viewer.setContentProvider(contentProvider);

        table.addControlListener(ControlListener.controlResizedAdapter(e -> countDownExec(() -> resizeTable())));
        new Thread(() -> countDownExec(() -> resizeTable())).start();
        viewer.addOpenListener(event -> compareWith(event));
        viewer.setComparator(new StagingEntryComparator(!this.getSortCheckState(),
                getPreferenceStore().getBoolean("TalendStagingView.FileNameMode")));
        ColumnViewerToolTipSupport.enableFor(viewer, ToolTip.NO_RECREATE);
        return viewer;
    }

    private void countDownExec(Runnable runnable) {
        new Thread(() -> {
            try {
                latch.await(5L, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                ExceptionHandler.process(e);
            }
            asyncExec(runnable);
        }).start();
    }

    private void resizeTable() {
        if (this.isDisposed()) {
            return;
        }
        if (!this.getViewSite().getPage().isPartVisible(this)) {
            return;
        }
        Table table = changesViewer.getTable();
        TableColumn col1 = table.getColumn(0);
        TableColumn col2 = table.getColumn(1);
        int checkboxWidth = isWindows ? 0 : 20;
        int col2Width = col2.getWidth() == 0 ? 20 : col2.getWidth();
        int col1Width = table.getClientArea().width - col2Width - checkboxWidth;
        col1.setWidth(Math.max(300, col1Width));
    }

    private void resizeTable2() {
        if (this.isDisposed()) {
            return;
        }
        if (!this.getViewSite().getPage().isPartVisible(this)) {
            return;
        }
        Table table = changesViewer.getTable();
        TableColumn col1 = table.getColumn(0);
        TableColumn col2 = table.getColumn(1);
        int tableWidth = table.getSize().x;
        int tableHeight = table.getSize().y;
        int itemHeight = table.getItemHeight();
        TalendStagingViewContentProvider provider = getContentProvider(changesViewer);
        long realCount = 0L;
        if (showTechicalButton.getSelection()) {
            realCount = provider.getCount();
        } else {
            realCount = provider.getStagingEntries().stream().filter(item -> !this.isTechnical(item)).count();
        }
        long totalContentHeight = itemHeight * realCount;

        boolean countScroll = totalContentHeight > tableHeight;
        int checkboxWidth = isWindows ? 0 : 20;
        int scrollbarWidth = countScroll ? 15 : 0;
        int col2Width = col2.getWidth() == 0 ? 20 : col2.getWidth();
        int col1Width = tableWidth - col2Width - checkboxWidth - scrollbarWidth;
        col1.setWidth(Math.max(300, col1Width));
    }

    @Nullable
    private String getTextFrom(final IStructuredSelection selection) {
        Object[] selectionEntries = selection.toArray();
        if (selectionEntries.length <= 0) {
            return null;
        } else if (selectionEntries.length == 1) {
            return getPathFrom(selectionEntries[0]);
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < selectionEntries.length; i++) {
                String text = getPathFrom(selectionEntries[i]);
                if (text != null) {
                    if (i < selectionEntries.length - 1) {
                        sb.append(text).append(System.lineSeparator());
                    } else {
                        sb.append(text);
                    }
                }
            }
            return sb.toString();
        }
    }

    @Nullable
    private String getPathFrom(final Object obj) {
        if (obj instanceof AbstractCommitUIItem) {
            return ((AbstractCommitUIItem) obj).getViewPath();
        } else {
            return null;
        }
    }

    private void setStagingViewerInput(final StructuredViewer stagingViewer, final StagingViewUpdate newInput) {
        Control tree = stagingViewer.getControl();
        tree.setRedraw(false);
        Cursor oldCursor = tree.getCursor();
        tree.setCursor(tree.getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
        try {
            StagingViewUpdate oldInput = (StagingViewUpdate) stagingViewer.getInput();
            if (oldInput != null) {
                TalendStagingViewContentProvider contentProvider = getContentProvider(stagingViewer);
                ViewerComparator comparator = stagingViewer.getComparator();
                Map<String, Object> oldPaths = buildElementMap(stagingViewer, contentProvider, comparator);
                stagingViewer.setInput(newInput);
                updateSelection(stagingViewer, contentProvider, oldPaths,
                        buildElementMap(stagingViewer, contentProvider, comparator));
            } else {
                stagingViewer.setInput(newInput);
            }
        } finally {
            tree.setRedraw(true);
            tree.setCursor(oldCursor);
        }
    }

    private static Map<String, Object> buildElementMap(final Viewer stagingViewer,
            final TalendStagingViewContentProvider contentProvider, final ViewerComparator comparator) {
        Map<String, Object> result = new LinkedHashMap<>();
        Object[] elements = contentProvider.getElements(null);
        comparator.sort(stagingViewer, elements);
        for (Object element : elements) {
            visitElement(stagingViewer, contentProvider, comparator, element, result);
        }
        return result;
    }

    /**
     * @return returns whether the element will be visible.
     */
    private static boolean visitElement(final Viewer stagingViewer,
            final TalendStagingViewContentProvider contentProvider, final ViewerComparator comparator, final Object element,
            final Map<String, Object> paths) {
        boolean alreadyFound = false;
        if (element instanceof AbstractCommitUIItem) {
            AbstractCommitUIItem uiItem = (AbstractCommitUIItem) element;
            if (uiItem.isItemNode() && contentProvider.isInFilter(uiItem)) {
                paths.put(uiItem.getViewPath(), uiItem);
                alreadyFound = true;
                return true;
            }
            Object[] children = contentProvider.getChildren(uiItem);
            if (children == null || children.length <= 0) {
                return alreadyFound;
            }
            comparator.sort(stagingViewer, children);
            String pathString = uiItem.getViewPath();
            paths.put(pathString, uiItem);
            boolean hasVisibleChildren = false;
            for (Object child : children) {
                if (visitElement(stagingViewer, contentProvider, comparator, child, paths)) {
                    hasVisibleChildren = true;
                }
            }
            if (hasVisibleChildren) {
                return true;
            }
            paths.remove(pathString);
            return false;
        }
        return false;
    }

    private void updateSelection(ContentViewer stagingViewer, TalendStagingViewContentProvider contentProvider,
            final Map<String, Object> oldPaths, final Map<String, Object> newPaths) {
        Map<String, Object> addedPaths = new LinkedHashMap<>(newPaths);
        addedPaths.keySet().removeAll(oldPaths.keySet());
        if (!addedPaths.isEmpty()) {
            List<Object> newSelection = new ArrayList<>();
            Set<Object> elements = new LinkedHashSet<>(addedPaths.values());
            Set<Object> excludeChildren = new LinkedHashSet<>();
            for (Object element : elements) {
                if (!(element instanceof AbstractCommitUIItem)) {
                    continue;
                }
                AbstractCommitUIItem uiItem = (AbstractCommitUIItem) element;
                if (uiItem.isItemNode()) {
                    if (!excludeChildren.contains(uiItem.getParentUIItem())) {
                        newSelection.add(uiItem);
                    }
                }
                if (contentProvider.hasChildren(uiItem)) {
                    AbstractCommitUIItem parent = uiItem.getParentUIItem();
                    if (excludeChildren.contains(parent)) {
                        excludeChildren.add(uiItem);
                    } else if (elements.containsAll(contentProvider.getStagingEntriesFiltered(uiItem))) {
                        newSelection.add(uiItem);
                        excludeChildren.add(uiItem);
                    }
                }
            }
            stagingViewer.setSelection(new StructuredSelection(newSelection), true);

        } else {
            Map<String, Object> removedPaths = new LinkedHashMap<>(oldPaths);
            removedPaths.keySet().removeAll(newPaths.keySet());
            if (!removedPaths.isEmpty()) {
                Collection<Object> removedElements = removedPaths.values();
                Object firstRemovedElement = removedElements.iterator().next();
                Object parent = contentProvider.getParent(firstRemovedElement);
                Object candidate = null;
                boolean visitSubsequentSiblings = false;
                for (Object oldElement : oldPaths.values()) {
                    if (oldElement == firstRemovedElement) {
                        visitSubsequentSiblings = true;
                    }

                    if (!visitSubsequentSiblings) {
                        if (candidate == null || oldElement == parent || contentProvider.getParent(oldElement) == parent) {
                            candidate = oldElement;
                        }

                    } else {
                        if (removedElements.contains(oldElement)) {
                            // skip equivalent elements from removed paths
                            continue;
                        }

                        if (contentProvider.getParent(oldElement) == parent) {
                            // select next sibling
                            candidate = oldElement;
                            break;

                        } else if (candidate != null) {
                            // return last visible element from same level as
                            // original selection
                            break;
                        }
                    }
                }

                if (candidate == null && !newPaths.isEmpty()) {
                    // take first item if everything is deleted
                    candidate = newPaths.values().iterator().next();
                }
                if (candidate != null) {
                    stagingViewer.setSelection(new StructuredSelection(candidate), true);
                }
            }
        }
    }

    private IPreferenceStore getPreferenceStore() {
        return TalendGitMergeUIPlugin.getDefault().getPreferenceStore();
    }

    private TalendStagingViewContentProvider getContentProvider(final ContentViewer viewer) {
        return (TalendStagingViewContentProvider) viewer.getContentProvider();
    }

    private void compareWith(OpenEvent event) {
        IStructuredSelection selection = (IStructuredSelection) event.getSelection();
        if (!selection.isEmpty() && selection.getFirstElement() instanceof AbstractCommitUIItem) {
            AbstractCommitUIItem uiItem = (AbstractCommitUIItem) selection.getFirstElement();
            GitMergeUtils.openInCompareEditor(uiItem.getConflictUIItem());
        }
    }

    private void createPopupMenu(final ContentViewer viewer) {
        MenuManager menuMgr = new MenuManager();
        menuMgr.setRemoveAllWhenShown(true);
        Control control = viewer.getControl();
        control.setMenu(menuMgr.createContextMenu(control));
        menuMgr.addMenuListener(m -> {
            control.setFocus();
            IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
            if (selection.isEmpty()) {
                return;
            }
            List<AbstractCommitUIItem> allItems = getSelectedUIItems(selection);
            if (allItems.isEmpty()) {
                return;
            }

            AbstractCommitUIItem item = allItems.get(0);
            if (allItems.size() == 1 && canUseCompareEditor(item)) {
                menuMgr.add(new CompareAction(item));
            }

            if (allItems.stream().allMatch(this::fromCurrentProject)) {
                if (allItems.stream().map(AbstractCommitUIItem::getState).allMatch(
                        s -> s == AbstractCommitUIItem.State.MODIFIED || s == AbstractCommitUIItem.State.MISSING)) {
                    menuMgr.add(new ReplaceAction(selection, true));
                } else if (allItems.stream().map(AbstractCommitUIItem::getState)
                        .allMatch(s -> s == AbstractCommitUIItem.State.UNTRACKED)) {
                    menuMgr.add(new DeleteAction(selection));
                }
            }
            if (getContentProvider(changesViewer).getStagingEntries().stream().allMatch(this::fromCurrentProject)) {
                menuMgr.add(IGitUIProviderService.get().createResetAction("Reset all",
                        GitMergeUtils.getImageDiscriptor("/icons/unstage_all.png")));
            }
            AbstractConflictItem conflictItem = item.getConflictUIItem().getConflictItem();
            if (allItems.size() == 1 && fromCurrentProject(item) && (TalendConflictItem.class.isInstance(conflictItem)
                    || this.isSpecialTalendTypes(conflictItem.getFullPath()) || conflictItem.getFullPath().endsWith(".gitkeep"))) {
                Action showInAction = ShowInSwitch.create(conflictItem, this);
                if (showInAction != null) {
                    showInAction.setEnabled(item.getState() != AbstractCommitUIItem.State.MISSING);
                    menuMgr.add(showInAction);
                }
            }
        });
    }

    private boolean fromCurrentProject(AbstractCommitUIItem item) {
        try {
            String target = item.getConflictUIItem().getConflictItem().getProjectConflictManager().getConflictProject()
                    .getTechnicalLabel();
            String current = commitManager.getProject().getTechnicalLabel();
            return current.equals(target);
        } catch (Exception e) {
            return false;
        }
    }

    private boolean canUseCompareEditor(final Object obj) {
        if (obj instanceof AbstractCommitUIItem) {
            AbstractCommitUIItem uiItem = (AbstractCommitUIItem) obj;
            AbstractConflictUIItem conflictUIItem = uiItem.getConflictUIItem();
            if (conflictUIItem == null) {
                return false;
            }
            return conflictUIItem.canCompare();
        }
        return false;
    }

    public Presentation getPresentation() {
        return presentation;
    }

    public Pattern getFilterPattern() {
        return filterPattern;
    }

    public void refreshViewers() {
        syncExec(new Runnable() {

            @Override
            public void run() {
                refreshViewersInternal();
            }
        });
    }

    private void refreshViewersInternal() {
        changesViewer.refresh();
    }

    private void onDelete(IStructuredSelection selection) {
        Collection<AbstractCommitUIItem> selectedUIItems = getSelectedUIItems(selection);
        if (selectedUIItems.isEmpty()) {
            return;
        }
        if (!closeRelatedEditors(selectedUIItems, true)) {
            return;
        }
        Collection<ConflictFile> allConflictFiles = GitMergeUtils.getAllConflictFiles(selectedUIItems);

        boolean isDQ = RepositoryManagerHelper.isDQPerspective();
        JobUtil.scheduleUserWorkspaceJob(new IEGitOperation() {

            @Override
            public ISchedulingRule getSchedulingRule() {
                return null;
            }

            @Override
            public void execute(IProgressMonitor monitor) throws CoreException {
                DeletePathsOperation op = new DeletePathsOperation(GitMergeUtils.getFullPaths(allConflictFiles));
                op.execute(monitor);
            }
        }, UIText.DeletePathsOperationUI_DeleteFilesJobName, JobFamilies.DELETE, new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent event) {
                if (event.getResult().isOK()) {
                    refreshRepositoryView(isDQ);
                }
            }
        });

        List<IGitChangedFile> changedFiles = new LinkedList<>();
        allConflictFiles.stream().forEach(conflictFile -> {
            String path = conflictFile.getConflictPath();
            GitChangedFile changedFile = new GitChangedFile(path, path);
            changedFile.setChangeType(EGitChangeType.DELETE);
            changedFiles.add(changedFile);
        });

        try {
            GitHandler gitHandler = getCommitManager().getGitHandler();
            gitHandler.getGitRepositoryFactory().fireFileChangedEvent(gitHandler, changedFiles);
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
    }

    private void refreshRepositoryView(boolean isDQ) {
        if (isDQ) {
            Job job = new Job("Refresh DQ Repository View") {

                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    GitContentServiceProviderManager.getGitContentService().refresh();
                    return Status.OK_STATUS;
                }
            };
            job.schedule(1000L);
        } else {
            GitContentServiceProviderManager.getGitContentService().refresh();
        }
    }

    private List<AbstractCommitUIItem> getSelectedUIItems(IStructuredSelection selection) {
        return ((List<?>) selection.toList()).stream().filter(AbstractCommitUIItem.class::isInstance).map(AbstractCommitUIItem.class::cast)
                .distinct().collect(Collectors.toList());
    }

    private boolean closeRelatedEditors(Collection<AbstractCommitUIItem> uiItems, boolean askUser) {
        Map<AbstractCommitUIItem, Collection<IEditorPart>> editorMap = new HashMap<>();
        uiItems.stream().forEach(uiItem -> {
            Collection<IEditorPart> relatedEditorParts = getRelatedEditorParts(uiItem);
            if (relatedEditorParts != null && !relatedEditorParts.isEmpty()) {
                editorMap.put(uiItem, relatedEditorParts);
            }
        });
        if (editorMap.isEmpty()) {
            return true;
        }
        boolean agree = false;
        if (askUser) {
            agree = MessageDialog.openQuestion(DisplayUtils.getDefaultShell(false),
                    Messages.getString("StagingView.closeRelatedEditors.title"),
                    Messages.getString("StagingView.closeRelatedEditors.message"));
        } else {
            agree = true;
        }
        if (!agree) {
            return false;
        }
        // close the editors
        IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        editorMap.entrySet().forEach(entry -> {
            Collection<IEditorPart> editorParts = entry.getValue();
            editorParts.stream().forEach(editorPart -> activePage.closeEditor(editorPart, false));
        });
        return true;
    }

    private Collection<IEditorPart> getRelatedEditorParts(AbstractCommitUIItem uiItem) {
        Collection<IEditorPart> editorParts = new HashSet<>();
        IEditorReference[] editorRefs = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                .getEditorReferences();
        if (editorRefs == null || editorRefs.length == 0) {
            return editorParts;
        }
        AbstractConflictUIItem conflictUIItem = uiItem.getConflictUIItem();
        if (conflictUIItem == null) {
            return editorParts;
        }
        AbstractConflictItem conflictItem = conflictUIItem.getConflictItem();
        if (conflictItem == null) {
            return editorParts;
        }
        if (conflictItem instanceof TalendConflictItem) {
            Item item = ((TalendConflictItem) conflictItem).getSelfVersionItemFromImport();
            if (item == null) {
                item = (Item) conflictItem.getOthersVersionItem();
            }
            if (item == null) {
                return editorParts;
            }
            Property property = item.getProperty();
            if (property == null) {
                return editorParts;
            }
            Project project = ProjectManager.getInstance().getProject(item);
            String projectName = null;
            if (project != null) {
                projectName = project.getTechnicalLabel();
            }
            String id = property.getId();
            String version = property.getVersion();
            if (StringUtils.isBlank(id) || StringUtils.isBlank(version)) {
                return editorParts;
            }
            for (IEditorReference editorRef : editorRefs) {
                IEditorPart editor = editorRef.getEditor(false);
                if (editor != null) {
                    IEditorInput editorInput = editor.getEditorInput();
                    if (editorInput instanceof IRepositoryEditorInput) {
                        Item editorItem = ((IRepositoryEditorInput) editorInput).getItem();
                        if (editorItem != null) {
                            Property editorProperty = editorItem.getProperty();
                            if (editorProperty != null) {
                                Project editorProject = ProjectManager.getInstance().getProject(editorItem);
                                String editorProjectName = null;
                                if (editorProject != null) {
                                    editorProjectName = editorProject.getTechnicalLabel();
                                }
                                String editorId = editorProperty.getId();
                                String editorVersion = editorProperty.getVersion();
                                // can't get project when project is not open
                                if (projectName == null || editorProjectName == null
                                        || StringUtils.equals(projectName, editorProjectName)) {
                                    // same project too check id and version
                                    if (StringUtils.equals(id, editorId) && StringUtils.equals(version, editorVersion)) {
                                        editorParts.add(editor);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (ITDQRepositoryService.get() != null) {
                IEditorPart dqEditor = ITDQRepositoryService.get().getDQEditor(item);
                if (dqEditor != null) {
                    editorParts.add(dqEditor);
                }
            }
        }
        for (IEditorReference editorRef : editorRefs) {
            IEditorPart editor = editorRef.getEditor(false);
            if (editor != null) {
                IEditorInput editorInput = editor.getEditorInput();
                if (editorInput instanceof ITalendCompareEditorInput) {
                    AbstractConflictUIItem editorConflictUIItem = ((ITalendCompareEditorInput) editorInput).getConflictUIItem();
                    if (conflictUIItem == editorConflictUIItem) {
                        editorParts.add(editor);
                    }
                }
            }
        }
        return editorParts;
    }

    private void selectEntryForStaging(final AbstractCommitUIItem entry, Collection<AbstractCommitUIItem> addPaths,
            Collection<AbstractCommitUIItem> rmPaths) {
        State state = entry.getState();
        if (state == null) {
            return;
        }
        switch (state) {
        case MISSING:
        case MISSING_AND_CHANGED:
            rmPaths.addAll(getLeafNode(entry));
            break;
        case MODIFIED:
        case MODIFIED_AND_CHANGED:
        case MODIFIED_AND_ADDED:
        case UNTRACKED:
        case CONFLICTING:
            addPaths.addAll(getLeafNode(entry));
            break;
        }
    }

    private Collection<AbstractCommitUIItem> getLeafNode(AbstractCommitUIItem entry) {
        Collection<AbstractCommitUIItem> result = new HashSet<>();
        if (getPresentation() == Presentation.LIST) {
            result.add(entry);
        } else {
            // for tree
            result.addAll(MergeUtils.getAllCommitUIItemLeafNode(entry));
        }
        return result;
    }

    private boolean isValidRepo(final Repository repository) {
        if (repository != null && !repository.isBare() && repository.getWorkTree().exists()) {
            return true;
        }
        return false;
    }

    @Override
    public void clearView() {
        clearRepository(realRepository);
    }

    private void clearRepository(@Nullable final Repository repository) {
        realRepository = repository;
        currentRepository = repository;
        if (isDisposed()) {
            return;
        }
        StagingViewUpdate update = new StagingViewUpdate(Collections.emptyList());
        setStagingViewerInput(changesViewer, update);
        enableCommitWidgets(false);
        form.setText(Messages.getString("StagingView.title.notAvailable")); //$NON-NLS-1$
        changesViewer.setSelection(changesViewer.getSelection());
    }

    private void reload() {
        try {
            if (isDisposed()) {
                return;
            }
            CommitManager cm = getCommitManager();
            Repository repository = cm.getGitHandler().getRepository();
            if (repository == null) {
                asyncUpdate(() -> clearRepository(null));
                return;
            }

            if (!isValidRepo(repository)) {
                asyncUpdate(() -> clearRepository(repository));
                return;
            }
            realRepository = repository;
            currentRepository = repository;
            IndexDiffData indexDiff = cm.getIndexDiffData();
            boolean noConflicts = noConflicts(indexDiff);
            if (!noConflicts) {
                if (CommonsPlugin.isDebugMode()) {
                    ExceptionHandler.process(new CommitException("Cannot handle conflict"), Priority.WARN);
                }
                return;
            }

            reload(repository);
        } catch (Exception e) {
            ExceptionHandler.process(e);
            return;
        }
    }

    private void reload(Repository repository) {
        asyncUpdate(() -> updateView(repository));
    }

    private synchronized void updateView(Repository repository) {
        if (isDisposed()) {
            return;
        }
        CommitManager cm = getCommitManager();
        try {
            if (cm.getGitHandler().isMerging()) {
                return;
            }
        } catch (Exception e) {
            ExceptionHandler.process(e);
            return;
        }
        showTechicalButton.setSelection(false);
        setStagingViewerInput(changesViewer, new StagingViewUpdate(cm.getUnstagingUIItems()));

        changesViewer.setSelection(changesViewer.getSelection());

        resetSelection();
        form.setText(getRepsitoryTitle(repository));
        loadInitialState(new CommitHelper(currentRepository));
        enableCommitWidgets(true);
        updateCommitButtons();
        if (latch.getCount() > 0) {
            this.time = System.currentTimeMillis() - this.time;
            latch.countDown();
        }
    }

    private String getRepsitoryTitle(Repository repository) {
        if (GitProjectSettingsManager.instance().useManualCommitMode()) {
            return TalendGitLabels.getStyledLabelSafe(repository).toString();
        } else {
            return Messages.getString("StagingView.repositoryTitle.cannotUse");
        }
    }

    private static boolean noConflicts(final IndexDiffData indexDiff) {
        return indexDiff == null ? true : indexDiff.getConflicting().isEmpty();
    }

    private static boolean indexDiffAvailable(@Nullable final IndexDiffData indexDiff) {
        return indexDiff != null;
    }

    public void resetCommitMessageComponent() {
        if (currentRepository != null) {
            String commitMessage = commitMessageComponent.getCommitMessage();
            if (commitMessage.trim().length() > 0) {
                CommitMessageHistory.saveCommitHistory(commitMessage);
            }
            loadInitialState(new CommitHelper(currentRepository));
        }
    }

    private void loadInitialState(CommitHelper helper) {
        GitHandler gitHandler = GitHandlerFactory.getHandler(ProjectManager.getInstance().getCurrentProject());
        String authorName = gitHandler.getAuthorFullName();
        String authorEmail = gitHandler.getAuthorEmail();
        String committerName = gitHandler.getCommitterFullName();
        String committerEmail = gitHandler.getCommitterEmail();
        commitMessageComponent.resetState();
        commitMessageComponent.setAuthor(authorName + " <" + authorEmail + ">"); //$NON-NLS-1$ //$NON-NLS-2$
        commitMessageComponent.setCommitMessage(helper.getCommitMessage());
        commitMessageComponent.setCommitter(committerName + " <" + committerEmail + ">"); //$NON-NLS-1$ //$NON-NLS-2$
        commitMessageComponent.setHeadCommit(getCommitId(helper.getPreviousCommit()));
        commitMessageComponent.setCommitAllowed(helper.canCommit());
        commitMessageComponent.setCannotCommitMessage(helper.getCannotCommitMessage());

        commitMessageComponent.setDefaults();
        commitMessageComponent.updateUI();

    }

    private ObjectId getCommitId(RevCommit commit) {
        if (commit == null) {
            return ObjectId.zeroId();
        }
        return commit.getId();
    }

    private void commit(boolean pushUpstream, Button button) {
        button.setSelection(false);
        enableAllWidgets(false);
        blockUpdateWidget.set(true);
        IRepositoryView repView = RepositoryManagerHelper.findRepositoryView();
        IRepositoryService repositoryService = IRepositoryService.get();
        try {
            if (repositoryService != null) {
                repositoryService.setShouldCheckRepoViewCommonNavigatorDirty(repView, false);
            }
            if (hasDirtyEditors()) {
                MessageDialog.openWarning(DisplayUtils.getDefaultShell(), "Commit Warning",
                        "Save or close all unsaved editors before committing.");
                enableAllWidgets();
                return;
            }
        } finally {
            if (repositoryService != null) {
                repositoryService.setShouldCheckRepoViewCommonNavigatorDirty(repView, true);
            }
        }
        Set<AbstractCommitUIItem> addPaths = new HashSet<>();
        Set<AbstractCommitUIItem> rmPaths = new HashSet<>();
        Stream<AbstractCommitUIItem> stream;
        if (!this.showTechnicalFiles() && selectAllButton.getSelection()) {
            stream = getContentProvider(changesViewer).getStagingEntries().stream();
        } else {
            stream = Stream.of(changesViewer.getCheckedElements()).filter(AbstractCommitUIItem.class::isInstance)
                    .map(AbstractCommitUIItem.class::cast);
        }
        stream.filter(uiItem -> uiItem.isItemNode())
                .forEach(uiItem -> selectEntryForStaging(uiItem, addPaths, rmPaths));
        if (!isCommitPossible(addPaths, rmPaths)) {
            MessageDialog.openWarning(getSite().getShell(), "Commit Warning",
                    "No changed files selected.");
            enableAllWidgets();
            return;
        }
        if (!commitMessageComponent.checkCommitInfo()) {
            enableAllWidgets();
            summaryText.setFocus();
            return;
        }

        if (pushUpstream) {
            MessageDialog dlg = new MessageDialog(Display.getDefault().getActiveShell(),
                    Messages.getString("CommitAndPush.closeWarnTitle"), null,
                    Messages.getString("CommitAndPush.closeWarnMessage"),
                    MessageDialog.QUESTION_WITH_CANCEL,
                    new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0);
            if (dlg.open() != MessageDialog.OK) {
                enableAllWidgets();
                return;
            }
        }

        String commitMessage = commitMessageComponent.getCommitMessage();

        final CommitOperation commitOperation;
        try {
            commitOperation = new CommitOperation(currentRepository, commitMessageComponent.getAuthor(),
                    commitMessageComponent.getCommitter(), commitMessage);
        } catch (CoreException e) {
            Display.getDefault().asyncExec(() ->
            ExceptionMessageDialog.openError(DisplayUtils.getDefaultShell(false), Messages.getString("StagingView.exception.commit.title"),
                    Messages.getString("StagingView.exception.commit.message"), e));
            ExceptionHandler.process(e);
            enableAllWidgets();
            return;
        }
        commitOperation.setAmending(false);
        GpgConfig cfg = new GpgConfig(currentRepository.getConfig());
        if (cfg.isSignCommits()) {
            if (StringUtils.isEmpty(cfg.getSigningKey())) {
                commitOperation.setSign(false);
                CommonExceptionHandler.warn("commit.gpgsign is true while no user.signingkey found! Skip signing commit");
            } else {
                commitOperation.setSign(cfg.isSignCommits());
            }
        }

        boolean gerritMode = false;
        commitOperation.setComputeChangeId(gerritMode);

        PushMode pushMode = null;
        if (pushUpstream) {
            pushMode = gerritMode ? PushMode.GERRIT : PushMode.UPSTREAM;
        }

        final Consumer<IJobChangeEvent> afterJob = (event) -> asyncExec(() -> {
            enableAllWidgets();
            if (event.getResult().isOK()) {
                summaryText.setText(EMPTY_STRING);
                commentText.setText(EMPTY_STRING);
                resetSelection();
            }
        });
        CommitAndPushJob job = new CommitAndPushJob(commitManager, commitOperation)
                .addToIndex(addPaths)
                .removeFromIndex(rmPaths)
                .pushUpstream(pushMode)
                .afterJob(afterJob);

        if (!pushUpstream) {
            job.addJobChangeListener(new JobChangeAdapter() {

                @Override
                public void done(final IJobChangeEvent event) {
                    afterJob.accept(event);
                }
            });
        }

        schedule(job, true);

        CommitMessageHistory.saveCommitHistory(commitMessage);
    }

    private boolean hasDirtyEditors() {
        RepositorySaveableFilter filter = new RepositorySaveableFilter(currentRepository);
        SaveablesList saveablesList = (SaveablesList) PlatformUI.getWorkbench().getService(ISaveablesLifecycleListener.class);
        for (Saveable saveable : saveablesList.getOpenModels()) {
            if (saveable.isDirty()) {
                IWorkbenchPart[] parts = saveablesList.getPartsForSaveable(saveable);
                if (Stream.of(parts).anyMatch(part -> part.getClass().getSimpleName().equals("StandAloneTalendJavaEditor"))) {
                    return true;
                }
                if (filter.select(saveable, parts)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void schedule(final Job job, final boolean useRepositoryRule) {
        if (useRepositoryRule) {
            ISchedulingRule rule = GitSchedulingRuleManager.getInstance()
                    .getDefaultGitSchedulingRule(ProjectManager.getInstance().getCurrentProject());
            job.setRule(rule);
        }
        IWorkbenchSiteProgressService service = (IWorkbenchSiteProgressService) getSite()
                .getService(IWorkbenchSiteProgressService.class);
        if (service != null) {
            service.schedule(job, 0 /* now */, true /* use the half-busy cursor */);
        } else {
            job.schedule();
        }
    }

    private boolean isCommitPossible(Set<AbstractCommitUIItem> addPaths, Set<AbstractCommitUIItem> rmPaths) {
        if (addPaths.isEmpty() && rmPaths.isEmpty()) {
            return CommitHelper.isCommitWithoutFilesAllowed(currentRepository);
        } else {
            return true;
        }
    }

    @Override
    public void setFocus() {
        Table table = changesViewer.getTable();
        if (table.getItemCount() > 0 && !isAutoStageOnCommitEnabled()) {
            changesViewer.getControl().setFocus();
            return;
        }
        summaryText.setFocus();
    }

    private boolean isAutoStageOnCommitEnabled() {
        IPreferenceStore uiPreferences = getPreferenceStore();
        return uiPreferences.getBoolean("TalendStagingView.auto_stage_on_commit"); //$NON-NLS-1$
    }

    @Override
    public void dispose() {
        super.dispose();
        getSite().getService(IPartService.class).removePartListener(partListener);
        releaseResources();
        if (preferenceListener != null) {
            getPreferenceStore().removePropertyChangeListener(preferenceListener);
        }
        try {
            CommitManager.getInstance().setCommitViewListener(null);
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }

        IDialogSettings settings = getDialogSettings();
        settings.put(STORE_SORT_STATE, false);
        currentRepository = null;
        disposed = true;
    }

    private boolean isDisposed() {
        return disposed;
    }

    private static void syncExec(final Runnable runnable) {
        PlatformUI.getWorkbench().getDisplay().syncExec(runnable);
    }

    private void asyncExec(final Runnable runnable) {
        if (!isDisposed()) {
            PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
                if (!isDisposed()) {
                    runnable.run();
                }
            });
        }
    }

    public String getBranch() {
        try {
            return realRepository.getBranch();
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
        return EMPTY_STRING;
    }

    private void asyncUpdate(final Runnable runnable) {
        if (this.isDisposed()) {
            return;
        }
        Job update = new WorkbenchJob(Messages.getString("StagingView.loadJob")) { //$NON-NLS-1$

            public IStatus runInUIThread(IProgressMonitor monitor) {
                try {
                    runnable.run();
                    return Status.OK_STATUS;
                } catch (Exception e) {
                    return new Status(IStatus.ERROR, TalendGitMergeUIPlugin.getBundleId(),
                            e.getLocalizedMessage(), e);
                }
            }

            @Override
            public boolean shouldSchedule() {
                if (super.shouldSchedule() && !isDisposed()) {
                    return true;
                }
                return false;
            }

            @Override
            public boolean shouldRun() {
                if (super.shouldRun() && !isDisposed()) {
                    return true;
                }
                return false;
            }

            @Override
            public boolean belongsTo(Object family) {
                if (family == JobFamilies.STAGING_VIEW_RELOAD || super.belongsTo(family)) {
                    return true;
                }
                return false;
            }
        };
        update.setSystem(true);
        update.schedule();
    }

    @Override
    public void refresh() throws Exception {
        reload();
    }

    @Override
    public void enableView(boolean enable) throws Exception {
        enableAllWidgets(enable);
        if (enable) {
            if (realRepository != null) {
                form.setText(getRepsitoryTitle(realRepository));
            }
        } else {
            updateChangedFiles();
        }
    }

    public void onNavigating(Object selection) {

        new Thread(() -> countDownExec(() -> {
            showTechicalButton.setSelection(false);
            this.updateTechnicalButton();
            refreshViewersInternal();

            if (selection == null) {
                selectAllButton.setSelection(true);
                changesViewer.setAllChecked(true);
            } else if (Property.class.isInstance(selection)) {
                setSelectionChecked(Property.class.cast(selection));
            }
            summaryText.setFocus();
            updateChangedFiles();
            updateMessage();
            this.resizeTable();
        })).start();
    }

    private void setSelectionChecked(Property property) {
        TableItem[] tableItems = changesViewer.getTable().getItems();
        AbstractCommitUIItem targetNode = Stream.of(tableItems)
                .map(item -> AbstractCommitUIItem.class.cast(item.getData())).filter(node -> {
                    AbstractConflictItem conflictItem = node.getConflictUIItem().getConflictItem();
                    if (TalendConflictItem.class.isInstance(conflictItem)) {
                        Item item = TalendConflictItem.class.cast(conflictItem).getSelfVersionItemFromImport();
                        if (item == null) {
                            item = (Item) conflictItem.getOthersVersionItem();
                        }
                        if (item != null && item.getProperty().getId().equals(property.getId())
                                && item.getProperty().getVersion().equals(property.getVersion())) {
                            return true;
                        }
                    }
                    return false;
                }).findFirst().orElse(null);
        if (targetNode != null) {
            changesViewer.setAllChecked(false);
            changesViewer.setChecked(targetNode, true);
            selectAllButton.setSelection(tableItems.length == 1);
        }
    }

    public static class StagingViewUpdate {

        Collection<AbstractCommitUIItem> changedResources;

        StagingViewUpdate(final Collection<AbstractCommitUIItem> theChanges) {
            this.changedResources = theChanges;
        }

        public Collection<AbstractCommitUIItem> getChangedResources() {
            return changedResources;
        }
    }

    private class StagingEntryComparator extends ViewerComparator {

        private boolean alphabeticSort;

        private Comparator<String> comparator;

        private boolean fileNamesFirst;

        private StagingEntryComparator(final boolean alphabeticSort, final boolean fileNamesFirst) {
            this.alphabeticSort = alphabeticSort;
            setFileNamesFirst(fileNamesFirst);
            this.comparator = CommonUtils.STRING_ASCENDING_COMPARATOR;
        }

        public boolean isFileNamesFirst() {
            return fileNamesFirst;
        }

        public void setFileNamesFirst(boolean fileNamesFirst) {
            this.fileNamesFirst = fileNamesFirst;
        }

        private boolean isAlphabeticSort() {
            return alphabeticSort;
        }

        @Override
        public int category(final Object element) {
            AbstractCommitUIItem TalendStagingEntry = getStagingEntry(element);
            if (isAlphabeticSort() || TalendStagingEntry == null) {
                if (!isTechnical(TalendStagingEntry)) {
                    return 1;
                }
                return super.category(element);
            } else {
                return getState(TalendStagingEntry);
            }
        }

        @Override
        public int compare(Viewer viewer, Object e1, Object e2) {
            int cat1 = category(e1);
            int cat2 = category(e2);
            if (cat1 != cat2) {
                return cat1 - cat2;
            }
            String name1 = getStagingEntryText(e1);
            String name2 = getStagingEntryText(e2);
            return comparator.compare(name1, name2);
        }

        private String getStagingEntryText(final Object element) {
            String text = EMPTY_STRING;
            AbstractCommitUIItem TalendStagingEntry = getStagingEntry(element);
            if (TalendStagingEntry != null) {
                // sort "/" before everything else so a/b sorts before a_c
                text = TalendStagingEntry.getViewPath().replace('/', '\u0001');
                if (isFileNamesFirst()) {
                    text = TalendStagingEntry.getConflictUIItem().getDisplayLabel() + '\u0001' + text;
                }
            }
            return text;
        }

        @Nullable
        private AbstractCommitUIItem getStagingEntry(final Object element) {
            AbstractCommitUIItem entry = null;
            if (element instanceof AbstractCommitUIItem) {
                entry = (AbstractCommitUIItem) element;
            }
            if (element instanceof TreeItem) {
                TreeItem item = (TreeItem) element;
                if (item.getData() instanceof AbstractCommitUIItem) {
                    entry = (AbstractCommitUIItem) item.getData();
                }
            }
            return entry;
        }

        private int getState(final AbstractCommitUIItem entry) {
            State state = entry.getState();
            if (state == null) {
                return super.category(entry);
            }
            switch (state) {
            case CONFLICTING:
                return 1;
            case MODIFIED:
                return 2;
            case MODIFIED_AND_ADDED:
                return 3;
            case MODIFIED_AND_CHANGED:
                return 4;
            case ADDED:
                return 5;
            case CHANGED:
                return 6;
            case MISSING:
                return 7;
            case MISSING_AND_CHANGED:
                return 8;
            case REMOVED:
                return 9;
            case UNTRACKED:
                return 10;
            default:
                return super.category(entry);
            }
        }
    }

    private class DeleteAction extends Action {

        private final IStructuredSelection selection;

        DeleteAction(final IStructuredSelection selection) {
            super(Messages.getString("StagingView.deleteItemMenuLabel"), //$NON-NLS-1$
                    GitMergeUtils.getImageDiscriptor("/icons/delete.png")); //$NON-NLS-1$
            this.selection = selection;
        }

        @Override
        public void run() {
            onDelete(selection);
        }

    }

    private class ReplaceAction extends Action {

        IStructuredSelection selection;

        private final boolean headRevision;

        private List<ConflictFile> untrackedFiles = new ArrayList<>();

        ReplaceAction(final IStructuredSelection selection, final boolean headRevision) {
            super("Reset", GitMergeUtils.getImageDiscriptor("/icons/unstage.png")); //$NON-NLS-1$
            this.selection = selection;
            this.headRevision = headRevision;
        }

        private void getSelectedFiles(@NonNull final List<AbstractCommitUIItem> files) {
            for (final Iterator<?> iterator = selection.iterator(); iterator.hasNext();) {
                final Object selectedItem = iterator.next();

                if (selectedItem instanceof AbstractCommitUIItem) {
                    final AbstractCommitUIItem uiItem = (AbstractCommitUIItem) selectedItem;
                    files.addAll(getLeafNode(uiItem));
                }
            }
        }

        private void replaceWith(@NonNull final List<AbstractCommitUIItem> files) {
            final Repository repository = currentRepository;
            if (files.isEmpty() || repository == null) {
                return;
            }
            if (!closeRelatedEditors(files, false)) {
                return;
            }
            boolean head = headRevision;
            boolean isDQ = RepositoryManagerHelper.isDQPerspective();
            Job replaceJob = new Job(getText()) {

                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    doReplace(monitor, files, head);
                    return Status.OK_STATUS;
                }
            };
            replaceJob.addJobChangeListener(new JobChangeAdapter() {
                @Override
                public void done(IJobChangeEvent event) {
                    refreshRepositoryView(isDQ);
                }
            });
            replaceJob.schedule();
        }

        public void doReplace(IProgressMonitor monitor, List<AbstractCommitUIItem> files, boolean head) {
            ISchedulingRule rule = GitSchedulingRuleManager.getInstance()
                    .getDefaultGitSchedulingRule(ProjectManager.getInstance().getCurrentProject());
            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            Collection<String> refreshFiles = new HashSet<>();
            try {
                Collection<ConflictFile> allConflictFiles = GitMergeUtils.getAllConflictFiles(files);
                workspace.run(new IWorkspaceRunnable() {

                    @Override
                    public void run(IProgressMonitor monitor) throws CoreException {
                        try {
                            Collection<AbstractConflictItem> items = new HashSet<>();
                            files.stream().forEach(uiItem -> {
                                AbstractConflictUIItem conflictUIItem = uiItem.getConflictUIItem();
                                if (conflictUIItem == null) {
                                    return;
                                }
                                AbstractConflictItem conflictItem = conflictUIItem.getConflictItem();
                                if (conflictItem != null) {
                                    items.add(conflictItem);
                                }
                            });
                            items.forEach(item -> item.getConflictFiles().stream()
                                    .filter(cf -> cf.getCommitFileStatus() == CommitFileStatus.UNTRACKED)
                                    .forEach(cf -> untrackedFiles.add(cf)));
                            if (head) {
                                GitOperationUtils.replaceWithHead(getCommitManager().getGitHandler(), items);
                            } else {
                                GitOperationUtils.replaceWithIndex(getCommitManager().getGitHandler(), items);
                            }
                            if (!untrackedFiles.isEmpty()) {
                                List<IPath> fullPaths = untrackedFiles.stream().map(cf -> {
                                    try {
                                        return new Path(cf.getSelfVersionFile().getCanonicalPath());
                                    } catch (IOException e) {
                                    }
                                    return null;
                                }).filter(Objects::nonNull).collect(Collectors.toList());
                                DeletePathsOperation op = new DeletePathsOperation(fullPaths);
                                op.execute(monitor);
                            }
                        } catch (Exception e) {
                            ExceptionHandler.process(
                                    new Exception(Messages.getString("StagingView.checkoutFailed"), e)); //$NON-NLS-1$
                        }
                    }
                }, rule, 2, monitor);
                Collection<IGitChangedFile> changedFiles = new LinkedList<>();
                allConflictFiles.stream().forEach(conflictFile -> {
                    String path = conflictFile.getConflictPath();
                    refreshFiles.add(path);
                    GitChangedFile changedFile = new GitChangedFile(path, path);
                    changedFile.setChangeType(EGitChangeType.MODIFY);
                    changedFiles.add(changedFile);
                });
                untrackedFiles.stream().forEach(conflictFile -> {
                    String path = conflictFile.getConflictPath();
                    GitChangedFile changedFile = new GitChangedFile(path, path);
                    changedFile.setChangeType(EGitChangeType.DELETE);
                    changedFiles.add(changedFile);
                });
                GitHandler gitHandler = getCommitManager().getGitHandler();
                gitHandler.getGitRepositoryFactory().fireFileChangedEvent(gitHandler, changedFiles);
            } catch (Exception e) {
                ExceptionHandler.process(new Exception(Messages.getString("StagingView.checkoutFailed"), e)); //$NON-NLS-1$
            } finally {
                if (!refreshFiles.isEmpty()) {
                    try {
                        getCommitManager().getGitHandler().getIndexDiffCacheEntry().refreshFiles(refreshFiles);
                    } catch (Exception e) {
                        ExceptionHandler.process(e);
                    }
                }
            }
        }

        @Override
        public void run() {
            String launchName = LaunchFinder.getRunningLaunchConfiguration(
                    Collections.singleton(getCurrentRepository()), null);
            String additMsg = EMPTY_STRING;
            if (launchName != null) {
                additMsg = "\n\n" + Messages.getString("StagingView.LaunchFinder.RunningLaunchMessage", launchName); //$NON-NLS-1$ //$NON-NLS-2$
            }

            String question = Messages.getString(
                    "StagingView.DiscardChangesAction.confirmActionMessage2", additMsg);

            MessageDialog dlg = new MessageDialog(form.getShell(), Messages
                    .getString("StagingView.DiscardChangesAction.confirmActionTitle"), null, //$NON-NLS-1$
                    question, MessageDialog.QUESTION_WITH_CANCEL,
                    new String[] {
                            Messages.getString(
                                    "StagingView.DiscardChangesAction.discardChangesButtonText"), //$NON-NLS-1$
                            IDialogConstants.CANCEL_LABEL },
                    0);
            if (dlg.open() != Window.OK) {
                return;
            }
            List<AbstractCommitUIItem> files = new ArrayList<>();
            getSelectedFiles(files);
            replaceWith(files);

            resetSelection();
        }
    }

    private class CompareAction extends Action {

        private AbstractCommitUIItem item;

        CompareAction(final AbstractCommitUIItem item) {
            super("Compare", GitMergeUtils.getImageDiscriptor("/icons/compare_view.png"));
            this.item = item;
        }

        @Override
        public void run() {
            GitMergeUtils.openInCompareEditor(item.getConflictUIItem());
        }

    }
}
