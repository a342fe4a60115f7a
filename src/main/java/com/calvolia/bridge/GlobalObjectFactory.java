/*
 * Builds the script engine's global scope and creates the Java objects that sit behind it.
 * buildGlobalScope registers each global name, mostly as a NativeBridge holding the shared factory
 * instance, a numeric type code and a prototype. newInstance switches on those same codes to
 * return Java objects, so a code added in one method needs its counterpart in the other. Log,
 * Trace and network are concrete objects whose methods are attached as native codes rather than
 * bridges. The static evaluate, runScript and evaluateStrict helpers pass script source and a
 * scope to ScriptEvalScope.
 */
package com.calvolia.bridge;

import com.b.a.b.JsObject;
import com.b.a.b.JsObjectFactory;
import com.b.a.b.JsSystem;
import com.calvolia.adapter.dhs.AdapterDHS_System;
import com.calvolia.adapter.dhs.DHS_CardParser;
import com.calvolia.adapter.dhs.DHS_DataBase;
import com.calvolia.adapter.dhs.DHS_GDCACert;
import com.calvolia.adapter.dhs.DHS_IDCardParser;
import com.calvolia.adapter.dhs.DHS_JNSec;
import com.calvolia.adapter.dhs.DHS_KoalVpn;
import com.calvolia.adapter.dhs.DHS_STT;
import com.calvolia.adapter.dhs.DHS_Senser;
import com.calvolia.adapter.dhs.DHS_WXPay;
import com.calvolia.adapter.dhs.WXAuth.DHS_WXAuth;
import com.calvolia.adapter.dhs.Yg.DHS_YgPlan;
import com.calvolia.adapter.dhs.Yg.DHS_YgTestCustomer;
import com.calvolia.adapter.dhs.Yg.DHS_Yglife;
import com.calvolia.adapter.mail.MailMessage;
import com.calvolia.widget.SourceWrapper;

import java.io.IOException;

public class GlobalObjectFactory extends JsSystem implements JsObjectFactory{
    /**
     * Shared factory passed to every NativeBridge registered in buildGlobalScope; it is created
     * eagerly when the class loads.
     */
    public static GlobalObjectFactory instance = new GlobalObjectFactory();

    /**
     * Nothing is cached: every call runs buildGlobalScope again, registering every global and
     * creating new bridge objects.
     */
    public static JsObject getGlobalScope(){
        return buildGlobalScope();
    }
    
