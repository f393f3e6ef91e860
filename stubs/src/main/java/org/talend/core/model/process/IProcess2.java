// Stand-in for the host's job model as the designer holds it, tied to its repository item.
package org.talend.core.model.process;

import java.util.Map;
import org.talend.core.model.properties.Property;

public interface IProcess2 extends IProcess {

    Property getProperty();

    void setProperty(Property property);

    void setNeedRegenerateCode(boolean regenerateCode);

    boolean isProcessModified();

    /** Values the job keeps beside its parameters, e.g. the resources of a route. */
    Map<Object, Object> getAdditionalProperties();
}
