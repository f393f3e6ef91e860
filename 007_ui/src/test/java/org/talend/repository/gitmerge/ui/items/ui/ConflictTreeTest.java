/*
 * Builds conflict tree nodes and checks how GitMergeUtils.getForderForPath finds or makes the
 * folder nodes of a path under a type node. It also checks how an item node moves between folders
 * and when a folder counts as visible. Folder nodes of one path are reused, sibling paths share
 * their parent folder, and an item node sits under one parent at a time.
 */
package org.talend.repository.gitmerge.ui.items.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.core.runtime.Path;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;
import org.talend.repository.gitmerge.enums.ConflictStatus;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.talend.repository.gitmerge.ui.items.GeneralConflictItem;
import org.talend.repository.gitmerge.ui.utils.GitMergeUtils;

/**
 * The nodes of the conflict tree: folders by path, moves between folders, what is shown.
 */
class ConflictTreeTest {

    /**
     * Wraps a conflict file of that path in an item and a node; the label taken from the item is
     * the file name, as the test asserts.
     */
    private static ConflictItemNode itemNode(String path) {
        GeneralConflictItem item = new GeneralConflictItem();
        ConflictFile file = new ConflictFile();
        file.setConflictPath(path);
        item.setConflictFiles(file);
        ConflictItemNode node = new ConflictItemNode();
        node.setConflictItem(item);
        node.setDisplayLabel(item.getLabel());
        return node;
    }

    @Test
    void foldersOfAPathAreMadeOnceAndItemsMoveBetweenThem() throws Exception {
        // Creates the default SWT display if none exists yet, before any folder node is made.
        Display.getDefault();
        ConflictTypeNode type = new ConflictTypeNode();
        // The last argument allows missing folders to be created; with a null first argument the
        // view path begins with "/null".
        ConflictFolderNode b = GitMergeUtils.getForderForPath(null, type, new Path("a/b"), true); //$NON-NLS-1$
        assertEquals("/null/a/b", b.getViewPath()); //$NON-NLS-1$
        // Asking again for "a/b" returns the same node and adds nothing, so the type keeps its
        // single child, the folder "a".
        assertSame(b, GitMergeUtils.getForderForPath(null, type, new Path("a/b"), true)); //$NON-NLS-1$
        assertEquals(1, type.getChildren().size());
        // "a/c" reuses the folder "a", so both folders hang under it.
        ConflictFolderNode c = GitMergeUtils.getForderForPath(null, type, new Path("a/c"), true); //$NON-NLS-1$
        assertSame(b.getParent(), c.getParent());
        // With creation off, an unknown path gives null.
        assertEquals(null, GitMergeUtils.getForderForPath(null, type, new Path("x"), false)); //$NON-NLS-1$

        ConflictItemNode item = itemNode("DEMO/a/b/f.txt"); //$NON-NLS-1$
        assertEquals("f.txt", item.getDisplayLabel()); //$NON-NLS-1$
        item.moveTo(b);
        // moveTo returns the new parent and takes the item out of its old folder.
        assertSame(b, item.moveTo(c));
        assertEquals(List.of(), b.getChildren());
        assertEquals(List.of(item), c.getChildren());
        assertSame(c, item.getParent());
    }

    @Test
    void foldersShowWhenAVisibleItemIsUnderThem() throws Exception {
        ConflictFolderNode folder = new ConflictFolderNode();
        ConflictItemNode item = itemNode("DEMO/x.txt"); //$NON-NLS-1$
        item.moveTo(folder);
        // The folder shows while it holds an item that is not a system item.
        assertTrue(folder.isVisibleWithChildren());
        item.getConflictItem().setSystemItem(true);
        assertFalse(folder.isVisibleWithChildren());
        // The explicit flag makes the folder visible again even though its only item is a system
        // item.
        folder.setIsVisibleWithChildren(true);
        assertTrue(folder.isVisibleWithChildren());

        item.markAsResolved(ConflictStatus.KEEP_SELF_VERSION);
        assertEquals(ConflictStatus.KEEP_SELF_VERSION, item.getConflictStatus());
        // Once resolved, the item's category is greater than the folder's.
        assertTrue(item.getCategory() > folder.getCategory());
    }
}
