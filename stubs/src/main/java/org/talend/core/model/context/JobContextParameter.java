// Stand-in for the host's context parameter of a job.
package org.talend.core.model.context;

import org.talend.core.model.process.IContextParameter;

public class JobContextParameter implements IContextParameter {

    private String name;

    private String value;

    private String type;

    private String source = "built-in"; //$NON-NLS-1$

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    public void setSource(String source) {
        this.source = source;
    }

    private String prompt;

    private boolean promptNeeded;

    @Override
    public String getPrompt() {
        return prompt;
    }

    @Override
    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    @Override
    public boolean isPromptNeeded() {
        return promptNeeded;
    }

    @Override
    public void setPromptNeeded(boolean promptNeeded) {
        this.promptNeeded = promptNeeded;
    }

    @Override
    public boolean sameAs(IContextParameter other) {
        return other != null && java.util.Objects.equals(name, other.getName())
                && java.util.Objects.equals(type, other.getType()) && java.util.Objects.equals(value, other.getValue())
                && java.util.Objects.equals(prompt, other.getPrompt()) && promptNeeded == other.isPromptNeeded();
    }

    @Override
    public IContextParameter clone() {
        JobContextParameter copy = new JobContextParameter();
        copy.setName(name);
        copy.setValue(value);
        copy.setType(type);
        copy.setSource(source);
        copy.setPrompt(prompt);
        copy.setPromptNeeded(promptNeeded);
        return copy;
    }
}
