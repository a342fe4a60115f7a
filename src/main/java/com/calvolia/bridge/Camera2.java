/*
 * Exposes a camera object to scripts. The shared prototype maps script names to numeric ids, and
 * evalNative switches on those ids. It can start photo or video capture through
 * PlatformUtil2.invokeCapture, list supported sizes, and check settings. Setter cases store
 * photoSize, videoSize, quality, flashMode and videoFormat in fields that the next capture call
 * passes along, so settings must be made before capturing. Registering a callback also fetches
 * scriptHandler from the engine, which convert and invokeCallback then reuse.
 */
package com.calvolia.bridge;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.callback.Converter;
import com.calvolia.engine.StringUtil;
import com.b.a.b.JsArray;
import com.b.a.b.JsFunction;
import com.b.a.b.JsObject;

public class Camera2 extends JsObject implements Converter {
	/**
	 * Several names share one id, so photograph and captureImage run the same case, as do
	 * videoCapture and startVideoCapture. The last number is 0 for the capture and list calls, 1
	 * for the setters, and -1 for onPhotographEnd and photoQuality.
	 */
	public final static JsObject cameraPrototype = new JsObject(JsObject.OBJECT_PROTOTYPE)
			.addNative("photograph", 0x3A981, 0)
			.addNative("captureImage", 0x3A981, 0)
			.addNative("videoCapture", 0x3A982, 0)
			.addNative("startVideoCapture", 0x3A982, 0)
			.addNative("onPhotographEnd", 0x3A983, -1)
			.addNative("photoQuality", 0x3A985, -1)
			.addNative("enumSupportedSize", 0x3A987, 0)
			.addNative("setPhotoSize", 0x3A988, 1)
			.addNative("setCameraSize", 0x3A989, 1)
			.addNative("setQuality", 2400010, 1)
			.addNative("setVideoFormat", 0x3A98B, 1)
			.addNative("getCameras", 0x3A980, 0);

	private JsFunction callback = null;
	private Object scriptHandler = null;
	private String quality = null;
	private String photoSize = null;
	private String videoSize = null;

	/**
	 * Returned by photoQuality (0x3A985) and replaced by case 0x3A986, which also resets
	 * lastProperty.
	 */
	private String flashMode = "M";
	/**
	 * Sent as the third capture argument. It becomes photoSize only when setPhotoSize accepts a
	 * size, and goes back to photoQuality when flashMode changes.
	 */
	private String lastProperty = "photoQuality";
	private String videoFormat = PlatformInfo.videoType_mp4;
	private String videoOption = null;

	public Camera2() {
		super(cameraPrototype);
	}

