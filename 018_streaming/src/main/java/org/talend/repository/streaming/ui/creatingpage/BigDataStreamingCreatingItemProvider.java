/*
 * The constructor builds one creating item and one action handler, and the getters return those
 * same collections on every call. The entry refers to its handler by handler.getId(), which ties
 * the two together.
 */
package org.talend.repository.streaming.ui.creatingpage;

import java.util.ArrayList;
import java.util.Collection;

import org.talend.repository.streaming.i18n.Messages;
import org.talend.repository.streaming.ui.EStreamingProcessImage;
import org.talend.repository.ui.creating.AbsCreatingItemProvider;
import org.talend.repository.ui.creating.CreatingItem;
import org.talend.repository.ui.creating.CreatingItemCategory;
import org.talend.repository.ui.creating.CreatingItemDisplayBean;
import org.talend.repository.ui.creating.CreatingItemDisplayGroup;
import org.talend.repository.ui.creating.CreatingItemUtil;
import org.talend.repository.ui.creating.ICreatingItem;
import org.talend.repository.ui.creating.ICreatingItemActionHandler;

/**
 * Hands the "Big Data Streaming Job" entry of the create-new page, and its action handler, to the page (an OSGi
 * service of this bundle).
 */
public class BigDataStreamingCreatingItemProvider extends AbsCreatingItemProvider {

    /**
     * Filled once in the constructor and returned as is by the getter, so callers get this very
     * collection.
     */
    private final Collection<ICreatingItem> creatingItems = new ArrayList<>();

    private final Collection<ICreatingItemActionHandler> actionHandlers = new ArrayList<>();

    public BigDataStreamingCreatingItemProvider() {
        ICreatingItemActionHandler handler = new BigDataStreamingActionHandler();
        actionHandlers.add(handler);
        // The entry sits in the DATA_INTEGRATION category and the BigData group, with a translated
        // label, text and the generic streaming icon as a platform URL. It carries the id of the
        // handler added just above, so the entry and that handler must come from the same
        // instance.
        creatingItems.add(new CreatingItem(CreatingItemCategory.DATA_INTEGRATION, CreatingItemDisplayGroup.BigData,
                new CreatingItemDisplayBean(Messages.getString("BigDataStreamingCreatingItemProvider.label"), //$NON-NLS-1$
                        Messages.getString("BigDataStreamingCreatingItemProvider.text"), //$NON-NLS-1$
                        CreatingItemUtil.generatePlatformUrl(EStreamingProcessImage.PROCESS_STREAMING_GENERIC_ICON)),
                null, handler.getId()));
    }

    @Override
    public Collection<ICreatingItem> getCreatingItems() {
        return creatingItems;
    }

    @Override
    public Collection<ICreatingItemActionHandler> getActionHandlers() {
        return actionHandlers;
    }
}
