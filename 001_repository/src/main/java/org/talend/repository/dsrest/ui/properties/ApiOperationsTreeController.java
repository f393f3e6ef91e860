/*
 * Shows the row maps stored in the API_OPERATIONS_TABLE parameter as a tree: operations are
 * grouped by their first path segment, narrowed by a search box and a method combo, and each one
 * can be bound to a tAPIOperation component. createControl resolves the table parameter, turns its
 * rows into EntityNode groups holding OpNode leaves, loads a security analysis of the contract,
 * and then builds the filter panel and the tree. Both refresh and propertyChange repeat that
 * rebuild. Editing a Component cell edits a copy of the rows, tries to apply an update plan
 * through ApiOperationComponentsManager, stores the result with a PropertyChangeCommand, and
 * rebuilds the tree from the parameter value. Fonts, colors and marker images belong to this
 * controller and are disposed together with the panel.
 */
package org.talend.repository.dsrest.ui.properties;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.Operation;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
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
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.talend.apifirst.core.model.OperationKey;
import org.talend.apifirst.core.security.OpenApiSecurityAnalyzer;
import org.talend.apifirst.core.utils.OpenApiUtils;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.IProcess;
import org.talend.core.ui.properties.tab.IDynamicProperty;
import org.talend.designer.core.apifirst.ApiContractNodeResolver;
import org.talend.designer.core.apifirst.security.ApiSecurityConfigurationService;
import org.talend.designer.core.apifirst.security.ApiSecurityRuntimeReadinessAnalyzer;
import org.talend.designer.core.apifirst.security.SecurityProfilesMappingDialog;
import org.talend.designer.core.ui.editor.cmd.PropertyChangeCommand;
import org.talend.designer.core.ui.editor.properties.controllers.AbstractElementPropertySectionController;
import org.talend.repository.dsrest.apifirst.model.ApiOperationUpdatePlan;
import org.talend.repository.dsrest.apifirst.model.OperationToComponentBind;
import org.talend.repository.dsrest.apifirst.utils.ApiOperationUpdatePlanner;
import org.talend.repository.dsrest.ui.dnd.CompAPIOperationsTableAdapter;
import org.talend.repository.dsrest.ui.manager.ApiOperationComponentsManager;

/**
 * Property section controller that draws the operations table parameter as a grouped tree with
 * custom badge painting in the Component and Effective security columns.
 */
public class ApiOperationsTreeController extends AbstractElementPropertySectionController {

    /**
     * Name of the element parameter whose value is the list of row maps; resolveTableParameter
     * prefers it over the parameter the section was created for.
     */
    private static final String TABLE_PARAM = "API_OPERATIONS_TABLE";

    /**
     * Keys of each row map. PATH and METHOD together form the OperationKey that identifies an
     * operation in the tree, in the bindings and in the contract lookups.
     */
    private static final String COL_OPERATION_ID = "OPERATION_ID";

    private static final String COL_PATH = "PATH";

    private static final String COL_METHOD = "METHOD";

    /**
     * The schema keys are written only by buildTableRows, and only when the loaded contract
     * contains the operation.
     */
    private static final String COL_SCHEMA_REQUEST = "SCHEMA_REQUEST";

    private static final String COL_SCHEMA_RESPONSE = "SCHEMA_RESPONSE";

    private static final String COL_COMPONENT = "COMPONENT";

    /**
     * Stored in the COMPONENT key when an operation is unbound; normalizeComponent maps blank
     * values to it. Its leading "<" keeps it out of the set of used components in
     * getAllowedComponents.
     */
    private static final String COMPONENT_NONE = "<NONE>";

    /**
     * Choice meaning a new component should be created for the operation. Like COMPONENT_NONE it
     * starts with "<", so it is never counted as a component that is already in use.
     */
    private static final String COMPONENT_NEW = "<NEW>";

    /**
     * Fixed height returned by estimateRowSize; createControl adds getAdditionalHeightSize to it
     * for the panel height.
     */
    private static final int ROW_HEIGHT = 430;

    /**
     * These indexes follow the order in which createOperationsTree creates its columns: Operation
     * 0, Path 1, Operation ID 2, Component 3, Effective security 4. Reordering the columns means
     * changing these values too.
     */
    private static final int COMPONENT_COLUMN_INDEX = 3;

    private static final int SECURITY_COLUMN_INDEX = 4;

    private TreeViewer viewer;

    private Text searchTextControl;

    private Combo methodCombo;

    /**
     * Trimmed and lower-cased on every keystroke; an empty value disables text filtering.
     */
    private String searchText = ""; //$NON-NLS-1$

    /**
     * "All" disables method filtering; any other value is compared to the operation method without
     * regard to case.
     */
    private String methodFilter = "All"; //$NON-NLS-1$

    /**
     * Either the API_OPERATIONS_TABLE parameter of the element or the fallback passed in; null
     * when neither exists.
     */
    private IElementParameter tableParam;

    /**
     * The list held in the parameter value itself, not a copy. updateComponent edits a copy, so
     * the parameter is only changed through a command.
     */
    private List<Map<String, Object>> tableRows = Collections.emptyList();

    /**
     * Grouped nodes built from tableRows; the viewer input and the source for the editor choices
     * and the method filter items.
     */
    private List<EntityNode> treeInput = Collections.emptyList();

    /**
     * Monospace font one point larger than the panel font; monoBoldFont is the same face in bold.
     * Both are created in initResources.
     */
    private Font monoFont;

    private Font monoBoldFont;

    /**
     * Fixed colors for the method markers, one per standard HTTP method.
     */
    private Color methodGetColor;

    private Color methodPostColor;

    private Color methodPutColor;

    private Color methodPatchColor;

    private Color methodDeleteColor;

    /**
     * Badge backgrounds for the Component column, chosen by getComponentBackground.
     */
    private Color neutralBadgeBg;

    private Color changedBadgeBg;

    private Color createNewBadgeBg;

    /**
     * Badge backgrounds for the Effective security column, chosen by getSecurityBackground.
     */
    private Color publicSecurityBg;

