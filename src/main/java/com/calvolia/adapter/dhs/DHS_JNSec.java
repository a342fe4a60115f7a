/*
 * Script-facing singleton whose getParam call passes its first argument, read from groups slot
 * idx+2, to PlatformUtil2.getJNSecParam and writes the returned value to slot idx.
 */
package com.calvolia.adapter.dhs;

import com.b.a.b.JsArray;
import com.b.a.b.JsObject;
import com.calvolia.adapter.PlatformUtil2;

public class DHS_JNSec extends JsObject {

    // construction:
    private static DHS_JNSec instance = null;

    /**
     * Creates the shared instance on the first call and returns that same one afterwards; the
     * constructor stays public.
     */
    public static DHS_JNSec getInstance(){
        if(instance == null){
            instance = new DHS_JNSec();
        }
        return instance;
    }
    public DHS_JNSec(){
        super(_PROTOTYPE);
    }

    // ids:
    public static final int ID_INIT_JNSec 	= 820000;
    public static final int ID_GetParam	= 820001;


    public static final JsObject _PROTOTYPE = new JsObject(JsObject.OBJECT_PROTOTYPE)
          .addNative ("getParam", ID_GetParam, 4)
    ;


    public void evalNative (final int id, final JsArray groups, final int idx, final  int length){
    	
        switch (id) {

            case ID_GetParam:
                groups.set(idx, PlatformUtil2.getJNSecParam(groups.getString(idx + 2)));
                break;
            
        }//end of switch

        super.evalNative (id, groups, idx, length);
    }

}
