package org.talend.repository.dsrest.ui.dialog;

import io.swagger.v3.oas.models.OpenAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.talend.apifirst.core.diff.ApiDiffEntry;
import org.talend.apifirst.core.diff.ChangeImpact;
import org.talend.apifirst.core.diff.DiffStatus;
import org.talend.apifirst.core.model.OperationKey;
import org.talend.apifirst.core.utils.OpenApiUtils;

/**
 * Operation-level diff window for REST API operation comparisons.
 *
 * This dialog displays side-by-side and unified diffs of REST API operations,
 * showing changes between old and new versions. It uses color coding for
 * additions, removals, and changes, and provides copy-to-clipboard functionality.
 */
public final class OperationDiffDialog {

    // ==================== Constants ====================

    /** Default dialog width in pixels. */
    private static final int DIALOG_WIDTH = 1300;

    /** Default dialog height in pixels. */
    private static final int DIALOG_HEIGHT = 850;

    /** Maximum number of LCS cells to compute (prevents memory issues). */
    private static final int MAX_LCS_CELLS = 4_000_000;

    /** Maximum number of reason lines to display before truncating. */
    private static final int MAX_VISIBLE_REASONS = 3;

    /** Maximum characters per reason line before truncating. */
    private static final int MAX_REASON_CHARS = 180;

    // ==================== Fields ====================

    private final Shell parent;
    private final ApiDiffEntry diffEntry;
    private final OpenAPI oldApi;
    private final OpenAPI newApi;

    private Shell shell;
    private Font monoFont;
    private Font titleFont;
    private Font badgeFont;

    // UI Colors for highlighting changes
    private Color addedBackground;
    private Color removedBackground;
    private Color changedBackground;
    private Color hunkBackground;
    private Color headerBackground;
    private Color neutralBadgeBackground;
    private Color badgeNeutralTextColor;
    private Color badgeWarningTextColor;
    private Color badgeDangerTextColor;
    private Color badgeSuccessTextColor;
    private Color badgeInfoTextColor;
    private Color methodGetColor;
    private Color methodPostColor;
    private Color methodPutColor;
    private Color methodPatchColor;
    private Color methodDeleteColor;

    // Cache for method marker images (HTTP method icons)
    private final Map<String, Image> methodMarkerImages = new HashMap<>();

    // Diff data
    private String unifiedDiff;
    private List<SideBySideRow> sideBySideRows;
    private List<RawLineChange> rawLineChanges;

    // ==================== Constructor ====================

    /**
     * Creates a new operation diff dialog.
     *
     * @param parent The parent shell
     * @param diffEntry The diff entry containing operation details
     * @param oldApi The old OpenAPI specification
     * @param newApi The new OpenAPI specification
     */
    public OperationDiffDialog(Shell parent, ApiDiffEntry diffEntry, OpenAPI oldApi, OpenAPI newApi) {
        this.parent = parent;
        // Only the diff entry is required. A null old or new API renders that side as empty.
        this.diffEntry = Objects.requireNonNull(diffEntry, "diffEntry");
        this.oldApi = oldApi;
        this.newApi = newApi;
    }

    // ==================== Public API ====================

