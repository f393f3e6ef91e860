package org.talend.repository.gitmerge.automerge.analyser;

/**
 * base on the conflict of codes(items) that maybe have graph including: jobs, jobLets, routines ...
 */
public interface ITalendItemsConflictAnalyser extends IConflictAnalyser {

}
