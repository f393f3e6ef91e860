/*
 * Empty base for ICreatingItemProvider implementations; it adds no behavior.
 */
package org.talend.repository.ui.creating;

public abstract class AbsCreatingItemProvider implements ICreatingItemProvider {

}