    /**
     * Opens the diff dialog and runs the event loop until it's closed.
     */
    public void open() {
        // A missing or disposed parent falls back to the default display.
        Display display = parent != null && !parent.isDisposed() ? parent.getDisplay() : Display.getDefault();
        shell = new Shell(parent != null && !parent.isDisposed() ? parent : null,
                SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
        shell.setText("Operation Diff");
        GridLayout shellLayout = new GridLayout(1, false);
        shellLayout.marginWidth = 16;
        shellLayout.marginHeight = 12;
        shellLayout.verticalSpacing = 10;
        shell.setLayout(shellLayout);
        // Resources must exist before any widget is built, and the diff data must exist before the
        // tabs, which read sideBySideRows and unifiedDiff.
        initResources(display);
        buildDiffContent();
        createSummaryHeader(shell);
        createDiffTabs(shell);
        createButtons(shell);
        // Every font, color and cached image created for this dialog is freed when the shell is
        // disposed, whichever way it is closed.
        shell.addListener(SWT.Dispose, event -> disposeResources());
        shell.setMinimumSize(900, 620);
        shell.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
        shell.layout(true, true);
        centerShell();
        shell.open();

        // This call blocks the caller until the dialog shell is disposed.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

    // ==================== Resource Management ====================

    /**
     * Initializes all SWT resources (fonts, colors, etc.).
     *
     * @param display The SWT display
     */
    private void initResources(Display display) {
        FontData[] fontData = display.getSystemFont().getFontData();
        int fontSize = fontData != null && fontData.length > 0 ? fontData[0].getHeight() : 10;
        monoFont = new Font(display, "Consolas", fontSize, SWT.NORMAL);

        if (fontData != null && fontData.length > 0) {
            // The title font is never smaller than 10 points, and the badge uses the system size
            // in bold.
            titleFont = new Font(display, new FontData(fontData[0].getName(), Math.max(fontSize + 1, 10), SWT.BOLD));
            badgeFont = new Font(display, new FontData(fontData[0].getName(), fontSize, SWT.BOLD));
        } else {
            titleFont = new Font(display, "Arial", 11, SWT.BOLD);
            badgeFont = new Font(display, "Arial", 10, SWT.BOLD);
        }

        // Color scheme for diff highlighting
        addedBackground = new Color(display, new RGB(224, 245, 229));
        removedBackground = new Color(display, new RGB(255, 226, 226));
        changedBackground = new Color(display, new RGB(255, 246, 202));
        hunkBackground = new Color(display, new RGB(232, 240, 254));
        headerBackground = new Color(display, new RGB(238, 238, 238));

        // Badge colors
        neutralBadgeBackground = new Color(display, new RGB(245, 245, 245));
        badgeNeutralTextColor = new Color(display, new RGB(78, 78, 78));
        badgeWarningTextColor = new Color(display, new RGB(128, 92, 0));
        badgeDangerTextColor = new Color(display, new RGB(132, 32, 52));
        badgeSuccessTextColor = new Color(display, new RGB(0, 102, 64));
        badgeInfoTextColor = new Color(display, new RGB(55, 86, 130));

        // HTTP method marker colors
        methodGetColor = new Color(display, new RGB(0, 137, 68));
        methodPostColor = new Color(display, new RGB(239, 108, 0));
        methodPutColor = new Color(display, new RGB(21, 101, 192));
        methodPatchColor = new Color(display, new RGB(94, 53, 177));
        methodDeleteColor = new Color(display, new RGB(216, 27, 96));
    }

    /**
     * Disposes all SWT resources to prevent memory leaks.
     * Called automatically when the shell is disposed.
     */
    private void disposeResources() {
        // Every field is checked for null and for earlier disposal, so this is harmless even if
        // initialization stopped partway.
        disposeCachedImages();
        if (monoFont != null && !monoFont.isDisposed()) {
            monoFont.dispose();
        }
        if (titleFont != null && !titleFont.isDisposed()) {
            titleFont.dispose();
        }
        if (badgeFont != null && !badgeFont.isDisposed()) {
            badgeFont.dispose();
        }
        if (addedBackground != null && !addedBackground.isDisposed()) {
            addedBackground.dispose();
        }
        if (removedBackground != null && !removedBackground.isDisposed()) {
            removedBackground.dispose();
        }
        if (changedBackground != null && !changedBackground.isDisposed()) {
            changedBackground.dispose();
        }
        if (hunkBackground != null && !hunkBackground.isDisposed()) {
            hunkBackground.dispose();
        }
        if (headerBackground != null && !headerBackground.isDisposed()) {
            headerBackground.dispose();
        }
        if (neutralBadgeBackground != null && !neutralBadgeBackground.isDisposed()) {
            neutralBadgeBackground.dispose();
        }
        if (badgeNeutralTextColor != null && !badgeNeutralTextColor.isDisposed()) {
            badgeNeutralTextColor.dispose();
        }
        if (badgeWarningTextColor != null && !badgeWarningTextColor.isDisposed()) {
            badgeWarningTextColor.dispose();
        }
        if (badgeDangerTextColor != null && !badgeDangerTextColor.isDisposed()) {
            badgeDangerTextColor.dispose();
        }
        if (badgeSuccessTextColor != null && !badgeSuccessTextColor.isDisposed()) {
            badgeSuccessTextColor.dispose();
        }
        if (badgeInfoTextColor != null && !badgeInfoTextColor.isDisposed()) {
            badgeInfoTextColor.dispose();
        }
        if (methodGetColor != null && !methodGetColor.isDisposed()) {
            methodGetColor.dispose();
        }
        if (methodPostColor != null && !methodPostColor.isDisposed()) {
            methodPostColor.dispose();
        }
        if (methodPutColor != null && !methodPutColor.isDisposed()) {
            methodPutColor.dispose();
        }
        if (methodPatchColor != null && !methodPatchColor.isDisposed()) {
            methodPatchColor.dispose();
        }
        if (methodDeleteColor != null && !methodDeleteColor.isDisposed()) {
            methodDeleteColor.dispose();
        }
    }

    // ==================== Diff Computation ====================

    /**
     * Builds the diff content by extracting operation snapshots and computing line-by-line diffs.
     */
    private void buildDiffContent() {
        OperationKey key = diffEntry.getOperationKey();
        String oldYaml = yamlForStatusSide(oldApi, key, true);
        String newYaml = yamlForStatusSide(newApi, key, false);
        String[] oldLines = splitLines(oldYaml);
        String[] newLines = splitLines(newYaml);
        rawLineChanges = diffLines(oldLines, newLines);
        sideBySideRows = buildSideBySideRows(rawLineChanges);
        unifiedDiff = buildUnifiedDiff(key, oldLines.length, newLines.length, rawLineChanges);
    }

    /**
     * Gets the YAML representation for one side of the diff based on the operation status.
     * New operations have no old side, removed operations have no new side.
     *
     * @param api The OpenAPI spec (old or new)
     * @param key The operation key
     * @param oldSide True for old side, false for new side
     * @return The YAML string for this side
     */
    private String yamlForStatusSide(OpenAPI api, OperationKey key, boolean oldSide) {
        // A NEW operation has no old side and a REMOVED one has no new side. An empty text there
        // makes every line show as added or removed.
        DiffStatus status = diffEntry.getStatus();
        if ((status == DiffStatus.NEW && oldSide) || (status == DiffStatus.REMOVED && !oldSide)) {
            return "";
        }

        if (api == null || key == null) {
            return "";
        }

        // A rendering failure becomes a one-line YAML comment that is diffed like ordinary
        // content, so the dialog still opens. Only RuntimeException is caught.
        try {
            OpenAPI snapshot = OpenApiUtils.buildOperationSnapshot(api, key);
            return snapshot != null ? normalizeText(OpenApiUtils.toYaml(snapshot)) : "";
        } catch (RuntimeException e) {
            return "# Unable to render operation snapshot: " + safe(e.getMessage());
        }
    }

    // ==================== UI Construction ====================

    /**
     * Creates the summary header showing operation details and change reasons.
     * Displays operation key, status badge, impact badge, and change reasons as bullets.
     *
     * @param parent The parent composite
     */
    private void createSummaryHeader(Composite parent) {
        Composite header = new Composite(parent, SWT.NONE);
        header.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        GridLayout headerLayout = new GridLayout(1, false);
        headerLayout.marginWidth = 0;
        headerLayout.marginHeight = 0;
        headerLayout.verticalSpacing = 4;
        header.setLayout(headerLayout);

        // Title row with operation key and status badges
        Composite titleRow = new Composite(header, SWT.NONE);
        titleRow.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // The six columns are the marker, method, path, status badge, impact badge and a grabbing
        // spacer. The spacer keeps the badges packed to the left. When the single fallback title
        // is used, fewer cells are filled.
        GridLayout titleLayout = new GridLayout(6, false);
        titleLayout.marginWidth = 0;
        titleLayout.marginHeight = 0;
        titleLayout.horizontalSpacing = 8;
        titleRow.setLayout(titleLayout);

        createOperationTitle(titleRow, diffEntry.getOperationKey());
        createBadgeLabel(titleRow, formatStatus(diffEntry.getStatus()), statusBadgeForeground(diffEntry.getStatus()));
        createBadgeLabel(titleRow, formatImpact(diffEntry.getImpact()), impactBadgeForeground(diffEntry.getImpact()));
        Label spacer = new Label(titleRow, SWT.NONE);
        spacer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        // Reasons section - show concise bullets with full details on hover
        Label reasons = new Label(header, SWT.WRAP);
        // The label shows at most MAX_VISIBLE_REASONS shortened bullets, while the tooltip lists
        // every reason in full.
        reasons.setText("Reasons:\n" + formatReasonsAsBullets(diffEntry.getReasons()));
        reasons.setToolTipText(formatAllReasonsAsBullets(diffEntry.getReasons()));
        reasons.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    }

    /**
     * Creates the operation title (method marker + HTTP method + path).
     *
     * @param parent The parent composite
     * @param key The operation key
     */
    private void createOperationTitle(Composite parent, OperationKey key) {
        String method = key != null ? safe(key.getMethod()).trim() : "";
        String path = key != null ? safe(key.getPath()).trim() : "";
        // The split title with a marker appears only when both method and path are non-empty.
        // Otherwise a single label from formatOperationTitle is used.
        if (!method.isEmpty() && !path.isEmpty()) {
            Label marker = new Label(parent, SWT.NONE);
            marker.setImage(getMethodMarkerImage(method));
            marker.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

            Label methodLabel = new Label(parent, SWT.NONE);
            methodLabel.setText(method);
            methodLabel.setFont(titleFont);
            methodLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

            Label pathLabel = new Label(parent, SWT.NONE);
            pathLabel.setText(path);
            pathLabel.setFont(titleFont);
            pathLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
            return;
        }

        Label title = new Label(parent, SWT.NONE);
        title.setText(formatOperationTitle(key));
        title.setFont(titleFont);
        title.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
    }

    /**
     * Creates a colored badge label (for status and impact).
     *
     * @param parent The parent composite
     * @param text The badge text
     * @param foreground The text color
     * @return The created label
     */
    private Label createBadgeLabel(Composite parent, String text, Color foreground) {
        Label badge = new Label(parent, SWT.BORDER | SWT.CENTER);
        // The text is padded with spaces because a Label has no inner padding.
        badge.setText(" " + safe(text) + " ");
        badge.setBackground(neutralBadgeBackground);
        badge.setForeground(foreground != null ? foreground : badgeNeutralTextColor);
        badge.setFont(badgeFont);
        badge.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        return badge;
    }

    /**
     * Gets or creates a cached HTTP method marker image.
     *
     * @param method The HTTP method (GET, POST, PUT, etc.)
     * @return The marker image
     */
    private Image getMethodMarkerImage(String method) {
        // The key is upper-cased, so "get" and "GET" share one image. An entry that has been
        // disposed is re-created instead of being returned.
        String key = "method:" + safe(method).toUpperCase(Locale.ROOT);
        Image image = methodMarkerImages.get(key);
        if (image == null || image.isDisposed()) {
            image = createMethodMarkerImage(getMethodColor(method));
            methodMarkerImages.put(key, image);
        }
        return image;
    }

    /**
     * Creates a rounded-square marker image with the given color.
     *
     * @param color The fill color
     * @return The marker image
     */
    private Image createMethodMarkerImage(Color color) {
        // The image is 15×15 pixels, with a 13×13 rounded square inset by 1 pixel. The corners are
        // first painted with the widget background so they blend into the header. The GC is
        // released in finally even if drawing fails.
        Display display = shell.getDisplay();
        int size = 13;
        Image image = new Image(display, size + 2, size + 2);
        GC gc = new GC(image);
        try {
            gc.setAntialias(SWT.ON);
            gc.setBackground(display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
            gc.fillRectangle(0, 0, size + 2, size + 2);
            gc.setBackground(color != null ? color : display.getSystemColor(SWT.COLOR_DARK_GRAY));
            gc.fillRoundRectangle(1, 1, size, size, 6, 6);
        } finally {
            gc.dispose();
        }
        return image;
    }

    /**
     * Disposes all cached method marker images.
     */
    private void disposeCachedImages() {
        for (Image image : methodMarkerImages.values()) {
            if (image != null && !image.isDisposed()) {
                image.dispose();
            }
        }
        methodMarkerImages.clear();
    }

    /**
     * Gets the color for an HTTP method marker.
     *
     * @param method The HTTP method
     * @return The color for this method
     */
    private Color getMethodColor(String method) {
        // A null method returns null, and createMethodMarkerImage then falls back to dark gray.
        if (method == null) {
            return null;
        }

        String normalized = method.toUpperCase(Locale.ROOT);
        if ("GET".equals(normalized)) {
            return methodGetColor;
        }
        if ("POST".equals(normalized)) {
            return methodPostColor;
        }
        if ("PUT".equals(normalized)) {
            return methodPutColor;
        }
        if ("PATCH".equals(normalized)) {
            return methodPatchColor;
        }
        if ("DELETE".equals(normalized)) {
            return methodDeleteColor;
        }
        // This system color is not stored in a field, so disposeResources never disposes it; the
        // display owns system colors.
        return shell.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
    }

    /**
     * Creates the tab folder with side-by-side and unified diff views.
     *
     * @param parent The parent composite
     */
    private void createDiffTabs(Composite parent) {
        TabFolder tabs = new TabFolder(parent, SWT.NONE);
        tabs.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        TabItem sideBySide = new TabItem(tabs, SWT.NONE);
        sideBySide.setText("Side-by-side diff");
        sideBySide.setControl(createSideBySideTab(tabs));

        TabItem unified = new TabItem(tabs, SWT.NONE);
        unified.setText("Unified diff");
        unified.setControl(createUnifiedTab(tabs));

        tabs.setSelection(sideBySide);
    }

    /**
     * Creates the side-by-side diff view with old and new panels.
     *
     * @param parent The parent composite
     * @return The created composite
     */
    private Composite createSideBySideTab(Composite parent) {
        SashForm sash = new SashForm(parent, SWT.HORIZONTAL);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Group oldGroup = createSideGroup(sash, "Old");
        StyledText oldText = createDiffText(oldGroup);
        oldText.setText(buildSideText(sideBySideRows, true));
        installSideLineStyles(oldText, true);

        Group newGroup = createSideGroup(sash, "New");
        StyledText newText = createDiffText(newGroup);
        newText.setText(buildSideText(sideBySideRows, false));
        installSideLineStyles(newText, false);
        syncVerticalScrolling(oldText, newText);
        // Equal weights split the two panels evenly.
        sash.setWeights(new int[] { 1, 1 });
        return sash;
    }

    /**
     * Creates a group container for one side of the diff.
     *
     * @param parent The parent composite
     * @param title The group title (Old or New)
     * @return The created group
     */
    private Group createSideGroup(Composite parent, String title) {
        Group group = new Group(parent, SWT.NONE);
        group.setText(title);
        group.setLayout(new GridLayout(1, false));
        return group;
    }

    /**
     * Creates the unified diff view.
     *
     * @param parent The parent composite
     * @return The created composite
     */
    private Composite createUnifiedTab(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        StyledText text = createDiffText(composite);
        text.setText(unifiedDiff);
        installUnifiedLineStyles(text);
        return composite;
    }

    /**
     * Creates a read-only styled text widget for displaying diff content.
     *
     * @param parent The parent composite
     * @return The created styled text widget
     */
    private StyledText createDiffText(Composite parent) {
        StyledText text = new StyledText(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY);
        text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        text.setFont(monoFont);
        // READ_ONLY and setEditable(false) together keep the diff text unmodifiable.
        text.setEditable(false);
        text.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        return text;
    }

    /**
     * Creates the bottom button bar with Copy and Close buttons.
     *
     * @param parent The parent composite
     */
    private void createButtons(Composite parent) {
        Composite buttons = new Composite(parent, SWT.NONE);
        buttons.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
        // Two equal-width columns keep the buttons aligned. Making Close the default button lets
        // Enter close the dialog.
        buttons.setLayout(new GridLayout(2, true));

        Button copy = new Button(buttons, SWT.PUSH);
        copy.setText("Copy unified diff");
        copy.setLayoutData(new GridData(160, SWT.DEFAULT));
        copy.addListener(SWT.Selection, event -> copyUnifiedDiff(copy));

        Button close = new Button(buttons, SWT.PUSH);
        close.setText("Close");
        close.setLayoutData(new GridData(120, SWT.DEFAULT));
        close.addListener(SWT.Selection, event -> shell.close());
        shell.setDefaultButton(close);
    }

    // ==================== Actions ====================

    /**
     * Copies the unified diff to the system clipboard and shows feedback in the button.
     *
     * @param copyButton The copy button (text will change to "Copied" temporarily)
     */
    private void copyUnifiedDiff(Button copyButton) {
        // The clipboard is disposed immediately after its contents are set, even if setting fails.
        Clipboard clipboard = new Clipboard(shell.getDisplay());
        try {
            clipboard.setContents(new Object[] { unifiedDiff }, new Transfer[] { TextTransfer.getInstance() });
        } finally {
            clipboard.dispose();
        }

        String originalText = copyButton.getText();
        if ("Copied".equals(originalText)) {
            return;
        }
        copyButton.setText("Copied");
        // The label returns after 1.2 seconds. The disposal check covers the dialog closing before
        // the timer runs.
        shell.getDisplay().timerExec(1200, () -> {
            if (!copyButton.isDisposed()) {
                copyButton.setText(originalText);
            }
        });
    }

    // ==================== Styling & Highlighting ====================

    /**
     * Installs line style listener for side-by-side diff panels.
     * Applies background colors to highlight added, removed, and changed lines.
     *
     * @param text The styled text widget
     * @param oldSide True for old side, false for new side
     */
    private void installSideLineStyles(StyledText text, boolean oldSide) {
        text.addLineStyleListener(event -> {
            // A widget line maps straight to a row because each row is one line and the lines were
            // split on '\n' beforehand. The range check ignores any line without a matching row.
            int lineIndex = text.getLineAtOffset(event.lineOffset);
            if (lineIndex < 0 || lineIndex >= sideBySideRows.size()) {
                return;
            }

            Color background = sideBackground(sideBySideRows.get(lineIndex), oldSide);
            if (background == null) {
                return;
            }

            // The range spans only the line's characters, so an empty line gets no visible
            // background.
            event.styles = new StyleRange[] { new StyleRange(event.lineOffset, event.lineText.length(), null, background) };
        });
    }

    /**
     * Installs line style listener for unified diff with color coding:
     * - Green for added lines (+)
     * - Red for removed lines (-)
     * - Blue for hunk headers (@@)
     * - Gray for file headers (---/+++)
     *
     * @param text The styled text widget
     */
    private void installUnifiedLineStyles(StyledText text) {
        text.addLineStyleListener(event -> {
            Color background = unifiedBackground(event.lineText);
            if (background == null) {
                return;
            }

            event.styles = new StyleRange[] { new StyleRange(event.lineOffset, event.lineText.length(), null, background) };
        });
    }

    /**
     * Determines the background color for a row in the side-by-side diff.
     *
     * @param row The diff row
     * @param oldSide True for old side, false for new side
     * @return The background color, or null for no highlighting
     */
    private Color sideBackground(SideBySideRow row, boolean oldSide) {
        if (row.kind == SideRowKind.CHANGED) {
            return changedBackground;
        }
        if (row.kind == SideRowKind.REMOVED && oldSide) {
            return removedBackground;
        }
        if (row.kind == SideRowKind.ADDED && !oldSide) {
            return addedBackground;
        }
        return null;
    }

    /**
     * Determines the background color for a line in the unified diff.
     *
     * @param lineText The complete line text
     * @return The background color, or null for no highlighting
     */
    private Color unifiedBackground(String lineText) {
        if (lineText == null || lineText.isEmpty()) {
            return null;
        }

        // The header prefixes are checked before the first character, because "---" and "+++" also
        // start with '-' and '+' and would otherwise get the removed or added color.
        if (lineText.startsWith("@@")) {
            return hunkBackground;
        }
        if (lineText.startsWith("---") || lineText.startsWith("+++")) {
            return headerBackground;
        }

        char first = lineText.charAt(0);
        if (first == '+') {
            return addedBackground;
        }
        if (first == '-') {
            return removedBackground;
        }
        return null;
    }

    /**
     * Synchronizes vertical scrolling between old and new panels in side-by-side view.
     *
     * @param left The left (old) text widget
     * @param right The right (new) text widget
     */
    private void syncVerticalScrolling(StyledText left, StyledText right) {
        if (left.getVerticalBar() == null || right.getVerticalBar() == null) {
            return;
        }

        // Only scroll bar selection is mirrored. Copying the top index works because both panels
        // have the same number of lines.
        left.getVerticalBar().addListener(SWT.Selection, event -> right.setTopIndex(left.getTopIndex()));
        right.getVerticalBar().addListener(SWT.Selection, event -> left.setTopIndex(right.getTopIndex()));
    }

    // ==================== Diff Algorithms ====================

    /**
     * Computes line-by-line differences between old and new lines using LCS.
     * Falls back to simple comparison if the matrix would be too large.
     *
     * @param oldLines The old lines
     * @param newLines The new lines
     * @return List of raw line changes (same, added, removed)
     */
    private List<RawLineChange> diffLines(String[] oldLines, String[] newLines) {
        // The product is taken in long so that two large line counts cannot overflow int before
        // the limit check. Counting the extra zero row and column, 2,000 lines on each side give
        // 2,001 × 2,001 = 4,004,001 cells, which is over MAX_LCS_CELLS and so takes the positional
        // fallback.
        long cells = (long) (oldLines.length + 1) * (long) (newLines.length + 1);
        if (cells > MAX_LCS_CELLS) {
            return fallbackDiffLines(oldLines, newLines);
        }

        int[][] lcs = new int[oldLines.length + 1][newLines.length + 1];

        // Build LCS matrix
        for (int i = oldLines.length - 1; i >= 0; i--) {
            for (int j = newLines.length - 1; j >= 0; j--) {
                if (oldLines[i].equals(newLines[j])) {
                    lcs[i][j] = lcs[i + 1][j + 1] + 1;
                } else {
                    lcs[i][j] = Math.max(lcs[i + 1][j], lcs[i][j + 1]);
                }
            }
        }

        // Backtrack to generate diff
        List<RawLineChange> changes = new ArrayList<>();
        int oldIndex = 0;
        int newIndex = 0;
        // Each pass emits exactly one change and advances at least one index, so the loop always
        // ends after oldLines.length + newLines.length steps at most. Line numbers are 1-based;
        // the side a change does not touch gets 0.
        while (oldIndex < oldLines.length || newIndex < newLines.length) {
            // Taking an equal pair as soon as it appears never shortens the common subsequence, so
            // matches are emitted greedily before the table is consulted.
            if (oldIndex < oldLines.length && newIndex < newLines.length && oldLines[oldIndex].equals(newLines[newIndex])) {
                changes.add(RawLineChange.same(oldLines[oldIndex], oldIndex + 1, newIndex + 1));
                oldIndex++;
                newIndex++;
            } else if (newIndex < newLines.length
                    && (oldIndex == oldLines.length || lcs[oldIndex][newIndex + 1] >= lcs[oldIndex + 1][newIndex])) {
                changes.add(RawLineChange.added(newLines[newIndex], newIndex + 1));
                newIndex++;
            } else if (oldIndex < oldLines.length) {
                changes.add(RawLineChange.removed(oldLines[oldIndex], oldIndex + 1));
                oldIndex++;
            }
        }
        return changes;
    }

    /**
     * Simple fallback diff algorithm for large files.
     * Compares lines at the same index position.
     *
     * @param oldLines The old lines
     * @param newLines The new lines
     * @return List of raw line changes
     */
    private List<RawLineChange> fallbackDiffLines(String[] oldLines, String[] newLines) {
        List<RawLineChange> changes = new ArrayList<>();
        int max = Math.max(oldLines.length, newLines.length);
        for (int i = 0; i < max; i++) {
            boolean hasOld = i < oldLines.length;
            boolean hasNew = i < newLines.length;
            if (hasOld && hasNew && oldLines[i].equals(newLines[i])) {
                changes.add(RawLineChange.same(oldLines[i], i + 1, i + 1));
                continue;
            }
            if (hasOld) {
                changes.add(RawLineChange.removed(oldLines[i], i + 1));
            }
            if (hasNew) {
                changes.add(RawLineChange.added(newLines[i], i + 1));
            }
        }
        return changes;
    }

    /**
     * Transforms raw line changes into side-by-side rows.
     * Pairs removed and added lines into changed rows where possible.
     *
     * @param changes The raw line changes from the diff algorithm
     * @return List of side-by-side rows for display
     */
    private List<SideBySideRow> buildSideBySideRows(List<RawLineChange> changes) {
        List<SideBySideRow> rows = new ArrayList<>();
        List<RawLineChange> removed = new ArrayList<>();
        List<RawLineChange> added = new ArrayList<>();

        for (RawLineChange change : changes) {
            if (change.kind == RawLineKind.SAME) {
                flushChangedRows(rows, removed, added);
                rows.add(SideBySideRow.same(change.oldLine, change.newLine, change.oldLineNumber, change.newLineNumber));
                continue;
            }

            if (change.kind == RawLineKind.REMOVED) {
                removed.add(change);
                continue;
            }

            added.add(change);
        }

        flushChangedRows(rows, removed, added);
        return rows;
    }

    /**
     * Pairs up accumulated removed and added lines into changed rows.
     *
     * @param rows The output rows list
     * @param removed Accumulated removed lines
     * @param added Accumulated added lines
     */
    private void flushChangedRows(List<SideBySideRow> rows, List<RawLineChange> removed, List<RawLineChange> added) {
        if (removed.isEmpty() && added.isEmpty()) {
            return;
        }

        if (!removed.isEmpty() && !added.isEmpty()) {
            int max = Math.max(removed.size(), added.size());
            for (int i = 0; i < max; i++) {
                RawLineChange oldChange = i < removed.size() ? removed.get(i) : null;
                RawLineChange newChange = i < added.size() ? added.get(i) : null;
                if (oldChange != null && newChange != null) {
                    rows.add(SideBySideRow.changed(oldChange.oldLine, newChange.newLine, oldChange.oldLineNumber,
                            newChange.newLineNumber));
                } else if (oldChange != null) {
                    rows.add(SideBySideRow.removed(oldChange.oldLine, oldChange.oldLineNumber));
                } else {
                    rows.add(SideBySideRow.added(newChange.newLine, newChange.newLineNumber));
                }
            }
        } else if (!removed.isEmpty()) {
            for (RawLineChange change : removed) {
                rows.add(SideBySideRow.removed(change.oldLine, change.oldLineNumber));
            }
        } else {
            for (RawLineChange change : added) {
                rows.add(SideBySideRow.added(change.newLine, change.newLineNumber));
            }
        }

        // The caller reuses both buffers for the next run of changes, so they must be emptied
        // here. Otherwise lines would be paired twice.
        removed.clear();
        added.clear();
    }

    // ==================== Formatting ====================

    /**
     * Builds the text content for one side of the side-by-side diff.
     * Adds line numbers and blank placeholders for empty sides.
     *
     * @param rows The side-by-side rows
     * @param oldSide True for old side, false for new side
     * @return The formatted text
     */
    private String buildSideText(List<SideBySideRow> rows, boolean oldSide) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rows.size(); i++) {
            if (i > 0) {
                out.append('\n');
            }
            SideBySideRow row = rows.get(i);
            out.append(formatSideLine(oldSide ? row.oldLineNumber : row.newLineNumber, oldSide ? row.oldLine : row.newLine));
        }
        return out.toString();
    }

    /**
     * Formats a single line with line number and content.
     *
     * @param lineNumber The line number (0 for placeholder lines)
     * @param line The line content
     * @return The formatted line
     */
    private String formatSideLine(int lineNumber, String line) {
        String number = lineNumber > 0 ? Integer.toString(lineNumber) : "";
        // The line number is right-aligned in six columns and left blank for 0. The line is passed
        // through safe because the absent side of a row holds null.
        return String.format(Locale.ROOT, "%6s | %s", number, safe(line));
    }

    /**
     * Builds a standard unified diff format with +/- prefixes.
     *
     * @param key The operation key
     * @param oldLineCount Total old lines
     * @param newLineCount Total new lines
     * @param changes The line changes
     * @return The unified diff text
     */
    private String buildUnifiedDiff(OperationKey key, int oldLineCount, int newLineCount, List<RawLineChange> changes) {
        StringBuilder out = new StringBuilder();
        String keyText = key != null ? key.toString() : "operation";
        out.append("--- old/").append(keyText).append('\n');
        out.append("+++ new/").append(keyText).append('\n');
        // The output is a single hunk covering both whole texts, with every unchanged line
        // included as context. The range is therefore always 1 through the line count, or 0,0 for
        // an empty side.
        out.append("@@ -").append(hunkRange(oldLineCount)).append(" +").append(hunkRange(newLineCount)).append(" @@")
                .append('\n');

        for (RawLineChange change : changes) {
            if (change.kind == RawLineKind.SAME) {
                out.append(' ').append(change.oldLine).append('\n');
            } else if (change.kind == RawLineKind.REMOVED) {
                out.append('-').append(change.oldLine).append('\n');
            } else {
                out.append('+').append(change.newLine).append('\n');
            }
        }
        return out.toString();
    }

    /**
     * Formats the line range for a unified diff hunk header.
     *
     * @param lineCount The number of lines
     * @return The range string (e.g., "1,10" or "0,0" for empty)
     */
    private String hunkRange(int lineCount) {
        return lineCount == 0 ? "0,0" : "1," + lineCount;
    }

    /**
     * Splits text into lines, normalizing line endings and trimming trailing newlines.
     *
     * @param text The text to split
     * @return Array of lines
     */
    private String[] splitLines(String text) {
        // Trailing newlines are trimmed before splitting, so that the -1 limit keeps interior
        // blank lines without adding a final empty element. For example, "a\n\nb\n\n" becomes
        // ["a", "", "b"]. Empty text returns no lines, because "".split would return one empty
        // line.
        String normalized = trimTrailingNewlines(normalizeText(text));
        if (normalized.isEmpty()) {
            return new String[0];
        }
        return normalized.split("\n", -1);
    }

    /**
     * Normalizes line endings to Unix style (LF).
     */
    private String normalizeText(String text) {
        if (text == null) {
            return "";
        }
        // "\r\n" must be replaced before a lone '\r'; in the reverse order every CRLF would turn
        // into two line breaks.
        return text.replace("\r\n", "\n").replace('\r', '\n');
    }

    /**
     * Removes trailing newline characters.
     */
    private String trimTrailingNewlines(String text) {
        String out = text;
        while (out.endsWith("\n")) {
            out = out.substring(0, out.length() - 1);
        }
        return out;
    }

    // ==================== Reason Formatting ====================

    /**
     * Formats the operation key as "METHOD /path" or fallback text.
     *
     * @param key The operation key
     * @return Formatted operation title
     */
    private String formatOperationTitle(OperationKey key) {
        if (key == null) {
            return "Unknown operation";
        }
        String method = safe(key.getMethod()).trim();
        String path = safe(key.getPath()).trim();
        if (method.isEmpty() && path.isEmpty()) {
            return "Unknown operation";
        }
        if (method.isEmpty()) {
            return path;
        }
        if (path.isEmpty()) {
            return method;
        }
        return method + " " + path;
    }

    /**
     * Formats reasons as a bulleted list (limited to MAX_VISIBLE_REASONS).
     *
     * @param reasons List of reason strings
     * @return Formatted bullets with "... and N more" if truncated
     */
    private String formatReasonsAsBullets(List<String> reasons) {
        List<String> normalized = normalizedReasons(reasons);
        if (normalized.isEmpty()) {
            return "No detailed reasons available.";
        }

        StringBuilder out = new StringBuilder();
        int visibleCount = Math.min(MAX_VISIBLE_REASONS, normalized.size());
        for (int i = 0; i < visibleCount; i++) {
            if (out.length() > 0) {
                out.append('\n');
            }
            out.append("\u2022 ").append(compactReason(normalized.get(i)));
        }

        // For example, 5 non-blank reasons show 3 bullets followed by "... and 2 more". Blank
        // reasons are dropped beforehand and are not counted.
        int hiddenCount = normalized.size() - visibleCount;
        if (hiddenCount > 0) {
            out.append('\n').append("... and ").append(hiddenCount).append(" more");
        }
        return out.toString();
    }

    /**
     * Formats all reasons as a bulleted list (for tooltip).
     *
     * @param reasons List of reason strings
     * @return Formatted bullets for all reasons
     */
    private String formatAllReasonsAsBullets(List<String> reasons) {
        List<String> normalized = normalizedReasons(reasons);
        if (normalized.isEmpty()) {
            return "No detailed reasons available.";
        }

        StringBuilder out = new StringBuilder();
        for (String reason : normalized) {
            if (out.length() > 0) {
                out.append('\n');
            }
            out.append("\u2022 ").append(reason);
        }
        return out.toString();
    }

    /**
     * Normalizes reason list by removing null/blank entries and trimming.
     *
     * @param reasons List of reason strings
     * @return Normalized list
     */
    private List<String> normalizedReasons(List<String> reasons) {
        List<String> normalized = new ArrayList<>();
        if (reasons == null) {
            return normalized;
        }

        // Null and blank entries are skipped, so an all-blank list reports "No detailed reasons
        // available."
        for (String reason : reasons) {
            if (reason == null || reason.isBlank()) {
                continue;
            }
            normalized.add(reason.trim());
        }
        return normalized;
    }

    /**
     * Truncates a reason string if longer than MAX_REASON_CHARS.
     *
     * @param reason The reason string
     * @return Compacted reason with "..." if truncated
     */
    private String compactReason(String reason) {
        if (reason == null || reason.length() <= MAX_REASON_CHARS) {
            return safe(reason);
        }
        // The text is cut to 177 characters, trimmed, and given "...", so it never exceeds
        // MAX_REASON_CHARS. For example, a 200-character reason becomes at most 180 characters.
        return reason.substring(0, Math.max(0, MAX_REASON_CHARS - 3)).trim() + "...";
    }

    /**
     * Gets the badge foreground color based on diff status.
     */
    private Color statusBadgeForeground(DiffStatus status) {
        if (status == DiffStatus.REMOVED) {
            return badgeDangerTextColor;
        }
        if (status == DiffStatus.UPDATED) {
            return badgeWarningTextColor;
        }
        if (status == DiffStatus.NEW) {
            return badgeSuccessTextColor;
        }
        // A null or unlisted status gets the neutral color.
        return badgeNeutralTextColor;
    }

    /**
     * Gets the badge foreground color based on change impact.
     */
    private Color impactBadgeForeground(ChangeImpact impact) {
        if (impact == ChangeImpact.BREAKING) {
            return badgeDangerTextColor;
        }
        if (impact == ChangeImpact.UNKNOWN) {
            return badgeWarningTextColor;
        }
        if (impact == ChangeImpact.NON_BREAKING) {
            return badgeSuccessTextColor;
        }
        if (impact == ChangeImpact.DOC_ONLY) {
            return badgeInfoTextColor;
        }
        return badgeNeutralTextColor;
    }

    /**
     * Formats diff status as human-readable text.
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
            return "Same";
        }
        // Enum constants not named above still get a readable label instead of an empty badge.
        return formatEnumName(status.name());
    }

    /**
     * Formats change impact as human-readable text.
     */
    private String formatImpact(ChangeImpact impact) {
        if (impact == null) {
            return "";
        }
        if (impact == ChangeImpact.NONE) {
            return "None";
        }
        if (impact == ChangeImpact.BREAKING) {
            return "Breaking";
        }
        if (impact == ChangeImpact.NON_BREAKING) {
            return "Non-breaking";
        }
        if (impact == ChangeImpact.DOC_ONLY) {
            return "Documentation only";
        }
        if (impact == ChangeImpact.UNKNOWN) {
            return "Unknown";
        }
        return formatEnumName(impact.name());
    }

    /**
     * Converts UPPER_SNAKE_CASE enum name to "Title Case".
     */
    private String formatEnumName(String value) {
        if (value == null || value.isBlank()) {
            return "";
        }

        StringBuilder out = new StringBuilder();
        // Empty parts from repeated or edge underscores are skipped. For example, "NON_BREAKING"
        // becomes "Non Breaking".
        for (String part : value.toLowerCase(Locale.ROOT).split("_")) {
            if (part.isBlank()) {
                continue;
            }
            if (out.length() > 0) {
                out.append(' ');
            }
            out.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return out.toString();
    }

    // ==================== Utility Methods ====================

    /**
     * Centers the shell on its parent, or on the primary monitor when there is no usable parent.
     */
    private void centerShell() {
        Rectangle bounds;
        if (parent != null && !parent.isDisposed()) {
            bounds = parent.getBounds();
        } else {
            bounds = shell.getDisplay().getPrimaryMonitor().getBounds();
        }

        Point size = shell.getSize();
        // The offset is clamped to 0, so a shell larger than its parent lines up with the parent's
        // left or top edge. For example, a 1,300-pixel shell over a 1,000-pixel parent starts at
        // bounds.x.
        int x = bounds.x + Math.max(0, (bounds.width - size.x) / 2);
        int y = bounds.y + Math.max(0, (bounds.height - size.y) / 2);
        shell.setLocation(x, y);
    }

    /**
     * Returns the string or empty string if null.
     */
    private static String safe(String value) {
        return value == null ? "" : value;
    }

    // ==================== Inner Classes ====================

    /**
     * State of a line in the side-by-side diff.
     */
    private enum SideRowKind {
        /** Line exists in both old and new */
        SAME,
        /** Line only in old (removed) */
        REMOVED,
        /** Line only in new (added) */
        ADDED,
        /** Line modified (changed from old to new) */
        CHANGED
    }

    /**
     * Kind of change in the raw diff.
     */
    private enum RawLineKind {
        /** Line unchanged */
        SAME,
        /** Line removed */
        REMOVED,
        /** Line added */
        ADDED
    }

    /**
     * Raw line change from the diff algorithm.
     */
    private static final class RawLineChange {
        /**
         * The side a change does not touch holds a null line and line number 0; SAME holds the
         * same text on both sides.
         */
        final RawLineKind kind;
        final String oldLine;
        final String newLine;
        final int oldLineNumber;
        final int newLineNumber;

        private RawLineChange(RawLineKind kind, String oldLine, String newLine, int oldLineNumber, int newLineNumber) {
            this.kind = kind;
            this.oldLine = oldLine;
            this.newLine = newLine;
            this.oldLineNumber = oldLineNumber;
            this.newLineNumber = newLineNumber;
        }

        static RawLineChange same(String line, int oldLineNumber, int newLineNumber) {
            return new RawLineChange(RawLineKind.SAME, line, line, oldLineNumber, newLineNumber);
        }

        static RawLineChange removed(String line, int oldLineNumber) {
            return new RawLineChange(RawLineKind.REMOVED, line, null, oldLineNumber, 0);
        }

        static RawLineChange added(String line, int newLineNumber) {
            return new RawLineChange(RawLineKind.ADDED, null, line, 0, newLineNumber);
        }
    }

    /**
     * Side-by-side row for display.
     * Each row shows one line from old and/or new side with optional line numbers.
     */
    private static final class SideBySideRow {
        /**
         * The side a row does not show holds a null line and line number 0. Only SAME and CHANGED
         * rows fill both sides.
         */
        final SideRowKind kind;
        final String oldLine;
        final String newLine;
        final int oldLineNumber;
        final int newLineNumber;

        private SideBySideRow(SideRowKind kind, String oldLine, String newLine, int oldLineNumber, int newLineNumber) {
            this.kind = kind;
            this.oldLine = oldLine;
            this.newLine = newLine;
            this.oldLineNumber = oldLineNumber;
            this.newLineNumber = newLineNumber;
        }

        static SideBySideRow same(String oldLine, String newLine, int oldLineNumber, int newLineNumber) {
            return new SideBySideRow(SideRowKind.SAME, oldLine, newLine, oldLineNumber, newLineNumber);
        }

        static SideBySideRow removed(String line, int oldLineNumber) {
            return new SideBySideRow(SideRowKind.REMOVED, line, null, oldLineNumber, 0);
        }

        static SideBySideRow added(String line, int newLineNumber) {
            return new SideBySideRow(SideRowKind.ADDED, null, line, 0, newLineNumber);
        }

        static SideBySideRow changed(String oldLine, String newLine, int oldLineNumber, int newLineNumber) {
            return new SideBySideRow(SideRowKind.CHANGED, oldLine, newLine, oldLineNumber, newLineNumber);
        }
    }
}