    static public JsObject buildGlobalScope() {
        JsObject globalScope = com.b.a.a.ScriptEvalScope.create();

        // The code given to each bridge (140000 here) is also a case in newInstance, which returns
        // a new DOMParser for it; changing one without the other breaks the pairing.
        globalScope.addVar("DOMParser", new NativeBridge(instance, 140000, DOMParser.domParserPrototype, 140000, 0));
        globalScope.addVar("RegExp", new NativeBridge(instance, 120000, RegExp.PROTOTYPE, 120000, 2));

        globalScope.addVar("XMLHttpRequest", new NativeBridge(instance, 100000, XMLHttpRequest.XML_HTTP_PROTOTYPE, 100000, 0));

        // addVar returns the bridge, so the calls chain; Fso also carries two numeric constants
        // stored as Double objects.
        globalScope.addVar("Fso", new NativeBridge(instance, 110000, Fso.prototype, 110000, 0).addVar("SORTBY_FILENAME_DES", new Double(110002)).addVar("SORTBY_FILENAME_ASC", new Double(110001)));

        // SMSHandler's code 150000 resolves in newInstance to the shared SmsHandler.getInstance()
        // rather than a new object; sendSmsInSys is attached with its own code 150007.
        globalScope.addVar("SMSHandler", new NativeBridge(instance, 150000, SmsHandler.objectPrototype, 150000, 0).addNative("sendSmsInSys", 150007, 2));

        globalScope.addVar("Login", new NativeBridge(instance, 190000, LoginModule.loginPrototype, 190000, 0));

        globalScope.addVar("Calendar", new NativeBridge(instance, 180000, CalendarObject.CALENDAR_PROTOTYPE, 180000, 0).addNative("insert", 180001, 1).addNative("del", 180002, 1));

        // GPS and PositionInfo use the same code and prototype, so both names lead to Gps objects.
        globalScope.addVar("GPS", new NativeBridge(instance, 220000, Gps.prototype, 220000, 0));
        globalScope.addVar("PositionInfo", new NativeBridge(instance, 220000, Gps.prototype, 220000, 0));

        globalScope.addVar("Search",new NativeBridge(instance, 350000, SearchObject.nativeProto, 350000, 0));

        globalScope.addVar("Position", new NativeBridge(instance, 320000, Position.PROTOTYPE, 320000, 0));

        globalScope.addVar("Line", new NativeBridge(instance, 330000, Line.PROTOTYPE, 330000, 2));

        globalScope.addVar("Circle", new NativeBridge(instance, 380000, Circle.PROTOTYPE, 380000, 2));

        globalScope.addVar("Polyline", new NativeBridge(instance, 520000, Polyline.PROTOTYPE, 520000, 1));

        globalScope.addVar("Polygon", new NativeBridge(instance, 530000, Polygon.PROTOTYPE, 530000, 1));

        globalScope.addVar("Camera", new NativeBridge(instance, 240000, Camera2.cameraPrototype, 240000, 0));

        globalScope.addVar("Recorder", new NativeBridge(instance, 250000, Recorder.PROTOTYPE, 250000, 0));

        globalScope.addVar("SUSManager", new NativeBridge(instance, 260000, SusManager.nativeProto, 260000, 0));

        // Hands the scope being built to AdapterDHS_System so it can add its own entries between
        // the bridges above and below.
        AdapterDHS_System.initAdapterDhsGlobal(globalScope);

        // CallManager and Telephony share code 230000 and one prototype, giving scripts two names
        // for the same kind of object.
        globalScope.addVar("CallManager", new NativeBridge(instance, 230000, CallManager.CALL_MANAGER_PROTOTYPE, 230000, 0));
        globalScope.addVar("Telephony", new NativeBridge(instance, 230000, CallManager.CALL_MANAGER_PROTOTYPE, 230000, 0));

        // Contact's extra methods use codes 300002 to 300007, attached directly on this bridge
        // rather than on the prototype.
        globalScope.addVar("Contact", new NativeBridge(instance, 300000, Contact.contactPrototype, 300000, 0) .addNative("insert", 300007, 1) .addNative("exist", 300002, 1) .addNative("query", 300003, 2) .addNative("del", 300004, 1) .addNative("openSysContactList", 300005, 0));

        globalScope.addVar("FileManager", new NativeBridge(instance, 340000, FileManager.prototype, 340000, 0).addNative("openSysFileManager", 3400004, 0));

        globalScope.addVar("Library", new NativeBridge(instance, 360000, Library.prototype, 360000, 0));

        // Log and Trace are plain objects rather than bridges; their methods are native codes
        // (370001 to 370004, 400001 to 400005) handled by the object's own evalNative, as
        // TraceObject shows for Trace.
        globalScope.addVar("Log", new LogModule() .addNative("write", 370001, 0) .addNative("turnon", 370002, 0) .addNative("turnoff", 370003, 0) .addNative("isturnon", 370004, 0));

        globalScope.addVar("Trace", new TraceObject() .addNative("verbose", 400001, 0) .addNative("debug", 400002, 0) .addNative("inf", 400003, 0) .addNative("warn", 400004, 0) .addNative("error", 400005, 0));

        globalScope.addVar("Mail",new NativeBridge(instance, 470000, MailMessage.nativeTable, 470000, 3));

        globalScope.addVar("Accelerometer",  new NativeBridge(instance, 540000, DHS_Senser._PROTOTYPE, 540000, 0));
        globalScope.addVar("DataBase", new NativeBridge(instance, 550000, DHS_DataBase._PROTOTYPE, 550000, 0));
        globalScope.addVar("CardParser", new NativeBridge(instance, 600000, DHS_CardParser._PROTOTYPE, 600000, 0));
        globalScope.addVar("Yglife", new NativeBridge(instance, 660000, DHS_Yglife._PROTOTYPE, 660000, 0));
        globalScope.addVar("YgTestCustomer", new NativeBridge(instance, 690000, DHS_YgTestCustomer._PROTOTYPE, 690000, 1));
        globalScope.addVar("YgPlan", new NativeBridge(instance, 700000, DHS_YgPlan._PROTOTYPE, 700000, 0));
        globalScope.addVar("IDCard", new NativeBridge(instance, 620000, DHS_IDCardParser._PROTOTYPE, 620000, 0));
        globalScope.addVar("WXPay", new NativeBridge(instance, 630000, DHS_WXPay._PROTOTYPE, 630000, 0));

        globalScope.addVar("GDCAcert", 
				new NativeBridge(GlobalObjectFactory.instance, 800000, DHS_GDCACert._PROTOTYPE,
						800000, 0));

		globalScope.addVar("JNSec",new NativeBridge(GlobalObjectFactory.instance, 820000, DHS_JNSec._PROTOTYPE,
				820000, 0));
		globalScope.addVar("WXAuth",new NativeBridge(GlobalObjectFactory.instance, 810000, DHS_WXAuth._PROTOTYPE,
				810000, 0));

		globalScope.addVar("KoalVpn",new NativeBridge(GlobalObjectFactory.instance, 650000, DHS_KoalVpn._PROTOTYPE,
				650000, 0));
	   
        // network is the single Notifier instance with two entries registered with -1, the same
        // value UploadTask uses for its property entries.
        globalScope.addVar("network", 
        		Notifier.getInstance().addNative("onResponseError", 640000, -1)
        		.addNative("onReceiveServermsg", 640002, -1));
        
        return globalScope;
    }

