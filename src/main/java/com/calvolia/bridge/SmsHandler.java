/*
 * A JavaScript SMS object whose native methods are dispatched by id in evalNative. Listen and send
 * become engine commands, and sendSmsInSys opens the system composer. The callback cases read or
 * store the static sent and received JsFunctions. invokeWithString and invokeWithObject fire those
 * callbacks with the stored scope as this, so the matching store case must have run first.
 */
package com.calvolia.bridge;

import com.b.a.b.JsArray;
import com.b.a.b.JsFunction;
import com.b.a.b.JsObject;
import com.calvolia.adapter.sms.DHSMSHandle;

public class SmsHandler extends JsObject {
	/**
	 * Each entry binds a script name to the id evalNative switches on, with its argument count; -1
	 * marks the two callback readers.
	 */
	public static final JsObject	 objectPrototype = new JsObject(JsObject.OBJECT_PROTOTYPE)
			.addNative("listenTextSMS", 150001, 2)
			.addNative("ontextsmssent",150005, -1)
			.addNative("ontextsmsreceived", 150003, -1)
			.addNative("send", 150002, 2)
			.addNative("createMessage", 150000, 0)
	         .addNative("sendSmsInSys", 150007, 2);

	public static JsFunction	            receivedCallback;
	
	public static JsFunction	            sentCallback;

	Object                     scope;
	
	public static SmsHandler	 		instance;
	
	private SmsHandler() {
		super(objectPrototype);
	}

	/**
	 * Results go into registers[sb]; script arguments start at sb + 2.
	 */
	public void evalNative(int pc, JsArray registers, int sb, int args) {
		switch (pc) {
	
		case 150007: {
			sendSmsNative(pc, registers, sb, args);
			return;
		}
		case 150001: {
			try {
				String tel = registers.getString(sb + 2);
				boolean listenFlag = registers.getBoolean(sb + 3);
				// Command 32 gets the listen flag as text first, then the number.
				ScriptBridge.engine.processCmd(null, 
						(byte) 32, new String[]{String.valueOf(listenFlag),tel});
				registers.set(sb, true);
			} catch (Exception e) {
				registers.set(sb, false);
			}
			return;
		}
		
		case 150003: {
			registers.set(sb, receivedCallback);
			return;
		}
		
		case 150004: {
			// Refreshes the scope used as this when the callback fires, then stores the function
			// from registers[sb].
			scope =  ScriptBridge.engine.processSrc((byte)42, null, null, this, null);
			receivedCallback = (JsFunction) registers.getObject(sb);
			return;
		}
		
		case 150005: {
			registers.set(sb, sentCallback);
			return;
		}
		
		case 150006: {
			scope =  ScriptBridge.engine.processSrc((byte)42, null, null, this, null);
			sentCallback = (JsFunction) registers.getObject(sb);
			return;
		}
		
		case 150002: {
			try {
				String token = registers.getString(sb + 2);
				String body = registers.getString(sb + 3);
				// Command 31 gets the token, the body and two fixed flag strings.
				ScriptBridge.engine.processCmd(null, (byte) 31, new String[]{token,body,"false", "true"});
				registers.set(sb, true);
			} catch (Exception e) {
				registers.set(sb, false);
			}
			return;
		}
		default: {
			return;
		}
		}
	}

	public static void sendSmsNative(int pc, JsArray registers, int sb, int args){
		// The composer opens only when exactly two arguments were passed.
		if(args == 2){
			String phone = registers.getString(sb + 2);
			String body = registers.getString(sb + 3);
			DHSMSHandle.openSmsComposer(phone, body);
		}
    }

	public void invokeWithString(final String text) {
		// Register layout: slots 0 and 1 hold the scope, slot 2 the callback, slot 3 the argument.
		JsArray registers = new JsArray();
		registers.set(0, scope);
		registers.set(1, scope);
		registers.set(2, sentCallback);
		registers.set(3, text);
		sentCallback.call(registers, 1 ,1);
	}

	public void invokeWithObject(Object param) {
		JsArray registers = new JsArray();
		registers.set(0, scope);
		registers.set(1, scope);
		registers.set(2, receivedCallback);
		registers.set(3, param);
		receivedCallback.call(registers, 1 ,1);
		}

	/**
	 * Lazily creates one shared instance; there is no synchronization.
	 */
	public static SmsHandler getInstance() {
		if (instance == null) {
			instance = new SmsHandler();
			}

		return instance;
		}

	public String toString() {
		return "[object SMSHandler]";
	}
}
