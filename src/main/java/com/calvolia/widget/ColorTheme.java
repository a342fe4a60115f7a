/*
 * Holds the widget color palette as public static int fields and lets a stream of keyed text
 * records overwrite them one entry at a time. Each entry arrives through exists as a group key, an
 * item key and a text value. exists picks the group's static apply method by the group key, that
 * method picks one field by the item key, and StringUtil.parseColor turns the text into the stored
 * int. The fields and the apply methods are all static, so every ColorTheme instance and every
 * reader of these fields share one palette, and the last entry applied for a key wins. A field no
 * entry has named keeps the initializer value written here.
 */
package com.calvolia.widget;

import com.calvolia.adapter.RecordStore;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.StringUtil;


/**
 * Implements RecordStore so that its exists callback becomes the entry point for theme records.
 * The class keeps no instance state, so it makes no difference which instance receives the
 * records. Readers use the static fields directly.
 */
public class ColorTheme
    implements RecordStore {
	
  /**
   * The COMMON group replaces these three fields with the keys COMMON_BGCOLOR, COMMON_STARTCOLOR
   * and COMMON_ENDCOLOR. Each key is matched exactly, so setting the start value leaves the end
   * value as it was.
   */
  public static int commonBgColor = 0xffffff;
  public static int commonStartColor = 0xecf6ff;
  public static int commonEndColor = 0xd5eaff;

  /**
   * No apply method in this class writes any unusedColor field. Each of them keeps its initializer
   * unless code elsewhere assigns it.
   */
  public static int unusedColor1 = 0x66ccff;
  public static int unusedColor2 = 0x66cc;
  /**
   * white, red, blue, green and gray are the only named colors the COMMON group can override,
   * through the keys WHITE, RED, BLUE, GREEN and GRAY. Note that a COMMON entry returns false from
   * exists, unlike every other group.
   */
  public static int white = 0xffffff;
  public static int unusedColor3 = 0x0;
  public static int red = 0xff3300;
  public static int blue = 0x3366cc;
  public static int green = 0x7ab51b;
  public static int gray = 0x999999;
  /**
   * No apply method here writes defaultState, so it stays 0 unless outside code assigns it.
   */
  public static int defaultState = 0;

  public static int unusedColor4 = 0x7dafca;

  /**
   * The HEAD group replaces this field with HEAD_BACKGROUND1_START.
   */
  public static int headBackground1Start = 0x4484aa;
  /**
   * Copied from headBackground1Start once, at class initialization. After that the two fields are
   * independent. If a HEAD_BACKGROUND1_START entry arrives alone, the start field takes the parsed
   * value and this field keeps 0x4484aa. A theme that wants both to match must also send
   * HEAD_BACKGROUND1_END.
   */
  public static int headBackground1End = headBackground1Start;

  /**
   * The HEAD group sets these four fields with HEAD_BACKGROUND2_START, HEAD_BACKGROUND2_END,
   * HEAD_LINE and HEAD_FONT_COLOR.
   */
  public static int headBackground2Start = 0xa5c8e;
  public static int headBackground2End   = 0x3c9fc9;
  public static int headLine             = 0x6b97;
  public static int headFontColor        = 0x00;

  public static int unusedColor5 = 0x333333;

  /**
   * The FOOT group has one key for each of the thirteen fields from here through footFontColor.
   * The key is the field name in upper case with underscores, for example FOOT_BGCOLOR1_START for
   * footBgColor1Start.
   */
  public static int footBgColor1Start  = 0xc2dbe5;
  public static int footBgColor1End    = 0xaaccdb;
  public static int footBgColor2Start  = 0x7db9ca;
  public static int footBgColor2End    = 0xc8f9fd;

  /**
   * The press variants mirror the four fields above. They are set separately, for example
   * FOOT_PRESS_BGCOLOR2_END sets footPressBgColor2End. Changing a normal fill therefore does not
   * change its press counterpart.
   */
  public static int footPressBgColor1Start  = 0xd7e8ef;
  public static int footPressBgColor1End    = 0xc7dee8;
  public static int footPressBgColor2Start  = 0xa1d0dc;
  public static int footPressBgColor2End    = 0xd2fafd;

  /**
   * The three bottom lines and the top line each have their own key: FOOT_LINE_TOP and
   * FOOT_LINE_BOTTOM1 to FOOT_LINE_BOTTOM3.
   */
  public static int footLineTop        = 0x91afbe;
  public static int footLineBottom1    = 0xd2fafd;
  public static int footLineBottom2    = 0x87a7b7;
  public static int footLineBottom3    = 0x699a;

  public static int footFontColor      = 0x333333;

  /**
   * The FONT group recognises only one key, FONT_COLOR, and it sets this field.
   */
  public static int fontColor = 0x000000;
  public static int unusedColor6 = 0x999999;
  public static int unusedColor7 = 0xff3300;
  public static int unusedColor8 = 0xd6696;
  public static int unusedColor9 = 0x7ab51b;

  public static int unusedColor10 = 0xffffff;

  /**
   * The A group sets all six link fields with A_NORMAL_BGCOLOR, A_NORMAL_FONTCOLOR,
   * A_DOWN_BGCOLOR, A_DOWN_FONTCOLOR, A_FOCUS_BGCOLOR and A_FOCUS_FONTCOLOR.
   */
  public static int aNormalBgColor     = 0xffffff;
  public static int aNormalFontColor   = 0x333333;
  public static int aDownBgColor       = 0xff;
  public static int aDownFontColor     = 0x1876b9;
  public static int aFocusBgColor      = 0xff;
  public static int aFocusFontColor    = 0x1876b9;

  /**
   * Button colors for the normal, down, disable and on-focus states. The BUTTON group has exactly
   * one key for each field, for example BUTTON_DOWN_BGCOLOR1 sets buttonDownBgColor1. The on-focus
   * state has no in-edge field and no key for one.
   */
  public static int buttonNormalEdge      = 0x80807e;
  public static int buttonNormalInEdge    = 0xffffff;
  public static int buttonNormalBgColor1  = 0xececea;
  public static int buttonNormalBgColor2  = 0xe0dcd1;
  public static int buttonNormalFontColor = 0x333333;
  public static int buttonDownEdge        = 0x80807e;
  public static int buttonDownInEdge      = 0xffffff;
  public static int buttonDownBgColor1    = 0xe0dcd1;
  public static int buttonDownBgColor2    = 0xececea;
  public static int buttonDownFontColor   = 0x333333;
  public static int buttonDisableEdge      = 0x80807e;
  public static int buttonDisableInEdge    = 0xffffff;
  public static int buttonDisableBgColor1  = 0xececea;
  public static int buttonDisableBgColor2  = 0xececea;
  public static int buttonDisableFontColor = 0xb5b5b4;
  public static int buttonOnFocusEdge    = 0x80807e;
  public static int buttonOnFocusBgColor1  = 0xffe99d;
  public static int buttonOnFocusBgColor2  = 0xfdc86b;
  public static int buttonOnFocusFontColor = 0x000000;

  public static int unusedColor11 = 0xffffff;
  public static int unusedColor12 = 0xffffff;
  public static int unusedColor13 = 0xc3c3c3;

  /**
   * The TEXTINPUT group covers all fifteen text-input fields with TEXTINPUT_ keys, for example
   * TEXTINPUT_DISABLE_INEDGE sets textInputDisableInEdge.
   */
  public static int textInputEdge = 0xb4b4b4;
  public static int textInputInEdge = 0xe7e7e7;
  public static int textInputBgColor = 0xffffff;
  public static int textInputFontColor = 0x333333;
  public static int unusedColor14 = 0xffffff;

  public static int textInputDisableEdge    = 0xb4b4b4;
  public static int textInputDisableInEdge  = 0xe7e7e7;
  public static int textInputDisableBgColor = 0xe2e2e2;
  public static int textInputDisableFontColor = 0xb5b5b4;

  /**
   * The focus state keeps its edge and background here. Its font color is textInputFocusFontColor,
   * further down. The error variant has its own edge, background and font color, each with its own
   * TEXTINPUT_FOCUS_ERROR_ key.
   */
  public static int textInputFocusEdge = 0x80807e;
  public static int textInputFocusBgColor = 0xff9900;

  public static int textInputFocusErrorEdge = 0xff3300;
  public static int textInputFocusErrorBgColor = 0xffe7b3;
  public static int textInputFocusErrorFontColor = 0xff3300;

  public static int textInputFocusFontColor = 0x0;
  /**
   * TEXTINPUT_ALT_FONTCOLOR sets this field.
   */
  public static int textInputAltFontColor = 0xcccccc;


  public static int unusedColor15 = 0xffffff;
  public static int unusedColor16 = 0xffffff;
  public static int unusedColor17 = 0xffff99;
  public static int unusedColor18 = 0xffffff;
  public static int unusedColor19 = 0x333333;

  public static int unusedColor20 = 0x333333;

  public static int unusedColor21 = 0x481ea;

  public static int unusedColor22 = 0x1895d8;
  public static int unusedColor23 = 0x1895d8;
  public static int unusedColor24 = 0x828282;

  /**
   * The RADIO group has one key for each of these ten fields. RADIO_SELECTED sets radioSelected,
   * and the others follow the pattern RADIO_FOCUS_INEDGE → radioFocusInEdge.
   */
  public static int radioEdge                 = 0xb4b4b4;
  public static int radioInEdge               = 0xe7e7e7 ;
  public static int radioBgColor              = 0xffffff;
  public static int radioFocusEdge            = 0xff9015;
  public static int radioFocusInEdge          = 0xffffff;
  public static int radioFocusBgColor         = 0xfdc86b;
  public static int radioDisableEdge          = 0xb4b4b4;
  public static int radioDisableInEdge        = 0xe7e7e7;
  public static int radioDisableBgColor       = 0xe7e7e7;
  public static int radioSelected             = 0xff3300;

  /**
   * The CHECKBOX group sets these nine fields with matching CHECKBOX_ keys. There is no
   * selected-mark field here, unlike the radio set above.
   */
  public static int checkBoxEdge          = 0xb4b4b4;
  public static int checkBoxInEdge        = 0xe7e7e7;
  public static int checkBoxBgColor       = 0xffffff;
  public static int checkBoxFocusEdge     = 0xff9015;
  public static int checkBoxFocusInEdge   = 0xffffff;
  public static int checkBoxFocusBgColor  = 0xfdc86b;
  public static int checkBoxDisableEdge   = 0xb4b4b4;
  public static int checkBoxDisableInEdge = 0xe7e7e7;
  public static int checkBoxDisableBgColor=0xe7e7e7;

  /**
   * The TREE group sets six of these fields: TREE_OPEN, TREE_CLOSE, TREE_LINE, TREE_FONT_COLOR,
   * TREE_ONFOCUS_BGCOLOR1 and TREE_ONFOCUS_BGCOLOR2. The unusedColor fields in between have no
   * key.
   */
  public static int treeOpen       = 0xc5c5c5;
  public static int treeClose      = 0xc5c5c5;
  public static int treeLine       = 0xc5c5c5;
  public static int treeFontColor  = 0x494947;
  public static int unusedColor25= 0x999999;
  public static int unusedColor26= 0x333333;
  public static int treeOnFocusBgColor1    = 0xc6d4ff;
  public static int treeOnFocusBgColor2    = 0xd5eaff;
  public static int unusedColor27    = 0x8c8c8c;

  /**
   * hrColor belongs to the HR group (key HR_COLOR). The two fields after it belong to the separate
   * SELECT_TREE group.
   */
  public static int hrColor = 0xe6e6e6;
  public static int selectTreeLine      = 0xb4b4b4;
  public static int selectTreeBgColor   = 0xffffff;

  /**
   * The SUBMENU group sets these with SUBMENU_FONTCOLOR and SUBMENU_ARRCOLOR.
   */
  public static int subMenuFontColor  = 0xff3300;
  public static int subMenuArrColor   = 0x51a7c7;

  /**
   * The GRID group sets these four fields with GRID_FONTCOLOR, GRID_LINE, GRID_BGCOLOR1 and
   * GRID_BGCOLOR2.
   */
  public static int gridFontColor   = 0x0;
  public static int gridLine        = 0xe6e6e6;
  public static int gridBgColor1    = 0xc5daf6;
  public static int gridBgColor2    = 0xa1c0ee;
  public static int unusedColor28 = 0xffffff;
  public static int unusedColor29 = 0xffffff;

  /**
   * The MSGBOX group sets these five fields with MSGBOX_BASEBG, MSGBOX_EDGE, MSGBOX_INEDGE,
   * MSGBOX_BGCOLOR and MSGBOX_TITLECOLOR.
   */
  public static int msgBoxBaseBg   = 0xffffff;
  public static int msgBoxEdge     = 0x86afdb;
  public static int msgBoxInEdge   = 0xffffff;
  public static int msgBoxBgColor  = 0xeff2f5;
  public static int msgBoxTitleColor = 0xf7f8fa;

  /**
   * The SELECT group has one key for each of the nineteen select fields. The normal and disable
   * states carry a La field (keys SELECT_NORMAL_LA and SELECT_DISABLE_LA), and the down state does
   * not.
   */
  public static int selectNormalEdge      = 0xb4b4b4;
  public static int selectNormalInEdge    = 0xe7e7e7;
  public static int selectNormalBgColor   = 0xffffff;
  public static int selectNormalFontColor = 0x333333;
  public static int selectNormalLa        = 0xb4b4b4;
  public static int selectDownEdge        = 0xb4b4b4;
  public static int selectDownInEdge      = 0xe7e7e7;
  public static int selectDownBgColor     = 0xffffff;
  public static int selectDownFontColor   = 0x000000;
  public static int selectDisableEdge      = 0xb4b4b4;
  public static int selectDisableInEdge    = 0xffffff;
  public static int selectDisableBgColor   = 0xececea;
  public static int selectDisableFontColor = 0xb5b5b4;
  public static int selectDisableLa        = 0xb5b5b4;

  public static int unusedColor30        = 0x80807e;
  /**
   * Set by SELECT_FOCUS_BGCOLOR. The unusedColor30 field just above has no key, even though its
   * position is where a focus edge would sit.
   */
  public static int selectFocusBgColor   = 0xff;
  public static int selectFocusFontColor = 0xffffff;
  public static int selectCutLine        = 0xe7e7e7;

  /**
   * SELECT_INPUT_COLOR and SELECT_INPUT_BGCOLOR set these two fields.
   */
  public static int selectInputColor   = 0xffffff;
  public static int selectInputBgColor = 0x3a74b5;

  /**
   * The MENU group sets these ten fields. Four are frame values (MENU_EDGE, MENU_INEDGE,
   * MENU_BGCOLOR, MENU_LINE). The other six are MENU_ITEM_ keys, one background and one font color
   * for each item state.
   */
  public static int menuEdge     = 0xb4b4b4;
  public static int menuInEdge   = 0xe7e7e7;
  public static int menuBgColor  = 0xffffff;
  public static int menuLine     = 0xe8e8e8;
  public static int menuItemNormalBgColor  = 0xffffff;
  public static int menuItemNormalFontColor= 0x333333;
  public static int menuItemFocusBgColor  = 0xfeeb9c;
  public static int menuItemFocusFontColor= 0x333333;
  public static int menuItemDisableBgColor  = 0xececea;
  public static int menuItemDisableFontColor= 0xb5b5b4;

  public static int unusedColor31 = 0xffffff;

  /**
   * The SCROLL group sets these seven fields with matching SCROLL_ keys.
   */
  public static int scrollBgColor   = 0xf4f3ee;
  public static int scrollColor1    = 0x666666;
  public static int scrollColor2    = 0xb9d2d7;
  public static int scrollPressColor1 = 0x7fd1ef;
  public static int scrollPressColor2 = 0xdaf1fb;
  public static int scrollFillColor = 0xcedae3;
  /**
   * Starts at -1, unlike the non-negative initializers around it. A SCROLL_OVER_BGCOLOR entry
   * replaces it with whatever parseColor returns.
   */
  public static int scrollOverBgColor = -1;

  /**
   * Set through the group keyed PROGRASS, with item keys PROGRASS_EDGE, PROGRASS_INEDGE,
   * PROGRASS_BGCOLOR, PROGRASS_COLOR1 and PROGRASS_COLOR2.
   */
  public static int progressEdge     = 0x769cc5;
  public static int progressInEdge   = 0xcbd9e9;
  public static int progressBgColor  = 0xffffff;
  public static int progressColor1   = 0x95b3d3;
  public static int progressColor2   = 0x7da3cb;

  public static int unusedColor32  = 0x333333;
  public static int unusedColor33 = 0x0;
  public static int unusedColor34 = 0xffffff;

  public static int unusedColor35  = 0x333333;

  /**
   * The TABLE group sets these nine fields. tableFocusBgColor and tableFocusBgColor2 have separate
   * keys, TABLE_FOCUS_BGCOLOR and TABLE_FOCUS_BGCOLOR2.
   */
  public static int tableBorder     = 0x9db3c5;
  public static int tableBgColor    = 0xffffff;
  public static int tableCutLine    = 0xd7d7d7;
  public static int tableTitleBgColor   = 0xe8f1f9;
  public static int tableTitleFontColor = 0x000000;
  public static int tableFocusBgColor   = 0xffeca1;
  public static int tableFocusBgColor2   = 0xebf3f6;
  public static int tableLockBgColor    = 0xececea;
  public static int tableLockFontColor  = 0xb5b5b4;

  /**
   * The FILESET group sets ten fileSet fields. The unusedColor fields mixed in among them have no
   * key.
   */
  public static int fileSetBgColor       = 0xffffff;
  public static int unusedColor36      = 0x278cda;
  public static int unusedColor37  = 0x666666;
  public static int unusedColor38  = 0x666666;
  public static int unusedColor39= 0xe4e4e4;
  public static int fileSetEdge          = 0xb4b4b4;
  public static int fileSetInEdge        = 0xe7e7e7;
  public static int fileSetLine          = 0xe8e8e8;
  public static int fileSetDisableBgColor= 0xececea;
  public static int fileSetDisableFontColor= 0xb5b5b4;
  public static int fileSetFontColor     = 0x333333;
  public static int fileSetFocusBgColor1 = 0xecf6ff;
  public static int fileSetFocusBgColor2 = 0xd5eaff;
  public static int fileSetFocusFontColor= 0x333333;

  /**
   * The IMGVIEW group sets these with IMGVIEW_BGCOLOR, IMGVIEW_FONTCOLOR and IMGVIEW_FONTSHADOW.
   */
  public static int imgViewBgColor   = 0x333333;
  public static int imgViewFontColor = 0xffffff;
  public static int imgViewFontShadow= 0x666666;

  /**
   * imgBorder is the single field of the IMG group. The next field is the single field of the
   * INPUTSELECT group.
   */
  public static int imgBorder = 0x999999;
  public static int inputSelectFocusInputBgColor = 0x0;

    public static int unusedColor40 = 0xffffff;


  /**
   * The SYSTEM_TITLE group sets titleBgColor, titleBorder and titleBorder1 with TITLE_BGCOLOR,
   * TITLE_BORDER and TITLE_BORDER1.
   */
  public static int titleBgColor = 0xdce3e6;

  public static int titleBorder = 0xffffff;
  public static int titleBorder1 = 0x87afdb;

  public static int unusedColor41 = 0x17a4ea;

  /**
   * The LISTITEM group sets these four fields with LISTITEM_FOCUS_COLOR1, LISTITEM_FOCUS_COLOR2,
   * LISTITEM_FONT_COLOR and LISTITEM_FOCUS_FONT_COLOR.
   */
  public static int listItemFocusColor1 = 0x8fb9db;
  public static int listItemFocusColor2 = 0x184589;

  public static int listItemFontColor = 0x000000;
  public static int listItemFocusFontColor = 0xffffff;

  public static int unusedColor42 = 0x999999;

  public static int unusedColor43 = 0x17a4ea;
  /**
   * The DATETIME group sets these six fields with matching DATETIME_ keys, for example
   * DATETIME_PRESS_COLOR2 sets dateTimePressColor2.
   */
  public static int dateTimeColor1 = 0x70b6fc;
  public static int dateTimeColor2 = 0x415f98;
  public static int dateTimePressColor1 = 0xfbe9ac;
  public static int dateTimePressColor2 = 0xff7e04;
  public static int dateTimeFontColor = 0xffffff;
  public static int dateTimeFontBgColor = 0x3a74b5;


  public static int unusedColor44 = 0x80bad9;
    public static int unusedColor45 = 0xff000000;
    public static int unusedColor46 = 0x000000;
    public static int unusedColor47 = 0x000000;
    public static int unusedColor48 = 0x666666;

    /**
     * Copied from LanguageManager.businessBlueName once, when this class initializes. Nothing in
     * this class reads or changes it afterwards.
     */
    public static String defaultTheme = LanguageManager.businessBlueName;

    /**
     * Starts null. No code in this class assigns it, so any other value it holds comes from
     * outside code.
     */
    static public String currentTheme = null;

   // Applies one theme color entry; only the COMMON group reports false.
   @Override
   public boolean exists(String name, String sectionName, String recordName) {
	    // A null or empty value in any of the three arguments ends the call at once with true, and
	    // no field changes. Each condition tests for null first, so equals is never called on a
	    // null reference.
	    if(name==null||name.equals("")){            
	      return true;
	    }
	    if(sectionName==null||sectionName.equals("")){
	      return true;
	    }
	    if(recordName == null || recordName.equals("")) {
	      return true;
	    }

	    // Group keys are matched with case-sensitive equals. "common" or "Head" therefore matches
	    // nothing and reaches the final return true without changing any field. The item key is
	    // not checked here. exists("COMMON", "BLACK", v) reaches applyCommonColors, changes
	    // nothing there, and still returns false. exists("COMMON", "RED", v) sets red and also
	    // returns false.
	    if(name.equals("COMMON")){
	      applyCommonColors(sectionName, recordName);
	      return false;
	    }else if(name.equals("HEAD")){
	      // Example: exists("HEAD", "HEAD_LINE", v) sets headLine to parseColor(v) and then falls
	      // through to return true.
	      applyHeadColors(sectionName, recordName);
	    }else if(name.equals("HR")){
	      applyHrColors(sectionName, recordName);
	    } else if(name.equals("FOOT")){
	      applyFootColors(sectionName, recordName);
	    } else if(name.equals("FONT")){
	      applyFontColors(sectionName, recordName);
	    } else if(name.equals("A")){
	      applyLinkColors(sectionName, recordName);
	    } else if(name.equals("BUTTON")){
	      applyButtonColors(sectionName, recordName);
	    } else if(name.equals("TEXTINPUT")){
	      applyTextInputColors(sectionName, recordName);
	    } else if(name.equals("RADIO")){
	      applyRadioColors(sectionName, recordName);
	    } else if(name.equals("CHECKBOX")){
	      applyCheckBoxColors(sectionName, recordName);
	    } else if(name.equals("TREE")){
	      applyTreeColors(sectionName, recordName);
	    } else if(name.equals("SELECT_TREE")){
	      // SELECT_TREE is a separate exact key. It never reaches applySelectColors, and SELECT
	      // never reaches applySelectTreeColors.
	      applySelectTreeColors(sectionName, recordName);
	    } else if(name.equals("SUBMENU")){
	      applySubMenuColors(sectionName, recordName);
	    } else if(name.equals("GRID")){
	      applyGridColors(sectionName, recordName);
	    } else if(name.equals("CHECKBOX")){
	      applyCheckBoxColors(sectionName, recordName);
	    } else if(name.equals("MSGBOX")){
	      applyMsgBoxColors(sectionName, recordName);
	    } else if(name.equals("SELECT")){
	      applySelectColors(sectionName, recordName);
	    } else if(name.equals("INPUTSELECT")){
	      applyInputSelectColors(sectionName, recordName);
	    } else if(name.equals("MENU")){
	      applyMenuColors(sectionName, recordName);
	    } else if(name.equals("SCROLL")) {
	      applyScrollColors(sectionName, recordName);
	    } else if(name.equals("PROGRASS")){
	      applyProgressColors(sectionName, recordName);
	    } else if(name.equals("TABLE")){
	      applyTableColors(sectionName, recordName);
	    } else if(name.equals("IMGVIEW")){
	      applyImgViewColors(sectionName, recordName);
	    } else if(name.equals("FILESET")){
	      applyFileSetColors(sectionName, recordName);
	    } else if(name.equals("IMG")){
	      applyImgColors(sectionName, recordName);
	    } else if(name.equals("DATETIME")){
	      applyDateTimeColors(sectionName, recordName);
	    } else if(name.equals("SYSTEM_TITLE")){
	      // The SYSTEM_TITLE group routes to applyTitleColors. The item keys it accepts start with
	      // TITLE_, not SYSTEM_TITLE_.
	      applyTitleColors(sectionName, recordName);
	    } else if(name.equals("LISTITEM")){
	        applyListItemColors(sectionName, recordName);
	    }

	    // Reached by every matched group except COMMON, by any group name no branch knows, and by
	    // known groups whose item key matched nothing.
	    return true;
	  }

    /**
     * Each apply method follows one pattern. The exact item key selects one field, and recordName
     * is passed to StringUtil.parseColor only after a key matches. An unknown key skips parsing
     * and leaves every field unchanged.
     */
    private static void applyTitleColors(String sectionName, String recordName) {
        if (sectionName.equals("TITLE_BGCOLOR"))
        {
            titleBgColor = StringUtil.parseColor(recordName);
        } else if (sectionName.equals("TITLE_BORDER"))
        {
            titleBorder = StringUtil.parseColor(recordName);
        } else if (sectionName.equals("TITLE_BORDER1"))
        {
            titleBorder1 = StringUtil.parseColor(recordName);
        }
    }

    /**
     * Each DATETIME_ key replaces exactly one field. A colour pair such as DATETIME_COLOR1 and
     * DATETIME_COLOR2 uses separate keys, so sending only one key leaves the other field at its
     * previous value.
     */
    private static void applyDateTimeColors(String sectionName, String recordName) {
    	
        if (sectionName.equals("DATETIME_COLOR1"))
        {
            dateTimeColor1 = StringUtil.parseColor(recordName);
        } else if (sectionName.equals("DATETIME_COLOR2"))
        {
            dateTimeColor2 = StringUtil.parseColor(recordName);
        } else if (sectionName.equals("DATETIME_PRESS_COLOR1"))
        {
            dateTimePressColor1 = StringUtil.parseColor(recordName);
        } else if (sectionName.equals("DATETIME_PRESS_COLOR2"))
        {
            dateTimePressColor2 = StringUtil.parseColor(recordName);
        } else if (sectionName.equals("DATETIME_FONTCOLOR"))
        {
            dateTimeFontColor = StringUtil.parseColor(recordName);
        } else if (sectionName.equals("DATETIME_FONTBGCOLOR"))
        {
            dateTimeFontBgColor = StringUtil.parseColor(recordName);
        }
    }

	  /**
	   * IMG_BORDER is the only item key the IMG group recognises. Any other key leaves imgBorder
	   * unchanged.
	   */
	  private static void applyImgColors(String sectionName, String recordName) {
		    if (sectionName.equals("IMG_BORDER")) {
		      imgBorder = StringUtil.parseColor(recordName);
		    }
	  }

      /**
       * Maps ten FILESET_ keys to the fileSet fields. FILESET_FOCUS_BGCOLOR1 and
       * FILESET_FOCUS_BGCOLOR2 are compared as whole strings, so neither key can match the other.
       */
      private static void applyFileSetColors(String sectionName, String recordName) {
          if (sectionName.equals("FILESET_EDGE")) {
        	  fileSetEdge = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("FILESET_INEDGE")) {
        	  fileSetInEdge = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("FILESET_BGCOLOR")) {
        	  fileSetBgColor = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("FILESET_LINE")) {
        	  fileSetLine = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("FILESET_FONTCOLOR")) {
        	  fileSetFontColor = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("FILESET_FOCUS_BGCOLOR1")) {
        	  fileSetFocusBgColor1 = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("FILESET_FOCUS_BGCOLOR2")) {
        	  fileSetFocusBgColor2 = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("FILESET_FOCUS_FONTCOLOR")) {
        	  fileSetFocusFontColor = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("FILESET_DISABLE_BGCOLOR")) {
        	  fileSetDisableBgColor = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("FILESET_DISABLE_FONTCOLOR")) {
        	  fileSetDisableFontColor = StringUtil.parseColor(recordName);
          }
    }

    /**
     * Handles the three IMGVIEW_ keys. Each one writes a single field and never touches the
     * others.
     */
    private static void applyImgViewColors(String sectionName, String recordName) {
        if (sectionName.equals("IMGVIEW_BGCOLOR")) {
        	imgViewBgColor = StringUtil.parseColor(recordName);
        } else if (sectionName.equals("IMGVIEW_FONTCOLOR")) {
        	imgViewFontColor = StringUtil.parseColor(recordName);
        } else if (sectionName.equals("IMGVIEW_FONTSHADOW")) {
        	imgViewFontShadow = StringUtil.parseColor(recordName);
        }
    }

    /**
     * TABLE_FOCUS_BGCOLOR2 is tested before TABLE_FOCUS_BGCOLOR. The order has no effect, because
     * equals compares whole strings and not prefixes.
     */
    private static void applyTableColors(String sectionName, String recordName) {
        if (sectionName.equals("TABLE_BORDER")) {
        	tableBorder = StringUtil.parseColor(recordName);
        } else if (sectionName.equals("TABLE_BGCOLOR")) {
        	tableBgColor = StringUtil.parseColor(recordName);
        } else if (sectionName.equals("TABLE_TITLE_BGCOLOR")) {
        	tableTitleBgColor = StringUtil.parseColor(recordName);
        } else if (sectionName.equals("TABLE_TITLE_FONTCOLOR")) {
        	tableTitleFontColor = StringUtil.parseColor(recordName);
        } else if (sectionName.equals("TABLE_FOCUS_BGCOLOR2")) {
        	tableFocusBgColor2 = StringUtil.parseColor(recordName);
        } else if (sectionName.equals("TABLE_CUTLINE")) {
        	tableCutLine = StringUtil.parseColor(recordName);
        } else if (sectionName.equals("TABLE_FOCUS_BGCOLOR")) {
        	tableFocusBgColor = StringUtil.parseColor(recordName);
        } else if (sectionName.equals("TABLE_LOCK_BGCOLOR")) {
        	tableLockBgColor = StringUtil.parseColor(recordName);
        } else if (sectionName.equals("TABLE_LOCK_FONTCOLOR")) {
        	tableLockFontColor = StringUtil.parseColor(recordName);
        }
    }

      /**
       * The item keys keep the PROGRASS_ spelling of the group key. Each of the five keys maps to
       * one progress field.
       */
      private static void applyProgressColors(String sectionName, String recordName) {
          if (sectionName.equals("PROGRASS_EDGE")) {
        	  progressEdge = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("PROGRASS_INEDGE")) {
        	  progressInEdge = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("PROGRASS_BGCOLOR")) {
        	  progressBgColor = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("PROGRASS_COLOR1")) {
        	  progressColor1 = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("PROGRASS_COLOR2")) {
        	  progressColor2 = StringUtil.parseColor(recordName);
          }
    }

      /**
       * SCROLL_OVER_BGCOLOR is the only entry that moves scrollOverBgColor off its starting value
       * of -1. The other six keys map one-to-one to the other scroll fields.
       */
      private static void applyScrollColors(String sectionName, String recordName) {
          if (sectionName.equals("SCROLL_BGCOLOR")) {
        	  scrollBgColor = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("SCROLL_COLOR1")) {
        	  scrollColor1 = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("SCROLL_COLOR2")) {
        	  scrollColor2 = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("SCROLL_PRESS_COLOR1")) {
        	  scrollPressColor1 = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("SCROLL_PRESS_COLOR2")) {
        	  scrollPressColor2 = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("SCROLL_FILL_COLOR")) {
        	  scrollFillColor = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("SCROLL_OVER_BGCOLOR")) {
        		scrollOverBgColor = StringUtil.parseColor(recordName);
          }
    }

      /**
       * Ten MENU_ keys. The MENU_ITEM_ keys split by state (normal, focus, disable), and each
       * state has its own background key and font-color key.
       */
      private static void applyMenuColors(String sectionName, String recordName) {
          if (sectionName.equals("MENU_EDGE")) {
              menuEdge = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("MENU_INEDGE")) {
              menuInEdge = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("MENU_BGCOLOR")) {
              menuBgColor = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("MENU_LINE")) {
              menuLine = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("MENU_ITEM_NORMAL_BGCOLOR")) {
              menuItemNormalBgColor = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("MENU_ITEM_NORMAL_FONTCOLOR")) {
              menuItemNormalFontColor = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("MENU_ITEM_FOCUS_BGCOLOR")) {
              menuItemFocusBgColor = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("MENU_ITEM_FOCUS_FONTCOLOR")) {
              menuItemFocusFontColor = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("MENU_ITEM_DISABLE_BGCOLOR")) {
              menuItemDisableBgColor = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("MENU_ITEM_DISABLE_FONTCOLOR")) {
              menuItemDisableFontColor = StringUtil.parseColor(recordName);
          }
    }

      /**
       * The only item key recognised is INPUTSELECT_FOCUE_INPUT_BGCOLOR, spelled exactly as
       * written here. Any other spelling is ignored.
       */
      private static void applyInputSelectColors(String sectionName, String recordName) {
          if (sectionName.equals("INPUTSELECT_FOCUE_INPUT_BGCOLOR")) {
        	  inputSelectFocusInputBgColor = StringUtil.parseColor(recordName);
          }
    }

      /**
       * Nineteen SELECT_ keys, one for each select field. The down state has no LA key, so an
       * entry named SELECT_DOWN_LA falls through and changes nothing.
       */
      private static void applySelectColors(String sectionName, String recordName) {
	      if (sectionName.equals("SELECT_NORMAL_EDGE")) {
              selectNormalEdge = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("SELECT_NORMAL_INEDGE")) {
              selectNormalInEdge = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("SELECT_NORMAL_BGCOLOR")) {
              selectNormalBgColor = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("SELECT_NORMAL_FONTCOLOR")) {
              selectNormalFontColor = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("SELECT_NORMAL_LA")) {
              selectNormalLa = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("SELECT_DOWN_EDGE")) {
              selectDownEdge = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("SELECT_DOWN_INEDGE")) {
              selectDownInEdge = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("SELECT_DOWN_BGCOLOR")) {
              selectDownBgColor = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("SELECT_DOWN_FONTCOLOR")) {
              selectDownFontColor = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("SELECT_DISABLE_EDGE")) {
              selectDisableEdge = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("SELECT_DISABLE_INEDGE")) {
              selectDisableInEdge = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("SELECT_DISABLE_BGCOLOR")) {
              selectDisableBgColor = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("SELECT_DISABLE_FONTCOLOR")) {
              selectDisableFontColor = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("SELECT_DISABLE_LA")) {
              selectDisableLa = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("SELECT_FOCUS_BGCOLOR")) {
              selectFocusBgColor = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("SELECT_FOCUS_FONTCOLOR")) {
              selectFocusFontColor = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("SELECT_CUTLINE")) {
              selectCutLine = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("SELECT_INPUT_COLOR")) {
              selectInputColor = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("SELECT_INPUT_BGCOLOR")) {
              selectInputBgColor = StringUtil.parseColor(recordName);
          }
    }

      /**
       * Five MSGBOX_ keys. MSGBOX_BASEBG and MSGBOX_BGCOLOR set separate fields, msgBoxBaseBg and
       * msgBoxBgColor.
       */
      private static void applyMsgBoxColors(String sectionName, String recordName) {
  	    if (sectionName.equals("MSGBOX_BASEBG")) {
            msgBoxBaseBg = StringUtil.parseColor(recordName);
        } else if (sectionName.equals("MSGBOX_EDGE")) {
            msgBoxEdge = StringUtil.parseColor(recordName);
        } else if (sectionName.equals("MSGBOX_INEDGE")) {
            msgBoxInEdge = StringUtil.parseColor(recordName);
        } else if (sectionName.equals("MSGBOX_BGCOLOR")) {
            msgBoxBgColor = StringUtil.parseColor(recordName);
        } else if (sectionName.equals("MSGBOX_TITLECOLOR")) {
            msgBoxTitleColor = StringUtil.parseColor(recordName);
        }
  }

    /**
     * Four GRID_ keys, each mapped to one grid field.
     */
    private static void applyGridColors(String sectionName, String recordName) {
    	  if (sectionName.equals("GRID_FONTCOLOR")) {
              gridFontColor = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("GRID_LINE")) {
              gridLine = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("GRID_BGCOLOR1")) {
              gridBgColor1 = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("GRID_BGCOLOR2")) {
              gridBgColor2 = StringUtil.parseColor(recordName);
          }
    }

        /**
         * Two SUBMENU_ keys. Any other key is ignored.
         */
        private static void applySubMenuColors(String sectionName, String recordName) {
        	  if (sectionName.equals("SUBMENU_FONTCOLOR")) {
        	        subMenuFontColor = StringUtil.parseColor(recordName);
        	    } else if (sectionName.equals("SUBMENU_ARRCOLOR")) {
        	        subMenuArrColor = StringUtil.parseColor(recordName);
        	    }
        }

        /**
         * Handles only SELECT_TREE_LINE and SELECT_TREE_BGCOLOR. These write fields separate from
         * the TREE group's treeLine and the SELECT group's fields.
         */
        private static void applySelectTreeColors(String sectionName, String recordName) {
      	  if (sectionName.equals("SELECT_TREE_LINE")) {
      	        selectTreeLine = StringUtil.parseColor(recordName);
      	    } else if (sectionName.equals("SELECT_TREE_BGCOLOR")) {
      	        selectTreeBgColor = StringUtil.parseColor(recordName);
      	    }
      }

    /**
     * Six TREE_ keys. TREE_FONT_COLOR uses an underscore before COLOR, unlike the FONTCOLOR keys
     * in most other groups, so it must be sent in exactly this form.
     */
    private static void applyTreeColors(String sectionName, String recordName) {
  	  if (sectionName.equals("TREE_OPEN")) {
  	        treeOpen = StringUtil.parseColor(recordName);
  	    } else if (sectionName.equals("TREE_CLOSE")) {
  	        treeClose = StringUtil.parseColor(recordName);
  	    } else if (sectionName.equals("TREE_LINE")) {
  	        treeLine = StringUtil.parseColor(recordName);
  	    } else if (sectionName.equals("TREE_FONT_COLOR")) {
  	        treeFontColor = StringUtil.parseColor(recordName);
  	    } else if (sectionName.equals("TREE_ONFOCUS_BGCOLOR1")) {
  	        treeOnFocusBgColor1 = StringUtil.parseColor(recordName);
  	    } else if (sectionName.equals("TREE_ONFOCUS_BGCOLOR2")) {
  	        treeOnFocusBgColor2 = StringUtil.parseColor(recordName);
  	    }

  }

      /**
       * Nine CHECKBOX_ keys for the normal, focus and disable edge, in-edge and background fields.
       */
      private static void applyCheckBoxColors(String sectionName, String recordName) {
	      if (sectionName.equals("CHECKBOX_EDGE")) {
              checkBoxEdge = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("CHECKBOX_INEDGE")) {
              checkBoxInEdge = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("CHECKBOX_BGCOLOR")) {
              checkBoxBgColor = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("CHECKBOX_FOCUS_EDGE")) {
              checkBoxFocusEdge = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("CHECKBOX_FOCUS_INEDGE")) {
              checkBoxFocusInEdge = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("CHECKBOX_FOCUS_BGCOLOR")) {
              checkBoxFocusBgColor = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("CHECKBOX_DISABLE_EDGE")) {
              checkBoxDisableEdge = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("CHECKBOX_DISABLE_INEDGE")) {
              checkBoxDisableInEdge = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("CHECKBOX_DISABLE_BGCOLOR")) {
              checkBoxDisableBgColor = StringUtil.parseColor(recordName);
          }
    }

      /**
       * Ten RADIO_ keys. RADIO_SELECTED is the only key outside the edge, in-edge and background
       * pattern.
       */
      private static void applyRadioColors(String sectionName, String recordName) {
          if (sectionName.equals("RADIO_EDGE")) {
        	  radioEdge = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("RADIO_INEDGE")) {
        	  radioInEdge = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("RADIO_BGCOLOR")) {
        	  radioBgColor = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("RADIO_FOCUS_EDGE")) {
        	  radioFocusEdge = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("RADIO_FOCUS_INEDGE")) {
        	  radioFocusInEdge = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("RADIO_FOCUS_BGCOLOR")) {
        	  radioFocusBgColor = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("RADIO_DISABLE_EDGE")) {
        	  radioDisableEdge = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("RADIO_DISABLE_INEDGE")) {
        	  radioDisableInEdge = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("RADIO_DISABLE_BGCOLOR")) {
        	  radioDisableBgColor = StringUtil.parseColor(recordName);
          }else if (sectionName.equals("RADIO_SELECTED")) {
        	  radioSelected = StringUtil.parseColor(recordName);
          }
    }

     /**
      * Fifteen TEXTINPUT_ keys. TEXTINPUT_FOCUS_EDGE and TEXTINPUT_FOCUS_ERROR_EDGE are distinct
      * exact strings, so the order of the tests does not change which field is written.
      */
     private static void applyTextInputColors(String sectionName, String recordName) {
          if (sectionName.equals("TEXTINPUT_EDGE")) {
              textInputEdge = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("TEXTINPUT_INEDGE")) {
              textInputInEdge = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("TEXTINPUT_BGCOLOR")) {
              textInputBgColor = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("TEXTINPUT_FONTCOLOR")) {
              textInputFontColor = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("TEXTINPUT_DISABLE_EDGE")) {
              textInputDisableEdge = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("TEXTINPUT_DISABLE_INEDGE")) {
              textInputDisableInEdge = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("TEXTINPUT_DISABLE_BGCOLOR")) {
              textInputDisableBgColor = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("TEXTINPUT_DISABLE_FONTCOLOR")) {
              textInputDisableFontColor = StringUtil.parseColor(recordName);
          } else if	(sectionName.equals("TEXTINPUT_FOCUS_EDGE")) {
              textInputFocusEdge = StringUtil.parseColor(recordName);
          } else if	(sectionName.equals("TEXTINPUT_FOCUS_ERROR_EDGE")) {
              textInputFocusErrorEdge = StringUtil.parseColor(recordName);
          } else if	(sectionName.equals("TEXTINPUT_FOCUS_ERROR_BGCOLOR")) {
              textInputFocusErrorBgColor = StringUtil.parseColor(recordName);
          } else if	(sectionName.equals("TEXTINPUT_FOCUS_ERROR_FONTCOLOR")) {
              textInputFocusErrorFontColor = StringUtil.parseColor(recordName);
          } else if	(sectionName.equals("TEXTINPUT_FOCUS_BGCOLOR")) {
              textInputFocusBgColor = StringUtil.parseColor(recordName);
          }else if	(sectionName.equals("TEXTINPUT_ALT_FONTCOLOR")) {
        	  textInputAltFontColor = StringUtil.parseColor(recordName);
          }
          else if	(sectionName.equals("TEXTINPUT_FOCUS_FONTCOLOR")) {
        	  textInputFocusFontColor = StringUtil.parseColor(recordName);
          }

    }

      /**
       * An unbraced if/else chain. Each else binds to the if just before it, so the whole method
       * is one chain and at most one field is set. A branch that needs a second statement must be
       * given braces, or the extra statement would run on every call.
       */
      private static void applyButtonColors(String sectionName, String recordName) {
          if (sectionName.equals("BUTTON_NORMAL_EDGE"))
              buttonNormalEdge = StringUtil.parseColor(recordName);
          else if (sectionName.equals("BUTTON_NORMAL_INEDGE"))
              buttonNormalInEdge = StringUtil.parseColor(recordName);
          else if (sectionName.equals("BUTTON_NORMAL_BGCOLOR1"))
              buttonNormalBgColor1 = StringUtil.parseColor(recordName);
          else if (sectionName.equals("BUTTON_NORMAL_BGCOLOR2"))
              buttonNormalBgColor2 = StringUtil.parseColor(recordName);
          else if (sectionName.equals("BUTTON_NORMAL_FONTCOLOR"))
              buttonNormalFontColor = StringUtil.parseColor(recordName);
          else if (sectionName.equals("BUTTON_DOWN_EDGE"))
              buttonDownEdge = StringUtil.parseColor(recordName);
          else if (sectionName.equals("BUTTON_DOWN_INEDGE"))
              buttonDownInEdge = StringUtil.parseColor(recordName);
          else if (sectionName.equals("BUTTON_DOWN_BGCOLOR1"))
              buttonDownBgColor1 = StringUtil.parseColor(recordName);
          else if (sectionName.equals("BUTTON_DOWN_BGCOLOR2"))
              buttonDownBgColor2 = StringUtil.parseColor(recordName);
          else if (sectionName.equals("BUTTON_DOWN_FONTCOLOR"))
              buttonDownFontColor = StringUtil.parseColor(recordName);
          else if (sectionName.equals("BUTTON_DISABLE_EDGE"))
              buttonDisableEdge = StringUtil.parseColor(recordName);
          else if (sectionName.equals("BUTTON_DISABLE_INEDGE"))
              buttonDisableInEdge = StringUtil.parseColor(recordName);
          else if (sectionName.equals("BUTTON_DISABLE_BGCOLOR1"))
              buttonDisableBgColor1 = StringUtil.parseColor(recordName);
          else if (sectionName.equals("BUTTON_DISABLE_BGCOLOR2"))
              buttonDisableBgColor2 = StringUtil.parseColor(recordName);
          else if (sectionName.equals("BUTTON_DISABLE_FONTCOLOR"))
              buttonDisableFontColor = StringUtil.parseColor(recordName);
          else if (sectionName.equals("BUTTON_ONFOCUS_EDGE"))
              buttonOnFocusEdge = StringUtil.parseColor(recordName);
          else if (sectionName.equals("BUTTON_ONFOCUS_BGCOLOR1"))
              buttonOnFocusBgColor1 = StringUtil.parseColor(recordName);
          else if (sectionName.equals("BUTTON_ONFOCUS_BGCOLOR2"))
              buttonOnFocusBgColor2 = StringUtil.parseColor(recordName);
          else if (sectionName.equals("BUTTON_ONFOCUS_FONTCOLOR"))
              buttonOnFocusFontColor = StringUtil.parseColor(recordName);
    }

    /**
     * Six A_ keys. The normal, down and focus states each have one background key and one
     * font-color key.
     */
    private static void applyLinkColors(String sectionName, String recordName) {
        if (sectionName.equals("A_NORMAL_BGCOLOR")) {
        	aNormalBgColor = StringUtil.parseColor(recordName);
        } else if (sectionName.equals("A_NORMAL_FONTCOLOR")) {
        	aNormalFontColor = StringUtil.parseColor(recordName);
        } else if (sectionName.equals("A_DOWN_BGCOLOR")) {
        	aDownBgColor = StringUtil.parseColor(recordName);
        } else if (sectionName.equals("A_DOWN_FONTCOLOR")) {
        	aDownFontColor = StringUtil.parseColor(recordName);
        } else if (sectionName.equals("A_FOCUS_BGCOLOR")) {
        	aFocusBgColor = StringUtil.parseColor(recordName);
        } else if (sectionName.equals("A_FOCUS_FONTCOLOR")) {
        	aFocusFontColor = StringUtil.parseColor(recordName);
        }
    }

    /**
     * FONT_COLOR is the only key recognised. Any other item key under FONT is ignored.
     */
    private static void applyFontColors(String sectionName, String recordName) {
        if (sectionName.equals("FONT_COLOR")) {
        	fontColor = StringUtil.parseColor(recordName);
        }
    }

    /**
     * Four LISTITEM_ keys. LISTITEM_FONT_COLOR and LISTITEM_FOCUS_FONT_COLOR set the plain and
     * focus text fields.
     */
    private static void applyListItemColors(String sectionName, String recordName) {
        if (sectionName.equals("LISTITEM_FOCUS_COLOR1")) {
        	listItemFocusColor1 = StringUtil.parseColor(recordName);
        } else if (sectionName.equals("LISTITEM_FOCUS_COLOR2")) {
        	listItemFocusColor2 = StringUtil.parseColor(recordName);
        } else if (sectionName.equals("LISTITEM_FONT_COLOR")) {
        	listItemFontColor = StringUtil.parseColor(recordName);
        } else if (sectionName.equals("LISTITEM_FOCUS_FONT_COLOR")) {
        	listItemFocusFontColor = StringUtil.parseColor(recordName);
        } 
    }
    /**
     * Thirteen FOOT_ keys covering the normal and press fill pairs, the top line, the three bottom
     * lines and the font color.
     */
    private static void applyFootColors(String sectionName, String recordName) {
          if (sectionName.equals("FOOT_BGCOLOR1_START")) {
        	footBgColor1Start = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("FOOT_BGCOLOR1_END")) {
        	footBgColor1End = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("FOOT_BGCOLOR2_START")) {
        	footBgColor2Start = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("FOOT_BGCOLOR2_END")) {
        	footBgColor2End = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("FOOT_PRESS_BGCOLOR1_START")) {
        	footPressBgColor1Start = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("FOOT_PRESS_BGCOLOR1_END")) {
        	footPressBgColor1End = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("FOOT_PRESS_BGCOLOR2_START")) {
        	footPressBgColor2Start = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("FOOT_PRESS_BGCOLOR2_END")) {
        	footPressBgColor2End = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("FOOT_LINE_BOTTOM1")) {
        	footLineBottom1 = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("FOOT_LINE_BOTTOM2")) {
        	footLineBottom2 = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("FOOT_LINE_BOTTOM3")) {
        	footLineBottom3 = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("FOOT_LINE_TOP")) {
        	footLineTop = StringUtil.parseColor(recordName);
          } else if (sectionName.equals("FOOT_FONTCOLOR")) {
        	footFontColor = StringUtil.parseColor(recordName);
          }
    }

    /**
     * HR_COLOR is the only key recognised, and it sets hrColor.
     */
    private static void applyHrColors(String sectionName, String recordName){
        if (sectionName.equals("HR_COLOR")) {
            hrColor = StringUtil.parseColor(recordName);
        }
    }

	  /**
	   * Handles exactly eight keys: the three COMMON_ keys and the five named colors. No key here
	   * reaches the unusedColor fields or defaultState.
	   */
	  private static void applyCommonColors(String sectionName,
	      String recordName) {
	    if (sectionName.equals("COMMON_BGCOLOR")) {
	      commonBgColor = StringUtil.parseColor(recordName);
	    } else if (sectionName.equals("COMMON_ENDCOLOR")) {
	      commonEndColor = StringUtil.parseColor(recordName);
	    } else if (sectionName.equals("COMMON_STARTCOLOR")) {
	      commonStartColor = StringUtil.parseColor(recordName);
	    } else if (sectionName.equals("RED")) {
            red = StringUtil.parseColor(recordName);
        } else if (sectionName.equals("BLUE")) {
            blue = StringUtil.parseColor(recordName);
        } else if (sectionName.equals("GREEN")) {
            green = StringUtil.parseColor(recordName);
        } else if (sectionName.equals("WHITE")) {
            white = StringUtil.parseColor(recordName);
        } else if (sectionName.equals("GRAY")) {
            gray = StringUtil.parseColor(recordName);
        }
	    
	  }

	  /**
	   * HEAD_BACKGROUND1_END is the only entry that sets headBackground1End to a value different
	   * from its initializer copy of the start color. The other five keys map one-to-one to the
	   * remaining head fields.
	   */
	  private static void applyHeadColors(String sectionName, String recordName){
	    if (sectionName.equals("HEAD_BACKGROUND1_START")) {
	      headBackground1Start = StringUtil.parseColor(recordName);
	    } else if (sectionName.equals("HEAD_BACKGROUND1_END")) {
	        headBackground1End = StringUtil.parseColor(recordName);
	    } else if (sectionName.equals("HEAD_BACKGROUND2_START")) {
	        headBackground2Start = StringUtil.parseColor(recordName);
	    } else if (sectionName.equals("HEAD_BACKGROUND2_END")) {
	        headBackground2End = StringUtil.parseColor(recordName);
	      } else if (sectionName.equals("HEAD_LINE")) {
	        headLine = StringUtil.parseColor(recordName);
	      } else if (sectionName.equals("HEAD_FONT_COLOR")) {
	        headFontColor = StringUtil.parseColor(recordName);
	      }
    }

	    @Override
	    public void write(String sectionName, String recordName, String content) {
	        
	    }

}
