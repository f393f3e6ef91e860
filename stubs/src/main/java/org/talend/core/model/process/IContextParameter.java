// Stand-in for the host's context parameter (a context variable of a job).
package org.talend.core.model.process;

public interface IContextParameter {

    String getName();

    void setName(String name);

    String getValue();

    void setValue(String value);

    String getType();

    void setType(String type);

    /** Where the parameter comes from: "built-in" or the id of the repository context item. */
    String getSource();

    void setSource(String source);

    String getPrompt();

    void setPrompt(String prompt);

    /** Whether the value is asked for when the job runs. */
    boolean isPromptNeeded();

    void setPromptNeeded(boolean promptNeeded);

    /** True when the two parameters have the same name, type, value and prompt. */
    boolean sameAs(IContextParameter other);

    IContextParameter clone();
}