    private Color basicSecurityBg;

    private Color jwtSecurityBg;

    private Color apiKeySecurityBg;

    private Color multipleSecurityBg;

    private Color unsupportedSecurityBg;

    /**
     * Starts as an analysis of null arguments; refreshSecurityAnalysis replaces it with an
     * analysis of the contract loaded from the node.
     */
    private OpenApiSecurityAnalyzer.SecurityAnalysis securityAnalysis =
            new OpenApiSecurityAnalyzer().analyze(null, null);

    /**
     * Marker images keyed by the upper-cased method. An entry is recreated if it was disposed, and
     * every entry is disposed in disposeResources.
     */
    private final Map<String, Image> methodMarkerImages = new HashMap<>();

    public ApiOperationsTreeController(IDynamicProperty dp) {
        super(dp);
    }

    /**
     * The rows and the security analysis are loaded before any widget exists, because the tree's
     * label providers and filter read treeInput and securityAnalysis. initResources must run
     * before createOperationsTree, which uses monoBoldFont.
     */
    @Override
    public Control createControl(Composite subParent, IElementParameter param, int numInRow, int nbInRow, int top,
            Control lastControl) {
        // canEdit reads curParameter to decide whether the Component cell is editable.
        this.curParameter = param;
        tableParam = resolveTableParameter(param);
        rebuildRows(tableParam);
        refreshSecurityAnalysis();

        Label label = getWidgetFactory().createLabel(subParent, param.getDisplayName());
        FormData labelData = new FormData();
        labelData.left = new FormAttachment(0, 0);
        labelData.top = new FormAttachment(0, top);
        label.setLayoutData(labelData);

        Composite panel = new Composite(subParent, SWT.NONE);
        GridLayout panelLayout = new GridLayout(1, false);
        panelLayout.marginWidth = 0;
        panelLayout.marginHeight = 0;
        panelLayout.verticalSpacing = 8;
        panel.setLayout(panelLayout);

        FormData panelData = new FormData();
        panelData.left = new FormAttachment(label, 5);
        panelData.right = new FormAttachment(100, 0);
        panelData.top = new FormAttachment(0, top);
        // For example, 430 plus the additional height from the superclass.
        panelData.height = estimateRowSize(subParent, param) + getAdditionalHeightSize();
        panel.setLayoutData(panelData);

        initResources(panel);
        createFilterPanel(panel);
        createOperationsTree(panel);

        // The viewer is registered under both the section's parameter name and the table parameter
        // name, so a lookup by either one finds the control.
        if (hashCurControls != null) {
            hashCurControls.put(param.getName(), viewer);
            if (tableParam != null) {
                hashCurControls.put(tableParam.getName(), viewer);
            }
        }

        refreshViewer();
        return panel;
    }

    /**
     * Returns the element's API_OPERATIONS_TABLE parameter when the element has one, otherwise the
     * given fallback, which may itself be null.
     */
    private IElementParameter resolveTableParameter(IElementParameter fallback) {
        if (this.elem != null) {
            IElementParameter operationsTable = this.elem.getElementParameter(TABLE_PARAM);
            if (operationsTable != null) {
                return operationsTable;
            }
        }
        return fallback;
    }

    /**
     * Allocates the fonts and colors used by the label providers and badge painting, and ties
     * their disposal to the lifetime of the panel.
     */
    private void initResources(Composite parent) {
        Display display = parent.getDisplay();

        FontData[] fontData = parent.getFont().getFontData();
        // The FontData array is a copy taken from the panel font. Each entry gets the monospace
        // name and a height one point larger before the new font is built.
        for (FontData fd : fontData) {
            fd.setName(pickMonospaceFontName(display));
            fd.setHeight(fd.getHeight() + 1);
        }
        monoFont = new Font(display, fontData);

        // The bold variant is derived from monoFont's data, so it keeps the same face and size.
        FontData[] boldData = monoFont.getFontData();
        for (FontData fd : boldData) {
            fd.setStyle(SWT.BOLD);
        }
        monoBoldFont = new Font(display, boldData);

        methodGetColor = new Color(display, new RGB(0, 137, 68));
        methodPostColor = new Color(display, new RGB(239, 108, 0));
        methodPutColor = new Color(display, new RGB(21, 101, 192));
        methodPatchColor = new Color(display, new RGB(94, 53, 177));
        methodDeleteColor = new Color(display, new RGB(216, 27, 96));

        neutralBadgeBg = new Color(display, new RGB(230, 230, 230));
        changedBadgeBg = new Color(display, new RGB(232, 240, 254));
        createNewBadgeBg = new Color(display, new RGB(218, 244, 226));
        publicSecurityBg = new Color(display, new RGB(220, 247, 226));
        basicSecurityBg = new Color(display, new RGB(220, 235, 252));
        jwtSecurityBg = new Color(display, new RGB(235, 225, 252));
        apiKeySecurityBg = new Color(display, new RGB(218, 244, 240));
        multipleSecurityBg = new Color(display, new RGB(255, 239, 204));
        unsupportedSecurityBg = new Color(display, new RGB(255, 224, 224));

        // Without this listener the fonts, colors and cached images would never be disposed.
        parent.addDisposeListener(e -> disposeResources());
    }

    /**
     * Returns the first candidate that is installed as a scalable font; if none is found, it
     * returns the name from the first FontData of the system font.
     */
    private String pickMonospaceFontName(Display display) {
        Set<String> available = new HashSet<>();
        for (FontData fd : display.getFontList(null, true)) {
            if (fd != null && fd.getName() != null) {
                available.add(fd.getName());
            }
        }
        for (String candidate : Arrays.asList("Consolas", "Courier New", "Cascadia Mono", "Monospaced")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            if (available.contains(candidate)) {
                return candidate;
            }
        }
        return display.getSystemFont().getFontData()[0].getName();
    }

