package org.talend.repository.bigdataconfigurations.validator;

/**
 * Passes when the value it was given holds at least one character.
 */
public class NonemptyValidator implements IValidator {

    private final String value;

    public NonemptyValidator(String value) {
        this.value = value;
    }

    @Override
    public boolean validate() {
        return value != null && !value.isEmpty();
    }
}
