package org.talend.repository.bigdataconfigurations.factory;

import org.talend.commons.i18n.MessagesCore;
import org.talend.repository.bigdataconfigurations.i18n.Messages;

/**
 * Gives the label of a type of big data configuration, as the messages of the plug-in name it
 * (key "BigdataConfigurationsRepositoryTranslator." and the type); a type without a label keeps its own name.
 */
public final class BigdataConfigurationsRepositoryTranslator {

    private static final String KEY_PREFIX = "BigdataConfigurationsRepositoryTranslator."; //$NON-NLS-1$

    private static final BigdataConfigurationsRepositoryTranslator INSTANCE = new BigdataConfigurationsRepositoryTranslator();

    private BigdataConfigurationsRepositoryTranslator() {
    }

    public static BigdataConfigurationsRepositoryTranslator getInstance() {
        return INSTANCE;
    }

    public String getLabel(String type) {
        String label = Messages.getString(KEY_PREFIX + type);
        if (label == null || label.startsWith(MessagesCore.KEY_NOT_FOUND_PREFIX)) {
            return type;
        }
        return label;
    }
}
