/*
 * Supplies icons and text for trees of Git branches, tags and compared items. String elements are
 * branch names: master and main get an arrow icon and keep their text, while names under branches
 * or tags lose that prefix. Map.Entry elements are labelled by their key, with the icon rule set
 * by isGITCompare. RepositoryNode elements get job or joblet icons by content type. The column and
 * color methods return null.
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
     * In compare mode entry keys are matched loosely with contains against joblets, then process;
     * otherwise keys must equal branches or tags exactly.
     */
    private boolean isGITCompare = false;

    public GITTreeLabelProvider(boolean isGITCompare) {
        this.isGITCompare = isGITCompare;
    }

    @Override
    public Image getColumnImage(Object element, int columnIndex) {
        return null;
    }

    @Override
    public Image getImage(Object element) {
        if (element != null && element instanceof String) {
            if (element.equals("master") || element.equals("main")) {//$NON-NLS-1$ //$NON-NLS-2$
                return ImageProvider.getImage(EImage.ARROWRIGHT_ICON);
            }

        } else if (element != null && element instanceof Map.Entry) {
            if (isGITCompare) {
                // joblets is tested before process, so a key containing both gets the joblet icon.
                if (((Map.Entry) element).getKey().toString().contains("joblets")) {//$NON-NLS-1$
                    return ImageProvider.getImage(EImage.JOBLET_ICON);
                } else if (((Map.Entry) element).getKey().toString().contains("process")) {//$NON-NLS-1$
                    return ImageProvider.getImage(EImage.JOB_ICON);
                }
            } else {
                if (((Map.Entry) element).getKey().toString().equals("branches")) {//$NON-NLS-1$
                    return ImageProvider.getImage(EImage.ARROWBRANCH_ICON);
                }

                if (((Map.Entry) element).getKey().toString().equals("tags")) {//$NON-NLS-1$
                    return ImageProvider.getImage(EImage.ARROWDIVIDE_ICON);
                }
            }

        } else if (element != null && element instanceof RepositoryNode) {
            if (((RepositoryNode) element).getContentType() == ERepositoryObjectType.PROCESS) {
                return ImageProvider.getImage(EImage.JOB_ICON);
            }else if (((RepositoryNode) element).getContentType() == ERepositoryObjectType.JOBLET) {
                return ImageProvider.getImage(EImage.JOBLET_ICON);
            }
        }
        // Any element no rule matches, including other branch names, gets no icon.
        return null;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof Map.Entry) {
            return ((Map.Entry) element).getKey().toString();
        } else if (element instanceof String) {
            if (((String) element).equals("master")) {//$NON-NLS-1$
                return "master";//$NON-NLS-1$
            } else if ("main".equals(element)) {//$NON-NLS-1$
                return "main";//$NON-NLS-1$
            } else if (((String) element).startsWith("branches")) {//$NON-NLS-1$
                // Skips the prefix and the one separator after it: branches/dev gives dev, tags/v1
                // gives v1.
                return ((String) element).substring("branches".length() + 1);//$NON-NLS-1$
            } else if (((String) element).startsWith("tags")) {//$NON-NLS-1$
                return ((String) element).substring("tags".length() + 1);//$NON-NLS-1$
            }
        }
        // Other strings and element types fall back to LabelProvider, which gives toString for
        // non-null elements and an empty string for null.
        return super.getText(element);
    }

    @Override
    public String getColumnText(Object element, int columnIndex) {
        return null;
    }

    @Override
    public Color getBackground(Object element, int columnIndex) {
        return null;
    }

    @Override
    public Color getForeground(Object element, int columnIndex) {
        return null;
    }

}
