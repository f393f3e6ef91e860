/*
 * Kind of file an item represents: project settings, repository item or technical file.
 */
package org.talend.repository.gitmerge.enums;

public enum EItemType {
    
    PROJECT_SETTINGS_FILE, // Project's settings
    TALEND_ITEM,
    TECHNICAL_FILE;
    
}
