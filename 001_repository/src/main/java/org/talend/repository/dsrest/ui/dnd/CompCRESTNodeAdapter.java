package org.talend.repository.dsrest.ui.dnd;

import org.talend.core.model.process.INode;

/**
 * Configures a cREST component from a decoded OAS definition: the same endpoint, schema rows and comment as a
 * tRESTRequest, without the metadata tables, which only tRESTRequest manages.
 */
public class CompCRESTNodeAdapter extends CompTRESTRequestNodeAdapter {

    public CompCRESTNodeAdapter(INode node) {
        super(node);
    }
}
