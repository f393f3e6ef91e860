// Stand-in for the host's contextual group of the repository view: the label and icon of a sub-menu of the node
// menu.
package org.talend.repository.ui.actions;

import org.eclipse.jface.resource.ImageDescriptor;

public abstract class AContextualGroup {

    private final String label;

    private final ImageDescriptor imageDescriptor;

    protected AContextualGroup(String label, ImageDescriptor imageDescriptor) {
        this.label = label;
        this.imageDescriptor = imageDescriptor;
    }

    public String getLabel() {
        return label;
    }

    public ImageDescriptor getImageDescriptor() {
        return imageDescriptor;
    }
}
