/*
 * Wraps another EMF Compare matcher and, after it has run, adds submatches for differences inside
 * JSON text held in Connection compProperties and in TaggedValues tagged
 * "component.json.serialized". Each JSON pair goes through a JsonConflictExtractor, and each
 * conflict it reports becomes a synthetic Match. That Match's sides are business Context objects
 * labelled with a trimmed key and holding the value as their comment. A Tcompv0ContextAdapter on
 * each Match carries the conflict info, both connections, a shared rename map and an updater that
 * writes a new JSON string back to the left model. refineMatches walks the match tree depth-first,
 * newly added submatches included, guarded by a visited set.
 */
package org.talend.repository.gitmerge.ui.compare.emf.match;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.Monitor;
import org.eclipse.emf.compare.CompareFactory;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.Match;
import org.eclipse.emf.compare.match.eobject.IEObjectMatcher;
import org.eclipse.emf.ecore.EObject;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.model.metadata.builder.connection.Connection;
import org.talend.designer.business.model.business.BusinessFactory;
import org.talend.designer.business.model.business.Context;
import org.talend.repository.gitmerge.automerge.context.AutoMergeContext;
import org.talend.repository.gitmerge.automerge.context.IAutoMergeContext;
import org.talend.repository.gitmerge.automerge.extractor.JsonConflictExtractor;
import org.talend.repository.gitmerge.automerge.extractor.ModelSupplier;
import org.talend.repository.gitmerge.automerge.info.IConflictInfo;
import org.talend.repository.gitmerge.automerge.node.JsonConflictNode;
import org.talend.repository.gitmerge.enums.ENodeConflictType;
import org.talend.repository.gitmerge.exceptions.MergeException;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.talend.repository.gitmerge.ui.compare.emf.adapter.Tcompv0ContextAdapter;
import org.talend.repository.gitmerge.ui.compare.emf.edit.ITalendEmfValueUpdate;
import org.talend.repository.gitmerge.ui.compare.emf.edit.Tcompv0JsonValueUpdate;
import org.talend.repository.gitmerge.ui.items.talend.GeneralTalendConflictItem;
import org.talend.repository.gitmerge.utils.MergeUtils;
import org.talend.utils.security.StudioEncryption;

import orgomg.cwm.objectmodel.core.TaggedValue;

import us.monoid.json.JSONException;
import us.monoid.json.JSONObject;
import us.monoid.json.JSONTokener;

public class Tcompv0EObjectMatcher implements ITalendEmfEObjectMatcher {

    /**
     * Produces the base matches, which are then refined in place rather than replaced.
     */
    private IEObjectMatcher delegate;

    public Tcompv0EObjectMatcher(IEObjectMatcher delegate) {
        this.delegate = delegate;
    }

    public void createMatches(Comparison comparison, Iterator<? extends EObject> leftEObjects,
            Iterator<? extends EObject> rightEObjects, Iterator<? extends EObject> originEObjects, Monitor monitor) {
        // The delegate must fill comparison.getMatches() first, because refinement only walks
        // matches that already exist.
        delegate.createMatches(comparison, leftEObjects, rightEObjects, originEObjects, monitor);
        //after got the matches then specify more deep match for tcomp 0
        EList<Match> matches = comparison.getMatches();
        refineMatches(matches, new HashSet<>());
    }

    /**
     * Iterating over a snapshot keeps the loop independent of changes to the live EList. The
     * shared visited set ensures each match is refined at most once even if reached twice.
     */
    private void refineMatches(EList<Match> matches, Set<Object> visited) {
        if (matches == null || matches.isEmpty()) {
            return;
        }
        List<Match> matchesCopy = new LinkedList<>(matches);
        for (Match match : matchesCopy) {
            if (visited.contains(match)) {
                continue;
            } else {
                visited.add(match);
            }
            EObject left = match.getLeft();
            EObject right = match.getRight();
            EObject origin = match.getOrigin();
            // Both sides must be Connections; a missing origin is passed on as null.
            if (left instanceof Connection && right instanceof Connection) {
                Collection<Match> compPropMatches = createMatches4compProperties((Connection) left, (Connection) right,
                        (Connection) origin);
                if (compPropMatches != null && !compPropMatches.isEmpty()) {
                    match.getSubmatches().addAll(compPropMatches);
                }
            } else if (left instanceof TaggedValue && "component.json.serialized".equals(((TaggedValue) left).getTag())
                    && right instanceof TaggedValue
                    && "component.json.serialized".equals(((TaggedValue) right).getTag())) {
                // These strings are snapshots taken now, while the getCurrent methods below
                // re-read the TaggedValue on each call, so the updater can compare the value seen
                // at match time with the value at merge time.
                String leftStr = Optional.ofNullable((TaggedValue) left).map(c -> c.getValue()).orElse("");
                String rightStr = Optional.ofNullable((TaggedValue) right).map(c -> c.getValue()).orElse("");
                ITalendEmfValueUpdate updater = new Tcompv0JsonValueUpdate() {

                    @Override
                    public Object getOriginLeftModel() {
                        return leftStr;
                    }

                    @Override
                    public Object getCurrentLeftModel() {
                        return Optional.ofNullable((TaggedValue) left).map(c -> c.getValue()).orElse("");
                    }

                    @Override
                    public Object getOriginRightModel() {
                        return rightStr;
                    }

                    @Override
                    public Object getCurrentRightModel() {
                        return Optional.ofNullable((TaggedValue) right).map(c -> c.getValue()).orElse("");
                    }

                    @Override
                    public void updateModel(Object newValue) {
                        // Only the left TaggedValue is ever written; the right side is read-only
                        // here.
                        Optional.ofNullable((TaggedValue) left).ifPresent(t -> t.setValue((String) newValue));
                    }
                };
                // The owning Connections are found by climbing containers and may be null when the
                // TaggedValue has none.
                Collection<Match> compPropMatches = createMatches4Json(updater,
                        getConnection(left, new HashSet<>()), getConnection(right, new HashSet<>()), leftStr, rightStr);
                if (compPropMatches != null && !compPropMatches.isEmpty()) {
                    match.getSubmatches().addAll(compPropMatches);
                }
            }
            // Recursion reaches the synthetic matches just added too; their sides are Contexts, so
            // they gain nothing but are marked visited.
            refineMatches(match.getSubmatches(), visited);
        }
    }

