/*
 * Exposes file logging to scripts through native offsets. evalNative joins all call arguments into
 * one line and writes it only while file logging is on, returning whether it wrote. Other offsets
 * start, stop or report file logging through Logger2, and any unknown offset falls back to
 * JsObject.
 */
package com.calvolia.bridge;

import com.b.a.b.JsArray;
import com.b.a.b.JsObject;
import com.calvolia.adapter.Logger2;

public class LogModule extends JsObject{
	public static final JsObject instance = 
		new JsObject(OBJECT_PROTOTYPE);
	
	public LogModule()
	{
		super(instance);
	}
	public void evalNative(int offset, JsArray regs, int ebp,
			int nArgs) {
		switch(offset)
		{
		case 370001:
			if(Logger2.checkFileLogging())
			{	
				StringBuffer sb=new StringBuffer();
				// Arguments start at ebp+2 and are concatenated with no separator.
				for(int i=0;i<nArgs;i++)
					sb.append(regs.getObject(ebp+2+i));
				Logger2.writeLine(sb.toString());
				regs.set(ebp, true);
			}
			else
				regs.set(ebp, false);
			break;
		case 370004:
			regs.set(ebp, Logger2.isFileLogging());
			break;
		case 370002:
			Logger2.startFileLogging();
			break;
		case 370003:
			Logger2.stopFileLogging();
			break;
		default:
			super.evalNative(offset, regs, ebp, nArgs);
		}
	}
	public String toString() {
		return "[object Log]";
	}
}
