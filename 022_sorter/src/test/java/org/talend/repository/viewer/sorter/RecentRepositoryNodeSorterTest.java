/*
 * Checks RecentRepositoryNodeSorter both inside a real TreeViewer and through direct compare
 * calls. The helpers build three kinds of element: category nodes that carry only a label, item
 * nodes whose Property has a modification date, and IResource proxies whose date, when it is
 * positive, is put into the RecentResourceNodeCache singleton. The direct calls pass a null viewer
 * and the empty TreePath, and only the sign of the result is asserted. The month expectations are
 * derived from YearMonth.now, so they hold whatever the current month is.
 */
package org.talend.repository.viewer.sorter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.time.Month;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.RepositoryViewObject;
import org.talend.core.repository.model.RecentRepositoryNode;
import org.talend.core.repository.model.RecentResourceNode;
import org.talend.repository.viewer.content.RecentResourceNodeCache;

class RecentRepositoryNodeSorterTest {

    private final RecentRepositoryNodeSorter sorter = new RecentRepositoryNodeSorter();

    /**
     * A node with only a label and a null second argument; it stands for the Recent, month and
     * year categories.
     */
    private static RecentRepositoryNode category(String label) {
        return new RecentRepositoryNode(label, null);
    }

    /**
     * The id and the label are both the given text, and modified is epoch milliseconds. The node
     * wraps a RepositoryViewObject built from the property, and the ProcessItem gives that
     * property an item.
     */
    private static RecentRepositoryNode item(String label, long modified) {
        ProcessItem item = PropertiesFactory.eINSTANCE.createProcessItem();
        Property property = PropertiesFactory.eINSTANCE.createProperty();
        property.setId(label);
        property.setLabel(label);
        property.setModificationDate(new Date(modified));
        item.setProperty(property);
        return new RecentRepositoryNode(new RepositoryViewObject(property), null);
    }

    /**
     * The dynamic proxy answers getName and toString with the name. Its equals and hashCode both
     * go by identity, so they agree when it is used as a key. Every other method returns null, so
     * only methods with object return types can be called on it.
     */
    private static IResource file(String name, long modified) {
        IResource resource = (IResource) Proxy.newProxyInstance(IResource.class.getClassLoader(),
                new Class<?>[] { IResource.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getName":
                        return name;
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    case "equals":
                        return proxy == args[0];
                    case "toString":
                        return name;
                    default:
                        return null;
                    }
                });
        // A date of zero or less is not cached, so the sorter knows no date for that file; this is
        // the "unknown" case below.
        if (modified > 0) {
            RecentResourceNodeCache.getInstance().put(new RecentResourceNode(resource, modified));
        }
        return resource;
    }

    /** The job: a viewer sorted by the sorter shows Recent, then months back from now, then years, newest first. */
    @Test
    void sortsTheRecentViewCategoriesInAViewer() {
        // The current month is lowercased, for example MARCH becomes march, while January is
        // written with a capital, so both spellings are in the input.
        String current = YearMonth.now().getMonth().name().toLowerCase();
        List<Object> input = new ArrayList<>(Arrays.asList(category("2023"), category("2024"), category(current),
                category("Recent")));
        // January is added only in other months, to avoid a second copy of the current month. It
        // is inserted at index 0 so that the input does not already start in the expected order.
        if (YearMonth.now().getMonth() != Month.JANUARY) {
            input.add(0, category("January"));
        }
        Shell shell = new Shell(Display.getDefault());
        try {
            TreeViewer viewer = new TreeViewer(shell);
            // A flat provider: the list's elements are the roots and none of them has children.
            viewer.setContentProvider(new ITreeContentProvider() {

                @Override
                public Object[] getElements(Object root) {
                    return ((List<?>) root).toArray();
                }

                @Override
                public Object[] getChildren(Object parent) {
                    return new Object[0];
                }

                @Override
                public Object getParent(Object element) {
                    return null;
                }

                @Override
                public boolean hasChildren(Object element) {
                    return false;
                }
            });
            viewer.setLabelProvider(new LabelProvider() {

                @Override
                public String getText(Object element) {
                    return ((RecentRepositoryNode) element).getLabel();
                }
            });
            // The comparator is set before the input, so the rows are sorted when the tree is
            // first filled.
            viewer.setComparator(sorter);
            viewer.setInput(input);
            List<String> shown = new ArrayList<>();
            for (TreeItem row : viewer.getTree().getItems()) {
                shown.add(row.getText());
            }
            // Expected order: Recent, the current month, January as an earlier month of the same
            // year, and then the years newest first.
            List<String> expected = new ArrayList<>(Arrays.asList("Recent", current));
            if (YearMonth.now().getMonth() != Month.JANUARY) {
                expected.add("January");
            }
            expected.addAll(Arrays.asList("2024", "2023"));
            assertEquals(expected, shown);
        } finally {
            // The shell is disposed even when the assertion fails.
            shell.dispose();
        }
    }

    @Test
    void itemsAndWorkspaceFilesComeNewestFirstAndUnknownFilesLast() {
        // Dates trace as older 1000, file 2000, newer 3000. So newer precedes older, the file
        // precedes older, and newer precedes the file. The uncached file sorts after older even
        // though older has the earliest date.
        RecentRepositoryNode older = item("older", 1_000L);
        RecentRepositoryNode newer = item("newer", 3_000L);
        IResource file = file("notes.txt", 2_000L);
        IResource unknown = file("unknown.txt", 0);
        TreePath root = TreePath.EMPTY;
        assertTrue(sorter.compare(null, root, newer, older) < 0);
        assertTrue(sorter.compare(null, root, file, older) < 0);
        assertTrue(sorter.compare(null, root, newer, file) < 0);
        assertTrue(sorter.compare(null, root, unknown, older) > 0);
        // a category beside an item is ordered by date too: categories have none
        assertTrue(sorter.compare(null, root, category("Recent"), older) > 0);
    }

    @Test
    void yearsFollowMonthsAndLabelsThatAreNeitherFail() {
        RecentRepositoryNode month = category(YearMonth.now().getMonth().name());
        // The check runs in both directions, so a year follows a month whichever one is the first
        // argument.
        assertTrue(sorter.compare(null, TreePath.EMPTY, category("2020"), month) > 0);
        assertTrue(sorter.compare(null, TreePath.EMPTY, month, category("2020")) < 0);
        // A label that is neither Recent, a month nor a year makes compare throw
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> sorter.compare(null, TreePath.EMPTY, category("Someday"), month));
    }

    @Test
    void otherElementsFallBackToTheLabelOrder() {
        // Plain strings are not nodes, so they are ordered by label: alpha before beta.
        assertTrue(sorter.compare(null, TreePath.EMPTY, "alpha", "beta") < 0);
        assertTrue(sorter.compare(null, TreePath.EMPTY, "beta", "alpha") > 0);
    }
}
