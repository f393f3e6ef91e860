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
import org.talend.repository.model.IRepositoryNode.ENodeType;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.ui.views.IRepositoryView;

/**
 * Checkbox tree over the repository view's nodes, with nodes replaced by their item files, so the
 * user can pick what to commit.
 */
public class GitCommitWizardSelectionPage extends WizardPage {
	private CheckboxTreeViewer treeViewer;
	private GitCommitWizard wizard;
	
	protected GitCommitWizardSelectionPage() {
		super("Select");
		setTitle("Select items to commit");
	}

	/**
	 * Reads through the repository view's content and label providers and root, so the tree has the
	 * same layout as the view; the providers stay the view's, which keeps using them.
	 */
	public void createControl(Composite parent) {
		IRepositoryView repositoryView = RepositoryManagerHelper.getRepositoryView();
		this.wizard = (GitCommitWizard) getWizard();
		ITreeContentProvider delegateProvider = 
				(ITreeContentProvider) repositoryView.getViewer().getContentProvider();
		FilteredContentProvider contentProvider = new FilteredContentProvider(delegateProvider);
		final ILabelProvider delegateLabelProvider = (ILabelProvider) repositoryView.getViewer().getLabelProvider();
		treeViewer = new CheckboxTreeViewer(parent);
		treeViewer.setContentProvider(contentProvider);
		treeViewer.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				return delegateLabelProvider.getText(element);
			}

			public Image getImage(Object element) {
				return delegateLabelProvider.getImage(element);
			}
		});
		treeViewer.setInput(repositoryView.getRoot());
		treeViewer.expandAll();
		setControl(treeViewer.getControl());
	}
	
	private static class RepositoryNodeWrapper extends RepositoryNode {
		public RepositoryNodeWrapper(RepositoryNode repositoryNode) {
			super(repositoryNode.getObject(), repositoryNode.getParent(), repositoryNode.getType());
		}
	}
	
	/**
	 * Keeps only checked IFile entries, and returns an empty list when none are checked.
	 */
	public Collection<IFile> getSelected() {
		ArrayList<IFile> list = new ArrayList<IFile>();
		for(Object object: treeViewer.getCheckedElements()) {
			if(object instanceof IFile) {
				list.add((IFile) object);
			}
		}
		return list;
	}
	
	private static class FilteredContentProvider implements ITreeContentProvider {
		private ITreeContentProvider delegateTreeContentProvider;

		public FilteredContentProvider(ITreeContentProvider delegateTreeContentProvider) {
			this.delegateTreeContentProvider = delegateTreeContentProvider;
		}

		/**
		 * A folder node is kept as it is, so the items in it can be reached. Each other
		 * RepositoryNode child becomes the IFile of its item's property resource. Other children,
		 * nodes without an object, and nodes whose file lookup throws are all dropped.
		 */
		public Object[] getChildren(Object parentElement) {
			Object[] childrens = delegateTreeContentProvider.getChildren(parentElement);
			ArrayList<Object> result = new ArrayList<Object>();
			for(Object object: childrens) {
				if(object instanceof RepositoryNode) {
					RepositoryNode repositoryNode = (RepositoryNode) object;
					if(repositoryNode.getType() != ENodeType.REPOSITORY_ELEMENT) {
						result.add(repositoryNode);
					} else if(repositoryNode.getObject() != null) {
						try {
							IFile file = URIHelper.getFile(repositoryNode.getObject().getProperty().eResource().getURI());
							result.add(file);
						} catch(Exception ex) {
							// Nothing to do
						}
					}
				}
			}
			return result.toArray();
		}

		public Object getParent(Object element) {
			return delegateTreeContentProvider.getParent(element);
		}

		/**
		 * Delegated without filtering, so an element can report children and then show none.
		 */
		public boolean hasChildren(Object element) {
			return delegateTreeContentProvider.hasChildren(element);
		}

		/**
		 * Top-level elements come straight from the delegate, without the IFile conversion.
		 */
		public Object[] getElements(Object inputElement) {
			return delegateTreeContentProvider.getElements(inputElement);
		}

		public void dispose() {
			// the delegate belongs to the repository view, which keeps using it
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// the delegate stays bound to the repository view's viewer and input
		}
	}
}
