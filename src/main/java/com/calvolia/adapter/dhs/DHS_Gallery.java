/*
 * Exposes a shared gallery object to script code for picking an image and for saving an image into
 * the camera directory. A picked image reaches script through onPickImageFinished. That method
 * calls the registered handler only if the window is still the one captured at registration and
 * the current frame is still alive. Saving copies either a resource or a file system path and
 * returns true only when the copy reports 1.
 */
package com.calvolia.adapter.dhs;

import com.b.a.b.JsArray;
import com.b.a.b.JsFunction;
import com.b.a.b.JsObject;
import com.calvolia.adapter.database.FileUtil;
import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.bridge.ScriptBridge;
import com.calvolia.bridge.FileHelper;
import com.calvolia.widget.UiManager;
import com.calvolia.device.Config;
import com.calvolia.engine.StringUtil;

import java.io.IOException;

public class DHS_Gallery extends JsObject{
    public static final int ID_INIT = 500000;
    /**
     * @psd     pickImage()
     */
    public static final int ID_PICKIMAGE = 500001;
    /**
     * @psd     saveImage(sourcePic)
     */
    public static final int ID_SAVEIMAGE = 500002;
    /**
     * @psd     onPickImageFinished(path)
     */
    public static final int ID_ONPICKIMAGEFINISHED = 500003;
    public static final int ID_SET_ONPICKIMAGEFINISHED = 500004;

    /**
     * Created by getInstance on first use; the private constructor keeps this the only instance.
     */
    private static DHS_Gallery gallery = null;
    public static final JsObject _PROTOTYPE = new JsObject(JsObject.OBJECT_PROTOTYPE);

    private Object window = null;
    private JsFunction onPickImageFinished = null;

    private DHS_Gallery(){
        super(_PROTOTYPE);
    }

    public static DHS_Gallery getInstance(){
        if (gallery == null){
            gallery = new DHS_Gallery();
        }
        return gallery;
    }

    @Override
    public void evalNative(int id, JsArray _ebx, int base, int argCount) {
        switch (id) {
            case ID_PICKIMAGE:{
                // Returns whatever pickImage returns right away; the handler gets an image value
                // only through onPickImageFinished.
                _ebx.set(base, PlatformUtil2.pickImage(this));
                break;
            }
            case ID_SAVEIMAGE:{
                String sourcePic = _ebx.getString(base + 2);
                int ret = -1;
                if (sourcePic != null && !sourcePic.equals("")){
                    // For a "res:" source, the second piece after splitting on ':' is appended to
                    // Config.resourceRoot. The target name keeps its leading slash: for
                    // "res:img/a.png", the name "/a.png" is appended to cameraDir.
                    if (sourcePic.startsWith("res:")){
                        String resPath = Config.resourceRoot + StringUtil.split(sourcePic, ":")[1];
                        String sourceName = resPath.substring(resPath.lastIndexOf("/"),resPath.length());
                        if(PlatformUtil2.writeResourceToFile(resPath,PlatformUtil2.cameraDir+sourceName)) ret=1; else ret=-1;
                    }else{
                        sourcePic = FileHelper.resolvePath(sourcePic);
                        // The ".gif" test is case-sensitive, so a name ending in ".GIF" is still
                        // copied. A failed copy leaves ret at -1.
                        if (StringUtil.isValidPath(sourcePic) && !sourcePic.endsWith(".gif")) {
                            try {
                                String sourceName = sourcePic.substring(sourcePic.lastIndexOf("/"), sourcePic.length());
                                ret = FileUtil.copyFile(sourcePic, PlatformUtil2.cameraDir+sourceName);
                            } catch (IOException e) {
                                e.printStackTrace();
                                ret = -1;
                            }
                        }
                    }
                }
                // Only a copy result of exactly 1 counts as success; an empty or null source
                // returns false.
                if(ret==1) _ebx.set(base, true); else _ebx.set(base, false);
                break;
            }
            case ID_ONPICKIMAGEFINISHED:{
                _ebx.set(base, onPickImageFinished);
                break;
            }
            case ID_SET_ONPICKIMAGEFINISHED:
                window = ScriptBridge.engine.processSrc((byte) 42, null, null, this, null);
                onPickImageFinished = (JsFunction) _ebx.getObject(base);
                break;
            default:{
                super.evalNative(id, _ebx, base, argCount);
            }
        }
    }

    public void onPickImageFinished(String image){
        // The callback fires only when the current window is the one captured at registration and
        // the current frame is not destroyed; otherwise the picked image is dropped without
        // notice.
        if (ScriptBridge.engine.processSrc((byte) 42, null, null, this, null) == window) {
            if (!UiManager.getCurrentFrame().destroyed) {
                JsArray _ebx = new JsArray();
                _ebx.set(0, window);
                _ebx.set(1, window);
                _ebx.set(2, onPickImageFinished);
                _ebx.set(3, image);
                onPickImageFinished.call(_ebx, 1, 1);
                Logger2.logMsc("onPickImageFinished");
            }
        }
    }
}