	@Override
	public void evalNative(int i, JsArray v, int base, int n) {
		int code;
		switch (i) {
		case 0x3A980:
			// getCameras sets no result here.
			break;
		case 0x3A981:
			// The capture result is turned into text with String.valueOf and parsed; text that is
			// not an integer gives -1.
			try {
				code = Integer.parseInt(String
						.valueOf(PlatformUtil2.invokeCapture(this, "photograph",
								new String[] { photoSize, flashMode, lastProperty, quality })));
			} catch (NumberFormatException e) {
				e.printStackTrace();
				code = -1;
			}
			v.set(base, code);
			break;
		case 0x3A982:
			// Same as the photo path, but any exception, not only a parse failure, gives -1.
			try {
				code = Integer.parseInt(String
						.valueOf(PlatformUtil2.invokeCapture(this, "videoCapture",
								new String[] { videoSize, videoFormat, videoOption })));
			} catch (Exception e) {
				e.printStackTrace();
				code = -1;
			}
			v.set(base, code);
			break;
		case 0x3A983:
			v.set(base, callback);
			break;		
		case 0x3A984:
			// A fresh handler is requested before the function is stored, so each registration
			// replaces both scriptHandler and callback. An argument that is not a JsFunction makes
			// the cast throw.
			scriptHandler = ScriptBridge.engine.processSrc(
					(byte) 42, null, null, this,
					null);
			this.callback = (JsFunction) v.getObject(base);
			break;
		case 0x3A985:
			v.set(base, flashMode);
			break;
		case 0x3A986:
			flashMode = v.getString(base);
			lastProperty = "photoQuality";
			break;
		case 0x3A987:
			// The third argument chooses the list: 0 for camera sizes, 1 for video sizes, and
			// anything else returns null. A null array from the platform also returns null rather
			// than an empty list.
			double sizeKind = v.getNumber(base + 2);
			if(sizeKind==0.0){		
				String [] cameraSize = (String[]) PlatformUtil2.getCameraSizes();
				JsArray list = null;
				if(cameraSize!=null){
					list = new JsArray();
					for(int k=0;k<cameraSize.length;k++){
						list.set(list.size(),cameraSize[k]);
					}
				}
				v.set(base, list);
			}else if(sizeKind==1.0){
				String [] videoSize = (String[]) PlatformUtil2.getVideoSizes();
				JsArray list = null;
				if(videoSize!=null){
					list = new JsArray();
					for(int k=0;k<videoSize.length;k++){
						list.set(list.size(),videoSize[k]);
					}
				}
				v.set(base, list);
			}else{
				v.set(base, null);
			}
			break;
		case 0x3A988:
			// The size must contain * and match an entry of getCameraSizes exactly, so 640*480 is
			// kept only if that exact string is listed. Otherwise photoSize is cleared and false
			// is returned.
			photoSize = v.getString(base + 2);	
			int sep = photoSize.indexOf("*");	
			boolean flag ;
			// The label lets a match leave both the loop and the if at once, skipping the !flag
			// check.
			save:
			if(sep==-1){
				photoSize = null;
				flag = false;
			}else{
				String [] cameraSize = (String[]) PlatformUtil2.getCameraSizes();
				flag = false;
				for(int m=0;cameraSize!=null&&m<cameraSize.length;m++){
					if(photoSize.equals(cameraSize[m])){
						flag = true;
						lastProperty = "photoSize";
						break save;
					}
				}
				if(!flag){
					photoSize = null;
				}
			}
			v.set(base, flag);
			break;	
		case 0x3A989:
			boolean  sizeFlag = false;
			// Video sizes are checked only for shape, not against getVideoSizes: both sides of *
			// must pass isNumeric. So 320*240 is kept and 320*x is cleared. Without the SDK level
			// nothing is stored and false is returned.
			if(PlatformUtil2.isSdkAtLeast3()){
				videoSize = v.getString(base + 2);	
				sep = videoSize.indexOf("*");	
				if(sep==-1){
					videoSize = null;
					sizeFlag = false;
				}else{
					if(PlatformUtil2.isNumeric(videoSize.substring(0,sep))&&
					PlatformUtil2.isNumeric(videoSize.substring(sep+1))){
						sizeFlag = true;
					}else{
						sizeFlag = false;
						videoSize = null;
					}
				}
			}else{
				sizeFlag = false;
			}
			v.set(base, sizeFlag);
			break;	
		case 2400010:
			// Without the SDK level, quality is forced to 100 and false is returned. Otherwise an
			// integer is clamped to 1..100, so 150 becomes 100 and 0 becomes 1. A non-integer
			// resets quality to 100 and returns false.
			if (!PlatformUtil2.isSdkAtLeast8()) {
				quality = "100";
				v.set(base, false);
			} else {
				flag = false;
				String _quality = v.getObject(base + 2)
						.toString();
				try {
					if (StringUtil.isInteger(_quality)) {
						int num = StringUtil.toInt(_quality, 100);
						if (num < 1) {
							num = 1;
						} else if (num > 100) {
							num = 100;
						}
						quality = "" + num;
						flag = true;
					}
				} catch (NumberFormatException e) {

				}
				if (!flag) {
					quality = "100";
				}
				v.set(base, flag);
			}
			break;
		case 0x3A98B:
			String  _type = v.getString(base + 2).toLowerCase();	
			if(_type!=null){
				
				boolean  typeFlag;
				// Only values equal, after lower-casing, to videoType_3gp or videoType_mp4 are
				// stored. Any other value leaves videoFormat unchanged and returns false.
				if(_type.equals(PlatformInfo.videoType_3gp)||
						_type.equals(PlatformInfo.videoType_mp4)){
					videoFormat = _type;
					 typeFlag =true;
				
				}else{
					typeFlag = false;
				}
				v.set(base,typeFlag);
		  }		
			break;

		default:
			super.evalNative(i, v, base, n);
			break;
		}

	}

	@Override
	public Object convert(final Object value) {
		// Dispatch runs on a new thread, so convert returns null at once. It uses whatever
		// scriptHandler holds when the thread runs.
		new Thread() {
			@Override
			public void run() {
				ScriptBridge.dispatchCall(scriptHandler, Camera2.this,
						7, value);
			}
		}.start();
		return null;
	}
	public void invokeCallback(Object widthHeightScale){
		if (this.callback != null) {	
			// The handler goes at 0 and 1, the function at 2 and the value at 3. With base 1,
			// index 3 is base + 2, the slot where the methods here read their first argument.
			JsArray v = new JsArray();
			v.set(0, scriptHandler);
			v.set(1, scriptHandler);
			v.set(2, callback);
			v.set(3, widthHeightScale);
			callback.call(v, 1, 1);
		}
		
	}

	@Override
	public String toString() {
		return "[object Camera]";
	}
}
