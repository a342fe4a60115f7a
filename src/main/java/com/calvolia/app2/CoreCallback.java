/*
 * Command processor that also exposes a generic four-argument invoke call.
 */
package com.calvolia.app2;

import com.calvolia.callback.CmdProcessor;

public interface CoreCallback extends CmdProcessor
{
    public Object invoke(int type,int param,Object arg1,Object arg2);
}
