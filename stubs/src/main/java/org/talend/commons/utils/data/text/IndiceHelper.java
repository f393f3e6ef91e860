// Stand-in for the host's label helper: a label made unique among the labels in use by a number after it.
package org.talend.commons.utils.data.text;

import java.util.Collection;

public final class IndiceHelper {

    private IndiceHelper() {
    }

    /** The label itself when it is not in use, else the label followed by the first number that makes it unique. */
    public static String getIndexedLabel(String label, Collection<String> labelsInUse) {
        if (!labelsInUse.contains(label)) {
            return label;
        }
        int index = 1;
        while (labelsInUse.contains(label + index)) {
            index++;
        }
        return label + index;
    }
}
