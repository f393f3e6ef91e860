// Stand-in for the host's job model as the designer holds it, tied to its repository item.
package org.talend.core.model.process;

import org.talend.core.model.properties.Property;

public interface IProcess2 extends IProcess {

    Property getProperty();

    void setProperty(Property property);

    void setNeedRegenerateCode(boolean regenerateCode);

    boolean isProcessModified();
}
