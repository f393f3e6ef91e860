/*
 * Holds string constants: the plugin ID, a view ID, three extension point IDs each built by
 * appending a suffix to the plugin ID, and the attribute names and comma separators grouped under
 * each of those extension point IDs.
 */
package org.talend.repository.gitmerge;

public class MergeConstants {

    public static final String PLUGIN_ID = "org.talend.repository.gitmerge"; //$NON-NLS-1$

    public static final String COMMIT_VIEW_ID = "org.talend.repository.gitmerge.ui.commit.TalendStagingView"; //$NON-NLS-1$

    /**
     * Resolves to "org.talend.repository.gitmerge.conflictItemResolveAdviser"; the attribute-name
     * and separator constants that follow, down to the adviser class name, form this ID's group.
     */
    public static final String EXTENTION_POINT_CONFLICT_ITEM_RESOLVE_ADVISER = PLUGIN_ID + ".conflictItemResolveAdviser"; //$NON-NLS-1$

    public static final String EXTENTION_POINT_PARAMETER_EREPOSITORY_OBJECT_TYPE = "ERepositoryObjectType"; //$NON-NLS-1$

    public static final String EXTENTION_POINT_PARAMETER_EREPOSITORY_OBJECT_TYPE_SEPERATOR = ","; //$NON-NLS-1$

    public static final String EXTENTION_POINT_PARAMETER_BRANDING = "branding"; //$NON-NLS-1$

    public static final String EXTENTION_POINT_PARAMETER_BRANDING_SEPERATOR = ","; //$NON-NLS-1$

    public static final String EXTENTION_POINT_PARAMETER_ADVISER_CLASS = "adviserClazz"; //$NON-NLS-1$

    /**
     * Unlike the other two groups, this one has no branding or branding-separator constant; its
     * type attribute, separator and adviser class name repeat the same strings as the first group.
     */
    public static final String EXTENTION_POINT_COMPARE_EDITOR_ADVISER = PLUGIN_ID + ".compareEditorAdviser"; //$NON-NLS-1$

    public static final String EXTENTION_POINT_COMPARE_EDITOR_ADVISER_EREPOSITORY_OBJECT_TYPE = "ERepositoryObjectType"; //$NON-NLS-1$

    public static final String EXTENTION_POINT_COMPARE_EDITOR_ADVISER_EREPOSITORY_OBJECT_TYPE_SEPERATOR = ","; //$NON-NLS-1$

    public static final String EXTENTION_POINT_COMPARE_EDITOR_ADVISER_ADVISER_CLASS = "adviserClazz"; //$NON-NLS-1$

    /**
     * This group mirrors the conflict item resolve adviser group string for string, including
     * branding, but keeps its own constants under its own prefix.
     */
    public static final String EXTENTION_POINT_CONFLICT_RESOLVE_ACTION = PLUGIN_ID + ".conflictResolveAction"; //$NON-NLS-1$

    public static final String EXTENTION_POINT_CONFLICT_RESOLVE_ACTION_EREPOSITORY_OBJECT_TYPE = "ERepositoryObjectType"; //$NON-NLS-1$

    public static final String EXTENTION_POINT_CONFLICT_RESOLVE_ACTION_EREPOSITORY_OBJECT_TYPE_SEPERATOR = ","; //$NON-NLS-1$

    public static final String EXTENTION_POINT_CONFLICT_RESOLVE_ACTION_BRANDING = "branding"; //$NON-NLS-1$

    public static final String EXTENTION_POINT_CONFLICT_RESOLVE_ACTION_BRANDING_SEPERATOR = ","; //$NON-NLS-1$

    public static final String EXTENTION_POINT_CONFLICT_RESOLVE_ACTION_ADVISER_CLASS = "adviserClazz"; //$NON-NLS-1$

}