    /**
     * Maps a type code to a Java object. Most cases build a new object each time, but 150000 and
     * DHS_STT.ID_INIT_STT return shared getInstance() results, so every use sees the same object.
     * XMLHttpRequest is the only object given the global scope. Codes with no case here go to
     * JsSystem.newInstance.
     */
    @Override
    public JsObject newInstance(int type,JsObject globalScope) {
        switch ( type ) {
            case 100000:
                return new XMLHttpRequest(globalScope);
            case 110000:
                return new Fso();
            case 120000:
                return new RegExp();
            case 140000:
                return new DOMParser();
            case 150000:
                return SmsHandler.getInstance();
            case 180000:
                return new CalendarObject();
            case 190000:
                return new LoginModule();
            case 220000:
                return new Gps();
            case 230000:
                return new CallManager();
            case 240000:
                return new Camera2();
            case 250000:
                return new Recorder();
            case 260000:
                return new SusManager();
            case 300000:
                return new Contact();
            case 320000:
                return new Position();
            case 330000:
                return new Line();
            case 340000:
                return new FileManager();
            // Each SearchObject gets its own new SourceWrapper.
            case 350000:
                return new SearchObject(new SourceWrapper());
            case 360000:
                return new Library();
            case DHS_STT.ID_INIT_STT:
                return DHS_STT.getInstance();
            case 380000:
                return new Circle();
            case 510000:
                return new StyleSheetObject();
            case 520000:
                return new Polyline();
            case 530000:
                return new Polygon();
            case DHS_Senser.ID_INIT:
            	return new DHS_Senser();
            case DHS_DataBase.ID_INIT:
            	return new DHS_DataBase();
            case DHS_CardParser.ID_INIT_CARDPARSER:
            	return new DHS_CardParser();
            case DHS_IDCardParser.ID_INIT_IDCARDPARSER:
        		return new DHS_IDCardParser();
            case DHS_WXPay.ID_INIT_WXPAY:
        		return new DHS_WXPay();
            case DHS_KoalVpn.ID_INIT_KOALVPN:
        		return new DHS_KoalVpn();
            case DHS_Yglife.ID_INIT_IDYGLIFE:
            	return new DHS_Yglife();
            case DHS_YgTestCustomer.ID_INIT_Customer:
            	return new DHS_YgTestCustomer();
            case DHS_YgPlan.ID_INIT_YgPlan:
            	return new DHS_YgPlan();
            case 470000:
            	return new MailMessage();
            case DHS_GDCACert.ID_INIT_GDCAcert:
				return new DHS_GDCACert();
            case DHS_JNSec.ID_INIT_JNSec:
				return new DHS_JNSec();
            case DHS_WXAuth.ID_INIT_WXAuth:
				return new DHS_WXAuth();
	        default:
	    		return super.newInstance(type,globalScope);
		}

    }
    
    /**
     * Runs the source through ScriptEvalScope.roundTrip. Any Exception is printed and swallowed,
     * so a failing script returns null just like one whose result is null, and callers cannot tell
     * the two apart.
     */
    static public Object evaluate(String source, JsObject globalScope) throws Exception, IOException {
    	Object r = null;
    	try {
			r =  com.b.a.a.ScriptEvalScope.roundTrip(source, globalScope);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	return r;
    }
    /**
     * Passes name, source and scope straight to ScriptEvalScope.saveToFile; ScanException and
     * IOException propagate to the caller.
     */
    static public void runScript(String name,String source, JsObject globalScope) throws com.b.a.a.ScanException, IOException {
        com.b.a.a.ScriptEvalScope.saveToFile(name, source, globalScope);
    }

    /**
     * Unlike evaluate, exceptions from ScriptEvalScope.loadFromFile reach the caller; the source
     * string is passed as its first argument.
     */
    static public Object evaluateStrict(String source, JsObject globalScope) throws Exception, IOException {
    	return com.b.a.a.ScriptEvalScope.loadFromFile(source, globalScope);
    }
}
