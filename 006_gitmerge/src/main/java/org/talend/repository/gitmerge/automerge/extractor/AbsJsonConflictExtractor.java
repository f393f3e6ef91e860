/*
 * Treats version files as JSON. Each side is read lazily into a JSONObject through the
 * compare-model caches, and a side whose version is missing becomes an empty JSON object. The
 * getLeftXml and getRightXml hooks convert those objects to XML, and the merged JSONObject is
 * written back pretty-printed to the self-version file. Conflict infos built here wrap their left
 * and right nodes as JSON nodes.
 */
package org.talend.repository.gitmerge.automerge.extractor;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.repository.gitmerge.automerge.context.IAutoMergeContext;
import org.talend.repository.gitmerge.automerge.info.ConflictInfoBuilder;
import org.talend.repository.gitmerge.automerge.info.JsonConflictInfo;
import org.talend.repository.gitmerge.automerge.node.IConflictNode;
import org.talend.repository.gitmerge.automerge.node.JsonConflictNode;
import org.talend.repository.gitmerge.exceptions.MergeException;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.talend.repository.gitmerge.utils.MergeUtils;

import us.monoid.json.JSONObject;

public abstract class AbsJsonConflictExtractor extends AbsXmlConflictExtractor implements IJsonConflictExtractor {

    /**
     * Reads the self file line by line in getCharset and rejoins the lines with a newline, so CRLF
     * endings become LF and the text always ends in a newline before parsing. For example, a
     * two-line file becomes two lines each followed by a newline. Read or parse failures surface
     * as MergeException.
     */
    @Override
    protected Object loadModel(IProgressMonitor monitor, IAutoMergeContext context, AbstractConflictItem conflictItem,
            ConflictFile conflictFile) throws MergeException {
        if (conflictFile.hasSelfVersion()) {
            try {
                StringBuilder strBuilder = new StringBuilder();
                try (Stream<String> lines = Files.lines(conflictFile.getSelfVersionFile().toPath(), getCharset())) {
                    lines.forEach((line) -> strBuilder.append(line).append("\n"));
                }
                return new JSONObject(strBuilder.toString());
            } catch (Throwable t) {
                if (t instanceof MergeException) {
                    throw (MergeException) t;
                }
                throw new MergeException(t);
            }
        }
        // A missing self version gives an empty object instead of an error.
        return new JSONObject();
    }

    @Override
    protected void saveModel(IProgressMonitor monitor, IAutoMergeContext context, AbstractConflictItem conflictItem,
            ConflictFile conflictFile, Object model) throws MergeException {
        // The model must be a JSONObject; anything else fails the cast and is wrapped in a
        // MergeException.
        try {
            ObjectMapper om = new ObjectMapper();
            // Jackson re-parses the JSON text only to produce pretty-printed output, which
            // overwrites the self-version file.
            JsonNode json = om.readTree(((JSONObject) model).toString());
            om.writerWithDefaultPrettyPrinter().writeValue(conflictFile.getSelfVersionFile(), json);
        } catch (Throwable t) {
            if (t instanceof MergeException) {
                throw (MergeException) t;
            }
            throw new MergeException(t);
        }
    }

    /**
     * Parses the self file again, so the left comparison model is a separate object from the one
     * loadModel returns, and edits to the merged model do not reach it.
     */
    @Override
    protected Object loadLeftCompareModel(IProgressMonitor monitor, IAutoMergeContext context,
            AbstractConflictItem conflictItem, ConflictFile conflictFile) throws MergeException {
        if (conflictFile.hasSelfVersion()) {
            try {
                StringBuilder strBuilder = new StringBuilder();
                try (Stream<String> lines = Files.lines(conflictFile.getSelfVersionFile().toPath(), getCharset())) {
                    lines.forEach((line) -> strBuilder.append(line).append("\n"));
                }
                return new JSONObject(strBuilder.toString());
            } catch (Throwable t) {
                if (t instanceof MergeException) {
                    throw (MergeException) t;
                }
                throw new MergeException(t);
            }
        }
        return new JSONObject();
    }

