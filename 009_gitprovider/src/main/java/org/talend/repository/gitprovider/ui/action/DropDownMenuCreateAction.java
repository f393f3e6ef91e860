/*
 * Gives an action a drop-down menu: the entry takes the text and image of the wrapped action and
 * runs that action when clicked, while its sub-menu is filled from the entries added. Each getMenu
 * call disposes the menu built before, builds a new one and fills it, so at most one menu is held
 * at a time.
 */
package org.talend.repository.gitprovider.ui.action;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

/**
 * A menu entry named after the action given, whose sub-menu holds the actions (or contribution items) added.
 */
public class DropDownMenuCreateAction extends Action implements IMenuCreator {

    private final IAction action;

    /**
     * Entries that are neither an IAction nor an IContributionItem are skipped when the menu is
     * filled.
     */
    private final List<Object> entries = new ArrayList<>();

    private Menu menu;

    public DropDownMenuCreateAction(IAction action) {
        // AS_DROP_DOWN_MENU makes the entry ask this object for its menu, because setMenuCreator
        // below registers it.
        super(action.getText(), IAction.AS_DROP_DOWN_MENU);
        this.action = action;
        setImageDescriptor(action.getImageDescriptor());
        setMenuCreator(this);
    }

    /** Adds the entries of the sub-menu: actions or contribution items. */
    public void add(List<Object> list) {
        // A null list is ignored; entries are appended in order and are not checked for
        // duplicates.
        if (list != null) {
            entries.addAll(list);
        }
    }

    /**
     * Returns the live list, so callers can change the menu content directly.
     */
    public List<Object> getEntries() {
        return entries;
    }

    @Override
    public void run() {
        action.run();
    }

    @Override
    public Menu getMenu(Menu parent) {
        // The earlier menu is disposed before a new one is built, so the menus do not pile up
        // across calls.
        dispose();
        menu = new Menu(parent);
        fill(menu);
        return menu;
    }

    @Override
    public Menu getMenu(Control parent) {
        dispose();
        menu = new Menu(parent);
        fill(menu);
        return menu;
    }

    private void fill(Menu target) {
        for (Object entry : entries) {
            if (entry instanceof IAction) {
                // An index of -1 appends the item at the end of the menu.
                new ActionContributionItem((IAction) entry).fill(target, -1);
            } else if (entry instanceof IContributionItem) {
                ((IContributionItem) entry).fill(target, -1);
            }
        }
    }

    @Override
    public void dispose() {
        // Safe to call repeatedly; menu is null afterwards.
        if (menu != null && !menu.isDisposed()) {
            menu.dispose();
        }
        menu = null;
    }
}
