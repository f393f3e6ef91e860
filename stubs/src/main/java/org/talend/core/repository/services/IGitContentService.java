// Stand-in for the host's git content service interface: the branch menu of the repository view and the
// editors kept read-only during git operations; the git UI part registers the implementation.
package org.talend.core.repository.services;

import java.util.Collection;

import org.talend.core.IService;

public interface IGitContentService extends IService {

    void setMenu(Object object);

    void createDropdownCombo(Object composite);

    /** Shows the descriptor (the provider's caption of the project) in the branch combo. */
    void configureCombo(String descriptor);

    boolean isGIT();

    /** Makes the editors of the modified files read-only; returns what defrezzeEditors needs to undo it. */
    Collection<Object> frezzeEditors(Collection<String> modifiledFiles) throws Exception;

    void defrezzeEditors(Collection<Object> frezzedEditors) throws Exception;

    void refresh();
}
