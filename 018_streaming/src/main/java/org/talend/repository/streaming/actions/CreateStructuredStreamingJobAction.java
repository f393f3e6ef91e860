/*
 * Sets up a repository action that inherits its behaviour from CreateStreamingJobAction and only
 * replaces the label, tooltip and icon in its constructor.
 */
package org.talend.repository.streaming.actions;

import org.eclipse.swt.graphics.Image;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.commons.ui.runtime.image.OverlayImageProvider;
import org.talend.repository.streaming.i18n.Messages;
import org.talend.repository.streaming.ui.EStreamingProcessImage;

/**
 * The type Create structured streaming job action.
 */
public class CreateStructuredStreamingJobAction extends CreateStreamingJobAction {

    /**
     * Instantiates a new Create structured streaming job action.
     */
    public CreateStructuredStreamingJobAction() {
        
        // These calls run after the superclass constructor has finished, so the label and tooltip
        // set here replace whatever the parent set.
        setText(Messages.getString("CreateStreamingJob.action.createBigDataStreamingJob"));//$NON-NLS-1$
        setToolTipText(Messages.getString("CreateStreamingJob.action.createBigDataStreamingJob.tooltips"));//$NON-NLS-1$
        Image processStructuredStreamImg = ImageProvider.getImage(EStreamingProcessImage.PROCESS_STRUCTURED_STREAM_GENERIC_ICON);
        
        // The descriptor comes from the structured stream icon passed through getImageWithNew, not
        // from the plain icon.
        setImageDescriptor(OverlayImageProvider.getImageWithNew(processStructuredStreamImg));
    }

}
