package com.calvolia.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.DatePicker;

import com.calvolia.adapter.ui.DatePickerAlertDialog;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.adapter.ui.MinuteIntervalTimePickerDialog;
import com.calvolia.mscapp.ResourceIds;
import com.calvolia.screens.support.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A date field and a time field open their pickers; the chosen value goes back to the field. */
@RunWith(RobolectricTestRunner.class)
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

		// a 15-minute grid: one step up from 09:30 lands on 09:45
		GraphicsUtil.showDateTimePicker("09:30", "time", v -> value[0] = (String) v, 15);
		App.idle(100);
		MinuteIntervalTimePickerDialog time = (MinuteIntervalTimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(9, 31);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle(100);
		assertEquals("09:45", value[0]);
	}
}
