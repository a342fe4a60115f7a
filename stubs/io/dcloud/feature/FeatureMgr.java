// Stand-in for the embedded web-app runtime SDK (io.dcloud) class FeatureMgr: the native features
// the pages call. A page calls window.__dcloud.exec(feature, action, argumentsJson); "UI" is the
// native views (feature.ui.FontScope), any other name the IFeature registered for it with
// SDK.registerJsApi, whose script text is put into every page that loads. No boot plugins.
package io.dcloud.feature;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import io.dcloud.DHInterface.AbsMgr;
import io.dcloud.DHInterface.IBoot;
import io.dcloud.DHInterface.ICore;
import io.dcloud.DHInterface.IFeature;
import io.dcloud.DHInterface.IWebview;
import io.dcloud.adapter.util.Logger;
import io.dcloud.feature.ui.FontScope;

public class FeatureMgr extends AbsMgr {
	private static FeatureMgr instance;
	private static final Map<String, String> featureClasses = new LinkedHashMap<String, String>();
	private static final Map<String, String> featureScripts = new LinkedHashMap<String, String>();
	private final Map<String, IFeature> features = new HashMap<String, IFeature>();
	private final FontScope ui = new FontScope();

	public FeatureMgr(ICore core) {
		super(core);
		instance = this;
	}

	public static FeatureMgr getInstance() {
		return instance;
	}

	public static void register(String name, String className, String script) {
		featureClasses.put(name, className);
		featureScripts.put(name, script);
	}

	/** The registered features' script text, put into each page. */
	public static String scripts() {
		StringBuilder all = new StringBuilder();
		for (String s : featureScripts.values()) {
			all.append(s).append('\n');
		}
		return all.toString();
	}

	@Override
	public Object processEvent(MgrType mgrType, int event, Object args) {
		return event == 0 ? new HashMap<String, IBoot>() : null;
	}

	public String exec(IWebview webview, String name, String action, String argumentsJson) throws JSONException {
		JSONArray arguments = new JSONArray(argumentsJson == null || argumentsJson.isEmpty() ? "[]" : argumentsJson);
		if ("UI".equals(name)) {
			return ui.exec(webview, action, arguments);
		}
		IFeature feature = features.get(name);
		if (feature == null && featureClasses.containsKey(name)) {
			try {
				feature = (IFeature) Class.forName(featureClasses.get(name)).newInstance();
				feature.init(this, name);
				features.put(name, feature);
			} catch (Exception e) {
				Logger.w(e);
			}
		}
		if (feature == null) {
			return null;
		}
		String[] args = new String[arguments.length()];
		for (int i = 0; i < args.length; i++) {
			args[i] = arguments.isNull(i) ? null : arguments.optString(i);
		}
		return feature.execute(webview, action, args);
	}

	@Override
	public void dispose() {
		for (Map.Entry<String, IFeature> f : features.entrySet()) {
			f.getValue().dispose(f.getKey());
		}
		features.clear();
		instance = null;
	}
}
