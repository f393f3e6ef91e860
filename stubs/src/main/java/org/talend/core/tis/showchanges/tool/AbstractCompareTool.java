// Stand-in for the host's compare tool ("show changes"): compares an item with another version of it. Plain: the
// differences found are the features of the item whose values differ (diffRoot), the host's compare editor is not
// rebuilt.
package org.talend.core.tis.showchanges.tool;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.PropertiesPackage;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.ProjectManager;

public abstract class AbstractCompareTool {

    private static final Pattern VERSIONED_NAME = Pattern.compile("(.*)_\\d+(\\.\\d+)+"); //$NON-NLS-1$

    private Project project;

    /** The differences of the last comparison: the names of the item features that differ (empty: none). */
    protected Object diffRoot;

    /** The label of an item file name: "myJob_0.1.item" gives "myJob". */
    public static String formatString(String fileName) {
        String name = fileName;
        int dot = name.lastIndexOf('.');
        if (dot > 0 && !Character.isDigit(name.charAt(dot + 1))) {
            name = name.substring(0, dot);
        }
        Matcher m = VERSIONED_NAME.matcher(name);
        return m.matches() ? m.group(1) : name;
    }

    public void setProject(Project project) {
        this.project = project;
    }

    /** The project compared in (the current one when none was set). */
    public Project getProject() {
        return project != null ? project : ProjectManager.getInstance().getCurrentProject();
    }

    public Object getDiffRoot() {
        return diffRoot;
    }

    /** The versions of a repository object. */
    public List<Object> getVersions(Object obj) {
        List<Object> versions = new ArrayList<>();
        if (obj instanceof IRepositoryViewObject) {
            try {
                for (IRepositoryViewObject version : ProxyRepositoryFactory.getInstance()
                        .getAllVersion(((IRepositoryViewObject) obj).getId())) {
                    versions.add(version.getVersion());
                }
            } catch (PersistenceException e) {
                ExceptionHandler.process(e);
            }
        }
        return versions;
    }

    public String getLabel(Object obj) {
        if (obj instanceof IRepositoryViewObject) {
            return ((IRepositoryViewObject) obj).getLabel();
        }
        return String.valueOf(obj);
    }

    /** Compares two items feature by feature (their properties aside) and keeps the features that differ. */
    protected void compareItems(Item item1, Item item2) {
        List<String> differences = new ArrayList<>();
        if (item1 == null || item2 == null) {
            diffRoot = differences;
            return;
        }
        if (item1.eClass() != item2.eClass()) {
            differences.add("type"); //$NON-NLS-1$
        } else {
            for (EStructuralFeature feature : item1.eClass().getEAllStructuralFeatures()) {
                if (feature == PropertiesPackage.eINSTANCE.getItem_Property() || feature.isTransient()
                        || feature.isDerived()) {
                    continue;
                }
                Object v1 = item1.eGet(feature);
                Object v2 = item2.eGet(feature);
                if (!same(v1, v2)) {
                    differences.add(feature.getName());
                }
            }
        }
        diffRoot = differences;
    }

    private static boolean same(Object v1, Object v2) {
        if (v1 instanceof EObject && v2 instanceof EObject) {
            return EcoreUtil.equals((EObject) v1, (EObject) v2);
        }
        if (v1 instanceof List && v2 instanceof List) {
            List<?> l1 = (List<?>) v1;
            List<?> l2 = (List<?>) v2;
            if (l1.size() != l2.size()) {
                return false;
            }
            for (int i = 0; i < l1.size(); i++) {
                if (!same(l1.get(i), l2.get(i))) {
                    return false;
                }
            }
            return true;
        }
        return java.util.Objects.equals(v1, v2);
    }
}
