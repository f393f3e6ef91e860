/*
 * Builds an SWT panel that summarizes an OpenAPI security analysis: a donut chart of operation
 * security categories, a runtime-readiness bar, a global-security text block, a table of security
 * schemes, and detail and usage panels for the selected scheme. The constructor creates the root
 * composite, allocates colors and a bold font that are released when the root is disposed,
 * computes readiness from the optional binding provider, and then builds the widgets from top to
 * bottom. Selecting a row in the scheme table calls showScheme, which fills the details text and
 * the usage table. refreshBindings recomputes readiness, repaints the coverage bar and the table,
 * and re-renders the selected scheme. Paint listeners and label providers read the mutable
 * readinessAnalysis and selectedScheme fields, so those fields must hold current values before any
 * redraw.
 */
package org.talend.repository.dsrest.ui.dialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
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
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.talend.apifirst.core.security.OpenApiSecurityAnalyzer;
import org.talend.apifirst.core.security.OpenApiSecuritySchemeTypeLabelProvider;
import org.talend.designer.core.apifirst.security.ApiSecurityRuntimeReadinessAnalyzer;
import org.talend.designer.core.apifirst.security.SecuritySchemeDetailsPresentation;
import org.talend.designer.core.apifirst.security.SecuritySchemeTablePresentation;

/**
 * Visual summary of the security schemes, operation coverage and runtime readiness of an API contract.
 */
final class APISecurityOverviewControl {

    /**
     * Placeholder shown for empty values; the badge painters also treat a cell holding exactly
     * this text as empty and draw no badge behind it.
     */
    private static final String DASH = "\u2014";

    /**
     * Pixels taken off the table's client width before fitting the columns, so the sum of the
     * column widths stays slightly below the visible width.
     */
    private static final int COLUMN_WIDTH_RESERVE = 4;

    /**
     * Preferred widths for the six update-mode scheme columns, matched to the column titles by
     * position; they sum to 1100 pixels.
     */
    private static final int[] UPDATE_SCHEME_COLUMN_PREFERRED_WIDTHS = { 180, 165, 175, 190, 215, 175 };

    /**
     * Update-mode lower bounds, summing to 790; the 310 pixels between these and the preferred
     * widths is the room that resizeSchemeColumns can take away.
     */
    private static final int[] UPDATE_SCHEME_COLUMN_MINIMUM_WIDTHS = { 125, 125, 130, 125, 170, 115 };

    /**
     * Preferred widths for the five columns shown when the contract is not an update; they sum to
     * 1015, and the minimums below sum to 680.
     */
    private static final int[] INITIAL_SCHEME_COLUMN_PREFERRED_WIDTHS = { 205, 190, 170, 210, 240 };

    private static final int[] INITIAL_SCHEME_COLUMN_MINIMUM_WIDTHS = { 135, 130, 115, 130, 170 };

    /**
     * Contract analysis that every panel reads; the constructor rejects null.
     */
    private final OpenApiSecurityAnalyzer.SecurityAnalysis analysis;

    /**
     * May be null; each use checks for null and falls back to no profiles, no bindings and a
     * read-only message.
     */
    private final SecurityProfileBindingProvider bindingProvider;

    private final Composite root;

    private final ApiSecurityRuntimeReadinessAnalyzer readinessAnalyzer;

    /**
     * Replaced as a whole by refreshReadiness; the coverage bar, the table label providers and
     * showScheme all read it, so it is computed before any widget exists.
     */
    private ApiSecurityRuntimeReadinessAnalyzer.RuntimeReadinessAnalysis readinessAnalysis;

    private TableViewer schemesViewer;

    private TableViewer usagesViewer;

    private StyledText detailsText;

    /**
     * Scheme last passed to showScheme, or null until one is shown; refreshBindings re-renders it
     * and configureProfiles passes its name on.
     */
    private OpenApiSecurityAnalyzer.SchemeSummary selectedScheme;

    /**
     * This and the runtime labels below stay null until createRuntimeCoverage runs, which is why
     * updateRuntimeCoverage checks the bar before it touches them.
     */
    private Canvas runtimeCoverageBar;

    private Label runtimeCoverageSummary;

    private Label runtimeReadyCount;

    private Label runtimeConfigurationRequiredCount;

    private Label runtimeUnsupportedCount;

    /**
     * Bold variant of the root font, used for counts, titles and the donut's center text; disposed
     * with the root.
     */
    private Font boldFont;

    /**
     * Each color field is created in initResources and disposed in the root's dispose listener,
     * because SWT colors hold native resources that must be freed explicitly.
     */
    private Color infoBackground;

    private Color securityRequiredColor;

    private Color explicitlyPublicColor;

    private Color optionalAuthenticationColor;

    private Color noSecurityDeclaredColor;

    private Color invalidOrUnresolvedColor;

    private Color runtimeReadyColor;

    private Color runtimeConfigurationRequiredColor;

    private Color runtimeUnsupportedColor;

    /**
     * Light tints painted as rounded badges behind table cell text; the saturated colors above
     * fill the donut, the coverage bar and the legend swatches.
     */
    private Color basicBadgeColor;

    private Color jwtBadgeColor;

    private Color apiKeyBadgeColor;

    private Color warningBadgeColor;

    private Color changedBadgeColor;

    private Color neutralBadgeColor;

    private Color positiveBadgeColor;

    /**
     * Icons for HTTP methods, created on demand and keyed by upper-case method name, so each
     * distinct method is drawn only once; disposed with the root.
     */
    private final Map<String, Image> methodImages = new HashMap<>();

    /**
     * Order matters: resources come first because the widgets built later use the colors and the
     * bold font, and readiness comes second because createContents ends by painting coverage and
     * rendering the first scheme, which both read readinessAnalysis.
     */
    APISecurityOverviewControl(Composite parent, OpenApiSecurityAnalyzer.SecurityAnalysis analysis,
            SecurityProfileBindingProvider bindingProvider) {
        this.analysis = Objects.requireNonNull(analysis, "analysis");
        this.bindingProvider = bindingProvider;
        this.readinessAnalyzer = new ApiSecurityRuntimeReadinessAnalyzer();
        // Fills the parent's cell, so the parent is expected to use a GridLayout.
        root = new Composite(parent, SWT.NONE);
        root.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 12;
        layout.marginHeight = 10;
        layout.verticalSpacing = 10;
        root.setLayout(layout);
        initResources();
        refreshReadiness();
        createContents();
    }

