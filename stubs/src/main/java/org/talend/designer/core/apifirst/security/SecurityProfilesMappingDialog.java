// Stand-in for the host's security profiles dialog: one row per security scheme of the contract with the name of the
// runtime profile it is bound to; OK stores the profiles and the bindings (on the node, or through the callbacks).
package org.talend.designer.core.apifirst.security;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.talend.core.model.process.INode;
import org.talend.apifirst.core.security.OpenApiSecuritySchemeTypeLabelProvider;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.security.SecurityScheme;

public class SecurityProfilesMappingDialog extends Dialog {

    private final INode node;

    private final OpenAPI openApi;

    private final String initialSchemeName;

    private final Consumer<List<RuntimeSecurityProfile>> profilesConsumer;

    private final Consumer<Map<String, String>> bindingsConsumer;

    private final Map<String, Text> profileTexts = new LinkedHashMap<>();

    public SecurityProfilesMappingDialog(Shell parent, INode node, OpenAPI openApi, String initialSchemeName) {
        this(parent, node, openApi, initialSchemeName,
                profiles -> node.setPropertyValue(ApiSecurityConfigurationService.PROFILES_PARAMETER,
                        ApiSecurityConfigurationService.profilesJson(node, profiles)),
                bindings -> node.setPropertyValue(ApiSecurityConfigurationService.BINDINGS_PARAMETER,
                        ApiSecurityConfigurationService.bindingsJson(node, bindings)));
    }

    public SecurityProfilesMappingDialog(Shell parent, INode node, OpenAPI openApi,
            Consumer<List<RuntimeSecurityProfile>> profilesConsumer, Consumer<Map<String, String>> bindingsConsumer) {
        this(parent, node, openApi, null, profilesConsumer, bindingsConsumer);
    }

    private SecurityProfilesMappingDialog(Shell parent, INode node, OpenAPI openApi, String initialSchemeName,
            Consumer<List<RuntimeSecurityProfile>> profilesConsumer, Consumer<Map<String, String>> bindingsConsumer) {
        super(parent);
        this.node = node;
        this.openApi = openApi;
        this.initialSchemeName = initialSchemeName;
        this.profilesConsumer = profilesConsumer;
        this.bindingsConsumer = bindingsConsumer;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Security profiles"); //$NON-NLS-1$
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(3, false));
        Map<String, String> bindings = ApiSecurityConfigurationService.loadBindings(node);
        Map<String, SecurityScheme> schemes = openApi == null || openApi.getComponents() == null
                || openApi.getComponents().getSecuritySchemes() == null ? Map.of()
                        : openApi.getComponents().getSecuritySchemes();
        for (Map.Entry<String, SecurityScheme> scheme : schemes.entrySet()) {
            new Label(area, SWT.NONE).setText(scheme.getKey());
            new Label(area, SWT.NONE).setText(OpenApiSecuritySchemeTypeLabelProvider.getLabel(scheme.getValue()));
            Text profile = new Text(area, SWT.BORDER);
            profile.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            profile.setText(bindings.getOrDefault(scheme.getKey(), "")); //$NON-NLS-1$
            if (scheme.getKey().equals(initialSchemeName)) {
                profile.setFocus();
            }
            profileTexts.put(scheme.getKey(), profile);
        }
        if (schemes.isEmpty()) {
            new Label(area, SWT.NONE).setText("The contract declares no security scheme."); //$NON-NLS-1$
        }
        return area;
    }

    @Override
    protected void okPressed() {
        Map<String, String> bindings = new LinkedHashMap<>();
        Map<String, RuntimeSecurityProfile> profiles = new LinkedHashMap<>();
        for (RuntimeSecurityProfile existing : ApiSecurityConfigurationService.loadProfiles(node)) {
            profiles.put(existing.getName(), existing);
        }
        for (Map.Entry<String, Text> entry : profileTexts.entrySet()) {
            String profile = entry.getValue().getText().trim();
            if (!profile.isEmpty()) {
                bindings.put(entry.getKey(), profile);
                SecurityScheme scheme = openApi.getComponents().getSecuritySchemes().get(entry.getKey());
                profiles.putIfAbsent(profile,
                        new RuntimeSecurityProfile(profile, OpenApiSecuritySchemeTypeLabelProvider.getLabel(scheme)));
            }
        }
        profilesConsumer.accept(new ArrayList<>(profiles.values()));
        bindingsConsumer.accept(bindings);
        super.okPressed();
    }
}
