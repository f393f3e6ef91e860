// Stand-in for the host's properties of the API import tracking event: the source of the definition.
package org.talend.core.pendo.properties;

public class PendoImportAPIproperties implements IPendoDataProperties {

    private final String sourceType;

    public PendoImportAPIproperties(String sourceType) {
        this.sourceType = sourceType;
    }

    @Override
    public String toString() {
        return "{\"source\":\"" + sourceType + "\"}"; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
