package org.talend.repository.gitmerge.ui.items.ui;

/**
 * The node grouping the conflicts of one product (DI, MDM, ...) under a project.
 */
public class ConflictBrandingNode extends ConflictFolderNode {

}
