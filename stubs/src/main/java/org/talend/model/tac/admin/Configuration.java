// Stand-in for the administration server's EMF model (package "admin"): projects, users, authorizations, settings.
package org.talend.model.tac.admin;

import org.eclipse.emf.ecore.EObject;

public interface Configuration extends EObject {

    String getKey();

    void setKey(String value);

    String getValue();

    void setValue(String value);
}
