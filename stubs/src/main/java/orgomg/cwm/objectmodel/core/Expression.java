// Stand-in for the host's CWM model (EMF package "core"): an expression (its body in a language).
package orgomg.cwm.objectmodel.core;

import org.eclipse.emf.ecore.EObject;

public interface Expression extends EObject {

    String getBody();

    void setBody(String value);

    String getLanguage();

    void setLanguage(String value);
}
