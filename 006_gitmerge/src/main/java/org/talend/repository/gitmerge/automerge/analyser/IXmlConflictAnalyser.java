package org.talend.repository.gitmerge.automerge.analyser;

/**
 * for xml conflict: like: xxx.screenshot.xml
 */
public interface IXmlConflictAnalyser extends ISingleFileConflictAnalyser {

}
