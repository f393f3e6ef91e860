/*
 * Contract for one check whose validate call returns a boolean.
 */
package org.talend.repository.bigdataconfigurations.validator;

public interface IValidator {

    boolean validate();
}
