/*
 * Exercises jobs the boot app starts after launch. These are the certificate check and what it
 * forbids, links with the sms, tel and exe schemes, and the system and display settings pages.
 * They also cover a language choice across restarts, the menu key on the app list, and the back
 * key's quit and error boxes. Each test starts through Launch.start and ends in Launch.stop. Input
 * comes as key events, taps through Ui.press or direct listener clicks, with Screen.runUntil
 * running the looper until the expected state shows. Static fields outlive a test in the one
 * Robolectric process, so AppSettings.sourceUrl, MscAppController.started and
 * DialogManager.currentDialog are reset by hand around each start and stop.
 */
package com.calvolia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;

import com.calvolia.app.AppManager;
import com.calvolia.app.MscVerifier;
import com.calvolia.app2.MSCCore;
import com.calvolia.core.support.Launch;
import com.calvolia.core.support.Screen;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.TaskEngine;
import com.calvolia.engine.XmlHelper;
import com.calvolia.mscapp.MscAppController;
import com.calvolia.settings.AppSettings;
import com.calvolia.widget.BaseWidget;
import com.calvolia.widget.BaseWindow;
import com.calvolia.widget.CommandHandler;
import com.calvolia.widget.DialogManager;
import com.calvolia.widget.FrameManager;
import com.calvolia.widget.InputEventManager;
import com.calvolia.widget.InputField;
import com.calvolia.widget.MenuItem2;
import com.calvolia.widget.MessageBox;
import com.calvolia.widget.Page;
import com.calvolia.widget.PopupManager;
import com.calvolia.widget.SelectBox;
import com.calvolia.widget.TextItem;
import com.calvolia.widget.UiManager;
import com.calvolia.widget.support.Ui;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The jobs behind the start, each begun from the started boot app. Drawn with native graphics,
 * which clip as a device does: the page switched away from lies out of sight and is not drawn
 * while the app disposes it on a thread of its own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JobsTest {
	/**
	 * The running activity's controller; restart and menuKeyOpensTheAppListMenu replace it in the
	 * middle of a test.
	 */
	ActivityController<Activity> app;

	@Before
	public void start() throws Exception {
		// Cleared so that no language chosen by an earlier test is carried into this start.
		AppSettings.sourceUrl = null; // the settings a new process starts with
		app = Launch.start(null, null);
	}

	@After
	public void stop() {
		// Reset because invalidAppQuitsAtThePeriodicCheck sets it, and the static field would
		// otherwise reach the next test.
		MscAppController.started = false;
		Launch.stop(app);
	}

	private static void waitForVerification() {
		// The result is ignored: on a timeout the test goes on and its own assertions fail.
		Screen.runUntil(() -> AppManager.getCurrentPageCount() != 0, 10000);
	}

	@Test
	public void appWithoutCertificateIsRestricted() {
		waitForVerification();
		assertEquals("no msc.dat without enhancecheck: not certified", 2, AppManager.getCurrentPageCount());
		assertEquals("[restrict]", AppManager.getInstance().getAppProperty("MSCDEMO", "appstate"));
		assertFalse(MSCCore.isVerified());
		// a restricted app may not send messages
		MSCCore.getInstance().processHref("sms:10086?hello");
		// The condition is never true, so this only runs the looper for 500 ms, giving any
		// activity the link might start time to appear.
		Screen.runUntil(() -> false, 500);
		assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void telLinkInAnUncertifiedAppShowsWhyAndDoesNotDial() {
		waitForVerification();
		MSCCore.getInstance().processHref("tel:10086");
		MessageBox box = UiManager.getInstance().messageBox;
		assertTrue(Screen.runUntil(app.get(), () -> DialogManager.currentDialog == box.dialog, 10000));
		// The box gives the reason, and no dialer activity is started.
		assertEquals(LanguageManager.verifyLawlessText, box.messageText.tag);
		assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void invalidAppQuitsAtThePeriodicCheck() {
		waitForVerification();
		MscVerifier verifier = AppManager.currentApp.verifier;
		MscAppController.started = true; // enhancecheck: a missing certificate makes the app invalid
		// Verifying again with the flag set drops the page count to one, while the periodic task
		// stays scheduled.
		verifier.startVerify(false);
		assertEquals(1, AppManager.getCurrentPageCount());
		assertTrue("the periodic check stays scheduled", TaskEngine.getInstance().hasTask(verifier));
		// Runs the check by hand instead of through the scheduler, at most shortCheckPeriod times,
		// stopping once the activity is finishing; if it never finishes, the assertion below
		// fails.
		for (long i = 0; i < MscVerifier.shortCheckPeriod && !app.get().isFinishing(); i++) {
			verifier.excute();
		}
		assertTrue(app.get().isFinishing());
	}

	@Test
	public void systemAndDisplaySettingsAreSavedAndReadBack() {
		AppSettings.activeUrl = "http://127.0.0.1:8000/old";
		AppSettings.saveSystemSettings(false);
		AppSettings.loadDownloadSettings();
		MSCCore core = MSCCore.getInstance();
		core.processHref("mod:syssetting");
		Page system = core.systemPage.page;
		// Waits for the page to be current and its transition to end, so its elements can be found
		// and edited.
		assertTrue(Screen.runUntil(app.get(), () -> FrameManager.getCurrentFrame() == system && !com.calvolia.widget.TransitionManager.isDazzling(), 10000));
		InputField url = (InputField) UiManager.findElement(system, "URL");
		assertEquals("http://127.0.0.1:8000/old/http.do", url.getInputText());
		url.updateText("http://127.0.0.1:8123/app");
		MenuItem2 save = (MenuItem2) UiManager.findElement(system, "menusave");
		// Selecting the save menu item, as the command handler does, stores the edited URL.
		CommandHandler.getInstance().selectAndRefresh(system, save, save);
		// Cleared, so the value asserted next can come only from the saved settings.
		AppSettings.serverUrl = null;
		AppSettings.loadDownloadSettings();
		assertEquals("http://127.0.0.1:8123/app/http.do", AppSettings.serverUrl);

		core.processHref("mod:srcsetting");
		BaseWindow display = core.uiPage.page;
		assertTrue(Screen.runUntil(app.get(), () -> FrameManager.getCurrentFrame() == display, 10000));
		SelectBox language = (SelectBox) UiManager.findElement(display, "LANGUAGE");
		// The select shows the language held in sourceUrl.
		assertEquals(AppSettings.sourceUrl, language.getInputText());
		language.selectByName("English");
		core.processCmd(null, (byte) 1, null); // back asks whether to save
		TextItem yes = UiManager.getInstance().messageBox.getButton1();
		yes.getListener().componentClick(yes, 0, 0, 0);
		// Cleared, then applyLanguage reads the saved language back, which shows Yes saved it; the
		// app's title follows the language.
		AppSettings.sourceUrl = null;
		AppManager.applyLanguage();
		assertEquals("English", AppSettings.sourceUrl);
		assertEquals("Apps", LanguageManager.appTitle);
	}

	/** English chosen by touch on the display settings page and saved shows after a restart; 中文 back the same way. */
	@Test
	public void languageChosenByTouchIsShownAfterARestart() throws Exception {
		chooseLanguageAndSave("English");
		restart(null);
		// After the English run and a restart, the display page opens still in English, so the
		// texts returned here show English was kept over the restart.
		assertTrue(chooseLanguageAndSave("中文").containsAll(List.of("Theme", "Font size", "Language", "English")));
		restart(null);
		// After the second restart, the page opens again; Chinese labels on it show 中文 was kept in
		// turn.
		MSCCore.getInstance().processCmd(null, (byte) 102, null);
		assertTrue(Screen.runUntil(app.get(), () -> FrameManager.getCurrentFrame() == MSCCore.getInstance().uiPage.page, 10000));
		assertTrue(Screen.draw(app.get(), null).containsAll(List.of("界面风格", "字体大小", "中文")));
	}

	/**
	 * Opens the display settings page (command 102), touches its language select, the language and 确定, then
	 * back and the question's first button; returns the texts the page showed when opened.
	 */
	private List<String> chooseLanguageAndSave(String name) throws Exception {
		// The page is opened only once InputEventManager reports events unlocked.
		Screen.runUntil(app.get(), () -> !InputEventManager.isEventLocked(), 10000);
		MSCCore.getInstance().processCmd(null, (byte) 102, null);
		BaseWindow display = MSCCore.getInstance().uiPage.page;
		assertTrue(Screen.runUntil(app.get(), () -> FrameManager.getCurrentFrame() == display && !InputEventManager.isEventLocked(), 10000));
		List<String> shown = Screen.draw(app.get(), null);
		SelectBox language = (SelectBox) UiManager.findElement(display, "LANGUAGE");
		// Tapping the select opens its popup of languages.
		tap(language);
		// Walks the popup's items through firstChild and focusNext and taps the one whose text
		// matches; a name that matches none leaves the choice unchanged, and the assertion after
		// OK then fails.
		for (BaseWidget item = language.popup.contentWidget.firstChild; item != null; item = item.focusNext) {
			if (name.equals(((MenuItem2) item).getText2())) {
				assertTrue(Screen.draw(app.get(), null).contains(name)); // before: the choices were neither laid out nor drawn
				tap(item);
			}
		}
		// The choice is taken through OK on the select's menu and checked in its input text.
		tap(language.menu.okButton);
		assertEquals(name, language.getInputText());
		Screen.runUntil(app.get(), () -> !InputEventManager.isEventLocked(), 10000); // keys are taken once the dialog is gone
		// The back key goes through the activity as a down and up pair, as a device sends it.
		app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		MessageBox box = UiManager.getInstance().messageBox;
		// before: back closed the page without asking, and 是 did nothing
		assertTrue(Screen.runUntil(app.get(), () -> DialogManager.currentDialog == box.dialog, 10000));
		// The first button is 是; tapping it answers the save question.
		tap(box.getButton1());
		assertTrue("是 hides the box", Screen.runUntil(app.get(), () -> DialogManager.currentDialog != box.dialog, 10000));
		return shown;
	}

	/** A tap at the widget's drawn centre (the engine's height runs across, its width down). */
	private void tap(BaseWidget w) {
		float x = w.getScreenX() + w.getHeight() / 2f, y = w.getScreenY() + w.getWidth() / 2f;
		// The press starts and ends at the same point, so it is a tap with no drag.
		Ui.press(app.get(), x, y, x, y);
	}

	@Test
	public void exeLinkStartsAnotherApp() throws Exception {
		ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName other = new ComponentName("com.example.other", "com.example.other.Main");
		// The other app gets a launcher filter, so a launch intent for its package resolves to
		// com.example.other.Main.
		pm.addActivityIfNotPresent(other);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(other, launcher);
		ShadowApplication shadow = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		// Cleared first, so the next started activity is the one the exe link starts.
		shadow.clearNextStartedActivities();
		MSCCore.getInstance().processHref("exe:com.example.other");
		// Checked at once, with no looper run after processHref.
		assertEquals(other, shadow.getNextStartedActivity().getComponent());
	}

	@Test
	public void menuKeyOpensTheAppListMenu() throws Exception {
		// This test needs its own start, with a boot app id that names no app.
		Launch.stop(app);
		// the app kills its process at exit, which drops a dialog left open; Robolectric keeps it
		DialogManager.currentDialog = null;
		app = Launch.start("NOSUCHAPP", null);
		BaseWindow list = (BaseWindow) Launch.firstPage();
		// With NOSUCHAPP the first page is the app list, which has pageType 2.
		assertEquals("the app list", 2, list.pageType);
		Screen.runUntil(app.get(), () -> !InputEventManager.isEventLocked(), 10000); // keys are taken once the page has come in
		app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		// The menu key must bring up the list's mainList as the current popup.
		assertTrue(Screen.runUntil(app.get(), () -> PopupManager.currentPopup == list.mainList, 10000));
	}

	@Test
	public void backOnTheLastPageAsksAndOkQuits() throws Exception {
		waitForVerification();
		Object doc = XmlHelper.parseXml(new ByteArrayInputStream("<form title='P'><body>p</body></form>".getBytes("UTF-8")));
		// A page opened with _self takes the first page's place, so back there asks quitAppText,
		// while the boot app's first page and the app list ask quitMscText.
		UiManager.openFrame(FrameManager.createFrame(doc, "p.xml", (byte) -1, null), "_self"); // a page answered in place of the first
		backAndOk("on a page in place of the first", LanguageManager.quitAppText);
		// Each backAndOk ends with the activity finishing, so the next case needs a restart.
		restart(null);
		backAndOk("on the boot app's first page", LanguageManager.quitMscText);
		restart("NOSUCHAPP");
		backAndOk("on the app list", LanguageManager.quitMscText);
	}

	/** Ok on an error box only hides it (before: Ok quit, as the Ok of a quit box cancelled earlier). */
	@Test
	public void errorBoxOkAfterACancelledQuitBoxDoesNotQuit() {
		waitForVerification();
		Screen.runUntil(app.get(), () -> !InputEventManager.isEventLocked(), 10000); // the page has come in
		app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		MessageBox box = UiManager.getInstance().messageBox;
		assertTrue(Screen.runUntil(app.get(), () -> DialogManager.currentDialog == box.dialog, 10000));
		assertEquals(LanguageManager.quitMscText, box.messageText.tag);
		TextItem cancel = box.dialog.cancelButton;
		// Cancel closes the quit box without quitting; the same MessageBox and dialog are used
		// again for the error box.
		cancel.getListener().componentClick(cancel, 0, 0, 0);

		MSCCore.getInstance().processHref("nosuch.xml"); // a page that fails to load shows an error box
		assertTrue(Screen.runUntil(app.get(), () -> DialogManager.currentDialog == box.dialog, 10000));
		assertEquals(LanguageManager.loadedFailedText, box.messageText.tag);
		TextItem ok = box.dialog.okButton;
		// The same dialog's Ok must now only hide the error box, not act as the cancelled quit
		// box's Ok.
		ok.getListener().componentClick(ok, 0, 0, 0);
		assertFalse("Ok on the error box does not quit", app.get().isFinishing());
		assertTrue(DialogManager.currentDialog != box.dialog);
	}

	private void restart(String bootAppId) throws Exception {
		Launch.stop(app);
		// Both statics are cleared as a new process would find them, for the same reasons as in
		// menuKeyOpensTheAppListMenu and start.
		DialogManager.currentDialog = null;
		AppSettings.sourceUrl = null; // as a new process starts
		// null starts the usual boot app, while NOSUCHAPP lands on the app list.
		app = Launch.start(bootAppId, null);
	}

	/** Back asks in a box with Ok and Cancel; Ok quits (before: Ok only hid the box). */
	private void backAndOk(String where, String question) {
		Screen.runUntil(app.get(), () -> !InputEventManager.isEventLocked(), 10000); // the page has come in
		app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		MessageBox box = UiManager.getInstance().messageBox;
		assertTrue(where, Screen.runUntil(app.get(), () -> DialogManager.currentDialog == box.dialog, 10000));
		assertEquals(where, question, box.messageText.tag);
		TextItem ok = box.dialog.okButton;
		// Clicked through the listener, and the activity must then be finishing.
		ok.getListener().componentClick(ok, 0, 0, 0);
		assertTrue("Ok quits " + where, app.get().isFinishing());
	}
}
