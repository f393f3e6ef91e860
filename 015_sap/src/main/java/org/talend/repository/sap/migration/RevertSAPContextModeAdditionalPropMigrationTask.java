/*
 * Migrates SAP connection items in context mode by replacing context references in their
 * additional properties with the values of the linked context's default context. execute loads the
 * latest version of the context item by its id and turns each property value into a parameter
 * name. It looks that name up with getContextParameterValue and overwrites the property when the
 * lookup returns a non-blank value. The item is saved only when at least one property changed.
 * Persistence errors are handed to ExceptionHandler and give FAILURE.
 */
package org.talend.repository.sap.migration;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.eclipse.emf.common.util.EList;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.context.ContextUtils;
import org.talend.core.model.metadata.builder.connection.AdditionalConnectionProperty;
import org.talend.core.model.metadata.builder.connection.SAPConnection;
import org.talend.core.model.migration.AbstractItemMigrationTask;
import org.talend.core.model.properties.ContextItem;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.SAPConnectionItem;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.model.utils.ContextParameterUtils;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.designer.core.model.utils.emf.talendfile.ContextParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.ContextType;
import org.talend.migration.IMigrationTask;

/**
 * Replaces context references in the additional properties of context-mode SAP connections with the values of the
 * default context.
 */
public class RevertSAPContextModeAdditionalPropMigrationTask extends AbstractItemMigrationTask {

    @Override
    public Date getOrder() {
        // The GregorianCalendar month is zero-based, so 11 is the twelfth month; this instant
        // places the task among the other migrations.
        GregorianCalendar gc = new GregorianCalendar(2023, 11, 7, 15, 0, 0);
        return gc.getTime(); // 2023-12-07 15:00:00
    }
    
    @Override
    public IMigrationTask.ExecutionResult execute(Item item) {
        if (!(item instanceof SAPConnectionItem)) {
            return IMigrationTask.ExecutionResult.NOTHING_TO_DO;
        }

        SAPConnectionItem sapItem = (SAPConnectionItem) item;
        SAPConnection sapConnection = (SAPConnection)sapItem.getConnection();

        EList<AdditionalConnectionProperty> additionalProperties = sapConnection.getAdditionalProperties();
        // Connections not in context mode, or with no additional properties, keep literal values,
        // so there is nothing to revert.
        if (!sapConnection.isContextMode() || additionalProperties == null || additionalProperties.isEmpty()) {
            return IMigrationTask.ExecutionResult.NOTHING_TO_DO;
        }
        
        ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        try {
            // If the context item with this id no longer exists, there are no values to copy, and
            // the properties are left as they are.
            IRepositoryViewObject contextObject = factory.getLastVersion(sapConnection.getContextId());
            if (contextObject == null) {
                return ExecutionResult.NOTHING_TO_DO;
            }
            boolean modified = false;
            // If the item found is not a ContextItem, modified stays false and the task returns
            // NOTHING_TO_DO without saving.
            Item contextItem = contextObject.getProperty().getItem();
            if (contextItem instanceof ContextItem) {
                ContextItem citem = (ContextItem) contextItem;
                ContextType context = ContextUtils.getContextTypeByName(citem, citem.getDefaultContext(), true);
                List<ContextParameterType> contextParameterList = context.getContextParameter();

                for (AdditionalConnectionProperty property : additionalProperties) {
                    // Null entries and blank values hold no reference to resolve, so they are
                    // skipped.
                    if (property == null || StringUtils.isBlank(property.getValue())) {
                        continue;
                    }

                    // The first lookup uses the name that ContextParameterUtils extracts from the
                    // stored value.
                    String paramName = ContextParameterUtils.getContextString(property.getValue());
                    String contextParamValue = getContextParameterValue(contextParameterList, paramName);
                    if (StringUtils.isBlank(contextParamValue)) {
                        // Falls back to stripping a literal "context." prefix when the first
                        // lookup finds nothing; for example, "context.host" becomes the name
                        // "host".
                        if(property.getValue().startsWith("context.")) {
                        	paramName = property.getValue().substring("context.".length());
                        	contextParamValue = getContextParameterValue(contextParameterList, paramName);
                        }
                    }                        
                    // A parameter whose default value is blank leaves the property unchanged, so
                    // that reference survives the migration.
                    if (StringUtils.isNotBlank(contextParamValue)) {
                        property.setValue(contextParamValue);
                        modified = true;
                    }
                }
            }            
            if (modified) {
                factory.save(item, new boolean[] { true });
                return IMigrationTask.ExecutionResult.SUCCESS_WITH_ALERT;
            }
            return IMigrationTask.ExecutionResult.NOTHING_TO_DO;
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
            return IMigrationTask.ExecutionResult.FAILURE;
        }
    }

    /**
     * Returns the value of the first parameter whose name equals paramName, so the first of any
     * duplicates wins; returns null when no parameter matches.
     */
    private String getContextParameterValue(List<ContextParameterType> contextParameterList, String paramName) {
        Optional<ContextParameterType> parameterOption = contextParameterList.stream()
                .filter(parameter -> paramName.equals(parameter.getName()))
                .findFirst();
        if (parameterOption.isPresent()) {
            ContextParameterType paramType = parameterOption.get();
            return paramType.getValue();
        }
        
        return null;

    }

}
