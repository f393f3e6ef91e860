/*
 * Writes two JSON reports of components into the workspace's report folder: a full list carrying a
 * technical flag, and a list of visible components only. generate builds both in memory from the
 * given components. For each file it then either overwrites the file or, when the file already
 * holds the same display version, merges the new rows into it by key and unions the
 * comma-separated brandings. Successive calls with different brandings therefore accumulate into
 * one file per version.
 */
package org.talend.repository.utils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.ResourcesPlugin;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.utils.VersionUtils;
import org.talend.core.model.components.IComponent;
import org.talend.core.ui.component.ComponentsFactoryProvider;

public class ComponentListJsonGenerator {

	private static org.apache.log4j.Logger log = Logger.getLogger(ComponentListJsonGenerator.class);

	/**
	 * Needs a running Eclipse workspace for the report path. A failure while writing the second
	 * file leaves the first one already rewritten.
	 */
	public static void generate(Collection<IComponent> components, String branding, boolean isEsbRouteFeatureAvailable)
			throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		List<ComponentInfo> infos = new ArrayList<>();
		List<VisibleComponentInfo> visibleComponentInfos = new ArrayList<>();
		String version = VersionUtils.getDisplayVersion();

		for (IComponent component : components) {
			// Without the route feature, cMap is left out of both lists, not only the visible one.
			if (!isEsbRouteFeatureAvailable) {
				// If ESB route feature is absent, then cMap is not available
				if ("cMap".equals(component.getName())) {
					continue;
				}
			}
			// A component hidden as a unified component is recorded as technical, which also keeps
			// it out of the visible list.
			boolean technical = component.isTechnical();
			if (!technical) {
				if (ComponentsFactoryProvider.getInstance().isHideUnifiedComponent(component)) {
					technical = true;
				}
			}
			ComponentInfo compInfo = new ComponentInfo(component.getDisplayName(), component.getOriginalFamilyName(),
					component.getPaletteType(), branding, technical);
			infos.add(compInfo);
			// 可见组件列表：仅非技术组件，且排除 STRUCTUREDSTREAMING
			if (!technical) {
				// A non-technical component with palette type STRUCTUREDSTREAMING lands in
				// componentListGeneric.json but not in componentList.json.
				if (!"STRUCTUREDSTREAMING".equals(component.getPaletteType())) {
					visibleComponentInfos.add(new VisibleComponentInfo(component.getDisplayName(),
							component.getOriginalFamilyName(), component.getPaletteType(), branding));
				}
			}
		}

		// 组件统计
		String comment = branding + "(" + infos.size() + ")";
		ComponentList incoming = new ComponentList(version, branding, comment, infos);
		// Labels take the form branding(count), so branding B with 12 visible components gives
		// B(12).
		String visibleComponentInfoscomment = branding + "(" + visibleComponentInfos.size() + ")";
		VisibleComponentList incomingvisibleComponentInfos = new VisibleComponentList(version, branding,
				visibleComponentInfoscomment, visibleComponentInfos);

		File file = new File(getReportFolder(), "componentListGeneric.json");
		File componentList = new File(getReportFolder(), "componentList.json");

		ComponentList existing = null;
		VisibleComponentList newexisting = null;
		// Both files are parsed before anything is written, so a file Jackson cannot map throws
		// here and leaves both reports untouched.
		if (file.exists()) {
			existing = mapper.readValue(file, ComponentList.class);
		}
		if (componentList.exists()) {
			newexisting = mapper.readValue(componentList, VisibleComponentList.class);
		}

