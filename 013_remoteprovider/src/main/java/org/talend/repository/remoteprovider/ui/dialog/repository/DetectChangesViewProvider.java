/*
 * Supplies both the label and the tree structure for a multi-column tree whose every element is
 * cast to ChangeViewModel, so any other element type would fail with a ClassCastException. Root
 * elements come from a List or array input, and children come from each model's own child
 * collection. Column 0 shows an icon picked from the element's repository type, path and, for
 * MapReduce or Storm jobs, the FRAMEWORK property of the matching repository item. Columns 0 to 3
 * show name, content display name, version and path. No state is kept between calls.
 */
package org.talend.repository.remoteprovider.ui.dialog.repository;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;
import org.talend.commons.exception.CommonExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.runtime.image.ECoreImage;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.ui.images.CoreImageProvider;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.repository.remoteprovider.model.ChangeViewModel;

/**
 * Label and content provider for the detected changes tree, with icons for the Mapreduce/Spark/Storm frameworks.
 */
public class DetectChangesViewProvider extends LabelProvider implements ITableLabelProvider, ITreeContentProvider {

    @Override
    public Image getColumnImage(Object element, int columnIndex) {
        // Only the first column carries an icon; every other column returns null.
        if (columnIndex == 0) {
            ERepositoryObjectType type = ((ChangeViewModel) element).getType();
            if (type.isDQItemType()) {
                // A null path marks a top-level category node, which gets its category icon. A DQ
                // item with a path falls through to the generic type icon at the end.
                if (((ChangeViewModel) element).getPath() == null) {
                    if (type == ERepositoryObjectType.TDQ_DATA_PROFILING) {
                        return ImageProvider.getImage(ECoreImage.TDQ_DATA_PROFILING_ICON);
                    } else if (type == ERepositoryObjectType.TDQ_LIBRARIES) {
                        return ImageProvider.getImage(ECoreImage.TDQ_LIBRARIES_ICON);
                    } else if (type == ERepositoryObjectType.METADATA) {
                        return ImageProvider.getImage(ECoreImage.METADATA_ICON);
                    } else {
                        return ImageProvider.getImage(ECoreImage.FOLDER_OPEN_ICON);
                    }
                }
            } else if (type.isDIItemType()) {
                // DI category nodes with no path use the generic icon for their type.
                if (((ChangeViewModel) element).getPath() == null) {
                    return CoreImageProvider.getImage(type);
                }

                if (type == ERepositoryObjectType.PROCESS) {
                    return ImageProvider.getImage(ECoreImage.PROCESS_ICON);
                }
                // For MapReduce and Storm jobs the icon depends on the framework, so the
                // repository is queried on every call for all items of this type. The repository
                // item whose label equals this element's name decides the icon.
                if (type == ERepositoryObjectType.PROCESS_MR || type == ERepositoryObjectType.PROCESS_STORM) {
                    IProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
                    try {
                        String currentProcessName;
                        List<IRepositoryViewObject> repoViewObjectList = factory.getAll(type);
                        if (repoViewObjectList != null) {
                            for (IRepositoryViewObject repoViewObject : repoViewObjectList) {
                                Property property = repoViewObject.getProperty();
                                if (property != null) {
                                    String framework = null;
                                    String label = property.getLabel();

                                    EMap additionalProperties = property.getAdditionalProperties();
                                    // The FRAMEWORK entry is optional. Without it, framework stays
                                    // null and no framework icon can match.
                                    if (additionalProperties != null && additionalProperties.get("FRAMEWORK") != null) { //$NON-NLS-1$
                                        framework = additionalProperties.get("FRAMEWORK").toString(); //$NON-NLS-1$
                                    }

                                    currentProcessName = ((ChangeViewModel) element).getName();
                                    // The first item whose label matches and whose framework is
                                    // one of the four known values wins. Items whose label matches
                                    // but whose framework is unknown are skipped, and the loop
                                    // keeps going. For example, an element named "load" matched by
                                    // an item labelled "load" with FRAMEWORK "Spark" gets the
                                    // batch Spark icon.
                                    if (currentProcessName != null && currentProcessName.equals(label)) {
                                        if ("MapReduce".equals(framework)) { //$NON-NLS-1$
                                            return ImageProvider.getImage(ECoreImage.PROCESS_BATCH_MR_ICON);
                                        } else if ("Spark".equals(framework)) { //$NON-NLS-1$
                                            return ImageProvider.getImage(ECoreImage.PROCESS_BATCH_SPARK_ICON);
                                        } else if ("Storm".equals(framework)) { //$NON-NLS-1$
                                            return ImageProvider.getImage(ECoreImage.PROCESS_STREAMING_STORM_ICON);
                                        } else if ("Spark Streaming".equals(framework)) { //$NON-NLS-1$
                                            return ImageProvider.getImage(ECoreImage.PROCESS_STREAMING_SPARK_ICON);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (PersistenceException e) {
                        // A repository read failure is reported, then the code falls back to the
                        // type's default icon below.
                        CommonExceptionHandler.process(e);
                    }
                }
            }
            // This is the default for DQ items with a path, for DI types other than PROCESS, and
            // for jobs with no matching framework.
            return CoreImageProvider.getImage(type);
        } else {
            return null;
        }
    }

    @Override
    public String getColumnText(Object element, int columnIndex) {
        // trimToEmpty turns null values into "", so no cell shows "null".
        ChangeViewModel model = (ChangeViewModel) element;
        switch (columnIndex) {
        case 0:
            return StringUtils.trimToEmpty(model.getName());
        case 1:
            // If there is no content, the case breaks out and the cell shows "".
            if (model.getContent() != null) {
                return StringUtils.trimToEmpty(model.getContent().getDisplayName());
            }
            break;
        case 2:
            return StringUtils.trimToEmpty(model.getVersion());
        case 3:
            return StringUtils.trimToEmpty(model.getPath());
        // Column indexes above 3 also yield an empty string.
        default:
            break;
        }
        return "";
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        return ((ChangeViewModel) parentElement).getChildren().toArray();
    }

    @Override
    public Object getParent(Object element) {
        // Models do not link back to their parent, so the viewer cannot find an element's parent
        // through this provider.
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        // The full child array is built just to test whether it is empty, so this costs as much as
        // getChildren.
        if (getChildren(element).length == 0) {
            return false;
        }
        return true;
    }

    @Override
    public Object[] getElements(Object inputElement) {
        if (inputElement instanceof List) {
            return ((List) inputElement).toArray();
        } else if (inputElement instanceof Object[]) {
            // The caller's array is returned as is, with no copy made.
            return (Object[]) inputElement;
        } else {
            // Any other input, including null, shows an empty tree.
            return ChangeViewModel.EMPTY_ARRAY;
        }
    }

    /**
     * Nothing is cached from the input, so a change of input needs no cleanup.
     */
    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }

}
