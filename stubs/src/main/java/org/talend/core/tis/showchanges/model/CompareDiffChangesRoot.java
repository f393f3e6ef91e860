// Stand-in for the host's root of the differences between two versions of an item (the host computes them with
// EMF Compare, not rebuilt): plain, each child is a feature of the items whose values differ.
package org.talend.core.tis.showchanges.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.PropertiesPackage;
import org.talend.core.model.repository.IRepositoryViewObject;

public class CompareDiffChangesRoot {

    private final Object left;

    private final Object right;

    private final List<String> children = new ArrayList<>();

    /** The two versions: repository objects or items. */
    public CompareDiffChangesRoot(Object left, Object right) {
        this.left = left;
        this.right = right;
    }

    private static Item item(Object o) {
        if (o instanceof IRepositoryViewObject && ((IRepositoryViewObject) o).getProperty() != null) {
            return ((IRepositoryViewObject) o).getProperty().getItem();
        }
        return o instanceof Item ? (Item) o : null;
    }

    /** Compares the two items feature by feature, their properties aside. */
    public void generateChangeChildren() {
        children.clear();
        Item item1 = item(left);
        Item item2 = item(right);
        if (item1 == null || item2 == null || item1.eClass() != item2.eClass()) {
            children.add("type"); //$NON-NLS-1$
            return;
        }
        for (EStructuralFeature feature : item1.eClass().getEAllStructuralFeatures()) {
            if (feature == PropertiesPackage.eINSTANCE.getItem_Property() || feature.isTransient() || feature.isDerived()) {
                continue;
            }
            Object v1 = item1.eGet(feature);
            Object v2 = item2.eGet(feature);
            boolean same = v1 instanceof EObject && v2 instanceof EObject ? EcoreUtil.equals((EObject) v1, (EObject) v2)
                    : v1 instanceof List && v2 instanceof List ? EcoreUtil.equals(eObjects(v1), eObjects(v2))
                            : Objects.equals(v1, v2);
            if (!same) {
                children.add(feature.getName());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static List<EObject> eObjects(Object list) {
        List<EObject> result = new ArrayList<>();
        for (Object o : (List<Object>) list) {
            if (o instanceof EObject) {
                result.add((EObject) o);
            }
        }
        return result;
    }

    /** The names of the features that differ. */
    public List<String> getChildren() {
        return children;
    }

    public Object getLeft() {
        return left;
    }

    public Object getRight() {
        return right;
    }
}
