package org.talend.repository.gitprovider.ui;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.talend.core.model.utils.RepositoryManagerHelper;
import org.talend.core.repository.utils.URIHelper;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.ui.views.IRepositoryView;

/**
 * Wizard page that lists repository items as checkable files, reading through the repository
 * view's providers so labels match that view; the providers stay the view's.
 */
public class GitCommitWizardSelectionPage extends WizardPage {

    private CheckboxTreeViewer treeViewer;

    private GitCommitWizard wizard;

    protected GitCommitWizardSelectionPage() {
        super("Select"); //$NON-NLS-1$
        setTitle("Select items to commit");
    }

    public void createControl(Composite parent) {
        // Builds on the open repository view: its content provider is assumed to be an
        // ITreeContentProvider and its label provider is read through one of this tree's own.
        IRepositoryView view = RepositoryManagerHelper.getRepositoryView();
        wizard = (GitCommitWizard)getWizard();
        ITreeContentProvider delegateProvider = (ITreeContentProvider)view.getViewer().getContentProvider();
        FilteredContentProvider contentProvider = new FilteredContentProvider(delegateProvider);
        treeViewer = new CheckboxTreeViewer(parent);
        treeViewer.setContentProvider(contentProvider);
        final ILabelProvider delegateLabelProvider = (ILabelProvider)view.getViewer().getLabelProvider();
        treeViewer.setLabelProvider(new LabelProvider() {

            @Override
            public String getText( Object element ) {
                return delegateLabelProvider.getText(element);
            }

            @Override
            public Image getImage( Object element ) {
                return delegateLabelProvider.getImage(element);
            }
        });

        treeViewer.setInput(view.getRoot());

        // Expands every level up front so all resolvable files are shown without the user opening
        // each branch.
        treeViewer.expandAll();
        setControl(treeViewer.getControl());

    }

    private static class RepositoryNodeWrapper extends RepositoryNode {

        public RepositoryNodeWrapper(RepositoryNode repositoryNode) {
            super(repositoryNode.getObject(), repositoryNode.getParent(), repositoryNode.getType());
        }

    }

    /**
     * Returns only checked elements that are IFile instances; any other checked element is left
     * out. Empty when nothing is checked.
     */
    public Collection<IFile> getSelected() {
        ArrayList<IFile> result = new ArrayList<IFile>();
        for (Object file : treeViewer.getCheckedElements()) {
            if (file instanceof IFile) {
                result.add((IFile)file);
            }
        }
        return result;
    }

    /**
     * Turns repository nodes below each element that have no children into the workspace files
     * behind them, while nodes with children, top-level elements, parents and hasChildren come
     * straight from the delegate.
     */
    private static class FilteredContentProvider implements ITreeContentProvider {

        private ITreeContentProvider delegateTreeContentProvider;

        public FilteredContentProvider(ITreeContentProvider delegateTreeContentProvider) {
            this.delegateTreeContentProvider = delegateTreeContentProvider;
        }

        @Override
        public Object[] getChildren( Object parentElement ) {
            // Children that have children of their own are kept as they are so they can be expanded.
            // Each other RepositoryNode child becomes the IFile of its property's EMF resource. Children
            // that are not RepositoryNode, or whose object is null, are dropped.
            Object[] childrens = delegateTreeContentProvider.getChildren(parentElement);

            ArrayList<Object> result = new ArrayList<Object>();
            for (Object object : childrens) {
                if (delegateTreeContentProvider.hasChildren(object)) {
                    result.add(object);
                } else if (object instanceof RepositoryNode) {
                    RepositoryNode repositoryNode = (RepositoryNode)object;
                    if (repositoryNode.getObject() != null) {
                        try {
                            IFile file = URIHelper.getFile(repositoryNode.getObject().getProperty().eResource().getURI());
                            result.add(file);
                        } catch (Exception e) {
                            // nodes whose file cannot be resolved are skipped
                        }
                    }
                }
            }
            return result.toArray();
        }

        @Override
        public Object getParent( Object element ) {
            return delegateTreeContentProvider.getParent(element);
        }

        @Override
        public boolean hasChildren( Object element ) {
            return delegateTreeContentProvider.hasChildren(element);
        }


        @Override
        public Object[] getElements( Object inputElement ) {
            return delegateTreeContentProvider.getElements(inputElement);
        }

        @Override
        public void dispose() {
            // the delegate belongs to the repository view, which keeps using it
        }

        @Override
        public void inputChanged( Viewer viewer,
                                  Object oldInput,
                                  Object newInput ) {
            // the delegate stays bound to the repository view's viewer and input
        }

    }
}
