/*
 * Runs script text against a freshly built global scope through ScriptEvalScope, or inside a page
 * opened with the Pages helper, and compares the joined results with expected strings. setUp
 * installs ScriptCore as the bridge before each case, so a jsdata: path resolves under the
 * temporary folder and the bytes on disk can be inspected. Because run builds a new global on
 * every call, nothing a script defines survives into the next run call. The page case and the
 * cache case keep their own scope instead.
 */
package com.calvolia.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.b.a.a.ScriptEvalScope;
import com.calvolia.app.AppInstance;
import com.calvolia.app.AppManager;
import com.calvolia.app2.CoreCallback;
import com.calvolia.bridge.support.Pages;
import com.calvolia.callback.ReceiveListener;
import com.calvolia.screens.FileBrowserTest;
import com.calvolia.screens.support.App;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.widget.BaseWidget;
import com.calvolia.widget.BaseWindow;
import com.calvolia.widget.FileBrowser;
import com.calvolia.widget.FrameManager;
import com.calvolia.widget.MenuItem2;
import com.calvolia.widget.support.Ui;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Scripts run in the global scope that GlobalObjectFactory builds, and in a page's window. */
@RunWith(RobolectricTestRunner.class)
public class BridgeObjectsTest {

    /**
     * A fresh folder for each case; ScriptCore hands its path, with a trailing slash, to the
     * bridge as the app's data folder.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        // This must come before any script runs, because jsdata: paths are resolved by asking this
        // core for the data folder.
        ScriptBridge.setBridge(new ScriptCore(tmp.getRoot().getPath() + "/"));
        AppManager.currentApp = new AppInstance("bridgetest", "bridgetest", (byte) 0);
        com.calvolia.adapter.PlatformUtil2.appContext = org.robolectric.RuntimeEnvironment.getApplication();
    }

    /**
     * roundTrip runs the script in the scope it is given and returns the value of its last
     * expression.
     */
    private static Object run(String script) throws Exception {
        return ScriptEvalScope.roundTrip(script, GlobalObjectFactory.buildGlobalScope());
    }

    /** new RegExp is the bridge RegExp (no flags given reads as none); literals and strings are the engine's. */
    @Test
    public void regExpAndStringFunctions() throws Exception {
        // re.test('abbc') finds "bb". plain is built with no flags, so it is not global, and its
        // 'B' does not match the lowercase b in 'abc'. The split, replace and match results come
        // from the engine's own string functions.
        assertEquals("true,true,b+,false,false,3,axc,1", run(
                "var re = new RegExp('b+', 'g'), plain = new RegExp('B');"
                + "[re.test('abbc'), re.global, re.source, plain.global, plain.test('abc'),"
                + " 'a-b-c'.split('-').length, 'abc'.replace(/b/g, 'x'), 'x=1'.match(/\\d/)[0]].join()"));
        // flags i and m hold together, i folds letters beyond ASCII, source is the whole pattern
        assertEquals("true,true,a/b,https?://", run(
                "[new RegExp('^b', 'im').test('a\\nB'), new RegExp('\u00e9', 'i').test('\u00c9'),"
                + " new RegExp('a/b').source, new RegExp('https?://').source].join()"));
        // the string functions take a script's RegExp
        assertEquals("axcx,b|b,1,a|c|d", run(
                "var re = new RegExp('b', 'g');"
                + "['abcb'.replace(re, 'x'), 'abcb'.match(re).join('|'), 'abc'.search(new RegExp('b')),"
                + " 'a1c22d'.split(new RegExp('[0-9]+')).join('|')].join()"));
    }

    @Test
    public void xmlDocumentsAreParsedWalkedAndChanged() throws Exception {
        // After extra is appended, root has three children. Removing the first item leaves item
        // b's "two" and the empty extra, so root.textContent is "two". p loses its "hi" text node
        // and is left with "x".
        assertEquals("list,2,two,x,3,item,two,x,two/two", run(
                "var doc = new DOMParser().parseFromString(\"<list><item id='a' kind='x'>one</item><item id='b'>two</item></list>\");"
                + "var root = doc.documentElement, n = doc.getElementsByTagName('item').length;"
                + "var extra = doc.createElement('item'); extra.id = 'c'; root.appendChild(extra);"
                + "var r = [root.tagName, n, doc.getElementById('b').textContent, root.firstChild.getAttribute('kind'),"
                + " root.childNodes.length, doc.getElementById('c').tagName];"
                // a removed element or text leaves the document too
                + "root.removeChild(root.firstChild); var p = new DOMParser().parseFromString('<p>hi<b>x</b></p>').documentElement;"
                + "p.removeChild(p.firstChild); r.push(root.textContent, p.textContent);"
                // a text node's textContent set changes its element's text
                + "var a = new DOMParser().parseFromString('<a>one</a>').documentElement; a.firstChild.textContent = 'two';"
                + "r.push(a.firstChild.textContent + '/' + a.textContent); r.join()"));
    }

