/*
 * Repository node for streaming jobs that shows the generic streaming icon and reports a fixed
 * ordinal of 5 to the inherited node handling.
 */
package org.talend.repository.streaming.model;

import org.talend.commons.ui.runtime.image.IImage;
import org.talend.core.repository.model.AbstractExtendRepositoryNode;
import org.talend.repository.streaming.ui.EStreamingProcessImage;

public class StreamingProcessExtendRepositoryNode extends AbstractExtendRepositoryNode {

    public StreamingProcessExtendRepositoryNode() {
        super();
    }

    @Override
    public IImage getNodeImage() {
        return EStreamingProcessImage.PROCESS_STREAMING_GENERIC_ICON;
    }

    @Override
    public int getOrdinal() {
        return 5;
    }

}
