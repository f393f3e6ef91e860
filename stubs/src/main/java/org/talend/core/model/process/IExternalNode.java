// Stand-in for the host's node whose settings are edited in an editor of their own (e.g. the tMap mapper).
package org.talend.core.model.process;

public interface IExternalNode {

    IExternalData getExternalData();

    /** True when a setting of the node uses the given code, e.g. "context.host". */
    boolean useData(String name);

    void setExternalData(IExternalData externalData);

    /** The settings as the job stores them, or null. */
    org.talend.designer.core.model.utils.emf.talendfile.AbstractExternalData getExternalEmfData();

    void setExternalEmfData(org.talend.designer.core.model.utils.emf.talendfile.AbstractExternalData emfData);

    /** A picture of the node's editor, or null. */
    org.eclipse.jface.resource.ImageDescriptor getScreenshot();

    void setScreenshot(org.eclipse.jface.resource.ImageDescriptor screenshot);
}
