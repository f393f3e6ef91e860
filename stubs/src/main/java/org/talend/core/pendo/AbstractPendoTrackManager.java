// Stand-in for the host's base of a usage-tracking event: what is tracked goes to the tracking client stand-in.
package org.talend.core.pendo;

import org.talend.core.pendo.properties.IPendoDataProperties;

public abstract class AbstractPendoTrackManager {

    public abstract TrackEvent getTrackEvent();

    public abstract IPendoDataProperties collectProperties();

    public void sendTrackToPendo() {
        PendoDataTrackFactory.getInstance().sendGenericTrack(getTrackEvent(), collectProperties());
    }
}
