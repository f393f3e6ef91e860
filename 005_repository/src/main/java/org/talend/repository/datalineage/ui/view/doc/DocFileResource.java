/*
 * Collects the URLs of the files written for one documentation under a name: a top-level list and
 * named groups kept in the order they were first added. Both lists only grow, and the getters
 * return the live collections.
 */
package org.talend.repository.datalineage.ui.view.doc;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The files of one exported documentation: the pages at the top, and groups of files such as its pictures.
 */
public class DocFileResource {

    private final String name;

    private final List<URL> resources = new ArrayList<URL>();

    private final Map<String, List<URL>> groups = new LinkedHashMap<String, List<URL>>();

    public DocFileResource(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addResources(List<URL> urls) {
        resources.addAll(urls);
    }

    /**
     * A group's list is created the first time its name is used; repeated URLs are kept, since
     * these are lists.
     */
    public void addResources(String group, List<URL> urls) {
        List<URL> list = groups.get(group);
        if (list == null) {
            list = new ArrayList<URL>();
            groups.put(group, list);
        }
        list.addAll(urls);
    }

    public List<URL> getResources() {
        return resources;
    }

    public Map<String, List<URL>> getGroups() {
        return groups;
    }
}
