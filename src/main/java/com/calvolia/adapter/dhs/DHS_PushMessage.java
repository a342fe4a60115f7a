/*
 * Gives script a single execute call on a wrapped PushMessage and returns its result through
 * groups slot idx.
 */
package com.calvolia.adapter.dhs;

import com.b.a.b.JsArray;
import com.b.a.b.JsObject;
import com.calvolia.adapter.service.PushMessage;

/**
 * 将 PushMessage 提供给脚本的包装类
 */
class DHS_PushMessage extends JsObject
{
	static final int ID_INIT  = 430000;
	static final int ID_ID	  = 430001;
	static final int ID_EXECUTE = 430002;
	
	PushMessage pushMessage;
	
	public DHS_PushMessage(PushMessage ref)
	{
		super(_PROTOTYPE);
		pushMessage = ref;
	}
	/**
	 * Private prototype whose only native entry is execute; other ids fall through to
	 * JsObject.evalNative.
	 */
	private static final JsObject _PROTOTYPE = new JsObject(JsObject.OBJECT_PROTOTYPE)
	.addNative("execute", ID_EXECUTE, 0);
	
	@Override
	public void evalNative(int id, JsArray groups, int idx, int length) {
		switch (id)
		{
			case ID_EXECUTE:
			{
				// Yields null to script when the wrapper was built with a null message, instead of
				// calling through.
				groups.set(idx, pushMessage != null ? pushMessage.execute() : null);
			}
			break;
			default:
			{
				super.evalNative(id, groups, idx, length);
			}
			break;
		}
	}
	
	@Override
	public String toString()
	{
		return "[Object PushMessage]";
	}
}
