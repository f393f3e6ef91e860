/*
 * Shows a tree of folder paths under a root path. When a folder is confirmed, copies the selected
 * repository item's .properties, .item and .screenshot files from the current project's Git URL
 * into that folder under the project root URL, using the GitHandler. Callers must set the input,
 * content provider and label provider before the dialog opens, and must set the selected node
 * before OK is pressed. The selection is only read when comparing. doCopy sets folderSort, which
 * getSourcePath and existJob then read, so those helpers rely on that order. If an item with the
 * same name already exists, the user chooses between overwriting it and comparing the two.
 */
package org.talend.repository.gitprovider.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.SelectionDialog;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.runtime.exception.ExceptionHandler;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.impl.PropertyImpl;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.tis.showchanges.ui.view.CompareResultView;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.ui.dialog.OverwriteDialog;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.remoteprovider.ProjectUrlHelper;

public class SelectFolderDialog extends SelectionDialog {

	private TreeViewer treeViewer;

	private ITreeContentProvider contentProvider;

	private ILabelProvider labelProvider;

	/**
	 * Root path of the folder tree. It is also stripped from selected and existing paths so they
	 * can be appended to the project root URL.
	 */
	private String input;

	private int widthInChars = 55;

	private int heightInChars = 15;

	private RepositoryNode selectedNode;

	private GitHandler gitHandler;

	private IStructuredSelection selection;

	/**
	 * Repository folder of the item being copied, set in doCopy before getSourcePath and existJob
	 * run, since both search paths for it.
	 */
	private String folderSort;

	private GITUtil gitUtil;

	public SelectFolderDialog(Shell parentShell, GitHandler gitHandler) {
		super(parentShell);
		this.gitHandler = gitHandler;
		gitUtil = new GITUtil();
	}

	public void setInput(String input) {
		this.input = input;
	}

	public void setContentProvider(ITreeContentProvider contentProvider) {
		this.contentProvider = contentProvider;
	}

	public void setLabelProvider(ILabelProvider labelProvider) {
		this.labelProvider = labelProvider;
	}

