// Stand-in for EGit's decoration of an element: its overlay image and text around its label.
package org.eclipse.egit.ui.internal.decorators;

import org.eclipse.jface.resource.ImageDescriptor;

public class DecorationResult {

    private ImageDescriptor overlay;

    private String prefix = ""; //$NON-NLS-1$

    private String suffix = ""; //$NON-NLS-1$

    public ImageDescriptor getOverlay() {
        return overlay;
    }

    public void addOverlay(ImageDescriptor overlay) {
        this.overlay = overlay;
    }

    public String getPrefix() {
        return prefix;
    }

    public void addPrefix(String value) {
        prefix = value + prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public void addSuffix(String value) {
        suffix = suffix + value;
    }
}