    /**
     * Same as the left side but reads the other version, giving an empty object when that version
     * is absent.
     */
    @Override
    protected Object loadRightCompareModel(IProgressMonitor monitor, IAutoMergeContext context,
            AbstractConflictItem conflictItem, ConflictFile conflictFile) throws MergeException {
        if (conflictFile.hasTheirVersion()) {
            try {
                StringBuilder strBuilder = new StringBuilder();
                try (Stream<String> lines = Files.lines(conflictFile.getOthersVersionFile().toPath(), getCharset())) {
                    lines.forEach((line) -> strBuilder.append(line).append("\n"));
                }
                return new JSONObject(strBuilder.toString());
            } catch (Throwable t) {
                if (t instanceof MergeException) {
                    throw (MergeException) t;
                }
                throw new MergeException(t);
            }
        }
        return new JSONObject();
    }

    /**
     * Delegates with a new empty changedNameMap that the caller never sees.
     */
    @Override
    protected Object getLeftXml(IProgressMonitor monitor, IAutoMergeContext context, AbstractConflictItem conflictItem,
            ConflictFile conflictFile) throws MergeException {
        return getLeftXml(monitor, context, conflictItem, conflictFile, new HashMap<>());
    }

    /**
     * Uses the cached left supplier, so one supplier serves each conflict file. A null model
     * yields createEmptyDocument instead of a conversion. Non-MergeException failures are wrapped.
     */
    protected Object getLeftXml(IProgressMonitor monitor, IAutoMergeContext context, AbstractConflictItem conflictItem,
            ConflictFile conflictFile, Map<String, String> changedNameMap) throws MergeException {
        try {
            ModelSupplier<Object> leftCompareModelSupplier = leftCompareModelSupplier(context, conflictItem, conflictFile);
            Object leftModel = null;
            if (leftCompareModelSupplier != null) {
                leftModel = leftCompareModelSupplier.get();
            }
            if (leftModel == null) {
                return createEmptyDocument();
            }
            return MergeUtils.convert2Xml(leftModel, changedNameMap);
        } catch (Throwable t) {
            if (t instanceof MergeException) {
                throw (MergeException) t;
            }
            throw new MergeException(t);
        }
    }

    @Override
    protected Object getRightXml(IProgressMonitor monitor, IAutoMergeContext context, AbstractConflictItem conflictItem,
            ConflictFile conflictFile) throws MergeException {
        return getRightXml(monitor, context, conflictItem, conflictFile, new HashMap<>());
    }

    /**
     * Mirror of the left overload for the other version, through the right supplier cache.
     */
    protected Object getRightXml(IProgressMonitor monitor, IAutoMergeContext context, AbstractConflictItem conflictItem,
            ConflictFile conflictFile, Map<String, String> changedNameMap) throws MergeException {
        try {
            ModelSupplier<Object> rightCompareModelSupplier = rightCompareModelSupplier(context, conflictItem, conflictFile);
            Object rightModel = null;
            if (rightCompareModelSupplier != null) {
                rightModel = rightCompareModelSupplier.get();
            }
            if (rightModel == null) {
                return createEmptyDocument();
            }
            return MergeUtils.convert2Xml(rightModel, changedNameMap);
        } catch (Throwable t) {
            if (t instanceof MergeException) {
                throw (MergeException) t;
            }
            throw new MergeException(t);
        }
    }

    /**
     * Wraps any node set on the info in a JsonConflictNode, so callers can pass plain nodes.
     */
    @Override
    protected ConflictInfoBuilder createConflictInfoBuilder() {
        ConflictInfoBuilder builder = super.createConflictInfoBuilder();
        builder.customizedConflictInfo(new JsonConflictInfo() {

            @Override
            public void setLeftNode(IConflictNode leftNode) {
                super.setLeftNode(new JsonConflictNode(leftNode));
            }

            @Override
            public void setRightNode(IConflictNode rightNode) {
                super.setRightNode(new JsonConflictNode(rightNode));
            }
        });
        return builder;
    }

}
