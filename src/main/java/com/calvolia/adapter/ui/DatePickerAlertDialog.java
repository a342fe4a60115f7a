package com.calvolia.adapter.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.StringUtil;
import com.calvolia.mscapp.ResourceIds;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date dialog whose title shows the full date. It can hide the day column and show months as
 * numerals.
 */
public class DatePickerAlertDialog extends AlertDialog implements
		DialogInterface.OnClickListener, DatePicker.OnDateChangedListener
{
	private final DatePicker datePicker;
	private final DateSetListener listener;
	private final Calendar calendar;
	private final DateFormat	dateFormat;
	
	private int year;
	private int month; // 0-11
	private int day;
	
	View monthView;
	private static final String[] monthLabels = new String[]{"1","2","3",
		"4","5","6","7","8","9","10","11","12"};
	
	/**
	 * @param context
	 * @param callBack
	 *            how parent is notified.
	 * @param year
	 *            the initially selected year
	 * @param monthOfYear
	 *            the initially selected month of the year (0-11 for compatibility with
	 *            {@link Calendar}).
	 * @param dayOfMonth
	 *            the initially selected day of month (1-31, depending on month)
	 */
	public DatePickerAlertDialog(Context context,
			DateSetListener callBack,
			int year,
			int monthOfYear,
			int dayOfMonth)
	{
		super(context);
		this.listener = callBack;
		this.year = year;
		this.month = monthOfYear;
		this.day = dayOfMonth;
		
		// dateFormat must be set before updateDate, because updateDate uses it for the title.
		if(StringUtil.isEqual((Object) LanguageManager.currentLanguage, (Object) LanguageManager.chineseName))
			dateFormat = DateFormat.getDateInstance(DateFormat.FULL, new Locale("zh","CH"));
		else if(StringUtil.isEqual((Object) LanguageManager.currentLanguage, (Object) LanguageManager.englishName))
			dateFormat = DateFormat.getDateInstance(DateFormat.FULL, new Locale("en","US"));
		else
			dateFormat = DateFormat.getDateInstance(DateFormat.FULL);
		
		this.calendar = Calendar.getInstance();
		updateDate(this.year, this.month, this.day > 0 ? this.day : 1);
		setButton(LanguageManager.okDialog, this);
		setButton2(LanguageManager.cancelDialog, (DialogInterface.OnClickListener) null);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(ResourceIds.datetimeLayout, null);
		setView(view);
		datePicker = (DatePicker) view.findViewById(ResourceIds.datePickerId);
		
		try{
			if (datePicker != null){
				// initialize state
				datePicker.init(this.year, this.month, this.day > 0 ? this.day : 1, this);
				View v = datePicker.getChildAt(0);
				if(v instanceof ViewGroup){
					View child1 = null;
					
					// A day of 0 or less hides the day column. Its position depends on how many
					// children the picker layout has.
					if(day<=0){		//Never show day info
						int childTot = ((ViewGroup)v).getChildCount();
						Logger2.logMsc("DHDatePickerDialog _firstChildCount "+childTot);
						if(childTot == 3 ){
							child1 = ((ViewGroup)v).getChildAt(2);
						}else if(childTot == 2){
							View child2 = ((ViewGroup)v).getChildAt(0);
							//年只輸入到月。只有兩個view顯示
							if(child2 instanceof ViewGroup && ((ViewGroup)child2).getChildCount()==3){
								child1 = ((ViewGroup)child2).getChildAt(2);
							}
						}
						
						if(child1 != null)
							//child1 is the D parent layout
							child1.setVisibility(View.GONE);
					}
					
					v = ((ViewGroup)v).getChildAt(0);
					if(v instanceof ViewGroup){
						ViewGroup vg = (ViewGroup)v;
						int subChildTot = vg.getChildCount();
						boolean isSet = false;
						for(int i = 0; i < subChildTot; i++){
							monthView = vg.getChildAt(i);
							if(monthView != null){
								// The month column is found by reflection as the one whose labels
								// contain "月", and its labels are replaced with "1".."12".
								String[] s = (String[])PlatformUtil2.invokeMethod(
										monthView, "getDisplayedValues", null, null);
								if(s!= null && s.length > 0 && StringUtil.indexOf(s[0], "月") != -1){
									PlatformUtil2.invokeMethod(monthView, 
											"setDisplayedValues", 
											new Class[]{String[].class}, 
											new Object[]{monthLabels});
									isSet = true;
									break;
								}
							}
						}
						
						// Left null when no month column matched, so onDateChanged skips
						// relabeling.
						if(!isSet)
							monthView = null;	
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void show() {
		super.show();
	}

	public void onClick(DialogInterface dialog, int which) {
		// Only the OK button is wired to this listener. Cancel just closes the dialog.
		if (listener != null && datePicker!=null) {
			// move focus from edit text to date piker,hide keyboard
			datePicker.clearFocus();
			listener.onDateSet(datePicker, datePicker.getYear(),
					datePicker.getMonth(),datePicker.getDayOfMonth());
		}
	}

	public void onDateChanged(DatePicker view, int year, int month,
			int day) {
		updateDate(year, month, day);
	
		// The labels are set again after each change so the month column keeps showing numerals.
		if(monthView != null){
			PlatformUtil2.invokeMethod(monthView, 
					"setDisplayedValues",
					new Class[]{String[].class}, 
					new Object[]{monthLabels});
		}
	}
	
	/**
	 * Calendar is lenient by default, so an out-of-range day such as 0 would roll into the previous
	 * month; the constructor passes day 1 in its place.
	 */
	private void updateDate(int year, int month, int day) {
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		setTitle(dateFormat.format(calendar.getTime()));
	}
	
	/**
	 * Notified when the user confirms the selected date.
	 */
	public interface DateSetListener {

		/**
		 * @param view
		 *            the picker associated with the dialog
		 * @param year
		 *            the selected year
		 * @param monthOfYear
		 *            the selected month of the year
		 * @param dayOfMonth
		 *            th selected day of the month (1-31, depending on month)
		 */
		void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth);
	}

	@Override
	public Bundle onSaveInstanceState() {
		Bundle state = super.onSaveInstanceState();
		// These keys must match the ones read in onRestoreInstanceState.
		state.putInt("year", datePicker.getYear());
		state.putInt("month", datePicker.getMonth());
		state.putInt("day", datePicker.getDayOfMonth());
		return state;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		int year = savedInstanceState.getInt("year");
		int month = savedInstanceState.getInt("month");
		int day = savedInstanceState.getInt("day");
		datePicker.init(year, month, day, this);
		updateDate(year, month, day);
	}
}
