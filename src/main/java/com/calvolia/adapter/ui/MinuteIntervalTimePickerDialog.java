/*
 * Time picker dialog whose minute snaps to a step held in a static field, so all instances share
 * the last valid step.
 */
package com.calvolia.adapter.ui;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

public class MinuteIntervalTimePickerDialog extends TimePickerDialog {

    private boolean updating = false;
    
    public static int minuteInterval = 1;
    
    public MinuteIntervalTimePickerDialog(Context context,
            OnTimeSetListener callBack, int hourOfDay, int minute,
            boolean is24HourView, int minuteInterval) {
        super(context, callBack, hourOfDay, minute, is24HourView);
        // Steps outside 1 to 30, or not dividing 60, are ignored and the previous step is kept (1
        // at first).
        if (minuteInterval <= 0 || 30 < minuteInterval || 60 % minuteInterval != 0) {
            return;
        } else {
            MinuteIntervalTimePickerDialog.minuteInterval = minuteInterval;
        }
    }
    
    @Override
    public void onTimeChanged(TimePicker timePicker, int hourOfDay,int minute) {

        super.onTimeChanged(timePicker, hourOfDay, minute);
        if (!updating) {
            minute = snapToInterval(minute);
            // setCurrentMinute fires onTimeChanged again, and the flag stops that nested call from
            // snapping a second time.
            updating = true;
            timePicker.setCurrentMinute(minute);
            updating = false;
        }
    }
    
    public static int snapToInterval(int minute) {
        
        if (minute % MinuteIntervalTimePickerDialog.minuteInterval != 0) {
            // A remainder of exactly 1 rounds up a full step and any other remainder rounds down:
            // with step 15, 16 gives 30 and 29 gives 15, and 60 wraps to 0 below.
            minute = minute - (minute % MinuteIntervalTimePickerDialog.minuteInterval) + (minute == minute - (minute % MinuteIntervalTimePickerDialog.minuteInterval) + 1 ? MinuteIntervalTimePickerDialog.minuteInterval : 0);
            if (minute == 60) {
                minute = 0;
            }
        }
        return minute;
    }
}
