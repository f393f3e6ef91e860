/*
 * Gives icons and text for a tree mixing strings, map entries and repository nodes. Strings name
 * master, branches or tags; getText strips a leading "branches" or "tags" plus one character, and
 * map entries show their key. Map-entry icons depend on isGITCompare. In compare mode, keys
 * containing joblets or process get job icons; otherwise the keys "branches" and "tags" get arrow
 * icons. The table column methods return null, so columns get no text, image or colour from this
 * provider.
 */
package org.talend.repository.gitprovider.ui.dialog;

import java.util.Map;

import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.talend.commons.ui.runtime.image.EImage;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.model.RepositoryNode;

public class GITTreeLabelProvider extends LabelProvider implements ITableLabelProvider, ITableColorProvider {

    /**
     * Fixed by the constructor; selects which set of map-entry icon rules getImage applies.
     */
    private boolean isGITCompare = false;

    public GITTreeLabelProvider(boolean isGITCompare) {
        this.isGITCompare = isGITCompare;

    }

    public Image getColumnImage(Object element, int columnIndex) {
        return null;
    }

    @Override
    public Image getImage(Object element) {
        // Among strings, only "master" gets an icon; every other string gets null.
        if (element != null && element instanceof String) {
            if (element.equals("master")) { //$NON-NLS-1$
                return ImageProvider.getImage(EImage.ARROWRIGHT_ICON);
            }
        } else if (element != null && element instanceof Map.Entry) {
            if (isGITCompare) {
                // Joblets is tested first, so a key containing both words gets the joblet icon.
                if (((Map.Entry) element).getKey().toString().contains("joblets")) { //$NON-NLS-1$
                    return ImageProvider.getImage(EImage.JOBLET_ICON);
                }
                if (((Map.Entry) element).getKey().toString().contains("process")) { //$NON-NLS-1$
                    return ImageProvider.getImage(EImage.JOB_ICON);
                }
            } else {
                if (((Map.Entry) element).getKey().toString().equals("branches")) { //$NON-NLS-1$
                    return ImageProvider.getImage(EImage.ARROWBRANCH_ICON);
                } else if (((Map.Entry) element).getKey().toString().equals("tags")) { //$NON-NLS-1$
                    return ImageProvider.getImage(EImage.ARROWDIVIDE_ICON);
                }

            }
        } else if (element != null && element instanceof RepositoryNode) {
            // Only PROCESS and JOBLET nodes get an icon; other content types fall through to null.
            if (((RepositoryNode) element).getContentType() == ERepositoryObjectType.PROCESS
                    || ((RepositoryNode) element).getContentType() == ERepositoryObjectType.JOBLET) {
                if (((RepositoryNode) element).getContentType() == ERepositoryObjectType.PROCESS) {
                    return ImageProvider.getImage(EImage.JOB_ICON);
                } else {
                    return ImageProvider.getImage(EImage.JOBLET_ICON);
                }
            }
        }

        return null;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof Map.Entry) {
            String key = ((Map.Entry) element).getKey().toString();
            return key;
        } else if (element instanceof String) {
            if (((String) element).equals("master")) { //$NON-NLS-1$
                return "master"; //$NON-NLS-1$
            } else if (((String) element).startsWith("branches")) { //$NON-NLS-1$
                // Skips the prefix and the single character after it, e.g. "branches/dev" gives
                // "dev". The string must be longer than the prefix, or substring throws.
                return ((String) element).substring("branches".length() + 1); //$NON-NLS-1$
            } else if (((String) element).startsWith("tags")) { //$NON-NLS-1$
                return ((String) element).substring("tags".length() + 1); //$NON-NLS-1$
            }
        }
        // Any other value falls back to LabelProvider's toString-based text, which is empty for
        // null.
        return super.getText(element);
    }

    public String getColumnText(Object element, int columnIndex) {
        return null;
    }

    public Color getBackground(Object element, int columnIndex) {
        return null;
    }

    public Color getForeground(Object element, int columnIndex) {
        return null;
    }

}
