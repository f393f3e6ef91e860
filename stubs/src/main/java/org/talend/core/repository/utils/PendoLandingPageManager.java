// Stand-in for the host's usage tracking of the welcome (landing) page: the item created, its type and where it
// was chosen, sent to the tracking client stand-in.
package org.talend.core.repository.utils;

import org.talend.core.pendo.AbstractPendoTrackManager;
import org.talend.core.pendo.TrackEvent;
import org.talend.core.pendo.properties.IPendoDataProperties;

public class PendoLandingPageManager extends AbstractPendoTrackManager {

    /** What was done, by product category id. */
    public enum EAction {

        CREATE_DI("DI", "create_di"), //$NON-NLS-1$ //$NON-NLS-2$

        CREATE_DQ("DQ", "create_dq"), //$NON-NLS-1$ //$NON-NLS-2$

        CREATE_MAPPING("MAPPING", "create_mapping"); //$NON-NLS-1$ //$NON-NLS-2$

        private final String categoryId;

        private final String action;

        EAction(String categoryId, String action) {
            this.categoryId = categoryId;
            this.action = action;
        }

        public String getAction() {
            return action;
        }

        /** The action of that category id, or null. */
        public static EAction fromCategoryId(String categoryId) {
            for (EAction a : values()) {
                if (a.categoryId.equals(categoryId)) {
                    return a;
                }
            }
            return null;
        }
    }

    /** Where on the page the item was chosen: the recommended cards or a group's tab. */
    public enum ETriggerFrom {
        RECOMMENDED,
        JOB,
        ROUTE,
        SERVICE,
        BIG_DATA,
        METADATA
    }

    private final EAction action;

    private final String type;

    private final ETriggerFrom triggerFrom;

    public PendoLandingPageManager(EAction action, String type, ETriggerFrom triggerFrom) {
        this.action = action;
        this.type = type;
        this.triggerFrom = triggerFrom;
    }

    @Override
    public TrackEvent getTrackEvent() {
        return TrackEvent.LANDING_PAGE;
    }

    @Override
    public IPendoDataProperties collectProperties() {
        return new IPendoDataProperties() {

            @Override
            public String toString() {
                return "{\"action\":\"" + action.getAction() + "\",\"type\":\"" + type + "\",\"from\":\"" + triggerFrom //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        + "\"}"; //$NON-NLS-1$
            }
        };
    }
}
