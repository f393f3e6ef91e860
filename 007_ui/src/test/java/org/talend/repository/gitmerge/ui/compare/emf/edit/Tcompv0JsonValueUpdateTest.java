/*
 * Checks that setting a value under a conflict's key rewrites the left-side JSON string: the key's
 * segments between "#document.root" and "#text" name the path of nested objects. Missing objects
 * on that path are created, and a null value removes the key. The anonymous update reads its
 * current left model from the json field and writes each result back there, so every call works on
 * the previous one's output.
 */
package org.talend.repository.gitmerge.ui.compare.emf.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.talend.repository.gitmerge.automerge.info.DummyConflictInfo;

/**
 * A merged key of a connection's JSON properties written back into the left JSON.
 */
class Tcompv0JsonValueUpdateTest {

    /**
     * Not final: updateModel replaces it, and each assertion parses the latest value.
     */
    private String json = "{\"connection\":{\"jdbcUrl\":{\"storedValue\":\"jdbc:a\"}},\"other\":1}"; //$NON-NLS-1$

    private final Tcompv0JsonValueUpdate update = new Tcompv0JsonValueUpdate() {

        @Override
        public Object getOriginLeftModel() {
            return null;
        }

        @Override
        public Object getCurrentLeftModel() {
            return json;
        }

        @Override
        public Object getOriginRightModel() {
            return null;
        }

        @Override
        public Object getCurrentRightModel() {
            return null;
        }

        @Override
        public void updateModel(Object newValue) {
            // Stores the rewritten JSON so the next updateValue reads it as the current left
            // model.
            json = (String) newValue;
        }
    };

    /**
     * The conflict info carries only the key; nothing else in it is set.
     */
    private static DummyConflictInfo key(String key) {
        DummyConflictInfo info = new DummyConflictInfo();
        info.setKey(key);
        return info;
    }

    @Test
    void keyOfTheConflictIsSetOrRemovedInTheLeftJson() throws Exception {
        update.updateValue(key("#document.root.connection.jdbcUrl.storedValue.#text"), "jdbc:b"); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("jdbc:b", new us.monoid.json.JSONObject(json).getJSONObject("connection").getJSONObject("jdbcUrl") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                .getString("storedValue")); //$NON-NLS-1$
        // "user" is absent from the JSON, so the update creates it as an object holding
        // storedValue.
        update.updateValue(key("#document.root.connection.user.storedValue.#text"), "ada"); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("ada", new us.monoid.json.JSONObject(json).getJSONObject("connection").getJSONObject("user") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                .getString("storedValue")); //$NON-NLS-1$
        // A null value removes "other" from the root object.
        update.updateValue(key("#document.root.other.#text"), null); //$NON-NLS-1$
        assertEquals(false, new us.monoid.json.JSONObject(json).has("other")); //$NON-NLS-1$
        // Removing under a path that does not exist creates nothing and does not fail.
        update.updateValue(key("#document.root.missing.deep.#text"), null); //$NON-NLS-1$
        assertEquals(false, new us.monoid.json.JSONObject(json).has("missing")); //$NON-NLS-1$
    }
}
