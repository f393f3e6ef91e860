/*
 * Hands the abstract Pendo track manager a fixed event and property set, returning exactly the
 * objects given to the constructor without building anything.
 */
package org.talend.repository.remoteprovider.pendo;

import org.talend.core.pendo.AbstractPendoTrackManager;
import org.talend.core.pendo.TrackEvent;
import org.talend.core.pendo.properties.IPendoDataProperties;

public class PendoGenericManager extends AbstractPendoTrackManager {

    private TrackEvent event;

    private IPendoDataProperties peoperties;

    public PendoGenericManager(TrackEvent event, IPendoDataProperties peoperties) {
        this.event = event;
        this.peoperties = peoperties;
    }

    @Override
    public TrackEvent getTrackEvent() {
        return event;
    }

    @Override
    public IPendoDataProperties collectProperties() {
        return peoperties;
    }
}
