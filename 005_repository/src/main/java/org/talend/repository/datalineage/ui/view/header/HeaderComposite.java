/*
 * Builds the header of the impact-analysis view: one row with a Types label, three linked
 * read-only combos (item, element, column), a last-version checkbox and HTML/XML export buttons,
 * and below it a row with Analysis and Data Lineage buttons. Picking an item makes it the input of
 * the element combo, and picking an element makes it the input of the column combo; each step goes
 * through a modify listener that also updates icons, applies the UIHelper filters and calls
 * enableFields. The analysis buttons pass the three selections and the checkbox state to
 * DataLineageManager, keep the returned RootDataElement in rootEle and show it in the view's body.
 * The export buttons stay disabled until rootEle is set, then open wizards on it.
 */
package org.talend.repository.datalineage.ui.view.header;

import java.util.List;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.Form;
import org.talend.commons.ui.runtime.ColorConstants;
import org.talend.commons.ui.runtime.image.EImage;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.metadata.builder.connection.MetadataColumn;
import org.talend.core.model.metadata.builder.connection.MetadataTable;
import org.talend.core.model.metadata.builder.connection.impl.QueryImpl;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryObject;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.model.repository.ISubRepositoryObject;
import org.talend.core.repository.model.repositoryObject.QueryRepositoryObject;
import org.talend.core.runtime.services.IGenericDBService;
import org.talend.core.ui.CoreUIPlugin;
import org.talend.core.ui.images.CoreImageProvider;
import org.talend.repository.datalineage.analysis.manager.DataLineageManager;
import org.talend.repository.model.datalineage.RootDataElement;
import org.talend.repository.datalineage.util.DataHelper;
import org.talend.repository.datalineage.ui.view.ImpactAnalysisView;
import org.talend.repository.datalineage.ui.view.UIHelper;
import org.talend.repository.datalineage.ui.view.dialog.SelectTypesDialog;
import org.talend.repository.datalineage.ui.view.doc.GenerateHTMLWiazrd;
import org.talend.repository.datalineage.ui.view.provider.ColumnsContextProvider;
import org.talend.repository.datalineage.ui.view.provider.ColumnsLabelProvider;
import org.talend.repository.datalineage.ui.view.provider.ElementsContentProvider;
import org.talend.repository.datalineage.ui.view.provider.ElementsLabelProvider;
import org.talend.repository.datalineage.ui.view.provider.FakeData;
import org.talend.repository.datalineage.ui.view.provider.ImpactAnalysisViewerComparator;
import org.talend.repository.datalineage.ui.view.provider.ItemsContextProvider;
import org.talend.repository.datalineage.ui.view.provider.ItemsElementComparer;
import org.talend.repository.datalineage.ui.view.provider.ItemsLableProvider;
import org.talend.repository.datalineage.ui.view.xml.GenerateXMLWizard;

/**
 * SWT composite placed in the form head of an ImpactAnalysisView; it holds the selection state
 * that drives the analysis and keeps a reference to the result.
 */
public class HeaderComposite extends Composite {

    private Label itemImageLabel;

    private Label elementImageLabel;

    private Label columnlabel;

    private ComboViewer itemViewer;

    private ComboViewer elementViewer;

    private ComboViewer columnsViewer;

    private Button analysisHtml;

    private Button exportToXML;

    /**
     * Checked by default; its state is passed as the last argument to DataLineageManager.analysis.
     */
    private Button lastVersion;

    private final ImpactAnalysisView view;

    /**
     * Result of the most recent analysis; null until the first run, and the export buttons are
     * enabled only while it is non-null.
     */
    private RootDataElement rootEle;

    /**
     * A Label used as a clickable control: it reacts through mouse listeners, not selection
     * events, and its background is changed on hover.
     */
    private Label viewBtn;

    private Button analysisBtn;

    private Button datalineageBtn;

    /**
     * Widgets must exist before listeners are attached, and listeners before initFields reads the
     * selections, so the four init calls have to stay in this order.
     */
    public HeaderComposite(ImpactAnalysisView view, int style) {
        super(view.getForm().getHead(), style);
        this.view = view;
        // One column, so the options row sits above the analysis-button row.
        setLayout(getView().getUIHelper().createGridLayout(1));
        initHeaderOption(this);
        initHeaderAnalysis(this);
        initFieldListers();
        initFields();
        CoreUIPlugin.setCSSClass(this, this.getClass().getSimpleName());
    }

