// Stand-in for the host's core-runtime svn service: keeps a folder of the project (such as the library folder)
// under svn. The svn provider part implements it.
package org.talend.core;

public interface ISVNProviderServiceInCoreRuntime extends IService {

    boolean isInSvn(String filePath);

    boolean doUpdateAndCommit(String filePath);

    void createFolderAndLinkToSvn(String filePath);

    void synToSvn(String filePath);
}