		// A missing file or a different display version replaces the whole report and drops any
		// brandings merged earlier.
		if (existing == null || !existing.version.equals(incoming.version)) {
			// 直接覆盖
			mapper.writerWithDefaultPrettyPrinter().writeValue(file, incoming);
		} else {
			// 合并
			Set<String> brandings = new LinkedHashSet<>();
			// Global brandings A,B plus branding C give A,B,C. Plus B they stay A,B, because the
			// LinkedHashSet drops duplicates and keeps first-seen order.
			brandings.addAll(Arrays.asList(existing.brandings.split(",")));
			brandings.add(branding);
			String globalBrandings = String.join(",", brandings);
			ComponentList merged = mergeComponentList(existing, globalBrandings, incoming);
			mapper.writerWithDefaultPrettyPrinter().writeValue(file, merged);
		}
		if (newexisting == null || !newexisting.version.equals(incomingvisibleComponentInfos.version)) {
			// 直接覆盖
			mapper.writerWithDefaultPrettyPrinter().writeValue(componentList, incomingvisibleComponentInfos);
		} else {
			// 合并
			Set<String> brandings = new LinkedHashSet<>();
			brandings.addAll(Arrays.asList(newexisting.brandings.split(",")));
			brandings.add(branding);
			String globalBrandings = String.join(",", brandings);
			VisibleComponentList merged = mergeVisibleComponentList(newexisting, globalBrandings,
					incomingvisibleComponentInfos);
			mapper.writerWithDefaultPrettyPrinter().writeValue(componentList, merged);
		}
	}

	/**
	 * Existing rows enter the map first, so they keep their order and new incoming rows are
	 * appended after them. On a key clash, the existing row object has its brandings widened in
	 * place and keeps its other fields.
	 */
	public static ComponentList mergeComponentList(ComponentList existing, String GlobalBrandings,
			ComponentList incoming) {
		Map<String, ComponentInfo> mergedMap = new LinkedHashMap<>();

		// 放入已有组件
		for (ComponentInfo c : existing.components) {
			String key = buildKey(c);
			mergedMap.put(key, c);
		}

		for (ComponentInfo c : incoming.components) {
			String key = buildKey(c);
			if (!mergedMap.containsKey(key)) {
				mergedMap.put(key, c);
			} else {
				ComponentInfo old = mergedMap.get(key);
				// 只合并 brandings，不合并 version
				Set<String> brandings = new LinkedHashSet<>();
				brandings.addAll(Arrays.asList(old.brandings.split(",")));
				brandings.addAll(Arrays.asList(c.brandings.split(",")));
				old.brandings = String.join(",", brandings);
			}
		}

		// Version comes from existing, which generate only merges when it equals incoming.
		// Comments concatenate, so A(10) merged with B(12) gives A(10),B(12).
		return new ComponentList(existing.version, GlobalBrandings, existing.comment + "," + incoming.comment,
				new ArrayList<>(mergedMap.values()));
	}

	/**
	 * Same merge as mergeComponentList, but rows are keyed without the technical flag.
	 */
	public static VisibleComponentList mergeVisibleComponentList(VisibleComponentList existing, String GlobalBrandings,
			VisibleComponentList incoming) {
		Map<String, VisibleComponentInfo> mergedMap = new LinkedHashMap<>();

		// 放入已有组件
		for (VisibleComponentInfo c : existing.components) {
			String key = buildKeyVisible(c);
			mergedMap.put(key, c);
		}

		for (VisibleComponentInfo c : incoming.components) {
			String key = buildKeyVisible(c);
			if (!mergedMap.containsKey(key)) {
				mergedMap.put(key, c);
			} else {
				VisibleComponentInfo old = mergedMap.get(key);
				// 只合并 brandings，不合并 version
				Set<String> brandings = new LinkedHashSet<>();
				brandings.addAll(Arrays.asList(old.brandings.split(",")));
				brandings.addAll(Arrays.asList(c.brandings.split(",")));
				old.brandings = String.join(",", brandings);
			}
		}

		return new VisibleComponentList(existing.version, GlobalBrandings, existing.comment + "," + incoming.comment,
				new ArrayList<>(mergedMap.values()));
	}

	/**
	 * Because the flag is part of the key, a component whose technical value changes within one
	 * version appears twice, as n|f|p|false and as n|f|p|true.
	 */
	private static String buildKey(ComponentInfo c) {
		return c.componentName + "|" + c.family + "|" + c.paletteType + "|" + c.technical;
	}

	private static String buildKeyVisible(VisibleComponentInfo c) {
		return c.componentName + "|" + c.family + "|" + c.paletteType;
	}

	private static String getReportFolder() throws IOException {
		// The report path is the workspace root location with /report appended. Missing
		// directories are created here, and a creation failure is logged and rethrown.
		String s = ResourcesPlugin.getWorkspace().getRoot().getLocation().toString() + "/report";
		Path path = Paths.get(s);
		if (Files.notExists(path)) {
			try {
				Files.createDirectories(path);
			} catch (IOException e) {
				ExceptionHandler.log("Failed to create directory: " + path);
				throw e;
			}
		}
		return s;
	}
}
