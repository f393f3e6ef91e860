package org.talend.repository.gitmerge.ui.edit.contentview.tree.celleditor;

/**
 * Values the editors of the compare editor offer.
 */
public interface IMergeEditorConstant {

    /** The log4j levels a job may run with. */
    String[] LOG4J_LEVAL = { "ALL", "TRACE", "DEBUG", "INFO", "WARN", "ERROR", "FATAL", "OFF" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
}
