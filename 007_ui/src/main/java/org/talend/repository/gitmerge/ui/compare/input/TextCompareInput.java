package org.talend.repository.gitmerge.ui.compare.input;

import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.compare.structuremergeviewer.IDiffContainer;

/**
 * The three versions of a text file in a compare editor (kind 3 is a change, 12 a conflict).
 */
public class TextCompareInput extends DiffNode {

    public TextCompareInput(IDiffContainer parent, int kind, ITypedElement ancestor, ITypedElement left, ITypedElement right) {
        super(parent, kind, ancestor, left, right);
    }
}
