/*
 * Contract for writing a resource's documentation to a target path, or as HTML with an optional
 * stylesheet.
 */
package org.talend.repository.datalineage.ui.view.doc;

public interface IDocGenerator {

    public abstract void generateDocumentation(DocFileResource docFileResource, String targetPath) throws Exception;

    public void generateHTMLFile(DocFileResource docFileResource);

    public void generateHTMLFile(DocFileResource docFileResource, String cssFile);
}
