/*
 * Adapts the remote compare tool to git-stored projects. It lists branches, scans a branch's local
 * project folder for the item files of one repository type, and feeds them to selection dialogs
 * and version lookups. The four-argument getSelectionJobDialog fills the jobList field, and
 * getVersions and checkDifferent later read it, so that dialog must be requested before either is
 * used. checkDifferent copies a chosen item and its properties file into the temp folder and
 * passes them to the inherited comparison.
 */
package org.talend.repository.gitprovider.ui.compare;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFolder;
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
import org.eclipse.swt.widgets.Shell;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.general.Project;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.runtime.repository.IRepositorySelectionDialog;
import org.talend.core.tis.showchanges.tool.IGitCompareTool;
import org.talend.core.tis.showchanges.tool.RemoteCompareTool;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.remoteprovider.ProjectUrl;
import org.talend.repository.remoteprovider.ProjectUrlHelper;

public class GitCompareTool extends RemoteCompareTool implements IGitCompareTool {
    /**
     * Item files from the last scan, keeping one file per formatted name. Each scan with a
     * non-null type replaces it, and it is null before the first scan.
     */
    private List<File> jobList;
    
	@Override
	public void setProject(Project project) {
		super.setProject(project);
	}
	
	public String getCurrentBranch() {
		// The current branch is the main project branch that ProjectManager records for this
		// tool's project.
		return ProjectManager.getInstance().getMainProjectBranch(getProject());
	}
	
    public String[] getAllBranches() {
        GitHandler gh = GitHandlerFactory.getHandler(getProject());
        try {
        	List<String> branches = new ArrayList<String>();
        	// "master" always comes first. Then comes every value of each map-entry element whose
        	// value is a list; other elements are skipped. An entry mapping to [dev, feature]
        	// yields master, dev, feature.
        	branches.add("master");
            List<Object> branchsfromRepository = gh.getBranchsfromRepository(getProject());
            for (Object obj : branchsfromRepository) {
                if (obj instanceof Map.Entry) {
                    Object value = ((Map.Entry) obj).getValue();
                    if (value instanceof List) {
                        for (Object v : (List) value) {
                            branches.add(v.toString());
                        }
                    }
                }
            }
            return (String[]) branches.toArray(new String[branches.size()]);
        } catch (Exception e) {
            // On any failure the error is reported and an empty array is returned, not the partial
            // list.
            ExceptionHandler.process(e);
        }

        return new String[0];
    }
	
    private IPath getProjectPath(final Project project, String branch) throws Exception {
        // A null project falls back to the tool's project, and a null branch to the current
        // branch. The handler maps the pair to a local folder path.
        Project par = project == null ? getProject() : project;
        if (branch == null)
            branch = getCurrentBranch();
        GitHandler gh = GitHandlerFactory.getHandler(par);
        String projectPath = gh.getProjectPath(par, branch);
        return new Path(projectPath);
    }
	
