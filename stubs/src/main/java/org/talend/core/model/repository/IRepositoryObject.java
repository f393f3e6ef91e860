// Stand-in for the host's repository object: a view object that can be changed.
package org.talend.core.model.repository;

public interface IRepositoryObject extends IRepositoryViewObject {
}
