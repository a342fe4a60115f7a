/*
 * Exposes an ID card parse to script: Start and ScanImage read their arguments from the groups
 * array and pass this object to PlatformUtil2. The outcome comes back through onResult, which
 * calls the stored script callback with the window captured when that callback was assigned.
 * GetImage returns whatever path was last stored with setIdCardPath.
 */
package com.calvolia.adapter.dhs;

import com.b.a.b.JsArray;
import com.b.a.b.JsFunction;
import com.b.a.b.JsObject;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.bridge.FileHelper;
import com.calvolia.bridge.ScriptBridge;
import com.calvolia.engine.StringUtil;

public class DHS_IDCardParser extends JsObject{

	// construction:
	public DHS_IDCardParser(){
		super(_PROTOTYPE);
	}
	
	// IDs
	public static final int ID_INIT_IDCARDPARSER 	= 620000;
	public static final int ID_START 				= 620001;
	public static final int ID_ONRESULT 			= 620002;
	public static final int ID_SET_ONRESULT		= 620003;
	public static final int ID_GETIMAGE            = 620004;
	public static final int ID_SCANIMAGE           = 620005;
	

	private String mIdCardPath;
	
	private Object window = null;
	private JsFunction mOnResult = null;
	
	public static final JsObject _PROTOTYPE = new JsObject(JsObject.OBJECT_PROTOTYPE)
	.addNative("Start", ID_START, 2)
	.addNative("ScanImage", ID_SCANIMAGE, 2)
	.addNative("OnResult", ID_ONRESULT, -1)
	.addNative("GetImage", ID_GETIMAGE, 0)
	;
	
    /**
     * Script arguments start at groups slot idx+2, and the return value is written to slot idx.
     * Ids not handled here go to JsObject.evalNative.
     */
    public void evalNative (final int id, final JsArray groups, final int idx,final int length){
        switch (id) {
            // start
            case ID_START:
            	// Only the first script argument, the type, is read for Start.
            	int aType = groups.getInt(idx+2);
            	PlatformUtil2.startIdCardParse(this,aType);
                break;
            case ID_SCANIMAGE:
                int cnaType = groups.getInt(idx+2);
                String cnaPath = groups.getString(idx+3);

                // map the script path to a local file path
                if (!StringUtil.isEmpty((Object) cnaPath)) {
                	cnaPath = FileHelper.resolvePath(cnaPath);
                }

                PlatformUtil2.startIdCardParseWithPath(this, cnaType, cnaPath);
                break;
            case ID_ONRESULT:
            	// onResult
            	groups.set(idx, mOnResult);
            	break;
            case ID_SET_ONRESULT:
            	// makeOnResult
            	this.window = ScriptBridge.engine.processSrc((byte) 42, null, null, this, null);
            	this.mOnResult = (JsFunction) groups.getObject(idx);
            	break;
            case ID_GETIMAGE:
            	groups.set(idx, getIdCardPath());
            	break;
            
            default:
                super.evalNative(id, groups, idx, length);
        }//end-switch
    }
    
    /**
     * Does nothing if no callback was assigned. Slots 0 and 1 carry the window, slot 2 the
     * function, and slots 3 and 4 the state and data; the final 2 given to call matches those two
     * arguments.
     */
    public void onResult(int pState, String pData) {
    	if (mOnResult != null) {
            JsArray mg = new JsArray();
            mg.set(0, window);
            mg.set(1, window);
            mg.set(2, mOnResult);
            mg.set(3, pState);
            mg.set(4, pData);
            mOnResult.call(mg, 1, 2);
    	}
    }

	/**
	 * Stays null until setIdCardPath is called.
	 */
	public String getIdCardPath() {
		return mIdCardPath;
	}

	public void setIdCardPath(String mIdCardPath) {
		this.mIdCardPath = mIdCardPath;
	}
}
