/*
 * Supplies repository view icons for streaming items: the generic streaming process icon for the
 * streaming process type, and null for any other type or a null type.
 */
package org.talend.repository.streaming.ui.viewer.label;

import org.talend.commons.ui.runtime.image.IImage;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.streaming.model.StreamingProcessRepositoryObjectType;
import org.talend.repository.streaming.ui.EStreamingProcessImage;
import org.talend.repository.viewer.label.RepositoryViewLabelProvider;

public class StreamingLabelProvider extends RepositoryViewLabelProvider {

    protected IImage getIcon(ERepositoryObjectType itemType) {
        // equals is called on the argument itself, so this check keeps a null type from throwing
        // and makes it return null.
        if (itemType != null) {
            if (itemType.equals(StreamingProcessRepositoryObjectType.streamingProcessType)) {
                return EStreamingProcessImage.PROCESS_STREAMING_GENERIC_ICON;
            }
        }
        return null;
    }

}
