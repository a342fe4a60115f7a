package com.calvolia.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.app.TimePickerDialog;
import android.widget.DatePicker;

import com.calvolia.adapter.ui.DatePickerAlertDialog;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.adapter.ui.MinuteIntervalTimePickerDialog;
import com.calvolia.bridge.ScriptBridge;
import com.calvolia.mscapp.ResourceIds;
import com.calvolia.screens.support.App;
import com.calvolia.widget.BaseWindow;
import com.calvolia.widget.DateTimeComponent;
import com.calvolia.widget.DateTimeField;
import com.calvolia.widget.DateWheel;
import com.calvolia.widget.DialogManager;
import com.calvolia.widget.InputEventManager;
import com.calvolia.widget.UiManager;
import com.calvolia.widget.support.Ui;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** A date field and a time field open their pickers; the chosen value goes back to the field. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickersTest {

	@After
	public void stop() {
		App.stop();
	}

	@Test
	public void dateAndMinuteIntervalTimeAreHandedBack() throws Exception {
		App.start();
		final String[] value = new String[1];

		GraphicsUtil.showDateTimePicker("2024-02-10", "date", v -> value[0] = (String) v, 0);
		App.idle(100);
		Dialog date = ShadowDialog.getLatestDialog();
		assertTrue(date instanceof DatePickerAlertDialog);
		DatePicker picker = date.findViewById(ResourceIds.datePickerId);
		assertEquals(2024, picker.getYear());
		picker.updateDate(2023, 5, 7);
		((AlertDialog) date).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle(100);
		assertEquals("2023-06-07", value[0]);

		// a short date (no day column) keeps its month (before: day 0 rolled the picker back to 2024-02)
		GraphicsUtil.showDateTimePicker("2024-03", "shortdate", v -> value[0] = (String) v, 0);
		App.idle(100);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle(100);
		assertEquals("2024-03", value[0]);

		// a 15-minute grid: one step up from 09:30 lands on 09:45
		GraphicsUtil.showDateTimePicker("09:30", "time", v -> value[0] = (String) v, 15);
		App.idle(100);
		MinuteIntervalTimePickerDialog time = (MinuteIntervalTimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(9, 31);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle(100);
		assertEquals("09:45", value[0]);
	}

	@Test
	public void wheelsTurnedByDragAndConfirmedSetTheFieldAndRunItsOnchange() {
		App.start();
		BaseWindow page = App.open("<form title='T' showStyle='none'><body>"
				+ "<date_time id='vd' mode='date' value='2024-05-20' onchange=\"seen='d'\"/>"
				+ "<date_time id='vt' mode='time' value='09:30' onchange=\"seen='t'\"/></body></form>");
		App.waitFor(() -> !InputEventManager.isEventLocked(), 10000);
		// the fields start at their value (before: today's date and time)
		assertEquals("2024-05-20|09:30", run(page, "document.getElementById('vd').value + '|' + document.getElementById('vt').value"));
		assertTrue(App.texts().containsAll(java.util.List.of("2024-05-20", "09:30")));

		DateTimeComponent date = ((DateTimeField) UiManager.findElement(page, "vd")).getDateField();
		pick(date, "2023", 1.3f);
		assertEquals("2023-05-20", run(page, "document.getElementById('vd').value"));
		assertEquals("d", run(page, "seen"));

		DateTimeComponent time = ((DateTimeField) UiManager.findElement(page, "vt")).getTimeField();
		pick(time, "08", 1.3f);
		assertEquals("08:30", run(page, "document.getElementById('vt').value"));
		assertEquals("t", run(page, "seen"));
		assertTrue(App.texts().containsAll(java.util.List.of("2023-05-20", "08:30")));
	}

	@Test
	public void aWheelDraggedByWholeRowsTakesTheRowItStopsOn() {
		App.start();
		BaseWindow page = App.open("<form title='T' showStyle='none'><body>"
				+ "<date_time id='vd' mode='date' value='2024-05-20'/></body></form>");
		App.waitFor(() -> !InputEventManager.isEventLocked(), 10000);
		// before: a year wheel that stopped aligned on a row kept 2024
		pick(((DateTimeField) UiManager.findElement(page, "vd")).getDateField(), "2022", 2f);
		assertEquals("2022-05-20", run(page, "document.getElementById('vd').value"));
	}

	@Test
	public void nativeThemeFieldsOpenThePlatformPickers() {
		App.start();
		BaseWindow page = App.open("<form title='T' showStyle='none'><body>"
				+ "<date_time id='nd' mode='date' value='2024-05-20' style='theme:native'/>"
				+ "<date_time id='nt' mode='time' value='09:30' style='theme:native'/></body></form>");
		App.waitFor(() -> !InputEventManager.isEventLocked(), 10000);
		// before: the in-app wheels opened
		PagesTest.tap(((DateTimeField) UiManager.findElement(page, "nd")).getDateField());
		assertTrue(App.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerAlertDialog, 10000));
		AlertDialog date = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) date.findViewById(ResourceIds.datePickerId)).updateDate(2023, 5, 7);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(App.waitFor(() -> "2023-06-07".equals(run(page, "document.getElementById('nd').value")), 10000));

		PagesTest.tap(((DateTimeField) UiManager.findElement(page, "nt")).getTimeField());
		assertTrue(App.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog, 10000));
	}

	@Test
	public void aYearMonthFieldStepsThroughItsTwoPartsByKey() {
		App.start();
		BaseWindow page = App.open("<form title='T' showStyle='none'><body>"
				+ "<date_time id='vs' mode='shortdate' value='2024-05' style='theme:native'/></body></form>");
		App.waitFor(() -> !InputEventManager.isEventLocked(), 10000);
		DateTimeComponent field = ((DateTimeField) UiManager.findElement(page, "vs")).getDateField();
		// edit, next to the month, next from the month back to the year, previous to the month, commit
		// (before: the month's next went to a third part at index 8 of the 7-character text, which threw)
		for (int key : new int[] { -5, -4, -4, -3, -5 }) {
			assertTrue(field.acceptsKey(key));
		}
		assertEquals("2024-05", run(page, "document.getElementById('vs').value"));
	}

	@Test
	public void anHourMinuteSecondFieldKeepsItsSecondsWhenItsWheelsAreConfirmed() {
		App.start();
		// a field without a value shows blanks ("  :  :  ") and takes 00 (before: 08:45 for both, the seconds dropped)
		for (boolean none : new boolean[] { false, true }) {
			DateTimeComponent field = new DateTimeComponent("09:30:15", (byte) 2);
			field.showPicker();
			field.buildWheels();
			field.nullValue = none;
			if (none) {
				field.setValue("");
			}
			field.hourWheel.selectedValue = "08";
			field.minuteWheel.selectedValue = "45";
			field.componentClick(field.picker.okButton, 0, 0, 0);
			assertEquals(none ? "08:45:00" : "08:45:15", field.getValue());
		}
		// the same through the platform's time picker, which gives hours and minutes
		DateTimeComponent field = new DateTimeComponent("09:30:15", (byte) 2);
		field.theme = "native";
		field.owner = "time";
		field.dateValue = "09:30:15";
		field.requestCode = 1;
		field.componentClick(field, 0, 0, 0);
		assertTrue(App.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog, 10000));
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(8, 45);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle(100);
		assertEquals("08:45:15", field.getValue());
	}

	@Test
	public void anHourMinuteSecondFieldStepsThroughItsThreePartsByKey() {
		App.start();
		DateTimeComponent field = new DateTimeComponent("09:30:15", (byte) 2);
		field.writable = true;
		field.setValue("09:30:15");
		// edit, next to the minutes, next to the seconds, type 4 and 5, which fill the field and commit
		// (before: the first next key threw, as the field had no part starts)
		for (int key : new int[] { -5, -4, -4, 11, 12 }) {
			assertTrue(field.acceptsKey(key));
		}
		assertEquals("09:30:45", field.getValue());
		// edit, previous from the hours to the seconds, type 0, next from the seconds back to the hours, commit
		for (int key : new int[] { -5, -3, 7, -4, -5 }) {
			assertTrue(field.acceptsKey(key));
		}
		assertEquals("09:30:05", field.getValue());
	}

	@Test
	public void february29OfALeapYearIsKeptWhateverYearTheFieldHeld() {
		App.start();
		BaseWindow page = App.open("<form title='T' showStyle='none'><body>"
				+ "<date_time id='vd' mode='date' value='2023-05-20'/></body></form>");
		App.waitFor(() -> !InputEventManager.isEventLocked(), 10000);
		// before: the leap year was taken from the value held, so 2024-02-29 became 2024-02-28 and 2023-02-29 stayed
		run(page, "document.getElementById('vd').value = '2024-02-29'");
		assertEquals("2024-02-29", run(page, "document.getElementById('vd').value"));
		run(page, "document.getElementById('vd').value = '2023-02-29'");
		assertEquals("2023-02-28", run(page, "document.getElementById('vd').value"));
	}

	/** Opens the field's wheels, drags its first wheel down by rows until it rests on value, touches 确定. */
	static void pick(DateTimeComponent field, String value, float rows) {
		PagesTest.tap(field);
		DateWheel wheel = field.yearWheel != null ? field.yearWheel : field.hourWheel;
		assertTrue("the wheels are drawn", App.texts().contains(wheel.selectedValue));
		int row = wheel.firstChild.getWidth();
		float x = wheel.getScreenX() + wheel.getHeight() / 2f, y = wheel.getScreenY() + row / 2f;
		Ui.press(Ui.activity(), x, y, x, y + row * rows);
		assertTrue(App.waitFor(() -> value.equals(wheel.selectedValue), 10000));
		PagesTest.tap(field.picker.okButton);
		assertTrue(App.waitFor(() -> DialogManager.currentDialog == null, 10000));
	}

	static Object run(BaseWindow page, String script) {
		return ScriptBridge.executeJs(script, page.nativeView);
	}
}
