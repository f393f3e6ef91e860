// Stand-in for the host's extension point description: the point's id and the element name read on it.
package org.talend.commons.utils.workbench.extensions;

public class ExtensionPointLimiterImpl implements IExtensionPointLimiter {

    private final String extensionId;

    private final String configurationElementName;

    public ExtensionPointLimiterImpl(String extensionId, String configurationElementName) {
        this.extensionId = extensionId;
        this.configurationElementName = configurationElementName;
    }

    @Override
    public String getExtensionId() {
        return extensionId;
    }

    @Override
    public String getConfigurationElementName() {
        return configurationElementName;
    }
}
