/*
 * Lists repository items for a viewer. A repository object type is resolved into its items through
 * RetrieveItemsUtil, and a single object or item is shown alone. Any other input, such as an array
 * or collection of these, is expanded by the array content provider, and each member is resolved
 * by a recursive call, with all results flattened into one list.
 */
package org.talend.repository.datalineage.ui.view.provider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.runtime.exception.ExceptionHandler;
import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryObject;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.model.utils.RetrieveItemsUtil;

public class ItemsContextProvider extends ArrayContentProvider {

    public ItemsContextProvider() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ArrayContentProvider#getElements(java.lang.Object)
     */
    @SuppressWarnings("rawtypes")
    @Override
    public Object[] getElements(Object inputElement) {
        List<Object> objects = new ArrayList<Object>();

        if (inputElement instanceof ERepositoryObjectType) {
            try {
                List<IRepositoryViewObject> items = RetrieveItemsUtil.retrieveItems(
                        new ERepositoryObjectType[] { (ERepositoryObjectType) inputElement }, true, true, true, true);
                // A successful retrieval is returned as is, without a placeholder row.
                return items.toArray();
            } catch (PersistenceException e) {
                // On failure the error is reported and control falls through to the generic
                // expansion below, which for a type input yields an empty array.
                ExceptionHandler.process(e);
            }
        } else if (inputElement instanceof IRepositoryObject || inputElement instanceof Item
                || inputElement instanceof IRepositoryViewObject) {
            return new Object[] { inputElement };
        }
        // The enhanced for loop reads this array once, so reassigning elements inside the loop
        // does not change which members are visited.
        Object[] elements = super.getElements(inputElement);
        for (Object element : elements) {
            elements = getElements(element);
            if (elements.length == 0) {
                if (element instanceof Item) {
                    objects.add(element);
                }
            } else {
                // Results of nested members are flattened, so an array of two types yields the
                // items of both types together in one list.
                objects.addAll(Arrays.asList(elements));
            }
        }

        return objects.toArray();
    }

}
