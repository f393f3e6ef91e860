// Stand-in for the host's page of the import-items wizard: lists the items of an import source (resManager) with
// check boxes, the errors found (items the project has and that are not overwritten), an option to import the
// dependencies (the items of the source the checked ones reference) and an option to overwrite; finishing imports
// the checked items into the current project.
package org.talend.repository.items.importexport.ui.wizard.imports;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.items.importexport.handlers.ImportExportHandlersManager;
import org.talend.repository.items.importexport.handlers.model.ImportItem;
import org.talend.repository.items.importexport.manager.ResourcesManager;

public class ImportItemsWizardPage extends WizardPage {

    protected IStructuredSelection selection;

    /** The import source. */
    protected ResourcesManager resManager;

    /** The source the items were last read from. */
    protected String lastWorkedPath;

    protected Button overwriteButton;

    protected Button dependencyButton;

    protected CheckboxTableViewer itemsViewer;

    protected org.eclipse.swt.widgets.List errorsList;

    private java.util.List<ImportItem> items = new ArrayList<>();

    private final ImportExportHandlersManager importManager = new ImportExportHandlersManager();

    public ImportItemsWizardPage(String pageName, IStructuredSelection selection) {
        super(pageName);
        this.selection = selection;
    }

    @Override
    public void createControl(Composite parent) {
        // No controls here pick a folder or an archive, so resManager must be set before
        // populateItems runs; the host's page fills it from its own directory and archive fields.
        Composite composite = new Composite(parent, SWT.NONE);
        setControl(composite);
        composite.setLayout(new GridLayout());
        createImportDependenciesArea(composite);
        createItemListArea(composite);
        createErrorsListArea(composite);
        createAdditionArea(composite);
    }

    protected void createImportDependenciesArea(Composite parent) {
        dependencyButton = new Button(parent, SWT.CHECK);
        dependencyButton.setText("Import dependencies"); //$NON-NLS-1$
        dependencyButton.setSelection(getImportDependenciesPref());
        dependencyButton.addListener(SWT.Selection, e -> saveImportDependenciesPref());
    }

    protected void createItemListArea(Composite parent) {
        // Items are shown as a flat check list here, while the host's page shows them in a
        // filterable checkbox tree grouped by type and folder.
        itemsViewer = CheckboxTableViewer.newCheckList(parent, SWT.BORDER | SWT.V_SCROLL);
        GridData data = new GridData(GridData.FILL_BOTH);
        data.heightHint = 200;
        itemsViewer.getTable().setLayoutData(data);
        itemsViewer.setContentProvider(ArrayContentProvider.getInstance());
        itemsViewer.setLabelProvider(new LabelProvider() {

            @Override
            public String getText(Object element) {
                return getItemText((ImportItem) element);
            }
        });
        itemsViewer.addCheckStateListener(e -> setPageComplete(itemsViewer.getCheckedElements().length > 0));
    }

    protected void createErrorsListArea(Composite parent) {
        errorsList = new org.eclipse.swt.widgets.List(parent, SWT.BORDER | SWT.V_SCROLL);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.heightHint = 60;
        errorsList.setLayoutData(data);
    }

    protected void createAdditionArea(Composite parent) {
        overwriteButton = new Button(parent, SWT.CHECK);
        overwriteButton.setText("Overwrite existing items"); //$NON-NLS-1$
        overwriteButton.addListener(SWT.Selection, e -> populateItems(overwriteButton.getSelection(), true));
    }

    /** "type/folder/label version" of an item. */
    protected String getItemText(ImportItem item) {
        Property property = item.getProperty();
        ERepositoryObjectType type = ERepositoryObjectType.getItemType(property.getItem());
        String folder = property.getItem().getState() == null ? "" : property.getItem().getState().getPath(); //$NON-NLS-1$
        return (type == null ? "" : type.getLabel() + "/") + (folder == null || folder.isEmpty() ? "" : folder + "/") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                + property.getLabel() + " " + property.getVersion(); //$NON-NLS-1$
    }

