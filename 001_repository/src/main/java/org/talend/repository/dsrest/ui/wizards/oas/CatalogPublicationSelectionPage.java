/*
 * Lists catalog publications in a sortable, filterable, single-selection table that forms the
 * first page of the catalog import wizard. A read-only space combo and a search box both feed one
 * ViewerFilter. Any change to them refreshes the table and recomputes page completion, which holds
 * exactly when a row is selected. Clicking a column header passes that column's index to a shared
 * CatalogPublicationComparator, and the viewer's comparator delegates to it. The wizard reads the
 * chosen row through getSelectedPublication.
 */
package org.talend.repository.dsrest.ui.wizards.oas;

import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.talend.repository.dsrest.i18n.Messages;
import org.talend.repository.model.api.CatalogPublication;
import org.talend.repository.model.api.CatalogPublicationComparator;
import org.talend.repository.model.api.CatalogPublicationFilter;

public class CatalogPublicationSelectionPage extends WizardPage {

  /**
   * Size in pixels applied to the dialog and shell each time the page becomes visible.
   */
  private static final int PAGE_WIDTH = 1200;

  private static final int PAGE_HEIGHT = 650;

  /**
   * Short localized date-and-time format used for the publication date column, following the
   * default locale.
   */
  private static final DateTimeFormatter DATE_FORMAT =
      DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT);

  private final List<CatalogPublication> publications;

  /**
   * Holds the current sort column and direction; the viewer comparator and every column header
   * listener share it.
   */
  private final CatalogPublicationComparator comparator = new CatalogPublicationComparator();

  /**
   * Kept in the same order as the combo's items, so a combo index maps directly to an entry here;
   * index 0 is the all-spaces entry with an empty id.
   */
  private final List<SpaceOption> spaces = new ArrayList<>();

  private TableViewer viewer;

  private Text textFilter;

  private Combo spaceFilter;

  public CatalogPublicationSelectionPage(List<CatalogPublication> publications) {
    super("CatalogPublicationSelectionPage"); //$NON-NLS-1$
    // A null list becomes an empty list, so later code never needs a null check.
    this.publications = publications == null ? List.of() : publications;
    setTitle(Messages.CatalogPublicationDialog_title);
    setDescription(Messages.CatalogPublicationDialog_message);
    setPageComplete(false);
  }

  @Override
  public void createControl(Composite parent) {
    final Composite content = new Composite(parent, SWT.NONE);
    // Two grid columns: each label sits beside its control, and the table spans both.
    content.setLayout(new GridLayout(2, false));
    GridDataFactory.fillDefaults().grab(true, true).applyTo(content);

    new Label(content, SWT.NONE).setText(Messages.CatalogPublicationDialog_space);
    spaceFilter = new Combo(content, SWT.DROP_DOWN | SWT.READ_ONLY);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(spaceFilter);
    // Must run after spaceFilter is created, because it adds the combo items.
    initializeSpaces();

    new Label(content, SWT.NONE).setText(Messages.CatalogPublicationDialog_filter);
    textFilter = new Text(content, SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(textFilter);

    viewer = new TableViewer(content, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
    GridDataFactory.fillDefaults().span(2, 1).grab(true, true).applyTo(viewer.getControl());
    viewer.getTable().setHeaderVisible(true);
    viewer.getTable().setLinesVisible(true);
    // The order of createColumn calls fixes each column's index, which the header listeners pass
    // to the comparator.
    createColumns();
    viewer.setContentProvider(ArrayContentProvider.getInstance());
    viewer.setComparator(new ViewerComparator() {

      @Override
      public int compare(Viewer source, Object first, Object second) {
        return comparator.compare((CatalogPublication) first, (CatalogPublication) second);
      }
    });
    viewer.addFilter(new ViewerFilter() {

      @Override
      public boolean select(Viewer source, Object parentElement, Object element) {
        // Evaluated for every row on each refresh, reading the current combo and text state at
        // that moment.
        return CatalogPublicationFilter.matches((CatalogPublication) element, selectedSpaceId(), textFilter.getText());
      }
    });
    viewer.setInput(publications);
    // Sets only the header's sort indicator on the third column; the actual row order comes from
    // the comparator's own state.
    viewer.getTable().setSortColumn(viewer.getTable().getColumn(2));
    viewer.getTable().setSortDirection(SWT.DOWN);

    addListeners();
    // With no publications a warning is shown, and since no row can be selected, the page never
    // completes.
    if (publications.isEmpty()) {
      setMessage(Messages.WizardError_empty_list, IMessageProvider.WARNING);
    }
    setControl(content);
  }

  @Override
  public void setVisible(boolean visible) {
    super.setVisible(visible);
    // Resizes the dialog each time the page is shown, restoring the shell's previous location so
    // the resize does not move it, then focuses the search box.
    if (visible && getContainer() instanceof WizardDialog) {
      final WizardDialog dialog = (WizardDialog) getContainer();
      final Point currentLocation = getShell().getLocation();
      dialog.setPageSize(PAGE_WIDTH, PAGE_HEIGHT);
      getShell().setSize(PAGE_WIDTH, PAGE_HEIGHT);
      getShell().setLocation(currentLocation);
      getShell().layout(true, true);
      textFilter.setFocus();
    }
  }

  /**
   * Blank space ids are skipped, and putIfAbsent keeps the first name seen for each id, with a
   * null name becoming "". The remaining entries are sorted by name ignoring case, so ids s1
   * "beta" and s2 "Alpha" give the items all spaces, Alpha, beta.
   */
  private void initializeSpaces() {
    spaces.add(new SpaceOption("", Messages.CatalogPublicationDialog_all_spaces)); //$NON-NLS-1$
    final Map<String, String> accessibleSpaces = new LinkedHashMap<>();
    publications.stream().filter(publication -> StringUtils.isNotBlank(publication.getSpaceId()))
        .forEach(publication -> accessibleSpaces.putIfAbsent(publication.getSpaceId(),
            StringUtils.defaultString(publication.getSpace())));
    accessibleSpaces.entrySet().stream()
        .sorted(Map.Entry.comparingByValue(String.CASE_INSENSITIVE_ORDER))
        .map(entry -> new SpaceOption(entry.getKey(), entry.getValue())).forEach(spaces::add);
    spaces.stream().map(SpaceOption::getName).forEach(spaceFilter::add);
    spaceFilter.select(0);
  }

  private void createColumns() {
    createColumn(Messages.CatalogPublicationDialog_api_name, 220, CatalogPublication::getName);
    createColumn(Messages.CatalogPublicationDialog_version, 100, CatalogPublication::getVersion);
    createColumn(Messages.CatalogPublicationDialog_publication_date, 150, publication ->
        publication.getPublicationDate() == null ? "" //$NON-NLS-1$
            : DATE_FORMAT.format(publication.getPublicationDate()));
    createColumn(Messages.CatalogPublicationDialog_publisher, 150, CatalogPublication::getPublisher);
    createColumn(Messages.CatalogPublicationDialog_publication_comment, 220,
        CatalogPublication::getPublicationComment);
    createColumn(Messages.CatalogPublicationDialog_space_column, 140, CatalogPublication::getSpace);
    createColumn(Messages.CatalogPublicationDialog_repository, 160, CatalogPublication::getRepositoryName);
    createColumn(Messages.CatalogPublicationDialog_folder_path, 220, CatalogPublication::getFolderPath);
  }

  private void createColumn(String title, int width, Function<CatalogPublication, String> label) {
    // Read before the new column is added, so it equals the new column's position: the first call
    // gets 0 and the third gets 2.
    final int index = viewer.getTable().getColumnCount();
    final TableViewerColumn viewerColumn = new TableViewerColumn(viewer, SWT.NONE);
    final TableColumn column = viewerColumn.getColumn();
    column.setText(title);
    column.setWidth(width);
    viewerColumn.setLabelProvider(new ColumnLabelProvider() {

      @Override
      public String getText(Object element) {
        // A null value from the getter is shown as an empty cell.
        return StringUtils.defaultString(label.apply((CatalogPublication) element));
      }
    });
    column.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent event) {
        // The comparator decides the new direction; the header indicator then reads isAscending to
        // match it.
        comparator.setColumn(index);
        viewer.getTable().setSortColumn(column);
        viewer.getTable().setSortDirection(comparator.isAscending() ? SWT.UP : SWT.DOWN);
        viewer.refresh();
      }
    });
  }

  private void addListeners() {
    textFilter.addModifyListener(event -> refreshViewer());
    spaceFilter.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent event) {
        refreshViewer();
      }
    });
    viewer.addSelectionChangedListener(event -> updateSelectionState());
  }

  private void refreshViewer() {
    viewer.refresh();
    // A refresh can hide the selected row, so completion is recomputed from the viewer's current
    // selection.
    updateSelectionState();
  }

  private void updateSelectionState() {
    // Clears any load error that the wizard put on this page whenever the selection or the filters
    // change.
    setErrorMessage(null);
    setPageComplete(!viewer.getSelection().isEmpty());
  }

  private String selectedSpaceId() {
    final int selection = spaceFilter.getSelectionIndex();
    // With no combo selection this returns the empty id, the same as the all-spaces entry.
    return selection < 0 ? "" : spaces.get(selection).getId(); //$NON-NLS-1$
  }

  public CatalogPublication getSelectedPublication() {
    // Returns null before createControl has built the viewer, and also when no row is selected.
    if (viewer == null) {
      return null;
    }
    return (CatalogPublication) ((IStructuredSelection) viewer.getSelection()).getFirstElement();
  }

  /**
   * Pairs a space id used for filtering with the name shown in the combo.
   */
  private static final class SpaceOption {

    private final String id;

    private final String name;

    private SpaceOption(String id, String name) {
      this.id = id;
      this.name = name;
    }

    private String getId() {
      return id;
    }

    private String getName() {
      return name;
    }
  }
}
