// Stand-in for the host's properties sent with a usage-tracking event.
package org.talend.core.pendo.properties;

public interface IPendoDataProperties {
}
