/*
 * Lets the user choose where an OpenAPI definition comes from: a local file handled by an embedded
 * OasFileForm, or an API fetched from a remote API Designer service. The page also decides when
 * the wizard page is complete. A stack layout shows one of three panels: the API table, an error
 * panel with a detail link, or the file form. fillAPIList, sourceUpdated and manageErrorMessage
 * switch between these panels. The remote list loads lazily on focus or radio selection and is
 * filtered and sorted in a table viewer; loadSelectedAPIDefinition then downloads and validates
 * the chosen API, writes it into the shared connection and pushes name and documentation to the
 * properties page.
 */
package org.talend.repository.dsrest.ui.wizards.oas;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.model.properties.ConnectionItem;
import org.talend.designer.oas.external.IOASDecoder;
import org.talend.designer.oas.external.TranslationException;
import org.talend.metadata.managment.ui.wizard.AbstractForm;
import org.talend.repository.dsrest.Activator;
import org.talend.repository.dsrest.i18n.Messages;
import org.talend.repository.dsrest.util.FileUtils;
import org.talend.repository.model.ESourceType;
import org.talend.repository.model.api.APIDefinition;
import org.talend.repository.model.api.APIDesignerServiceDelegate;
import org.talend.repository.model.api.exceptions.LicenceException;
import org.talend.repository.model.api.exceptions.MissingCloudConfigurationException;
import org.talend.repository.model.api.exceptions.NetworkException;
import org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnection;

public class WizardPageOasTypeChoice extends WizardPage {

	/**
	 * Passed to the preference dialog both as the page to open and as the only page listed in it.
	 */
	private static final String CLOUD_CONF_PREFERENCE_PAGE_ID = "org.talend.designer.publish.cloud.preferences.PreferencePage"; //$NON-NLS-1$

	protected ConnectionItem connectionItem;

	/**
	 * True when creating new metadata; false when editing, where the widgets are restored from the
	 * stored connection once the API list has loaded.
	 */
	protected boolean creation;

	protected OasFileForm cpoApiFile;

	protected final String[] existingNames;

	/**
	 * When false, the file form is read-only from the start, and updateWidgetEnablement also
	 * disables the radios and the table.
	 */
	protected boolean isRepositoryObjectEditable = false;

	private Button radFile;

	private Button radAPIDesigner;

	private StackLayout stack;

	private Composite cpoStack;

	private Group grpApiDesigner;

	private TableViewer tbvAPIViewer;

	/**
	 * The connection held by connectionItem; the source type, identifier and file content chosen
	 * here are written into it directly.
	 */
	private DataServiceRESTMetadataFileConnection connection;

	private IPreferenceStore prefs;

	/**
	 * Read from the preference store; it decides the initial radio only in creation mode.
	 */
	private boolean isFileImportByDefault = true;

	private Text txtFilter;

	/**
	 * Set only after a non-empty list is fetched, so an empty result or a failure lets a later
	 * radio selection retry the load.
	 */
	private boolean isAPIListLoaded;