    /**
     * Builds the bold font by setting the bold style on each FontData entry of the root font, then
     * allocates all colors on the root's display.
     */
    private void initResources() {
        final FontData[] boldFontData = root.getFont().getFontData();
        for (FontData fontData : boldFontData) {
            fontData.setStyle(SWT.BOLD);
        }
        boldFont = new Font(root.getDisplay(), boldFontData);
        infoBackground = new Color(root.getDisplay(), new RGB(242, 248, 255));
        securityRequiredColor = new Color(root.getDisplay(), new RGB(74, 144, 226));
        explicitlyPublicColor = new Color(root.getDisplay(), new RGB(48, 166, 91));
        optionalAuthenticationColor = new Color(root.getDisplay(), new RGB(142, 68, 173));
        noSecurityDeclaredColor = new Color(root.getDisplay(), new RGB(189, 195, 199));
        invalidOrUnresolvedColor = new Color(root.getDisplay(), new RGB(214, 69, 65));
        runtimeReadyColor = new Color(root.getDisplay(), new RGB(48, 166, 91));
        runtimeConfigurationRequiredColor = new Color(root.getDisplay(), new RGB(245, 166, 35));
        runtimeUnsupportedColor = new Color(root.getDisplay(), new RGB(214, 69, 65));
        basicBadgeColor = new Color(root.getDisplay(), new RGB(220, 235, 252));
        jwtBadgeColor = new Color(root.getDisplay(), new RGB(235, 225, 252));
        apiKeyBadgeColor = new Color(root.getDisplay(), new RGB(218, 244, 240));
        warningBadgeColor = new Color(root.getDisplay(), new RGB(255, 239, 204));
        changedBadgeColor = new Color(root.getDisplay(), new RGB(232, 240, 254));
        neutralBadgeColor = new Color(root.getDisplay(), new RGB(235, 235, 235));
        positiveBadgeColor = new Color(root.getDisplay(), new RGB(220, 247, 226));
        // Frees the cached method icons, every color and the bold font when the root goes away;
        // the null and disposed checks make a second pass harmless.
        root.addDisposeListener(e -> {
            for (Image image : methodImages.values()) {
                if (image != null && !image.isDisposed()) {
                    image.dispose();
                }
            }
            methodImages.clear();
            for (Color color : List.of(
                    infoBackground,
                    securityRequiredColor,
                    explicitlyPublicColor,
                    optionalAuthenticationColor,
                    noSecurityDeclaredColor,
                    invalidOrUnresolvedColor,
                    runtimeReadyColor,
                    runtimeConfigurationRequiredColor,
                    runtimeUnsupportedColor,
                    basicBadgeColor,
                    jwtBadgeColor,
                    apiKeyBadgeColor,
                    warningBadgeColor,
                    changedBadgeColor,
                    neutralBadgeColor,
                    positiveBadgeColor)) {
                if (color != null && !color.isDisposed()) {
                    color.dispose();
                }
            }
            if (boldFont != null && !boldFont.isDisposed()) {
                boldFont.dispose();
            }
        });
    }

    /**
     * Returns the root composite so the caller can place or dispose the whole panel.
     */
    Composite getControl() {
        return root;
    }

    /**
     * Entry point after profile bindings change. Readiness is recomputed first so that the
     * coverage counts, the table cells and the details text all read the new analysis.
     */
    void refreshBindings() {
        refreshReadiness();
        updateRuntimeCoverage();
        // The table's label providers call schemeTableRow again, so a refresh picks up the new
        // readiness values.
        if (schemesViewer != null && !schemesViewer.getControl().isDisposed()) {
            schemesViewer.refresh();
        }
        // Re-renders the details and usages so the shown profile binding and readiness match the
        // new bindings.
        if (selectedScheme != null) {
            showScheme(selectedScheme);
        }
    }

    /**
     * Without a provider, readiness is analyzed against an empty profile list and an empty binding
     * map.
     */
    private void refreshReadiness() {
        readinessAnalysis = readinessAnalyzer.analyze(
                analysis,
                bindingProvider != null ? bindingProvider.getRuntimeSecurityProfiles() : List.of(),
                bindingProvider != null ? bindingProvider.getProfileBindings() : Map.of());
    }

    /**
     * Each builder adds a child to the root's one-column grid, so this call order is the
     * top-to-bottom order on screen.
     */
    private void createContents() {
        createInfoBar();
        createSummaryPanels();
        createSchemesTable();
        createDetailsPanels();
        // Table.select does not fire a selection event, so the first scheme is also shown
        // explicitly to fill the detail panels.
        if (!analysis.getSchemes().isEmpty()) {
            schemesViewer.getTable().select(0);
            showScheme(analysis.getSchemes().get(0));
        } else {
            // With no schemes, the details show a fixed message and the usage table is given an
            // empty input rather than none.
            setStyledText(detailsText, "No security scheme selected.");
            usagesViewer.setInput(List.of());
        }
    }

    /**
     * Bordered strip of two cells: a wrapping message that takes the spare width, and a button
     * that opens profile configuration.
     */
    private void createInfoBar() {
        final Composite info = new Composite(root, SWT.BORDER);
        info.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        final GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 10;
        layout.marginHeight = 7;
        info.setLayout(layout);
        info.setBackground(infoBackground);

        final Label message = new Label(info, SWT.WRAP);
        message.setText(
                "This tab shows the target security configuration from the loaded contract. "
                        + "Differences from the current contract are highlighted.");
        message.setBackground(infoBackground);
        message.setForeground(root.getDisplay().getSystemColor(SWT.COLOR_DARK_BLUE));
        message.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        final Button configure = new Button(info, SWT.PUSH);
        configure.setText("Configure Security Profiles...");
        configure.setBackground(infoBackground);
        configure.addListener(SWT.Selection, e -> configureProfiles());
    }

