package org.talend.repository.model.api;

import java.time.ZonedDateTime;

/**
 * One API definition listed by the API Designer service: its id, name, path, owner and last modification.
 */
public class APIDefinition {

    private final String id;

    private final String name;

    private final String path;

    private final Owner owner;

    private final ZonedDateTime lastModified;

    public APIDefinition(String id, String name, String path, Owner owner, ZonedDateTime lastModified) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.owner = owner;
        this.lastModified = lastModified;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public Owner getOwner() {
        return owner;
    }

    public ZonedDateTime getLastModified() {
        return lastModified;
    }

    /**
     * The user who owns an API definition.
     */
    public static class Owner {

        private final String name;

        public Owner(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
