// Stand-in for the host's contextual group of the repository tree: a named sub-menu of the node menu that holds
// the contextual actions declared in it.
package org.talend.commons.ui.swt.group;

import org.eclipse.jface.resource.ImageDescriptor;

public interface ITreeContextualGroup {

    String getLabel();

    ImageDescriptor getImageDescriptor();
}