    /**
     * Collects the item files of the given repository type in the given branch.
     */
    private void initCurrentBranchJob(final Project project, final ERepositoryObjectType repositoryType, String branch) {
    	// A null type leaves jobList as it was, so the dialog gets the previous scan's list, or
    	// null.
    	if(repositoryType == null)
    		return;
    	Project par = project == null ? getProject() : project;
        if (branch == null)
            branch = getCurrentBranch();

        // Reset before scanning, because getAllItemFiles appends to this field.
        jobList = new ArrayList<File>();
        final String b = branch;
        try {
            IPath projectPath = getProjectPath(par, b);
            final File projectFolder = projectPath.toFile();
            final Project workProject = par;
            final String workBranch = b;

            // Gets a handler for the chosen branch inside a workspace operation. Any failure is
            // wrapped in a CoreException with the gitprovider plugin id, which the outer catch
            // reports.
            IWorkspaceRunnable action = new IWorkspaceRunnable() {

                public void run(IProgressMonitor monitor) throws CoreException {
                    try {
                        boolean needUpdate = false;
                        if (isTagProject()) {
                            needUpdate = false;
                        }
                        GitHandler workBranchHandler = GitHandlerFactory.getHandler(workProject, workBranch);

                        if (needUpdate) {
                            workBranchHandler.update(workProject);
                        }
                    } catch (Exception e) {
                        throw new CoreException(new Status(IStatus.ERROR, "org.talend.repository.gitprovider", e
                                .getMessage(), e));
                    }
                }
            };
            // Runs with the workspace root as the scheduling rule and AVOID_UPDATE, which defers
            // resource-change notifications until the operation ends.
            ResourcesPlugin.getWorkspace().run(action, ResourcesPlugin.getWorkspace().getRoot(), IWorkspace.AVOID_UPDATE,
                    new NullProgressMonitor());

            // The scan starts at the type's folder name under the branch's project folder. A
            // missing folder yields an empty list.
            File typerRootFolder = new File(projectFolder, repositoryType.getFolder());
            FileFilter filter = new FileFilter() {

                @Override
                public boolean accept(File f) {
                    // Directories pass so the recursion can descend. A file passes only if it ends
                    // in .item and a sibling with the same base name and a .properties extension
                    // exists. For example, job_0.1.item passes only when job_0.1.properties sits
                    // beside it.
                    if (f.isDirectory()) {
                        return true;
                    }
                    if (f.isFile()) {
                        IPath itemPath = new Path(f.getName());
                        if ("item".equals(itemPath.getFileExtension())) {
                            IPath propertiesPath = itemPath.removeFileExtension().addFileExtension("properties");
                            if (new File(f.getParentFile(), propertiesPath.toString()).exists()) {
                                return true;
                            }

                        }
                    }
                    
                    return false;
                }
            };
            getAllItemFiles(typerRootFolder, filter);

            // LinkedHashMap keeps scan order. Files whose names formatString turns into the same
            // key keep only the first one found.
            Map<String, File> filesMap = new LinkedHashMap<String, File>();
            for (File f : jobList) {
            	String name = formatString(f.getName());
            	// We silently omit duplicated files
            	if(!filesMap.containsKey(name))
            		filesMap.put(name, f);
            }
            
            jobList = new ArrayList<File>(filesMap.values());
                    
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
    }


    /**
     * Walks depth-first, adding files the filter accepts. A null or missing folder, or a listing
     * that returns null, adds nothing.
     */
    private void getAllItemFiles(File parent, FileFilter filter) {
    	if((parent == null) || !parent.exists())
    		return;
        File[] listFiles = parent.listFiles(filter);
        if (listFiles != null) {
            for (File f : listFiles) {
                if (f.isDirectory()) {
                    getAllItemFiles(f, filter);
                } else if (f.isFile()) {
                    jobList.add(f);
                }
            }
        } else {
            return;
        }
    }
    
	public IRepositorySelectionDialog getSelectionJobDialog(Shell parent, Project project, ERepositoryObjectType repositoryType,
			String branch) {
		initCurrentBranchJob(project, repositoryType, branch);
    	// A null branch means the current branch was loaded, so it is not out of project.
    	boolean outOfProject = branch != null && !getCurrentBranch().equals(branch);
		return new GitRepositorySelectionDialog(parent, jobList, outOfProject);
	}

	public IRepositorySelectionDialog getSelectionJobDialog(Shell parent, ERepositoryObjectType repositoryType) {
		// Builds the dialog from the type alone. No scan happens, so jobList is left unchanged.
		return new GitRepositorySelectionDialog(parent, repositoryType);
	}
	
    protected boolean isRemoteStorage(String url) {
    	try {
    		// True only when the URL parses to GIT storage. A parse failure is reported and gives
    		// false.
    		if(ProjectUrlHelper.fromUrl(url).getStorage() == ProjectUrl.ProjectStorage.GIT)
    			return true;
    	} catch(PersistenceException pe) {
    		ExceptionHandler.process(pe);
    	}
    	return false;
    }
    
	@Override
	public List<Object> getVersions(Object obj) {
		if(obj instanceof File) {
			File itemFile = (File) obj;
			String name = formatString(itemFile.getName());
	    	List<String> gitVersions = new ArrayList<String>();
			for(File f: jobList) {
				String fullName = f.getName();
				String otherName = formatString(fullName); 
				if(otherName.equals(name)) {
                	// The version is read from the file name. If the formatted name is job and the
                	// file is job_0.1.item, removing the first match leaves _0.1.item. The text
                	// between the first underscore and the character before "item" is then 0.1.
                	// replaceFirst treats the formatted name as a regular expression.
                	String v = fullName.replaceFirst(otherName, "");
                	v = v.substring(v.indexOf("_")+1, v.indexOf("item")-1);
                	gitVersions.add(v);
				}
			}

			return new ArrayList<Object>(gitVersions);
		}
	   	// Objects that are not files use the inherited version lookup.
	   	return super.getVersions(obj);
	}
	
	@Override
	public String getLabel(Object obj) {
		if(obj instanceof File)
			return formatString(((File) obj).getName());
		return super.getLabel(obj);
	}
	
	public void checkDifferent(IRepositoryViewObject version1, String name,
			String version) {
		// Cleared first, so an early return leaves no earlier comparison result behind.
		diffRoot = null;
		// Rebuilds the exact file name. Name job and version 0.1 give job_0.1.item, which must
		// match a scanned file name exactly.
		String fullName = new StringBuilder(String.valueOf(name)).append('_')
				.append(version).append(".item").toString();
		File itemFile = null;
		for (File f : jobList) {
			if (f.getName().equals(fullName)) {
				itemFile = f;
				break;
			}
		}
		if (itemFile == null)
			return;
		String propName = new StringBuilder(String.valueOf(name))
				.append('_').append(version).append(".properties").toString();
		File propFile = new File(itemFile.getParentFile(), propName);

		// Both the item and its properties file must exist on disk; otherwise nothing is compared.
		if (propFile.exists() && itemFile.exists()) {
			try {
				IFolder tempFolder = getTempFolder();
				// The temp folder is refreshed before and after the copies, so the workspace's
				// view of it matches its contents when the comparison reads the two files.
				refreshLocal(tempFolder);
				copyFileToTemp(fullName, new FileInputStream(itemFile));
				copyFileToTemp(propName, new FileInputStream(propFile));
				refreshLocal(tempFolder);
				checkDifferent(version1, tempFolder.getFile(fullName),
						tempFolder.getFile(propName), false);
			} catch (Exception ex) {
				ExceptionHandler.process(ex);
			}
		}
	}
}
