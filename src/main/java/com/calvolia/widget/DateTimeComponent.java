/*
 * A date and time input field that keeps its value as a fixed-layout string in text, lets the user
 * type digits into it position by position, and can open a dialog of wheels or the platform's own
 * picker. Values enter through loadFromAttributes, readByte or setValue, are padded and clamped by
 * normalizeUrl and its helpers, and are cut into per-field pieces that the wheels and the drawing
 * code both read. Typed digits arrive through acceptsKey or convert, inputDigit clamps each one by
 * its position, and commitEdit merges the edit buffer back into text. The themed picker needs
 * showPicker first; componentClick then runs splitFields, buildWheels and layoutPicker, and the
 * dialog's OK and cancel buttons come back to componentClick. The layout sizes, the picker
 * position and dateFormat are static, so every instance shares them.
 */
package com.calvolia.widget;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.callback.Converter;
import com.calvolia.css.CssHelper;
import com.calvolia.css.CssStyle;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.XmlHelper;

import java.util.Calendar;

/**
 * Date/time input with themed picker dialog.
 */
public class DateTimeComponent extends BaseWidget implements Converter, ClickListener, Checkable {
    /**
     * Top-left corner of the picker dialog, recomputed by every showPicker call; being static, it
     * holds the position from the last call on any instance.
     */
    public static int pickerX;
    public static int pickerY;
    /**
     * Both paddings equal one base gap; padY is added above and below the base height to give
     * rowI.
     */
    public static final int padX = Config.baseGap * 1;
    public static final int padY = Config.baseGap * 1;
    /**
     * Height of one text row: the base height plus padY on each side. fieldHeight adds the inset
     * on each side again, so a base height of 30, a gap of 5 and an inset of 4 give a row of 40
     * and a field of 48.
     */
    protected static final int rowI = Config.baseHeight + padY * 2;
    protected static final int fieldHeight = rowI + Resources.defaultInset * 2;
    /**
     * Shared text style with size code 0; cursorWidth, the width of the digit 8 in it, is the
     * width of the highlight drawn under the edited digit.
     */
    public static Object font = GraphicsUtil.setFontSizeCode(GraphicsUtil.createDefaultTextStyle(),0);
    public static int cursorWidth = GraphicsUtil.measureCharWidth(font, '8');
    /**
     * Subtraction binds before the shift, so this is half the space left over by the font size: a
     * field of 48 and a size of 20 give 14, which centres the text.
     */
    private static final int textOffsetY = fieldHeight - GraphicsUtil.getFontSize(font) >> 1;
    /**
     * Size of the arrow area at the far end of the field; onDraw subtracts it from the across size
     * to place the icon and to get the text area.
     */
    public static int headerHeight = Resources.getSelectArrowBgImage().getWidth();
    /**
     * Reassigned on every draw to the x position of the arrow area, so it holds the value of
     * whichever instance drew last.
     */
    public static int contentY = headerHeight;
    /**
     * Each offset is half the space the focus icon leaves, centring it in the arrow area and in
     * the field's height.
     */
    public static final int iconOffsetX = headerHeight - Resources.getSelectFocusImage().getHeight() >> 1;
    public static final int iconOffsetY = fieldHeight - Resources.getSelectFocusImage().getWidth() >> 1;

    /**
     * The wheels hold six rows; centerIndex is (6 - 1) >> 1 = 2, the row that shows the current
     * value, with two rows before it and three after.
     */
    public static int rowCount = 6;
    public static int centerIndex = rowCount - 1 >> 1;

    /**
     * Column order for the picker and the drawn value: the DMY and MDY keys reorder the pieces,
     * any other value keeps year, month, day.
     */
    public static String dateFormat = LanguageManager.formatYmdKey;

    /**
     * Current value in the field's fixed layout, e.g. hh:mm for dateType 1; textLength is its
     * character count, which the constructor and setValue keep in step and inputDigit compares
     * against to detect a finished edit.
     */
    public String text;
    public int textLength;
    /**
     * Hour tens digit left by clampMonthTens, so the next digit can be held to 3 after a 2.
     */
    private int tensDigit;
    /**
     * Start index of each editable field in text; fieldIndex points into it.
     */
    private int[] fieldStarts;
    /**
     * Told through onComponentSelected when typing runs past the last digit and on every hover
     * change; may be null.
     */
    private Listener completionListener;
    /**
     * Per-field pieces of the value, set by splitFields and by the OK button, and read by the
     * wheels, the reordered display and the February day checks (monthText).
     */
    private String yearText;
    private String monthText;
    private String dayText;
    private String hourText;
    private String minuteText;
    /**
     * Tens digits of month and day kept by their clamps so the units digit can be checked against
     * them.
     */
    private int monthTens;
    private int dayTens;
    /**
     * Index in text of the digit being edited.
     */
    public int cursor;
    /**
     * Normalized value passed to setPendingValue and setValue; owner and requestCode go unchanged
     * to the native picker call.
     */
    public String dateValue;
    public String owner;
    public int requestCode;

    public boolean writable = false;//是否可以编辑，是的话则竖线光标动，否则输入控件没有光标

    /**
     * Cleared by resetToNow and resetToDefault whenever a value had to be replaced by the current
     * time.
     */
    public boolean valid = true;
    /**
     * Set when a February day tens digit above 2 was cut to 2; the next units digit is then forced
     * to the month's last day and the flag cleared.
     */
    public boolean overflowPending = false;

    /**
     * Paint color for the value text; setStyle changes it.
     */
    public int style = ColorTheme.textInputFontColor;
    /**
     * True while the field is empty: getValue returns an empty string, splitFields writes blank
     * pieces and resetToNow uses the default blank form.
     */
    public boolean nullValue = false;
    /**
     * Layout code used throughout: 0 year-month-day, 5 year-month, 1 hour:minute, 2
     * hour:minute:second, 3 date plus hour:minute, 4 date plus hour:minute:second.
     */
    private byte dateType = 0;
    /**
     * Typed prefix of text: it grows from the left or is overwritten in place, and whatever lies
     * past its length is still taken from text.
     */
    private String editBuffer = "";//存放输入的数字信息
    /**
     * Year range for clamping and for the year wheel, kept as strings; validateYears and the date
     * normalizers rewrite them.
     */
    public String startYear ="1800";
    public String endYear ="2100";//默认值
    /**
     * Leap flag read by the February day clamp; computeLeapYear and formatDate set it.
     */
    private boolean leapYear = false;
    /**
     * Set by the first key -5 press and cleared by commitEdit; inputDigit clamps digits only while
     * it is set.
     */
    private boolean editing = false;

    /**
     * Which entry of fieldStarts the cursor is in; nextField and previousField move it and wrap at
     * both ends.
     */
    private int fieldIndex = 0;
    /**
     * Pending value stored by setPendingValue and copied into dateValue and text by applyPending.
     */
    private String rawValue = null;
    /**
     * Offset that centres the value text in contentWidth; both are recomputed on every draw.
     */
    private int valueOffsetX = 0;
    private int contentWidth = 0;
    /**
     * Read only by onDraw when it picks the focused icon.
     */
    public int focusState = 0;

    //Picker
    public DialogPanel picker= null;
    /**
     * Created on the first buildWheels call and reused afterwards; which of them exist decides how
     * OK and cancel are handled.
     */
    public DateWheel yearWheel = null;
    public DateWheel monthWheel = null;
    public DateWheel dayWheel = null;
    public DateWheel hourWheel = null;
    public DateWheel minuteWheel = null;

    //默认皮肤
    public String theme="msc";//theme属性标识选择的皮肤

    /** Row background of the picker wheels; a non-empty one sets the row height. */
    public CachedImage frame = null;
    /**
     * The onpress and onhover scripts: each pair runs its first non-empty form. onchange is
     * styleSourceCopy, as bindEvents sets it for every field.
     */
    public String pressHandler, pressParam, hoverHandler, hoverParam;
    /**
     * Across size taken from the inherited height at the end of updateWidth.
     */
    int initialWidth;

    /**
     * Sets the initial text and layout code, sizes the down extent to fieldHeight and registers
     * itself as its own click listener, so clicks on the field reach componentClick.
     * initialTimestamp must not be null, since its length is read at once; the pieces and
     * fieldStarts stay unset until setValue or splitFields runs.
     */
    public DateTimeComponent(String initialTimestamp, byte type) {
        this.text = initialTimestamp;
        this.dateType = type;

        textLength = this.text.toCharArray().length;
        setWidth(fieldHeight); // the engine's width runs down, its height across
        setListener(this);
    }


    /**
     * Every script this class runs goes through here, handing both forms to the inherited compare.
     */
    private void fireEvent(String script, String altScript) {
        compare(script, altScript);
    }

    /**
     * Returns the pending value from setPendingValue, which can differ from the shown text until
     * applyPending runs.
     */
    public String getRawValue() {
        return rawValue;
    }

    //创建相关联的picker
    public void showPicker(){
        // Centres the dialog: a screen 480 wide and a dialog 400 wide put the left edge at 40.
        pickerX = (Config.screenWidth - DialogPanel.dialogWidth) >> 1;
        pickerY = (Config.screenHeight - DialogPanel.maxHeight) >> 1;
        // Each call makes a new dialog and drops any earlier one; this component is the dialog's
        // content and is passed to both button setters, and componentClick's second branch handles
        // those buttons. buildWheels, layoutPicker and that branch all read picker, so this must
        // have run first.
        picker = new DialogPanel(null, pickerX, pickerY, DialogPanel.dialogWidth, DialogPanel.maxHeight,theme);
        picker.dialogContent = this;
        picker.isClose = true;
        picker.setButtonAlign(0);
        picker.initContentView(0, false, true);
        picker.setOkButton(this);
        picker.setCancelButton(this);
    }