	/**
	 * Builds the tree from the providers and input given through the setters, so those must be set
	 * before open. A double-click acts like OK, and the size hints ask for about 55 by 15
	 * characters.
	 */
	@Override
	protected Control createDialogArea(Composite container) {
		Composite parent = (Composite) super.createDialogArea(container);
		createMessageArea(parent);
		treeViewer = new TreeViewer(parent, SWT.BORDER);
		treeViewer.setContentProvider(contentProvider);
		treeViewer.setLabelProvider(labelProvider);
		treeViewer.setInput(input);
		treeViewer.addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {
				okPressed();
			}
		});
		GridData gd = new GridData(GridData.FILL_BOTH);
		treeViewer.getTree().setLayoutData(gd);
		gd.heightHint = convertHeightInCharsToPixels(heightInChars);
		gd.widthHint = convertWidthInCharsToPixels(widthInChars);
		return parent;
	}

	/**
	 * Does not close the dialog itself. Only doCopy calls super.okPressed, once its copy path has
	 * run, so an unusable selection leaves the dialog open.
	 */
	@Override
	protected void okPressed() {
		doCopy();
	}

	private void doCopy() {
		IStructuredSelection selection = (IStructuredSelection) treeViewer.getSelection();
		StringBuffer toBuff = null;
		// Only String tree elements are treated as target folders. Any other selection does
		// nothing and the dialog stays open.
		if (selection.getFirstElement() instanceof String) {
			String secDir = (String) selection.getFirstElement();
			String secDirPath = secDir;
			String rootAbsPath = input;
			// Makes the selected absolute path relative to the root. With input "/r" and secDir
			// "/r/a", secDirPath becomes "/a". A path that contains "/branches" gets "/branches"
			// in place of the root instead.
			if (secDirPath.contains(rootAbsPath)) {
				if (secDirPath.contains("/branches")) {
					secDirPath = secDirPath.replaceFirst(Pattern.quote(rootAbsPath), "/branches");
				} else {
					secDirPath = secDirPath.replaceFirst(Pattern.quote(rootAbsPath), "");
				}
			}
			Project project = ProjectManager.getInstance().getCurrentProject();
			String fromUrl = GITUtil.getGITProjectURL(project.getEmfProject());
			String toUrl = null;
			// If the project root URL cannot be resolved, the error is reported, nothing is copied
			// and the dialog stays open.
			try {
				toUrl = ProjectUrlHelper.getProjectRootUrl(project.getEmfProject());
			} catch (PersistenceException e1) {
				ExceptionHandler.process(e1);
				return;
			}
			toBuff = new StringBuffer(toUrl);
			StringBuffer fromBuff = new StringBuffer(fromUrl);
			toBuff.append(secDirPath);
			toBuff.append("/");
			toBuff.append(secDir);
			// Precondition: setSelectedNode must have been called, because the node is
			// dereferenced here. An object without a property ends the method without closing the
			// dialog.
			if (getSelectedNode().getObject() != null) {
				IRepositoryViewObject obj = getSelectedNode().getObject();
				if (obj.getProperty() == null) {
					return;
				}
				folderSort = obj.getRepositoryObjectType().getFolder();
				String sourceFilePath = getSourcePath(obj);
				fromBuff.append("/");
				fromBuff.append(sourceFilePath);
				// The item and screenshot paths are the source URL with its first ".properties"
				// match swapped for the sibling extension.
				String itemPath = fromBuff.toString().replaceFirst(".properties", ".item");
				String screenshotPath = fromBuff.toString().replaceFirst(".properties", ".screenshot");
				String folderPath = "";
				// folderPath is the part between the first and last slash.
				// "process/a/b/job_0.1.properties" gives "/a/b", while
				// "process/job_0.1.properties" gives "".
				if (sourceFilePath.indexOf("/") != -1) {
					folderPath = sourceFilePath.substring(sourceFilePath.indexOf("/"), sourceFilePath.lastIndexOf("/"));
				}
				// Matches by file name only against items already present in the process or joblet
				// folder. A match means the copy would clash with an existing item.
				String existJob = existJob(sourceFilePath.replaceFirst(".properties", ".item"));
				if (existJob != null) {
					OverwriteDialog dialog = new OverwriteDialog(getShell());
					// Any result other than OK skips both overwrite and compare, but the dialog
					// still closes.
					if (dialog.open() == Window.OK) {
						if (dialog.isOverWrite()) {
							String existPath = existJob;
							if (existPath.contains(rootAbsPath)) {
								if (existPath.contains("/branches")) {
									existPath = existPath.replaceFirst(Pattern.quote(rootAbsPath), "/branches");
								} else {
									existPath = existPath.replaceFirst(Pattern.quote(rootAbsPath), "");
								}
							}
							StringBuffer bu = new StringBuffer(toUrl);
							bu.append(existPath);
							bu.append("/");
							bu.append(existJob);
							// Overwrite deletes the existing item file first, then its .properties
							// and .screenshot siblings, and then copies the three new files. Any
							// failure is reported and skips the rest of this block.
							try {
								gitHandler.delete(bu.toString());
								String exitemPath = bu.toString().replaceFirst(".item", ".properties");
								String exscreenshotPath = bu.toString().replaceFirst(".item", ".screenshot");
								gitHandler.delete(exitemPath);
								gitHandler.delete(exscreenshotPath);
								// Items going to a folder other than the process or joblet folder
								// are copied flat into toBuff. Process and joblet items keep their
								// sub-folder structure under it.
								if (!secDir.equals(ERepositoryObjectType.getFolderName(ERepositoryObjectType.PROCESS))
										&& ERepositoryObjectType.JOBLET != null
										&& !secDir.equals(ERepositoryObjectType.getFolderName(ERepositoryObjectType.JOBLET))) {
									gitHandler.copy(fromBuff.toString(), toBuff.toString(), -1);
									gitHandler.copy(itemPath, toBuff.toString(), -1);
									gitHandler.copy(screenshotPath, toBuff.toString(), -1);
								} else {
									try {
										String subFolder = toBuff.toString();
										// With folderPath "/a/b" the split gives "", "a", "b", so
										// the loop creates toBuff/a and then toBuff/a/b. An empty
										// folderPath splits into one element, and mkdir gets
										// toBuff itself.
										String[] split = folderPath.split("/");
										if (split.length > 1) {
											for (int i = 1; i < split.length; i++) {
												subFolder = subFolder + "/" + split[i];
												String[] s = new String[]{subFolder};
												gitHandler.mkdir(s, "");
											}
										} else {
											String[] s = new String[]{toBuff.toString() + folderPath};
											gitHandler.mkdir(s, "");
										}
									} catch (Exception e) {
										// mkdir failures are ignored; the copy below still runs
									} finally {
										gitHandler.copy(fromBuff.toString(), toBuff.toString() + folderPath, -1);
										gitHandler.copy(itemPath, toBuff.toString() + folderPath, -1);
										gitHandler.copy(screenshotPath, toBuff.toString() + folderPath, -1);
									}
								}
							} catch (Exception e) {
								ExceptionHandler.process(e);
							}
						} else {
							compareJobs(existJob);
						}
					}
					// Once the overwrite dialog has been shown, the main dialog closes whatever
					// the user chose, and moveOldVersions is not run on this path.
					super.okPressed();
					return;
				} else {
					// An exception from any copy, including one thrown inside the finally block,
					// is reported and skips moveOldVersions.
					try {
						// Records where the three files were put, so that the item's other
						// versions can be placed beside them.
						String targetFolder = "";
						if (ERepositoryObjectType.PROCESS != null
								&& !secDir.equals(ERepositoryObjectType.getFolderName(ERepositoryObjectType.PROCESS))
								&& ERepositoryObjectType.JOBLET != null
								&& !secDir.equals(ERepositoryObjectType.getFolderName(ERepositoryObjectType.JOBLET))) {
							gitHandler.copy(fromBuff.toString(), toBuff.toString(), -1);
							gitHandler.copy(itemPath, toBuff.toString(), -1);
							gitHandler.copy(screenshotPath, toBuff.toString(), -1);
							targetFolder = toBuff.toString();
						} else {
							try {
								String subFolder = toBuff.toString();
								String[] split = folderPath.split("/");
								if (split.length > 1) {
									for (int i = 1; i < split.length; i++) {
										subFolder = subFolder + "/" + split[i];
										String[] s = new String[]{subFolder};
										gitHandler.mkdir(s, "");
									}
								} else {
									String[] s = new String[]{toBuff.toString() + folderPath};
									gitHandler.mkdir(s, "");
								}
							} catch (Exception e) {
								// mkdir failures are ignored; the copy below still runs
							} finally {
								gitHandler.copy(fromBuff.toString(), toBuff.toString() + folderPath, -1);
								gitHandler.copy(itemPath, toBuff.toString() + folderPath, -1);
								gitHandler.copy(screenshotPath, toBuff.toString() + folderPath, -1);
								targetFolder = toBuff.toString() + folderPath;
							}
						}
						moveOldVersions(obj, targetFolder, toUrl, fromUrl);
					} catch (Exception e) {
						ExceptionHandler.process(e);
					}
				}
				super.okPressed();
			}
		}
	}

	/**
	 * Brings the other versions of obj into targetPath. A version whose item already exists in the
	 * process or joblet folder is moved there with its siblings if Git tracks it. Any other
	 * version is copied from fromURL. A failure on one version is reported and the loop continues.
	 * A PersistenceException while listing versions ends the method.
	 */
	private void moveOldVersions(IRepositoryViewObject obj, String targetPath, String toURL, String fromURL) {
		List<String> otherVersionPath = new ArrayList<String>();
		try {
			List<IRepositoryViewObject> allVersions = ProxyRepositoryFactory.getInstance().getAllVersion(
					ProjectManager.getInstance().getCurrentProject(), obj.getId(),
					obj.getProperty().getItem().getState().getPath(), obj.getRepositoryObjectType());
			for (IRepositoryViewObject otherObject : allVersions) {
				// Skips the version doCopy has just copied.
				if (otherObject.getVersion().equals(obj.getVersion())) {
					continue;
				}
				otherVersionPath.add(getSourcePath(otherObject));
			}
			if (!otherVersionPath.isEmpty()) {
				for (String sourceFilePath : otherVersionPath) {
					// Source paths without a slash are ignored.
					if (sourceFilePath.indexOf("/") != -1) {
						String existJob = existJob(sourceFilePath.replaceFirst(".properties", ".item"));
						if (existJob != null) {
							String existPath = existJob;
							String rootAbsPath = input;
							// bu is first toURL plus the root-stripped location, so that it can be
							// compared with targetPath before the entry name is appended.
							StringBuffer bu = new StringBuffer(toURL);
							if (existPath.contains(rootAbsPath)) {
								if (existPath.contains("/branches")) {
									existPath = existPath.replaceFirst(Pattern.quote(rootAbsPath), "/branches");
								} else {
									existPath = existPath.replaceFirst(Pattern.quote(rootAbsPath), "");
								}
							}
							bu.append(existPath);
							if (bu.toString().equals(targetPath)) {
								// If the existing entry already sits in targetPath, this version
								// is skipped and the later versions are still processed.
								continue;
							}
							bu.append("/");
							bu.append(existJob);
							String propertiesPath = bu.toString().replaceFirst(".item", ".properties");
							String screenshotPath = bu.toString().replaceFirst(".item", ".screenshot");
							try {
								// Only entries tracked by Git are moved. Untracked ones are left
								// where they are.
								if (gitHandler.isInGit(bu.toString())) {
									gitHandler.move(bu.toString(), targetPath + "/" + existJob);
									gitHandler.move(propertiesPath, targetPath + "/"
											+ existJob.replaceFirst(".item", ".properties"));
									gitHandler.move(screenshotPath, targetPath + "/"
											+ existJob.replaceFirst(".item", ".screenshot"));
								}
							} catch (Exception e) {
								ExceptionHandler.process(e);
							}
						} else {
							// Versions that are not yet present are copied from the source project
							// URL, as their properties, item and screenshot files.
							try {
								StringBuffer from = new StringBuffer(fromURL);
								from.append("/");
								from.append(sourceFilePath);
								String itemPath = from.toString().replaceFirst(".properties", ".item");
								String screenshotPath = from.toString().replaceFirst(".properties", ".screenshot");
								gitHandler.copy(from.toString(), targetPath + "/", -1);
								gitHandler.copy(itemPath, targetPath + "/", -1);
								gitHandler.copy(screenshotPath, targetPath + "/", -1);
							} catch (Exception e) {
								ExceptionHandler.process(e);
							}
						}
					}
				}
			}
		} catch (PersistenceException e1) {
			ExceptionHandler.process(e1);
		}
	}

	/**
	 * Returns the property file's path starting at folderSort. For example, a URI ending
	 * "/P/process/a/job_0.1.properties" with folderSort "process" gives
	 * "process/a/job_0.1.properties". Unloaded proxies use the proxy URI cut before its "#"
	 * fragment. A property that has neither a resource nor is a PropertyImpl yields "".
	 */
	private String getSourcePath(IRepositoryViewObject obj) {
		String sourceFilePath = "";
		if (obj.getProperty().eResource() != null) {
			URI uri = obj.getProperty().eResource().getURI();
			sourceFilePath = uri.toString().substring(uri.toString().indexOf(folderSort));
		} else if (obj.getProperty() instanceof PropertyImpl) {
			PropertyImpl imp = (PropertyImpl) obj.getProperty();
			URI uri = imp.eProxyURI();
			sourceFilePath = uri.toString().substring(uri.toString().indexOf(folderSort));
			sourceFilePath = sourceFilePath.substring(0, sourceFilePath.indexOf("#"));
		}
		if (sourceFilePath == null) {
			sourceFilePath = "";
		}
		return sourceFilePath;
	}

	/**
	 * Valid only after createDialogArea has built the tree. A null element yields false.
	 */
	public boolean getExpandedState(Object element) {
		if (element == null) {
			return false;
		}
		return treeViewer.getExpandedState(element);
	}

	public RepositoryNode getSelectedNode() {
		return selectedNode;
	}

	public void setSelectedNode(RepositoryNode selectedNode) {
		this.selectedNode = selectedNode;
	}

	/**
	 * Compares only the last name segment of properFile with the job entries listed under the
	 * process or joblet folder, which is found from input and folderSort. Returns the first
	 * matching entry, or null if none matches.
	 */
	private String existJob(String properFile) {
		String name = properFile.substring(properFile.lastIndexOf("/") + 1);
		String folder = gitUtil.getProcessORJobletFolder(input, input, folderSort);
		for (String entry : gitUtil.getAllJobs(folder, input)) {
			if (entry.equals(name)) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * Opens the compare view by its ID and passes it the selection set through setSelection. If
	 * opening fails, the error is reported and the view is still looked up. Nothing is passed
	 * unless the found part is a CompareResultView.
	 */
	private void compareJobs(String jobEntry) {
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchPage page = workbench.getActiveWorkbenchWindow().getActivePage();
		try {
			page.showView("org.talend.core.tis.showchanges.ui.view.CompareResultView");
		} catch (PartInitException e) {
			ExceptionHandler.process(e);
		}
		IViewPart viewPart = page.findView("org.talend.core.tis.showchanges.ui.view.CompareResultView");
		if (viewPart instanceof CompareResultView) {
			((CompareResultView) viewPart).setSelection(getSelection());
			((CompareResultView) viewPart).getHeader().initData(getSelection(), false);
		}
	}

	public IStructuredSelection getSelection() {
		return selection;
	}

	public void setSelection(IStructuredSelection selection) {
		this.selection = selection;
	}

}