    public UIHelper getUIManager() {
        return getView().getUIHelper();
    }

    protected ImpactAnalysisView getView() {
        return this.view;
    }

    public ComboViewer getItemViewer() {
        return this.itemViewer;
    }

    public ComboViewer getElementViewer() {
        return this.elementViewer;
    }

    public ComboViewer getColumnsViewer() {
        return this.columnsViewer;
    }

    public Label getViewBtn() {
        return this.viewBtn;
    }

    public Button getAnalysisBtn() {
        return this.analysisBtn;
    }

    /**
     * Creates the options row; its field assignments (viewBtn, columnlabel, columnsViewer,
     * lastVersion, analysisHtml, exportToXML) must happen before initFieldListers uses them.
     */
    private void initHeaderOption(Composite parent) {
        Composite composite = new Composite(parent, SWT.NULL);
        GridLayout layout = getUIManager().createGridLayout(20);
        layout.horizontalSpacing = 7;
        composite.setLayout(layout);

        GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);

        composite.setLayoutData(layoutData);

        viewBtn = new Label(composite, SWT.NONE);
        viewBtn.setText("Types"); //$NON-NLS-1$
        viewBtn.setToolTipText("Choose the item types"); //$NON-NLS-1$

        Form form = getView().getForm();
        // getFontData returns copies, so adding BOLD below changes only the new font and leaves
        // the form's own font alone; if the array is empty the label keeps its default font.
        FontData[] fontDatas = form.getFont().getFontData();
        if (fontDatas.length > 0) {
            FontData fontData = fontDatas[0];
            fontData.setStyle(fontData.getStyle() | SWT.BOLD);
            // A Font holds an operating-system resource, so it is disposed together with the label
            // through the listener below.
            final Font boldFont = new Font(form.getDisplay(), fontData);
            viewBtn.setFont(boldFont);
            viewBtn.addDisposeListener(new DisposeListener() {

                @Override
                public void widgetDisposed(DisposeEvent e) {
                    boldFont.dispose();
                }
            });
        }

        Label itemlabel = new Label(composite, SWT.NONE);
        getUIManager().initControlProperties(itemlabel);
        itemlabel.setText("Item"); //$NON-NLS-1$

        initItemComposite(composite);
        initElementComposite(composite);

        columnlabel = new Label(composite, SWT.NONE);
        getUIManager().initControlProperties(columnlabel);
        columnlabel.setText("Column"); //$NON-NLS-1$

        // Its input is the selected element, set by the element combo's modify listener.
        columnsViewer = new ComboViewer(composite, SWT.READ_ONLY);
        getUIManager().initControlProperties(columnsViewer.getCombo(), 80);
        columnsViewer.setUseHashlookup(true);
        columnsViewer.setContentProvider(new ColumnsContextProvider());
        columnsViewer.setLabelProvider(new ColumnsLabelProvider());

        lastVersion = new Button(composite, SWT.CHECK);
        getUIManager().initControlProperties(lastVersion, 33);
        lastVersion.setText("Lastversion"); //$NON-NLS-1$
        lastVersion.setToolTipText("Last Version");
        lastVersion.setSelection(true);

        analysisHtml = new Button(composite, SWT.PUSH);
        getUIManager().initControlProperties(analysisHtml, 20);
        analysisHtml.setText("Export to HTML");
        analysisHtml.setToolTipText("Export to HTML");

