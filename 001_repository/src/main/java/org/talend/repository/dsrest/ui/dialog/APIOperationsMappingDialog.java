/*
 * Builds and runs a modal SWT window that pairs a component name with each operation of a loaded
 * OpenAPI contract, and with each operation a diff marks as removed. The constructor indexes the
 * diff entries, the current bindings and the new contract's operations. It then builds a two-level
 * tree of path groups and operation rows, creates the widgets, and fills each row with a default
 * component. The filter combos and the search field only change filter fields and refresh the
 * viewer, while custom paint listeners draw the status, component and security badges. Callers
 * construct the object and call open(), which blocks in its own event loop until the window
 * closes, then read isConfirmed() and getNewBindings().
 */
package org.talend.repository.dsrest.ui.dialog;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.Operation;
import io.swagger.v3.oas.models.PathItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.talend.apifirst.core.diff.ApiDiffEntry;
import org.talend.apifirst.core.diff.ChangeImpact;
import org.talend.apifirst.core.diff.DiffStatus;
import org.talend.apifirst.core.model.OperationKey;
import org.talend.apifirst.core.security.OpenApiSecurityAnalyzer;
import org.talend.designer.core.apifirst.security.ApiSecurityRuntimeReadinessAnalyzer;
import org.talend.repository.dsrest.apifirst.model.OperationToComponentBind;

/**
 * Dialog for assigning components to API operations:
 *  - Filters at top (search, status, method, impact, security)
 *  - Dedicated Status column
 *  - Effective security column, showing "current -> loaded" badges when security changed
 *  - Compatibility column opening a details dialog, Diff column opening the operation diff
 *  - Separate Security tab with the security overview
 */
public final class APIOperationsMappingDialog {

    /**
     * Sentinel stored in selectedComponent for rows that get no component. It is shown as
     * "Ignore", and because it starts with '<' it is never counted as a used name.
     */
    public static final String COMPONENT_NONE = "<NONE>";
    /**
     * Sentinel for rows whose component should be created. It is shown as "Create new" and offered
     * only for rows that are not REMOVED.
     */
    public static final String COMPONENT_NEW  = "<NEW>";

    private static final String DIALOG_TITLE = "Assign components to operations";
    /**
     * Preferred initial size. open() shrinks it to the monitor's client area minus SCREEN_MARGIN
     * on each side.
     */
    private static final int DIALOG_WIDTH = 1540;
    private static final int DIALOG_HEIGHT = 975;
    /**
     * Minimum shell size. open() caps it by the initial size, so the minimum never exceeds what
     * fits on the monitor.
     */
    private static final int MIN_DIALOG_WIDTH = 720;
    private static final int MIN_DIALOG_HEIGHT = 480;
    /**
     * Serves both as the shell layout's horizontal margin and as the gap open() keeps from each
     * monitor edge.
     */
    private static final int SCREEN_MARGIN = 24;

    /**
     * When the shell area is smaller than this, the scrolled composite shows scroll bars instead
     * of shrinking the tabs further.
     */
    private static final int CONTENT_SCROLL_THRESHOLD_WIDTH = 1260;
    private static final int CONTENT_SCROLL_THRESHOLD_HEIGHT = 600;

    /**
     * Pixels taken off the tree's client width before columns are fitted, so the summed widths
     * stay just under the visible area.
     */
    private static final int COLUMN_WIDTH_RESERVE = 4;
    /**
     * Seven entries, one per column in creation order. The preferred widths sum to 1330 and the
     * minimums to 940, leaving 390 flexible pixels that resizeOperationColumns shares out.
     */
    private static final int[] OPERATIONS_COLUMN_PREFERRED_WIDTHS = {
            150, 270, 105, 195, 210, 310, 90
    };
    private static final int[] OPERATIONS_COLUMN_MINIMUM_WIDTHS = {
            110, 180, 85, 140, 150, 210, 65
    };

    /**
     * These indexes must match the creation order in createOperationsColumns, because the paint
     * and mouse listeners compare event column indexes against them.
     */
    private static final int STATUS_COLUMN_INDEX = 2;
    private static final int COMPONENT_COLUMN_INDEX = 3;
    private static final int EFFECTIVE_SECURITY_COLUMN_INDEX = 4;
    private static final int DIFF_COLUMN_INDEX = 6;

    // UI
    private final Shell shell;
    /**
     * Assigned only after the shell and top panels exist, so refreshViewer returns early while it
     * is still null.
     */
    private TreeViewer viewer;

    // In/out
    private final List<ApiDiffEntry> diffs;
    /**
     * Read only to build currentComponentByKey, where the first binding for each operation key
     * wins.
     */
    private final List<OperationToComponentBind> currentBindings;
    private final List<String> allComponentNames;
    private final OpenAPI oldApi;
    private final OpenAPI newApi;
    private final SecurityProfileBindingProvider securityProfileBindingProvider;
    /**
     * Computed once from both contracts. It feeds the security column, the security filter, the
     * compatibility text and the Security tab.
     */
    private final OpenApiSecurityAnalyzer.SecurityAnalysis securityAnalysis;

    /**
     * Set to true only by the OK button. Every other way of closing leaves it false.
     */
    private boolean confirmed;

    // Modes / filters
    private boolean manualAssigningEnabled;

    /**
     * "All" disables a filter. Otherwise statusFilter and impactFilter hold enum constant names,
     * methodFilter holds an upper-case method, and securityFilter holds a category label or
     * "Changed". searchText is always trimmed and lower-cased.
     */
    private String statusFilter = "All";
    private String impactFilter = "All";
    private String methodFilter = "All";
    private String securityFilter = "All";
    private String searchText = "";

    // Indexes
    private final Map<OperationKey, ApiDiffEntry> diffByKey;
    /**
     * Previous component per operation key. It supplies defaults and the name shown on removed
     * rows, and edits in the dialog never change it.
     */
    private final Map<OperationKey, String> currentComponentByKey;
    /**
     * Operations of the new contract only, keyed by path and upper-case method name. It supplies
     * the tree's keys, and the operationId and summary used in search and details.
     */
    private final Map<OperationKey, Operation> newOperationByKey;

    // Tree model
    private final List<EntityNode> treeInput;

    // Resources
    private Font monoFont;
    /**
     * The tree's base font. Every column's label provider overrides it with monoFont.
     */
    private Font monoBoldFont;
    /**
     * System font scaled by 1.5, used only for the glyph beside the info message in the mode
     * panel.
     */
    private Font infoIconFont;

    /**
     * Method colors fill the small marker squares in the Operation column. Any other method gets
     * the system dark gray.
     */
    private Color methodGetColor;
    private Color methodPostColor;
    private Color methodPutColor;
    private Color methodPatchColor;
    private Color methodDeleteColor;

    /**
     * Badge fills for the Status and Component cells and for the "Removed" security badge.
     */
    private Color neutralBadgeBg;
    private Color changedBadgeBg;
    private Color createNewBadgeBg;
    private Color breakingBadgeBg;

    /**
     * Security badge fills, chosen by getSecurityBackground from each effective security
     * requirement.
     */
    private Color publicSecurityBg;
    private Color basicSecurityBg;
    private Color jwtSecurityBg;
    private Color apiKeySecurityBg;
    private Color multipleSecurityBg;
    private Color unsupportedSecurityBg;

    /**
     * Method marker images created lazily, keyed "method:" plus the upper-case method, and
     * disposed together with the shell.
     */
    private final Map<String, Image> methodMarkerImages = new HashMap<>();

    // ------------------------------------------------------------
    // Model
    // ------------------------------------------------------------
    private static final class EntityNode {
        /**
         * label is a path's first segment, or "(root)". children are sorted by path and then
         * method, and never change after buildTreeInput.
         */
        final String label;
        final List<OpNode> children = new ArrayList<>();
        EntityNode(String label) { this.label = label; }
        @Override public String toString() { return label; }
    }

    /**
     * One operation row. Every field except selectedComponent is fixed. selectedComponent is
     * rewritten by default recomputation and by the cell editor, and getNewBindings reads it.
     */
    private static final class OpNode {
        final EntityNode parent;
        final OperationKey key;
        final DiffStatus status;
        final ChangeImpact impact;
        final List<String> reasons;

        String selectedComponent;

        OpNode(EntityNode parent, OperationKey key, DiffStatus status, ChangeImpact impact, List<String> reasons) {
            this.parent = parent;
            this.key = key;
            // Null status and impact fall back to SAME and NONE, so later code can call name() and
            // compare them without null checks. List.copyOf throws NullPointerException on null
            // reason elements.
            this.status = status != null ? status : DiffStatus.SAME;
            this.impact = impact != null ? impact : ChangeImpact.NONE;
            this.reasons = reasons != null ? List.copyOf(reasons) : List.of();
        }
    }

    // ------------------------------------------------------------
    // Tree provider
    // ------------------------------------------------------------
    private static final class ApiTreeContentProvider implements ITreeContentProvider {
        /**
         * The top level is the input list of EntityNode objects. Any other input yields no rows.
         */
        @Override public Object[] getElements(Object inputElement) {
            if (inputElement instanceof List<?>) return ((List<?>) inputElement).toArray();
            return new Object[0];
        }
        @Override public Object[] getChildren(Object parentElement) {
            if (parentElement instanceof EntityNode) return ((EntityNode) parentElement).children.toArray();
            return new Object[0];
        }
        /**
         * Operation rows report their group so the viewer can expand to them. Groups are roots and
         * return null.
         */
        @Override public Object getParent(Object element) {
            if (element instanceof OpNode) return ((OpNode) element).parent;
            return null;
        }
        @Override public boolean hasChildren(Object element) {
            if (element instanceof EntityNode) return !((EntityNode) element).children.isEmpty();
            return false;
        }
    }

