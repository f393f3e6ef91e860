// Stand-in for the host's CWM model (EMF package "core"): a tag with its value on a model element.
package orgomg.cwm.objectmodel.core;

import org.eclipse.emf.ecore.EObject;

public interface TaggedValue extends EObject {

    String getTag();

    void setTag(String value);

    String getValue();

    void setValue(String value);
}
