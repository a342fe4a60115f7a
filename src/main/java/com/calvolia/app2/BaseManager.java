/*
 * Abstract base for managers: each keeps a core callback, a name and an id, and registers itself
 * under its name in a static map that getManagerByName reads.
 */
package com.calvolia.app2;

import java.util.HashMap;

public abstract class BaseManager
{
    protected CoreCallback mICore;
    
    protected String mManagerName;
    
    protected int mManagerId;
    
    public BaseManager(CoreCallback core, String managerName, int managerId)
    {
        this.mICore = core;
        this.mManagerName = managerName;
        this.mManagerId = managerId;
        // Registration happens in the constructor, so a later manager with the same name replaces
        // the earlier one.
        mManagers.put(mManagerName, this);
    }
    
    /**
     * 立即执行事件的统一接口
     * @param iEventType - 事件类型
     * @param iParaArray - 事件传递的参数数组
     * @param iManagerId - 该模块独立的ID
     * @return 事件执行返回值
     */
    public Object executeEvent_Intime(int iEventType, int[] iParaArray, int iManagerId)
    {
        return null;
    }
    
    protected boolean checkManagerId(int iManagerId)
    {
        return (mManagerId == iManagerId);
    }
    
    static HashMap<String, BaseManager> mManagers = new HashMap<String, BaseManager>(5);
    
    public static BaseManager getManagerByName(String managerName)
    {
        return mManagers.get(managerName);
    }
}
