// Stand-in for EGit's decorator: an element is decorated by its git state (an overlay per state, a "> " prefix when
// changed and not staged), drawn from the overlay images JFace offers.
package org.eclipse.egit.ui.internal.decorators;

import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;

public class GitLightweightDecorator {

    public static class DecorationHelper {

        private final IPreferenceStore store;

        public DecorationHelper(IPreferenceStore store) {
            this.store = store;
        }

        public IPreferenceStore getPreferenceStore() {
            return store;
        }

        public void decorate(DecorationResult decoration, IDecoratableResource resource) {
            String overlay = null;
            if (resource.hasConflicts()) {
                overlay = FieldDecorationRegistry.DEC_ERROR;
            } else if (!resource.isTracked()) {
                overlay = FieldDecorationRegistry.DEC_WARNING;
            } else if (resource.isDirty() || resource.getStagingState() != IDecoratableResource.StagingState.NOT_STAGED) {
                overlay = FieldDecorationRegistry.DEC_INFORMATION;
            }
            if (overlay != null) {
                decoration.addOverlay(ImageDescriptor.createFromImage(FieldDecorationRegistry.getDefault()
                        .getFieldDecoration(overlay).getImage()));
            }
            if (resource.isDirty()) {
                decoration.addPrefix("> "); //$NON-NLS-1$
            }
        }
    }
}
