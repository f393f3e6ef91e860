package org.talend.repository.datalineage.ui.view.doc;

import java.util.List;

/**
 * 
 * This class to handle the
 * 1. generate html and doc files.
 * 2. collect the generated html and doc files, with path URL object.
 * 
 * it decided by the flag 'needGenerate'
 *  <br/>
 * 
 */
public interface IDocScriptsManager {

    /**
     * Generates or collects files under targetPath, depending on isNeedGenerate().
     */
    public List<DocFileResource> getExportResources(DocFileResource process[], String targetPath) throws Exception;

    /**
     * Always generates HTML, without a target path.
     */
    public List<DocFileResource> getExportResources(DocFileResource process[]);

    public IDocGenerator getDocGenerator();

    public boolean isNeedGenerate();
}
