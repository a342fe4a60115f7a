package com.calvolia.adapter.dhs;

import com.b.a.b.JsObject;

public class AdapterDHS_Runtime {
	
	/**
	 * 创建一个DHS_WebviewWindow的实例
	 * 
	 * @param context 当前上下文环境
	 * @param extData
	 *            自定义的扩展数据
	 * @param stateData
	 *            自定义的状态存储数据
	 * 
	 * @return 返回一个经过包装后DHS_WebviewWindow实例
	 */
	public static Object createDHS_WebviewWindow( Object context,
			Object extData, Object stateData)
	{
		// The context must be a JsObject or this cast throws ClassCastException; extData and
		// stateData are passed through unchanged.
		return new DHS_WebView((JsObject) context, extData, stateData);
	}

}
