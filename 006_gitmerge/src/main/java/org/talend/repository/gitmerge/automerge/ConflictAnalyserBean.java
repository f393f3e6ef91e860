package org.talend.repository.gitmerge.automerge;

import java.util.List;

import org.talend.repository.gitmerge.automerge.analyser.IConflictAnalyser;

/**
 * Holds one analyser with its id, the ids of the extractors it refers to, and a description. No
 * value is checked, and every field stays null until its setter runs.
 */
public class ConflictAnalyserBean {

	private String id;

	private List<String> extractorIDs;

	private IConflictAnalyser analyser;

	private String description;

	/**
	 * Getter for id.
	 *
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * Sets the id.
	 *
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Getter for extractorIDs.
	 *
	 * @return the extractorIDs
	 */
	public List<String> getExtractorIDs() {
		// Returns the same list object that was passed to setExtractorIDs, not a copy.
		return extractorIDs;
	}

	/**
	 * Sets the extractorIDs.
	 *
	 * @param extractorIDs the extractorIDs to set
	 */
	public void setExtractorIDs(List<String> extractorIDs) {
		// Stores the caller's list as it is. Later changes to that list appear through
		// getExtractorIDs. Null is accepted.
		this.extractorIDs = extractorIDs;
	}

	/**
	 * Getter for analyser.
	 *
	 * @return the analyser
	 */
	public IConflictAnalyser getAnalyser() {
		return analyser;
	}

	/**
	 * Sets the analyser.
	 *
	 * @param analyser the analyser to set
	 */
	public void setAnalyser(IConflictAnalyser analyser) {
		this.analyser = analyser;
	}

	/**
	 * Getter for description.
	 *
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the description.
	 *
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

}
