// Stand-in for the host AI assistant's view of what the user works on: the focused input (e.g. a job's path).
package org.talend.studio.ai.assistant.extension.model;

public interface IFocusedItems {

    Object getInput();
}
