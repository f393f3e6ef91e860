// Stand-in for the host's contract diff: compares two contracts operation by operation and rates each change.
package org.talend.apifirst.core.diff;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.talend.apifirst.core.model.OperationKey;
import org.talend.apifirst.core.utils.OpenApiUtils;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.Operation;
import io.swagger.v3.oas.models.parameters.Parameter;

public class OpenApiDiffService {

    /**
     * One entry per operation of either contract: the old one may be null (everything is new).
     */
    public List<ApiDiffEntry> diff(OpenAPI oldApi, OpenAPI newApi) {
        Map<OperationKey, Operation> oldOps = OpenApiUtils.getApiOperations(oldApi);
        Map<OperationKey, Operation> newOps = OpenApiUtils.getApiOperations(newApi);
        Set<OperationKey> keys = new LinkedHashSet<>(newOps.keySet());
        keys.addAll(oldOps.keySet());
        List<ApiDiffEntry> entries = new ArrayList<>();
        for (OperationKey key : keys) {
            Operation before = oldOps.get(key);
            Operation after = newOps.get(key);
            if (before == null) {
                entries.add(new ApiDiffEntry(key, DiffStatus.NEW, ChangeImpact.NON_BREAKING, List.of("Operation added"))); //$NON-NLS-1$
            } else if (after == null) {
                entries.add(new ApiDiffEntry(key, DiffStatus.REMOVED, ChangeImpact.BREAKING, List.of("Operation removed"))); //$NON-NLS-1$
            } else if (before.equals(after)) {
                entries.add(new ApiDiffEntry(key, DiffStatus.SAME, ChangeImpact.NONE, List.of()));
            } else {
                entries.add(compare(key, before, after));
            }
        }
        return entries;
    }

    private ApiDiffEntry compare(OperationKey key, Operation before, Operation after) {
        List<String> reasons = new ArrayList<>();
        ChangeImpact impact = ChangeImpact.DOC_ONLY;
        for (Parameter p : params(after)) {
            Parameter old = find(params(before), p);
            if (old == null) {
                boolean required = Boolean.TRUE.equals(p.getRequired());
                reasons.add((required ? "Required" : "Optional") + " parameter added: " + p.getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                impact = worst(impact, required ? ChangeImpact.BREAKING : ChangeImpact.NON_BREAKING);
            } else if (!Boolean.TRUE.equals(old.getRequired()) && Boolean.TRUE.equals(p.getRequired())) {
                reasons.add("Parameter became required: " + p.getName()); //$NON-NLS-1$
                impact = worst(impact, ChangeImpact.BREAKING);
            } else if (!Objects.equals(old.getSchema(), p.getSchema())) {
                reasons.add("Parameter type changed: " + p.getName()); //$NON-NLS-1$
                impact = worst(impact, ChangeImpact.BREAKING);
            }
        }
        for (Parameter p : params(before)) {
            if (find(params(after), p) == null) {
                reasons.add("Parameter removed: " + p.getName()); //$NON-NLS-1$
                impact = worst(impact, ChangeImpact.BREAKING);
            }
        }
        if (!Objects.equals(before.getRequestBody(), after.getRequestBody())) {
            reasons.add("Request body changed"); //$NON-NLS-1$
            impact = worst(impact, ChangeImpact.UNKNOWN);
        }
        if (!Objects.equals(before.getResponses(), after.getResponses())) {
            boolean removed = before.getResponses() != null && (after.getResponses() == null
                    || !after.getResponses().keySet().containsAll(before.getResponses().keySet()));
            reasons.add(removed ? "Response removed" : "Responses changed"); //$NON-NLS-1$ //$NON-NLS-2$
            impact = worst(impact, removed ? ChangeImpact.BREAKING : ChangeImpact.UNKNOWN);
        }
        if (!Objects.equals(before.getSecurity(), after.getSecurity())) {
            reasons.add("Security changed"); //$NON-NLS-1$
            impact = worst(impact, ChangeImpact.BREAKING);
        }
        if (!Objects.equals(before.getOperationId(), after.getOperationId())) {
            reasons.add("Operation id changed"); //$NON-NLS-1$
            impact = worst(impact, ChangeImpact.NON_BREAKING);
        }
        if (impact == ChangeImpact.DOC_ONLY) {
            reasons.add("Documentation changed"); //$NON-NLS-1$
        }
        return new ApiDiffEntry(key, DiffStatus.UPDATED, impact, reasons);
    }

    private static List<Parameter> params(Operation operation) {
        return operation.getParameters() == null ? List.of() : operation.getParameters();
    }

    private static Parameter find(List<Parameter> params, Parameter wanted) {
        for (Parameter p : params) {
            if (Objects.equals(p.getName(), wanted.getName()) && Objects.equals(p.getIn(), wanted.getIn())) {
                return p;
            }
        }
        return null;
    }

    private static ChangeImpact worst(ChangeImpact a, ChangeImpact b) {
        return rank(a) >= rank(b) ? a : b;
    }

    private static int rank(ChangeImpact impact) {
        switch (impact) {
        case BREAKING:
            return 4;
        case UNKNOWN:
            return 3;
        case NON_BREAKING:
            return 2;
        case DOC_ONLY:
            return 1;
        default:
            return 0;
        }
    }
}
