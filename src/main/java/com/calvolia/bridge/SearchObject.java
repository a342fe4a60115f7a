/*
 * Exposes a search object to scripts. A shared native prototype maps the script names onComplete,
 * searchPosition, searchRoute, searchPositionInRegion and searchResult to numeric ids, and
 * evalNative switches on those ids. Each search call is forwarded as a named event to the
 * Dispatcher given at construction, with this object appended to the arguments. The handler can
 * then call fireCallback to run whatever function the script stored in onComplete.
 */
package com.calvolia.bridge;

import com.calvolia.callback.Dispatcher;
import com.calvolia.widget.SourceWrapper;
import com.b.a.b.JsFunction;
import com.b.a.b.JsObject;
import com.b.a.b.JsArray;

public class SearchObject extends JsObject {

	/**
	 * Property entries use -1 as the argument count; for onComplete, reads arrive in evalNative as
	 * 350001 and assignments as 350002, one id higher.
	 */
	public final static JsObject nativeProto = new JsObject(JsObject.OBJECT_PROTOTYPE)
			.addNative("onComplete", 350001, -1)
			.addNative("searchPosition",
					350003, 2).addNative(
					"searchRoute", 350004, 4)
			.addNative("searchPositionInRegion",
					350005, 4)
			.addNative("searchResult",
					350006, -1);

	public Dispatcher searchListener = null;

	protected JsFunction callback = null;

	private Object scriptObject = null;

	public SearchObject(Object mapObject) {
		super(nativeProto);

		__proto__ = nativeProto;
		// The engine's value becomes the script-side receiver: fireCallback passes it as this, and
		// a SourceWrapper listener also gets it in its value field.
		scriptObject = ScriptBridge.engine.processSrc((byte) 42, null,
				null, this, null);

		// For any other argument type searchListener stays null, so every search call does nothing
		// and searchResult returns nothing.
		if (mapObject instanceof Dispatcher) {
			searchListener = (Dispatcher) mapObject;

			if (searchListener instanceof SourceWrapper) {
				((SourceWrapper) searchListener).value = scriptObject;
			}
		}
	}

	@Override
	public void evalNative(int id, JsArray mg, int funcArgsPC, int resultPC) {
		// Results are written to slot funcArgsPC and script arguments are read from funcArgsPC + 2
		// onward, so searchPosition("a", "b") reads "a" at +2 and "b" at +3.
		switch (id) {
		// 构造
		case 350000:
			break;
		// onComplete 读取
		case 350001:
			mg.set(funcArgsPC, callback);
			break;
		// onComplete 赋值
		case 350002:
			// A null value clears the callback so fireCallback does nothing; any other value that
			// is not a JsFunction makes this cast throw ClassCastException.
			callback = (JsFunction) mg.getObject(funcArgsPC);
			break;
		// searchPosition
		case 350003:
			if (searchListener != null) {
				String resource1 = mg.getString(funcArgsPC + 2);
				String resource2 = mg.getString(funcArgsPC + 3);
				searchListener.dispatch(null, "searchPosition", -1,
						new Object[] { resource1, resource2, this });
			}
			break;
		// searchRoute
		case 350004:
			if (searchListener != null) {
				Object origin = mg.getObject(funcArgsPC + 2);
				Object destination = mg.getObject(funcArgsPC + 3);
				String mode = mg.getString(funcArgsPC + 4);
				String region = mg.getString(funcArgsPC + 5);
				searchListener.dispatch(null, "searchRoute", -1, new Object[] {
						origin, destination, mode, region, this });
			}
			break;
		// searchPositionInRegion
		case 350005:
			if (searchListener != null) {
				Object region = mg.getObject(funcArgsPC + 2);
				String category1 = mg.getString(funcArgsPC + 3);
				String category2 = mg.getString(funcArgsPC + 4);
				String category3 = mg.getString(funcArgsPC + 5);
				searchListener.dispatch(null, "searchPositionInRegion", -1,
						new Object[] { region, category1, category2, category3,
								this });
			}
			break;
		// searchResult
		case 350006:
			// Only a SourceWrapper listener can supply a model; otherwise the result slot is left
			// as it was.
			if (searchListener != null && searchListener instanceof SourceWrapper) {
				mg.set(funcArgsPC, ((SourceWrapper) searchListener).getModel());
			}
			break;
		default:
			super.evalNative(id, mg, funcArgsPC, resultPC);
			break;
		}
	}

	@Override
	public String toString() {
		return "[object Search]";
	}

	public void fireCallback() {
		// Builds a three-slot frame (receiver, this, callee) and starts invoke at index 1; does
		// nothing if no onComplete function was assigned.
		if (callback != null) {
			JsArray arguments = new JsArray();
			arguments.set(0, scriptObject);
			arguments.set(1, scriptObject); // this
			arguments.set(2, callback); // callee

			callback.invoke(arguments, 1, 0);
		}
	}
}
