// Stand-in for the host's dialog that selects an item to compare with.
package org.talend.core.runtime.repository;

public interface IRepositorySelectionDialog {

    int open();
}