    /**
     * Builds or refreshes the wheels from the field pieces, so splitFields must have run and
     * picker must exist. Layout 0 gets year, month and day wheels, layouts 1 and 2 hour and minute
     * wheels, and other layouts none; seconds have no wheel. A wheel is built once, and later
     * calls only rewrite its rows around the current piece.
     */
    public void buildWheels() {
        try {
            if (dateType == 0){
                //remainder为总的count除以3的余数
                //count为总的count除以3的整数部分

                int count = picker.contentBubble.widthValue/3;
                int remainder = picker.contentBubble.widthValue%3;

                if(null==yearWheel){
                    int size = count;
                    if (remainder > 0){
                        remainder = remainder-1;
                        size = count+1;
                    }

                    yearWheel = new DateWheel(size);
                    yearWheel.frame = frame;
                    yearWheel.selectedValue = yearText;

                    // Non-numeric year bounds throw here; the catch below logs it and the rest of
                    // this call is skipped.
                    int startValue = Integer.parseInt(startYear);
                    int endValue = Integer.parseInt(endYear);

                    yearWheel.minValue = startValue;
                    yearWheel.maxValue = endValue;

                    // The footer flag goes on the year wheel for the year-first format and on the
                    // day wheel otherwise; the month wheel always has it.
                    boolean isYmd = StringUtil.isFormat(dateFormat, LanguageManager.formatYmdKey);
                    fillWheel(yearWheel, isYmd, 0, yearText);
                }
                else{
                    refreshWheel(yearWheel,yearText);
                }

                if(null== monthWheel){
                    int size = count;
                    if (remainder > 0){
                        size = count+1;
                    }

                    monthWheel = new DateWheel(size);
                    monthWheel.frame = frame;
                    monthWheel.selectedValue = monthText;
                    fillWheel(monthWheel, true, 1, monthText);
                }else{
                    refreshWheel(monthWheel,monthText);
                }

                if(null== dayWheel){
                    dayWheel = new DateWheel(count);
                    dayWheel.frame = frame;
                    dayWheel.selectedValue = dayText;
                    boolean notYmd = !(StringUtil.isFormat(dateFormat, LanguageManager.formatYmdKey));
                    fillWheel(dayWheel, notYmd, 2, dayText);
                }else{
                    refreshWheel(dayWheel,dayText);
                }
            } else if (dateType == 1 || dateType == 2){
                // Hours and minutes each get half the width, 101 giving 50 and 50.
                int count = picker.contentBubble.widthValue/2;
                int remainder = picker.contentBubble.widthValue%2;

                if(null==hourWheel){
                    hourWheel = new DateWheel(count);
                    hourWheel.frame = frame;
                    hourWheel.selectedValue = hourText;
                    fillWheel(hourWheel, true, 3, hourText);
                }else{
                    refreshWheel(hourWheel,hourText);
                }

                if(null== minuteWheel){
                    minuteWheel = new DateWheel(count);
                    minuteWheel.frame = frame;
                    minuteWheel.selectedValue = minuteText;
                    fillWheel(minuteWheel, false, 4, minuteText);
                }else{
                    refreshWheel(minuteWheel,minuteText);
                }
            }
        } catch (NumberFormatException e) {
            // Bad year bounds and field pieces that are not numbers end up here; wheels made
            // before the failure are kept and only refreshed on later calls.
            e.printStackTrace();
            Logger2.logMsc("参数传递不正确。");
        }
    }

    /**
     * 按当前值刷新已有滚轮的各项文字
     * @param box
     * @param value
     */
    public void refreshWheel(DateWheel box, String value){
        // Rewrites each row of an existing wheel around value: row i moves back to i item-widths
        // down, width being the down extent, and gets its text from formatItem with the field type
        // fillWheel stored in the row's selection index. Null or empty value counts as 0; a
        // non-numeric value, such as the blank pieces of an empty field, throws
        // NumberFormatException to the caller.
        if (null != box) {
            int currentValue;
            if (value != null && !value.equals("")) {
                currentValue = Integer.parseInt(value);
            } else {
                currentValue = 0;
            }
            MenuItem2 boxItem;

            for (int i = 0; i < box.childCount; i++) {
                boxItem = (MenuItem2) box.getItemAt(i);

                boxItem.setTop(boxItem.getWidth()*i);

                boxItem.readByte(formatItem(currentValue, i, boxItem.selectionIndex));

            }
        }

    }
    /**
     * Fills a new wheel with rowCount rows centred on value and sets its scroll range. Row height
     * comes from frame when its width is above 0, else from the now-background image, the same
     * rule layoutPicker uses for the dialog. pastTense becomes the wheel's footer flag, and type
     * (0 to 4) is stored in each row for refreshWheel and formatItem. Null or empty value counts
     * as 0.
     */
    public void fillWheel(DateWheel box, boolean pastTense, int type, String value) {
        if (null != box) {
            int currentValue;
            if (value != null && !value.equals("")) {
                currentValue = Integer.parseInt(value);
            } else {
                currentValue = 0;
            }
            box.hasFooter = pastTense;
            box.setMode(1);
            box.setVisible(true); // the picker's layout passes over widgets not visible

            MenuItem2 boxItem;
            int itemHeight = Resources.getDateTimeNowBgImage().getHeight();
            if(frame !=null && frame.getWidth()>0){
                itemHeight = frame.getWidth();
            }
            for (int i = 0; i < rowCount; i++) {
                boxItem = new MenuItem2();
                boxItem.setHeight(box.itemSize);
                boxItem.setDisplayMode(2);
                boxItem.setSelectionIndex(type);
                boxItem.setWidth(itemHeight);

                boxItem.readByte(formatItem(currentValue, i, type));

                box.addCell(boxItem, false);
            }
            // The range is one row short of all six rows: with rows 40 high it is 5 * 40 = 200.
            box.setContentHeight((rowCount-1)*itemHeight);//保持滚动的位置和范围一致

        }
    }

    /**
     * Resizes the existing wheels to a new total across size with the same split as buildWheels,
     * so the column sizes add up to index; wheels not yet built are skipped. Each new size also
     * goes to EmptyView.setAllPageStates.
     */
    public  void setPopupWidth(int index) {
        if (dateType == 0){
            int count = index/3;
            int remainder = index%3;

            if(null != yearWheel){
                int page = count;
                if (remainder > 0){
                    remainder = remainder-1;
                    page = count+1;
                }

                yearWheel.setHeight(page);
                EmptyView.setAllPageStates(yearWheel, page);
            }

            if(null != monthWheel){
                int page = count;
                if (remainder > 0){
                    page = count+1;
                }

                monthWheel.setHeight(page);
                EmptyView.setAllPageStates(monthWheel, page);
            }

            if(null != dayWheel){
                dayWheel.setHeight(count);
                EmptyView.setAllPageStates(dayWheel, count);
            }
        }
        else if (dateType == 1 || dateType == 2){
            int count = index/2;
            int remainder = index%2;

            if(null != hourWheel){
                int page = count;
                if (remainder > 0){
                    page = count+1;
                }

                hourWheel.setHeight(page);
                EmptyView.setAllPageStates(hourWheel, page);
            }

            if(null != minuteWheel){
                minuteWheel.setHeight(count);
                EmptyView.setAllPageStates(minuteWheel, count);
            }
        }
    }
    /**
     * 本算法只考虑YMD,HMS的格式
     * @param current
     * @param row
     * @param type     0:年；1：月；2：日；3：小时；4：分钟
     * @return
     */
    public String formatItem(int current, int row, int type) {
        // Row 2 shows current itself, rows 0 and 1 the two values before it and rows 3 to 5 the
        // three after; month 1 gives 11, 12, 01, 02, 03, 04.
        int value = current - centerIndex + row;

        if (type == 0) {
            //Y
            int startValue;

            // Unparsable bounds fall back to 1800 and 2100 for this call only; startYear and
            // endYear are not changed.
            try {
                startValue = Integer.parseInt(startYear);
            } catch (Exception e) {
                startValue = Integer.parseInt("1800");
                e.printStackTrace();
            }

            int endValue;
            try {
                endValue = Integer.parseInt(endYear);
            } catch (Exception e) {
                endValue = Integer.parseInt("2100");
                e.printStackTrace();
            }
            //超出年份范围时在起止年之间循环
            if (value < startValue) {
                // Wraps from one end of the range to the other: with bounds 1800 and 2100, 1799
                // becomes 1800 - 1800 + 2100 = 2100 and 2101 becomes 2100 - 2100 + 1800 = 1800.
                value = value + 1;
                value = (value - startValue+ endValue);
            }
            else if (value > endValue) {
                value = value - 1;
                value = (value - endValue + startValue);
            }
            // Years are zero-padded to four digits, e.g. 987 becomes 0987 and 5 becomes 0005, and
            // zero or below shows as 0001.
            return (value <= 0) ? "0001" : (value < 10?"000"+value:(value>=10&&value<100?"00"+value:((value>=100&&value<1000)?"0"+value:(""+value))));
        } else if (type == 1) {
            // M
            if (value < 1) {
                // Months wrap by 12: 0 becomes 12 and 13 becomes 1.
                value = value + 12;

            } else if (value > 12) {
                value = value - 12;
            }
        } else if (type == 2) {
            //D
            if (value < 1) {
                // Days wrap by 31 whatever the month, so day 0 shows as 31.
                value = value + 31;

            } else if (value > 31) {
                value = value - 31;
            }
        } else if (type == 3) {
            //H
            if (value < 0) {
                // Hours wrap by 24: -1 becomes 23 and 24 becomes 0.
                value = value + 23 +1;

            } else if (value > 23) {
                value = value - 23 -1;
            }
        } else if (type == 4) {
            //MI
            if (value < 0) {
                // Minutes wrap by 60: -1 becomes 59 and 60 becomes 0.
                value = value + 59 +1;

            } else if (value > 59) {
                value = value - 59 -1;
            }
        }

        // The other fields are padded to two digits, so 7 shows as 07.
        if (type == 0) {
            return (value <= 0) ? "0001" : (value < 10?"000"+value:(value>=10&&value<100?"00"+value:((value>=100&&value<1000)?"0"+value:(""+value))));
        } else {
            return (value < 10)?"0"+value:(""+value);
        }
    }

