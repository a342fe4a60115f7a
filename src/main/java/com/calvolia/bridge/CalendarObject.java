/*
 * Script-visible calendar object whose natives forward to ScriptBridge.engine with numeric command
 * codes. evalNative handles two indices: 180000 fetches a backend handle into calendarHandle, and
 * setField (180003) sends that handle with a key and a value. Every other index goes to JsObject.
 * The static formatDate and deleteEvent read the receiver from slot baseIndex + 2 and call the
 * engine themselves.
 */
package com.calvolia.bridge;

import com.b.a.b.JsArray;
import com.b.a.b.JsObject;

class CalendarObject
  extends JsObject
{
  /**
   * Filled by processSrc code 41 when native 180000 runs and null before that; setField and
   * formatDate pass it to the engine as it stands.
   */
  private Object calendarHandle = null;
  public static final JsObject CALENDAR_PROTOTYPE = new JsObject(JsObject.OBJECT_PROTOTYPE).
    addNative("setField", 180003, 2).
    addNative("insert", 180001, 1).
    addNative("del", 180002, 1);
  
  public CalendarObject()
  {
    super(CALENDAR_PROTOTYPE);
  }
  
  public static void formatDate(int index, JsArray environment, int baseIndex, int arity)
  {
    Object _this = environment.getObject(baseIndex + 2);
    CalendarObject obj = (CalendarObject)_this;
    String format = (String)ScriptBridge.engine.processSrc((byte) 40, obj.calendarHandle, null, CalendarObject.class, null);
    
    environment.set(baseIndex, format);
  }
  
  public static void deleteEvent(int index, JsArray environment, int baseIndex, int arity)
  {
    Object _this = environment.getObject(baseIndex + 2);
    ScriptBridge.engine.processCmd(null, (byte) 43, _this);
  }
  
  public void evalNative(int index, JsArray environment, int baseIndex, int arity)
  {
    switch (index)
    {
    case 180000: 
      this.calendarHandle = ScriptBridge.engine.processSrc((byte) 41, null, null, this, null);
      break;
    case 180003: 
      String key = environment.getString(baseIndex + 2);
      String value = environment.getString(baseIndex + 3);
      ScriptBridge.engine.processCmd(null, (byte) 42, new Object[] { this.calendarHandle, key, value });
      break;
    default: 
      super.evalNative(index, environment, baseIndex, arity);
    }
  }
  
  public String toString()
  {
    return "[object Calendar]";
  }
}