    /**
     * Shows an information message when there is no provider or it cannot configure profiles.
     * Otherwise it hands over the selected scheme name (null if none) and refreshes everything
     * once the provider call returns.
     */
    private void configureProfiles() {
        if (bindingProvider == null || !bindingProvider.canConfigureProfiles()) {
            MessageDialog.openInformation(root.getShell(), "Security Profiles",
                    "Security Profiles configuration is not available yet. Profile bindings remain read-only in this dialog.");
            return;
        }
        bindingProvider.configureProfiles(root.getShell(), selectedScheme != null ? selectedScheme.getName() : null);
        refreshBindings();
    }

    /**
     * Two equal-width groups side by side. The left group uses a three-column grid: donut, legend,
     * and either the change counts or an empty filler, followed by the runtime coverage block
     * spanning all three columns.
     */
    private void createSummaryPanels() {
        final Composite summaries = new Composite(root, SWT.NONE);
        summaries.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        final GridLayout layout = new GridLayout(2, true);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.horizontalSpacing = 10;
        summaries.setLayout(layout);

        final Group coverage = new Group(summaries, SWT.NONE);
        coverage.setText("Contract security");
        coverage.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        coverage.setLayout(new GridLayout(3, false));
        createContractSecurityDonut(coverage);
        final Composite legend = new Composite(coverage, SWT.NONE);
        legend.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Three columns, because each addLegendItem call adds a swatch, a count and a text label,
        // which makes one legend row per category.
        final GridLayout legendLayout = new GridLayout(3, false);
        legendLayout.marginWidth = 0;
        legendLayout.marginHeight = 0;
        legend.setLayout(legendLayout);
        addLegendItem(legend, securityRequiredColor, analysis.getSecurityRequiredOperations(),
                "Security required");
        addLegendItem(legend, explicitlyPublicColor, analysis.getExplicitlyPublicOperations(),
                "Explicitly public");
        addLegendItem(legend, optionalAuthenticationColor, analysis.getOptionalAuthenticationOperations(),
                "Optional authentication");
        addLegendItem(legend, noSecurityDeclaredColor, analysis.getOperationsWithNoSecurity(),
                "No security declared");
        addLegendItem(legend, invalidOrUnresolvedColor, analysis.getInvalidOrUnresolvedOperations(),
                "Invalid / unresolved");
        // Only an update has a current contract to compare against, so the change counts appear
        // only in that case.
        if (analysis.isUpdate()) {
            final Composite changes = new Composite(coverage, SWT.BORDER);
            changes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            changes.setLayout(new GridLayout(1, false));
            final Label changedTitle = new Label(changes, SWT.NONE);
            changedTitle.setText("Changed vs current contract");
            changedTitle.setFont(boldFont);
            final Label protectedLabel = new Label(changes, SWT.NONE);
            protectedLabel.setText("\u2191  +" + analysis.getBecameProtected()
                    + " operations became protected");
            protectedLabel.setForeground(root.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
            final Label publicLabel = new Label(changes, SWT.NONE);
            publicLabel.setText("\u2193  -" + analysis.getBecamePublic()
                    + " operations became public");
            publicLabel.setForeground(root.getDisplay().getSystemColor(SWT.COLOR_DARK_RED));
        } else {
            // The empty label fills the third grid cell, so the runtime coverage block still
            // starts on a fresh row.
            new Label(coverage, SWT.NONE);
        }
        createRuntimeCoverage(coverage);

        final Group global = new Group(summaries, SWT.NONE);
        global.setText("Global security after update");
        global.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        global.setLayout(new GridLayout(1, false));
        final StyledText globalText = new StyledText(global, SWT.READ_ONLY | SWT.WRAP);
        globalText.setBackground(root.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        setStyledText(globalText, globalSecurityText());
        final GridData globalData = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Gives the wrapping global-security text a preferred width for layout to work from.
        globalData.widthHint = 500;
        globalText.setLayoutData(globalData);
    }

    /**
     * The donut is recomputed on each paint from the five operation counts, drawn clockwise from
     * twelve o'clock, with a hole cut out for the total.
     */
    private void createContractSecurityDonut(Composite parent) {
        final Canvas canvas = new Canvas(parent, SWT.DOUBLE_BUFFERED);
        canvas.setLayoutData(new GridData(115, 115));
        canvas.addPaintListener(e -> {
            final GC gc = e.gc;
            final Rectangle area = canvas.getClientArea();
            // Uses the smaller side minus an 8-pixel margin, at least 20; a 115 by 115 client area
            // gives a diameter of 107, centered with x = y = 4.
            final int diameter = Math.max(20, Math.min(area.width, area.height) - 8);
            final int x = (area.width - diameter) / 2;
            final int y = (area.height - diameter) / 2;
            final int total = analysis.getTotalOperations();
            // SWT measures arc angles counter-clockwise from three o'clock, so 90 degrees is the
            // top of the circle.
            int start = 90;
            gc.setAntialias(SWT.ON);
            if (total == 0) {
                // With no operations at all the whole ring is drawn in the no-security gray, which
                // avoids dividing by zero below.
                fillArc(gc, noSecurityDeclaredColor, x, y, diameter, start, 360);
            } else {
                final int[] values = {
                        analysis.getSecurityRequiredOperations(),
                        analysis.getExplicitlyPublicOperations(),
                        analysis.getOptionalAuthenticationOperations(),
                        analysis.getOperationsWithNoSecurity(),
                        analysis.getInvalidOrUnresolvedOperations()
                };
                final Color[] colors = {
                        securityRequiredColor,
                        explicitlyPublicColor,
                        optionalAuthenticationColor,
                        noSecurityDeclaredColor,
                        invalidOrUnresolvedColor
                };
                int cumulative = 0;
                int previousEnd = 0;
                for (int i = 0; i < values.length; i++) {
                    cumulative += values[i];
                    // Each segment end comes from the running total, so rounding errors do not
                    // pile up, and the last end is forced to 360 so the ring always closes. For
                    // counts 1, 0, 0, 0, 2 out of 3, the ends are 120, 120, 120, 120, 360, and the
                    // extents are 120, 0, 0, 0, 240.
                    final int end = i == values.length - 1 ? 360 : Math.round(360f * cumulative / total);
                    // fillArc returns the angle where this segment stopped, so the next one starts
                    // there; zero-extent segments draw nothing and leave the start unchanged.
                    start = fillArc(gc, colors[i], x, y, diameter, start, end - previousEnd);
                    previousEnd = end;
                }
            }
            // The hole is 55% of the diameter (59 pixels for a diameter of 107) and is filled with
            // the canvas background, which turns the pie into a ring.
            final int hole = Math.round(diameter * 0.55f);
            gc.setBackground(canvas.getBackground());
            gc.fillOval(x + (diameter - hole) / 2, y + (diameter - hole) / 2, hole, hole);
            final String centerText = analysis.getTotalOperations() + "\noperations";
            final String[] lines = centerText.split("\\n");
            gc.setFont(boldFont);
            final int lineHeight = gc.getFontMetrics().getHeight();
            for (int i = 0; i < lines.length; i++) {
                final Point extent = gc.textExtent(lines[i]);
                // Centers each line horizontally; the first line ends at the vertical midpoint and
                // the second starts there, so the two lines sit balanced around the center.
                gc.drawText(lines[i], area.width / 2 - extent.x / 2,
                        area.height / 2 - lineHeight + i * lineHeight, true);
            }
        });
    }

    /**
     * Full-width block under the donut row, holding the title, an explanation, the bar, a summary
     * sentence and a three-item legend.
     */
    private void createRuntimeCoverage(Composite parent) {
        final Composite progress = new Composite(parent, SWT.NONE);
        final GridData progressData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        // Spans all three columns of the coverage group so the bar uses the group's full width.
        progressData.horizontalSpan = 3;
        progress.setLayoutData(progressData);
        final GridLayout progressLayout = new GridLayout(1, false);
        progressLayout.marginWidth = 0;
        progressLayout.marginHeight = 0;
        progressLayout.verticalSpacing = 4;
        progress.setLayout(progressLayout);

        final Label coverageTitle = new Label(progress, SWT.NONE);
        coverageTitle.setText("Runtime implementation coverage");
        coverageTitle.setFont(boldFont);

        final Label coverageMeaning = new Label(progress, SWT.NONE);
        coverageMeaning.setText("Implementation coverage for security-required operations");

        runtimeCoverageBar = new Canvas(progress, SWT.DOUBLE_BUFFERED | SWT.BORDER);
        final GridData barData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        barData.heightHint = 18;
        runtimeCoverageBar.setLayoutData(barData);
        runtimeCoverageBar.addPaintListener(e -> paintRuntimeCoverage(e.gc));

        runtimeCoverageSummary = new Label(progress, SWT.NONE);
        runtimeCoverageSummary.setFont(boldFont);

        final Composite legend = new Composite(progress, SWT.NONE);
        legend.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Nine columns hold the three legend items of three cells each on one row.
        final GridLayout legendLayout = new GridLayout(9, false);
        legendLayout.marginWidth = 0;
        legendLayout.marginHeight = 0;
        legendLayout.horizontalSpacing = 5;
        legend.setLayout(legendLayout);
        // The counts start at zero and receive their real values from updateRuntimeCoverage at the
        // end of this method; the returned count labels are kept so later refreshes can rewrite
        // them.
        runtimeReadyCount = addLegendItem(legend, runtimeReadyColor, 0, "Ready");
        runtimeConfigurationRequiredCount = addLegendItem(legend, runtimeConfigurationRequiredColor,
                0, "Configuration required");
        runtimeUnsupportedCount = addLegendItem(legend, runtimeUnsupportedColor, 0, "Unsupported");
        updateRuntimeCoverage();
    }

    /**
     * Returns early if the bar was never created or is already disposed. Otherwise it writes the
     * three readiness counts and the summary, repaints the bar and lays the block out again.
     */
    private void updateRuntimeCoverage() {
        if (runtimeCoverageBar == null || runtimeCoverageBar.isDisposed()) {
            return;
        }
        // The denominator is the contract's count of security-required operations, while the
        // numerators come from the readiness analysis.
        final int requiredTotal = analysis.getSecurityRequiredOperations();
        final int ready = readinessAnalysis.getOperationCount(
                ApiSecurityRuntimeReadinessAnalyzer.OperationRuntimeReadiness.READY);
        final int configurationRequired = readinessAnalysis.getOperationCount(
                ApiSecurityRuntimeReadinessAnalyzer.OperationRuntimeReadiness.CONFIGURATION_REQUIRED);
        final int unsupported = readinessAnalysis.getOperationCount(
                ApiSecurityRuntimeReadinessAnalyzer.OperationRuntimeReadiness.UNSUPPORTED);
        runtimeCoverageSummary.setText(requiredTotal == 0
                ? "No operations require authentication."
                : ready + " of " + requiredTotal + " security-required operations are ready");
        runtimeReadyCount.setText(Integer.toString(ready));
        runtimeConfigurationRequiredCount.setText(Integer.toString(configurationRequired));
        runtimeUnsupportedCount.setText(Integer.toString(unsupported));
        runtimeCoverageBar.redraw();
        // Re-lays out the block and all its descendants, because the new label texts can change
        // their preferred widths.
        runtimeCoverageSummary.getParent().layout(true, true);
    }

    /**
     * Fills the whole bar in gray, then paints ready, configuration-required and unsupported
     * segments from the left in proportion to the security-required total. For a 200-pixel bar
     * with 4 required operations and counts of 1, 2 and 0, the segment ends are 50, 150 and 150,
     * which leaves 150 to 200 gray.
     */
    private void paintRuntimeCoverage(GC gc) {
        final Rectangle area = runtimeCoverageBar.getClientArea();
        if (area.width <= 0 || area.height <= 0) {
            return;
        }
        gc.setBackground(noSecurityDeclaredColor);
        gc.fillRectangle(area);

        final int requiredTotal = analysis.getSecurityRequiredOperations();
        // With no security-required operations the bar stays entirely gray, and the division below
        // is never reached.
        if (requiredTotal == 0) {
            return;
        }
        final int[] values = {
                readinessAnalysis.getOperationCount(
                        ApiSecurityRuntimeReadinessAnalyzer.OperationRuntimeReadiness.READY),
                readinessAnalysis.getOperationCount(
                        ApiSecurityRuntimeReadinessAnalyzer.OperationRuntimeReadiness.CONFIGURATION_REQUIRED),
                readinessAnalysis.getOperationCount(
                        ApiSecurityRuntimeReadinessAnalyzer.OperationRuntimeReadiness.UNSUPPORTED)
        };
        final Color[] colors = { runtimeReadyColor, runtimeConfigurationRequiredColor, runtimeUnsupportedColor };
        int cumulative = 0;
        int previousEnd = 0;
        for (int i = 0; i < values.length; i++) {
            cumulative += values[i];
            // Segment ends come from running totals, like the donut, and are clamped to the bar
            // width in case the readiness counts add up to more than the required total.
            final int currentEnd = Math.min(area.width,
                    Math.round(area.width * (float) cumulative / requiredTotal));
            // Zero-width segments are skipped, and previousEnd still advances to the clamped end.
            if (currentEnd > previousEnd) {
                gc.setBackground(colors[i]);
                gc.fillRectangle(previousEnd, 0, currentEnd - previousEnd, area.height);
            }
            previousEnd = currentEnd;
        }
    }

    /**
     * A negative extent makes SWT draw clockwise. The return value is start minus extent, so after
     * a 120-degree segment from 90 the next one starts at -30.
     */
    private int fillArc(GC gc, Color color, int x, int y, int diameter, int start, int extent) {
        if (extent > 0) {
            gc.setBackground(color);
            gc.fillArc(x, y, diameter, diameter, start, -extent);
        }
        return start - extent;
    }

    /**
     * Adds three grid cells: a 12-pixel rounded swatch, a bold count and a text label. It returns
     * the count label so the runtime legend can update it later.
     */
    private Label addLegendItem(Composite parent, Color color, int value, String text) {
        final Canvas indicator = new Canvas(parent, SWT.NONE);
        indicator.setLayoutData(new GridData(12, 12));
        indicator.addPaintListener(e -> {
            e.gc.setBackground(color);
            e.gc.fillRoundRectangle(1, 1, 10, 10, 3, 3);
        });
        final Label countLabel = new Label(parent, SWT.NONE);
        countLabel.setText(Integer.toString(value));
        countLabel.setFont(boldFont);
        final Label textLabel = new Label(parent, SWT.NONE);
        textLabel.setText(text);
        return countLabel;
    }

    /**
     * Every line has the form "Label: value" so that setStyledText bolds the label. With no global
     * security, fixed text is returned. With more than one alternative, each becomes an
     * "Alternative n:" line separated by OR lines. Otherwise the type, the scheme names and a note
     * are shown. A profile-binding line always follows, plus a change line in update mode.
     */
    private String globalSecurityText() {
        if (!analysis.isGlobalSecurityDefined()) {
            final String text = "Type: No global security\nNotes: Operations are public unless operation-level security is defined.";
            return analysis.isUpdate() ? text + "\nChange: " + globalChange() : text;
        }
        final OpenApiSecurityAnalyzer.EffectiveSecurity globalSecurity = analysis.getGlobalSecurity();
        final StringBuilder text = new StringBuilder();
        final boolean alternatives = globalSecurity.getAlternatives().size() > 1;
        if (alternatives) {
            for (int i = 0; i < globalSecurity.getAlternatives().size(); i++) {
                if (i > 0) {
                    // The OR line has no colon and is not a known heading, so setStyledText leaves
                    // it in the plain style.
                    text.append("\nOR\n");
                }
                final OpenApiSecurityAnalyzer.SecurityAlternative alternative =
                        globalSecurity.getAlternatives().get(i);
                text.append("Alternative ").append(i + 1).append(": ").append(alternativeText(alternative));
            }
        } else {
            final OpenApiSecurityAnalyzer.SecurityAlternative alternative =
                    globalSecurity.getAlternatives().get(0);
            text.append("Type: ").append(alternativeText(alternative));
            // Scheme names joined with " + ", or the dash when the alternative lists no schemes.
            final String scheme = alternative.getSchemes().stream()
                    .map(OpenApiSecurityAnalyzer.SchemeReference::getName)
                    .reduce((left, right) -> left + " + " + right)
                    .orElse(DASH);
            text.append("\nScheme: ").append(scheme);
            // More than one scheme inside one alternative means all of them apply together, hence
            // the "both required" note.
            text.append(alternative.getSchemes().size() > 1
                    ? "\nNotes: Both schemes are required"
                    : "\nNotes: Default for operations without operation-level security");
        }
        text.append("\nProfile binding: ").append(globalProfileBinding(globalSecurity));
        if (analysis.isUpdate()) {
            text.append("\nChange: ").append(globalChange());
        }
        return text.toString();
    }

    /**
     * An alternative marked public, or one with no schemes, reads "Public"; otherwise the contract
     * type labels of its schemes are joined with " + ".
     */
    private String alternativeText(OpenApiSecurityAnalyzer.SecurityAlternative alternative) {
        if (alternative.isPublic()) {
            return "Public";
        }
        return alternative.getSchemes().stream()
                .map(this::contractType)
                .reduce((left, right) -> left + " + " + right)
                .orElse("Public");
    }

    /**
     * One binding per scheme name, joined with " / ", where unbound schemes show the dash; an
     * empty scheme list yields a single dash.
     */
    private String globalProfileBinding(OpenApiSecurityAnalyzer.EffectiveSecurity security) {
        final List<String> bindings = new ArrayList<>();
        for (String schemeName : security.getSchemeNames()) {
            bindings.add(profileBinding(schemeName));
        }
        return bindings.isEmpty() ? DASH : String.join(" / ", bindings);
    }

    private String globalChange() {
        return analysis.isGlobalSecurityChanged() ? "Changed" : "No change";
    }

    /**
     * The column set depends on whether this is an update, and the width arrays are picked to
     * match that column count; resizeSchemeColumns does nothing if the counts differ.
     */
    private void createSchemesTable() {
        final Group group = new Group(root, SWT.NONE);
        group.setText("Security schemes");
        final GridData groupData = new GridData(SWT.FILL, SWT.FILL, true, true);
        groupData.heightHint = 205;
        group.setLayoutData(groupData);
        group.setLayout(new GridLayout(1, false));
        schemesViewer = new TableViewer(group,
                SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL);
        final Table table = schemesViewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        schemesViewer.setContentProvider(ArrayContentProvider.getInstance());
        final int[] preferredColumnWidths = analysis.isUpdate()
                ? UPDATE_SCHEME_COLUMN_PREFERRED_WIDTHS
                : INITIAL_SCHEME_COLUMN_PREFERRED_WIDTHS;
        final int[] minimumColumnWidths = analysis.isUpdate()
                ? UPDATE_SCHEME_COLUMN_MINIMUM_WIDTHS
                : INITIAL_SCHEME_COLUMN_MINIMUM_WIDTHS;
        final List<String> columnTitles = SecuritySchemeTablePresentation.columnTitles(analysis.isUpdate());
        for (int i = 0; i < columnTitles.size(); i++) {
            // Copies the loop index into a final local so each column's lambda keeps its own
            // index.
            final int columnIndex = i;
            addSchemeColumn(
                    columnTitles.get(i),
                    preferredColumnWidths[i],
                    scheme -> schemeTableRow(scheme).values(analysis.isUpdate()).get(columnIndex));
        }
        installResponsiveSchemeColumnWidths(table, preferredColumnWidths, minimumColumnWidths);
        installSchemeBadgePainting(table);
        schemesViewer.setInput(analysis.getSchemes());
        // Only SchemeSummary elements are shown; an empty selection gives a null first element,
        // which fails the instanceof test and leaves the details unchanged.
        schemesViewer.addSelectionChangedListener(event -> {
            final Object selected = ((IStructuredSelection) event.getSelection()).getFirstElement();
            if (selected instanceof OpenApiSecurityAnalyzer.SchemeSummary) {
                showScheme((OpenApiSecurityAnalyzer.SchemeSummary) selected);
            }
        });
    }

    /**
     * Combines the contract view of a scheme with its readiness entry, looked up by scheme name.
     */
    private SecuritySchemeTablePresentation.Row schemeTableRow(
            OpenApiSecurityAnalyzer.SchemeSummary scheme) {
        return SecuritySchemeTablePresentation.present(
                scheme,
                readinessAnalysis.getScheme(scheme.getName()),
                analysis.isUpdate());
    }

    /**
     * Widths are refit on every table resize, and once more after the current event loop pass,
     * when the table has its first real client width.
     */
    private static void installResponsiveSchemeColumnWidths(
            Table table, int[] preferredWidths, int[] minimumWidths) {
        table.addListener(SWT.Resize, event -> resizeSchemeColumns(table, preferredWidths, minimumWidths));
        table.getDisplay().asyncExec(() -> {
            if (!table.isDisposed()) {
                resizeSchemeColumns(table, preferredWidths, minimumWidths);
            }
        });
    }

    /**
     * Works in three regimes. If the available width fits the preferred widths, those are used; if
     * it fits only the minimums or less, the minimums are used and the table scrolls. In between,
     * the spare space above the minimums is shared out in proportion to each column's slack
     * between minimum and preferred width.
     */
    private static void resizeSchemeColumns(
            Table table, int[] preferredWidths, int[] minimumWidths) {
        final TableColumn[] columns = table.getColumns();
        if (columns.length != preferredWidths.length || columns.length != minimumWidths.length) {
            return;
        }
        // Negative space, for example before the first layout, is treated as zero, so every column
        // then gets its minimum width.
        final int available = Math.max(0, table.getClientArea().width - COLUMN_WIDTH_RESERVE);
        final int preferredTotal = sum(preferredWidths);
        if (available >= preferredTotal) {
            for (int i = 0; i < columns.length; i++) {
                setColumnWidth(columns[i], preferredWidths[i]);
            }
            return;
        }
        final int minimumTotal = sum(minimumWidths);
        if (available <= minimumTotal) {
            for (int i = 0; i < columns.length; i++) {
                setColumnWidth(columns[i], minimumWidths[i]);
            }
            return;
        }

        // For update mode at an available width of 1000, the slack total is 1100 - 790 = 310 and
        // the space to share is 1000 - 790 = 210.
        final int shrinkTotal = preferredTotal - minimumTotal;
        final int remainingShrink = available - minimumTotal;
        int allocatedShrink = 0;
        int cumulativeShrink = 0;
        for (int i = 0; i < columns.length; i++) {
            cumulativeShrink += preferredWidths[i] - minimumWidths[i];
            // Allocations come from running slack totals, so rounding never adds up and the widths
            // sum exactly to the available width. In the 1000-pixel example, the first column gets
            // 125 + 210*55/310 = 125 + 37 = 162 and the second gets 125 + 64 - 37 = 152. The long
            // product guards against int overflow.
            final int nextAllocation = (int) ((long) remainingShrink * cumulativeShrink / shrinkTotal);
            final int width = minimumWidths[i] + nextAllocation - allocatedShrink;
            allocatedShrink = nextAllocation;
            setColumnWidth(columns[i], width);
        }
    }

    private static int sum(int[] values) {
        int total = 0;
        for (int value : values) {
            total += value;
        }
        return total;
    }

    /**
     * Sets the width only when it differs, so repeated resize passes leave columns that are
     * already right untouched.
     */
    private static void setColumnWidth(TableColumn column, int width) {
        if (column.getWidth() != width) {
            column.setWidth(width);
        }
    }

    /**
     * Adds a text column whose values come from the given function; removed schemes are drawn in
     * dark gray, and null keeps the table's default color.
     */
    private void addSchemeColumn(String title, int width,
            Function<OpenApiSecurityAnalyzer.SchemeSummary, String> value) {
        final TableViewerColumn viewerColumn = new TableViewerColumn(schemesViewer, SWT.NONE);
        final TableColumn column = viewerColumn.getColumn();
        column.setText(title);
        column.setWidth(width);
        viewerColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return value.apply((OpenApiSecurityAnalyzer.SchemeSummary) element);
            }

            @Override
            public Color getForeground(Object element) {
                return ((OpenApiSecurityAnalyzer.SchemeSummary) element).isRemoved()
                        ? root.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY)
                        : null;
            }
        });
    }

    /**
     * Two equal-width groups: read-only styled text for the selected scheme and a table of the
     * operations that use it.
     */
    private void createDetailsPanels() {
        final Composite details = new Composite(root, SWT.NONE);
        details.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        final GridLayout layout = new GridLayout(2, true);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.horizontalSpacing = 10;
        details.setLayout(layout);

        final Group selected = new Group(details, SWT.NONE);
        selected.setText("Selected scheme details");
        selected.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        selected.setLayout(new GridLayout(1, false));
        detailsText = new StyledText(selected, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
        detailsText.setBackground(root.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        detailsText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        final Group usages = new Group(details, SWT.NONE);
        usages.setText("Operations using selected scheme");
        usages.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        usages.setLayout(new GridLayout(1, false));
        usagesViewer = new TableViewer(usages, SWT.BORDER | SWT.FULL_SELECTION);
        final Table table = usagesViewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        usagesViewer.setContentProvider(ArrayContentProvider.getInstance());
        addUsageOperationColumn("Operation", 110);
        addUsageColumn("Path", 190, usage -> usage.getKey().getPath());
        addUsageColumn("Security source", 115, usage -> usage.getSource().getLabel());
        // Shows the dash when the usage has no scopes.
        addUsageColumn("Scopes", 120, usage -> usage.getScopes().isEmpty()
                ? DASH
                : String.join(", ", usage.getScopes()));
        // Outside an update there is nothing to compare against, so the change column always shows
        // the dash and the badge painter skips it.
        addUsageColumn("Change", 100, usage -> analysis.isUpdate()
                ? operationChangeLabel(usage.getChange())
                : DASH);
        // The Change column is the fifth one added, index 4, which is the only column
        // installUsageBadgePainting decorates.
        installUsageBadgePainting(table);
    }

    /**
     * First usage column: the method in upper case, with a colored icon cached per method.
     */
    private void addUsageOperationColumn(String title, int width) {
        final TableViewerColumn viewerColumn = new TableViewerColumn(usagesViewer, SWT.NONE);
        final TableColumn column = viewerColumn.getColumn();
        column.setText(title);
        column.setWidth(width);
        viewerColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                final OpenApiSecurityAnalyzer.SchemeUsage usage =
                        (OpenApiSecurityAnalyzer.SchemeUsage) element;
                return usage.getKey().getMethod().toUpperCase(Locale.ROOT);
            }

            @Override
            public Image getImage(Object element) {
                return getMethodImage(((OpenApiSecurityAnalyzer.SchemeUsage) element).getKey().getMethod());
            }
        });
    }

    private void addUsageColumn(String title, int width,
            Function<OpenApiSecurityAnalyzer.SchemeUsage, String> value) {
        final TableViewerColumn viewerColumn = new TableViewerColumn(usagesViewer, SWT.NONE);
        final TableColumn column = viewerColumn.getColumn();
        column.setText(title);
        column.setWidth(width);
        viewerColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return value.apply((OpenApiSecurityAnalyzer.SchemeUsage) element);
            }
        });
    }

    /**
     * Records the scheme for later refreshes, renders its details from the contract summary, its
     * readiness entry, the update flag and its bound profile name (null if unbound), and lists its
     * usages.
     */
    private void showScheme(OpenApiSecurityAnalyzer.SchemeSummary scheme) {
        selectedScheme = scheme;
        setStyledText(detailsText,
                SecuritySchemeDetailsPresentation.render(
                        scheme,
                        readinessAnalysis.getScheme(scheme.getName()),
                        analysis.isUpdate(),
                        profileBindingName(scheme.getName())));
        usagesViewer.setInput(scheme.getUsages());
    }

    /**
     * Type label for a scheme reference, produced from its definition by the shared label
     * provider.
     */
    private String contractType(OpenApiSecurityAnalyzer.SchemeReference scheme) {
        return OpenApiSecuritySchemeTypeLabelProvider.getLabel(scheme.getDefinition());
    }

    /**
     * Display form of a binding: the profile name, or the dash when there is none.
     */
    private String profileBinding(String schemeName) {
        final String binding = profileBindingName(schemeName);
        return binding == null ? DASH : binding;
    }

    /**
     * Returns null when there is no provider or no binding map, or when the scheme has no binding
     * or only a blank one; any other value is returned as stored.
     */
    private String profileBindingName(String schemeName) {
        if (bindingProvider == null) {
            return null;
        }
        final Map<String, String> bindings = bindingProvider.getProfileBindings();
        final String binding = bindings != null ? bindings.get(schemeName) : null;
        return binding == null || binding.isBlank() ? null : binding;
    }

    /**
     * Switch expression over the change enum, mapping each constant to a table label; INITIAL maps
     * to the dash, so those rows get no badge.
     */
    private String operationChangeLabel(OpenApiSecurityAnalyzer.OperationSecurityChange change) {
        return switch (change) {
        case INITIAL -> DASH;
        case NO_CHANGE -> "No change";
        case NEW_OPERATION -> "New operation";
        case REMOVED_OPERATION -> "Removed operation";
        case NEWLY_PROTECTED -> "Newly protected";
        case BECAME_PUBLIC -> "Became public";
        case SCOPE_CHANGED -> "Scope changed";
        case SCHEME_CHANGED -> "Scheme changed";
        };
    }

    /**
     * MeasureItem raises each row to at least 27 pixels so a badge fits. EraseItem clears the
     * BACKGROUND bit for badge cells, so the native background is not painted over the badge,
     * while the table still draws the text on top.
     */
    private void installSchemeBadgePainting(Table table) {
        table.addListener(SWT.MeasureItem, event -> event.height = Math.max(event.height, 27));
        table.addListener(SWT.EraseItem, event -> {
            if (!(event.item instanceof TableItem) || !isSchemeBadgeColumn(event.index)) {
                return;
            }
            final TableItem item = (TableItem) event.item;
            final String value = item.getText(event.index);
            if (value == null || value.isBlank() || DASH.equals(value)) {
                return;
            }
            final Color badgeColor = schemeBadgeColor(event.index, value);
            if (badgeColor == null) {
                return;
            }
            event.detail &= ~SWT.BACKGROUND;
            drawBadgeBackground(event, value, badgeColor);
        });
    }

    /**
     * Scheme columns that get badges are picked by position: 1, 3 and 4, plus 5 only in update
     * mode, where a sixth column exists.
     */
    private boolean isSchemeBadgeColumn(int index) {
        return index == 1 || index == 3 || index == 4
                || (analysis.isUpdate() && index == 5);
    }

    /**
     * Column 1 is matched by substring in a fixed order, so a value containing both "Basic" and
     * "Bearer" gets the Basic tint; anything unmatched gets the neutral tint. Column 3 always gets
     * the positive tint. Column 4 is matched on exact readiness text, and column 5 is neutral only
     * for "No change".
     */
    private Color schemeBadgeColor(int index, String value) {
        if (index == 1) {
            if (value.contains("Basic")) {
                return basicBadgeColor;
            }
            if (value.contains("Bearer") || value.contains("JWT") || value.contains("OIDC")
                    || value.contains("OpenID") || value.contains("OAuth")) {
                return jwtBadgeColor;
            }
            if (value.contains("API Key")) {
                return apiKeyBadgeColor;
            }
            return neutralBadgeColor;
        }
        if (index == 3) {
            return positiveBadgeColor;
        }
        if (index == 4) {
            return switch (value) {
            case "Ready" -> positiveBadgeColor;
            case "Configuration required", "Unsupported" -> warningBadgeColor;
            default -> neutralBadgeColor;
            };
        }
        if (index == 5) {
            return "No change".equals(value) ? neutralBadgeColor : changedBadgeColor;
        }
        return null;
    }

    /**
     * Same two listeners as the scheme table, but only the Change column at index 4 gets a badge:
     * neutral for "No change" and the changed tint for every other label.
     */
    private void installUsageBadgePainting(Table table) {
        table.addListener(SWT.MeasureItem, event -> event.height = Math.max(event.height, 27));
        table.addListener(SWT.EraseItem, event -> {
            if (event.index != 4 || !(event.item instanceof TableItem)) {
                return;
            }
            final TableItem item = (TableItem) event.item;
            final String value = item.getText(event.index);
            if (value == null || value.isBlank() || DASH.equals(value)) {
                return;
            }
            event.detail &= ~SWT.BACKGROUND;
            drawBadgeBackground(event, value,
                    "No change".equals(value) ? neutralBadgeColor : changedBadgeColor);
        });
    }

    /**
     * Paints a pill behind the cell text, clipped to the cell. Its height is max(19, text height +
     * 4), capped at the cell height minus 4 (at least 1). For 15-pixel text in a 27-pixel row,
     * that is a 19-pixel badge placed 4 pixels down. The width is the text width plus 10, and a
     * corner radius equal to the height rounds the ends fully.
     */
    private void drawBadgeBackground(Event event, String value, Color color) {
        final GC gc = event.gc;
        final Color previousBackground = gc.getBackground();
        final Rectangle previousClipping = gc.getClipping();
        try {
            gc.setClipping(event.x, event.y, event.width, event.height);
            gc.setAntialias(SWT.ON);
            final Point textSize = gc.textExtent(value);
            final int badgeHeight = Math.min(Math.max(19, textSize.y + 4),
                    Math.max(1, event.height - 4));
            gc.setBackground(color);
            gc.fillRoundRectangle(event.x + 1, event.y + Math.max(2, (event.height - badgeHeight) / 2),
                    textSize.x + 10, badgeHeight, badgeHeight, badgeHeight);
        } finally {
            gc.setClipping(previousClipping);
            gc.setBackground(previousBackground);
        }
    }

    /**
     * A null method is cached under an empty key and, like any unknown method, gets a gray square.
     * Each icon is a 14-pixel square filled with the widget background, with a colored rounded
     * square inside. The temporary GC is disposed in finally, and the image itself is freed by the
     * root's dispose listener.
     */
    private Image getMethodImage(String method) {
        final String key = method == null ? "" : method.toUpperCase(Locale.ROOT);
        return methodImages.computeIfAbsent(key, ignored -> {
            final Image image = new Image(root.getDisplay(), 14, 14);
            final GC gc = new GC(image);
            try {
                gc.setBackground(root.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
                gc.fillRectangle(0, 0, 14, 14);
                final int color = switch (key) {
                case "GET" -> SWT.COLOR_DARK_GREEN;
                case "POST" -> SWT.COLOR_DARK_YELLOW;
                case "PUT" -> SWT.COLOR_DARK_BLUE;
                case "PATCH" -> SWT.COLOR_DARK_MAGENTA;
                case "DELETE" -> SWT.COLOR_DARK_RED;
                default -> SWT.COLOR_DARK_GRAY;
                };
                gc.setBackground(root.getDisplay().getSystemColor(color));
                gc.fillRoundRectangle(1, 1, 12, 12, 5, 5);
            } finally {
                gc.dispose();
            }
            return image;
        });
    }

    /**
     * Sets the text and then bolds each line's prefix through its first colon (when the colon is
     * not the first character), or the whole line when it is a recognized heading. The offsets
     * count each line's length plus one for the newline, and split with -1 keeps empty trailing
     * lines so the offsets stay aligned. For "Type: Public\nScheme: x", the ranges are start 0,
     * length 5 and start 13, length 7.
     */
    private void setStyledText(StyledText control, String text) {
        control.setText(text == null ? "" : text);
        final List<StyleRange> ranges = new ArrayList<>();
        int offset = 0;
        // The ranges are computed against the control's stored text, so a null input has already
        // become the empty string here.
        final String[] lines = control.getText().split("\\n", -1);
        for (int i = 0; i < lines.length; i++) {
            final String line = lines[i];
            final int separator = line.indexOf(':');
            if (separator > 0) {
                final StyleRange range = new StyleRange();
                range.start = offset;
                range.length = separator + 1;
                range.fontStyle = SWT.BOLD;
                ranges.add(range);
            } else if (isDetailsHeading(lines, i)) {
                final StyleRange range = new StyleRange();
                range.start = offset;
                range.length = line.length();
                range.fontStyle = SWT.BOLD;
                ranges.add(range);
            }
            offset += line.length() + 1;
        }
        control.setStyleRanges(ranges.toArray(new StyleRange[0]));
    }

    /**
     * A line counts as a heading if it matches one of the fixed section names, or if it is
     * non-blank and the next line starts with "Current: ". This check only runs for lines that
     * have no colon after their first character.
     */
    private boolean isDetailsHeading(String[] lines, int index) {
        final String line = lines[index];
        return "Contract definition".equals(line)
                || "Runtime implementation".equals(line)
                || "Changes from current contract".equals(line)
                || "Definition".equals(line)
                || "Authorization Code".equals(line)
                || "Client Credentials".equals(line)
                || "Implicit".equals(line)
                || "Password".equals(line)
                || (!line.isBlank()
                && index + 1 < lines.length
                && lines[index + 1].startsWith("Current: "));
    }

}
