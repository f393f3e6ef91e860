/*
 * Fills DocFileResource objects with documentation files for export, either by asking an
 * IDocGenerator to produce them or by picking up files already on disk. The needGenerate flag, set
 * in the constructor or through setNeedGenerate, decides which of the two paths the target-path
 * form of getExportResources takes. The other export methods always call the generator's HTML
 * methods. Each export method hands back the same resource objects it was given, as a list.
 */
package org.talend.repository.datalineage.ui.view.doc;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.Path;
import org.talend.core.model.genhtml.HTMLDocUtils;
import org.talend.core.model.repository.ERepositoryObjectType;

public class DocScriptsManager implements IDocScriptsManager {

    private IDocGenerator docGenerator = null;

    private boolean needGenerate = true;

    public DocScriptsManager(IDocGenerator docGenerator, boolean isNeedGenerate) {
        this.docGenerator = docGenerator;
        this.needGenerate = isNeedGenerate;
    }

    @Override
    public IDocGenerator getDocGenerator() {
        return this.docGenerator;
    }

    @Override
    public boolean isNeedGenerate() {
        return this.needGenerate;
    }

    public void setNeedGenerate(boolean needGenerate) {
        this.needGenerate = needGenerate;
    }

    @Override
    public List<DocFileResource> getExportResources(DocFileResource process[], String targetPath) throws Exception {

        // Generate mode writes fresh files under targetPath; otherwise each resource only gets
        // URLs of files found in the folder that collectGeneratedDocumentation derives from
        // targetPath.
        if (needGenerate) {
            for (int i = 0; i < process.length; i++) {
                docGenerator.generateDocumentation(process[i], targetPath);
            }
        } else {
            for (int i = 0; i < process.length; i++) {
                this.collectGeneratedDocumentation(process[i], targetPath);
            }
        }

        // Copies the resources into a new ArrayList, so callers get a list they can grow, unlike
        // the fixed-size Arrays.asList view returned by the other overloads.
        List<DocFileResource> resourceList = new ArrayList<DocFileResource>();
        for (DocFileResource resource : process) {
            resourceList.add(resource);
        }

        return resourceList;
    }

    /**
     * Collect the generated files, instead of generate files.
     * 
     * @param docFileResource
     * @param targetPath
     * @throws MalformedURLException
     */
    private void collectGeneratedDocumentation(DocFileResource docFileResource, String targetPath) throws MalformedURLException {
        // Reassigning the parameter only changes the local path; the caller's string is left as it
        // was.
        String subFolder = "Analysis";
        targetPath = targetPath + "/" + subFolder;

        // This check runs after "/Analysis" has been appended. It compares against the lowercased
        // last segment of the job or joblet doc folder.
        if (targetPath.endsWith(new Path(ERepositoryObjectType.JOB_DOC.getFolder()).lastSegment().toLowerCase())
                || targetPath.endsWith(new Path(ERepositoryObjectType.JOBLET_DOC.getFolder()).lastSegment().toLowerCase())) {
            targetPath += "/" + "Analysis" + "/" + "Analysis";
        }
        String version = "0.1";
        // Example: targetPath "/out" becomes "/out/Analysis" and then "/out/Analysis_0.1" when the
        // branch above is not taken.
        targetPath += "_" + version;

        List<URL> resultFiles = new ArrayList<URL>(5);
        List<URL> picList = new ArrayList<URL>(5);
        File file = new File(targetPath);
        // If the folder is absent, nothing is added and the resource is left unchanged.
        if (file.exists()) {
            for (File subFile : file.listFiles()) {
                if (subFile.exists()) {
                    // Only direct children are scanned. Among subfolders, only one named
                    // "pictures" is read, and only its files, one level deep.
                    if (subFile.isFile()) {
                        // handle html, css, xml files.
                        resultFiles.add(subFile.toURL());
                    } else if (subFile.isDirectory() && //$NON-NLS-1$
                            subFile.getName().equals("pictures")) { //$NON-NLS-1$
                        // handle pictures files.
                        File[] pictureFiles = subFile.listFiles();
                        for (File tempFile : pictureFiles) {
                            if (tempFile.exists() && tempFile.isFile()) {
                                picList.add(tempFile.toURL());
                            }
                        }
                    }
                }
            }
            docFileResource.addResources(resultFiles);
            // Pictures go under the "pictures" key, apart from the top-level files added just
            // above.
            docFileResource.addResources("pictures", picList); //$NON-NLS-1$ 
        }
    }

    @Override
    public List<DocFileResource> getExportResources(DocFileResource process[]) {
        for (int i = 0; i < process.length; i++) {
            docGenerator.generateHTMLFile(process[i]);
        }
        // Arrays.asList gives a fixed-size view backed by the caller's array.
        return Arrays.asList(process);
    }

    public List<DocFileResource> getExportResourcesWithCss(DocFileResource process[], String cssFile) {
        for (int i = 0; i < process.length; i++) {
            docGenerator.generateHTMLFile(process[i], cssFile);
        }
        return Arrays.asList(process);
    }

    public void deleteTempFiles() {
        HTMLDocUtils.deleteTempFiles();
    }
}