        exportToXML = new Button(composite, SWT.PUSH);
        getUIManager().initControlProperties(exportToXML, 20);
        exportToXML.setText("Export to XML");
        exportToXML.setToolTipText("Export to XML");

    }

    /**
     * The item combo is sorted by ImpactAnalysisViewerComparator and matches elements with
     * ItemsElementComparer; the icon label beside it starts empty and is set by selectItemViewer.
     */
    private void initItemComposite(Composite parent) {
        Composite comp = new Composite(parent, SWT.NONE);
        comp.setLayout(getUIManager().createGridLayout(3));
        itemViewer = new ComboViewer(comp, SWT.READ_ONLY);
        getUIManager().initControlProperties(itemViewer.getCombo(), 140);
        itemViewer.setUseHashlookup(true);
        itemViewer.setContentProvider(new ItemsContextProvider());
        itemViewer.setLabelProvider(new ItemsLableProvider());
        itemViewer.setComparator(new ImpactAnalysisViewerComparator());
        itemViewer.setComparer(new ItemsElementComparer());

        itemImageLabel = new Label(comp, SWT.NONE);
        itemImageLabel.setImage(ImageProvider.getImage(EImage.EMPTY));
    }

    /**
     * Same setup as the item combo, but with no custom comparer, so elements are matched by their
     * own equality; the icon label is set by selectElementViewer and hidden while the combo is
     * disabled.
     */
    private void initElementComposite(Composite parent) {
        Composite comp = new Composite(parent, SWT.NONE);
        comp.setLayout(getUIManager().createGridLayout(2));

        elementViewer = new ComboViewer(comp, SWT.READ_ONLY);
        getUIManager().initControlProperties(elementViewer.getCombo(), 100);
        elementViewer.setUseHashlookup(true);
        elementViewer.setContentProvider(new ElementsContentProvider());
        elementViewer.setLabelProvider(new ElementsLabelProvider());
        elementViewer.setComparator(new ImpactAnalysisViewerComparator());
        elementImageLabel = new Label(comp, SWT.NONE);
        elementImageLabel.setImage(ImageProvider.getImage(EImage.EMPTY));
    }

    /**
     * Builds the second row holding the Analysis and Data Lineage buttons side by side.
     */
    private void initHeaderAnalysis(Composite parent) {

        Composite comp = new Composite(parent, SWT.NONE);

        GridLayout layout = getUIManager().createGridLayout(1);
        layout.marginTop = 5;
        comp.setLayout(layout);

        GridData layoutData = null;
        layoutData = new GridData(GridData.FILL_HORIZONTAL);

        comp.setLayoutData(layoutData);

        Composite tmp = new Composite(comp, SWT.NONE);
        GridLayout gdlayout = getUIManager().createGridLayout(2);
        gdlayout.horizontalSpacing = 20;
        tmp.setLayout(gdlayout);
        layoutData = new GridData();
        layoutData.horizontalAlignment = GridData.CENTER;
        comp.setLayoutData(layoutData);

        analysisBtn = new Button(tmp, SWT.NONE);
        analysisBtn.setText(" Analysis... ");
        analysisBtn.setToolTipText("Normally Analysis");

        datalineageBtn = new Button(tmp, SWT.NONE);
        datalineageBtn.setText(" Data Lineage ");
        datalineageBtn.setToolTipText("Data Lineage");

        // set the table background
        parent.setBackground(ColorConstants.getTableBackgroundColor());
    }

    /**
     * Resets the Types label background, then computes the starting enablement; with no item input
     * yet, every combo selection is empty, so only the column-independent defaults apply and both
     * export buttons start disabled.
     */
    private void initFields() {
        setViewButtonProperty(false);

        // default field states
        enableFields();
    }

    private void initFieldListers() {

        // Fires whenever the item combo text changes; it cascades the new item down to the element
        // and column combos.
        itemViewer.getCombo().addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                ISelection selection = itemViewer.getSelection();
                if (selection instanceof IStructuredSelection) {
                    Object obj = ((IStructuredSelection) selection).getFirstElement();
                    // Identity check, so re-selecting the same item does not reset the element
                    // combo's input and selection.
                    if (elementViewer.getInput() != obj) {
                        elementViewer.setInput(obj);
                        elementViewer.refresh();
                    }
                    getUIManager().refreshComboViewer(itemViewer, false);
                    if (obj instanceof IRepositoryObject) {
                        // fixed=true keeps the current selection; selectItemViewer only updates
                        // the icon, or selects the first entry when nothing is chosen.
                        selectItemViewer((IRepositoryObject) obj, true);
                    } else {
                        selectItemViewer(null, true);
                    }

                    // filter elementViewer
                    Class[] itemFilter = getUIManager().getItemFilter();
                    // The same item filter is applied to both dependent combos.
                    getUIManager().setEnableComboView(itemViewer, elementViewer, itemFilter);
                    // filter columnViewer
                    getUIManager().setEnableComboView(itemViewer, columnsViewer, itemFilter);

                    // With no item, the element combo is reset to its first entry and its icon
                    // cleared.
                    if (obj == null) {
                        selectElementViewer(null, true);
                    }
                    enableFields();
                }

            }
        });

        // Fires when the element combo text changes; makes the chosen element the column combo's
        // input, then resets the column choice.
        elementViewer.getCombo().addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                ISelection selection = elementViewer.getSelection();
                if (selection instanceof IStructuredSelection) {
                    Object obj = ((IStructuredSelection) selection).getFirstElement();
                    if (columnsViewer.getInput() != obj) {
                        columnsViewer.setInput(obj);
                        columnsViewer.refresh();
                    }
                    getUIManager().refreshComboViewer(elementViewer, false);
                    // obj comes straight from the combo, so fixed=true only refreshes the icon
                    // without setting the selection again.
                    selectElementViewer(obj, true);

                    // filter columnViewer
                    getUIManager().setEnableComboView(elementViewer, columnsViewer, getUIManager().getElementFilter());
                    // Passing null selects the first column entry, if any.
                    selectColumnViewer(null, true);
                    enableFields();
                }
            }
        });

        // A column change only refreshes the combo and enablement; nothing lies below it.
        columnsViewer.getCombo().addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                getUIManager().refreshComboViewer(columnsViewer, false);
                enableFields();
            }
        });

        if (viewBtn != null) {
            // Hover feedback: enter switches to a system color, exit restores the parent's
            // background.
            viewBtn.addMouseTrackListener(new MouseTrackListener() {

                @Override
                public void mouseHover(MouseEvent e) {
                }

                @Override
                public void mouseExit(MouseEvent e) {
                    setViewButtonProperty(false);
                }

                @Override
                public void mouseEnter(MouseEvent e) {
                    setViewButtonProperty(true);
                }
            });

            viewBtn.addMouseListener(new MouseAdapter() {

                @Override
                public void mouseDown(MouseEvent e) {
                    // The current item, possibly null, is given to the dialog; the view is
                    // refreshed with the chosen types only when the dialog closes with OK.
                    Object selectObj = ((IStructuredSelection) itemViewer.getSelection()).getFirstElement();
                    SelectTypesDialog dialog = new SelectTypesDialog(getShell(), selectObj);
                    if (dialog.open() == Window.OK) {
                        getView().refresh(dialog.getSelectTypes());
                    }
                }
            });
        }

        // Analysis and Data Lineage run the same method and differ only in the reversible flag:
        // false here, true for Data Lineage.
        analysisBtn.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                analysis(false);
            }

        });

        datalineageBtn.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                analysis(true);
            }

        });

        analysisHtml.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Exports the last analysis result; the button is enabled only when rootEle is
                // non-null, so the wizard receives a result.
                GenerateHTMLWiazrd wizard = new GenerateHTMLWiazrd(rootEle);
                WizardDialog dialog = new WizardDialog(getShell(), wizard);
                dialog.open();
            }

        });

        exportToXML.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                GenerateXMLWizard wizard = new GenerateXMLWizard(rootEle);
                WizardDialog dialog = new WizardDialog(getShell(), wizard);
                dialog.open();
            }

        });

    }

    /**
     * If isTheSame reports that the selected query element differs from the item's stored query,
     * the view's combos are refreshed first. Then the item, element and column selections,
     * reversible and the Lastversion state go to DataLineageManager. The result is kept in
     * rootEle, shown in the body viewer, and enableFields runs so the export buttons turn on.
     */
    public void analysis(boolean reversible) {
        if (!isTheSame()) {
            view.refreshCombo();
        }
        RootDataElement root = DataLineageManager.analysis((IStructuredSelection) itemViewer.getSelection(),
                (IStructuredSelection) elementViewer.getSelection(), (IStructuredSelection) columnsViewer.getSelection(),
                reversible, lastVersion.getSelection());
        this.rootEle = root;
        getView().getBodyUI().setInput(root);
        getView().getBodyUI().refresh();
        enableFields();
    }

    /**
     * Returns false when the selected query element has the same label as the selected query item but a different
     * value.
     */
    private boolean isTheSame() {
        // Both casts rely on ComboViewer returning structured selections; an empty selection gives
        // a null first element, which fails the instanceof checks and yields true.
        IStructuredSelection itemSel = (IStructuredSelection) itemViewer.getSelection();
        IStructuredSelection eleSel = (IStructuredSelection) elementViewer.getSelection();

        if (itemSel.getFirstElement() instanceof QueryRepositoryObject) {
            ((QueryRepositoryObject) itemSel.getFirstElement()).getProperty().getItem();
            if (eleSel.getFirstElement() instanceof QueryImpl) {
                QueryRepositoryObject queryObj = (QueryRepositoryObject) itemSel.getFirstElement();
                QueryImpl queryEle = (QueryImpl) eleSel.getFirstElement();
                QueryImpl queryItem = (QueryImpl) queryObj.getQuery();

                // For example, element label "q1" with value "select a" and item query label "q1"
                // with value "select b" gives false; any other label or value pairing gives true.
                if (queryEle.getLabel().equals(queryItem.getLabel())) {
                    if (!queryEle.getValue().equals(queryItem.getValue())) {
                        return false;
                    }
                }

            }
        }
        return true;
    }

    /**
     * The isDisposed check makes calls that arrive after the label is gone do nothing.
     */
    private void setViewButtonProperty(boolean enter) {
        if (viewBtn != null && !viewBtn.isDisposed()) {
            if (enter) {
                viewBtn.setBackground(viewBtn.getDisplay().getSystemColor(29));
            } else {
                viewBtn.setBackground(getParent().getBackground());
            }
        }
    }

    /**
     * Starts from defaults (element combo off, column combo and both buttons on) and switches each
     * flag off as the three selections are checked in order; a selection that is not structured
     * leaves its defaults untouched.
     */
    private void enableFields() {
        boolean enabelElementViewer = false;
        boolean enableColumnViewer = true;
        boolean enabelAnalysisBtn = true;
        boolean enabelDatalineageBtn = true;

        ISelection selection = itemViewer.getSelection();
        if (selection instanceof IStructuredSelection) {
            Object obj = ((IStructuredSelection) selection).getFirstElement();
            // The element combo is enabled only for an item whose type resolves to something other
            // than PROCESS, JOBLET or SQLPATTERNS; no item at all disables Analysis.
            if (obj != null) {
                ERepositoryObjectType objectType = DataHelper.solveObjectType(obj);
                if (objectType != null && objectType != ERepositoryObjectType.PROCESS
                        && objectType != ERepositoryObjectType.JOBLET && objectType != ERepositoryObjectType.SQLPATTERNS) {
                    enabelElementViewer = true;
                }
            } else {
                enabelAnalysisBtn = false;
            }
        }

        selection = elementViewer.getSelection();
        if (selection instanceof IStructuredSelection) {
            Object obj = ((IStructuredSelection) selection).getFirstElement();
            // Data Lineage needs a real MetadataTable element; a null or FakeData element also
            // disables the column combo.
            if (obj != null && !(obj instanceof FakeData)) {
                if (!(obj instanceof MetadataTable)) {
                    enabelDatalineageBtn = false;
                }
            } else {
                enableColumnViewer = false;
                enabelDatalineageBtn = false;
            }
        }
        // Data Lineage further needs a selected column. For example, item with an enabled type,
        // MetadataTable element and no column gives element on, columns on, Analysis on, Data
        // Lineage off.
        selection = columnsViewer.getSelection();
        if (selection instanceof IStructuredSelection) {
            Object obj = ((IStructuredSelection) selection).getFirstElement();
            if (obj == null) {
                enabelDatalineageBtn = false;
            }
        }

        elementViewer.getControl().setEnabled(enabelElementViewer);
        elementImageLabel.setVisible(enabelElementViewer);
        columnlabel.setEnabled(enableColumnViewer);
        columnsViewer.getControl().setEnabled(enableColumnViewer);

        analysisBtn.setEnabled(enabelAnalysisBtn);
        datalineageBtn.setEnabled(enabelDatalineageBtn);
        // Exports depend only on whether an analysis result exists, not on the current selections.
        analysisHtml.setEnabled(rootEle != null);
        exportToXML.setEnabled(rootEle != null);
    }

    /**
     * With an object and fixed=false, the object is selected programmatically and its type
     * resolved. Otherwise the current selection is used, falling back to the first entry (sorted
     * by the comparator). Either way the item icon and tooltip show the resolved type, or an empty
     * image when it cannot be resolved.
     */
    public void selectItemViewer(IRepositoryViewObject object, boolean fixed) {
        ERepositoryObjectType selectedType = null;
        if (object != null && !fixed) {
            itemViewer.setSelection(new StructuredSelection(object));
            selectedType = DataHelper.solveObjectType(object);
        } else {
            Object obj = ((IStructuredSelection) itemViewer.getSelection()).getFirstElement();
            if (obj == null) {
                obj = itemViewer.getElementAt(0);
                if (obj != null) {
                    // Selects index 0 in the combo directly, matching getElementAt(0).
                    itemViewer.getCombo().select(0);
                }
            }
            selectedType = DataHelper.solveObjectType(obj);
        }
        if (selectedType != null) {
            IGenericDBService dbService = null;
            // The generic DB service is optional; when it is registered and lists this type as
            // extra, the type is mapped with getExtraDBType before choosing the icon.
            if (GlobalServiceRegister.getDefault().isServiceRegistered(IGenericDBService.class)) {
                dbService = (IGenericDBService) GlobalServiceRegister.getDefault()
                        .getService(IGenericDBService.class);
            }
            if (dbService != null && dbService.getExtraTypes().contains(selectedType)) {
                selectedType = dbService.getExtraDBType(selectedType);
            }
            // The framework image is preferred; the core image provider is used only when that
            // returns null.
            Image image = CoreImageProvider.getImageFromFramework(selectedType);
            if (image == null) {
                image = CoreImageProvider.getImage(selectedType);
            }
            itemImageLabel.setImage(image);
            itemImageLabel.setToolTipText(selectedType.toString());
        } else {
            itemImageLabel.setImage(ImageProvider.getImage(EImage.EMPTY));
            itemImageLabel.setToolTipText(""); //$NON-NLS-1$
        }
    }

    /**
     * Accepts a metadata holder or a structured selection and unwraps it to the underlying object.
     * A non-repository object whose type resolves gets its icon and returns early. A null object
     * selects the first entry. In the remaining cases the icon is cleared only when fixed is true.
     */
    public void selectElementViewer(Object object, boolean fixed) {
        if (object != null) {
            if (object instanceof ISubRepositoryObject) {
                object = ((ISubRepositoryObject) object).getAbstractMetadataObject();
            } else if (object instanceof IStructuredSelection) {
                object = ((IStructuredSelection) object).getFirstElement();
            }

            // fixed=false selects the object here; fixed=true assumes the combo already shows it.
            if (!fixed) {
                elementViewer.setSelection(new StructuredSelection(object));
            }
            if (!(object instanceof IRepositoryObject)) {
                ERepositoryObjectType selectedType = DataHelper.solveObjectType(object);
                if (selectedType != null) {
                    IGenericDBService dbService = null;
                    if (GlobalServiceRegister.getDefault().isServiceRegistered(IGenericDBService.class)) {
                        dbService = (IGenericDBService) GlobalServiceRegister.getDefault()
                                .getService(IGenericDBService.class);
                    }
                    if (dbService != null && dbService.getExtraTypes().contains(selectedType)) {
                        selectedType = dbService.getExtraDBType(selectedType);
                    }
                    elementImageLabel.setImage(CoreImageProvider.getImage(selectedType));
                    elementImageLabel.setToolTipText(selectedType.toString());
                    return;
                }
            }
        } else {
            if (elementViewer.getCombo().getItemCount() > 0) {
                elementViewer.getCombo().select(0);
            }
        }
        if (fixed) {
            elementImageLabel.setImage(ImageProvider.getImage(EImage.EMPTY));
            elementImageLabel.setToolTipText(""); //$NON-NLS-1$
        }
    }

    /**
     * Accepts a column, a metadata holder or a structured selection; a non-null object is selected
     * only when fixed is false and the combo has entries, while null selects the first entry.
     * Unlike the other select methods, no icon is involved.
     */
    public void selectColumnViewer(Object object, boolean fixed) {
        if (object != null) {
            if (object instanceof ISubRepositoryObject) {
                object = ((ISubRepositoryObject) object).getAbstractMetadataObject();
            } else if (object instanceof IStructuredSelection) {
                object = ((IStructuredSelection) object).getFirstElement();
            }

            // use the column of the selected table that has the same label
            if (object instanceof MetadataColumn && elementViewer.getSelection() != null
                    && elementViewer.getSelection() instanceof StructuredSelection) {
                Object obbj = ((StructuredSelection) elementViewer.getSelection()).getFirstElement();
                if (obbj instanceof MetadataTable) {
                    List<MetadataColumn> list = ((MetadataTable) obbj).getColumns();
                    // The first match wins, and columns with a null label are skipped; with no
                    // match the original object is kept.
                    for (MetadataColumn column : list) {
                        if (column.getLabel() != null && column.getLabel().equals(((MetadataColumn) object).getLabel())) {
                            object = column;
                            break;
                        }
                    }
                }
            }
            if (!fixed) {
                // With an empty combo no selection is attempted.
                if (columnsViewer.getCombo().getItemCount() > 0) {
                    columnsViewer.setSelection(new StructuredSelection(object));
                }
            }
        } else {
            if (columnsViewer.getCombo().getItemCount() > 0) {
                columnsViewer.getCombo().select(0);
            }
        }

    }

}
