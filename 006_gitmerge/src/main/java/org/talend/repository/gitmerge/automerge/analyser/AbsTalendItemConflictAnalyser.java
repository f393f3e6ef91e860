/*
 * Multi-file analyser that adds nothing to the type dispatch it inherits.
 */
package org.talend.repository.gitmerge.automerge.analyser;

public abstract class AbsTalendItemConflictAnalyser extends AbsMultiFilesConflictAnalyser
        implements ITalendItemsConflictAnalyser {

}