    protected boolean getImportDependenciesPref() {
        return false;
    }

    protected void saveImportDependenciesPref() {
    }

    protected void populateItems(boolean overwrite) {
        populateItems(overwrite, false);
    }

    /** Reads the items of the source again: all checked, or only those checked before when asked to keep them. */
    protected void populateItems(boolean overwrite, boolean keepChecked) {
        Set<String> checkedPaths = new LinkedHashSet<>();
        if (keepChecked && itemsViewer != null) {
            for (Object o : itemsViewer.getCheckedElements()) {
                checkedPaths.add(((ImportItem) o).getPath().toString());
            }
        }
        items = new ArrayList<>();
        java.util.List<String> errors = new ArrayList<>();
        if (resManager != null) {
            try {
                // Reading runs on the calling thread with a NullProgressMonitor, without the
                // progress dialog the host's page shows while it reads the source.
                for (ImportItem item : importManager.populateImportingItems(resManager, overwrite, new NullProgressMonitor(),
                        true)) {
                    items.add(item);
                    if (!overwrite && exists(item)) {
                        errors.add(getItemText(item) + ": already in the project, not overwritten"); //$NON-NLS-1$
                    }
                }
            } catch (Exception e) {
                ExceptionHandler.process(e);
                errors.add(String.valueOf(e.getMessage()));
            }
        }
        if (itemsViewer != null) {
            itemsViewer.setInput(items);
            for (ImportItem item : items) {
                itemsViewer.setChecked(item, !keepChecked || checkedPaths.contains(item.getPath().toString()));
            }
        }
        if (errorsList != null) {
            errorsList.setItems(errors.toArray(new String[0]));
        }
        setPageComplete(itemsViewer != null && itemsViewer.getCheckedElements().length > 0);
    }

    private static boolean exists(ImportItem item) {
        try {
            return !ProxyRepositoryFactory.getInstance().getAllVersion(item.getProperty().getId()).isEmpty();
        } catch (PersistenceException e) {
            return false;
        }
    }

    /** The items listed. */
    public java.util.List<ImportItem> getItems() {
        return items;
    }

    /** The items checked, with (when the option is on) the items of the source they reference. */
    public ImportItem[] getCheckedItems() {
        Set<ImportItem> checked = new LinkedHashSet<>();
        if (itemsViewer != null) {
            for (Object o : itemsViewer.getCheckedElements()) {
                checked.add((ImportItem) o);
            }
        }
        if (dependencyButton != null && dependencyButton.getSelection()) {
            for (ImportItem item : new ArrayList<>(checked)) {
                addDependencies(item, checked);
            }
        }
        return checked.toArray(new ImportItem[0]);
    }

    private void addDependencies(ImportItem item, Set<ImportItem> result) {
        Resource resource = item.getProperty().eResource();
        if (resource == null) {
            return;
        }
        Map<EObject, java.util.Collection<EStructuralFeature.Setting>> references = EcoreUtil.ExternalCrossReferencer
                .find(Arrays.asList(item.getItem()));
        for (EObject referenced : references.keySet()) {
            for (ImportItem other : items) {
                if (!result.contains(other) && other.getProperty().eResource() != null
                        && other.getProperty().eResource().getResourceSet() != null
                        && referenced.eResource() != null && referenced.eResource().getURI().trimFileExtension()
                                .equals(other.getProperty().eResource().getURI().trimFileExtension())) {
                    result.add(other);
                    addDependencies(other, result);
                }
            }
        }
    }

    /** Imports the checked items into the current project. */
    public boolean performFinish() {
        ImportItem[] checked = getCheckedItems();
        if (checked.length == 0) {
            return false;
        }
        try {
            // The import runs directly on the UI thread with a NullProgressMonitor, while the
            // host's page runs it as a runnable with progress.
            importManager.importItemRecords(new NullProgressMonitor(), resManager, items,
                    overwriteButton != null && overwriteButton.getSelection(), checked, null);
            return true;
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
            setErrorMessage(e.getMessage());
            return false;
        }
    }
}