    /**
     * Climbs eContainer until a Connection is found, or returns null when the chain ends or loops
     * back on itself.
     */
    private Connection getConnection(EObject obj, Set<Object> visited) {
        if (obj == null) {
            return null;
        }
        if (obj instanceof Connection) {
            return (Connection) obj;
        }
        if (visited.contains(obj)) {
            return null;
        }
        visited.add(obj);
        return getConnection(obj.eContainer(), visited);
    }

    /**
     * Same snapshot-versus-current updater pattern as the TaggedValue case, applied to the
     * compProperties string, with writes going to the left Connection only.
     */
    private Collection<Match> createMatches4compProperties(Connection left, Connection right, Connection origin) {
        String leftStr = Optional.ofNullable(left).map(c -> c.getCompProperties()).orElse("");
        String rightStr = Optional.ofNullable(right).map(c -> c.getCompProperties()).orElse("");
        ITalendEmfValueUpdate updater = new Tcompv0JsonValueUpdate() {

            @Override
            public Object getOriginLeftModel() {
                return leftStr;
            }

            @Override
            public Object getCurrentLeftModel() {
                return Optional.ofNullable(left).map(c -> c.getCompProperties()).orElse("");
            }

            @Override
            public Object getOriginRightModel() {
                return rightStr;
            }

            @Override
            public Object getCurrentRightModel() {
                return Optional.ofNullable(right).map(c -> c.getCompProperties()).orElse("");
            }

            @Override
            public void updateModel(Object newValue) {
                Optional.ofNullable(left).ifPresent(m -> m.setCompProperties((String) newValue));
            }
        };
        return createMatches4Json(updater, left, right, leftStr, rightStr);
    }

