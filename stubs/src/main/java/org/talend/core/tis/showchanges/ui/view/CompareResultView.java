// Stand-in for the host's show-changes view (org.talend.core.tis.showchanges.ui.view.CompareResultView): the view
// that compares an item with another version of it. Plain: its header keeps what it was asked to compare and the
// view lists it; the compare engine of the host is not rebuilt.
package org.talend.core.tis.showchanges.ui.view;

import java.util.ArrayList;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import org.eclipse.ui.part.ViewPart;

public class CompareResultView extends ViewPart {

    public static final String ID = "org.talend.core.tis.showchanges.ui.view.CompareResultView"; //$NON-NLS-1$

    /** The header of the view: the items to compare. */
    public static class Header {

        private final java.util.List<Object> compared = new ArrayList<>();

        private IStructuredSelection selection;

        public void initData(IStructuredSelection selection, boolean fromRepository) {
            this.selection = selection;
            compared.clear();
            if (selection != null) {
                compared.addAll(selection.toList());
            }
        }

        /** The item of the node, to compare. */
        public void initDataByRepositoryNode(Object node, boolean fromRepository) {
            initData(new org.eclipse.jface.viewers.StructuredSelection(node), fromRepository);
        }

        /** The item of the node, to compare with its copy in the target branch. */
        public void initGitCopyCompare(Object node, String targetBranch) {
            compared.add(targetBranch);
        }

        /** The item copied to another branch and the one it would overwrite there. */
        public void initCopyCompare(Object source, Object existing) {
            compared.add(source);
            compared.add(existing);
        }

        public IStructuredSelection getSelection() {
            return selection;
        }

        public java.util.List<Object> getCompared() {
            return compared;
        }
    }

    private final Header header = new Header();

    private IStructuredSelection selection;

    private org.eclipse.swt.widgets.List list;

    @Override
    public void createPartControl(Composite parent) {
        list = new org.eclipse.swt.widgets.List(parent, SWT.BORDER | SWT.V_SCROLL);
    }

    @Override
    public void setFocus() {
        if (list != null) {
            list.removeAll();
            for (Object o : header.getCompared()) {
                list.add(String.valueOf(o));
            }
            list.setFocus();
        }
    }

    public Header getHeader() {
        return header;
    }

    public void setSelection(IStructuredSelection selection) {
        this.selection = selection;
    }

    public IStructuredSelection getSelection() {
        return selection;
    }
}
