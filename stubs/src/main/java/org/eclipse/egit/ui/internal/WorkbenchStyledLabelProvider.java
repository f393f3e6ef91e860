// Stand-in for EGit's styled label provider: labels and images from the workbench adapter of an element, else
// its text.
package org.eclipse.egit.ui.internal;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class WorkbenchStyledLabelProvider implements IStyledLabelProvider {

    private Image image;

    @Override
    public StyledString getStyledText(Object element) {
        IWorkbenchAdapter adapter = Adapters.adapt(element, IWorkbenchAdapter.class);
        return new StyledString(adapter != null ? adapter.getLabel(element) : String.valueOf(element));
    }

    @Override
    public Image getImage(Object element) {
        IWorkbenchAdapter adapter = Adapters.adapt(element, IWorkbenchAdapter.class);
        ImageDescriptor descriptor = adapter == null ? null : adapter.getImageDescriptor(element);
        if (descriptor == null) {
            return null;
        }
        // This stub keeps only the latest image and disposes the one it returned before on each
        // call, unlike EGit's, which keeps every image it made until the provider is disposed.
        if (image != null) {
            image.dispose();
        }
        image = descriptor.createImage();
        return image;
    }

    @Override
    public void addListener(ILabelProviderListener listener) {
    }

    @Override
    public void dispose() {
        if (image != null) {
            image.dispose();
            image = null;
        }
    }

    @Override
    public boolean isLabelProperty(Object element, String property) {
        return false;
    }

    @Override
    public void removeListener(ILabelProviderListener listener) {
    }
}
