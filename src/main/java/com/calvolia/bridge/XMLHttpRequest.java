/*
 * Script-facing XMLHttpRequest bridged to a shared HttpManager. open, send, setRequestHeader and
 * abort are queued to that dispatcher as the boxed native index, this object and the string
 * arguments, and the network side answers through ReceiveListener and NetStateListener.
 * processReceiveCmd stores headers and status and moves to readyState 3, processReceiveData
 * appends body bytes, and netState ends the request, decodes responseText and dispatches event 3.
 * responseXML parses the buffered body on its first read after completion.
 */
package com.calvolia.bridge;

import com.b.a.b.JsArray;
import com.b.a.b.JsFunction;
import com.b.a.b.JsObject;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.callback.NetStateListener;
import com.calvolia.callback.ReceiveListener;
import com.calvolia.request.HttpRequest;
import com.calvolia.engine.XmlHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class XMLHttpRequest
  extends JsObject
  implements ReceiveListener, NetStateListener
{
  /**
   * Shared across all instances and created lazily on the first open/send/setRequestHeader/abort;
   * it is stopped when the last live instance is disposed.
   */
  protected static HttpManager sharedDispatcher;
  /**
   * Raised by each constructor and lowered by dispose; at zero or below, dispose stops
   * sharedDispatcher.
   */
  private static int liveInstances = 0;
  public static final JsObject XML_HTTP_PROTOTYPE = new JsObject(JsObject.OBJECT_PROTOTYPE).
    addNative("open", 100001, 2).
    addNative("send", 100002, 1).
    addNative("setRequestHeader", 100003, 2).
    addNative("abort", 100004, 0).
    addNative("getAllResponseHeaders", 100005, 0).
    addNative("getResponseHeader", 100006, 1).
    addNative("readyState", 100007, -1).
    addNative("status", 100009, -1).
    addNative("responseXML", 100011, -1).
    addNative("onreadystatechange", 100013, -1).
    addNative("responseText", 100015, -1);
  /**
   * 0 after open, 3 once headers arrive, 4 or 5 when netState ends the request;
   * getAllResponseHeaders and responseXML only answer at 4.
   */
  protected int readyState = 0;
  protected int status;
  protected JsFunction onreadystatechange = null;
  protected XMLDocument responseDocument;
  ByteArrayOutputStream responseBuffer = null;
  /**
   * Set by abort and cleared by send; while it is set, every receive and net-state callback
   * returns without changing anything.
   */
  boolean aborted = false;
  HttpRequest connection;
  Object scope;
  String[] responseHeaderNames;
  String[] responseHeaderValues;
  String responseText;
  
  public XMLHttpRequest(JsObject scope)
  {
    super(XML_HTTP_PROTOTYPE);
    this.scope = scope;
    liveInstances++;
  }
  
  public void evalNative(int index, JsArray data, int baseIndex, int arity)
  {
    switch (index)
    {
    case 100000: 
      try
      {
        if (this.scope == null) {
          this.scope = ScriptBridge.engine.processSrc((byte) 42, null, null, this, null);
        }
      }
      catch (Exception e) { e.printStackTrace(); }
      break;
    case 100001: 
    case 100002: 
    case 100003: 
    case 100004: 
      try
      {
        // open, send, setRequestHeader and abort are handed to the shared dispatcher
        String[] args = new String[arity];
        for (int i = 0; i < arity; i++) {
          args[i] = data.getString(baseIndex + 2 + i);
        }
        if (sharedDispatcher == null) {
          sharedDispatcher = HttpManager.getInstance();
        }
        sharedDispatcher.enqueue(new Object[] { PlatformUtil2.boxInt(index), this, args });
        if (index == 100001) {
          this.readyState = 0;
        }
        if (index == 100004)
        {
          this.aborted = true;
          if (this.connection != null)
          {
            this.connection.listener = null;
            this.connection.stateListener = null;
          }
        }
        else if (index == 100002)
        {
          this.aborted = false;
          
          // send returns true to the script as soon as the command is queued; the outcome comes
          // later through the listener callbacks.
          data.set(baseIndex, true);
        }
      }
      catch (Exception e) { e.printStackTrace(); }
      break;
    case 100005: 
      try
      {
        // At any other readyState the exception is caught below, so this call writes no result for
        // the script.
        if (this.readyState != 4) {
          throw new Exception("readyState error when use getAllResponseHeaders()");
        }
        StringBuffer result = new StringBuffer();
        int count = this.responseHeaderNames.length;
        for (int i = 0; i < count; i++) {
          // Each header becomes its name, a full-width colon, its value and a newline: names
          // {"A","B"} with values {"1","2"} give "A：1\nB：2\n".
          result.append(this.responseHeaderNames[i]).append("：").append(this.responseHeaderValues[i]).append("\n");
        }
        data.set(baseIndex, result.toString());
      }
      catch (Exception e) { e.printStackTrace(); }
      break;
    case 100006: 
      try
      {
        String key = data.getString(baseIndex + 2);
        int count = this.responseHeaderNames.length;
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < count; i++) {
          // Names are compared lower-cased and each match is appended with its own newline, so
          // asking for "content-type" when there are two Content-Type headers returns both values.
          // No match gives "", and before any response the missing name array throws, and the
          // catch leaves the result unset.
          if ((this.responseHeaderNames[i] != null) && 
            (key.toLowerCase().equals(this.responseHeaderNames[i].toLowerCase())))
          {
            result.append(this.responseHeaderValues[i]).append("\n");
          }
        }
        data.set(baseIndex, result.toString());
      }
      catch (Exception e) { e.printStackTrace(); }
      break;
    case 100007: 
      try
      {
        data.set(baseIndex, this.readyState);
      }
      catch (Exception e) { e.printStackTrace(); }
      break;
    case 100009: 
      try
      {
        data.set(baseIndex, this.status);
      }
      catch (Exception e) { e.printStackTrace(); }
      break;
    case 100011: 
      try
      {
        if (this.readyState != 4) {
          throw new Exception("readyState error when use reponseXML");
        }
        // the response body is parsed lazily on first access
        if ((this.responseBuffer != null) && (this.responseBuffer.size() > 0))
        {
          byte[] bytes = this.responseBuffer.toByteArray();
          InputStream is = new ByteArrayInputStream(bytes);
          setResponseDocument(XmlHelper.loadXml(is));
          is.close();
          this.responseBuffer = null;
        }
        data.set(baseIndex, this.responseDocument);
        
        return;
      }
      catch (Exception e)
      {
        try
        {
          e.printStackTrace();
        }
        catch (Exception ex) { ex.printStackTrace(); }
      }
      break;
    case 100013: 
      try
      {
        data.set(baseIndex, this.onreadystatechange);
      }
      catch (Exception e) { e.printStackTrace(); }
      break;
    case 100014: 
      try
      {
        // Index 100014 takes the value from baseIndex; a value that is not a JsFunction fails the
        // cast, is printed, and the previous handler stays.
        this.onreadystatechange = ((JsFunction)data.getValue(baseIndex));
      }
      catch (Exception e) { e.printStackTrace(); }
      break;
    case 100015: 
      try
      {
        data.set(baseIndex, this.responseText);
      }
      catch (Exception e) { e.printStackTrace(); }
      break;
    default: 
      try
      {
        super.evalNative(index, data, baseIndex, arity);
      }
      catch (Exception e) { e.printStackTrace(); }
      break;
    }
  }
  
  protected void fireReadyStateChange()
  {
    if (this.onreadystatechange != null)
    {
      JsFunction listenerFunction = this.onreadystatechange;
      JsArray args = new JsArray();
      // The scope fills slots 0 and 1 and the listener fills slot 2 before call(args, 1, 0) runs
      // it.
      args.set(0, this.scope);
      args.set(1, this.scope);
      args.set(2, listenerFunction);
      listenerFunction.call(args, 1, 0);
    }
  }
  
  public void processReceiveCmd(String[] names, String[] values, int partNum, int code, HttpRequest conn)
  {
    if (!this.aborted)
    {
      // A new buffer is made on each header callback, dropping body bytes from an earlier
      // response; processReceiveData writes into this buffer and so depends on this having run
      // first.
      this.responseBuffer = new ByteArrayOutputStream();
      this.responseHeaderNames = names;
      this.responseHeaderValues = values;
      // a partial-content response is reported to scripts as 200
      if (code == 206) {
        this.status = 200;
      } else {
        this.status = code;
      }
      this.readyState = 3;
      
      ScriptBridge.dispatchCall(this.scope, this, 3, null);
    }
  }
  
  public void processReceiveData(byte[] datas, int partIndex)
  {
    if (!this.aborted) {
      // partIndex serves as the byte count, so only the first partIndex bytes of datas are kept.
      this.responseBuffer.write(datas, 0, partIndex);
    }
  }
  
  public void processReceiveOver(Object url)
  {
    if (!this.aborted) {
      try
      {
        if (this.responseBuffer != null) {
          // The buffer stays after decoding, so responseXML can still parse the same bytes.
          this.responseText = new String(this.responseBuffer.toByteArray(), "utf-8");
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
  
  public void setStatus(int status)
  {
    this.status = status;
  }
  
  public void setReadyState(int readyState)
  {
    this.readyState = readyState;
  }
  
  public void setResponseDocument(Object node)
  {
    this.responseDocument = new XMLDocument().parse(node);
  }
  
  public void netState(byte netState, HttpRequest conn)
  {
    boolean tg = false;
    // Codes 1, 2, 3, 4 and 10 end the request with readyState 4, keeping the status from
    // processReceiveCmd. 11 and 12 set status -1 and readyState 4 or 5. Any other code changes
    // nothing and dispatches nothing.
    switch (netState)
    {
    case 2: 
    case 4: 
    case 1: 
    case 10: 
    case 3: 
      if (!this.aborted)
      {
        this.readyState = 4;
        tg = true;
      }
      break;
    case 11: 
      if (!this.aborted)
      {
        this.status = -1;
        this.readyState = 4;
        tg = true;
      }
      break;
    case 12: 
      if (!this.aborted)
      {
        this.status = -1;
        this.readyState = 5;
        tg = true;
      }
      break;
    }
    if (tg)
    {
      // the handler reports completion before processReceiveOver: the text is taken here, so
      // readyState 4 comes with it
      processReceiveOver(null);
      ScriptBridge.dispatchCall(this.scope, this, 3, null);

    }
  }
  
  public String toString()
  {
    return "[object XMLHttpRequest]";
  }
  
  public void dispose()
  {
    super.dispose();
    liveInstances--;
    if ((sharedDispatcher != null) && (liveInstances <= 0))
    {
      // The shared dispatcher is stopped only once no live instances remain; a later request
      // creates a new one.
      sharedDispatcher.stop();
      sharedDispatcher = null;
    }
    this.responseDocument = null;
    this.responseBuffer = null;
    this.scope = null;
    if (this.connection != null)
    {
      this.connection.dispose();
      this.connection = null;
      this.scope = null;
    }
  }
}
