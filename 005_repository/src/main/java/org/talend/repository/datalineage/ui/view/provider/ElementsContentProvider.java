/*
 * Lists the child elements shown for a repository selection: the tables of an SAP function, the
 * tables, queries and SAP functions of a connection item, or the contexts of a context item.
 * Repository objects and view objects are unwrapped to their item and resolved through a recursive
 * call. Each list built here starts with a FakeData placeholder, and unmatched inputs fall to the
 * array content provider.
 */
package org.talend.repository.datalineage.ui.view.provider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.metadata.builder.connection.AbstractMetadataObject;
import org.talend.core.model.metadata.builder.connection.Connection;
import org.talend.core.model.metadata.builder.connection.QueriesConnection;
import org.talend.core.model.metadata.builder.connection.SAPConnection;
import org.talend.core.model.metadata.builder.connection.SAPFunctionUnit;
import org.talend.core.model.properties.ConnectionItem;
import org.talend.core.model.properties.ContextItem;
import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryObject;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.repositoryObject.SAPFunctionRepositoryObject;
import org.talend.core.runtime.services.IGenericWizardService;
import org.talend.cwm.helper.ConnectionHelper;
import org.talend.repository.model.RepositoryNode;

public class ElementsContentProvider extends ArrayContentProvider {

    public ElementsContentProvider() {
    }

    @Override
    public Object[] getElements(Object inputElement) {
        // RepositoryNode is tested first, so a node never reaches the item branches below; only a
        // node whose parent is an SAP function node yields tables here, and other nodes drop to
        // the default at the end.
        if (inputElement instanceof RepositoryNode) {
            RepositoryNode parent = ((RepositoryNode) inputElement).getParent();
            if (parent != null && parent.getObjectType() == ERepositoryObjectType.METADATA_SAP_FUNCTION) {
                IRepositoryViewObject object = parent.getObject();
                if (object instanceof SAPFunctionRepositoryObject) {
                    AbstractMetadataObject metadataObject = ((SAPFunctionRepositoryObject) object)
                            .getAbstractMetadataObject();
                    if (metadataObject instanceof SAPFunctionUnit) {
                        List<Object> objs = new ArrayList<Object>();
                        objs.addAll((((SAPFunctionUnit) metadataObject).getTables()));
                        // The placeholder goes at index 0, ahead of the function's tables.
                        objs.add(0, new FakeData());
                        return objs.toArray(new Object[0]);
                    }
                }
            }
        } else if (inputElement instanceof IRepositoryObject) {
            // Recurses with the underlying item so that the Item branch builds the list.
            return getElements(((IRepositoryObject) inputElement).getProperty().getItem());
        } else if (inputElement instanceof IRepositoryViewObject) {
            return getElements(((IRepositoryViewObject) inputElement).getProperty().getItem());
        } else if (inputElement instanceof Item) {
            Item item = (Item) inputElement;
            List<Object> objs = new ArrayList<Object>();
            if (item instanceof ConnectionItem) {
                Connection connection = ((ConnectionItem) item).getConnection();
                if (connection != null) {
                    // The generic wizard service is optional and is looked up only when
                    // registered; when it is absent or the item is not generic, the tables come
                    // from ConnectionHelper instead.
                    IGenericWizardService wizardService = null;
                    if (GlobalServiceRegister.getDefault().isServiceRegistered(IGenericWizardService.class)) {
                        wizardService = (IGenericWizardService) GlobalServiceRegister.getDefault()
                                .getService(IGenericWizardService.class);
                    }
                    if (wizardService != null && wizardService.isGenericItem(item)) {
                        objs.addAll(wizardService.getMetadataTables(connection));
                    } else {
                        objs.addAll(ConnectionHelper.getTables(connection));
                    }
                    // Queries and then SAP functions are appended after the tables, so the rows
                    // keep that order behind the placeholder.
                    QueriesConnection queryConn = connection.getQueries();
                    if (queryConn != null) {
                        objs.addAll(queryConn.getQuery());
                    }
                    if (connection instanceof SAPConnection) {
                        objs.addAll(((SAPConnection) connection).getFuntions());
                    }
                }
            } else if (item instanceof ContextItem) {
                objs.addAll(((ContextItem) item).getContext());
            }
            // The placeholder is inserted even for an item of another kind or one with a null
            // connection, so such an item shows only the placeholder row.
            objs.add(0, new FakeData());
            return objs.toArray(new Object[0]);
        }
        // Inputs of no matching type, and nodes outside an SAP function, get the array content
        // provider's result.
        return super.getElements(inputElement);
    }

}
