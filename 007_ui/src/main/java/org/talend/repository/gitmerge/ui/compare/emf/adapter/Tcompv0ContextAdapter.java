/*
 * Context adapter that lets the Tcompv0 diff engine and builder find conflict data through
 * Tcompv0EmfHelper. It stores conflict info, left and right connections, a string-to-string name
 * map and a value updater. All are set only in the constructor, and no setters exist. References
 * are stored without copying, so the caller keeps them in sync.
 */
package org.talend.repository.gitmerge.ui.compare.emf.adapter;

import java.util.Map;

import org.talend.core.model.metadata.builder.connection.Connection;
import org.talend.repository.gitmerge.automerge.info.IConflictInfo;
import org.talend.repository.gitmerge.ui.compare.emf.edit.ITalendEmfValueUpdate;

public class Tcompv0ContextAdapter extends AbsEmfCompareContextAdapter {

	private IConflictInfo conflictInfo;
	private Connection leftConn;
	private Connection rightConn;
	private Map<String, String> changedNameMap;
	private ITalendEmfValueUpdate updater;

	public Tcompv0ContextAdapter(IConflictInfo conflictInfo, Connection leftConn, Connection rightConn,
			Map<String, String> changedNameMap, 
			ITalendEmfValueUpdate updater) {
		super();
		this.conflictInfo = conflictInfo;
		this.leftConn = leftConn;
		this.rightConn = rightConn;
		this.changedNameMap = changedNameMap;
		this.updater = updater;
	}

	/**
	 * Must be non-null when attached, since Tcompv0DiffEngine reads the node conflict type from it
	 * without a null check.
	 */
	public IConflictInfo getConflictInfo() {
		return conflictInfo;
	}

	public Connection getLeftConnection() {
		return leftConn;
	}

	public Connection getRightConnection() {
		return rightConn;
	}

	/**
	 * Returns the same map instance passed in, so edits by any holder are shared.
	 */
	public Map<String, String> getChangedNameMap() {
		return changedNameMap;
	}

	public ITalendEmfValueUpdate getUpdater() {
		return updater;
	}

	
}