    // ------------------------------------------------------------
    // Constructor
    // ------------------------------------------------------------
    public APIOperationsMappingDialog(Display display,
                                      List<ApiDiffEntry> diffs,
                                      List<OperationToComponentBind> currentBindings,
                                      List<String> allComponentNames,
                                      OpenAPI newApi) {
        // Delegates with no old contract and no security profile provider.
        this(display, diffs, currentBindings, allComponentNames, null, newApi, null);
    }

    public APIOperationsMappingDialog(Display display,
                                      List<ApiDiffEntry> diffs,
                                      List<OperationToComponentBind> currentBindings,
                                      List<String> allComponentNames,
                                      OpenAPI oldApi,
                                      OpenAPI newApi) {
        // Delegates without a security profile provider, which is passed on to the Security tab
        // control as null.
        this(display, diffs, currentBindings, allComponentNames, oldApi, newApi, null);
    }

    public APIOperationsMappingDialog(Display display,
                                      List<ApiDiffEntry> diffs,
                                      List<OperationToComponentBind> currentBindings,
                                      List<String> allComponentNames,
                                      OpenAPI oldApi,
                                      OpenAPI newApi,
                                      SecurityProfileBindingProvider securityProfileBindingProvider) {
        // Null lists become empty immutable lists, so the streams and loops below need no null
        // checks.
        this.diffs = diffs != null ? diffs : List.of();
        this.currentBindings = currentBindings != null ? currentBindings : List.of();
        this.allComponentNames = allComponentNames != null ? allComponentNames : List.of();
        this.oldApi = oldApi;
        this.newApi = newApi;
        this.securityProfileBindingProvider = securityProfileBindingProvider;
        this.securityAnalysis = new OpenApiSecurityAnalyzer().analyze(oldApi, newApi);

        // Null entries are skipped. When two diffs share an operation key, the merge function
        // keeps the first.
        this.diffByKey = this.diffs.stream()
                .filter(Objects::nonNull)
                .collect(Collectors.toMap(
                        ApiDiffEntry::getOperationKey,
                        Function.identity(),
                        (a, b) -> a
                ));

        // Bindings without a key are dropped, and duplicate keys keep the first binding's
        // component.
        this.currentComponentByKey = this.currentBindings.stream()
                .filter(Objects::nonNull)
                .filter(b -> b.getOperationKey() != null)
                .collect(Collectors.toMap(
                        OperationToComponentBind::getOperationKey,
                        OperationToComponentBind::getComponent,
                        (a, b) -> a
                ));

        // This index must exist before buildTreeInput runs, since that method reads both
        // newOperationByKey and diffByKey.
        this.newOperationByKey = indexOperations(this.newApi);
        this.treeInput = buildTreeInput();

        // Parented to the display's active shell, which may be null. In that case open() sizes and
        // centres against the primary monitor.
        this.shell = new Shell(display.getActiveShell(), SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
        this.shell.setText(DIALOG_TITLE);
        GridLayout shellLayout = new GridLayout(1, false);
        shellLayout.marginWidth = SCREEN_MARGIN;
        shellLayout.marginHeight = 18;
        shellLayout.verticalSpacing = 16;
        this.shell.setLayout(shellLayout);

        // Fonts and colors must exist before the panels and tree are built, because
        // createAssignmentModePanel and createOperationsTree apply them to widgets.
        initResources();

        // With both expand flags set, the tab folder fills the scroller until the shell falls
        // below the minimum size set further down.
        ScrolledComposite contentScroller = new ScrolledComposite(this.shell, SWT.H_SCROLL | SWT.V_SCROLL);
        contentScroller.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        contentScroller.setExpandHorizontal(true);
        contentScroller.setExpandVertical(true);

        TabFolder tabs = new TabFolder(contentScroller, SWT.NONE);
        contentScroller.setContent(tabs);

        Composite operationsTab = createTab(tabs, "Operations");
        createAssignmentModePanel(operationsTab);
        // getMethodFilterItems, called from here, reads treeInput, so the tree model must already
        // be built.
        createFilterPanel(operationsTab);

        // The viewer field must be set before createOperationsColumns, which attaches every column
        // to it.
        this.viewer = createOperationsTree(operationsTab);
        createOperationsColumns();

        this.viewer.setContentProvider(new ApiTreeContentProvider());
        // The input is the same list whose nodes are edited in place, so a refresh re-reads
        // selectedComponent without rebuilding the model.
        this.viewer.setInput(treeInput);
        this.viewer.expandAll();
        installFilters();

        Composite securityTab = createTab(tabs, "Security");
        // The Security tab is driven by the same analysis object as the operations table.
        new APISecurityOverviewControl(securityTab, securityAnalysis, securityProfileBindingProvider);

        contentScroller.setMinSize(CONTENT_SCROLL_THRESHOLD_WIDTH, CONTENT_SCROLL_THRESHOLD_HEIGHT);

        // The button bar is a child of the shell, not of the scroller, so OK and Cancel stay
        // visible when the content scrolls.
        createButtonsForButtonBar(this.shell);
        // manualAssigningEnabled starts false, so this call replaces the NONE placeholders from
        // buildTreeInput with computed defaults before the first refresh.
        recomputeDefaultsIfNeeded();
        refreshViewer();
    }

    /**
     * Each tab page is a margin-free single-column composite that its TabItem shows when selected.
     */
    private Composite createTab(TabFolder tabs, String title) {
        TabItem item = new TabItem(tabs, SWT.NONE);
        item.setText(title);

        Composite content = new Composite(tabs, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 12;
        content.setLayout(layout);
        item.setControl(content);
        return content;
    }

    // ------------------------------------------------------------
    // Resources
    // ------------------------------------------------------------
    private void initResources() {
        Display d = shell.getDisplay();
        Font base = d.getSystemFont();
        // The monospace fonts are one point larger than the height of the system font's first
        // FontData.
        int size = base.getFontData()[0].getHeight() + 1;

        // Candidates are tried in list order. The first one installed as a scalable font is used.
        String monoName = pickMonospaceFontName(d, List.of(
                "Consolas", "Courier New", "Cascadia Mono", "Monospaced"
        ));

        monoFont = new Font(d, monoName, size, SWT.NORMAL);
        monoBoldFont = new Font(d, monoName, size, SWT.BOLD);
        // Scaled from the shell's font, not from the system font used above.
        infoIconFont = createScaledFont(d, shell.getFont(), 1.5f);

        methodGetColor = new Color(d, new RGB(0, 137, 68));
        methodPostColor = new Color(d, new RGB(239, 108, 0));
        methodPutColor = new Color(d, new RGB(21, 101, 192));
        methodPatchColor = new Color(d, new RGB(94, 53, 177));
        methodDeleteColor = new Color(d, new RGB(216, 27, 96));

        neutralBadgeBg = new Color(d, new RGB(230, 230, 230));
        changedBadgeBg = new Color(d, new RGB(232, 240, 254));
        createNewBadgeBg = new Color(d, new RGB(218, 244, 226));
        breakingBadgeBg = new Color(d, new RGB(255, 224, 224));

        publicSecurityBg = new Color(d, new RGB(220, 247, 226));
        basicSecurityBg = new Color(d, new RGB(220, 235, 252));
        jwtSecurityBg = new Color(d, new RGB(235, 225, 252));
        apiKeySecurityBg = new Color(d, new RGB(218, 244, 240));
        multipleSecurityBg = new Color(d, new RGB(255, 239, 204));
        unsupportedSecurityBg = new Color(d, new RGB(255, 224, 224));

        // Every font, color and cached marker image created for this dialog is released when the
        // shell is disposed, whether it closes through OK, Cancel or the window frame.
        shell.addListener(SWT.Dispose, e -> {
            disposeCachedImages();
            if (monoFont != null && !monoFont.isDisposed()) monoFont.dispose();
            if (monoBoldFont != null && !monoBoldFont.isDisposed()) monoBoldFont.dispose();
            if (infoIconFont != null && !infoIconFont.isDisposed()) infoIconFont.dispose();

            if (methodGetColor != null && !methodGetColor.isDisposed()) methodGetColor.dispose();
            if (methodPostColor != null && !methodPostColor.isDisposed()) methodPostColor.dispose();
            if (methodPutColor != null && !methodPutColor.isDisposed()) methodPutColor.dispose();
            if (methodPatchColor != null && !methodPatchColor.isDisposed()) methodPatchColor.dispose();
            if (methodDeleteColor != null && !methodDeleteColor.isDisposed()) methodDeleteColor.dispose();
            if (neutralBadgeBg != null && !neutralBadgeBg.isDisposed()) neutralBadgeBg.dispose();
            if (changedBadgeBg != null && !changedBadgeBg.isDisposed()) changedBadgeBg.dispose();
            if (createNewBadgeBg != null && !createNewBadgeBg.isDisposed()) createNewBadgeBg.dispose();
            if (breakingBadgeBg != null && !breakingBadgeBg.isDisposed()) breakingBadgeBg.dispose();
            if (publicSecurityBg != null && !publicSecurityBg.isDisposed()) publicSecurityBg.dispose();
            if (basicSecurityBg != null && !basicSecurityBg.isDisposed()) basicSecurityBg.dispose();
            if (jwtSecurityBg != null && !jwtSecurityBg.isDisposed()) jwtSecurityBg.dispose();
            if (apiKeySecurityBg != null && !apiKeySecurityBg.isDisposed()) apiKeySecurityBg.dispose();
            if (multipleSecurityBg != null && !multipleSecurityBg.isDisposed()) multipleSecurityBg.dispose();
            if (unsupportedSecurityBg != null && !unsupportedSecurityBg.isDisposed()) unsupportedSecurityBg.dispose();
        });
    }

    /**
     * Collects the names of installed scalable fonts and returns the first candidate found among
     * them. If none match, it returns the system font's name, which need not be monospace.
     */
    private static String pickMonospaceFontName(Display d, List<String> candidates) {
        Set<String> names = new HashSet<>();
        for (FontData fd : d.getFontList(null, true)) {
            if (fd != null && fd.getName() != null) names.add(fd.getName());
        }
        for (String c : candidates) if (names.contains(c)) return c;
        return d.getSystemFont().getFontData()[0].getName();
    }

    /**
     * Multiplies each FontData height by scale, rounds it, and keeps it at 1 point or more. For
     * example, a 9-point font at scale 1.5 gives 13.5, which rounds to 14.
     */
    private static Font createScaledFont(Display display, Font baseFont, float scale) {
        FontData[] data = baseFont.getFontData();
        for (FontData fd : data) fd.setHeight(Math.max(1, Math.round(fd.getHeight() * scale)));
        return new Font(display, data);
    }

    // ------------------------------------------------------------
    // Top panels
    // ------------------------------------------------------------
    private void createAssignmentModePanel(Composite parent) {
        // The parameter is reused as a bordered inner panel, so the radios and message land inside
        // the border.
        parent = new Composite(parent, SWT.BORDER);
        parent.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        GridLayout panelLayout = new GridLayout(1, false);
        panelLayout.marginWidth = 16;
        panelLayout.marginHeight = 12;
        panelLayout.verticalSpacing = 8;
        parent.setLayout(panelLayout);

        Button automatic = new Button(parent, SWT.RADIO);
        automatic.setText("Automatic detection");
        // Initial radio state mirrors manualAssigningEnabled, which is false at construction time,
        // so automatic mode starts selected.
        automatic.setSelection(!manualAssigningEnabled);

        Button manual = new Button(parent, SWT.RADIO);
        manual.setText("Manual selection");
        manual.setSelection(manualAssigningEnabled);

        // A radio change sends Selection events to both buttons, so the guard ignores the event
        // whose mode already matches. Switching to automatic recomputes every row's default and
        // discards manual choices. Switching to manual keeps the current values and only enables
        // the Component cell editor.
        Listener modeListener = e -> {
            boolean manualMode = manual.getSelection();
            if (manualAssigningEnabled == manualMode) return;

            manualAssigningEnabled = manualMode;
            recomputeDefaultsIfNeeded();
            refreshViewer();
        };
        automatic.addListener(SWT.Selection, modeListener);
        manual.addListener(SWT.Selection, modeListener);

        Composite info = new Composite(parent, SWT.NONE);
        info.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        GridLayout infoLayout = new GridLayout(2, false);
        infoLayout.marginWidth = 0;
        infoLayout.marginHeight = 0;
        infoLayout.horizontalSpacing = 8;
        info.setLayout(infoLayout);

        Label icon = new Label(info, SWT.NONE);
        icon.setText("\uD83D\uDEC8");
        icon.setFont(infoIconFont);
        icon.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
        icon.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

        Label message = new Label(info, SWT.WRAP);
        message.setText("Components will be generated automatically if none are available in the job.");
        message.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    private void createFilterPanel(Composite parent) {
        Composite filters = new Composite(parent, SWT.NONE);
        filters.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        GridLayout layout = new GridLayout(9, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.horizontalSpacing = 12;
        filters.setLayout(layout);

        // Each edit stores the trimmed, lower-cased text and refreshes. The filter lower-cases
        // each row's text before matching, so search ignores case.
        Text search = new Text(filters, SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
        search.setMessage("Search");
        search.setLayoutData(new GridData(370, SWT.DEFAULT));
        search.addModifyListener(e -> {
            searchText = search.getText().trim().toLowerCase(Locale.ROOT);
            refreshViewer();
        });

        new Label(filters, SWT.NONE).setText("Status");
        // Labels and values are parallel arrays. The combo shows the labels, and the selected
        // index picks the DiffStatus name that the filter compares with the row's status.
        String[] statusLabels = { "All", "New", "Existing", "Changed", "Removed" };
        String[] statusValues = { "All", DiffStatus.NEW.name(), DiffStatus.SAME.name(),
                DiffStatus.UPDATED.name(), DiffStatus.REMOVED.name() };
        Combo statusCombo = createFilterCombo(filters, statusLabels, 140);
        statusCombo.addListener(SWT.Selection, e -> {
            int idx = statusCombo.getSelectionIndex();
            statusFilter = idx >= 0 ? statusValues[idx] : "All"; refreshViewer();
        });

        new Label(filters, SWT.NONE).setText("Method");
        // Item text doubles as the filter value. The filter compares it with the row's method,
        // ignoring case.
        String[] methodValues = getMethodFilterItems();
        Combo methodCombo = createFilterCombo(filters, methodValues, 130);
        methodCombo.addListener(SWT.Selection, e -> {
            int idx = methodCombo.getSelectionIndex();
            methodFilter = idx >= 0 ? methodValues[idx] : "All"; refreshViewer();
        });

        new Label(filters, SWT.NONE).setText("Impact");
        String[] impactLabels = {"All", "No impact", "Documentation only", "No breaking changes", "Breaking", "Unknown"};
        // Values are ChangeImpact constant names, matched by index to the labels above and
        // compared with impact.name().
        String[] impactValues = {"All", "NONE", "DOC_ONLY", "NON_BREAKING", "BREAKING", "UNKNOWN"};
        Combo impactCombo = createFilterCombo(filters, impactLabels, 170);
        impactCombo.addListener(SWT.Selection, e -> {
            int idx = impactCombo.getSelectionIndex();
            impactFilter = idx >= 0 ? impactValues[idx] : "All"; refreshViewer();
        });

        new Label(filters, SWT.NONE).setText("Security");
        // The displayed strings are also the compared values. Each entry other than "All" and
        // "Changed" must equal a security category label, or the filter matches no rows.
        String[] securityValues = { "All", "Public", "Basic Auth", "JWT/OIDC", "API Key", "Changed" };
        Combo securityCombo = createFilterCombo(filters, securityValues, 180);
        securityCombo.addListener(SWT.Selection, e -> {
            int idx = securityCombo.getSelectionIndex();
            securityFilter = idx >= 0 ? securityValues[idx] : "All"; refreshViewer();
        });
    }

    /**
     * Read-only combos with the first item selected. Every combo passed here starts with "All",
     * matching the initial filter fields.
     */
    private Combo createFilterCombo(Composite parent, String[] items, int widthHint) {
        Combo combo = new Combo(parent, SWT.READ_ONLY);
        combo.setItems(items);
        combo.select(0);
        combo.setLayoutData(new GridData(widthHint, SWT.DEFAULT));
        return combo;
    }

    // ------------------------------------------------------------
    // Tree + columns
    // ------------------------------------------------------------
    private TreeViewer createOperationsTree(Composite parent) {
        TreeViewer treeViewer = new TreeViewer(parent,
                SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        Tree tree = treeViewer.getTree();
        tree.setHeaderVisible(true);
        tree.setLinesVisible(true);
        // Sets the base font for the tree; each column's label provider still returns monoFont for
        // its own cells.
        tree.setFont(monoBoldFont);
        tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // The paint and mouse listeners are added before any column exists. They only inspect
        // column indexes when events arrive.
        installBadgePainting(tree);
        installDiffColumnActivation(tree);
        return treeViewer;
    }

    private void createOperationsColumns() {
        createOperationColumn();      // 0
        createPathColumn();           // 1
        createStatusColumn();         // 2 badged
        createComponentColumn();      // 3 badged + editor
        createEffectiveSecurityColumn(); // 4 custom painted
        createCompatibilityColumn();  // 5: opens compatibility details
        createDiffColumn();           // 6: opens operation diff

        // The widths passed to setWidth above are starting values, which the responsive listener
        // overwrites once the tree has a size.
        installResponsiveOperationColumnWidths();
    }

    private void installResponsiveOperationColumnWidths() {
        Tree tree = viewer.getTree();
        Listener resizeColumns = event -> resizeOperationColumns(tree);
        tree.addListener(SWT.Resize, resizeColumns);
        // The asynchronous call runs after pending layout has given the tree a real client area.
        // The resize listener handles later size changes.
        tree.getDisplay().asyncExec(() -> {
            if (!tree.isDisposed()) {
                resizeOperationColumns(tree);
            }
        });
    }

    /**
     * Fits the seven columns to the tree width. If at least 1330 pixels are free, every column
     * gets its preferred width. At 940 pixels or less, every column gets its minimum and the tree
     * scrolls horizontally.
     */
    private static void resizeOperationColumns(Tree tree) {
        TreeColumn[] columns = tree.getColumns();
        // Returns without resizing if the column count differs from the width tables.
        if (columns.length != OPERATIONS_COLUMN_PREFERRED_WIDTHS.length) {
            return;
        }

        int availableWidth = Math.max(0, tree.getClientArea().width - COLUMN_WIDTH_RESERVE);
        int preferredTotal = Arrays.stream(OPERATIONS_COLUMN_PREFERRED_WIDTHS).sum();
        if (availableWidth >= preferredTotal) {
            for (int i = 0; i < columns.length; i++) {
                setColumnWidth(columns[i], OPERATIONS_COLUMN_PREFERRED_WIDTHS[i]);
            }
            return;
        }

        int minimumTotal = Arrays.stream(OPERATIONS_COLUMN_MINIMUM_WIDTHS).sum();
        if (availableWidth <= minimumTotal) {
            for (int i = 0; i < columns.length; i++) {
                setColumnWidth(columns[i], OPERATIONS_COLUMN_MINIMUM_WIDTHS[i]);
            }
            return;
        }

        // Between the two limits, each column gets its minimum plus a share of the spare width
        // proportional to its flexible range. Because each share comes from cumulative totals, the
        // rounded extras always add up to exactly distributable. Example: client width 1139 gives
        // available 1135 and distributable 195, which is half of 390. Column 0 becomes 110 + 20 =
        // 130. Column 1, at cumulative flex 130, reaches 65, so it gets 180 + 45 = 225.
        int flexibleTotal = preferredTotal - minimumTotal;
        int distributable = availableWidth - minimumTotal;
        int distributed = 0;
        int cumulativeFlexible = 0;
        for (int i = 0; i < columns.length; i++) {
            cumulativeFlexible += OPERATIONS_COLUMN_PREFERRED_WIDTHS[i] - OPERATIONS_COLUMN_MINIMUM_WIDTHS[i];
            // The product is computed as a long so distributable times cumulativeFlexible cannot
            // overflow int before the division.
            int nextDistributed = (int) ((long) distributable * cumulativeFlexible / flexibleTotal);
            int extra = nextDistributed - distributed;
            distributed = nextDistributed;
            setColumnWidth(columns[i], OPERATIONS_COLUMN_MINIMUM_WIDTHS[i] + extra);
        }
    }

    /**
     * Calls setWidth only when the width actually changes, which avoids redundant column updates
     * on every tree resize.
     */
    private static void setColumnWidth(TreeColumn column, int width) {
        if (column.getWidth() != width) {
            column.setWidth(width);
        }
    }

    private void createEffectiveSecurityColumn() {
        TreeViewerColumn col = new TreeViewerColumn(viewer, SWT.NONE);
        TreeColumn c = col.getColumn();
        c.setText("Effective security");
        c.setToolTipText("Resolved security requirement from the loaded contract.");
        c.setWidth(210);
        // getText sets the item's text, but the EraseItem listener clears native foreground
        // drawing for this column. The PaintItem listener then draws badges in its place.
        col.setLabelProvider(new ColumnLabelProvider() {
            @Override public String getText(Object element) {
                if (element instanceof EntityNode) return "";
                return effectiveSecurityText((OpNode) element);
            }

            @Override public Font getFont(Object element) { return monoFont; }
        });
    }

    private void createOperationColumn() {
        TreeViewerColumn col = new TreeViewerColumn(viewer, SWT.NONE);
        TreeColumn c = col.getColumn();
        c.setText("Operation");
        c.setWidth(150);
        col.setLabelProvider(new ColumnLabelProvider() {
            @Override public String getText(Object element) {
                // Group rows show their path segment in this column and leave every other column
                // blank.
                if (element instanceof EntityNode ent) return ent.label;
                OpNode op = (OpNode) element;
                return safe(op.key.getMethod()).toUpperCase(Locale.ROOT);
            }

            @Override public Image getImage(Object element) {
                if (element instanceof EntityNode) return null;
                OpNode op = (OpNode) element;
                // The marker color comes from the upper-case method. Methods other than the five
                // known ones get a gray marker.
                return getMethodMarkerImage(safe(op.key.getMethod()).toUpperCase(Locale.ROOT));
            }

            @Override public Font getFont(Object element) { return monoFont; }
        });
    }

    private void createPathColumn() {
        TreeViewerColumn col = new TreeViewerColumn(viewer, SWT.NONE);
        TreeColumn c = col.getColumn();
        c.setText("Path");
        c.setWidth(270);
        col.setLabelProvider(new ColumnLabelProvider() {
            @Override public String getText(Object element) {
                if (element instanceof EntityNode) return "";
                OpNode r = (OpNode) element;
                return safe(r.key.getPath());
            }

            @Override public Font getFont(Object element) { return monoFont; }
        });
    }

    private void createStatusColumn() {
        TreeViewerColumn col = new TreeViewerColumn(viewer, SWT.NONE);
        TreeColumn c = col.getColumn();
        c.setText("Status");
        c.setWidth(105);
        col.setLabelProvider(new ColumnLabelProvider() {
            @Override public String getText(Object element) {
                if (element instanceof EntityNode) return "";
                OpNode op = (OpNode) element;
                // The surrounding spaces widen the text so the rounded badge painted behind it has
                // room on both sides.
                return " " + formatStatus(op.status) + " ";
            }

            @Override public org.eclipse.swt.graphics.Color getForeground(Object element) {
                if (element instanceof EntityNode) return null;
                OpNode op = (OpNode) element;
                return getStatusForeground(op.status);
            }

            @Override public Font getFont(Object element) { return monoFont; }
        });
    }

    private void createComponentColumn() {
        TreeViewerColumn col = new TreeViewerColumn(viewer, SWT.NONE);
        TreeColumn c = col.getColumn();
        c.setText("Component");
        c.setWidth(195);

        col.setLabelProvider(new ColumnLabelProvider() {
            @Override public String getText(Object element) {
                if (element instanceof EntityNode) return "";
                OpNode op = (OpNode) element;
                // Uses the displayed component, so a removed row shows its previous binding even
                // though its selection is NONE.
                return " " + formatComponent(getDisplayedComponent(op)) + " ";
            }

            @Override public org.eclipse.swt.graphics.Color getForeground(Object element) {
                if (element instanceof EntityNode) return null;
                OpNode op = (OpNode) element;
                return getComponentForeground(getDisplayedComponent(op));
            }
            @Override public Font getFont(Object element) {
                return monoFont;
            }
        });

        col.setEditingSupport(new EditingSupport(viewer) {
            @Override protected boolean canEdit(Object element) {
                // Editable only in manual mode, and only for operation rows that are not REMOVED.
                if (!manualAssigningEnabled || !(element instanceof OpNode)) return false;
                OpNode r = (OpNode) element;
                return r.status != DiffStatus.REMOVED;
            }

            @Override protected CellEditor getCellEditor(Object element) {
                OpNode r = (OpNode) element;
                // A new combo editor is built on each activation, so its items reflect the names
                // other rows hold at that moment.
                return new ComboBoxCellEditor(
                        viewer.getTree(),
                        getAllowedComponentLabels(r),
                        SWT.READ_ONLY
                );
            }
            @Override protected Object getValue(Object element) {
                OpNode r = (OpNode) element;
                // The editor's value is an index into getAllowedComponents, whose order matches
                // the labels. A selection not found in the list shows as index 0.
                List<String> values = Arrays.asList(getAllowedComponents(r));
                int idx = values.indexOf(r.selectedComponent);
                return Math.max(0, idx);
            }

            @Override protected void setValue(Object element, Object value) {
                OpNode r = (OpNode) element;
                int index = (Integer) value;
                String[] values = getAllowedComponents(r);
                // Indexes outside the allowed list, such as -1 when the combo has no selection,
                // leave the row unchanged.
                if (index >= 0 && index < values.length) {
                    r.selectedComponent = values[index];
                    // A full refresh is needed because a name taken or released here changes the
                    // badges and choices of other rows.
                    refreshViewer();
                }
            }
        });
    }

    private void createCompatibilityColumn() {
        TreeViewerColumn col = new TreeViewerColumn(viewer, SWT.NONE);
        TreeColumn c = col.getColumn();
        c.setText("Compatibility");
        c.setWidth(310);

        col.setLabelProvider(new ColumnLabelProvider() {
            @Override public String getText(Object element) {
                if (element instanceof EntityNode) return "";
                OpNode r = (OpNode) element;
                return formatCompatibility(r);
            }

            @Override public org.eclipse.swt.graphics.Color getForeground(Object element) {
                if (element instanceof EntityNode) return null;
                OpNode r = (OpNode) element;
                // Breaking impact is drawn in dark red and unknown impact in dark gray. Every
                // other impact uses the default color.
                if (r.impact == ChangeImpact.BREAKING) return shell.getDisplay().getSystemColor(SWT.COLOR_DARK_RED);
                if (r.impact == ChangeImpact.UNKNOWN) return shell.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
                return super.getForeground(element);
            }

            @Override public Font getFont(Object element) { return monoFont; }
        });

        col.setEditingSupport(new EditingSupport(viewer) {
            // No editor is returned; the details dialog opens when the cell is activated.
            @Override protected CellEditor getCellEditor(Object element) {
                openCompatibilityDialog((OpNode) element);
                return null;
            }

            // Operation rows with a changed status, or unchanged rows whose security requirement
            // changed, can open the details dialog. Other unchanged rows do nothing on click.
            @Override protected boolean canEdit(Object element) {
                if (element instanceof EntityNode) return false;
                OpNode r = (OpNode) element;
                if (r.status != DiffStatus.SAME) {
                    return true;
                }
                return securityChangeText(r) != null;
            }

            @Override protected Object getValue(Object element) { return null; }

            @Override protected void setValue(Object element, Object value) {
                OpNode r = (OpNode) element;
                openCompatibilityDialog(r);
            }
        });
    }

    private void createDiffColumn() {
        TreeViewerColumn col = new TreeViewerColumn(viewer, SWT.NONE);
        TreeColumn c = col.getColumn();
        c.setText("Diff");
        c.setWidth(90);

        col.setLabelProvider(new ColumnLabelProvider() {
            @Override public String getText(Object element) {
                if (element instanceof EntityNode) return "";
                OpNode r = (OpNode) element;
                // "View diff" appears for NEW, UPDATED and REMOVED rows. Clicks are handled by the
                // MouseDown listener from installDiffColumnActivation, not by editing support.
                return hasDiff(r) ? "View diff" : "—";
            }

            @Override public org.eclipse.swt.graphics.Color getForeground(Object element) {
                if (element instanceof EntityNode) return null;
                OpNode r = (OpNode) element;
                return hasDiff(r)
                        ? shell.getDisplay().getSystemColor(SWT.COLOR_DARK_BLUE)
                        : shell.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
            }
            @Override public Font getFont(Object element) {
                return monoFont;
            }
        });
    }

    // ------------------------------------------------------------
    // Filters / binding logic
    // ------------------------------------------------------------
    private void installFilters() {
        viewer.addFilter(new ViewerFilter() {
            @Override public boolean select(Viewer v, Object parentElement, Object element) {
                // A group row stays visible only while at least one child passes the same test, so
                // groups with no matching operations disappear.
                if (element instanceof EntityNode ent) {
                    return ent.children.stream().anyMatch(child -> select(v, ent, child));
                }

                OpNode r = (OpNode) element;
                String method = safe(r.key.getMethod()).toUpperCase(Locale.ROOT);
                String status = r.status.name();
                String impact = r.impact.name();

                // Every active criterion must pass. Only the method comparison ignores case.
                if (!"All".equals(methodFilter) && !methodFilter.equalsIgnoreCase(method)) return false;
                if (!"All".equals(statusFilter) && !statusFilter.equals(status)) return false;
                if (!"All".equals(impactFilter) && !impactFilter.equals(impact)) return false;
                if (!matchesSecurityFilter(r)) return false;

                // Searching runs last and only when text is present. It matches a substring
                // anywhere in the row's combined search text.
                if (!searchText.isBlank()) {
                    String hay = buildSearchText(r).toLowerCase(Locale.ROOT);
                    return hay.contains(searchText);
                }
                return true;
            }
        });
    }

    /**
     * "Changed" keeps rows whose security requirement differs between the contracts, and matches
     * nothing when the analysis is not an update. Every other choice compares the category label
     * of the loaded operation's security with the combo text. Rows absent from the loaded contract
     * never match those choices.
     */
    private boolean matchesSecurityFilter(OpNode row) {
        if ("All".equals(securityFilter)) {
            return true;
        }
        if ("Changed".equals(securityFilter)) {
            return securityAnalysis.isUpdate()
                    && securityAnalysis.getOperationChange(row.key) != OpenApiSecurityAnalyzer.OperationSecurityChange.NO_CHANGE;
        }

        OpenApiSecurityAnalyzer.OperationSecurity operation = securityAnalysis.getLoadedOperation(row.key);
        if (operation == null) {
            return false;
        }
        OpenApiSecurityAnalyzer.EffectiveSecurity security = operation.getEffectiveSecurity();
        return securityFilter.equals(security.getCategory().getLabel());
    }

    /**
     * OK sets confirmed before closing the shell. Cancel and the window frame close it without
     * that flag. As the default button, OK also responds to Enter.
     */
    private void createButtonsForButtonBar(Composite parent) {
        Composite bottom = new Composite(parent, SWT.NONE);
        bottom.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        GridLayout bottomLayout = new GridLayout(1, false);
        bottomLayout.marginWidth = 0;
        bottomLayout.marginHeight = 0;
        bottom.setLayout(bottomLayout);

        Composite buttons = new Composite(bottom, SWT.NONE);
        buttons.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
        buttons.setLayout(new GridLayout(2, true));

        Button ok = new Button(buttons, SWT.PUSH);
        ok.setText("OK");
        ok.setLayoutData(new GridData(96, SWT.DEFAULT));
        ok.addListener(SWT.Selection, e -> { confirmed = true; shell.close(); });
        shell.setDefaultButton(ok);

        Button cancel = new Button(buttons, SWT.PUSH);
        cancel.setText("Cancel");
        cancel.setLayoutData(new GridData(96, SWT.DEFAULT));
        cancel.addListener(SWT.Selection, e -> shell.close());
    }

    /**
     * Runs only in automatic mode, overwriting every row's selection with computeDefaultComponent,
     * including any value chosen earlier in manual mode.
     */
    private void recomputeDefaultsIfNeeded() {
        if (manualAssigningEnabled) return;
        for (EntityNode ent : treeInput) {
            for (OpNode r : ent.children) {
                r.selectedComponent = computeDefaultComponent(r);
            }
        }
    }

    /**
     * A removed operation gets NONE. Otherwise a non-blank existing binding is kept as is, and
     * anything else gets NEW. For example, a newly added operation with no binding gets <NEW>.
     */
    private String computeDefaultComponent(OpNode r) {
        if (r.status == DiffStatus.REMOVED) return COMPONENT_NONE;
        String bound = currentComponentByKey.get(r.key);
        if (bound != null && !bound.isBlank()) return bound;
        return COMPONENT_NEW;
    }

    /**
     * For a REMOVED row, the previous binding is shown when it is a real name, while
     * selectedComponent stays NONE. This affects the label, badge color and search text, but not
     * getNewBindings.
     */
    private String getDisplayedComponent(OpNode r) {
        if (r != null && r.status == DiffStatus.REMOVED) {
            String bound = currentComponentByKey.get(r.key);
            if (bound != null && !bound.isBlank()
                    && !COMPONENT_NONE.equals(bound)
                    && !COMPONENT_NEW.equals(bound)) {
                return bound;
            }
        }
        return r != null ? r.selectedComponent : COMPONENT_NONE;
    }

    /**
     * Editor choices are NEW (omitted for REMOVED rows), then NONE, then each non-blank known name
     * that no other row has selected, plus this row's own choice. Example: with names A and B,
     * another row on A and this row on <NONE>, the result is [<NEW>, <NONE>, B]. distinct() drops
     * names listed twice.
     */
    private String[] getAllowedComponents(OpNode r) {
        List<String> result = new ArrayList<>();
        if (r.status != DiffStatus.REMOVED) result.add(COMPONENT_NEW);
        result.add(COMPONENT_NONE);

        // Values starting with '<' are the sentinels and never count as used, so any number of
        // rows can share NEW or NONE.
        Set<String> used = allOperationNodes().stream()
                .map(x -> x.selectedComponent)
                .filter(c -> c != null && !c.startsWith("<"))
                .collect(Collectors.toSet());

        for (String c : allComponentNames) {
            if (c == null || c.isBlank()) continue;
            if (!used.contains(c) || c.equals(r.selectedComponent)) result.add(c);
        }
        return result.stream().distinct().toArray(String[]::new);
    }

    /**
     * Labels are built from the same ordered list as getAllowedComponents, so the combo index maps
     * straight back to a value.
     */
    private String[] getAllowedComponentLabels(OpNode r) {
        return Arrays.stream(getAllowedComponents(r)).map(this::formatComponent).toArray(String[]::new);
    }

    /**
     * A new flat list of every operation row in tree order, rebuilt on each call.
     */
    private List<OpNode> allOperationNodes() {
        List<OpNode> out = new ArrayList<>();
        for (EntityNode ent : treeInput) out.addAll(ent.children);
        return out;
    }

    /**
     * True only for NEW, UPDATED and REMOVED rows, and false for null or any other status.
     */
    private boolean hasDiff(OpNode r) {
        if (r == null) return false;
        if (r.status == DiffStatus.SAME) return false;
        return r.status == DiffStatus.NEW
                || r.status == DiffStatus.UPDATED
                || r.status == DiffStatus.REMOVED;
    }

    // ------------------------------------------------------------
    // Dialogs / actions
    // ------------------------------------------------------------
    private void openOperationDiffDialog(OpNode r) {
        // Uses the row's diff entry when one exists. Otherwise it builds an entry from the row's
        // own status, impact and reasons, so the diff dialog always receives one.
        ApiDiffEntry entry = diffByKey.get(r.key);
        if (entry == null) {
            entry = new ApiDiffEntry(r.key, r.status, r.impact, r.reasons);
        }
        new OperationDiffDialog(shell, entry, oldApi, newApi).open();
    }

    /**
     * Builds a modal child shell and runs a nested event loop, so this call returns only after the
     * details window is disposed.
     */
    private void openCompatibilityDialog(OpNode r) {
        Shell dlg = new Shell(shell, SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
        dlg.setText("Compatibility Details");
        dlg.setLayout(new GridLayout(1, false));

        String header = safe(r.key.getMethod()).toUpperCase(Locale.ROOT) + " " + safe(r.key.getPath());

        Label title = new Label(dlg, SWT.NONE);
        title.setText(header);
        title.setFont(monoFont);
        title.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        Label meta = new Label(dlg, SWT.NONE);
        meta.setText("Status: " + formatStatus(r.status) + "    Compatibility: " + formatCompatibility(r));
        meta.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        Operation op = newOperationByKey.get(r.key);
        // The operation line appears only for operations present in the new contract that have an
        // operationId or a summary.
        if (op != null && (op.getOperationId() != null || op.getSummary() != null)) {
            Label opInfo = new Label(dlg, SWT.NONE);
            opInfo.setText("operationId: " + safe(op.getOperationId()) + "    summary: " + safe(op.getSummary()));
            opInfo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        }

        Group reasonsGroup = new Group(dlg, SWT.NONE);
        reasonsGroup.setText("Reasons");
        reasonsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        reasonsGroup.setLayout(new GridLayout(1, false));

        org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(
                reasonsGroup, SWT.V_SCROLL | SWT.BORDER
        );
        list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // A security change line, when present, comes first, followed by the diff reasons. The
        // placeholder appears only when both are absent.
        String securityChange = securityChangeText(r);
        if (securityChange != null) {
            list.add(securityChange);
        }
        for (String reason : r.reasons) list.add(reason);
        if (r.reasons.isEmpty() && securityChange == null) list.add("(no details)");

        Composite buttons = new Composite(dlg, SWT.NONE);
        buttons.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
        buttons.setLayout(new GridLayout(1, false));

        Button close = new Button(buttons, SWT.PUSH);
        close.setText("Close");
        close.setLayoutData(new GridData(120, SWT.DEFAULT));
        close.addListener(SWT.Selection, e -> dlg.close());

        // The minimum size is set before pack(), so the packed size is never smaller than 700 by
        // 420.
        dlg.setMinimumSize(700, 420);
        dlg.pack();
        dlg.open();

        // Pumps events until Close or the window frame disposes the dialog. The parent window
        // stays blocked because the dialog is application modal.
        Display d = dlg.getDisplay();
        while (!dlg.isDisposed()) if (!d.readAndDispatch()) d.sleep();
    }

    // ------------------------------------------------------------
    // Model building
    // ------------------------------------------------------------
    private List<EntityNode> buildTreeInput() {
        // Row keys are every operation in the new contract plus each REMOVED diff key. Diff
        // entries with other statuses whose key is not in the new contract get no row. The set
        // removes duplicate keys.
        List<EntityNode> out = new ArrayList<>();

        Set<OperationKey> keys = new HashSet<>(newOperationByKey.keySet());
        for (ApiDiffEntry diff : diffs) {
            if (diff != null
                    && diff.getStatus() == DiffStatus.REMOVED
                    && diff.getOperationKey() != null) {
                keys.add(diff.getOperationKey());
            }
        }

        // Operations are grouped by the first segment of their path, as computed by getPathGroup.
        Map<String, List<OperationKey>> byEntity = new HashMap<>();
        for (OperationKey key : keys) {
            String entity = getPathGroup(key.getPath());
            byEntity.computeIfAbsent(entity, k -> new ArrayList<>()).add(key);
        }

        List<String> entityNames = new ArrayList<>(byEntity.keySet());
        // Groups appear in string order of their labels, with "(root)" sorted like any other
        // label.
        Collections.sort(entityNames);

        for (String entity : entityNames) {
            EntityNode ent = new EntityNode(entity);
            List<OperationKey> ops = byEntity.get(entity);
            // Rows inside a group are ordered by path, and then by method for the same path.
            ops.sort(Comparator.comparing(OperationKey::getPath)
                    .thenComparing(OperationKey::getMethod));

            for (OperationKey key : ops) {
                ApiDiffEntry diff = diffByKey.get(key);
                // Operations without a diff entry are treated as unchanged, with no impact and no
                // reasons.
                DiffStatus status = diff != null ? diff.getStatus() : DiffStatus.SAME;
                ChangeImpact impact = diff != null ? diff.getImpact() : ChangeImpact.NONE;
                List<String> reasons = diff != null ? diff.getReasons() : List.of();
                OpNode n = new OpNode(ent, key, status, impact, reasons);
                // Every row starts as NONE. The constructor's later recomputeDefaultsIfNeeded call
                // replaces this with the real defaults.
                n.selectedComponent = COMPONENT_NONE;
                ent.children.add(n);
            }
            out.add(ent);
        }
        return out;
    }

    /**
     * Returns the first path segment without a leading slash. Examples: "/pets/{id}" gives "pets",
     * "orders" gives "orders", and null, blank or "/" give "(root)".
     */
    private static String getPathGroup(String path) {
        if (path == null || path.isBlank()) return "(root)";
        String p = path.startsWith("/") ? path.substring(1) : path;
        if (p.isBlank()) return "(root)";
        int idx = p.indexOf('/');
        return idx < 0 ? p : p.substring(0, idx);
    }

    /**
     * Indexes every non-null operation under every non-null path item. A null contract or a
     * contract without paths yields an empty map.
     */
    private Map<OperationKey, Operation> indexOperations(OpenAPI api) {
        Map<OperationKey, Operation> map = new HashMap<>();
        if (api == null || api.getPaths() == null) return map;

        for (Map.Entry<String, PathItem> p : api.getPaths().entrySet()) {
            String path = p.getKey();
            PathItem item = p.getValue();
            if (item == null) continue;
            item.readOperationsMap().forEach((method, op) -> {
                if (op == null) return;
                // Keys use the HttpMethod enum name, so methods are upper case such as GET,
                // matching the upper-case comparisons elsewhere in the dialog.
                map.put(new OperationKey(path, method.name()), op);
            });
        }
        return map;
    }

    // ------------------------------------------------------------
    // Rendering helpers
    // ------------------------------------------------------------
    private void installBadgePainting(Tree tree) {
        // Rows get at least 30 pixels of height in badge columns, which leaves room for the
        // 20-pixel badges.
        tree.addListener(SWT.MeasureItem, event -> {
            if (isBadgeColumn(event.index)) {
                event.height = Math.max(event.height, 30);
            }
        });

        // EraseItem paints badge backgrounds under the native text for the Status and Component
        // columns. For the security column it suppresses native text drawing instead.
        tree.addListener(SWT.EraseItem, event -> {
            if (!isBadgeColumn(event.index) || !(event.item instanceof TreeItem)) {
                return;
            }

            TreeItem item = (TreeItem) event.item;
            Object data = item.getData();
            if (!(data instanceof OpNode)) {
                return;
            }

            OpNode op = (OpNode) data;
            if (event.index == EFFECTIVE_SECURITY_COLUMN_INDEX) {
                // text is drawn by the PaintItem listener
                event.detail &= ~SWT.FOREGROUND;
                return;
            }

            // Reads the item's current text, which includes the padding spaces, so the badge width
            // follows the label.
            String text = item.getText(event.index);
            if (text == null || text.isBlank()) {
                return;
            }

            // Status cells use the status fill. Component cells use the fill for the displayed
            // component, so removed rows are colored by their previous binding.
            Color background = event.index == STATUS_COLUMN_INDEX
                    ? getStatusBackground(op.status)
                    : getComponentBackground(getDisplayedComponent(op));
            if (background == null) {
                return;
            }

            // Clearing BACKGROUND stops native background drawing for this cell. FOREGROUND is
            // left set, so the native text is drawn over the badge.
            event.detail &= ~SWT.BACKGROUND;
            drawRoundedBadgeBackground(event, text, background);
        });

        // PaintItem runs after native drawing, and only the security column is painted here.
        tree.addListener(SWT.PaintItem, event -> {
            if (event.index != EFFECTIVE_SECURITY_COLUMN_INDEX || !(event.item instanceof TreeItem)) {
                return;
            }

            TreeItem item = (TreeItem) event.item;
            Object data = item.getData();
            if (!(data instanceof OpNode)) {
                return;
            }

            OpNode op = (OpNode) data;
            drawEffectiveSecurityCell(event, op);
        });
    }

    private void installDiffColumnActivation(Tree tree) {
        tree.addListener(SWT.MouseDown, event -> {
            // Clicks below the last row find no item and are ignored.
            TreeItem item = tree.getItem(new Point(event.x, event.y));
            if (item == null) {
                return;
            }

            // The column is found by testing each cell's bounds, since the tree reports only the
            // clicked item.
            int column = getTreeColumnIndex(tree, item, event.x, event.y);
            if (column != DIFF_COLUMN_INDEX) {
                return;
            }

            Object data = item.getData();
            if (data instanceof OpNode op && hasDiff(op)) {
                openOperationDiffDialog(op);
            }
        });
    }

    /**
     * Returns the first column whose cell bounds contain the point, or -1 when none do.
     */
    private int getTreeColumnIndex(Tree tree, TreeItem item, int x, int y) {
        for (int i = 0; i < tree.getColumnCount(); i++) {
            if (item.getBounds(i).contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The security column counts as a badge column, so it also gets the taller rows and custom
     * painting.
     */
    private boolean isBadgeColumn(int columnIndex) {
        return columnIndex == STATUS_COLUMN_INDEX
                || columnIndex == COMPONENT_COLUMN_INDEX
                || columnIndex == EFFECTIVE_SECURITY_COLUMN_INDEX;
    }

    /**
     * Shows the loaded contract's effective security as a badge. When an update changes the
     * requirement, the current badge, an arrow, and the loaded badge appear in that order. For
     * example, a NEWLY_PROTECTED operation shows its current badge, then the arrow, then its new
     * badge.
     */
    private void drawEffectiveSecurityCell(Event event, OpNode operation) {
        OpenApiSecurityAnalyzer.OperationSecurity current =
                securityAnalysis.getCurrentOperation(operation.key);
        OpenApiSecurityAnalyzer.OperationSecurity loaded =
                securityAnalysis.getLoadedOperation(operation.key);
        // The transition form needs an update analysis and one of the four change kinds that
        // isSecurityTransition accepts.
        boolean transition = securityAnalysis.isUpdate() && isSecurityTransition(operation);

        GC gc = event.gc;
        Font oldFont = gc.getFont();
        Color oldForeground = gc.getForeground();
        Rectangle oldClipping = gc.getClipping();
        try {
            // Clipping to the whole column width stops long badges at the column edge instead of
            // spilling into the Compatibility column.
            int columnWidth = viewer.getTree().getColumn(EFFECTIVE_SECURITY_COLUMN_INDEX).getWidth();
            gc.setClipping(event.x, event.y, columnWidth, event.height);
            gc.setAntialias(SWT.ON);
            gc.setFont(monoFont);
            gc.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));

            // Uses a 4-pixel inset on both sides. Each draw call returns the next free x position,
            // so badges and the arrow follow each other.
            int x = event.x + 4;
            int rightBound = event.x + columnWidth - 4;
            if (transition && current != null) {
                x = drawSecurityBadge(gc, x, rightBound, event, current.getEffectiveSecurity());
                String arrow = " → ";
                gc.drawText(arrow, x, centeredTextY(gc, event), true);
                x += gc.textExtent(arrow).x;
            }

            // An operation present in the current contract but absent from the loaded one shows a
            // neutral "Removed" badge. One found in neither shows a dash.
            if (loaded != null) {
                drawSecurityBadge(gc, x, rightBound, event, loaded.getEffectiveSecurity());
            } else if (current != null) {
                drawPlainBadge(gc, x, rightBound, event, "Removed", neutralBadgeBg);
            } else {
                gc.drawText("—", x, centeredTextY(gc, event), true);
            }
        } finally {
            // The GC is shared with other cells' painting, so its clipping, font and foreground
            // are restored even if drawing throws.
            gc.setClipping(oldClipping);
            gc.setFont(oldFont);
            gc.setForeground(oldForeground);
        }
    }

    private int drawSecurityBadge(GC gc,
                                  int x,
                                  int rightBound,
                                  Event event,
                                  OpenApiSecurityAnalyzer.EffectiveSecurity security) {
        // The badge text comes from the requirement's display text and the fill from
        // getSecurityBackground.
        return drawPlainBadge(gc, x, rightBound, event, security.getDisplayText(), getSecurityBackground(security));
    }

    /**
     * Draws one rounded badge starting at x and returns the x for the next element, four pixels
     * past its right edge.
     */
    private int drawPlainBadge(GC gc,
                               int x,
                               int rightBound,
                               Event event,
                               String text,
                               Color background) {
        int horizontalPadding = 8;
        int arcSize = 14;
        int maxBadgeWidth = rightBound - x;
        // If fewer than 22 pixels remain (arc 14 plus padding 8), nothing is drawn and x comes
        // back unchanged.
        if (maxBadgeWidth < arcSize + horizontalPadding) {
            return x;
        }

        Point extent = gc.textExtent(text);
        int idealWidth = extent.x + horizontalPadding * 2;
        String displayText = text;
        // Text wider than the space left after 8-pixel padding on each side is shortened with an
        // ellipsis, and the width is measured again.
        if (idealWidth > maxBadgeWidth) {
            displayText = truncateToFit(gc, text, maxBadgeWidth - horizontalPadding * 2);
            extent = gc.textExtent(displayText);
            idealWidth = extent.x + horizontalPadding * 2;
        }
        int width = Math.min(idealWidth, maxBadgeWidth);
        // Badge height is the text height plus 6, at least 20, but never more than the row height
        // minus 4. For a 30-pixel row, that caps it at 26.
        int height = Math.min(Math.max(20, extent.y + 6), Math.max(1, event.height - 4));
        int y = event.y + Math.max(2, (event.height - height) / 2);

        Color oldBackground = gc.getBackground();
        gc.setBackground(background);
        gc.fillRoundRectangle(x, y, width, height, arcSize, arcSize);
        gc.drawText(displayText, x + horizontalPadding, centeredTextY(gc, event), true);
        gc.setBackground(oldBackground);
        return x + width + 4;
    }

    /**
     * Drops one trailing character at a time and appends an ellipsis until the result fits. If
     * even the first character plus the ellipsis is too wide, only the ellipsis is returned.
     */
    private String truncateToFit(GC gc, String text, int maxTextWidth) {
        if (gc.textExtent(text).x <= maxTextWidth) {
            return text;
        }
        String ellipsis = "…";
        for (int i = text.length() - 1; i > 0; i--) {
            String truncated = text.substring(0, i) + ellipsis;
            if (gc.textExtent(truncated).x <= maxTextWidth) {
                return truncated;
            }
        }
        return ellipsis;
    }

    /**
     * Centers one line of text vertically, at least 1 pixel below the top. A 30-pixel row with a
     * 16-pixel font gives event.y + 7.
     */
    private int centeredTextY(GC gc, Event event) {
        return event.y + Math.max(1, (event.height - gc.getFontMetrics().getHeight()) / 2);
    }

    /**
     * Precedence runs: null gets neutral, runtime-unsupported gets red, then multiple requirements
     * or any alternative combining several schemes get amber. Only after those checks does the
     * category pick the fill.
     */
    private Color getSecurityBackground(OpenApiSecurityAnalyzer.EffectiveSecurity security) {
        if (security == null) {
            return neutralBadgeBg;
        }
        if (ApiSecurityRuntimeReadinessAnalyzer.isRuntimeUnsupported(security)) {
            return unsupportedSecurityBg;
        }
        if (security.hasMultipleRequirements()
                || security.getAlternatives().stream()
                .anyMatch(requirement -> requirement.getSchemes().size() > 1)) {
            return multipleSecurityBg;
        }
        switch (security.getCategory()) {
            case PUBLIC: return publicSecurityBg;
            case BASIC_AUTH: return basicSecurityBg;
            case JWT_OIDC: return jwtSecurityBg;
            case API_KEY: return apiKeySecurityBg;
            default: return neutralBadgeBg;
        }
    }

    /**
     * The four change kinds that this method and securityChangeText both recognise. Any other
     * value, including NO_CHANGE, is not a transition.
     */
    private boolean isSecurityTransition(OpNode operation) {
        OpenApiSecurityAnalyzer.OperationSecurityChange change =
                securityAnalysis.getOperationChange(operation.key);
        return change == OpenApiSecurityAnalyzer.OperationSecurityChange.NEWLY_PROTECTED
                || change == OpenApiSecurityAnalyzer.OperationSecurityChange.BECAME_PUBLIC
                || change == OpenApiSecurityAnalyzer.OperationSecurityChange.SCHEME_CHANGED
                || change == OpenApiSecurityAnalyzer.OperationSecurityChange.SCOPE_CHANGED;
    }

    /**
     * Draws a pill behind native text. Its arc equals its height, its width is the padded text's
     * width plus 2, and it starts 1 pixel inside the cell. The text is measured in monoFont, the
     * same font the label providers use.
     */
    private void drawRoundedBadgeBackground(Event event, String text, Color background) {
        GC gc = event.gc;
        Font oldFont = gc.getFont();
        Color oldBackground = gc.getBackground();
        Rectangle oldClipping = gc.getClipping();
        try {
            gc.setClipping(event.x, event.y, event.width, event.height);
            gc.setAntialias(SWT.ON);
            gc.setFont(monoFont);

            Point extent = gc.textExtent(text);
            int width = extent.x + 2;
            int height = Math.min(Math.max(20, extent.y + 4), Math.max(1, event.height - 4));
            int x = event.x + 1;
            int y = event.y + Math.max(2, (event.height - height) / 2);

            gc.setBackground(background);
            gc.fillRoundRectangle(x, y, width, height, height, height);
        } finally {
            gc.setClipping(oldClipping);
            gc.setFont(oldFont);
            gc.setBackground(oldBackground);
        }
    }

    /**
     * Images are cached per upper-case method and recreated if a cached one has been disposed.
     */
    private Image getMethodMarkerImage(String method) {
        String key = "method:" + safe(method).toUpperCase(Locale.ROOT);
        Image image = methodMarkerImages.get(key);
        if (image == null || image.isDisposed()) {
            image = createMethodMarkerImage(getMethodColor(method));
            methodMarkerImages.put(key, image);
        }
        return image;
    }

    /**
     * Creates a 15 by 15 image filled with the tree background, holding a 13 by 13 rounded square
     * inset 1 pixel. A null color gives a dark gray square.
     */
    private Image createMethodMarkerImage(Color color) {
        Display display = shell.getDisplay();
        int size = 13;
        Image image = new Image(display, size + 2, size + 2);
        GC gc = new GC(image);
        try {
            gc.setAntialias(SWT.ON);
            gc.setBackground(viewer.getTree().getBackground());
            gc.fillRectangle(0, 0, size + 2, size + 2);
            gc.setBackground(color != null ? color : display.getSystemColor(SWT.COLOR_DARK_GRAY));
            gc.fillRoundRectangle(1, 1, size, size, 6, 6);
        } finally {
            gc.dispose();
        }
        return image;
    }

    private void disposeCachedImages() {
        for (Image image : methodMarkerImages.values()) {
            if (image != null && !image.isDisposed()) {
                image.dispose();
            }
        }
        methodMarkerImages.clear();
    }

    /**
     * Null returns null, which createMethodMarkerImage turns into dark gray. Unknown methods get
     * dark gray directly.
     */
    private Color getMethodColor(String method) {
        if (method == null) return null;
        String m = method.toUpperCase(Locale.ROOT);
        if ("GET".equals(m)) return methodGetColor;
        if ("POST".equals(m)) return methodPostColor;
        if ("PUT".equals(m)) return methodPutColor;
        if ("PATCH".equals(m)) return methodPatchColor;
        if ("DELETE".equals(m)) return methodDeleteColor;
        return shell.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
    }

    /**
     * The four known statuses get fixed labels, matching the Status filter labels. A null status
     * gives an empty string.
     */
    private String formatStatus(DiffStatus status) {
        if (status == null) {
            return "";
        }
        if (status == DiffStatus.NEW) {
            return "New";
        }
        if (status == DiffStatus.UPDATED) {
            return "Changed";
        }
        if (status == DiffStatus.REMOVED) {
            return "Removed";
        }
        if (status == DiffStatus.SAME) {
            return "Existing";
        }
        // Any other constant is shown as its name split on underscores and capitalised by
        // formatEnumName.
        return formatEnumName(status.name());
    }

    /**
     * Maps impact to a sentence, treating NONE and NON_BREAKING alike, then appends any security
     * change. Example: BREAKING with NEWLY_PROTECTED gives "Breaking changes detected  ·  Security
     * added".
     */
    private String formatCompatibility(OpNode operation) {
        DiffStatus status = operation.status;
        ChangeImpact impact = operation.impact;
        String compatibility;
        if (impact == ChangeImpact.BREAKING) {
            compatibility = "Breaking changes detected";
        } else if (impact == ChangeImpact.NON_BREAKING || impact == ChangeImpact.NONE) {
            compatibility = "No breaking changes detected";
        } else if (impact == ChangeImpact.DOC_ONLY) {
            compatibility = "Documentation changes only";
        } else if (impact == ChangeImpact.UNKNOWN) {
            compatibility = "Compatibility unknown";
        } else {
            // For an impact outside the five handled above, REMOVED rows count as breaking and all
            // other rows as non-breaking.
            compatibility = status == DiffStatus.REMOVED
                    ? "Breaking changes detected"
                    : "No breaking changes detected";
        }
        String securityChange = securityChangeText(operation);
        return securityChange == null ? compatibility : compatibility + "  ·  " + securityChange;
    }

    /**
     * Returns a short label only when the analysis compares two contracts and this operation's
     * change is one of the four recognised kinds. Otherwise it returns null, which callers treat
     * as no security change.
     */
    private String securityChangeText(OpNode row) {
        if (!securityAnalysis.isUpdate()) {
            return null;
        }
        OpenApiSecurityAnalyzer.OperationSecurityChange change =
                securityAnalysis.getOperationChange(row.key);
        switch (change) {
            case NEWLY_PROTECTED: return "Security added";
            case BECAME_PUBLIC: return "Security removed";
            case SCHEME_CHANGED:
            case SCOPE_CHANGED: return "Security updated";
            default: return null;
        }
    }

    private String effectiveSecurityText(OpNode row) {
        return effectiveSecurityText(securityAnalysis.getLoadedOperation(row.key));
    }

    /**
     * A dash stands for an operation absent from the loaded contract.
     */
    private String effectiveSecurityText(OpenApiSecurityAnalyzer.OperationSecurity operation) {
        return operation != null ? operation.getEffectiveSecurity().getDisplayText() : "—";
    }

    /**
     * Sentinels get readable labels. Real names are shown as is, and null shows as empty.
     */
    private String formatComponent(String component) {
        if (COMPONENT_NEW.equals(component)) {
            return "Create new";
        }
        if (COMPONENT_NONE.equals(component)) {
            return "Ignore";
        }
        return safe(component);
    }

    /**
     * Returns null for any status other than the four, which makes the EraseItem listener skip the
     * badge.
     */
    private Color getStatusBackground(DiffStatus status) {
        if (status == DiffStatus.NEW || status == DiffStatus.SAME) {
            return neutralBadgeBg;
        }
        if (status == DiffStatus.UPDATED) {
            return changedBadgeBg;
        }
        if (status == DiffStatus.REMOVED) {
            return breakingBadgeBg;
        }
        return null;
    }

    private Color getStatusForeground(DiffStatus status) {
        if (status == DiffStatus.NEW) {
            return shell.getDisplay().getSystemColor(SWT.COLOR_BLACK);
        }
        return shell.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
    }

    /**
     * NEW gets green, NONE neutral, and any real component name the blue "changed" fill.
     */
    private Color getComponentBackground(String component) {
        if (COMPONENT_NEW.equals(component)) {
            return createNewBadgeBg;
        }
        if (COMPONENT_NONE.equals(component)) {
            return neutralBadgeBg;
        }
        return changedBadgeBg;
    }

    private org.eclipse.swt.graphics.Color getComponentForeground(String component) {
        if (COMPONENT_NEW.equals(component)) {
            return shell.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN);
        }
        if (COMPONENT_NONE.equals(component)) {
            return shell.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
        }
        return shell.getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
    }

    /**
     * Includes both the formatted and the raw component, so "create new" and "<new>" both find
     * rows marked NEW. Example: searching "get /pets" matches a GET row whose path starts with
     * /pets.
     */
    private String buildSearchText(OpNode r) {
        Operation operation = newOperationByKey.get(r.key);
        String displayedComponent = getDisplayedComponent(r);
        return safe(r.key.getMethod()) + " " + safe(r.key.getPath()) + " " +
                formatStatus(r.status) + " " + formatComponent(displayedComponent) + " " + safe(displayedComponent) + " " +
                safe(operation != null ? operation.getOperationId() : null) + " " +
                safe(operation != null ? operation.getSummary() : null) + " " +
                effectiveSecurityText(r);
    }

    /**
     * The five common methods always come first. Other methods found in the tree follow in sorted
     * order, and the LinkedHashSet keeps them from repeating. Example: rows with HEAD and GET give
     * All, GET, POST, PUT, PATCH, DELETE, HEAD.
     */
    private String[] getMethodFilterItems() {
        LinkedHashSet<String> methods = new LinkedHashSet<>();
        methods.add("All");
        methods.add("GET");
        methods.add("POST");
        methods.add("PUT");
        methods.add("PATCH");
        methods.add("DELETE");

        allOperationNodes().stream()
                .map(n -> safe(n.key.getMethod()).toUpperCase(Locale.ROOT))
                .filter(m -> !m.isBlank())
                .sorted()
                .forEach(methods::add);

        return methods.toArray(new String[0]);
    }

    /**
     * refresh() reapplies the filters and re-reads every label. expandAll() follows every refresh,
     * so groups that reappear after a filter change are shown expanded.
     */
    private void refreshViewer() {
        if (viewer == null || viewer.getTree().isDisposed()) return;
        viewer.refresh();
        viewer.expandAll();
    }

    /**
     * Lower-cases the name, splits it on underscores, skips empty parts, capitalises each part and
     * joins them with spaces. Example: "SOME_VALUE" becomes "Some Value".
     */
    private static String formatEnumName(String value) {
        if (value == null || value.isBlank()) return "";
        StringBuilder out = new StringBuilder();
        for (String part : value.toLowerCase(Locale.ROOT).split("_")) {
            if (part.isBlank()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return out.toString();
    }

    /**
     * Null becomes an empty string so concatenation and case conversion never fail.
     */
    private static String safe(String s) { return s == null ? "" : s; }

    /**
     * Sizes the shell to fit its monitor, centres it, and blocks in an event loop until the shell
     * is disposed. Example: a 1366 by 728 client area leaves 1318 by 680, so the dialog opens at
     * that size with a minimum of 720 by 480.
     */
    public void open() {
        Rectangle clientArea = getTargetMonitorClientArea();
        int availableWidth = Math.max(1, clientArea.width - SCREEN_MARGIN * 2);
        int availableHeight = Math.max(1, clientArea.height - SCREEN_MARGIN * 2);

        int initialWidth = Math.min(DIALOG_WIDTH, availableWidth);
        int initialHeight = Math.min(DIALOG_HEIGHT, availableHeight);
        // On a very small monitor the minimum shrinks to the initial size. For example, 700 pixels
        // wide gives a minimum width of 652.
        shell.setMinimumSize(Math.min(MIN_DIALOG_WIDTH, initialWidth), Math.min(MIN_DIALOG_HEIGHT, initialHeight));
        shell.setSize(initialWidth, initialHeight);
        // Forces a full layout after resizing, so the asynchronous column fitting sees the final
        // tree width.
        shell.layout(true, true);

        centerShell(clientArea);
        shell.open();
        // The caller's thread stays in this loop until OK, Cancel or the window frame closes the
        // shell.
        Display display = shell.getDisplay();
        while (!shell.isDisposed()) if (!display.readAndDispatch()) display.sleep();
    }

    /**
     * Uses the parent's monitor when a live parent exists. Otherwise it falls back to the primary
     * monitor.
     */
    private Rectangle getTargetMonitorClientArea() {
        Shell parent = (Shell) shell.getParent();
        Monitor monitor = parent != null && !parent.isDisposed()
                ? parent.getMonitor()
                : shell.getDisplay().getPrimaryMonitor();
        return monitor.getClientArea();
    }

    /**
     * Centres on the parent's bounds, or on the monitor area, then clamps the position so the
     * shell stays inside the monitor's client area. Example: a parent at x 0 and 800 wide with a
     * 1318-wide dialog gives x -259, which is clamped to the monitor's left edge.
     */
    private void centerShell(Rectangle clientArea) {
        Shell parent = (Shell) shell.getParent();
        Point size = shell.getSize();
        Rectangle anchor = parent != null && !parent.isDisposed()
                ? parent.getBounds()
                : clientArea;

        int x = anchor.x + (anchor.width - size.x) / 2;
        int y = anchor.y + (anchor.height - size.y) / 2;

        int maxX = clientArea.x + Math.max(0, clientArea.width - size.x);
        int maxY = clientArea.y + Math.max(0, clientArea.height - size.y);
        x = Math.max(clientArea.x, Math.min(x, maxX));
        y = Math.max(clientArea.y, Math.min(y, maxY));

        shell.setLocation(x, y);
    }

    /**
     * Meaningful after open() returns. It is true only when OK closed the dialog.
     */
    public boolean isConfirmed() { return confirmed; }

    /**
     * Returns one binding per operation row in tree order, whatever isConfirmed() reports. Rows
     * with a null selection are returned as NONE, and REMOVED rows always as NONE, since defaults
     * set them so and they cannot be edited. The second constructor argument is always null.
     */
    public List<OperationToComponentBind> getNewBindings() {
        List<OperationToComponentBind> newBindings = new ArrayList<>();
        for (EntityNode ent : treeInput) {
            for (OpNode opNode : ent.children) {
                String selectedComponent = (opNode.selectedComponent != null) ? opNode.selectedComponent : COMPONENT_NONE;
                OperationToComponentBind bind = new OperationToComponentBind(opNode.key, null, selectedComponent);
                newBindings.add(bind);
            }
        }
        return newBindings;
    }
}
