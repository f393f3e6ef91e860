// Stand-in for the host's description of a library a job needs.
package org.talend.core.model.general;

public class ModuleNeeded {

    public enum ELibraryInstallStatus {
        INSTALLED,
        NOT_INSTALLED,
        DEPLOYED,
        NOT_DEPLOYED,
        UNUSED
    }

    private final String moduleName;

    private ELibraryInstallStatus deployStatus = ELibraryInstallStatus.NOT_DEPLOYED;

    public ModuleNeeded(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getModuleName() {
        return moduleName;
    }

    public ELibraryInstallStatus getDeployStatus() {
        return deployStatus;
    }

    public void setDeployStatus(ELibraryInstallStatus deployStatus) {
        this.deployStatus = deployStatus;
    }
}
