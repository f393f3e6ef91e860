/*
 * Holds four maps from string keys to lists of strings, one per category: completions,
 * conversations, embeddings and rerank. They are exposed through plain getters and setters with no
 * copying or validation. ModelConfiguration merges the list values of all four maps into one set
 * and ignores the keys. Any map may be null and is then skipped.
 */
package org.talend.repository.remoteprovider.model;

import java.util.List;
import java.util.Map;

public class EnvironmentConfig {

    private Map<String, List<String>> completions;

    private Map<String, List<String>> conversations;

    private Map<String, List<String>> embeddings;

    private Map<String, List<String>> rerank;

    public Map<String, List<String>> getCompletions() {
        return completions;
    }

    public void setCompletions(Map<String, List<String>> completions) {
        this.completions = completions;
    }

    public Map<String, List<String>> getConversations() {
        return conversations;
    }

    public void setConversations(Map<String, List<String>> conversations) {
        this.conversations = conversations;
    }

    public Map<String, List<String>> getEmbeddings() {
        return embeddings;
    }

    public void setEmbeddings(Map<String, List<String>> embeddings) {
        this.embeddings = embeddings;
    }

    public Map<String, List<String>> getRerank() {
        return rerank;
    }

    public void setRerank(Map<String, List<String>> rerank) {
        this.rerank = rerank;
    }
}