    /**
     * Builds a four-cell row holding the search box, the "Method" label, the method combo and the
     * security settings button.
     */
    private void createFilterPanel(Composite parent) {
        Composite filters = new Composite(parent, SWT.NONE);
        filters.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        GridLayout layout = new GridLayout(4, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.horizontalSpacing = 10;
        filters.setLayout(layout);

        searchTextControl = new Text(filters, SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
        searchTextControl.setMessage("Search");
        searchTextControl.setLayoutData(new GridData(270, SWT.DEFAULT));
        // Each change of the text re-filters the tree immediately.
        searchTextControl.addModifyListener(e -> {
            searchText = searchTextControl.getText().trim().toLowerCase(Locale.ROOT);
            refreshViewer();
        });

        new Label(filters, SWT.NONE).setText("Method");
        methodCombo = createFilterCombo(filters, getMethodFilterItems(), 100);
        methodCombo.addListener(SWT.Selection, e -> {
            int idx = methodCombo.getSelectionIndex();
            // getSelectionIndex is -1 when nothing is selected, and that case falls back to "All".
            methodFilter = idx >= 0 ? methodCombo.getItem(idx) : "All";
            refreshViewer();
        });

        Button securitySettings = new Button(filters, SWT.PUSH);
        securitySettings.setText("Security Settings...");
        // Security settings need an INode element; the listener checks this again because elem is
        // read when the button is clicked.
        securitySettings.setEnabled(this.elem instanceof INode);
        securitySettings.addListener(SWT.Selection, event -> {
            if (!(this.elem instanceof INode)) {
                return;
            }
            INode contractNode = (INode) this.elem;
            OpenAPI openApi = loadCurrentOpenApi(contractNode);
            // The dialog receives two callbacks that serialize profiles and bindings to JSON and
            // store them on the contract node. After the dialog closes, the analysis is reloaded
            // and the tree is redrawn so the security badges show the new configuration.
            SecurityProfilesMappingDialog dialog = new SecurityProfilesMappingDialog(filters.getShell(), contractNode,
                    openApi,
                    profiles -> persistSecurityParameter(contractNode, "SECURITY_PROFILES_JSON",
                            ApiSecurityConfigurationService.profilesJson(contractNode, profiles)),
                    bindings -> persistSecurityParameter(contractNode, "SECURITY_SCHEME_BINDINGS_JSON",
                            ApiSecurityConfigurationService.bindingsJson(contractNode, bindings)));
            dialog.open();
            refreshSecurityAnalysis();
            refreshViewer();
        });
    }

    /**
     * Throws when the node lacks the named parameter. A command is executed only when the stored
     * string differs from the new value, so saving an unchanged configuration issues no command.
     */
    private void persistSecurityParameter(INode contractNode, String parameterName, String value) {
        if (contractNode.getElementParameter(parameterName) == null) {
            throw new IllegalStateException("Unable to save API First security configuration: tAPIContract parameter '"
                    + parameterName + "' is missing");
        }
        if (!java.util.Objects.equals(ApiContractNodeResolver.getStringParameter(contractNode, parameterName), value)) {
            executeCommand(new PropertyChangeCommand(contractNode, parameterName, value));
        }
    }

    /**
     * Read-only combo with its first item preselected; for the method combo that item is "All".
     */
    private Combo createFilterCombo(Composite parent, String[] items, int widthHint) {
        Combo combo = new Combo(parent, SWT.READ_ONLY);
        combo.setItems(items);
        combo.select(0);
        combo.setLayoutData(new GridData(widthHint, SWT.DEFAULT));
        return combo;
    }

    /**
     * Creates the tree viewer, its badge painting, the five columns in index order, the content
     * provider and the filter. The input starts as the current treeInput.
     */
    private void createOperationsTree(Composite parent) {
        viewer = new TreeViewer(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        Tree tree = viewer.getTree();
        tree.setHeaderVisible(true);
        tree.setLinesVisible(true);
        tree.setFont(monoBoldFont);
        tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        installBadgePainting(tree);
        createOperationColumn();
        createPathColumn();
        createOperationIdColumn();
        createComponentColumn();
        createEffectiveSecurityColumn();

        viewer.setContentProvider(new ApiTreeContentProvider());
        // A group row stays visible when at least one of its operations passes matchesFilters, so
        // emptied groups disappear. Any other element type is always shown.
        viewer.addFilter(new ViewerFilter() {
            @Override
            public boolean select(Viewer viewer, Object parentElement, Object element) {
                if (element instanceof EntityNode) {
                    EntityNode entity = (EntityNode) element;
                    return entity.children.stream().anyMatch(ApiOperationsTreeController.this::matchesFilters);
                }
                if (element instanceof OpNode) {
                    return matchesFilters((OpNode) element);
                }
                return true;
            }
        });
        viewer.setInput(treeInput);
    }

    /**
     * Group rows show the group label. Operation rows show the upper-cased method with a colored
     * marker image.
     */
    private void createOperationColumn() {
        TreeViewerColumn col = new TreeViewerColumn(viewer, SWT.NONE);
        TreeColumn column = col.getColumn();
        column.setText("Operation");
        column.setWidth(150);
        col.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                if (element instanceof EntityNode) {
                    return ((EntityNode) element).label;
                }
                // The cast relies on the content provider returning only EntityNode and OpNode
                // elements.
                OpNode op = (OpNode) element;
                return safe(op.key.getMethod()).toUpperCase(Locale.ROOT);
            }

            @Override
            public Image getImage(Object element) {
                if (element instanceof EntityNode) {
                    return null;
                }
                OpNode op = (OpNode) element;
                return getMethodMarkerImage(safe(op.key.getMethod()).toUpperCase(Locale.ROOT));
            }

            @Override
            public Font getFont(Object element) {
                return monoFont;
            }
        });
    }

    /**
     * Shows the operation path; group rows stay blank.
     */
    private void createPathColumn() {
        TreeViewerColumn col = new TreeViewerColumn(viewer, SWT.NONE);
        TreeColumn column = col.getColumn();
        column.setText("Path");
        column.setWidth(280);
        col.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                if (element instanceof EntityNode) {
                    return "";
                }
                return safe(((OpNode) element).key.getPath());
            }