    @Test
    public void fsoWritesListsReadsAndDeletesFiles() throws Exception {
        // The listing is taken of the folder that the write just created, so a count of 1 shows
        // the file landed there. Once deleteFile returns true, fileExists answers false.
        assertEquals("true,true,1,true,buy milk,true,false", run(
                "var fso = new Fso(), path = 'jsdata:notes/a.xml';"
                + "var doc = new DOMParser().parseFromString('<notes><note>buy milk</note></notes>');"
                + "var r = [fso.writeXMLDocument(doc, path), fso.fileExists(path)];"
                + "var names = fso.listfiles('jsdata:notes/', Fso.SORTBY_FILENAME_ASC);"
                + "r.push(names.length, String(names[0]).indexOf('a.xml') >= 0);"
                + "r.push(fso.openAsXMLDocument(path).documentElement.firstChild.textContent);"
                + "r.push(fso.deleteFile(path, false), fso.fileExists(path)); r.join()"));
    }

    /** An encrypted XML document (Fso.writeAESXMLDocument) is not plain on disk and is read back whole. */
    @Test
    public void fsoReadsBackItsEncryptedDocument() throws Exception {
        assertEquals("true,secret", run(
                "var fso = new Fso(), doc = new DOMParser().parseFromString('<a>secret</a>');"
                + "[fso.writeAESXMLDocument(doc, 'jsdata:s.xml'), fso.openAESXMLDocument('jsdata:s.xml').documentElement.textContent].join()"));
        // Reads the raw file under the temporary folder, where jsdata: points, to show that the
        // written bytes do not contain the plain text.
        assertFalse(new String(Files.readAllBytes(new File(tmp.getRoot(), "jsdata/s.xml").toPath()), "UTF-8").contains("secret"));
    }

    /** Stands in for a native library that a page loads by its class name. */
    public static class EchoLibrary {
        /**
         * Returns 7 so that the script's init result shows this method was reached.
         */
        public int initialize() { return 7; }
        /**
         * uninit in the script returns this 0.
         */
        public int dispose() { return 0; }
        /**
         * Echoes the op with a prefix alongside the input, so processMessage(3, 'abc') joins to
         * "op3|abc".
         */
        public String[] processMessage(int op, String in) { return new String[] { "op" + op, in }; }
        /**
         * The script passes 'a' and 'b' as separate arguments; they arrive here as one array and
         * are joined to "a+b".
         */
        public String[] processMessageEx(String[] in) { return new String[] { String.join("+", in) }; }
    }

    /** A page picks a file in FileManager's browser, opens the system's picker and calls a library it loads. */
    @Test
    public void pagePicksFilesAndCallsItsLibrary() throws Exception {
        // Pages.start is paired with the Pages.stop in finally, so the app stops even when an
        // assertion fails.
        Pages.start();
        try {
            // This is the file the browser lists and the tap picks, so it has to exist before the
            // browser opens.
            Files.write(new File(Config.defaultPath, "a.txt").toPath(), "x".getBytes());
            BaseWindow page = Pages.open("<form title='F'><head><script>"
                    + "var picked = 'none', fm = new FileManager();"
                    + "fm.onConfirm = function(files) { picked = files.length + ' ' + files[0]; };"
                    + "</script></head><body><span>files</span></body></form>");
            Pages.run(page, "fm.open(true)");
            // Taps are sent only once the browser is the current frame and no transition is
            // running, waiting up to 10 s.
            assertTrue(Pages.waitFor(() -> FrameManager.getCurrentFrame() instanceof FileBrowser && !com.calvolia.widget.TransitionManager.isDazzling(), 10000));
            FileBrowser browser = (FileBrowser) FrameManager.getCurrentFrame();
            FileBrowserTest.tap(browser, FileBrowserTest.item(browser, "a.txt"));
            // OK is clicked through componentClick. onConfirm gets the array of picked paths, so
            // picked reads "1 " followed by the full path.
            browser.componentClick(new MenuItem2(LanguageManager.okButton), 0, 0, 0);
            Pages.await(page, "picked != 'none'");
            assertEquals("1 " + Config.defaultPath + "a.txt", Pages.run(page, "picked"));
            // to save: a name typed into the browser's name field, and OK hands on its path
            assertTrue(Pages.waitFor(() -> FrameManager.getCurrentFrame() == page && !com.calvolia.widget.TransitionManager.isDazzling(), 10000));
            Pages.run(page, "picked = 'none'; fm.onConfirm = function(path) { picked = path; }; fm.open(false)");
            assertTrue(Pages.waitFor(() -> FrameManager.getCurrentFrame() instanceof FileBrowser && !com.calvolia.widget.TransitionManager.isDazzling(), 10000));
            FileBrowser saver = (FileBrowser) FrameManager.getCurrentFrame();
            // The browser's name field is found by its field name and pressed 5 px inside its
            // top-left corner, before the layout's edit text is filled with the new name.
            BaseWidget field = (BaseWidget) App.field(saver, "pathField");
            Ui.press(Pages.activity, field.getScreenX() + 5, field.getScreenY() + 5, field.getScreenX() + 5, field.getScreenY() + 5);
            LayoutManager.getInstance().editText.setText("new.txt");
            saver.componentClick(new MenuItem2(LanguageManager.okButton), 0, 0, 0);
            Pages.await(page, "picked != 'none'");
            assertEquals(Config.defaultPath + "new.txt", Pages.run(page, "picked"));

            // Robolectric records the activities the app starts; the next one recorded must carry
            // the GET_CONTENT action.
            Pages.run(page, "FileManager.openSysFileManager()");
            assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

            // load finds EchoLibrary by its binary name with $, and init gives 7. processMessage
            // joins to op3|abc, processMessageEx to a+b, and uninit returns 0. An unknown class
            // loads as false, and the library from application.loadLib initialises to 7 again.
            assertEquals("true,[object Library],7,op3|abc,a+b,0,false,7", Pages.run(page,
                    "var lib = new Library(), name = 'com.calvolia.bridge.BridgeObjectsTest$EchoLibrary';"
                    + "[lib.load(name), lib.toString(), lib.init(), lib.processMessage(3, 'abc').join('|'),"
                    + " lib.processMessageEx('a', 'b').join('|'), lib.uninit(), lib.load('no.such.Library'),"
                    + " application.loadLib(name).init()].join()"));
        } finally {
            Pages.stop();
        }
    }

