/*
 * Decides element identity for a JFace viewer showing repository items, so that different wrapper
 * objects for the same item match. View objects and repository objects that are not equal are
 * compared by their underlying items, and items match when equal or when label, version and id all
 * match. Strings compare by value, and pairs of mixed kinds never match.
 */
package org.talend.repository.datalineage.ui.view.provider;

import org.eclipse.jface.viewers.IElementComparer;
import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.IRepositoryObject;
import org.talend.core.model.repository.IRepositoryViewObject;

public class ItemsElementComparer implements IElementComparer {

    public ItemsElementComparer() {
    }

    @Override
    public boolean equals(Object a, Object b) {
        // Identity comes first, so two nulls or the same object always match.
        if (a == b) {
            return true;
        }
        if (a instanceof IRepositoryViewObject && b instanceof IRepositoryViewObject) {
            IRepositoryViewObject aView = (IRepositoryViewObject) a;
            IRepositoryViewObject bView = (IRepositoryViewObject) b;
            if (aView.equals(bView)) {
                return true;
            }
            // The recursive call lands in the Item branch below.
            return equals(aView.getProperty().getItem(), bView.getProperty().getItem());
        } else if (a instanceof IRepositoryObject && b instanceof IRepositoryObject) {
            IRepositoryObject aObject = (IRepositoryObject) a;
            IRepositoryObject bObject = (IRepositoryObject) b;
            if (aObject.equals(bObject)) {
                return true;
            }
            return equals(aObject.getProperty().getItem(), bObject.getProperty().getItem());
        } else if (a instanceof Item && b instanceof Item) {
            Item aItem = (Item) a;
            Item bItem = (Item) b;
            if (aItem.equals(bItem)) {
                return true;
            }
            // Label, version and id are compared through this same method, so each pair must be
            // equal strings or the same reference; two null values match through the identity
            // check.
            if (equals(aItem.getProperty().getLabel(), bItem.getProperty().getLabel())) {
                if (equals(aItem.getProperty().getVersion(), bItem.getProperty().getVersion())) {
                    if (equals(aItem.getProperty().getId(), bItem.getProperty().getId())) {
                        return true;
                    }
                }
            }
            return false;
        } else if (a instanceof String && b instanceof String) {
            return ((String) a).equals(b);
        }
        return false;
    }

    @Override
    public int hashCode(Object element) {
        // Every element hashes to 0, which keeps hashing consistent with equals above, where
        // distinct objects can match, at the cost of all elements sharing one bucket.
        return 0;
    }

}