    //设定title
    public void applyTitle(){
        // Layout 0 takes the date title and layouts 1 and 2 the time title; any other layout
        // leaves the title null, and a title that is present is trimmed.
        String title = null;
        if (dateType == 0){
            title = LanguageManager.dateTitle;
        } else if (dateType == 1 || dateType == 2){
            title = LanguageManager.timeTitle;
        }
        if (title!=null){
            title = title.trim();
        }

        picker.setTitle(title);
    }

    public void layoutPicker(){
        // Lays out and shows the picker for wheels buildWheels has made. Any open popup is hidden
        // and the dialog reset and dismissed before its content, title and buttons are laid out
        // again, and it is shown only at the end, with the OK button selected.
        PopupManager.hideCurrentPopup();

        picker.resetState();

        DialogManager.dismissDialog(picker);

        picker.showContent();   

        applyTitle();

        TextItem[] buttons = {picker.okButton,picker.cancelButton};
        picker.layoutButtonsHorizontal(buttons);

        picker.okButton.updateSelected(true,false);

        int itemSize = Resources.getDateTimeNowBgImage().getHeight();
        int spacing = itemSize;
        if(frame !=null && frame.getWidth()>0){
            spacing = frame.getWidth();
        }
        // Same row-height source as fillWheel, so the dialog's content height equals the wheels'
        // scroll range (layoutContent sizes the dialog by its content's height, within its limits).
        picker.contentBubble.setContentHeight(spacing*(rowCount-1));

        // Column order follows dateFormat, e.g. the DMY key gives day, month, year; layouts other
        // than 0, 1 and 2 get no contents.
        if (dateType == 0){
            DateWheel[] its;
            if(StringUtil.isFormat(dateFormat, LanguageManager.formatDmyKey)){
                its = new DateWheel[3];

                its[0] = dayWheel;
                its[1] = monthWheel;
                its[2] = yearWheel;
            }
            else if(StringUtil.isFormat(dateFormat, LanguageManager.formatMdyKey)){
                its = new DateWheel[3];

                its[0] = monthWheel;
                its[1] = dayWheel;
                its[2] = yearWheel;
            }
            else{
                its = new DateWheel[3];

                its[0] = yearWheel;
                its[1] = monthWheel;
                its[2] = dayWheel;
            }
            picker.setContents(its);
        } else if (dateType == 1 || dateType == 2){
            DateWheel[] its = new DateWheel[2];

            its[0] = hourWheel;
            its[1] = minuteWheel;

            picker.setContents(its);
        }
        DialogManager.showDialog(picker);
    }

    /**
     * Serves two roles: a click on the field itself opens a picker, and a click on the picker's OK
     * or cancel button closes it. OK copies the wheel values into the pieces, text and dateValue
     * and fires the change script only when something changed; cancel puts the saved pieces back
     * into the wheels. Both settle the wheels and dismiss the dialog.
     */
    @Override
    public void componentClick(BaseWidget component, int event, int x, int y) {
        if(component instanceof DateTimeComponent){
            if(!StringUtil.isNullOrEmpty(theme)){
                // Only on Android with theme native does the platform picker take over; any other
                // platform or theme uses the themed dialog.
                if(Config.platform.equals("Android") && theme.equals("native"))
                    GraphicsUtil.showDateTimePicker(dateValue,owner,new Converter() {
                        @Override
                        public Object convert(Object val){
                            String oldT=text;
                            // The platform result becomes both text and dateValue, an
                            // hour-minute-second field keeping its seconds. The change
                            // handler runs asynchronously, and only when the string differs.
                            dateValue=text = (String)val + (dateType == 2 ? text.substring(text.lastIndexOf(':')).replace(' ', '0') : "");
                            if(!text.equals(oldT)){
                                if( styleSourceCopy != null || styleOverride != null){
                                    StringUtil.runAsync(new Runnable() {
                                        @Override
                                        public void run() {
                                            DateTimeComponent.this.fireEvent(styleSourceCopy, styleOverride);
                                        }
                                    });
                                }
                            }
                            InputEventManager.requestUpdate();
                            return null;
                        }
                    },requestCode);
                else{
                    // Blank pieces cannot be parsed by the wheels, so nullValue is cleared for a
                    // moment: the wheels are built around the current time, then nullValue is set
                    // again and text and the pieces go back to the blank default, leaving only the
                    // wheels on the current time.
                    if (nullValue) {
                        nullValue = false;
                        resetToNow();
                        splitFields();
                        buildWheels();
                        layoutPicker();
                        nullValue = true;
                        resetToNow();
                        splitFields();
                    }
                    else{
                        splitFields();
                        buildWheels();
                        layoutPicker();
                    }
                }
            }
        }
        else {
            int changed;
            if (component == picker.okButton) {

                // Confirming an empty field ends its empty state and also that of a neighbour:
                // focusNext for layout 0, focusPrev for layout 1; a neighbour that is a
                // DateTimeComponent is reset to the current time and re-split.
                if(nullValue){
                    nullValue = false;
                    commitEdit();
                    if (dateType == 0){
                        BaseWidget dateTimeComponent = focusNext;
                        if ( (dateTimeComponent!=null) & dateTimeComponent instanceof DateTimeComponent){
                            DateTimeComponent dateTime = (DateTimeComponent) dateTimeComponent;
                            dateTime.nullValue = false;
                            dateTime.resetToNow();
                            dateTime.splitFields();
                        }
                    }else if(dateType == 1){
                        BaseWidget dateTimeComponent = focusPrev;
                        if ( (dateTimeComponent!=null) & dateTimeComponent instanceof DateTimeComponent){
                            DateTimeComponent dateTime = (DateTimeComponent) dateTimeComponent;
                            dateTime.nullValue = false;
                            dateTime.resetToNow();
                            dateTime.splitFields();
                        }
                    }
                }

                if( (yearWheel!= null && monthWheel!= null && dayWheel!= null)){

                    // The pieces are compared by reference, so a wheel counts as unchanged only
                    // while it still holds the same String object it was given from the field.
                    boolean unchanged = (yearText == yearWheel.selectedValue && monthText == monthWheel.selectedValue && dayText == dayWheel.selectedValue) ;

                    yearText = yearWheel.selectedValue;
                    monthText = monthWheel.selectedValue;
                    dayText = dayWheel.selectedValue;
                    // text and dateValue become the three wheel values joined with hyphens in
                    // year, month, day order.
                    text = dateValue=yearWheel.selectedValue + "-" + monthWheel.selectedValue + "-" + dayWheel.selectedValue;

                    settle(yearWheel);
                    settle(monthWheel);
                    settle(dayWheel);

                    changed = unchanged ? 0 : 1;
                }
                else if((hourWheel!= null&& minuteWheel!= null)){

                    boolean unchanged = (hourText == hourWheel.selectedValue && minuteText == minuteWheel.selectedValue) ;

                    hourText = hourWheel.selectedValue;
                    minuteText = minuteWheel.selectedValue;
                    // For dateType 2 the seconds are carried over from the end of the old text, as
                    // in the native path.
                    text = dateValue=hourWheel.selectedValue + ":" + minuteWheel.selectedValue + (dateType == 2 ? text.substring(text.lastIndexOf(':')).replace(' ', '0') : "");
                    settle(hourWheel);
                    settle(minuteWheel);
                    changed = unchanged ? 0 : 1;
                } else {
                    changed = 0;
                }
            } else {
                // Cancel restores the wheel selections from the saved pieces, except while empty,
                // when the pieces are blanks; nothing counts as changed.
                if ((yearWheel!= null && monthWheel!= null && dayWheel!= null)) {
                    if (!nullValue) {
                        yearWheel.selectedValue = yearText;
                        monthWheel.selectedValue = monthText;
                        dayWheel.selectedValue = dayText;
                    }
                    settle(yearWheel);
                    settle(monthWheel);
                    settle(dayWheel);
                } else if ((hourWheel!= null&& minuteWheel!= null)) {
                    if (!nullValue) {
                        hourWheel.selectedValue = hourText;
                        minuteWheel.selectedValue = minuteText;
                    }
                    settle(hourWheel);
                    settle(minuteWheel);
                }
                changed = 0;
            }
            // The change script runs after the dialog is gone and only when OK produced different
            // values.
            DialogManager.dismissDialog(picker);

            if (changed != 0 && ( styleSourceCopy != null || styleOverride != null)) {
                fireEvent(styleSourceCopy, styleOverride);
            }
        }
    }

    /**
     * Stops any pending scroll and marks the wheel as at rest.
     */
    private void settle(DateWheel wheel){
        wheel.pendingScroll = 0;
        wheel.settled = true;
    }

