package org.talend.repository.gitmerge.ui.compare.emf.edit;

import org.apache.commons.lang.StringUtils;
import org.talend.repository.gitmerge.automerge.info.IConflictInfo;

import us.monoid.json.JSONException;
import us.monoid.json.JSONObject;

/**
 * A JSON value of the left side (the properties of a component connection): the value of one key of a conflict is
 * set in, or removed from, the current left JSON, which is then written back.
 */
public abstract class Tcompv0JsonValueUpdate implements ITalendEmfValueUpdate {

    private static final String ROOT = "#document.root."; //$NON-NLS-1$

    private static final String TEXT = ".#text"; //$NON-NLS-1$

    /** Sets (or, with a null value, removes) the value at the key of the conflict, a dotted path in the JSON. */
    public void updateValue(IConflictInfo conflictInfo, String value) throws JSONException {
        String key = String.valueOf(conflictInfo.getKey());
        if (key.startsWith(ROOT)) {
            key = key.substring(ROOT.length());
        }
        if (key.endsWith(TEXT)) {
            key = key.substring(0, key.length() - TEXT.length());
        }
        String current = String.valueOf(getCurrentLeftModel());
        JSONObject json = StringUtils.isBlank(current) ? new JSONObject() : new JSONObject(current);
        String[] path = key.split("\\."); //$NON-NLS-1$
        JSONObject node = json;
        for (int i = 0; i < path.length - 1; i++) {
            JSONObject child = node.optJSONObject(path[i]);
            if (child == null) {
                if (value == null) {
                    return;
                }
                child = new JSONObject();
                node.put(path[i], child);
            }
            node = child;
        }
        if (value == null) {
            node.remove(path[path.length - 1]);
        } else {
            node.put(path[path.length - 1], value);
        }
        updateModel(json.toString());
    }
}
