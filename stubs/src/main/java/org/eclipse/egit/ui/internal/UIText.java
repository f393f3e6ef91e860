// Stand-in for EGit's UI texts: the messages the parts show from EGit, in plain English.
package org.eclipse.egit.ui.internal;

public class UIText {

    public static String DeletePathsOperationUI_DeleteFilesJobName = "Deleting files"; //$NON-NLS-1$

    public static String DiscardChangesAction_confirmActionMessage = "This will discard all local changes of the selected resources. Continue?"; //$NON-NLS-1$

    public static String DiscardChangesAction_confirmActionTitle = "Discard Local Changes"; //$NON-NLS-1$

    public static String DiscardChangesAction_discardChanges = "Discard Changes"; //$NON-NLS-1$

    public static String EGitCredentialsProvider_information = "Information"; //$NON-NLS-1$

    public static String EGitCredentialsProvider_question = "Question"; //$NON-NLS-1$

    public static String GitHistoryPage_FileOrFolderPartOfGitDirMessage = "The resource is part of the git folder"; //$NON-NLS-1$

    public static String GitHistoryPage_ListIncompleteWarningMessage = "The list is incomplete"; //$NON-NLS-1$

    public static String GitHistoryPage_errorParsingHead = "Cannot parse HEAD of repository {0}"; //$NON-NLS-1$

    public static String GitHistoryPage_errorReadingAdditionalRefs = "Cannot read additional references of repository {0}"; //$NON-NLS-1$

    public static String GitHistoryPage_errorSettingStartPoints = "Cannot set the start points of repository {0}"; //$NON-NLS-1$
}
