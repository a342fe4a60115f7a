/*
 * Routes a callback delivered by id to the matching adapter. Each case checks that source has the
 * expected type, unpacks arg and calls that adapter's handler; any other id or type is ignored.
 * The ids match those the adapters pass to ScriptBridge.dispatchCall, such as 21 from DHS_APS and
 * 35 from DHS_ArcGis.callbackArcGis, and the method always returns null.
 */
package com.calvolia.adapter.dhs;

/**
 * 本类用于对外提供一些辅助的方法<br>
 */
public class AdapterDHS_Tools {
	public static Object executeFunction( Object defaultWindow,
			Object source,int id, Object arg)
	{
		switch (id) {
		case 25:
			if (source instanceof DHS_Gallery) {
				((DHS_Gallery) source).onPickImageFinished((String) arg);

			}
			break;
		case 27:
			if (source instanceof DHS_Senser) {
				((DHS_Senser) source).onChanged();
			}
			break;
		case 23:
			if (source instanceof DHS_STT) {
				// objs[0] must print as a whole number: "2" parses, but a Double 2.0 prints "2.0"
				// and Integer.parseInt throws.
				Object[] objs = (Object[]) arg;
				((DHS_STT) source).onResult(
						Integer.parseInt(String.valueOf(objs[0])),
						String.valueOf(objs[1]));
			}
			break;
		case 21:
			if (source instanceof DHS_APS) {
				((DHS_APS) source).onPush(arg);
			}
			break;
		case 22:
			if (source instanceof DHS_WIFI) {
				((DHS_WIFI) source).onScanComplete();
			}
			break;
		case 26:
			if (source instanceof DHS_Payment) {
				// arg holds the pay channel, result code, description and result data.
				Object[] objs = (Object[]) arg;
				((DHS_Payment) source).onCompleted(String.valueOf(objs[3]),
						Integer.parseInt(String.valueOf(objs[1])), String.valueOf(objs[2]), String.valueOf(objs[0]));
			}
			break;
		case 35:
			if (source instanceof DHS_ArcGis) {
				Object[] objs = (Object[]) arg;
				((DHS_ArcGis) source).onResult(String.valueOf(objs[0]),String.valueOf(objs[1]),String.valueOf(objs[2]),String.valueOf(objs[3]));
			}
			break;
		}

		return null;
	}
}