    /**
     * Returns whether the key was consumed. Key -5 on an unlocked field is always consumed: a
     * read-only field ignores it, otherwise it starts editing or, while editing, commits. While
     * editing, codes 7 to 16 type the digits 0 to 9 and -3 and -4 move to the previous or next
     * field; any other key is left to the caller.
     */
    @Override
    public boolean acceptsKey(int key) {
        boolean handled = false;
        if (key == -5 && !isLocked()) {
            if (writable == false) {
                handled = true;
            } else {
                //已经处于编辑状态时提交输入
                if (editing) {
                    commitEdit();

                } else {
                    editing = true;
                }
                handled = true;
            }
        } else if (editing) {
            if (key == 7) {
                inputDigit(0);
                handled = true;
            } else if (key == 8) {
                inputDigit(1);
                handled = true;
            } else if (key == 9) {
                inputDigit(2);
                handled = true;
            } else if (key == 10) {
                inputDigit(3);
                handled = true;
            } else if (key == 11) {
                inputDigit(4);
                handled = true;
            } else if (key == 12) {
                inputDigit(5);
                handled = true;
            } else if (key == 13) {
                inputDigit(6);
                handled = true;
            } else if (key == 14) {
                inputDigit(7);
                handled = true;
            } else if (key == 15) {
                inputDigit(8);
                handled = true;
            } else if (key == 16) {
                inputDigit(9);
                handled = true;
            } else if (key == -3) {
                previousField();
                handled = true;
            } else if (key == -4) {
                nextField();
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Moves the cursor to the start of the next field, wrapping from the last field to the first,
     * and clamps the digit under the cursor on the way.
     */
    private void nextField() {

        // At the last field the current digit is clamped and the cursor wraps to the first field.
        if(fieldIndex == fieldStarts.length -1){
            normalizeCurrentDigit();
            cursor = 0;
            fieldIndex = 0;
        }
        else{
            //如果当前的编辑状态的输入缓冲区的长度大于光标位置
            if (editBuffer.length() > cursor ){
                normalizeCurrentDigit();
                fieldIndex++;
                //光标位置要转到下一个输入区
                cursor = fieldStarts[fieldIndex];
            }
            else{
                // When nothing is typed at the cursor, the buffer is first filled from text up to
                // the next field's start so it stays a prefix of the value: on a date, a buffer of
                // two digits gains text positions 2 to 4 and reaches the month start at 5.
                fieldIndex++;
                cursor = fieldStarts[fieldIndex];
                editBuffer = editBuffer + text.substring(editBuffer.length(),cursor);
                normalizeCurrentDigit();
            }
        }
    }

    /**
     * Moves the cursor to the start of the previous field, wrapping from the first to the last.
     * Before wrapping, the buffer is completed with the rest of text so the last field can be
     * edited in place; elsewhere the current digit is clamped only when the cursor is inside or
     * just after the typed prefix.
     */
    private void previousField() {

        if (fieldIndex == 0) {
            // 根据文本状态补齐于编辑缓冲区的余位
            if (editBuffer.equals("")) {
                editBuffer = text;
            } else if (editBuffer.length() < textLength) {
                String remain = text.substring(editBuffer.length());
                editBuffer = editBuffer + remain;
            }
            fieldIndex = fieldStarts.length - 1;
            cursor = fieldStarts[fieldIndex];

            normalizeCurrentDigit();

        } else {
            if(cursor <= editBuffer.length()){
                normalizeCurrentDigit();
            }
            fieldIndex--;
            cursor = fieldStarts[fieldIndex];
        }
    }

    /**
     * Clamps the digit at the cursor by its position, reading it from the buffer when typed and
     * from text otherwise. A changed digit overwrites its place in the buffer, or is appended when
     * the buffer is shorter; an unchanged digit leaves the buffer as it is. The character there
     * must be a digit, since parseInt throws on a separator.
     */
    private void normalizeCurrentDigit(){
        int value = 0;
        int newValue = 0;
        if (editBuffer.length() > cursor){
            value = Integer.parseInt(String.valueOf(editBuffer.charAt(cursor)));
            //边界取值分析
            newValue = adjustDigitByField(value);
        }else{
            value = Integer.parseInt(String.valueOf(text.charAt(cursor)));

            newValue = adjustDigitByField(value);
        }

        //完成边界取值，原值不同于新值，保存新值
        if (newValue != value) {
            if(editBuffer.length() > cursor){
                editBuffer = new StringBuffer(editBuffer.substring(0, cursor)).append(newValue).append(
                        editBuffer.substring(cursor + 1)).toString();//删掉原始数据
            } else{
                editBuffer = new StringBuffer(editBuffer).append(newValue).toString();
            }
        }
    }

    /**
     * Draws nothing while disabled. Paints the frames for the focus and press state, the arrow or
     * focus icon at the far end, then the value: the typed prefix plus the rest of text while
     * digits are typed, or else the pieces in dateFormat order. While editing with a pending
     * event, a highlight and the cursor digit are drawn over it.
     */
    @Override
    public void onDraw(Object obj) {
        if (isEnabled()) {
            int x = getScreenX();
            int y = getScreenY();
            int h = getHeight();
            int w = getWidth();
            // Text area across size: the whole size less the arrow area and both insets.
            contentWidth = h - headerHeight - Resources.defaultInset * 2;

            // Centres the value in the text area: 120 of space and a text 80 wide give an offset
            // of 20.
            valueOffsetX = contentWidth - GraphicsUtil.measureTextWidth(font, text, renderContext) >> 1;
            if (isFocused()) {
                // Frame choice: a dirty layout uses the down frames (1), a pending event uses them
                // (2) on touch devices and the focus frames (0) otherwise, and an unfocused field
                // uses the plain frames (3).
                if(isLayoutDirty()){
                    paintBackground(obj, x, y, h, w, 1, Resources.getSelectFocusImage().getImage(), renderContext);
                }
                else if(isPendingEvent()){
                    if (Config.touchEnabled || isLayoutDirty()){
                        paintBackground(obj, x, y, h, w, 2, Resources.getSelectFocusImage().getImage(), renderContext);
                    }
                    else{
                        paintBackground(obj, x, y, h, w, 0, Resources.getSelectFocusImage().getImage(), renderContext);
                    }
                }
                else{
                    paintBackground(obj, x, y, h, w, 0, Resources.getSelectFocusImage().getImage(), renderContext);
                }
            }else{
                paintBackground(obj, x, y, h, w, 3, Resources.getSelectFocusImage().getImage(), renderContext);
            }

            if (isPendingEvent() && editing) {
            }

            // x of the arrow area, measured back from the far end of the across size h.
            int contenX = x + h- headerHeight;
            contentY = contenX;
            if (isFocused()) {
                if (isPendingEvent()) {
                    if (focusState == 0){
                        GraphicsUtil.drawImage(obj, Resources.getSelectFocusImage().getImage(), contenX + iconOffsetX, y + iconOffsetY, 51);
                    }
                    else if (Config.touchEnabled || isLayoutDirty()) {
                        GraphicsUtil.drawImage(obj, Resources.getSelectFocusImage().getImage(), contenX + iconOffsetX, y + iconOffsetY, 51);
                    }
                    else{
                        GraphicsUtil.drawImage(obj, Resources.getSelectFocusImage().getImage(), contenX + iconOffsetX, y + iconOffsetY, 51);
                    }
                }
                else{
                    GraphicsUtil.drawImage(obj, Resources.getSelectFocusImage().getImage(), contenX + iconOffsetX, y + iconOffsetY, 51);
                }
            }
            //无焦点状态下
            else{
                GraphicsUtil.drawImage(obj, Resources.getSelectArrowImage().getImage(), contenX + iconOffsetX, y + iconOffsetY, 51);
            }
            GraphicsUtil.applyTextStyle(obj, font, renderContext);
            GraphicsUtil.setPaintColor(obj, style, renderContext);

            //如果输入缓冲区不为空
            if (editBuffer!= null && !editBuffer.equals("")) {
                // While digits are typed, the prefix comes from the buffer and the remainder from
                // text past the buffer's length, drawn right after the prefix's measured width.
                GraphicsUtil.drawText(obj, editBuffer.substring(0, editBuffer.length()), x + Resources.defaultInset+ valueOffsetX, y + textOffsetY, 51, renderContext);
                GraphicsUtil.drawText(obj, text.substring(editBuffer.length()), x + Resources.defaultInset+ valueOffsetX + GraphicsUtil.measureTextWidth(font, editBuffer, renderContext), y + textOffsetY, 51, renderContext);
            } else {
                if (isPendingEvent() && (Config.touchEnabled || isLayoutDirty()) && !editing) {

                }
                String display = text;
                // Layout 0 is reordered for the DMY and MDY formats, layout 5 shows month then
                // year for both of them, and every other case draws text as stored.
                if (dateType == 0){
                    StringBuffer strbuff = new StringBuffer();
                    if(StringUtil.isFormat(dateFormat, LanguageManager.formatDmyKey)){
                        display = strbuff.append(dayText).append("-").append(monthText).append("-").append(yearText).toString();
                    }
                    else if(StringUtil.isFormat(dateFormat, LanguageManager.formatMdyKey)){
                        display = strbuff.append(monthText).append("-").append(dayText).append("-").append(yearText).toString();
                    }
                }
                else if (dateType == 5){
                    StringBuffer strbuff = new StringBuffer();

                    if(StringUtil.isFormat(dateFormat, LanguageManager.formatDmyKey)){
                        display = strbuff.append(monthText).append("-").append(yearText).toString();
                    }
                    else if(StringUtil.isFormat(dateFormat, LanguageManager.formatMdyKey)){
                        display = strbuff.append(monthText).append("-").append(yearText).toString();
                    }
                }
                GraphicsUtil.drawText(obj,display, x + Resources.defaultInset+ valueOffsetX, y + textOffsetY, 51, renderContext);
            }

            // Highlight behind the edited digit, cursorWidth wide and rowI high, placed by the
            // width of text up to the cursor.
            if (isPendingEvent() && editing ) {
                int cursorX = GraphicsUtil.measureTextWidth(font, text.substring(0, cursor), renderContext);
                ImageUtil.tileArea(obj, Resources.getDateTimeNowBgImage().getImage(), x+ Resources.defaultInset + cursorX,
                        y + Resources.defaultInset,
                        cursorWidth, rowI);

                GraphicsUtil.setPaintColor(obj, ColorTheme.dateTimeFontColor, renderContext);
                // The digit at the cursor is redrawn in the date-time color, after the buffer's
                // width when the cursor is at the buffer's end and after the width of the buffer
                // up to the cursor otherwise; the cursor must be within text.
                if (cursor == editBuffer.length()){
                    GraphicsUtil.drawText(obj, String.valueOf(text.charAt(cursor)), x + Resources.defaultInset+ valueOffsetX + GraphicsUtil.measureTextWidth(font, editBuffer, renderContext), y + textOffsetY, 51, renderContext);
                } else {
                    GraphicsUtil.drawText(obj,  String.valueOf(text.charAt(cursor)), x + Resources.defaultInset+ valueOffsetX + GraphicsUtil.measureTextWidth(font, editBuffer.substring(0, cursor), renderContext), y + textOffsetY, 51, renderContext);
                }
            }
        }
    }
    /**
     * Draws the nine-patch frames for a state: 0 the focus frames, 1 and 2 the down frames, 3 the
     * plain frames. Any other state, or a null or empty frame set, draws nothing.
     */
    public static void paintBackground(Object obj, int x, int y, int h, int w,
                                       int flatPosition, Object image, Object renderContext) {
        if(flatPosition == 0){
            Object[] ims = Resources.getSelectFocusFrames();
            if (ims!= null && ims.length != 0) {
                ImageUtil.drawNinePatch(obj, ims, x, y, h, w);
            }
        }
        else if(flatPosition == 1){
            Object[] ims = Resources.getSelectDownFrames();
            if (ims!= null && ims.length != 0) {
                ImageUtil.drawNinePatch(obj, ims, x, y, h, w);
            }
        }
        else if(flatPosition == 2){
            Object[] ims = Resources.getSelectDownFrames();
            if (ims!= null && ims.length != 0) {
                ImageUtil.drawNinePatch(obj, ims, x, y, h, w);
            }
        }
        else if(flatPosition == 3){
            Object[] ims = Resources.getSelectFrames();
            if (ims!= null && ims.length != 0) {
                ImageUtil.drawNinePatch(obj, ims, x, y, h, w);
            }
        }
    }

    /**
     * Puts one digit at the cursor, clamped while editing. Inside the typed prefix it overwrites
     * and steps over a following separator; at the end it appends, and a separator in text is then
     * appended or stepped over so the buffer stays aligned. For hh:mm, typing 1, 7, 9, 2 gives 1,
     * 17 and 17: with the cursor at 3, the 9 is cut to 5 as a minute tens digit, and the 2 fills
     * position 4; length 5 is reached, so the cursor steps back to 4 and commitEdit runs.
     */
    private void inputDigit(int value) {
        if (editing) {
            value = adjustDigitByField(value);
        }
        //光标位置小于输入缓冲区长度时替换当前位置
        if (cursor < editBuffer.length()) {
            editBuffer = (editBuffer.substring(0, cursor)) + value +  editBuffer.substring(cursor + 1);
            cursor++;

            //编辑状态下当前位置光标是空格或者-号
            if((cursor < editBuffer.length() && (editBuffer.charAt(cursor)== ' ' || editBuffer.charAt(cursor) == '-' || editBuffer.charAt(cursor) == ':'))){
                cursor++;//跳过当前光标
                fieldIndex++;//转换到下一组值
            }

        } else {
            //将value值插入缓冲区末尾
            editBuffer = (editBuffer + value);
            cursor = editBuffer.length();
        }


        //光标位置等于编辑文本长度则调用确定事务，代码执行了完整输入
        if (cursor == textLength) {
            cursor--;
            commitEdit();

        } else {
            //当前位置字符是“-”或“ ”或“:”
            if(cursor < textLength && (text.charAt(cursor)== ' ' || text.charAt(cursor) == '-' || text.charAt(cursor) == ':')){
                if(editBuffer.length() <textLength){
                    //补齐分隔符
                    editBuffer = editBuffer + text.charAt(cursor);
                    cursor = editBuffer.length();
                    fieldIndex++;
                }else {
                    cursor++;//跳过当前光标
                    fieldIndex++;
                }

            }

            //光标位置大于实际文本的末尾位置
            if (cursor >= textLength) {

                // The cursor ran past the end without completing: it is pulled back to the last
                // digit, the listener is told and key -4 goes to the parent.
                cursor = textLength - 1;
                if (completionListener != null) {
                    completionListener.onComponentSelected(this);
                }
                //处理下一个编辑项
                parent2.onLeftChanged(-4);

                //光标位置越小于0时
            } else if (cursor < 0) {
                cursor = 0;
            }
        }
    }

    /**
     * Always reports not pressed to the base class and drops any typed digits without committing
     * them, while editing stays as it was; then runs the press script if either form is set.
     */
    @Override
    public void onPressChanged(boolean pressed) {
        super.onPressChanged(false);

        editBuffer = "";
        cursor = 0;

        if(pressHandler != null || pressParam != null){
            fireEvent(pressHandler,pressParam);
            InputEventManager.requestUpdate();
        }
    }

    /**
     * On any hover change the edit is committed, the listener told and the parent's focus cleared
     * before the hover script runs.
     */
    @Override
    public void onHoverChanged(boolean hover) {
        commitEdit();

        if (completionListener != null) {
            completionListener.onComponentSelected(this);
        }

        parent2.focused = null;

        if(hoverHandler != null || hoverParam != null){
            fireEvent(hoverHandler,hoverParam);
            InputEventManager.requestUpdate();
        }
    }

    /**
     * An empty field reports an empty string rather than its placeholder text.
     */
    @Override
    public Object getValue() {
        return this.nullValue ? "" : text;
    }

    /**
     * 设置新值，值发生变化时返回true,否则返回false
     */
    public boolean readByte(String datetime) {
        // Null, empty and a string equal to dateValue change nothing and return false. now or NOW
        // becomes the current time in this layout, and null in any case makes the field empty and
        // returns true. Otherwise the normalized value becomes the pending value and text, and the
        // result tells whether it differs from the old text.
        boolean ok = false;
        if (datetime != null && !datetime.equals("")) {
            if (!datetime.equals(dateValue)) {
                if (datetime.equals("now") || datetime.equals("NOW")) {
                    datetime = StringUtil.formatCalendar(Calendar.getInstance(), dateType);
                }
                if(datetime.equalsIgnoreCase("null")){
                    nullValue=true;
                    // setValue gets the old dateValue, so the pieces turn blank while nullValue is
                    // set, unless dateValue is null; text then takes the default blank form.
                    setValue(dateValue);
                    text = StringUtil.formatDefault(dateType);
                    return true;
                }
                String oldText = text;
                dateValue = normalizeUrl(datetime);
                ok = !StringUtil.objectsEqual((Object)oldText, (Object)(dateValue));

                setPendingValue((Object) dateValue);
                setValue((Object) dateValue);
                text = dateValue;
            }
        }
        return ok;
    }

    @Override
    public void onLeftChanged(int key) {
        parent2.onLeftChanged(key);
    }

    /**
     * Reads value, year range, writeable, readonly and enable, then normalizes and stores the
     * value and binds the event attributes last. validateYears must run before the normalizers,
     * which read the range and can widen a default range to ten years around the value's year.
     * Only the exact string NULL makes the field empty here, while readByte accepts any case;
     * empty, now and NOW become the current time.
     */
    public void loadFromAttributes(Object attributes) {

        dateValue = XmlHelper.getAttrOr(attributes, "value", "");

        if (dateValue.equals("NULL")) {
            nullValue = true;
        }
        startYear = XmlHelper.getAttrOr(attributes, "startyear", "");
        endYear = XmlHelper.getAttrOr(attributes, "endyear", "");
        writable = PlatformUtil2.parseBool(XmlHelper.getAttrOr(attributes, "writeable", "true"), true);
        validateYears();

        boolean needsInit = (dateValue.equals("") || dateValue.equals("now") || dateValue.equals("NOW"));

        if (needsInit) {
            dateValue = StringUtil.formatCalendar(Calendar.getInstance(), dateType);
        }

        try {
            setLocked(Boolean.parseBoolean(XmlHelper.getAttrOr(attributes, "readonly", "false")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String enabled = XmlHelper.getAttrOr(attributes, "enable", "true");

            // A blank enable attribute counts as true; a parse failure is printed and leaves the
            // state as it was.
            setEnabled(PlatformUtil2.parseBool(enabled.trim().equals("") ? "true" : enabled, true));

        } catch (Exception e) {
            e.printStackTrace();
        }
        updateWidth();
        // text holds the raw attribute value until setValue replaces it with the normalized one.
        text=dateValue;
        dateValue = normalizeUrl(dateValue);
        setPendingValue((Object) dateValue);
        setValue((Object) dateValue);

        //添加事件监听器
        ComponentBuilder.bindEvents(this, attributes);
    }

    /**
     * Brings the range into shape: an empty or non-numeric bound takes its default, 1800 or 2100;
     * a start of 1 or below becomes 0001 and an end of 9999 or above becomes 9999; and when both
     * parsed and the start is not below the end, e.g. 2000 to 1990, both return to the defaults.
     */
    private void validateYears() {
        int minYear = -1;
        int maxYear = -1;
        //检查起始年份字符串合法性
        if (startYear.equals("")) {
            startYear = "1800";
        } else if (!startYear.equals("")) {
            try {
                minYear = Integer.parseInt(startYear);
                if (minYear <= 1) {
                    startYear = "0001";
                    minYear = 1;
                }
            } catch (NumberFormatException e) {
                startYear = "1800";
            }
        }

        if (endYear.equals("")) {
            endYear = "2100";
        } else if (!endYear.equals("")) {
            try {
                maxYear = Integer.parseInt(endYear);

                if (maxYear >= 9999) {
                    endYear = "9999";
                    maxYear = 9999;
                }
            } catch (NumberFormatException e) {
                endYear = "2100";
            }
        }

        //起始年不小于结束年时恢复默认值
        if (minYear != -1 && maxYear != -1 && (minYear >= maxYear)) {
            startYear = "1800";
            endYear = "2100";
        }
    }

    //按显示格式计算控件宽度
    public void updateWidth() {
        // Sets the across size to the measured width of a sample value in this layout plus both
        // insets and the arrow area; a layout without a sample keeps its current size.
        if (dateType == 0)
            setHeight(GraphicsUtil.measureTextWidth(font, "2008-09-09", renderContext) + Resources.defaultInset*2+headerHeight);
        else if (dateType == 5)
            setHeight(GraphicsUtil.measureTextWidth(font, "2008-09", renderContext) + Resources.defaultInset*2+headerHeight);
        else if (dateType == 1)
            setHeight(GraphicsUtil.measureTextWidth(font, "09:09", renderContext) + Resources.defaultInset*2+headerHeight);
        else if (dateType == 3)
            setHeight(GraphicsUtil.measureTextWidth(font, "2008-09-09 09:09", renderContext) + Resources.defaultInset*2+headerHeight);
        else if (dateType == 4)
            setHeight(GraphicsUtil.measureTextWidth(font, "2008-10-10 09:09:09", renderContext) + Resources.defaultInset*2+headerHeight);
        else if (dateType == 2)
            setHeight(GraphicsUtil.measureTextWidth(font, "09:09:09", renderContext) + Resources.defaultInset*2+headerHeight);

        initialWidth = height;
    }

    /**
     * Stores a new text, ignoring null, and checks its separators for the layout: hh:mm must split
     * into exactly two pieces at colons, and a date with time needs one space, three date pieces
     * and the right number of time pieces. A mismatch or an exception replaces text with the
     * current time, or with the default blank form while empty; the pieces are split at the end.
     */
    public void setValue(Object value) {

        if (value == null) {
            return;
        }
        text = (String) value;

        textLength = this.text.toCharArray().length;
        //格式不符时重置为当前时间
        if (dateType == 0) {
            try {
                String[] splitString = StringUtil.split(text, "-");
                if (splitString.length != 3) {

                    resetToNow();
                }
            } catch (Exception e) {
                resetToNow();
            }
        } else if (dateType == 5) {
            try {
                String[] splitString = StringUtil.split(text, "-");
                if (splitString.length != 2) {

                    resetToNow();
                }
            } catch (Exception e) {
                resetToNow();
            }
        } else if (dateType == 1) {
            try {
                String[] splitString = StringUtil.split(text, ":");
                if (splitString.length != 2) {
                    resetToNow();
                }
            } catch (Exception e) {
                resetToNow();
            }
            this.splitFields();
        } else if (dateType == 3) {
            try {
                String[] splitValue = StringUtil.split(text, " ");
                if (splitValue.length != 2) {
                    resetToNow();
                }
                String[] splitDate = StringUtil.split(splitValue[0], "-");
                if (splitDate.length != 3) {
                    resetToNow();
                }
                String[] splitTime = StringUtil.split(splitValue[1], ":");
                if (splitTime.length != 2) {
                    resetToNow();
                }
            } catch (Exception e) {
                resetToNow();
            }
        } else if (dateType == 2) {
            try {
                String[] splitString = StringUtil.split(text, ":");
                if (splitString.length != 3) {
                    resetToNow();
                }
            } catch (Exception e) {
                resetToNow();
            }
        } else if (dateType == 4) {
            try {
                String[] splitValue = StringUtil.split(text, " ");
                if (splitValue.length != 2) {
                    resetToNow();
                }
                String[] splitDate = StringUtil.split(splitValue[0], "-");
                if (splitDate.length != 3) {
                    resetToNow();
                }
                String[] splitTime = StringUtil.split(splitValue[1], ":");
                if (splitTime.length != 3) {
                    resetToNow();
                }
            } catch (Exception e) {
                resetToNow();
            }
        }
        splitFields();
    }

    /**
     * Cuts text at fixed positions (year 0 to 4, month 5 to 7, day 8 to 10, hour 0 to 2, minute 3
     * to 5) and keeps the tens digits the clamps compare against; text shorter than these
     * positions throws StringIndexOutOfBoundsException. While empty, the pieces become blanks of
     * the same widths. Layouts 3 and 4 are not split here.
     */
    private void splitFields() {
        if (nullValue == true) {
            yearText = "    ";
            monthText = "  ";
            dayText = "  ";
            hourText = "  ";
            minuteText = "  ";
        } else {
            if (dateType == 0) {
                computeLeapYear();

                yearText = text.substring(0, 4);
                monthText = text.substring(5, 7);
                dayText = text.substring(8, 10);

                monthTens = Integer.parseInt(monthText.substring(0, 1));
                dayTens = Integer.parseInt(text.substring(8, 9));

                // fieldStarts holds the index where each editable field begins: 0, 5 and 8 for a
                // date, 0 and 3 for a time, and 0, 3 and 6 for a time with seconds.
                fieldStarts = new int[3];
                fieldStarts[0] = 0;
                fieldStarts[1] = 5;
                fieldStarts[2] = 8;
            } else if (dateType == 5) {
                computeLeapYear();

                yearText = text.substring(0, 4);
                monthText = text.substring(5, 7);

                monthTens = Integer.parseInt(monthText.substring(0, 1));

                fieldStarts = new int[2];
                fieldStarts[0] = 0;
                fieldStarts[1] = 5;
            } else if (dateType == 1 || dateType == 2) {
                hourText = text.substring(0, 2);
                minuteText = text.substring(3, 5);

                tensDigit = Integer.parseInt(text.substring(0, 1));

                fieldStarts = new int[dateType == 2 ? 3 : 2];
                fieldStarts[0] = 0;
                fieldStarts[1] = 3;
                if (dateType == 2) {
                    fieldStarts[2] = 6;
                }
            }
        }
    }

    /**
     * While editing, the year is the typed digits completed from text up to the first hyphen: a
     * buffer of 19 over a year of 1800 gives 1900. Years above 400 divisible by 400, and years
     * divisible by 4 but not by 100, count as leap, so 2000 is leap and 1900 and 400 are not.
     */
    private void computeLeapYear(){
        int year;
        if (editing) {
            year = editBuffer.length()>3?Integer
                    .parseInt(editBuffer.substring(0, 4))
                    :Integer
                    .parseInt(editBuffer + text.substring(editBuffer.length(),text.indexOf("-")));
        } else {
            year = Integer.parseInt(text.substring(0, text.indexOf("-")));//第一个减号索引定位法
        }

        leapYear = false;
        if ((year > 400 && year % 400 == 0) || (year % 100 != 0 && year % 4 == 0)) {
            leapYear = true;
        }
    }

    /**
     * Same leap rule as computeLeapYear, for a given year.
     */
    public static boolean isLeapYear(int value) {
        boolean leap = false;
        if ((value > 400 && value % 400 == 0) || (value % 100 != 0 && value % 4 == 0)) {
            leap = true;
        }
        return leap;
    }

    /**
     * Marks the value as replaced and sets text to the current time in this layout, or to the
     * default blank form while empty; the pieces are not re-split here.
     */
    private void resetToNow() {
        valid = false;
        Calendar calendar = Calendar.getInstance();
        if (nullValue == true){
            text = StringUtil.formatDefault(dateType);
        }else {
            text = StringUtil.formatCalendar(calendar, dateType);
        }
    }

    /**
     * Like resetToNow but for the given layout and regardless of the empty state; the normalizers
     * use it to fall back for one part of the value.
     */
    private void resetToDefault(byte type) {
        valid = false;
        Calendar calendar = Calendar.getInstance();
        text = StringUtil.formatCalendar(calendar, type);
    }

    /**
     * Converter entry for on-screen input: an IconTextButton commits, > and < move between fields,
     * and any other string is typed as a digit. Any throwable, such as from a non-numeric string,
     * is logged and swallowed, and the result is always null.
     */
    @Override
    public Object convert(Object param) {
        try {
            if (param instanceof IconTextButton) {
                commitEdit();

            } else {
                String val = (String)param;
                if(val.equals(">"))
                    nextField();
                else if(val.equals("<"))
                    previousField();
                else
                    inputDigit(Integer.parseInt(val));
            }
        } catch (Throwable throwable) {
            Logger2.logExceptionTagged("Component_DateTime exception", throwable);
        }
        return null;
    }

    /**
     * Does nothing unless editing. Clamps the digit at the cursor, merges the buffer into text (a
     * short buffer keeps the rest of text, so 17 over 08:30 gives 17:30), fires the change script
     * when digits were typed, clears all edit state and normalizes text. The change script runs
     * before the normalization, and the current dialog is closed last.
     */
    public void commitEdit() {//适用于date,dateym,time
        if (editing) {
            normalizeCurrentDigit();
            if (!editBuffer.equals("")){
                //输入不完整时用现有text的剩余部分补齐
                if(editBuffer.length()< textLength)
                    text = editBuffer + text.substring(editBuffer.length());
                else
                    text = editBuffer;
            }
            if (!editBuffer.equals("") && ( styleSourceCopy != null || styleOverride != null)){
                fireEvent(styleSourceCopy, styleOverride);
            }
            editBuffer = "";
            cursor = 0;
            fieldIndex = 0;
            editing = false;
            text = normalizeUrl(text);
            DialogManager.closeCurrentDialog();
        }
    }

    /**
     * Splits at hyphens into year, month and day and pads them to 4, 2 and 2 digits, e.g. year 987
     * and month 3 become 0987 and 03. A start or end year still at its default moves to ten years
     * below or above the value's year, within 0001 and 9999. A month or day longer than two
     * characters, a missing piece or a non-numeric year gives the current date from resetToDefault
     * instead.
     */
    private String normalizeDate(String datetime) {
        String adjusted = "";
        String year = "";
        String month = "";
        String day = "";
        try {
            String[] splitString = StringUtil.splitTokens(datetime, "-");
            year = splitString[0];
            month = splitString[1];
            day = splitString[2];

            int minYear = Integer.parseInt(year);
            if (minYear <= 0) {
                year = "0001";
                minYear = 1;
            }
            if(startYear.equals("1800")){
                if(minYear-10 >0){
                    startYear = String.valueOf(minYear-10);
                }
                else{
                    startYear = "0001";
                }
            }
            if(endYear.equals("2100")){
                if(minYear+10 <= 9999){
                    endYear = String.valueOf(minYear+10);
                }
                else{
                    endYear ="9999";
                }
            }
            // Only the first two characters of the day are kept, so a day piece of 07 12:30
            // becomes 07.
            if(day.length() > 2){//只保留两位
                day = day.substring(0, 2).trim();
            }
            if (month.length() < 0 || month.length() > 2 || day.length() < 0|| day.length() > 2) {
                resetToDefault((byte)0);
                adjusted = text;
            }
            else {
                //年份不足四位时补0
                int len = year.length();
                year =  len < 2 ? "000"+year:(len>=2&&len<3?"00"+year:((len>=3&&len<4)?"0"+year:year));
                String monthStr= month.length() < 2 ? "0"+month:month;
                adjusted =  year + "-" + monthStr + "-" + (day.length() < 2 ? "0"+day:day);
            }
        } catch (Exception e) {
            resetToDefault((byte)0);
            adjusted = text;
        }

        return adjusted;

    }

    /**
     * 校验输入的年月
     * @param datetime 年月值
     * @return 修正后的年月
     */
    private String normalizeYearMonth(String datetime) {
        // Same as normalizeDate for year and month only; with fewer than two pieces the year stays
        // empty, parseInt throws and the current year-month is used.
        String adjusted = "";
        String year = "";
        String month = "";
        try {
            String[] splitString = StringUtil.splitTokens(datetime, "-");

            if (splitString != null && splitString.length >= 2) {

                year = splitString[0];
                month = splitString[1];

            }
            int minYear = Integer.parseInt(year);
            if (minYear <= 0) {
                year = "0001";
                minYear = 1;
            }
            if(startYear.equals("1800")){
                if(minYear-10 >0){
                    startYear = String.valueOf(minYear-10);
                }
                else{
                    startYear = "0001";
                }
            }
            if(endYear.equals("2100")){
                if(minYear+10 <= 9999){
                    endYear = String.valueOf(minYear+10);
                }
                else{
                    endYear ="9999";
                }
            }
            if (month.length() < 0 || month.length() > 2) {
                resetToDefault((byte)5);
                adjusted = text;
            }
            else {
                //年份不足四位时补0
                int len = year.length();
                year =  len < 2 ? "000"+year:(len>=2&&len<3?"00"+year:((len>=3&&len<4)?"0"+year:year));
                adjusted =  year + "-" + (month.length() < 2 ? "0"+month:month);
            }
        } catch (Exception e) {
            resetToDefault((byte)5);
            adjusted = text;
        }

        return adjusted;

    }

    /**
     * Drops everything up to the first space, then takes hour, minute and second around the first
     * and last colons; a single colon means no seconds. Layouts 1 and 3 give hh:mm and layouts 2
     * and 4 give hh:mm:ss, each piece padded to two digits, e.g. 9:5 becomes 09:05. A piece longer
     * than two characters, or no colon at all, gives the current time.
     */
    private String normalizeTime(String datetime) {
        String adjusted = "";
        String hour = "";
        String minute = "";
        String second = "";
        try {
            adjusted = (datetime.indexOf(' ') != -1)?datetime.substring(datetime.indexOf(' ')+1):datetime;
            int be = adjusted.indexOf(':');
            int end = adjusted.lastIndexOf(':');

            hour = adjusted.substring(0,be);
            minute = be == end ? adjusted.substring(be+1):adjusted.substring(be+1,end);
            second = be == end ? "":adjusted.substring(end+1);

            if (dateType == 1 || dateType == 3) {
                if (hour.length() < 0 || hour.length() > 2|| minute.length() < 0 || minute.length() > 2) {
                    resetToDefault((byte)1);
                    adjusted = text;
                }
                else {
                    hour = hour.length() < 2 ? "0" + hour : hour;
                    minute = minute.length() < 2 ? "0" + minute : minute;
                    adjusted = hour + ":" + minute;
                }
            } else if (dateType == 2 || dateType == 4) {
                if (hour.length() < 0 || hour.length() > 2|| minute.length() < 0 || minute.length() > 2|| second.length() < 0 || second.length() > 2) {
                    resetToDefault((byte)2);
                    adjusted = text;
                }
                else {
                    String pars0=(hour.length() < 2 ? "0" + hour : hour);
                    String pars1=(minute.length() < 2 ? "0" + minute : minute);
                    String pars2=(second.length() < 2 ? "0" + second : second);
                    adjusted = pars0 + ":" + pars1 + ":" + pars2;
                }
            }

        } catch (Exception e) {
            if (dateType == 1 || dateType == 3) {
                resetToDefault((byte)1);
            } else if (dateType == 2 || dateType == 4) {
                resetToDefault((byte)2);
            }
            adjusted = text;
        }

        return adjusted;

    }

    /**
     * 格式化时间字符串：补零并将越界的值调整到边界值
     */
    public String normalizeUrl(String datetime) {

        // Dispatches by layout: date layouts are normalized and then clamped by formatDate, time
        // layouts go through normalizeTime and formatTime, and layouts 3 and 4 run both on the
        // whole string and join the parts with a space. An empty field and an unknown layout both
        // give an empty string; any exception leaves the current time in text and returns it.
        StringBuffer buffer = new StringBuffer();
        if (nullValue == true) {
            return "";
        }
        try {
            if (dateType == 0) {
                datetime = normalizeDate(datetime);

                datetime = formatDate(datetime).toString();
            }else if (dateType == 5)  {
                datetime = normalizeYearMonth(datetime);

                datetime = formatDate(datetime).toString();
            }
            else if (dateType == 1 || dateType == 2) {
                datetime = normalizeTime(datetime);
                datetime = formatTime(datetime).toString();
            } else if (dateType == 3 || dateType == 4) {
                StringBuffer datebuffer = formatDate(normalizeDate(datetime));
                String time = normalizeTime(datetime);
                datebuffer = datebuffer.append(" ");
                StringBuffer timebuffer = formatTime(time);
                datetime = datebuffer.toString() + timebuffer.toString();
            } else {
                datetime = buffer.toString();
            }

        } catch (Exception e) {
            resetToNow();
            datetime = text;
        }
        return datetime;
    }

    /**
     * Clamps an hh:mm or hh:mm:ss string digit by digit: hour tens to 2, hour units to 3 after a
     * 2, minutes and seconds to 59, so 29:75 gives 23:59. Also leaves the hour tens in tensDigit.
     * Positions 0, 1, 3 and 4 must be digits, and 6 and 7 as well when the string is longer than
     * five characters.
     */
    private StringBuffer formatTime(String time) {
        StringBuffer buffer = new StringBuffer();
        int hour = Integer.parseInt(time.substring(0, 1));
        hour = clampMonthTens(hour,0);
        tensDigit = hour;
        buffer.append(hour);
        hour = Integer.parseInt(time.substring(1, 2));
        buffer.append(clampMonthTens(hour,1)).append(":");
        int minute = Integer.parseInt(time.substring(3, 5));
        // Position 1 leaves the value unchanged; the cap at 59 below is what limits the minutes.
        minute = clampMinuteTens(minute,1);
        if (minute > 59) {
            buffer.append("59");
        } else {
            if (minute < 10) {
                buffer.append("0");
            }
            buffer.append(minute);
        }
        if (time.length() > 5) {
            buffer.append(":");
            int second = Integer.parseInt(time.substring(6, 8));
            second = clampSecond(second);
            if (second < 10) {
                buffer.append("0");
            }
            buffer.append(second);
        }

        return buffer;
    }

    /**
     * Splits at hyphens by hand into up to three pieces; a fourth piece throws out of the array.
     * The year is held between startYear and endYear and one longer than four characters is
     * written as 9999; the leap flag, monthTens, monthText and dayTens are updated on the way.
     * Month digits go through clampMonthFirstDigit and day digits through clampDayTens, which
     * reads the monthText just set: with bounds 1800 to 2100, year 1799 becomes 1800 and month 19
     * becomes 12.
     */
    private StringBuffer formatDate(String datetime) {
        StringBuffer buffer = new StringBuffer();
        String[] bfstring = new String[3];
        int i = 0;
        for (int j = 0, n = datetime.length(); j < n; j++) {
            String single = datetime.substring(j, j + 1);
            if (single.equals("-")) {
                bfstring[i] = buffer.toString();
                buffer.delete(0, buffer.length());
                i++;
                continue;
            }
            buffer.append(single);
            // The last piece has no hyphen after it, so it is stored when the end of the string is
            // reached.
            if (j == datetime.length() - 1) {
                bfstring[i] = buffer.toString();
                buffer.delete(0, buffer.length());
            }
        }

        //年份限制在起止年之间
        int value = Integer.parseInt(bfstring[0]);
        if(value < Integer.parseInt(startYear)){
            bfstring[0] = startYear;
        }
        else if(value > Integer.parseInt(endYear)){
            bfstring[0] = endYear;
        }
        // The leap-year flag is taken from the year being formatted, not from text.
        leapYear = isLeapYear(Integer.parseInt(bfstring[0]));

        if(bfstring[0].length() > 4){//大于4位则修改为9999年
            value = 9999;
            buffer.append(value);
        }
        else{
            buffer.append(bfstring[0]);
        }
        buffer.append("-");

        value = Integer.parseInt(bfstring[1].substring(0, 1));
        buffer.append(monthTens = clampMonthFirstDigit(value,0));
        value = Integer.parseInt(bfstring[1].substring(1, 2));
        value = clampMonthFirstDigit(value,1);
        monthText = String.valueOf(monthTens)+String.valueOf(value);
        buffer.append(value);

        if (!StringUtil.isNullOrEmpty(bfstring[2])) {
            buffer.append("-");
            value = Integer.parseInt(bfstring[2].substring(0, 1));
            buffer.append(dayTens = clampDayTens(value,0));
            value = Integer.parseInt(bfstring[2].substring(1, 2));
            value = clampDayTens(value,1);
            buffer.append(value);
        }
        return buffer;
    }


    /**
     * Clamps a typed digit by the cursor's position for this layout. Date-with-time layouts apply
     * the date rule and then the time rule with the cursor moved back 11, the index where the time
     * starts after a ten-character date and a space. Layout 5 digits pass unchanged.
     */
    private int adjustDigitByField(int num) {

        if (dateType == 0) {
            num = adjustDigitByCursor(num);
        } else if (dateType == 1) {
            num = adjustDigitByField2(num,cursor);
        } else if (dateType == 3) {
            num = adjustDigitByField2(adjustDigitByCursor(num),cursor - 11);
        } else if (dateType == 4) {
            num = adjustDigitByField2(adjustDigitByCursor(num),cursor - 11);
        } else if (dateType == 2) {
            num = adjustDigitByField2(num,cursor);
        }

        return num;
    }


    /*
     * 按位置校正时间各位的取值
     * @param numParam 输入的数字
     * @param selectionPosition 在时间串中的位置
     * @return
     */
    private int adjustDigitByField2(int numParam, int selectionPosition) {
        // Positions 0 and 1 are hour digits, 3 and 4 minute digits and 6 and 7 second digits;
        // separators and any other position pass unchanged.
        switch (selectionPosition) {
            case 0: // first digit
            case 1:
                numParam = clampMonthTens(numParam,selectionPosition);
                break;
            case 3:
                numParam = clampMinuteTens(numParam,selectionPosition - 3);
                break;
            case 4:
                numParam = clampMinuteTens(numParam,selectionPosition - 3);
                break;
            case 6:
                numParam = clampHourTens(numParam,selectionPosition - 6);
                break;
            case 7:
                numParam = clampHourTens(numParam,selectionPosition - 6);
                break;
        }
        return numParam;
    }

    /**
     * Positions 0 to 3 are year digits and pass unchanged, 5 and 6 are month digits and 8 and 9
     * day digits.
     */
    private int adjustDigitByCursor(int numParam){
        switch (cursor) {
            case 0: // first digit
            case 1:
            case 2:
            case 3:
                numParam = passThrough(numParam, cursor);
                break;
            case 5:
            case 6:
                numParam = clampMonthFirstDigit(numParam,cursor - 5);
                //月份第二位确定后更新月份并重新判断闰年
                if(cursor ==6){
                    // Once the month units digit is known, monthText and the leap flag are updated
                    // so the day clamps that follow see the new month; the buffer must already
                    // hold position 5.
                    monthText = editBuffer.substring(5,6)+numParam;
                    computeLeapYear();
                }
                break;
            case 8:
            case 9:
                numParam = clampDayTens(numParam,cursor - 8);
                break;
        }

        return numParam;
    }


    /**
     * 校正日期的两位数字
     * @param day 值本身
     * @param position 0为十位，1为个位
     * @return
     */
    private int clampDayTens(int day, int position) {
        // Tens digit: February allows at most 2 and flags a cut, other months at most 3. Units
        // digit: 00 becomes 01; in February a units digit after 2 is held to 8 in common years,
        // and after a cut tens digit it is forced to 8, or 9 in leap years; after a tens of 3, any
        // digit above 0 becomes 0 in the 30-day months and 1 elsewhere. February with 3 then 5 in
        // a common year gives 28.
        if(position == 0){
            if(monthText.equals("02")){
                if(day > 2){
                    overflowPending = true;
                    day = 2;
                }
            }
            else if(day >3){
                day = 3;
            }

            dayTens = day;
        }
        else{
            if(dayTens == 0 && day == 0){
                day = 1;
            }
            else{
                if(monthText.equals("02")){
                    if(dayTens == 2 && day > 8 && !leapYear){
                        day = 8;
                    }
                    if(overflowPending == true){
                        if(leapYear == false){
                            day = 8;
                        }
                        else{
                            day = 9;
                        }
                        overflowPending = false;
                    }

                }
                else if(dayTens == 3 && day > 0){

                    if( monthText.equals("04") || monthText.equals("06") || monthText.equals("09")|| monthText.equals("11")){
                        day = 0;
                    }else{
                        day = 1;
                    }
                }
            }
        }
        return day;
    }

    /**
     * Returns the digit as given; year digits have no per-digit limit.
     */
    private int passThrough(int num, int currentTensDigit){
        return num;
    }

    /**
     * 校正小时的两位数字
     * @param
     * @param
     * @return
     */
    private int clampMonthTens(int hour, int position) {
        // Clamps hour digits: a tens digit above 2 becomes 2 and is kept in tensDigit, and after a
        // tens of 2 a units digit above 3 becomes 3, so 2 then 7 gives 23.
        if(position == 0){
            if(hour > 2){
                hour = 2;
            }

            tensDigit = hour;
        }else{
            if(tensDigit == 2 && hour > 3){
                hour = 3;
            }

        }
        return hour;
    }

    /**
     * 校正月份的两位数字
     * @param
     * @param
     * @return
     */
    private int clampMonthFirstDigit(int month, int position) {

        // Clamps month digits: a tens digit above 1 becomes 1 and is kept in monthTens; after 1 a
        // units digit above 2 becomes 2, and after 0 a units 0 becomes 1, so 19 gives 12 and 00
        // gives 01.
        if(position == 0){
            if(month > 1){
                month = 1;
            }

            monthTens = month;
        }
        else{
            if(monthTens == 1 && month > 2){
                month = 2;
            }
            if( monthTens == 0 && month== 0){
                month = 1;
            }
        }
        return month;
    }

    /**
     * 秒数不超过59
     * @param second
     * @return
     */
    private int clampSecond(int second) {
        return second <= 59 ? second : 59;
    }


    /**
     * 校正秒的十位
     * @param
     * @param
     * @return
     */
    private int clampHourTens(int hour, int position) {
        // At position 0 a digit above 5 becomes 5, so 7 gives 5; any other position passes
        // unchanged.
        return ((position != 0) || (hour <= 5))?hour:5;
    }

    /**
     * 校正分钟的十位
     * @param
     * @param
     * @return
     */
    private int clampMinuteTens(int minute, int position) {
        // Same rule for the minute field: a minute tens digit of 8 gives 5, and the units digit is
        // left alone.
        return ((position != 0) || (minute <= 5))?minute:5;
    }

    @Override
    public String getTypeName() {

        return "txt";
    }

    @Override
    public boolean isMovable() {

        return true;
    }

    /**
     * @param rawValue the rawValue to set
     */
    @Override
    public void setPendingValue(Object rawValue) {
        // Stores the pending value; anything that is neither a String nor null throws
        // ClassCastException.
        this.rawValue = (String) rawValue;
    }

    @Override
    public void applyPending(){
        // Makes the pending value current as both dateValue and text, without normalizing or
        // re-splitting it.
        dateValue = rawValue;
        text = dateValue;
    }

    @Override
    public void applyAttributes(Object attrs, BaseWindow windowRef) {

        // After the base class applies the attributes, id, name, className and type are cleared on
        // this widget.
        super.applyAttributes(attrs, windowRef);
        id = null;
        name = null;
        className = null;
        type = null;
    }

    public void setStyleSource(String source) {
        // Parses a non-empty style string and takes its theme entry, keeping the current theme
        // when there is none; any theme other than msc or native falls back to msc.
        if (source != null) {
            if (!source.equals("")) {
                this.styleSource = source;
                CssStyle styleObj = CssHelper.parseStyle(styleSource);
                if (styleObj != null) {
                    theme = styleObj.getOrDefault("theme", this.theme);
                    if (!theme.equals("msc") && !theme.equals("native")) {
                        theme = "msc";
                    }
                }
            }
        }
    }

    public void resetValue(){
        // Runs an empty string through normalizeUrl and stores the result as the pending and
        // current value; while the field is empty that result is an empty string.
        dateValue = normalizeUrl("");
        setPendingValue((Object) dateValue);
        setValue((Object) dateValue);
    }

    public void setStyle(int style) {
        this.style = style;
    }
}
