// Stand-in for the host's item digest (integrity check of items it exports and imports): for the items of the
// handler's types, the SHA-256 of the item as stored (its property and contents in XMI).
package org.talend.core.tis.handler.item;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HexFormat;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.utils.XmiResourceManager;

public abstract class RepositoryTypesDigestHandler {

    protected abstract ERepositoryObjectType[] getRepositoryTypes();

    public boolean isHandled(Item item) {
        return item != null && Arrays.asList(getRepositoryTypes()).contains(ERepositoryObjectType.getItemType(item));
    }

    /** The digest of the item, or null when the item is not of this handler's types. */
    public String digest(Item item) throws IOException {
        if (!isHandled(item)) {
            return null;
        }
        XMIResourceImpl resource = new XMIResourceImpl(URI.createURI("digest.xmi")); //$NON-NLS-1$
        resource.getContents().add(EcoreUtil.copy(item.getProperty()));
        for (org.eclipse.emf.ecore.EObject content : XmiResourceManager.getContents(item)) {
            resource.getContents().add(EcoreUtil.copy(content));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        resource.save(out, null);
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(out.toByteArray())); //$NON-NLS-1$
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
