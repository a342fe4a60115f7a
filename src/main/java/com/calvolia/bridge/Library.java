/*
 * Lets scripts load a Java class by name and call its initialize, dispose, processMessage and
 * processMessageEx methods by reflection through PlatformUtil2. load must succeed before the other
 * calls do anything: while library is null they leave slot base untouched. String array results
 * are copied into script arrays, and numeric results are parsed as ints with -1 as the fallback.
 */
package com.calvolia.bridge;

import com.b.a.b.JsArray;
import com.b.a.b.JsObject;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.engine.StringUtil;

/**
 * 库对象
 */
public class Library extends JsObject {
	public static final JsObject prototype = new JsObject(JsObject.OBJECT_PROTOTYPE)
		.addNative("init", 360002, 0)
		.addNative("load", 360001, 1)
		.addNative("processMessage", 360004, 2)
		.addNative("uninit", 360003, 0)
		.addNative("processMessageEx", 360005, 1);
	
	Object library = null;
	
	public Library() {
		super(prototype);
	}
	
	public void evalNative(int index, JsArray group, int base, int count) {
		switch (index) {
			case 360001: {
				load(group.getString(base+2));
				// The result reports only whether library ended up non-null.
				if (library != null) {
					group.set(base, true);
				} else {
					group.set(base, false);
				}
				break;
			}
			case 360002: {
				if (library != null) {
					Object res = PlatformUtil2.invokeMethod(library, "initialize", (Class[])null, (Object[])null);
					// A null result leaves slot base unset; otherwise its text is parsed as an
					// int, with -1 when it does not parse.
					if (res != null) {
						try {
							group.set(base, StringUtil.parseInt(String.valueOf(res), -1));
						} catch (Exception e) {
							group.set(base, -1);
						}
					}
				}
				
				break;
			}
			case 360003: {
				if (library != null) {
					Object res = PlatformUtil2.invokeMethod(library, "dispose", (Class[])null, (Object[])null);
					if (res != null) {
						try {
							group.set(base, StringUtil.parseInt(String.valueOf(res), -1));
						} catch (Exception e) {
							group.set(base, -1);
						}
					}
				}
				break;
			}
	
			case 360004: {
				int opCode = group.getInt(base+2);
				String inParamStr = group.getString(base+3);
				if (library != null) {
					// Looks up processMessage(int, String) and passes the op code and the string;
					// a null or empty String[] result returns null to the script, and a result
					// such as {"a","b"} becomes a two-element script array.
					String[] res = (String[]) PlatformUtil2.invokeMethod(library, "processMessage", new Class[]{Integer.TYPE, inParamStr.getClass()}, new Object[]{Integer.valueOf(PlatformUtil2.identityInt(opCode)), inParamStr});
					if (res != null && res.length > 0) {
						JsArray outParams = new JsArray();
						for (int i = 0; i < res.length; i++) {
							outParams.set(i, res[i]);
						}
						group.set(base, outParams);
					} else {
						group.set(base, null);
					}
				}
				break;
			}
	
			case 360005: {
				if (library != null) {
					// Every script argument is collected as a string; for example count 3 reads
					// slots base+2, base+3 and base+4.
					String[] inParamStr = new String[count];
					for (int i = base + 2, j = 0; j < inParamStr.length; i++, j++) {
						inParamStr[j] = group.getString(i);
					}
					
					// The String[] is wrapped in a String[][] so reflection receives it as the
					// single parameter rather than as separate arguments.
					String[] res = (String[]) PlatformUtil2.invokeMethod(library, "processMessageEx", new Class[]{inParamStr.getClass()}, new String[][]{inParamStr});
					if (res != null && res.length > 0) {
						JsArray outParams = new JsArray();
						for (int i = 0; i < res.length; i++) {
							outParams.set(i, res[i]);
						}
						group.set(base, outParams);
					} else {
						group.set(base, null);
					}
				}
				break;
			}
			default:
				super.evalNative(index, group, base, count);
		}
	}
	
	/**
	 * Builds the instance with a no-argument constructor and replaces any library already loaded.
	 */
	public void load(String main) {
		Class[] paramClasses = new Class[0];
		Object[] initArgs = new Object[0];
		Object res = PlatformUtil2.newInstanceByName(main, paramClasses, initArgs);
		library = res;
	}
	
	public String toString() {
		return "[object Library]";
	}
}
