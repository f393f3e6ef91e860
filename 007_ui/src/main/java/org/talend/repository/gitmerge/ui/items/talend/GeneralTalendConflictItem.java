package org.talend.repository.gitmerge.ui.items.talend;

/**
 * The conflict of a repository item of a type that needs nothing more than the files of the item.
 */
public class GeneralTalendConflictItem extends TalendConflictItem {

}