	/**
	 * Keeps a row when its name or its path contains the filter text, ignoring case; for example
	 * filter "pet" keeps an API whose path is "/pets" even if its name does not match.
	 */
	private ViewerFilter apiDefinitionsTextFilter = new ViewerFilter() {

		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			APIDefinition def = (APIDefinition) element;
			if (!StringUtils.containsIgnoreCase(def.getName(), txtFilter.getText())
					&& !StringUtils.containsIgnoreCase(def.getPath(), txtFilter.getText())) {
				return false;
			}
			return true;
		}
	};

	private APIDefinitionComparator comparator;

	/**
	 * Last list returned by the service, searched by getAPIFromId; it is null or empty until a
	 * load returns data.
	 */
	private List<APIDefinition> apiDefinitions;

	/**
	 * Starts the lazy load when a radio or the filter gains focus while API Designer is the
	 * selected source, for example when the page opens with API Designer as default; fillAPIList
	 * detaches this listener from all three widgets, so it triggers at most one load.
	 */
	FocusListener mainFocusListener = new FocusAdapter() {

		@Override
		public void focusGained(FocusEvent e) {
			if (radAPIDesigner.getSelection() && !isAPIListLoaded) {
				fillAPIList();
			}
		}
	};

	private Link messageWithLink;

	/**
	 * Attached to the error link only for a missing cloud configuration: it opens a blocking
	 * preferences dialog limited to the cloud page, then retries the load after the dialog closes.
	 */
	private SelectionAdapter messageWithLinkForCloudSelectionAdapter = new SelectionAdapter() {

		@Override
		public void widgetSelected(SelectionEvent e) {
			PreferenceDialog pref = PreferencesUtil.createPreferenceDialogOn(getShell(), CLOUD_CONF_PREFERENCE_PAGE_ID,
					new String[] { CLOUD_CONF_PREFERENCE_PAGE_ID }, 1);
			if (pref != null) {
				pref.setBlockOnOpen(true);
				pref.open();
				fillAPIList();
			}
		}
	};

	private Composite cpoErrorMessage;

	/**
	 * Decoder from the last isValidOas call; loadSelectedAPIDefinition reads its name and
	 * documentation right after validating.
	 */
	private IOASDecoder oasManager;

	private Composite cpoFile;

	private Link linkErrorList;

	/**
	 * The connection item must hold a DataServiceRESTMetadataFileConnection, since the cast below
	 * fails otherwise.
	 */
	public WizardPageOasTypeChoice(boolean creation, ConnectionItem connectionItem, boolean isRepositoryObjectEditable,
			String[] existingNames) {
		super("wizardPage"); //$NON-NLS-1$
		this.creation = creation;
		this.connectionItem = connectionItem;
		this.connection = (DataServiceRESTMetadataFileConnection) connectionItem.getConnection();
		this.existingNames = existingNames;
		this.isRepositoryObjectEditable = isRepositoryObjectEditable;
		this.prefs = Activator.getDefault().getPreferenceStore();
		// The same key is rewritten whenever a radio is selected, so the last used source becomes
		// the default for the next creation.
		this.isFileImportByDefault = prefs.getBoolean("IMPORT_FILE_BY_DEFAULT"); //$NON-NLS-1$
	}

	@Override
	public void createControl(Composite parent) {
		Composite cpoMain = new Composite(parent, SWT.NONE);
		cpoMain.setLayout(new GridLayout());

		Group grpChoice = new Group(cpoMain, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(grpChoice);
		grpChoice.setLayout(new GridLayout());
		grpChoice.setText(Messages.WizardPageOasTypeChoice_Group_Definition_source);
		radFile = new Button(grpChoice, SWT.RADIO);
		radFile.setText(Messages.WizardPageOasTypeChoice_Import_from_file);
		radAPIDesigner = new Button(grpChoice, SWT.RADIO);
		radAPIDesigner.setText(Messages.WizardPageOasTypeChoice_Import_from_API_Designer);
		// When editing, the radios follow the connection's stored source type; if it matches
		// neither, both stay unselected and sourceUpdated falls back to the file panel.
		if (creation) {
			radFile.setSelection(isFileImportByDefault);
			radAPIDesigner.setSelection(!isFileImportByDefault);
		} else {
			radFile.setSelection(ESourceType.LOCAL_FILE.toString().equals(connection.getSourceType()));
			radAPIDesigner.setSelection(ESourceType.API_DESIGNER.toString().equals(connection.getSourceType()));
		}

		// stack layout

		cpoStack = new Composite(cpoMain, SWT.NONE);
		// The three panels created next are siblings inside cpoStack; only stack.topControl is
		// shown, and cpoStack.layout() must follow each change for the switch to appear.
		stack = new StackLayout();
		GridDataFactory.fillDefaults().grab(true, true).applyTo(cpoStack);
		cpoStack.setLayout(stack);

		// Group list

		createListGroup(cpoStack);

		// cpo indicate an error message

		createErrorMessageComposite(cpoStack);

		// Group local file choice

		cpoFile = new Composite(cpoStack, SWT.NONE);
		GridLayout gdlCpoFile = new GridLayout();
		gdlCpoFile.marginHeight = 0;
		gdlCpoFile.marginWidth = 0;
		cpoFile.setLayout(gdlCpoFile);
		cpoApiFile = new OasFileForm(creation, cpoFile, connectionItem, existingNames, getWizard());
		GridDataFactory.fillDefaults().grab(true, false).applyTo(cpoApiFile);
		cpoApiFile.setReadOnly(!isRepositoryObjectEditable);

		// error link
		
		linkErrorList = new Link(cpoFile, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(linkErrorList);
		linkErrorList.setText(Messages.Link_get_validation_details);
		// Hidden until the file form reports problems; the form's check listener toggles it.
		linkErrorList.setVisible(false);
		linkErrorList.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				linkErrorList.setVisible(true);
				ErrorDialog.openError(getShell(), Messages.Dialog_title_API_validation_problems,
						Messages.Dialog_message_validation_problems, cpoApiFile.getProblems());
			}
		});

		// Starts incomplete; sourceUpdated then computes the real state, and it runs before
		// addListeners, so the radio, table and form listeners are not yet attached.
		setPageComplete(false);
		sourceUpdated();
		addListeners();
		
		setControl(cpoMain);
	      // Only when hosted in a WizardDialog are the page and shell resized to 850 by 600 and
	      // centred.
	      if(getContainer() instanceof WizardDialog) {
	         WizardDialog dialog = (WizardDialog)getContainer();
	         dialog.setPageSize( 850, 600);
	         getShell().setSize(850, 600);
	         centerShellRelativeToParent(this.getShell());
	         getShell().layout(true, true);
	      }		

	}

	private void centerShellRelativeToParent(Shell shell) {
	      // Center on the parent shell, kept inside the parent's monitor client area.
		  Shell parentShell = shell.getParent() != null ? shell.getParent().getShell() : Display.getCurrent().getActiveShell();
		  if (parentShell!=null){
	         Rectangle parentBounds = parentShell.getBounds();
	         Point    windowSize    = shell.getSize();
	         int x = parentBounds.x + (parentBounds.width - windowSize.x)/2;
	         int y = parentBounds.y + (parentBounds.height - windowSize.y)/2;
	         Display display = shell.getDisplay();
	         Monitor activeMonitorInfo = parentShell.getMonitor();
	         Rectangle moninf = activeMonitorInfo.getClientArea();
	         // With a parent at x 100 and width 1000 and a shell 850 wide, x = 100 + (1000 - 850)
	         // / 2 = 175; on a client area from 0 wide 1920 the allowed range is 0 to 1070, so 175
	         // stays, while a computed 1200 would become 1070.
	         x = Math.max( moninf.x, Math.min( x, moninf.x + moninf.width - windowSize.x) ); 
	         y = Math.max( moninf.y, Math.min( y, moninf.y + moninf.height - windowSize.y) );
	         shell.setLocation(x,y); 
		  }
	   }	

	private void createErrorMessageComposite(Composite parent) {
		cpoErrorMessage = new Composite(parent, SWT.NONE);
		cpoErrorMessage.setLayout(new GridLayout());
		GridDataFactory.fillDefaults().grab(true, true).applyTo(cpoErrorMessage);
		// Its text and click action are set later by manageErrorMessage for each error kind.
		messageWithLink = new Link(cpoErrorMessage, SWT.WRAP);
		GridDataFactory.fillDefaults().grab(true, true).indent(0, 20).applyTo(messageWithLink);
	}

	private void createListGroup(Composite parent) {
		grpApiDesigner = new Group(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(grpApiDesigner);
		grpApiDesigner.setLayout(new GridLayout());
		grpApiDesigner.setText(Messages.WizardPageOasTypeChoice_Group_API_List);

		// filter

		txtFilter = new Text(grpApiDesigner, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(txtFilter);

		// One comparator is shared by every column listener and the viewer, so its column and
		// direction state carries over between header clicks.
		comparator = new APIDefinitionComparator();

		// table of API list

		Table apiViewerTable = new Table(grpApiDesigner, SWT.FULL_SELECTION | SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(apiViewerTable);
		apiViewerTable.setHeaderVisible(true);
		TableColumn colPath = new TableColumn(apiViewerTable, SWT.NONE);
		colPath.setText(Messages.WizardPageOasTypeChoice_Table_column_API_Path);
		colPath.setWidth(200);
		// Each column hands the comparator the index it sorts on: 0 name, 1 owner, 2 last modified;
		// the comparator does not sort by path.
		colPath.addSelectionListener(getSelectionAdapter(colPath, 3));
		TableColumn colName = new TableColumn(apiViewerTable, SWT.NONE);
		colName.setText(Messages.WizardPageOasTypeChoice_Table_column_API_Name);
		colName.setWidth(200);
		colName.addSelectionListener(getSelectionAdapter(colName, 0));
		TableColumn colOwner = new TableColumn(apiViewerTable, SWT.NONE);
		colOwner.setText(Messages.WizardPageOasTypeChoice_Table_column_API_Owner);
		colOwner.setWidth(200);
		colOwner.addSelectionListener(getSelectionAdapter(colOwner, 1));
		TableColumn colLasModified = new TableColumn(apiViewerTable, SWT.NONE);
		colLasModified.setText(Messages.WizardPageOasTypeChoice_Table_column_API_Last_modified);
		colLasModified.setWidth(200);
		colLasModified.setAlignment(SWT.CENTER);
		colLasModified.addSelectionListener(getSelectionAdapter(colLasModified, 2));

		// table viewer

		tbvAPIViewer = new TableViewer(apiViewerTable);

		// Accepts either a List or an array as input; fillAPIList passes the list of definitions.
		IStructuredContentProvider contentProviderAPI = new IStructuredContentProvider() {

			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}

			@Override
			public void dispose() {
			}

			@Override
			public Object[] getElements(Object inputElement) {
				if (inputElement instanceof List) {
					return ((List) inputElement).toArray();
				}
				return (Object[]) inputElement;
			}
		};
		tbvAPIViewer.setContentProvider(contentProviderAPI);

		ITableLabelProvider labelProviderAPI = new ITableLabelProvider() {

			@Override
			public void removeListener(ILabelProviderListener listener) {
			}

			@Override
			public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			@Override
			public void dispose() {
			}

			@Override
			public void addListener(ILabelProviderListener listener) {
			}

			@Override
			public String getColumnText(Object element, int columnIndex) {
				String label = ""; //$NON-NLS-1$
				APIDefinition def = (APIDefinition) element;

				switch (columnIndex) {
				case 0:
					label = def.getPath();
					break;
				case 1:
					label = def.getName();
					break;
				case 2:
					label = def.getOwner().getName();
					break;
				case 3:
					if (def.getLastModified() != null) {
						// The timestamp is moved to the system default zone and printed in the
						// locale's short date-time style; a missing date leaves the cell empty.
						label = def.getLastModified().withZoneSameInstant(ZoneOffset.systemDefault())
								.format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT));
					} else {
						label = "";
					}
					break;
				}

				return label;
			}

			@Override
			public Image getColumnImage(Object element, int columnIndex) {
				return null;
			}
		};
		tbvAPIViewer.setLabelProvider(labelProviderAPI);
		tbvAPIViewer.setComparator(comparator);
	}

	/**
	 * Builds a header-click listener that gives its fixed index to the shared comparator, copies
	 * the comparator's direction and the clicked column into the table's sort indicator, then
	 * refreshes so the viewer sorts again.
	 */
	private SelectionAdapter getSelectionAdapter(final TableColumn column, final int index) {
		SelectionAdapter selectionAdapter = new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				comparator.setColumn(index);
				int dir = comparator.getDirection();
				tbvAPIViewer.getTable().setSortDirection(dir);
				tbvAPIViewer.getTable().setSortColumn(column);
				tbvAPIViewer.refresh();
			}
		};
		return selectionAdapter;
	}

	private void fillAPIList() {
		if (!isAPIListLoaded) {
			// Focus listeners are removed before the request whatever its outcome, so focus alone
			// never repeats it; the radio selection listener can still retry while isAPIListLoaded
			// is false.
			radFile.removeFocusListener(mainFocusListener);
			radAPIDesigner.removeFocusListener(mainFocusListener);
			txtFilter.removeFocusListener(mainFocusListener);
			try {
				apiDefinitions = APIDesignerServiceDelegate.getInstance().getAPIList(getWizard().getContainer());
				if (CollectionUtils.isEmpty(apiDefinitions)) {
					// An empty or null result only raises a warning; the flag stays false so
					// choosing API Designer again refetches.
					setMessage(Messages.WizardError_empty_list, WARNING);
				} else {
					isAPIListLoaded = true;
					setMessage(getDescription());
					setErrorMessage(null);
				}
				tbvAPIViewer.setInput(apiDefinitions);
				tbvAPIViewer.refresh();
				// Even an empty list brings the table panel to the top, replacing an error panel
				// shown earlier.
				if (stack.topControl != grpApiDesigner) {
					stack.topControl = grpApiDesigner;
					cpoStack.layout();
				}
				// In edit mode the stored selection can only be restored once the list exists, so
				// initWidgets runs here.
				if (!creation) {
					initWidgets();
				}
			} catch (NetworkException | LicenceException | MissingCloudConfigurationException e) {
				manageErrorMessage(e);
			} catch (Exception e) {
				ExceptionHandler.process(e);
			}
		}
	}

	/**
	 * Only disables; nothing here turns the widgets back on.
	 */
	private void updateWidgetEnablement() {
		if (!isRepositoryObjectEditable) {
			radAPIDesigner.setEnabled(false);
			radFile.setEnabled(false);
			tbvAPIViewer.getTable().setEnabled(false);
			cpoApiFile.setReadOnly(true);
		}
	}

	/**
	 * Marks the page incomplete, picks the header error and panel text from the exception type,
	 * shows the error panel and logs the exception. The cloud listener is removed first and added
	 * back only for missing configuration, so at most one copy is attached and network or licence
	 * messages open no dialog.
	 */
	private void manageErrorMessage(Exception e) {
		setPageComplete(false);
		messageWithLink.removeSelectionListener(messageWithLinkForCloudSelectionAdapter);
		if (e instanceof NetworkException) {
			setErrorMessage(Messages.WizardError_network_issue);
			messageWithLink.setText(Messages.WizardError_network_issue_details);
		} else if (e instanceof LicenceException) {
			setErrorMessage(Messages.WizardError_license_problem);
			messageWithLink.setText(Messages.WizardError_license_problem_details);
		} else if (e instanceof MissingCloudConfigurationException) {
			setErrorMessage(Messages.WizardError_cloud_conf_missing);
			messageWithLink.setText(Messages.WizardError_cloud_conf_missing_details);
			messageWithLink.addSelectionListener(messageWithLinkForCloudSelectionAdapter);
		}
		stack.topControl = cpoErrorMessage;
		cpoStack.layout();
		ExceptionHandler.process(e);
	}

	private void addListeners() {
		// Shared by both radios: it clears messages, stores whether file import is chosen as the
		// default, loads the list if API Designer is selected and not yet loaded, then swaps the
		// visible panel.
		SelectionAdapter radSourceSelectionListener = new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				setMessage(getDescription());
				setErrorMessage(null);
				prefs.setValue("IMPORT_FILE_BY_DEFAULT", radFile.getSelection()); //$NON-NLS-1$
				if (radAPIDesigner.getSelection() && !isAPIListLoaded) {
					fillAPIList();
				}
				sourceUpdated();
			}
		};
		radFile.addSelectionListener(radSourceSelectionListener);
		radAPIDesigner.addSelectionListener(radSourceSelectionListener);
		radFile.addFocusListener(mainFocusListener);
		radAPIDesigner.addFocusListener(mainFocusListener);
		txtFilter.addFocusListener(mainFocusListener);
		// Mirrors the file form's latest check into the page: an error status becomes the page
		// error, any other non-blank message is shown with the form's status as its severity, and
		// the details link is visible whenever the form holds a problems object.
		AbstractForm.ICheckListener listener = new AbstractForm.ICheckListener() {

			@Override
			public void checkPerformed(AbstractForm source) {
				updatePageState();
				if (IStatus.ERROR == cpoApiFile.getCurrentStatus()) {
					setErrorMessage(cpoApiFile.getCurrentMessage());
					linkErrorList.setVisible(cpoApiFile.getProblems() != null);
				} else {
					if (StringUtils.isNotBlank(cpoApiFile.getCurrentMessage())) {
						setMessage(cpoApiFile.getCurrentMessage(), cpoApiFile.getCurrentStatus());
						linkErrorList.setVisible(cpoApiFile.getProblems() != null);
					} else {
						setMessage(getDescription());
						linkErrorList.setVisible(false);
					}
					setErrorMessage(null);
				}
			}
		};
		cpoApiFile.setListener(listener);
		// Any change of table selection re-evaluates completion, which in API Designer mode
		// depends only on a row being selected.
		tbvAPIViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				updatePageState();
			}
		});
		// The filter is attached only while the text is non-blank, so clearing the field shows
		// every row again.
		txtFilter.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				if (StringUtils.isNotBlank(txtFilter.getText())) {
					tbvAPIViewer.addFilter(apiDefinitionsTextFilter);
				} else {
					tbvAPIViewer.removeFilter(apiDefinitionsTextFilter);
				}
				tbvAPIViewer.refresh();
			}
		});
	}

	/**
	 * Restores the page from the stored connection when editing: for API Designer it reselects the
	 * row whose id matches the stored identifier, or warns if that API is no longer listed; for a
	 * local file it reinitialises the file form. Completion then needs file mode or a selected
	 * row.
	 */
	private void initWidgets() {
		if (ESourceType.API_DESIGNER.getSourceType().equals(connection.getSourceType())) {
			radAPIDesigner.setSelection(true);
			radFile.setSelection(false);

			APIDefinition metadataAPI = getAPIFromId(connection.getIdentifier());
			if (getAPIFromId(connection.getIdentifier()) != null) {
				tbvAPIViewer.setSelection(new StructuredSelection(metadataAPI));
			} else {
				setMessage(Messages.WizardError_API_not_found, WARNING);
			}
		} else if (ESourceType.LOCAL_FILE.getSourceType().equals(connection.getSourceType())) {
			radAPIDesigner.setSelection(false);
			radFile.setSelection(true);
			cpoApiFile.initialize();
		}
		updateWidgetEnablement();
		setPageComplete(radFile.getSelection() || !tbvAPIViewer.getSelection().isEmpty());
	}

	/**
	 * Linear search of the loaded list by id; returns null when no list is loaded, the id is blank
	 * or no entry matches.
	 */
	private APIDefinition getAPIFromId(String id) {
		if (apiDefinitions != null && StringUtils.isNotBlank(id)) {
			for (APIDefinition api : apiDefinitions) {
				if (id.equals(api.getId())) {
					return api;
				}
			}
		}
		return null;
	}

	/**
	 * Shows the panel for the selected source and records that source on the connection. If API
	 * Designer is selected while the error panel is on top, nothing changes, so the error stays
	 * visible and the source type is not rewritten.
	 */
	private void sourceUpdated() {
		if (radAPIDesigner.getSelection()) {
			if (stack.topControl != cpoErrorMessage) {
				stack.topControl = grpApiDesigner;
				connection.setSourceType(ESourceType.API_DESIGNER.getSourceType());
				updatePageState();
				cpoStack.layout();
			}
		} else {
			stack.topControl = cpoFile;
			connection.setSourceType(ESourceType.LOCAL_FILE.getSourceType());
			updatePageState();
			cpoStack.layout();
		}
	}

	/**
	 * Decides completion. In file mode it also feeds the properties page: a valid form passes its
	 * OAS name as both name arguments plus its documentation, while an invalid one clears all
	 * three and shows the form's message as an error. In API Designer mode the page is complete
	 * exactly when a row is selected.
	 */
	private void updatePageState() {
		if (radFile.getSelection()) {
			setErrorMessage(null);
			WizardPageOasProperties propertiesPage = ((IWizardWithPropertiesPage) getWizard()).getPageOasProperties();
			if (cpoApiFile.valid) {
				String oasName = cpoApiFile.getOASName();
				String oasDocumentation = cpoApiFile.getDocumentationComment();
				if (propertiesPage != null) {
					propertiesPage.updateProperties(creation, oasName, oasName, oasDocumentation);
				}
				setPageComplete(true);
			} else {
				String currentMessage = cpoApiFile.getCurrentMessage();
				if (StringUtils.isNotBlank(currentMessage)) {
					setErrorMessage(currentMessage);
				}
				if (propertiesPage != null) {
					propertiesPage.updateProperties(creation, "", "", ""); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
				}
				setPageComplete(false);
			}
		} else {
			if (tbvAPIViewer.getSelection() == null || tbvAPIViewer.getSelection().isEmpty()) {
				setPageComplete(false);
			} else {
				setPageComplete(true);
			}
		}
	}

	/**
	 * Returns true at once for file import. Otherwise it expects a selected row, downloads that
	 * API by id, validates it with the OAS version flag taken from the file form, and only on
	 * success stores the identifier and file content in the connection. It returns false on a
	 * validation failure or a known service error, both of which set page messages.
	 */
	public boolean loadSelectedAPIDefinition() {
		if (radFile.getSelection()) {
			return true;
		}
		APIDefinition selectedDefinition = (APIDefinition) ((IStructuredSelection) tbvAPIViewer.getSelection()).getFirstElement();
		try {
			Path apiContent = APIDesignerServiceDelegate.getInstance().getAPIFromId(selectedDefinition.getId(), getContainer());
			boolean isOas3 = cpoApiFile.isOas3();
			if (apiContent != null && isValidOas(apiContent, isOas3)) {
				// API is downloaded from remote API Designer, we keep its id in
				// case of future updates
				connection.setIdentifier(selectedDefinition.getId());
				FileUtils.setFileContentByAPIDefinitionType(connection, apiContent.toFile(), isOas3);
				// The name comes from the decoder when it has one, otherwise from the downloaded
				// file name up to its first dot, for example "petstore.v2.yaml" gives "petstore".
				String oasName = "";
				if (oasManager != null && StringUtils.isNotBlank(oasManager.getName())) {
					oasName = oasManager.getName();
				} else {
					File f = apiContent.toFile();
					if (f.exists() && f.isFile()) {
						String fileName = f.getName();
						oasName = fileName.substring(0, fileName.indexOf("."));
					}
				}
				WizardPageOasProperties propertiesPage = ((IWizardWithPropertiesPage) getWizard()).getPageOasProperties();
				if (propertiesPage != null) {
					// Documentation is the decoder's comment, a blank line, then the API path, and
					// stays empty without a decoder; unlike file mode, the second name argument
					// passed below is always empty.
					String oasDocumentation = "";
					if (oasManager != null) {
						oasDocumentation = oasManager.getDocumentationComment() + "\n\n" + selectedDefinition.getPath(); //$NON-NLS-1$
					}
					((IWizardWithPropertiesPage) getWizard()).getPageOasProperties().updateProperties(creation, oasName, "", oasDocumentation); //$NON-NLS-1$
				}
				return true;
			} else {
				setErrorMessage(Messages.WizardError_API_validation_error);
				setPageComplete(false);
			}
		} catch (NetworkException | LicenceException | MissingCloudConfigurationException e) {
			manageErrorMessage(e);
		}
		return false;
	}

	/**
	 * Runs the decoder on the file and keeps it in oasManager for the caller. SUCCESS and
	 * SUCCESS_WITH_WARNINGS count as valid. ERROR, any other status, a null decoder or status, and
	 * translation, invocation or interruption exceptions all give false.
	 */
	private boolean isValidOas(Path oasPath, boolean isOas3) {
		boolean isValidOas = false;
		try {
			oasManager = OasValidator.getInstance().getOASManager(oasPath, isOas3, getWizard().getContainer());
			if (oasManager != null && oasManager.getTranslationStatus() != null) {
				switch (oasManager.getTranslationStatus()) {
				case SUCCESS:
					isValidOas = true;
					break;
				case SUCCESS_WITH_WARNINGS:
					isValidOas = true;
					break;
				case ERROR:
					isValidOas = false;
					break;
				default:
					isValidOas = false;
					break;
				}
			} else {
				isValidOas = false;
			}
		} catch (TranslationException | InvocationTargetException | InterruptedException e) {
			isValidOas = false;
		}
		return isValidOas;
	}
}
