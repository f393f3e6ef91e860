/*
 * A check run through doValidate, together with its failure and success message texts.
 */
package org.talend.repository.bigdataconfigurations.validator;

public interface IValidatorEntry {

    boolean doValidate();

    String getFailMsg();

    String getSuccessfulMsg();
}
