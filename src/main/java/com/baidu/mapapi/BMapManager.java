/*
 * Controls the life cycle of an Mj instance, with the Context and a started flag both kept in
 * static fields. init must run first: it builds an Mj from this manager and the context and calls
 * its a(key, listener). On success it also calls Mj.b's a and b, d.a and s.a().a with the context.
 * start and stop change the static flag only when the Mj reports success. destroy stops if the
 * flag is set, closes Mj.f and uninitialises the Mj.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

public class BMapManager {
    /**
     * Because this field is static, the Context from the most recent constructor call is shared by
     * every instance.
     */
    static Context b = null;
    /**
     * The started flag is set by start and cleared by stop, destroy and init.
     */
    static  boolean c = false;
    Mj a = null;
    
    /**
     * 构造函数
     * @param context 上下文
     */
    public BMapManager(Context context)
    {
        b = context;
    }
    
    private Mj getMj() {
        return a;
    }
    
    /**
     * 停止BMapManager中的全部组件，若需再次使用需再次调用init 
     */
    public void destroy() {
        if(BMapManager.c) {
        	stop();
        }
        
        // The flag is cleared even if stop failed, so a later start calls a.a() again.
        BMapManager.c = false;
        if( (a != null))
        {   
            // Mj.f is set to null whether or not close throws; an IOException is only logged.
            if(Mj.f != null) {
                try {
                	Mj.f.close();
                	Mj.f = null;
                }
                catch (IOException e) {
                	Log.d("baidumap", e.getMessage());
                	Mj.f = null;
                }
                
            }
            
            a.UnInitMapApiEngine();
            a = null;
        }
    }
    
    /**
     * 获取Location的控制类
     * 
     * @return 返回Location控制类
     */
    public MKLocationManager getLocationManager() {
        return Mj.b;
    }
    
    /**
     * 初始化BMapManager，使用地图API必先调用该函数
     *
     * @param     key		使用百度地图SDK的授权key
     * @param     mGeneralListener 地图SDK模块事件监听
     * @return    是否调用成功
     */
    public boolean init(String key, MKGeneralListener mGeneralListener) {
        boolean res = false;
        
        // A null key returns false without changing any state.
        if(key == null) {
            return res;
        }
        
        // The flag is cleared even when an Mj already exists; in that case init returns false and
        // leaves the existing Mj in place.
        BMapManager.c = false;
        
        if(getMj() == null) {
            a = new Mj(this, BMapManager.b);
            res = a.a(key, mGeneralListener);
            if(!res)
            {
                // On failure the instance is dropped so that a later init can try again.
                a = null;
            }
            else
            {
                if(Mj.b.a(this))
                {
                    Mj.b.b();
                }
                d.a(BMapManager.b);
                
                s.a().a(BMapManager.b);
            }
        }
        
        return res;
    }
    
    /**
     * 开启MapApi引擎，应在init之后执行
     * @return 是否调用成功
     */
    public boolean start() {
    	boolean res = false;
    	// If the engine is already started, start returns true without calling the Mj again.
    	if (c) return true;

        if (a == null) {
            res = false;
        }
        else if (a.a()) {
            c = true;
            res = true;
        }

    	return res;
    }
    
    /**
     * 关闭MapAPI引擎
     * @return 是否调用成功
     */
    public boolean stop() {
    	boolean res = false;

    	// Calling stop when nothing is started counts as success.
    	if (!BMapManager.c) return true;

        if (a == null) {
            res = false;
        }
        else if (a.b()) {
            c = false;
            res = true;
        }

    	return res;
    }
}
