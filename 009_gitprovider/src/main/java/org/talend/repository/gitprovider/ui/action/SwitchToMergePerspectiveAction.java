/*
 * UI action labelled "Resolve Conflict" with the conflict image; run() asks the Git merge UI
 * service to switch to the merge perspective and only logs any exception.
 */
package org.talend.repository.gitprovider.ui.action;

import org.eclipse.jface.action.Action;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.repository.gitmerge.services.IGitMergeUIService;
import org.talend.repository.gitprovider.ui.GitImages;

public class SwitchToMergePerspectiveAction extends Action {

    public SwitchToMergePerspectiveAction() {
        super("Resolve Conflict", GitImages.getImageDescriptor(GitImages.IMAGE_CONFLICT));
    }

    @Override
    public void run() {
        try {
            IGitMergeUIService service = IGitMergeUIService.get();
            service.switchToMergePerspective();
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
    };
}
