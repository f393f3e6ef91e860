// Stand-in for the host's code synchronizer: writes the routines and beans of the project out as Java sources.
package org.talend.designer.codegen;

public interface ITalendSynchronizer {

    void syncAllRoutinesForLogOn() throws Exception;

    void syncAllBeansForLogOn() throws Exception;
}
