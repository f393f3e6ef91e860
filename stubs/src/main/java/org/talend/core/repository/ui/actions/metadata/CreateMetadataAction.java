// Stand-in for the host's "create file/schema metadata" repository actions (ids org.talend.repository.actions.createfiledelimited,
// ...createfilepositional, ...createLDAPSchema, org.talend.repository.json.action.CreateJSONAction, ...; the type is the
// registration's data, e.g. class="...CreateMetadataAction:METADATA_FILE_DELIMITED"). The host opens the type's wizard
// on the folder; that wizard is not part of this stand-in, which tells the user so.
package org.talend.core.repository.ui.actions.metadata;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.model.RepositoryNode;

public class CreateMetadataAction extends AbstractCreateAction implements IExecutableExtension {

    private ERepositoryObjectType type;

    @Override
    public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
        type = ERepositoryObjectType.valueOf((String) data);
        setText(config.getAttribute("name")); //$NON-NLS-1$
    }

    /** Enabled on the folders of its type. */
    @Override
    protected void init(RepositoryNode node) {
        setEnabled(node.getType() != RepositoryNode.ENodeType.REPOSITORY_ELEMENT && node.getContentType() == type);
    }

    @Override
    protected void doRun() {
        MessageDialog.openInformation(Display.getDefault().getActiveShell(), getText(), "The wizard of " + type.getLabel() //$NON-NLS-1$
                + " in " + repositoryNode.getLabel() + " belongs to the host and is not part of this stand-in."); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
