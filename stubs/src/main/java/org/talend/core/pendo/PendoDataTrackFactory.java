// Stand-in for the host's usage-tracking client: no tracking service is reached, each event is logged.
package org.talend.core.pendo;

import org.apache.log4j.Logger;
import org.talend.core.pendo.properties.IPendoDataProperties;

public class PendoDataTrackFactory {

    private static final Logger LOG = Logger.getLogger(PendoDataTrackFactory.class);

    private static final PendoDataTrackFactory INSTANCE = new PendoDataTrackFactory();

    public static PendoDataTrackFactory getInstance() {
        return INSTANCE;
    }

    public void sendGenericTrack(TrackEvent event, IPendoDataProperties properties) {
        LOG.info("Usage event " + event.getEvent() + " " + properties); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
