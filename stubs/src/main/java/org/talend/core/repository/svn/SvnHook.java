// Stand-in for the host's svn hook type: what a plug-in contributes on the point
// org.talend.repository.svnprovider.hook (attribute "hook").
package org.talend.core.repository.svn;

public interface SvnHook {
}
