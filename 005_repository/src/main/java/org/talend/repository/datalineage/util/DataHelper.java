package org.talend.repository.datalineage.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.talend.core.model.general.Project;
import org.talend.core.model.metadata.IMetadataColumn;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.metadata.builder.connection.AbstractMetadataObject;
import org.talend.core.model.metadata.builder.connection.MetadataColumn;
import org.talend.core.model.metadata.builder.connection.MetadataTable;
import org.talend.core.model.metadata.builder.connection.Query;
import org.talend.core.model.metadata.builder.connection.SAPFunctionUnit;
import org.talend.core.model.process.EParameterFieldType;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.IProcess;
import org.talend.core.model.process.IProcess2;
import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryObject;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.designer.core.model.components.EParameterName;
import org.talend.designer.core.model.utils.emf.talendfile.ContextParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.ContextType;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.ui.AbstractMultiPageTalendEditor;
import org.talend.repository.ProjectManager;
import org.talend.repository.model.RepositoryNode;

/**
 * Helpers of the analysis: the type of what is analysed, the open jobs, and the lookups in parameters and schemas.
 */
public final class DataHelper {

    private static final String REPOSITORY = "REPOSITORY"; //$NON-NLS-1$

    private DataHelper() {
    }

    /**
     * The repository type of an item, a repository object or node, or of an element of an item (table, column,
     * query, SAP function, context); null for anything else.
     */
    public static ERepositoryObjectType solveObjectType(Object obj) {
        if (obj instanceof RepositoryNode) {
            return ((RepositoryNode) obj).getObjectType();
        } else if (obj instanceof IRepositoryViewObject) {
            return ((IRepositoryViewObject) obj).getRepositoryObjectType();
        } else if (obj instanceof IRepositoryObject) {
            return ((IRepositoryObject) obj).getRepositoryObjectType();
        } else if (obj instanceof Item) {
            return ERepositoryObjectType.getItemType((Item) obj);
        } else if (obj instanceof MetadataTable) {
            return ERepositoryObjectType.METADATA_CON_TABLE;
        } else if (obj instanceof MetadataColumn) {
            return ERepositoryObjectType.METADATA_CON_COLUMN;
        } else if (obj instanceof Query) {
            return ERepositoryObjectType.METADATA_CON_QUERY;
        } else if (obj instanceof SAPFunctionUnit) {
            return ERepositoryObjectType.METADATA_SAP_FUNCTION;
        } else if (obj instanceof ContextType || obj instanceof ContextParameterType) {
            return ERepositoryObjectType.CONTEXT;
        }
        return null;
    }

    /**
     * True when the project keeps the relations between its items (its index), so the jobs that use an item are
     * found from them instead of by reading every job.
     */
    public static boolean isItemIndexChecked() {
        Project project = ProjectManager.getInstance().getCurrentProject();
        return project != null && project.getEmfProject() != null && !project.getEmfProject().getItemsRelations().isEmpty();
    }

    /**
     * The jobs open in the editors of the workbench; none when no workbench runs.
     */
    public static IProcess2[] getOpenedProcesses() {
        List<IProcess2> processes = new ArrayList<IProcess2>();
        if (PlatformUI.isWorkbenchRunning()) {
            IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            IWorkbenchPage page = window == null ? null : window.getActivePage();
            if (page != null) {
                for (IEditorReference reference : page.getEditorReferences()) {
                    IEditorPart editor = reference.getEditor(false);
                    if ((Object) editor instanceof AbstractMultiPageTalendEditor) {
                        IProcess process = ((AbstractMultiPageTalendEditor) (Object) editor).getProcess();
                        if (process instanceof IProcess2) {
                            processes.add((IProcess2) process);
                        }
                    }
                }
            }
        }
        return processes.toArray(new IProcess2[0]);
    }

    /**
     * The column of that label, or null.
     */
    public static IMetadataColumn findColumn(IMetadataTable table, String label) {
        if (table != null && label != null) {
            for (IMetadataColumn column : table.getListColumns()) {
                if (label.equals(column.getLabel())) {
                    return column;
                }
            }
        }
        return null;
    }

    /**
     * The id of the repository schema a node uses ("&lt;connection id&gt; - &lt;table&gt;"), or null when its schema
     * is built in.
     */
    public static String getRepositorySchemaTypeValue(INode node) {
        if (node == null) {
            return null;
        }
        IElementParameter schemaParam = node.getElementParameterFromField(EParameterFieldType.SCHEMA_TYPE);
        if (schemaParam == null) {
            schemaParam = node.getElementParameterFromField(EParameterFieldType.SCHEMA_REFERENCE);
        }
        if (schemaParam == null) {
            return null;
        }
        IElementParameter typeParam = schemaParam.getChildParameters().get(EParameterName.SCHEMA_TYPE.getName());
        if (typeParam == null || !REPOSITORY.equals(typeParam.getValue())) {
            return null;
        }
        IElementParameter valueParam = schemaParam.getChildParameters().get(EParameterName.REPOSITORY_SCHEMA_TYPE.getName());
        if (valueParam == null || valueParam.getValue() == null) {
            return null;
        }
        return String.valueOf(valueParam.getValue());
    }

    /**
     * The stored parameters of a node by name. With one name, the parameters of that name. With more, the first
     * is the parent and the others its children, stored and returned as "PARENT:CHILD".
     */
    public static Map<String, ElementParameterType> findMultiParameters(List<?> elemParams, String... names) {
        Map<String, ElementParameterType> result = new LinkedHashMap<String, ElementParameterType>();
        List<String> wanted = new ArrayList<String>();
        if (names.length == 1) {
            wanted.add(names[0]);
        } else {
            for (int i = 1; i < names.length; i++) {
                wanted.add(names[0] + ":" + names[i]); //$NON-NLS-1$
            }
        }
        for (Object o : elemParams) {
            ElementParameterType param = (ElementParameterType) o;
            if (wanted.contains(param.getName())) {
                result.put(param.getName(), param);
            }
        }
        return result;
    }

    /**
     * The stored parameters of that name and field type.
     */
    public static Map<String, ElementParameterType> findMultiParameters(List<?> elemParams, String name,
            EParameterFieldType fieldType) {
        Map<String, ElementParameterType> result = new LinkedHashMap<String, ElementParameterType>();
        for (Object o : elemParams) {
            ElementParameterType param = (ElementParameterType) o;
            if (param.getName().equals(name) && fieldType.getName().equals(param.getField())) {
                result.put(param.getName(), param);
            }
        }
        return result;
    }

    /**
     * Details of an item (id and version) or of a metadata object (id and comment), one a line.
     */
    public static String getToolTipText(Object element) {
        StringBuffer sb = new StringBuffer();
        if (element instanceof Item && ((Item) element).getProperty() != null) {
            sb.append("Id: ").append(((Item) element).getProperty().getId()); //$NON-NLS-1$
            sb.append("\nVersion: ").append(((Item) element).getProperty().getVersion()); //$NON-NLS-1$
        } else if (element instanceof AbstractMetadataObject) {
            AbstractMetadataObject object = (AbstractMetadataObject) element;
            if (object.getId() != null) {
                sb.append("\nId: ").append(object.getId()); //$NON-NLS-1$
            }
            if (object.getComment() != null && !object.getComment().isEmpty()) {
                sb.append("\nComment: ").append(object.getComment()); //$NON-NLS-1$
            }
        }
        return sb.toString();
    }
}
