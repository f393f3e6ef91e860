/*
 * Builds the wizard page where the user checks which repository items to commit, as a checkbox
 * tree that mirrors the repository view. Its content provider keeps folder nodes and wraps each
 * item whose SVN local path matches a group's main status path in the wizard's fileGroupHolder,
 * attaching that group to the wrapper. getSelected turns the check state into the list of groups
 * to commit, starting with the holder's main group when there is one. SvnCommitWizardLogPage reads
 * that list to build its generated log.
 */
package org.talend.repository.svnprovider.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.talend.core.model.repository.IRepositoryObject;
import org.talend.core.model.utils.RepositoryManagerHelper;
import org.talend.repository.model.IRepositoryNode;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.remoteprovider.commits.CommitFileGroup;
import org.talend.repository.remoteprovider.commits.FileGroupHolder;
import org.talend.repository.svnprovider.SvnEclipseHandler;
import org.talend.repository.ui.views.IRepositoryView;

public class SvnCommitWizardSelectionPage extends WizardPage {

    /**
     * Created in createControl; getSelected reads its checked elements, so it needs that to have
     * run.
     */
    private CheckboxTreeViewer treeViewer;

    private SvnCommitWizard wizard;

    protected SvnCommitWizardSelectionPage() {
        super("Select"); //$NON-NLS-1$
        setTitle("Select items to commit");
    }

    public void createControl(final Composite parent) {
        final IRepositoryView repositoryView = RepositoryManagerHelper.getRepositoryView();
        // The cast assumes an SvnCommitWizard, whose fileGroupHolder drives the filtering below.
        this.wizard = (SvnCommitWizard) getWizard();

        // Reads through the repository view's content provider, label provider and root, so the
        // tree shows the same nodes and labels; the providers stay the view's, which keeps using them.
        final ITreeContentProvider delegateProvider = (ITreeContentProvider) repositoryView.getViewer().getContentProvider();
        final FilteredContentProvider contentProvider = new FilteredContentProvider(delegateProvider, this.wizard.fileGroupHolder);
        final ILabelProvider delegateLabelProvider = (ILabelProvider) repositoryView.getViewer().getLabelProvider();

        this.treeViewer = new CheckboxTreeViewer(parent);
        this.treeViewer.setContentProvider(contentProvider);
        // This viewer disposes the anonymous wrapper, not the view's provider; LabelProvider's
        // default dispose leaves the delegate alone.
        this.treeViewer.setLabelProvider(new LabelProvider() {

            @Override
            public String getText(final Object element) {
                return delegateLabelProvider.getText(element);
            }

            @Override
            public Image getImage(final Object element) {
                return delegateLabelProvider.getImage(element);
            }
        });
        this.treeViewer.setInput(repositoryView.getRoot());
        // Expanding everything makes getChildren run on every level at once, so matching items
        // show without the user opening folders.
        this.treeViewer.expandAll();

        setControl(this.treeViewer.getControl());

    }

    /**
     * Wraps the repository view's provider. Only getChildren filters; the other reads go straight
     * to the delegate, which is neither disposed nor bound to this viewer.
     */
    private static class FilteredContentProvider implements ITreeContentProvider {

        private ITreeContentProvider delegateTreeContentProvider;

        /**
         * Read on each getChildren call rather than copied, so a refresh sees the holder's current
         * groups.
         */
        private FileGroupHolder fileGroupHolder;

        public FilteredContentProvider(final ITreeContentProvider delegateTreeContentProvider, final FileGroupHolder fileGroupHolder) {
            this.delegateTreeContentProvider = delegateTreeContentProvider;
            this.fileGroupHolder = fileGroupHolder;
        }

        /**
         * A folder node is kept as it is, so the items in it can be reached. Another child is kept
         * only if it is a RepositoryNode with an object whose SVN local path equals a group's main
         * status path. A node matching several groups appears once per group.
         */
        public Object[] getChildren(final Object parentElement) {
            final Object[] children = this.delegateTreeContentProvider.getChildren(parentElement);
            final ArrayList<Object> result = new ArrayList<Object>();
            for (final Object object : children) {
                // Children that are not RepositoryNode are dropped, as are item nodes whose object
                // is null.
                if (object instanceof RepositoryNode) {
                    final RepositoryNode repositoryNode = (RepositoryNode) object;
                    if (repositoryNode.getType() != IRepositoryNode.ENodeType.REPOSITORY_ELEMENT) {
                        result.add(repositoryNode);
                    } else if (repositoryNode.getObject() != null) {
                        // An exception from the path lookup or comparison stops matching for this
                        // node and is ignored, so the node gets no further wrappers.
                        try {
                            final String svnPath = SvnEclipseHandler.getSvnLocalPath(repositoryNode.getObject().getProperty()
                                    .eResource());
                            for (final CommitFileGroup fileGroup : this.fileGroupHolder.groups) {
                                if (fileGroup.mainCommitStatus.getPath().equals(svnPath)) {
                                    // A new wrapper for each match, carrying the group that
                                    // getSelected later returns.
                                    final RepositoryNodeWrapper repositoryNodeWrapper = new RepositoryNodeWrapper(repositoryNode,
                                            fileGroup);
                                    result.add(repositoryNodeWrapper);
                                }
                            }
                        } catch (Exception e) {
                            // do nothing
                        }
                    }
                }
            }
            return result.toArray();
        }

        public Object getParent(final Object element) {
            return this.delegateTreeContentProvider.getParent(element);
        }

        /**
         * Delegated without filtering, so a folder may show an expand marker yet have no children
         * once filtered.
         */
        public boolean hasChildren(final Object element) {
            return this.delegateTreeContentProvider.hasChildren(element);
        }

        public Object[] getElements(final Object inputElement) {
            return this.delegateTreeContentProvider.getElements(inputElement);
        }

        public void dispose() {
            // the delegate belongs to the repository view, which keeps using it
        }

        public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
            // the delegate stays bound to the repository view's viewer and input
        }

    }

    /**
     * Copy of a repository node that also carries the commit group it matched; getSelected reads
     * that group from checked wrappers.
     */
    private static class RepositoryNodeWrapper extends RepositoryNode {

        CommitFileGroup fileGroup;

        /**
         * Leaves fileGroup null; the content provider builds wrappers only through the other
         * constructor.
         */
        public RepositoryNodeWrapper(final IRepositoryObject object, final RepositoryNode parent, final IRepositoryNode.ENodeType type) {
            super(object, parent, type);
        }

        public RepositoryNodeWrapper(final RepositoryNode repositoryNode, final CommitFileGroup fileGroup) {
            // Takes the original node's object, parent and type, so the label provider draws it
            // like the node it stands for.
            super(repositoryNode.getObject(), repositoryNode.getParent(), repositoryNode.getType());
            this.fileGroup = fileGroup;
        }

    }

    /**
     * Main group first when present, then the group of each checked wrapper in the viewer's
     * checked order; checked folders add nothing. Relies on createControl having run.
     */
    public List<CommitFileGroup> getSelected() {
        final ArrayList<CommitFileGroup> list = new ArrayList<CommitFileGroup>();

        if (this.wizard.fileGroupHolder.mainGroup != null) {
            list.add(this.wizard.fileGroupHolder.mainGroup);
        }
        for (final Object object : this.treeViewer.getCheckedElements()) {
            if (object instanceof RepositoryNodeWrapper) {
                final RepositoryNodeWrapper repositoryNode = (RepositoryNodeWrapper) object;
                list.add(repositoryNode.fileGroup);
            }
        }

        return list;
    }

}
