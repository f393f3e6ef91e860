/*
 * Lets the user pick context groups and hands the choice back through two getters. The constructor
 * takes the local groups and the groups offered from the other branch. createDialogArea shows each
 * non-empty list as a flat checkbox tree, and okPressed turns the check states into a list of
 * groups to add and a list of local groups to remove. Callers set an optional default local
 * selection before the dialog opens, then read the getters after it closes. After Cancel both
 * lists stay empty.
 */
package org.talend.repository.gitmerge.ui.edit.actions.dialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.talend.core.model.process.IContext;
import org.talend.repository.gitmerge.ui.edit.i18n.Messages;

/**
 * Displays the local context groups and the context groups of the other branch as checkable trees, so the user can
 * choose which groups to keep and which to add.
 */
public class AcceptRemoteContextDialog extends TitleAreaDialog {

    private CheckboxTreeViewer groupsAddTree;

    private CheckboxTreeViewer localGroupsTree;

    private List<IContext> groupsInLocal;

    private List<IContext> groupsToAdd;

    private List<IContext> defaultLocalSelection; // default checked local groups; if not set, nothing is pre-checked.

    /**
     * Filled in okPressed from the checked entries of the other-branch tree; empty if that tree
     * was never built or the dialog was cancelled.
     */
    private List<IContext> selectedRemoteGroups = new ArrayList<IContext>();

    /**
     * Local groups the user left unchecked, computed in okPressed as groupsInLocal minus the
     * checked entries.
     */
    private List<IContext> unSelectedLocalGroups = new ArrayList<IContext>();

    private String branchName;

    /**
     * fromRemote only picks the branch wording placed into the message and into the second tree's
     * label.
     */
    public AcceptRemoteContextDialog(Shell parentShell, List<IContext> groupsInLocal, List<IContext> groupsToAdd, boolean fromRemote) {
        super(parentShell);
        this.groupsInLocal = groupsInLocal;
        this.groupsToAdd = groupsToAdd;
        if (fromRemote) {
            this.branchName = "remote";
        } else {
            this.branchName = "original local";
        }
    }

    /**
     * Must be called before the dialog area is created, since the check state is applied only
     * while the local tree is built.
     */
    public void setDefaultLocalSelection(List<IContext> defaultLocalSelection) {
        this.defaultLocalSelection = defaultLocalSelection;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.dialogs.TitleAreaDialog#createContents(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createContents(Composite parent) {
        super.createContents(parent);
        setShellStyle(SWT.SHELL_TRIM | SWT.BORDER | getDefaultOrientation());
        getShell().setText("Accept context param");
        setMessage(Messages.getString("AcceptRemoteContextDialog.message", this.branchName));
        return parent;
    }

    @Override
    protected void initializeBounds() {
        super.initializeBounds();
        // The fixed 600x400 size is set before the initial location is asked for, so the location
        // is computed from the final size.
        getShell().setSize(600, 400);
        // to center dialog
        Point location = getInitialLocation(getShell().getSize());

        getShell().setLocation(location.x, location.y);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);

        // 1. create local file part
        if (!groupsInLocal.isEmpty()) {
            Label label = new Label(composite, SWT.WRAP);
            label.setText(Messages.getString("AcceptRemoteContextDialog.localbranch.label")); //$NON-NLS-1$
            localGroupsTree = createTreeViewer(composite);
            GridData data = new GridData(GridData.FILL_BOTH);
            localGroupsTree.getTree().setLayoutData(data);
            localGroupsTree.setInput(groupsInLocal);
            if (defaultLocalSelection != null) {
                // Local groups start unchecked unless a default selection was given, and an
                // unchecked local group ends up in the remove list.
                localGroupsTree.setCheckedElements(defaultLocalSelection.toArray());
            }
        }

        // 2. part which can check to add or remove
        if (!groupsToAdd.isEmpty()) {
            Label label = new Label(composite, SWT.WRAP);
            label.setText(Messages.getString("AcceptRemoteContextDialog.anotherbranch.label", this.branchName)); //$NON-NLS-1$
            groupsAddTree = createTreeViewer(composite);
            GridData data = new GridData(GridData.FILL_BOTH);
            groupsAddTree.getTree().setLayoutData(data);
            groupsAddTree.setInput(groupsToAdd);
            // All groups from the other branch start checked, so pressing OK without changes adds
            // every one of them.
            groupsAddTree.setCheckedElements(groupsToAdd.toArray());
        }
        return composite;
    }

    private CheckboxTreeViewer createTreeViewer(Composite parent) {
        CheckboxTreeViewer treeViewer = new CheckboxTreeViewer(parent);

        // The input List becomes the top-level items; IContext items report no children, so the
        // tree shows one flat level.
        treeViewer.setContentProvider(new ITreeContentProvider() {

            @Override
            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

            }

            @Override
            public void dispose() {

            }

            @Override
            public boolean hasChildren(Object element) {
                if (element instanceof List<?>) {
                    return true;
                }
                return false;
            }

            @Override
            public Object getParent(Object element) {
                return null;
            }

            @Override
            public Object[] getElements(Object inputElement) {
                return getChildren(inputElement);
            }

            @Override
            public Object[] getChildren(Object parentElement) {
                if (parentElement instanceof List<?>) {
                    return ((List<?>) parentElement).toArray();
                }
                return null;
            }
        });

        treeViewer.setLabelProvider(new ILabelProvider() {

            @Override
            public void removeListener(ILabelProviderListener listener) {

            }

            @Override
            public boolean isLabelProperty(Object element, String property) {
                return false;
            }

            @Override
            public void dispose() {

            }

            @Override
            public void addListener(ILabelProviderListener listener) {

            }

            @Override
            public String getText(Object element) {
                if (element instanceof IContext) {
                    return ((IContext) element).getName();
                }
                return null;

            }

            @Override
            public Image getImage(Object element) {
                return null;
            }
        });

        return treeViewer;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.dialogs.Dialog#okPressed()
     */
    @Override
    protected void okPressed() {
        if (groupsAddTree != null) {
            for (Object obj : groupsAddTree.getCheckedElements()) {
                selectedRemoteGroups.add((IContext) obj);
            }
        }

        if (localGroupsTree != null) {
            // Starts from every local group and drops the checked ones; List.remove uses equals,
            // so with local A, B, C and A, C checked, the remove list is just B.
            unSelectedLocalGroups.addAll(groupsInLocal);
            Object[] localCheckObjs = localGroupsTree.getCheckedElements();
            for (Object obj : localCheckObjs) {
                unSelectedLocalGroups.remove(obj);// remove the checked element
            }
        }
        // The lists are filled before super.okPressed closes the dialog, so the getters hold the
        // result once the dialog has returned.
        super.okPressed();
    }

    public List<IContext> getContextGroupsToAdd() {
        return selectedRemoteGroups;
    }

    public List<IContext> getContextGroupsToRemove() {
        return unSelectedLocalGroups;
    }

}