    @Test
    public void logAndTraceWriteTheirLines() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // as the app at start: the log folder under the storage root
        com.calvolia.adapter.Logger2.setLogRoot(tmp.getRoot().getPath());
        assertEquals("true,true,false", run(
                "Log.turnon(); var r = [Log.isturnon(), Log.write('hello ', 42)];"
                + "Trace.warn('careful'); Log.turnoff(); r.push(Log.isturnon()); r.join()"));

        StringBuilder written = new StringBuilder();
        // Every file in msclog is concatenated, so the check holds whatever file name the log
        // chose. Log.write joins its arguments into "hello 42".
        for (File f : new File(tmp.getRoot(), "msclog").listFiles()) {
            written.append(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
        }
        assertTrue(written.toString(), written.toString().contains("hello 42"));
        boolean warned = false;
        // Trace.warn must reach the Android log at WARN level with its message unchanged.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            warned |= item.type == Log.WARN && "careful".equals(item.msg);
        }
        assertTrue(warned);
    }

    /** A page's script file is cached compiled, and the cached code runs whenever the page loads again. */
    @Test
    public void cachedPageScriptIsStoredAndRunAgain() {
        // One scope is kept throughout, so runs persists between executions of the cached code.
        Object scope = GlobalObjectFactory.buildGlobalScope();
        ScriptBridge.cacheScript("js/app.js", "var runs = (typeof runs == 'number' ? runs : 0) + 1;", scope);
        ArrayList<String> scripts = new ArrayList<String>(Arrays.asList("js/app.js", "js/other.js"));
        // runs counts each execution of the cached code in this scope. The expected 2.0 fixes how
        // often caching plus these two calls with the same list ran it.
        ScriptBridge.clearCachedScripts(scripts, scope);
        ScriptBridge.clearCachedScripts(scripts, scope);

        assertEquals(2.0, ScriptBridge.executeJs("runs", scope));
    }

    /**
     * Stands in for the app core (MSCCore) that bridge objects ask through ScriptBridge.engine: it
     * names the app's data folder (source 35) and answers nothing else.
     */
    static class ScriptCore implements CoreCallback {
        /**
         * Returned only for source type 35; every other call of the interface answers null, 0 or
         * nothing.
         */
        private final String dataDir;

        ScriptCore(String dataDir) {
            this.dataDir = dataDir;
        }

        public Object invoke(int type, int param, Object arg1, Object arg2) {
            return null;
        }

        /**
         * The page case finds 'jsdata:s.xml' at jsdata/s.xml under this folder.
         */
        public Object processSrc(byte srcType, Object src, String cmd, Object v, ReceiveListener listener) {
            return srcType == 35 ? dataDir : null;
        }

        public void processHref(Object href) {
        }

        public int processCmd(ReceiveListener listener, byte cmd, Object attr) {
            return 0;
        }
    }
}
