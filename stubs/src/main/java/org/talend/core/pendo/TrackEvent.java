// Stand-in for the host's usage-tracking events.
package org.talend.core.pendo;

public enum TrackEvent {
    IMPORT_API_DEF("Import API Definition"), //$NON-NLS-1$
    UPDATE_API_DEF("Update API Definition"), //$NON-NLS-1$
    CREATE_JOB("Create Job"), //$NON-NLS-1$
    EDIT_PROPERTIES("Edit Properties"), //$NON-NLS-1$
    LANDING_PAGE("Landing Page"); //$NON-NLS-1$

    private final String event;

    TrackEvent(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }
}
