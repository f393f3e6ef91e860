// Stand-in for the host's job model as the designer holds it, tied to its repository item.
package org.talend.core.model.process;

import java.util.Map;

import org.eclipse.ui.IEditorPart;
import org.talend.core.model.properties.Property;

public interface IProcess2 extends IProcess {

    /** The update manager of the job. */
    org.talend.core.model.update.IUpdateManager getUpdateManager();

    Property getProperty();

    void setProperty(Property property);

    void setNeedRegenerateCode(boolean regenerateCode);

    boolean isProcessModified();

    /** Values the job keeps beside its parameters, e.g. the resources of a route. */
    Map<Object, Object> getAdditionalProperties();

    /** Loads the job from its item. */
    void loadXmlFile(boolean loadScreenshots);

    /** The editor the job is open in, or null. */
    IEditorPart getEditor();

    /** Shows the job again after its content changed. */
    void refreshProcess();

    /** Checks the job after a change (the problems of its nodes). */
    void checkProcess();

    /** Marks a node name as taken in the job. */
    void addUniqueNodeName(String uniqueName);

    /** The type of the components the job uses (e.g. DI). */
    String getComponentsType();
}
