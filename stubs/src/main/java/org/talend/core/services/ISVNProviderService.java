// Stand-in for the host's svn provider service of the designer: whether the project is kept in svn and the svn
// revision of an opened process. No part of this program implements it.
package org.talend.core.services;

import org.talend.core.IService;
import org.talend.core.model.process.IProcess2;

public interface ISVNProviderService extends IService {

    boolean isProjectInSvnMode();

    String getCurrentSVNRevision(IProcess2 process);
}
