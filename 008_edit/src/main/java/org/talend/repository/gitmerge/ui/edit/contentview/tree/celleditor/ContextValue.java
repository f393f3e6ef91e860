package org.talend.repository.gitmerge.ui.edit.contentview.tree.celleditor;

/**
 * Holds a context parameter's value, prompt flag and prompt text for editing. Fields stay null or
 * false until set.
 */
public class ContextValue {

    private String value;

    private boolean needPrompt;

    private String prompt;

    public ContextValue() {
    }

    /**
     * Getter for value.
     * 
     * @return the value
     */
    public String getValue() {
        return this.value;
    }

    /**
     * Sets the value.
     * 
     * @param value the value to set
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Getter for needPrompt.
     * 
     * @return the needPrompt
     */
    public boolean isNeedPrompt() {
        return this.needPrompt;
    }

    /**
     * Sets the needPrompt.
     * 
     * @param needPrompt the needPrompt to set
     */
    public void setNeedPrompt(boolean needPrompt) {
        this.needPrompt = needPrompt;
    }

    /**
     * Getter for prompt.
     * 
     * @return the prompt
     */
    public String getPrompt() {
        return this.prompt;
    }

    /**
     * Sets the prompt.
     * 
     * @param prompt the prompt to set
     */
    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Falls back to Object's identity string, so the value and prompt never appear in the
        // output.
        return super.toString();
    }

}