            @Override
            public Font getFont(Object element) {
                return monoFont;
            }
        });
    }

    /**
     * Shows the operation id taken from the row; group rows stay blank.
     */
    private void createOperationIdColumn() {
        TreeViewerColumn col = new TreeViewerColumn(viewer, SWT.NONE);
        TreeColumn column = col.getColumn();
        column.setText("Operation ID");
        column.setWidth(220);
        col.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                if (element instanceof EntityNode) {
                    return "";
                }
                return safe(((OpNode) element).operationId);
            }

            @Override
            public Font getFont(Object element) {
                return monoFont;
            }
        });
    }

    /**
     * Shows the bound component through formatComponent, padded with a space on each side. The
     * badge in drawRoundedBadgeBackground is sized from this padded text, so the padding widens
     * the badge beyond the words.
     */
    private void createComponentColumn() {
        TreeViewerColumn col = new TreeViewerColumn(viewer, SWT.NONE);
        TreeColumn column = col.getColumn();
        column.setText("Component");
        column.setWidth(210);
        col.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                if (element instanceof EntityNode) {
                    return "";
                }
                return " " + formatComponent(((OpNode) element).selectedComponent) + " ";
            }

            @Override
            public Color getForeground(Object element) {
                if (element instanceof EntityNode) {
                    return null;
                }
                return getComponentForeground(((OpNode) element).selectedComponent);
            }

            @Override
            public Font getFont(Object element) {
                return monoFont;
            }
        });
        // The combo editor lists the labels from getAllowedComponentLabels and its value is an
        // index. Labels and raw values both come from getAllowedComponents for the same node, so
        // an index means the same entry in both arrays.
        col.setEditingSupport(new EditingSupport(viewer) {
            @Override
            protected boolean canEdit(Object element) {
                return !curParameter.isReadOnly() && element instanceof OpNode;
            }

            @Override
            protected CellEditor getCellEditor(Object element) {
                return new ComboBoxCellEditor(viewer.getTree(), getAllowedComponentLabels((OpNode) element), SWT.READ_ONLY);
            }

            @Override
            protected Object getValue(Object element) {
                OpNode node = (OpNode) element;
                List<String> values = Arrays.asList(getAllowedComponents(node));
                // indexOf returns -1 when the current value is missing from the list, and Math.max
                // then selects the first entry, COMPONENT_NEW.
                return Math.max(0, values.indexOf(node.selectedComponent));
            }

            @Override
            protected void setValue(Object element, Object value) {
                if (!(value instanceof Integer)) {
                    return;
                }
                OpNode node = (OpNode) element;
                String[] values = getAllowedComponents(node);
                int index = ((Integer) value).intValue();
                // Non-integer values, out-of-range indexes and re-selecting the current component
                // all return early, so no command is issued for them.
                if (index < 0 || index >= values.length || Objects.equals(node.selectedComponent, values[index])) {
                    return;
                }
                updateComponent(node, values[index]);
            }
        });
    }

    /**
     * Shows the security resolved for the operation from the loaded contract, or "—" when the
     * analysis has no entry for it. Text turns dark red when ApiSecurityRuntimeReadinessAnalyzer
     * reports the security as unsupported at runtime.
     */
    private void createEffectiveSecurityColumn() {
        TreeViewerColumn col = new TreeViewerColumn(viewer, SWT.NONE);
        TreeColumn column = col.getColumn();
        column.setText("Effective security");
        column.setToolTipText("Resolved security requirement from the loaded contract.");
        column.setWidth(230);
        col.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                if (element instanceof EntityNode) {
                    return "";
                }
                OpenApiSecurityAnalyzer.EffectiveSecurity security = effectiveSecurity((OpNode) element);
                return security == null ? "—" : " " + security.getDisplayText() + " ";
            }

            @Override
            public Color getForeground(Object element) {
                OpenApiSecurityAnalyzer.EffectiveSecurity security = element instanceof OpNode
                        ? effectiveSecurity((OpNode) element) : null;
                return ApiSecurityRuntimeReadinessAnalyzer.isRuntimeUnsupported(security)
                        ? viewer.getTree().getDisplay().getSystemColor(SWT.COLOR_DARK_RED) : null;
            }

            @Override
            public Font getFont(Object element) {
                return monoFont;
            }
        });
    }

    /**
     * A null parameter or a value that is not a List leaves both the rows and the tree empty.
     * Otherwise the list is kept as it is, without copying.
     */
    private void rebuildRows(IElementParameter param) {
        Object rawValue = param != null ? param.getValue() : null;
        if (!(rawValue instanceof List)) {
            tableRows = Collections.emptyList();
            treeInput = Collections.emptyList();
            return;
        }

        @SuppressWarnings("unchecked")
        List<Map<String, Object>> rows = (List<Map<String, Object>>) rawValue;
        tableRows = rows;
        treeInput = buildTreeInput(rows);
    }

    /**
     * Groups operations by their first path segment and sorts groups by label, then children by
     * path and then method. For example, rows for "/users/{id}" GET, "/orders" GET and "/users"
     * POST give the groups "orders" and "users", and inside "users" the "/users" POST row comes
     * before "/users/{id}" GET.
     */
    private List<EntityNode> buildTreeInput(List<Map<String, Object>> rows) {
        Map<String, EntityNode> byGroup = new LinkedHashMap<>();
        for (int i = 0; i < rows.size(); i++) {
            Map<String, Object> row = rows.get(i);
            OperationKey key = new OperationKey(value(row, COL_PATH), value(row, COL_METHOD));
            String groupName = getPathGroup(key.getPath());
            EntityNode group = byGroup.computeIfAbsent(groupName, EntityNode::new);
            // rowIndex keeps the row's position in the unsorted list, so an edit made on a sorted
            // node still maps back to the correct row map.
            group.children.add(new OpNode(group, key, i, value(row, COL_OPERATION_ID),
                    normalizeComponent(value(row, COL_COMPONENT))));
        }

        List<EntityNode> result = new ArrayList<>(byGroup.values());
        // "(root)" sorts ahead of labels that start with a letter or digit, because "(" comes
        // before them in character order.
        result.sort(Comparator.comparing(e -> e.label));
        for (EntityNode group : result) {
            group.children.sort(Comparator.comparing((OpNode op) -> safe(op.key.getPath()))
                    .thenComparing(op -> safe(op.key.getMethod())));
        }
        return result;
    }

    /**
     * Returns early when there is no table parameter or the node's row index is out of range.
     * Otherwise it edits a copy of the rows, lets applyOperationMappings store an adjusted
     * version, and stores the copy directly only when that step declines. Afterwards it rebuilds
     * from the parameter value, so the tree shows whatever the command stored.
     */
    private void updateComponent(OpNode node, String component) {
        if (tableParam == null || node.rowIndex < 0 || node.rowIndex >= tableRows.size()) {
            return;
        }
        List<Map<String, Object>> updatedRows = copyRows(tableRows);
        updatedRows.get(node.rowIndex).put(COL_COMPONENT, component);
        if (!applyOperationMappings(updatedRows)) {
            PropertyChangeCommand command = new PropertyChangeCommand(elem, TABLE_PARAM, updatedRows);
            executeCommand(command);
        }
        rebuildRows(tableParam);
        refreshMethodFilterItems();
        refreshViewer();
    }

    /**
     * Returns false, leaving the caller to store the rows itself, when the element is not an
     * INode, has no process, or its contract cannot be loaded. Otherwise it diffs old and new
     * bindings into an update plan, lets the manager apply it to the process, rebuilds the rows
     * from the result and stores them on the contract node.
     */
    private boolean applyOperationMappings(List<Map<String, Object>> updatedRows) {
        if (!(this.elem instanceof INode)) {
            return false;
        }

        INode apiContractNode = (INode) this.elem;
        IProcess process = apiContractNode.getProcess();
        OpenAPI openApi = loadCurrentOpenApi(apiContractNode);
        if (process == null || openApi == null) {
            return false;
        }

        List<OperationToComponentBind> currentBindings = toBindings(tableRows);
        List<OperationToComponentBind> newBindings = toBindings(updatedRows);
        ApiOperationUpdatePlan updatePlan = ApiOperationUpdatePlanner.buildUpdatePlan(currentBindings, newBindings);
        ApiOperationComponentsManager manager = new ApiOperationComponentsManager(process);
        // The returned map gives the final component for each operation key. buildTableRows reads
        // from it, and a key missing from it becomes COMPONENT_NONE.
        Map<OperationKey, String> updatedComponents = manager.applyPlan(updatePlan, apiContractNode, openApi);
        List<Map<String, Object>> finalRows = buildTableRows(updatedRows, newBindings, updatedComponents, openApi);

        executeCommand(new PropertyChangeCommand(apiContractNode, TABLE_PARAM, finalRows));
        return true;
    }

    /**
     * Any RuntimeException thrown while loading becomes null, and callers treat null as "no
     * contract available".
     */
    private OpenAPI loadCurrentOpenApi(INode apiContractNode) {
        try {
            return ApiContractNodeResolver.loadOpenApi(apiContractNode);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Reloads the contract on every call. With no INode element or an unloadable contract, the
     * analysis is built from a null contract.
     */
    private void refreshSecurityAnalysis() {
        OpenAPI openApi = this.elem instanceof INode ? loadCurrentOpenApi((INode) this.elem) : null;
        securityAnalysis = new OpenApiSecurityAnalyzer().analyze(null, openApi);
    }

    /**
     * Returns null when there is no analysis or the loaded contract has no entry for the
     * operation's key.
     */
    private OpenApiSecurityAnalyzer.EffectiveSecurity effectiveSecurity(OpNode operation) {
        OpenApiSecurityAnalyzer.OperationSecurity resolved = securityAnalysis != null
                ? securityAnalysis.getLoadedOperation(operation.key) : null;
        return resolved != null ? resolved.getEffectiveSecurity() : null;
    }

    /**
     * Rows with a blank path or method are skipped, so the list can be shorter than the rows.
     * Blank components become COMPONENT_NONE.
     */
    private List<OperationToComponentBind> toBindings(List<Map<String, Object>> rows) {
        List<OperationToComponentBind> bindings = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            String path = value(row, COL_PATH);
            String method = value(row, COL_METHOD);
            if (isBlank(path) || isBlank(method)) {
                continue;
            }
            bindings.add(new OperationToComponentBind(new OperationKey(path, method),
                    value(row, COL_OPERATION_ID), normalizeComponent(value(row, COL_COMPONENT))));
        }
        return bindings;
    }

    /**
     * Produces one row per binding. Binding i starts from source row i (or an empty map past the
     * end) so that extra keys are kept, then path, method, operation id and component are
     * overwritten.
     */
    private List<Map<String, Object>> buildTableRows(List<Map<String, Object>> sourceRows,
            List<OperationToComponentBind> bindings, Map<OperationKey, String> updatedComponents, OpenAPI openApi) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (int i = 0; i < bindings.size(); i++) {
            OperationToComponentBind binding = bindings.get(i);
            Map<String, Object> sourceRow = i < sourceRows.size() ? sourceRows.get(i) : Collections.<String, Object>emptyMap();
            Operation operation = OpenApiUtils.getApiOperation(openApi, binding.getOperationKey());
            Map<String, Object> row = new LinkedHashMap<>(sourceRow);
            row.put(COL_PATH, binding.getOperationKey().getPath());
            row.put(COL_METHOD, binding.getOperationKey().getMethod());
            // An operation id found in the contract takes precedence over the one stored in the
            // row.
            row.put(COL_OPERATION_ID, operation != null ? operation.getOperationId() : binding.getOperationId());
            if (operation != null) {
                row.put(COL_SCHEMA_REQUEST, CompAPIOperationsTableAdapter.getRequestInfo(operation));
                row.put(COL_SCHEMA_RESPONSE, CompAPIOperationsTableAdapter.getResponseInfo(operation));
            }
            row.put(COL_COMPONENT, updatedComponents.getOrDefault(binding.getOperationKey(), COMPONENT_NONE));
            result.add(row);
        }
        return result;
    }

    /**
     * Copies each row map shallowly, so editing a copy leaves the original rows untouched while
     * the values inside remain shared.
     */
    private List<Map<String, Object>> copyRows(List<Map<String, Object>> rows) {
        List<Map<String, Object>> copy = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            copy.add(new LinkedHashMap<>(row));
        }
        return copy;
    }

    /**
     * Both filters must pass. For example, with methodFilter "GET" an operation whose method is
     * "get" still matches, and the search text "users" matches any operation whose path contains
     * it.
     */
    private boolean matchesFilters(OpNode op) {
        if (!"All".equals(methodFilter) && !methodFilter.equalsIgnoreCase(safe(op.key.getMethod()))) { //$NON-NLS-1$
            return false;
        }
        if (!searchText.isEmpty() && !buildSearchText(op).toLowerCase(Locale.ROOT).contains(searchText)) {
            return false;
        }
        return true;
    }

    private String buildSearchText(OpNode op) {
        OpenApiSecurityAnalyzer.EffectiveSecurity security = effectiveSecurity(op);
        return safe(op.key.getMethod()) + " " + safe(op.key.getPath()) + " "
                + safe(op.operationId) + " " + formatComponent(op.selectedComponent) + " "
                + safe(op.selectedComponent) + " " + (security != null ? security.getDisplayText() : ""); //$NON-NLS-1$
    }

    /**
     * Offers COMPONENT_NEW, COMPONENT_NONE, and every tAPIOperation name not already bound to
     * another operation, plus the current value. For example, with tAPIOperation_1 bound elsewhere
     * and this node on tAPIOperation_2, the choices are <NEW>, <NONE> and tAPIOperation_2.
     */
    private String[] getAllowedComponents(OpNode current) {
        LinkedHashSet<String> values = new LinkedHashSet<>();
        values.add(COMPONENT_NEW);
        values.add(COMPONENT_NONE);
        Set<String> used = allOperationNodes().stream()
                .filter(op -> op != current)
                .map(op -> op.selectedComponent)
                .filter(selected -> selected != null && !selected.startsWith("<"))
                .collect(Collectors.toSet());
        for (String component : getApiOperationComponents()) {
            if (used.contains(component) && !component.equals(current.selectedComponent)) {
                continue;
            }
            values.add(component);
        }
        // The current value is appended even when no such component is in the process anymore, so
        // the editor can still show it as selected.
        if (!isBlank(current.selectedComponent)) {
            values.add(current.selectedComponent);
        }
        return values.toArray(new String[0]);
    }

    /**
     * Same order as getAllowedComponents, mapped to the labels shown in the combo.
     */
    private String[] getAllowedComponentLabels(OpNode current) {
        return Arrays.stream(getAllowedComponents(current))
                .map(this::formatComponent)
                .toArray(String[]::new);
    }

    /**
     * Collects the unique names of nodes in the element's process whose component is
     * tAPIOperation, sorted by name. The list is empty when the element is not an INode or has no
     * process.
     */
    @SuppressWarnings("unchecked")
    private List<String> getApiOperationComponents() {
        if (!(this.elem instanceof INode)) {
            return Collections.emptyList();
        }
        INode currentNode = (INode) this.elem;
        if (currentNode.getProcess() != null && currentNode.getProcess().getGraphicalNodes() != null) {
            List<String> components = new ArrayList<>();
            for (INode node : currentNode.getProcess().getGraphicalNodes()) {
                if (node.getComponent() != null && "tAPIOperation".equals(node.getComponent().getName())) { //$NON-NLS-1$
                    components.add(node.getUniqueName());
                }
            }
            Collections.sort(components);
            return components;
        }
        return Collections.emptyList();
    }

    /**
     * Flattens all groups without applying the filters, so the editor choices and method items
     * take filtered-out operations into account.
     */
    private List<OpNode> allOperationNodes() {
        List<OpNode> result = new ArrayList<>();
        for (EntityNode entity : treeInput) {
            result.addAll(entity.children);
        }
        return result;
    }

    /**
     * The five standard methods always follow "All"; other methods found in the tree are appended
     * in sorted order, and the set drops duplicates. For example, operations using "head" and
     * "get" give All, GET, POST, PUT, PATCH, DELETE, HEAD.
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
                .map(op -> safe(op.key.getMethod()).toUpperCase(Locale.ROOT))
                .filter(method -> !method.isEmpty())
                .sorted()
                .forEach(methods::add);
        return methods.toArray(new String[0]);
    }

    /**
     * Replaces the combo items while keeping the current filter when it still exists. If it no
     * longer exists, the filter resets to "All" so no operation stays hidden by a method that has
     * gone.
     */
    private void refreshMethodFilterItems() {
        if (methodCombo == null || methodCombo.isDisposed()) {
            return;
        }
        String selected = methodFilter;
        String[] items = getMethodFilterItems();
        methodCombo.setItems(items);
        int idx = Arrays.asList(items).indexOf(selected);
        if (idx < 0) {
            idx = 0;
            methodFilter = "All";
        }
        methodCombo.select(idx);
    }

    /**
     * Does nothing before the tree exists or after it is disposed. Setting the input again picks
     * up a rebuilt treeInput, and expandAll reopens every group after each rebuild.
     */
    private void refreshViewer() {
        if (viewer == null || viewer.getTree().isDisposed()) {
            return;
        }
        viewer.setInput(treeInput);
        viewer.refresh();
        viewer.expandAll();
    }

    /**
     * Makes the badge columns at least 30 pixels tall, and paints a rounded background behind
     * their text on operation rows.
     */
    private void installBadgePainting(Tree tree) {
        tree.addListener(SWT.MeasureItem, event -> {
            if (!isBadgeColumn(event.index)) {
                return;
            }
            event.height = Math.max(event.height, 30);
        });

        // Replace the default cell background with a rounded badge behind the text
        tree.addListener(SWT.EraseItem, event -> {
            if (!isBadgeColumn(event.index) || !(event.item instanceof TreeItem)) {
                return;
            }
            TreeItem item = (TreeItem) event.item;
            Object data = item.getData();
            if (!(data instanceof OpNode)) {
                return;
            }

            // Group rows and empty cells have blank text and keep the default background.
            String text = item.getText(event.index);
            if (isBlank(text)) {
                return;
            }

            OpNode op = (OpNode) data;
            Color background = event.index == SECURITY_COLUMN_INDEX
                    ? getSecurityBackground(effectiveSecurity(op))
                    : getComponentBackground(op.selectedComponent);
            if (background == null) {
                return;
            }
            // Clearing the BACKGROUND bit stops the tree from painting its default cell background
            // over the badge; the text is still drawn afterwards.
            event.detail &= ~SWT.BACKGROUND;
            drawRoundedBadgeBackground(event, text, background);
        });
    }

    private boolean isBadgeColumn(int columnIndex) {
        return columnIndex == COMPONENT_COLUMN_INDEX || columnIndex == SECURITY_COLUMN_INDEX;
    }

    /**
     * Draws a pill sized from the text, clipped to the cell. For a text extent of 80x15 in a
     * 30-pixel cell, the width is 82, the height is min(max(20, 21), 24) = 21 and the top offset
     * is max(3, 4) = 4. Using the height as the corner arc gives round ends. The GC's font,
     * background and clipping are restored in finally.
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
            int height = Math.min(Math.max(20, extent.y + 6), Math.max(1, event.height - 6));
            int x = event.x + 1;
            int y = event.y + Math.max(3, (event.height - height) / 2);
            gc.setBackground(background);
            gc.fillRoundRectangle(x, y, width, height, height, height);
        } finally {
            gc.setClipping(oldClipping);
            gc.setFont(oldFont);
            gc.setBackground(oldBackground);
        }
    }

    /**
     * Creates images lazily, once per upper-cased method, and replaces a cached image if it was
     * disposed.
     */
    private Image getMethodMarkerImage(String method) {
        String key = safe(method).toUpperCase(Locale.ROOT);
        Image image = methodMarkerImages.get(key);
        if (image == null || image.isDisposed()) {
            image = createMethodMarkerImage(getMethodColor(method));
            methodMarkerImages.put(key, image);
        }
        return image;
    }

    /**
     * Draws a 13-pixel rounded square in the method color on a 15-pixel image filled with the tree
     * background. A null color falls back to dark gray.
     */
    private Image createMethodMarkerImage(Color color) {
        Display display = viewer.getTree().getDisplay();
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
            // Only the GC is disposed here; the image stays owned by the cache until
            // disposeResources.
            gc.dispose();
        }
        return image;
    }

    /**
     * Methods outside the five standard ones use the system dark gray, which is not one of the
     * colors this controller allocates or disposes.
     */
    private Color getMethodColor(String method) {
        String normalized = safe(method).toUpperCase(Locale.ROOT);
        if ("GET".equals(normalized)) return methodGetColor; //$NON-NLS-1$
        if ("POST".equals(normalized)) return methodPostColor; //$NON-NLS-1$
        if ("PUT".equals(normalized)) return methodPutColor; //$NON-NLS-1$
        if ("PATCH".equals(normalized)) return methodPatchColor; //$NON-NLS-1$
        if ("DELETE".equals(normalized)) return methodDeleteColor; //$NON-NLS-1$
        return viewer.getTree().getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
    }

    /**
     * COMPONENT_NEW shows as "Create new"; COMPONENT_NONE, null or blank show as "Ignore"; any
     * other value is shown unchanged.
     */
    private String formatComponent(String component) {
        if (COMPONENT_NEW.equals(component)) return "Create new"; //$NON-NLS-1$
        if (COMPONENT_NONE.equals(component) || isBlank(component)) return "Ignore"; //$NON-NLS-1$
        return component;
    }

    private Color getComponentBackground(String component) {
        if (COMPONENT_NEW.equals(component)) return createNewBadgeBg;
        if (COMPONENT_NONE.equals(component) || isBlank(component)) return neutralBadgeBg;
        return changedBadgeBg;
    }

    /**
     * Dark green for a new component, dark gray for ignored operations, and the widget foreground
     * for a named component.
     */
    private Color getComponentForeground(String component) {
        if (COMPONENT_NEW.equals(component)) return viewer.getTree().getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN);
        if (COMPONENT_NONE.equals(component) || isBlank(component)) return viewer.getTree().getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
        return viewer.getTree().getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
    }

    /**
     * Checks in order: no analysis gives the neutral color, runtime-unsupported gives its own
     * color, and multiple requirements or any alternative needing more than one scheme give the
     * multiple color. Only then is the color picked by category, with unknown categories falling
     * back to neutral.
     */
    private Color getSecurityBackground(OpenApiSecurityAnalyzer.EffectiveSecurity security) {
        if (security == null) {
            return neutralBadgeBg;
        }
        if (ApiSecurityRuntimeReadinessAnalyzer.isRuntimeUnsupported(security)) {
            return unsupportedSecurityBg;
        }
        boolean multi = security.hasMultipleRequirements()
                || security.getAlternatives().stream()
                        .anyMatch(requirement -> requirement.getSchemes().size() > 1);
        if (multi) {
            return multipleSecurityBg;
        }
        switch (security.getCategory()) {
            case PUBLIC:
                return publicSecurityBg;
            case BASIC_AUTH:
                return basicSecurityBg;
            case JWT_OIDC:
                return jwtSecurityBg;
            case API_KEY:
                return apiKeySecurityBg;
            default:
                return neutralBadgeBg;
        }
    }

    private String normalizeComponent(String component) {
        return isBlank(component) ? COMPONENT_NONE : component;
    }

    /**
     * Returns the first segment after an optional leading slash. For example, "/users/{id}" gives
     * "users", "orders" gives "orders", and null, blank or "/" give "(root)".
     */
    private static String getPathGroup(String path) {
        if (isBlank(path)) return "(root)"; //$NON-NLS-1$
        String value = path.startsWith("/") ? path.substring(1) : path; //$NON-NLS-1$
        if (isBlank(value)) return "(root)"; //$NON-NLS-1$
        int slash = value.indexOf('/');
        return slash < 0 ? value : value.substring(0, slash);
    }

    /**
     * A null row or a missing key gives an empty string; any other value is turned into text with
     * String.valueOf.
     */
    private static String value(Map<String, Object> row, String key) {
        Object value = row != null ? row.get(key) : null;
        return value != null ? String.valueOf(value) : ""; //$NON-NLS-1$
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static String safe(String value) {
        return value == null ? "" : value; //$NON-NLS-1$
    }

    /**
     * Disposes the cached images and every font and color created in initResources, skipping any
     * that are null or already disposed. It runs from the panel's dispose listener.
     */
    private void disposeResources() {
        for (Image image : methodMarkerImages.values()) {
            if (image != null && !image.isDisposed()) {
                image.dispose();
            }
        }
        methodMarkerImages.clear();
        if (monoFont != null && !monoFont.isDisposed()) monoFont.dispose();
        if (monoBoldFont != null && !monoBoldFont.isDisposed()) monoBoldFont.dispose();
        if (methodGetColor != null && !methodGetColor.isDisposed()) methodGetColor.dispose();
        if (methodPostColor != null && !methodPostColor.isDisposed()) methodPostColor.dispose();
        if (methodPutColor != null && !methodPutColor.isDisposed()) methodPutColor.dispose();
        if (methodPatchColor != null && !methodPatchColor.isDisposed()) methodPatchColor.dispose();
        if (methodDeleteColor != null && !methodDeleteColor.isDisposed()) methodDeleteColor.dispose();
        if (neutralBadgeBg != null && !neutralBadgeBg.isDisposed()) neutralBadgeBg.dispose();
        if (changedBadgeBg != null && !changedBadgeBg.isDisposed()) changedBadgeBg.dispose();
        if (createNewBadgeBg != null && !createNewBadgeBg.isDisposed()) createNewBadgeBg.dispose();
        if (publicSecurityBg != null && !publicSecurityBg.isDisposed()) publicSecurityBg.dispose();
        if (basicSecurityBg != null && !basicSecurityBg.isDisposed()) basicSecurityBg.dispose();
        if (jwtSecurityBg != null && !jwtSecurityBg.isDisposed()) jwtSecurityBg.dispose();
        if (apiKeySecurityBg != null && !apiKeySecurityBg.isDisposed()) apiKeySecurityBg.dispose();
        if (multipleSecurityBg != null && !multipleSecurityBg.isDisposed()) multipleSecurityBg.dispose();
        if (unsupportedSecurityBg != null && !unsupportedSecurityBg.isDisposed()) unsupportedSecurityBg.dispose();
    }

    /**
     * Ignores its arguments and always reports the fixed height.
     */
    @Override
    public int estimateRowSize(Composite composite, IElementParameter param) {
        return ROW_HEIGHT;
    }

    @Override
    public boolean hasDynamicRowSize() {
        return true;
    }

    /**
     * With a non-null parameter the table parameter and rows are resolved again; with null they
     * stay as they are. The security analysis, method items and tree are refreshed in both cases.
     */
    @Override
    public void refresh(IElementParameter param, boolean check) {
        if (param != null) {
            tableParam = resolveTableParameter(param);
            rebuildRows(tableParam);
        }
        refreshSecurityAnalysis();
        refreshMethodFilterItems();
        refreshViewer();
    }

    /**
     * Re-resolves using the current tableParam as the fallback, then reloads rows, security,
     * filter items and the tree for any property change.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        tableParam = resolveTableParameter(tableParam);
        rebuildRows(tableParam);
        refreshSecurityAnalysis();
        refreshMethodFilterItems();
        refreshViewer();
    }

    /**
     * Group row holding the operations that share a first path segment; buildTreeInput sorts its
     * children.
     */
    private static final class EntityNode {

        private final String label;

        private final List<OpNode> children = new ArrayList<>();

        private EntityNode(String label) {
            this.label = label;
        }
    }

    /**
     * Snapshot of one row taken when the tree is built. Edits never modify it; the tree is rebuilt
     * from the parameter instead.
     */
    private static final class OpNode {

        private final EntityNode parent;

        private final OperationKey key;

        /**
         * Position of the source row in tableRows; updateComponent checks that it is in range
         * before using it.
         */
        private final int rowIndex;

        private final String operationId;

        private final String selectedComponent;

        private OpNode(EntityNode parent, OperationKey key, int rowIndex, String operationId, String selectedComponent) {
            this.parent = parent;
            this.key = key;
            this.rowIndex = rowIndex;
            this.operationId = operationId;
            this.selectedComponent = selectedComponent;
        }
    }

    /**
     * The input is the list of groups. Only groups have children, and getParent lets the viewer
     * find the group of an operation.
     */
    private static final class ApiTreeContentProvider implements ITreeContentProvider {

        @Override
        public Object[] getElements(Object inputElement) {
            if (inputElement instanceof List) {
                return ((List<?>) inputElement).toArray();
            }
            return new Object[0];
        }

        @Override
        public Object[] getChildren(Object parentElement) {
            if (parentElement instanceof EntityNode) {
                return ((EntityNode) parentElement).children.toArray();
            }
            return new Object[0];
        }

        @Override
        public Object getParent(Object element) {
            if (element instanceof OpNode) {
                return ((OpNode) element).parent;
            }
            return null;
        }

        @Override
        public boolean hasChildren(Object element) {
            return element instanceof EntityNode && !((EntityNode) element).children.isEmpty();
        }
    }
}
