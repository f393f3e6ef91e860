// Stand-in for the host's type of the compare tool of an svn project (the show-changes feature finds the tool of a
// storage through it); the svn part's tool implements it.
package org.talend.core.tis.showchanges.tool;

public interface ISvnCompareTool {
}