    /**
     * Returns null when the extractor reports no conflicts, or when any exception occurs, which is
     * reported first. Otherwise it returns new matches that are not yet attached to any parent.
     */
    private Collection<Match> createMatches4Json(ITalendEmfValueUpdate updater, Connection left, Connection right,  String leftStr, String rightStr) {
        try {
            // The encryption is handed to MergeUtils.isPasswordEquals so that the values of
            // password entries can be compared.
            StudioEncryption studioEncryption = StudioEncryption.getStudioEncryption(StudioEncryption.EncryptionKeyName.SYSTEM);
            Map<String, String> changedNameMap = new HashMap<String, String>();
            JsonConflictExtractor jsonConflictExtractor = new JsonConflictExtractor() {

                protected Object getLeftXml(IProgressMonitor monitor, IAutoMergeContext context,
                        AbstractConflictItem conflictItem, ConflictFile conflictFile) throws MergeException {
                    // The same changedNameMap instance goes to the extractor here and later to
                    // every adapter, so names the extractor records are visible to them.
                    return getLeftXml(monitor, context, conflictItem, conflictFile, changedNameMap);
                }

                protected Object getRightXml(IProgressMonitor monitor, IAutoMergeContext context,
                        AbstractConflictItem conflictItem, ConflictFile conflictFile) throws MergeException {
                    return getRightXml(monitor, context, conflictItem, conflictFile, changedNameMap);
                }

                protected Object loadLeftCompareModel(IProgressMonitor monitor, IAutoMergeContext context,
                        AbstractConflictItem conflictItem, ConflictFile conflictFile) throws MergeException {
                    try {
                        // A blank side becomes an empty JSONObject instead of failing to parse;
                        // malformed JSON becomes a MergeException, which the outer catch turns
                        // into a null result.
                        if (StringUtils.isBlank(leftStr)) {
                            return new JSONObject();
                        }
                        JSONTokener jt = new JSONTokener(leftStr);
                        return new JSONObject(jt);
                    } catch (JSONException e) {
                        throw new MergeException(e);
                    }
                }

                protected Object loadRightCompareModel(IProgressMonitor monitor, IAutoMergeContext context,
                        AbstractConflictItem conflictItem, ConflictFile conflictFile) throws MergeException {
                    try {
                        if (StringUtils.isBlank(rightStr)) {
                            return new JSONObject();
                        }
                        JSONTokener jt = new JSONTokener(rightStr);
                        return new JSONObject(jt);
                    } catch (JSONException e) {
                        throw new MergeException(e);
                    }
                }
            };

            // The extractor's API needs an item and a file, so fresh placeholders are linked
            // together and the supplier just returns that item.
            GeneralTalendConflictItem conflictItem = new GeneralTalendConflictItem();
            ConflictFile conflictFile = new ConflictFile();
            conflictItem.getConflictFiles().add(conflictFile);
            ModelSupplier<Object> modelSupplier = new ModelSupplier<Object>() {

                protected Object load() throws Exception {
                    return conflictItem;
                }

            };
            // Here this is the enclosing matcher, not the anonymous extractor, so the id is this
            // matcher class's canonical name.
            jsonConflictExtractor.setId(this.getClass().getCanonicalName());
            List<IConflictInfo> jsonConflictInfos = jsonConflictExtractor.extract(new NullProgressMonitor(),
                    new AutoMergeContext(), conflictItem, conflictFile, modelSupplier);
            if (jsonConflictInfos == null || jsonConflictInfos.isEmpty()) {
                return null;
            }
            List<Match> matches = new LinkedList<>();
            for (IConflictInfo jsonConflictInfo : jsonConflictInfos) {
                ENodeConflictType nodeConflictType = jsonConflictInfo.getNodeConflictType();
                //ignore if only password change
                if (nodeConflictType.hasLeft() && nodeConflictType.hasRight()
                        && MergeUtils.isPasswordEquals(jsonConflictInfo, studioEncryption)) {
                    continue;
                }
                // Normalises the extractor's path key; for example
                // "#document.root.main.schema.storedValue.#text" becomes
                // "main.schema.storedValue", which the next check then skips. A null key becomes
                // "".
                String key = (String) jsonConflictInfo.getKey();
                if (key == null) {
                    key = "";
                } else {
                    if (key.startsWith("#document.root.")) {
                        key = key.substring("#document.root.".length());
                    }
                    if (key.endsWith(".#text")) {
                        key = key.substring(0, key.length() - ".#text".length());
                    }
                }
                if ("main.schema.storedValue".equals(key)) { // ignore the schema sample value
                    continue;
                }
                // The adapter ties the synthetic match to its conflict info, both connections, the
                // shared rename map and the updater.
                Match newMatch = CompareFactory.eINSTANCE.createMatch();
                Tcompv0ContextAdapter ctxAdapter = new Tcompv0ContextAdapter(jsonConflictInfo, left, right, changedNameMap, updater);
                newMatch.eAdapters().add(ctxAdapter);
                matches.add(newMatch);

                // Each side the conflict type has gets a Context labelled with the key whose
                // comment is that node's value, or "" when the value is null.
                if (nodeConflictType.hasLeft()) {
                    Context leftEobj = BusinessFactory.eINSTANCE.createContext();
                    leftEobj.setLabel(key);
                    leftEobj.setComment(Optional.ofNullable(jsonConflictInfo.getLeftNode().getValue()).map(s -> s.toString()).orElse(""));
                    newMatch.setLeft(leftEobj);
                }
                if (nodeConflictType.hasRight()) {
                    Context rightEobj = BusinessFactory.eINSTANCE.createContext();
                    rightEobj.setLabel(key);
                    rightEobj.setComment(Optional.ofNullable(jsonConflictInfo.getRightNode().getValue()).map(s -> s.toString()).orElse(""));
                    newMatch.setRight(rightEobj);
                }

                String nodeContent = null;
                // For a one-sided conflict the comment is replaced by the DOM node's text content,
                // and the missing side gets an empty Context. For example, HAS_LEFT yields a right
                // Context labelled with the key and commented "", so both sides of the match are
                // non-null.
                if (ENodeConflictType.HAS_LEFT.equals(nodeConflictType)) {
                    nodeContent = ((JsonConflictNode) jsonConflictInfo.getLeftNode()).getDomNode().getTextContent();
                    ((Context) newMatch.getLeft()).setComment(nodeContent);

                    Context obj = BusinessFactory.eINSTANCE.createContext();
                    obj.setLabel(key);
                    obj.setComment("");
                    newMatch.setRight(obj);
                } else if (ENodeConflictType.HAS_RIGHT.equals(nodeConflictType)) {
                    nodeContent = ((JsonConflictNode) jsonConflictInfo.getRightNode()).getDomNode().getTextContent();
                    ((Context) newMatch.getRight()).setComment(nodeContent);

                    Context obj = BusinessFactory.eINSTANCE.createContext();
                    obj.setLabel(key);
                    obj.setComment("");
                    newMatch.setLeft(obj);
                }
            }
            return matches;
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
        
        return null;
    }

}
