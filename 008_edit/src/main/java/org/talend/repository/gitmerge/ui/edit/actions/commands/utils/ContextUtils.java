package org.talend.repository.gitmerge.ui.edit.actions.commands.utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.talend.core.model.context.link.ItemContextLink;
import org.talend.core.model.process.IContext;
import org.talend.core.model.process.IContextParameter;

/**
 * Context groups and parameters across the two versions of a job.
 */
public final class ContextUtils {

    private ContextUtils() {
    }

    /** Gives the parameter "to" the value, type and prompt of "from". */
    public static void copyGroupValue(IContextParameter to, IContextParameter from) {
        if (to == null || from == null) {
            return;
        }
        to.setValue(from.getValue());
        to.setType(from.getType());
        to.setPrompt(from.getPrompt());
        to.setPromptNeeded(from.isPromptNeeded());
    }

    /**
     * The parameter of the other group that has the id the local parameter has in the local item's context links
     * (so a renamed parameter is still found); null without links or without such a parameter.
     */
    public static IContextParameter findContextParameterById(IContext otherGroup, ItemContextLink otherLink,
            IContextParameter localParam, ItemContextLink selfLink) {
        if (otherGroup == null || otherLink == null || selfLink == null || localParam == null) {
            return null;
        }
        String id = findParameterLink(selfLink, "name", localParam.getName(), "id"); //$NON-NLS-1$ //$NON-NLS-2$
        if (id == null) {
            return null;
        }
        String otherName = findParameterLink(otherLink, "id", id, "name"); //$NON-NLS-1$ //$NON-NLS-2$
        return otherName == null ? null : otherGroup.getContextParameter(otherName);
    }

    /**
     * In the parameter links of the item's context links ({"links": [{"contextId", "parameterList": [{"name",
     * "id"}]}]}), the value of wanted of the first parameter link whose key has that value.
     */
    private static String findParameterLink(ItemContextLink link, String key, String value, String wanted) {
        JSONArray links = link.getLinks();
        for (int i = 0; i < links.length(); i++) {
            JSONArray params = links.getJSONObject(i).optJSONArray("parameterList"); //$NON-NLS-1$
            for (int j = 0; params != null && j < params.length(); j++) {
                JSONObject param = params.getJSONObject(j);
                if (value.equals(param.optString(key, null))) {
                    return param.optString(wanted, null);
                }
            }
        }
        return null;
    }

    /**
     * The local groups that the remote list also has (by name); those are taken out of the remote list, which keeps
     * the remote-only groups.
     */
    public static List<IContext> removeSameGroups(List<IContext> localGroups, List<IContext> remoteGroups) {
        List<IContext> same = new ArrayList<IContext>();
        for (IContext local : localGroups) {
            for (IContext remote : new ArrayList<IContext>(remoteGroups)) {
                if (local.getName().equals(remote.getName())) {
                    same.add(local);
                    remoteGroups.remove(remote);
                    break;
                }
            }
        }
        return same;
    }
}
