// Stand-in for the host's extension point description: the point's id and the element name read on it.
package org.talend.commons.utils.workbench.extensions;

public interface IExtensionPointLimiter {

    String getExtensionId();

    String getConfigurationElementName();
}
