// Stand-in for the host's context links of an item: the JSON content of its link file (the item id and, per link, the
// id of the repository context it uses, under "links").
package org.talend.core.model.context.link;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemContextLink {

    private final JSONObject json;

    public ItemContextLink(JSONObject json) {
        this.json = json;
    }

    public String getItemId() {
        return json.optString("itemId", null); //$NON-NLS-1$
    }

    public JSONArray getLinks() {
        if (!json.has("links")) { //$NON-NLS-1$
            json.put("links", new JSONArray()); //$NON-NLS-1$
        }
        return json.getJSONArray("links"); //$NON-NLS-1$
    }

    public JSONObject toJson() {
        return json;
    }
}
