/*
 * Repository node extension for streaming processes: it returns the generic streaming icon as its
 * image and 5 as its ordinal to the inherited node logic.
 */
package org.talend.repository.storm.model;

import org.talend.commons.ui.runtime.image.IImage;
import org.talend.core.repository.model.AbstractExtendRepositoryNode;
import org.talend.repository.storm.ui.ESTORMProcessImage;

public class StormProcessExtendRepositoryNode extends AbstractExtendRepositoryNode {

    @Override
    public IImage getNodeImage() {
        return ESTORMProcessImage.PROCESS_STREAMING_GENERIC_ICON;
    }

    @Override
    public int getOrdinal() {
        return 5;
    }

}
