/*
 * Exposes one shared MessageHelper subclass instance, adding no behaviour of its own.
 */
package org.talend.repository.gitprovider;

import org.talend.repository.remoteprovider.MessageHelper;

public class GitMessageHelper extends MessageHelper {

    public static final GitMessageHelper INSTANCE = new GitMessageHelper();

}
