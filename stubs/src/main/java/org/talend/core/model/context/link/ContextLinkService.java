// Stand-in for the host's context link service: which items keep links to repository contexts, the name of the
// link file of an item in the project's .settings/links folder, reading link files and merging two versions of one.
package org.talend.core.model.context.link;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.properties.ConnectionItem;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.repository.utils.XmiResourceManager;
import org.talend.repository.ProjectManager;

public class ContextLinkService {

    private static final ContextLinkService INSTANCE = new ContextLinkService();

    public static ContextLinkService getInstance() {
        return INSTANCE;
    }

    /** Jobs and connections may use repository contexts, so they keep context links. */
    public boolean isSupportContextLink(Item item) {
        return item instanceof ProcessItem || item instanceof ConnectionItem;
    }

    public static String getLinkFileName(String itemId) {
        return itemId + ".link"; //$NON-NLS-1$
    }

    /** The links of a link file's content. */
    public ItemContextLink doLoadContextLinkFromFile(InputStream input) throws IOException {
        try (InputStream in = input) {
            return new ItemContextLink(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
    }

    /**
     * Writes the link file of the item (in the current project) from the other version's link file (when there is
     * one) and the links of the backup that the other version lacks, matched by context id.
     */
    public void mergeContextLink(Item item, ItemContextLink backup, InputStream otherVersion) throws PersistenceException {
        try {
            ItemContextLink merged = otherVersion == null ? null : doLoadContextLinkFromFile(otherVersion);
            if (merged == null) {
                merged = backup;
            } else if (backup != null) {
                Set<String> contextIds = new HashSet<>();
                for (int i = 0; i < merged.getLinks().length(); i++) {
                    contextIds.add(merged.getLinks().getJSONObject(i).optString("contextId")); //$NON-NLS-1$
                }
                JSONArray backupLinks = backup.getLinks();
                for (int i = 0; i < backupLinks.length(); i++) {
                    if (!contextIds.contains(backupLinks.getJSONObject(i).optString("contextId"))) { //$NON-NLS-1$
                        merged.getLinks().put(backupLinks.getJSONObject(i));
                    }
                }
            }
            if (merged == null) {
                return;
            }
            String id = item.getProperty().getId();
            merged.toJson().put("itemId", id); //$NON-NLS-1$
            File links = new File(XmiResourceManager.getProjectFolder(ProjectManager.getInstance().getCurrentProject()),
                    ".settings/links"); //$NON-NLS-1$
            links.mkdirs();
            Files.writeString(new File(links, getLinkFileName(id)).toPath(), merged.toJson().toString(2));
        } catch (IOException e) {
            throw new PersistenceException(e);
        }
    }
}
