/*
 * Action provider for referenced-project nodes; all of its behaviour comes from
 * RepoNodeActionProvider.
 */
package org.talend.repository.view.remote.actions;

import org.talend.repository.viewer.action.RepoNodeActionProvider;

public class ReferenceProjectsActionProvider extends RepoNodeActionProvider {
}
