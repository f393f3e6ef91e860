/*
 * Binds a JSON document with up to three environment sections (prod, stage and "qcs-int") to
 * EnvironmentConfig holders. getAllModels walks each present environment, then each of its
 * category maps, and unions every list element into one set.
 */
package org.talend.repository.remoteprovider.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Unknown JSON properties are dropped instead of failing deserialization, so extra sections are
 * simply not read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelConfiguration {

    private EnvironmentConfig prod;

    private EnvironmentConfig stage;

    /**
     * The hyphenated key is not a legal Java identifier, so the name is mapped explicitly.
     */
    @JsonProperty("qcs-int")
    private EnvironmentConfig qcsInt;

    public EnvironmentConfig getProd() {
        return prod;
    }

    public void setProd(EnvironmentConfig prod) {
        this.prod = prod;
    }

    public EnvironmentConfig getStage() {
        return stage;
    }

    public void setStage(EnvironmentConfig stage) {
        this.stage = stage;
    }

    public EnvironmentConfig getQcsInt() {
        return qcsInt;
    }

    public void setQcsInt(EnvironmentConfig qcsInt) {
        this.qcsInt = qcsInt;
    }

    /**
     * A new HashSet is built on each call, so a string listed under both prod completions and
     * stage rerank appears once, and null sections or maps leave the set empty.
     */
    public Set<String> getAllModels() {
        Set<String> models = new HashSet<>();
        addModels(models, prod);
        addModels(models, stage);
        addModels(models, qcsInt);
        return models;
    }

    private void addModels(Set<String> models, EnvironmentConfig env) {
        if (env == null)
            return;
        addMap(models, env.getCompletions());
        addMap(models, env.getConversations());
        addMap(models, env.getEmbeddings());
        addMap(models, env.getRerank());
    }

    private void addMap(Set<String> models, Map<String, List<String>> map) {
        if (map == null)
            return;
        map.values().forEach(models::addAll);
    }
}
