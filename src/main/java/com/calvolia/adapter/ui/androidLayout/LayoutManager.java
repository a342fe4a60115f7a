/*
 * Shows the engine's widgets as Android views: a root RelativeLayout holds the static content
 * AbsoluteLayout, which holds the PageSwitcher overlay and the dialog or panel layout kept in
 * currentDialog. attachView picks a native layout for each widget kind, and positionView places it
 * in the absolute layout of the widget's nearest laid-out ancestor, clipped to certain scrolling
 * ancestors. One InlineEditText covers the input widget being edited and reports text, focus and
 * Enter to its ProgressListener. View work off the main thread is posted to MessageHandler2 as a
 * numbered message or through PlatformUtil2.postCallback. init must run before getInstance, and
 * reset drops the instance.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calvolia.adapter.FontSizes;
import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.AnimationHelper;
import com.calvolia.adapter.ui.ProgressListener;
import com.calvolia.adapter.versionlevel.ViewUtils;
import com.calvolia.callback.Converter;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.StringUtil;
import com.calvolia.mscapp.MscAppController;
import com.calvolia.settings.AppSettings;
import com.calvolia.widget.BackgroundLayout;
import com.calvolia.widget.BaseWidget;
import com.calvolia.widget.BaseWindow;
import com.calvolia.widget.Container2;
import com.calvolia.widget.ColorTheme;
import com.calvolia.widget.CommandHandler;
import com.calvolia.widget.DialogManager;
import com.calvolia.widget.DialogPanel;
import com.calvolia.widget.EmptyView;
import com.calvolia.widget.FavoritePage;
import com.calvolia.widget.FormScreen;
import com.calvolia.widget.InputEventManager;
import com.calvolia.widget.InputField;
import com.calvolia.widget.MapPage;
import com.calvolia.widget.NodeView;
import com.calvolia.widget.PagedScrollContainer;
import com.calvolia.widget.Page;
import com.calvolia.widget.PageView;
import com.calvolia.widget.Paragraph;
import com.calvolia.widget.PdrComponent;
import com.calvolia.widget.PhoneBookComponent;
import com.calvolia.widget.ProgressView;
import com.calvolia.widget.RelayoutUtil;
import com.calvolia.widget.Resources;
import com.calvolia.widget.SelectBox;
import com.calvolia.widget.StrokeCanvasItem;
import com.calvolia.widget.StyledElement;
import com.calvolia.widget.TableScreen;
import com.calvolia.widget.TextAreaView;
import com.calvolia.widget.ToggleAnimPanel;
import com.calvolia.widget.TreeView;
import com.calvolia.widget.UiManager;
import com.calvolia.widget.XmlDocument;

import java.util.Vector;

/**
 * Singleton whose view state mostly lives in instance fields; contentLayout, handler,
 * editingComponent and the activity are static, so they outlive reset and are picked up again by
 * the next instance.
 */
public class LayoutManager
{
  /**
   * Main-looper handler that runs posted UI work by message code: 1 lays out the editor, 2 loads
   * the ad, 3 shows the editor, 4 shows a dialog, 5 and 11 remove the dialog, 7 attaches a web
   * view, 8 handles Back, 9, 14 and 16 redraw, 10 shows a panel, 12 and 13 attach a widget, 15
   * attaches a custom view, 17 sets the editor text. Other codes are ignored.
   */
  private class MessageHandler2
  extends Handler
  {
    MessageHandler2(Looper looper)
    {
      super(looper);
    }
    
    @Override
    public void handleMessage(Message msg)
    {
      switch(msg.what)
      {
        case 7:
          if(msg.obj != null && msg.obj instanceof PageView)
          {
            PageView pageView = (PageView)msg.obj;
            WebViewWidget pageLayout = new WebViewWidget(activity, pageView);
            BaseWidget rootComponent = getRootComponent(pageView);
            // The web view goes into the root component's absolute layout at the page's screen
            // position minus the root's, e.g. page screenX 120 and root screenX 20 give x 100; the
            // width argument is getOuterHeight and the height argument getOuterWidth, the pairing
            // used across this class.
            rootComponent.getLayout().asAbsoluteLayout().addView(pageLayout, new AbsoluteLayout.LayoutParams(pageView.getOuterHeight(), pageView.getOuterWidth(), pageView.getScreenX() - rootComponent.getScreenX(), pageView.getScreenY() - rootComponent.getScreenY()));
          }
          break;
          
        case 1:
          layoutEditor();
          break;
          
        case 2:   
          loadAd((String)msg.obj);
          break;
          
        case 3:
          showEditor(msg.obj);
          break;
          
        case 4:  
          showDialogNow(msg.obj);
          break;
          
        case 5:
          removeDialogLater();
          break;
          
        case 8:
          // Posted by onKeyDown2 on the first press of Back: the current container is refreshed
          // with UiManager.menuItem selected, then the content layer is redrawn.
          CommandHandler.getInstance().selectAndRefresh(UiManager.getCurrentContainer(), UiManager.menuItem, null);
          contentLayout.invalidate();
          break;
          
        case 9:
          contentLayout.invalidate();
          break;
          
        case 10:
          showPanel(msg.obj);
          break;
          
        case 11:
          removeDialogNow();
          break;
          
        case 12:
          if(msg.obj != null) {}

        case 13:
          // Objects that are not BaseWidget instances, null included, are dropped without any
          // attach.
          if (msg.obj != null && msg.obj instanceof BaseWidget)
          {
            BaseWidget comp = (BaseWidget) msg.obj;
            attachView(comp);
          }
          break;
          
        case 14:
          if(msg.obj != null && msg.obj instanceof View)
          {
            View ad = (View)msg.obj;
            ad.invalidate();
          }
          break;
          
        case 15:
          if(msg.obj != null && msg.obj instanceof BaseWidget)
          {
            BaseWidget com = (BaseWidget)msg.obj;
            attachCustomView(com);
          }
          break;
          
        case 16:
          if(msg.obj != null && msg.obj instanceof View)
          {
            View view = (View)msg.obj;
            view.invalidate();
          }
          break;
          
        case 17:
          // Message 17 carries the one-element array built by postSetText; since msg.obj has the
          // static type Object, the Object overload of setEditorText runs here, not the BaseWidget
          // one.
          setEditorText(msg.obj);
          break;
      }
    }
    
  }
  
  /**
   * The single inline editor laid over an InputField, SelectBox or TextAreaView while it is
   * edited; Enter, IME Done and Back decide whether the edit is committed and the editor removed.
   */
  public class InlineEditText
  extends EditText
  {
    public boolean singleLine;
    public boolean keepFocus = true;
    public int selectionIndex = 0;
    public int offsetX = 0;
    public int offsetY = 0;
    /**
     * Set by the first Enter key-down or IME Done and never cleared in this class, so onFinished
     * reaches the bound InputField at most once per editor instance; a new instance is made
     * whenever editText has been nulled.
     */
    boolean enterPressed = false;
    
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
        {
          // Only the first Done action counts, and only while the input method is active and a
          // listener is bound; returning false lets the EditText still run its default Done
          // handling.
          if(actionId == EditorInfo.IME_ACTION_DONE && !enterPressed)
          {
            enterPressed = true;
            InputMethodManager imm = ((InputMethodManager)view.getContext().getSystemService("input_method"));
            if(imm.isActive() && currentInput != null)
            {
              if(currentInput instanceof InputField) currentInput.onFinished();
              PlatformUtil2.refreshAndroidLayout();
              Logger2.logMsc("enter pressed onEditorAction");
            }
          }
          return false;
        }    	
    };
    
    
    View.OnKeyListener keyListener= new View.OnKeyListener()
    {
    	@Override
        public boolean onKey(View view, int keyCode, KeyEvent event)
    	{
    
          // Same guard as the IME action, for a hardware Enter key-down; this path calls
          // onFinished but does not refresh the Android layout.
          if((keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN && !enterPressed)
          {
            enterPressed = true;
            InputMethodManager imm = ((InputMethodManager)view.getContext().getSystemService("input_method"));
            if(imm.isActive() && currentInput != null)
            {
              if(currentInput instanceof InputField) currentInput.onFinished();
              Logger2.logMsc("enter pressed onKey");
            }
          }
          return false;
        }
    };
    
    public InlineEditText(Context context)
    {
      super(context);
      this.setOnKeyListener(keyListener);
      this.setOnEditorActionListener(editorActionListener);
    }
    
    /**
     * Binds the listener both as currentInput and as the static editingComponent that layoutEditor
     * uses for placement, so the listener must be a BaseWidget or the cast throws
     * ClassCastException.
     */
    public void setInputListener(ProgressListener listener)
    {
      currentInput = listener;
      editingComponent = (BaseWidget)currentInput;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
      boolean flag;
      // The first branch runs unless the key should commit. Commit happens for Enter on a
      // single-line editor and for Back while the editor has focus; Enter on a multi-line editor
      // goes to the EditText's own handling, and Back without focus only closes the editor.
      // submitEditor forces singleLine before sending Enter, so its call always commits.
      if(((keyCode != KeyEvent.KEYCODE_ENTER) && (!this.isFocused() || keyCode != KeyEvent.KEYCODE_BACK)) || (!singleLine && (!this.isFocused() || keyCode !=  KeyEvent.KEYCODE_BACK)))
      {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
          // Back without focus: the keyboard is hidden and the editor removed, but unlike the
          // commit branch the bound widget's showText and focusable flags are not restored.
          ViewUtils.hideKeyboard(this, activity);
          if(editText != null && editLayer != null)
          {
            editLayer.removeView(editText);
            editText = null;
          }
          PlatformUtil2.flagD = false;
          this.clearFocus();
          flag = true;
        }
        else
        {
          if(keyCode == KeyEvent.KEYCODE_DPAD_UP)
          {
            // Up and Down are turned into Left and Right before the EditText sees them, so it
            // handles vertical D-pad keys as horizontal ones.
            keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
          }
          else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
          {
            keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
          }
          flag = super.onKeyDown(keyCode, event);
        }
      }
      else
      {
        // Commit: hide the keyboard, detach and forget the editor, let the bound widget draw its
        // own text again through showText or focusable, clear flagD, drop focus and consume the
        // key. The event is not read on this path, so callers may pass null.
        ViewUtils.hideKeyboard(this, activity);
        if(editText != null && editLayer != null)
        {
          editLayer.removeView(editText);
          editText = null;
        }
        if(currentInput != null && (currentInput instanceof InputField))
        {
          ((InputField)currentInput).showText = true;
        }
        if(currentInput != null && (currentInput instanceof SelectBox)) {
          ((SelectBox)currentInput).showText = true;
        }
        if(currentInput != null && (currentInput instanceof TextAreaView)) {
          ((TextAreaView)currentInput).focusable = true;
        }
        PlatformUtil2.flagD = false;
        this.clearFocus();
        flag = true;
      }
      return flag;
    }
  }
  
  /**
   * Holds the view created by loadAd and sits at the bottom of rootLayout; its size-change hook
   * only defers to LinearLayout.
   */
  public class AdContainer
  extends LinearLayout
  {
    public AdContainer(Context context)
    {
      super(context);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
      super.onSizeChanged(w, h, oldw, oldh);
    }
  }
  
  /**
   * Set true when showEditor shows the keyboard and false after submitEditor commits an open
   * editor.
   */
  public static boolean skipFocusRequest = true;
  /**
   * The widget being edited; layoutEditor repositions the editor over it, so it has to be bound
   * through setInputListener before requestEditorLayout does anything useful.
   */
  public static BaseWidget editingComponent;
  /**
   * Static, so reset leaves it in place and the next setupViews re-adds the same layout to a new
   * rootLayout; it holds the overlay and the current dialog layout.
   */
  public static AbsoluteLayout contentLayout;
  /**
   * Created in the constructor; reset sets it to null, and the posting methods that check for null
   * create it again on the main looper.
   */
  public static MessageHandler2 handler = null;
  /**
   * The PageSwitcher singleton; it receives the key-downs the engine does not intercept and shows
   * the current frame after attachView.
   */
  public PageSwitcher overlay;
  public RelativeLayout rootLayout;
  public RelativeLayout.LayoutParams rootLayoutParams;
  public AbsoluteLayout.LayoutParams contentLayoutParams;
  public AdContainer adContainer = null;
  /**
   * Layout of the dialog or panel currently in contentLayout; attachView adds NodeView layouts
   * inside it, and removeDialog takes it out of contentLayout without clearing this field, so
   * getTarget can still be compared afterwards.
   */
  public PageTouchLayout currentDialog;
  public AbsoluteLayout auxLayer = null;
  /**
   * Null whenever no editor is open; showEditor creates it and the commit and Back paths set it
   * back to null.
   */
  public InlineEditText editText = null;
  /**
   * Listener bound by setInputListener; it is not cleared when the editor closes, so hideEditor
   * and the commit path can still restore its drawing flags.
   */
  public ProgressListener currentInput;
  private int inputType = 2;
  Rect bounds = null;
  /**
   * Absolute layout that holds the editor, taken from the root component of the edited widget by
   * showEditor and layoutEditor.
   */
  AbsoluteLayout editLayer = null;
  /**
   * Turned off by setEditorText(Object) while it replaces the text, so programmatic changes are
   * not reported to the listener as code 3.
   */
  boolean textWatcherEnabled = true;
  /**
   * Set when a FormScreen is attached; while true, the editor losing focus is not reported as code
   * 2. layoutEditor clears it in its finally block.
   */
  boolean suppressFocusHide = false;
  /**
   * True only while one of the three key handlers is running past its lock check.
   */
  public static boolean handlingKeyEvent = false;
  /**
   * Armed by an Alt key-up on the phone models checked in onKeyUp; the next key-up is remapped to
   * a digit and the flag cleared.
   */
  private boolean pendingMetaKey = false;
  /**
   * BaseTouchLayout being dragged by onTouch; null when no drag is in progress.
   */
  BaseTouchLayout draggedView = null;
  /**
   * Y of the last down or move event, used to turn each move into a vertical delta.
   */
  int lastTouchY = -1;
  InputEventManager keyDispatcher;
  private static Activity activity;
  private static LayoutManager instance;
  
  /**
   * Reached only through init. The activity is stored before setupViews, which creates views with
   * it, and the handler is bound to the main looper so messages posted from any thread run there.
   */
  private LayoutManager(Context context)
  {
    activity = (Activity)context;
    
    setupViews();
    
    if(handler == null) handler = new MessageHandler2(Looper.getMainLooper());
    
    keyDispatcher = InputEventManager.getInstance();
  }
  
  /**
   * Calls setContentView with rootLayout, then adds contentLayout to it and the overlay to
   * contentLayout; each view is first removed from the parent it is about to join, so a repeat
   * call does not add it a second time.
   */
  private void setupViews()
  {
    ensureRootViews();
    ensureContentViews();
    setupOverlay();
    activity.setContentView(rootLayout);
    rootLayout.removeView(contentLayout);
    rootLayout.addView(contentLayout);
    contentLayout.removeView(overlay);
    contentLayout.addView(overlay);
  }
  
  private void setupOverlay()
  {
    overlay = PageSwitcher.getInstance();
    // Each call puts a fresh blank View at index 0 of the PageSwitcher.
    overlay.addView(new View(activity), 0);
  }
  
  /**
   * Only a FormScreen has any effect, through showDialogNow; off the main thread the request is
   * posted as message 4 and runs later.
   */
  public synchronized void showDialog(Object pDialogMenu)
  {
    if (pDialogMenu != null)
    {
      StackTraceElement[] stackArrays = Thread.currentThread().getStackTrace();
      for (StackTraceElement element : stackArrays)
      {
        if (element == null) continue;
        String className = element.getClassName();
        if (className.startsWith("com.calvolia."))
        {
        }
      }
    }
  	
    if(PlatformUtil2.isMainThread())
    {
      showDialogNow(pDialogMenu);
    }
    else
    {
    	Message message = Message.obtain();
      message.what = 4;
      message.obj = pDialogMenu;
      if(handler == null) {
        handler = new MessageHandler2(Looper.getMainLooper());
      }
      handler.sendMessage(message);
    }
  }
  
  /**
   * Always posts message 10, even from the main thread, so showPanel runs on a later pass of the
   * main loop.
   */
  public void postShowPanel(Object obj)
  {
	Message msg = Message.obtain();
	msg.what = 10;
	msg.obj = obj;
    if(handler == null) {
      handler = new MessageHandler2(Looper.getMainLooper());
    }
    handler.sendMessage(msg);
  }
  
  /**
   * Acts only when the current dialog layout's target equals the given widget; removal happens at
   * once on the main thread and otherwise through message 11. Once a target exists the argument
   * must be a BaseWidget, or the cast throws.
   */
  public void dismissDialog(Object pDialogMenu)
  {
    if(pDialogMenu == null)
    {
      return;
    }
      if (currentDialog != null && currentDialog.getTarget() != null)
      {
        BaseWidget widget = (BaseWidget)pDialogMenu;
        if (currentDialog.getTarget().equals(widget))
        {
          if (PlatformUtil2.isMainThread())
          {
            removeDialogNow();
          }
          else
          {
            Message message = Message.obtain();
            message.what = 11;
            message.obj = widget;
            if(handler == null) {
              handler = new MessageHandler2(Looper.getMainLooper());
            }
            handler.sendMessage(message);
          }
        }
      }
  }
  
  /**
   * True when any of three tests holds: the current dialog layout targets this object, it is a
   * DialogPanel named "native" that is DialogManager's foreground dialog, or it is DialogManager's
   * current dialog. Each passing test is logged.
   */
  private boolean canHideDialog(Object pDialogMenu)
  {
    boolean canhide = false;
    if(currentDialog != null && currentDialog.getTarget() != null && currentDialog.getTarget().equals(pDialogMenu))
    {
    	Logger2.logWithLevel("DHLayoutManager", "dev hideDialog111 is successfull when pDialogMenu is " + pDialogMenu + " and its hashCode" + currentDialog.getTarget().hashCode(), "E");
    	
   		canhide = true;    		
    }
    if(pDialogMenu instanceof DialogPanel && ((DialogPanel)pDialogMenu).elementName.equals("native"))
    {
      if(pDialogMenu.equals(DialogManager.foregroundDialog))
      {
    	Logger2.logWithLevel("DHLayoutManager", "dev hideDialog222 is successfull when pDialogMenu is " + pDialogMenu + " and its hashCode" + pDialogMenu.hashCode(), "E");
    	  
        canhide = true;
      }
    }
    if(pDialogMenu != null && pDialogMenu.equals(DialogManager.currentDialog))
    {
      Logger2.logWithLevel("DHLayoutManager", "dev hideDialog333 is successfull when pDialogMenu is " + pDialogMenu + " and its hashCode" + pDialogMenu.hashCode(), "E");
  	
      canhide = true;
    }
    if(canhide)
    {
  	  StackTraceElement[] stackArrays = Thread.currentThread().getStackTrace();
  	  for(StackTraceElement element :stackArrays)
  	  {
  	  	if(element==null) continue;
  	  	String className = element.getClassName();
  	  	if(className.startsWith("com.calvolia."))
  	  	{
  	  	}
  	  }
    }
    
    return canhide;
  }
  
  /**
   * For a widget that canHideDialog accepts, its state is reset to 0 and setHidden(false) called
   * before the view goes; removal takes out whatever currentDialog holds, directly on the main
   * thread or through message 5.
   */
  public void hideComponent(BaseWidget pDialogMenu)
  {

    if(pDialogMenu == null)
    {
      return;
    }

    if(canHideDialog(pDialogMenu))
    {
	  pDialogMenu.resetState((byte)0);
      pDialogMenu.setHidden(false);
      if(PlatformUtil2.isMainThread())
      {
        removeDialogLater();
      }
      else
      {
  	    Message message = Message.obtain();
        message.what = 5;
        message.obj = pDialogMenu;
        if(handler == null) {
          handler = new MessageHandler2(Looper.getMainLooper());
        }
        handler.sendMessage(message);
      }
    }

  }
  
  private void ensureRootViews()
  {
    if(rootLayout == null) rootLayout = new RelativeLayout(activity);    
    if(rootLayoutParams == null) rootLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);    
  }
  
  /**
   * contentLayout is static and only the first construction creates it; every later instance
   * reuses it.
   */
  private void ensureContentViews()
  {
    if(contentLayout == null) contentLayout = new AbsoluteLayout(activity);
    if(contentLayoutParams == null) contentLayoutParams = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0);    
  }
  
  /**
   * Only the first call builds the manager; later calls are ignored, whatever their context, until
   * reset clears the instance.
   */
  public static void init(Context context)
  {
    if(instance == null) instance = new LayoutManager(context);
  }
  
  /**
   * Null before init and after reset.
   */
  public static LayoutManager getInstance()
  {
    return instance;
  }
  
  /**
   * A page or dialog that is being built (FileBrowser, SignPage, InfoPage, MapPage, DialogPanel):
   * its views are attached on the main thread, as message 12 (which goes on like 13).
   */
  public void setEditorText(BaseWidget page)
  {
    // On the main thread the page is attached at once, so a page opened right after it is built has its view.
    if (PlatformUtil2.isMainThread()) { attachView(page); return; }
    Message msg = Message.obtain();
    msg.what = 12;
    msg.obj = page;
    if(handler == null) {
      handler = new MessageHandler2(Looper.getMainLooper());
    }
    handler.sendMessage(msg);
  }

  /**
   * Takes the array built by postSetText and writes its first element into the open editor with
   * the caret at the end, e.g. "abc" leaves the caret at 3; a null element becomes the text "null"
   * through String.valueOf. Without an open editor nothing happens.
   */
  public void setEditorText(Object obj)
  {
    if(obj != null)
    {
      Object[] args = (Object[])obj;
      String text = String.valueOf(args[0]);
      
      if(editText != null)
      {
        textWatcherEnabled = false;
        editText.setText(text);
        editText.setSelection(text.length());
        textWatcherEnabled = true;
      }
    }
  }
  
  /**
   * Opens the inline editor for the array packed by postEditorParams: an open editor is committed
   * first, the editor gets font, gravity, padding, input type and colors from the target widget,
   * text and focus listeners are installed, it is placed over the widget in its root's absolute
   * layout, and the caret and keyboard are set up. Indices 0, 1, 6, 7, 8, 9, 11 and 13 are read.
   */
  public void showEditor(Object obj)
  {
    boolean canEdit = false;
    
    DisplayMetrics dm = MscAppController.getActivity().getResources().getDisplayMetrics();
    
    Object[] args = (Object[])obj;
    String text = String.valueOf(args[0]);
    int intValue = Integer.parseInt(String.valueOf(args[1]));
    
    final ProgressListener listener = (ProgressListener)args[6];
    boolean singleLine = Boolean.parseBoolean(String.valueOf(args[7]));
    boolean secret = Boolean.parseBoolean(String.valueOf(args[8]));
    int pos = Integer.parseInt(String.valueOf(args[9]));
    BaseWidget obj2 = null;
    Float size = FontSizes.getMediumSize();
    // Only TextAreaView, InputField and SelectBox targets count as editable; for any other target
    // obj2 stays null.
    canEdit = (args[11] instanceof TextAreaView) || (args[11] instanceof InputField) || (args[11] instanceof SelectBox);
    
    boolean keepFocus = true;
    if(canEdit) {
      if(args[11] instanceof TextAreaView)
      {
        TextAreaView textArea = (TextAreaView)args[11];
        obj2 = textArea;
        keepFocus = textArea.editable;
        // Index 13 is the editor font size; only a positive value replaces the medium default, so
        // 0 keeps FontSizes.getMediumSize().
        float fontsize = Float.parseFloat(String.valueOf(args[13]));
        if(fontsize > 0) size = Float.valueOf(fontsize);    	
      }
      else
        if(args[11] instanceof InputField)
        {
          obj2 = (InputField)args[11];
          keepFocus = true;
        }
        else
        {
          obj2 = (SelectBox)args[11];
          keepFocus = true;
        }
    }
    
    // Commits any editor still open; when that editor sat in a layer, the commit path nulls
    // editText, so the next line builds a fresh one.
    submitEditor();
    if(editText == null) editText = new InlineEditText(activity);
    editText.singleLine = singleLine;
    editText.keepFocus = keepFocus;
    contentLayout.setFocusable(true);
    // The one-argument setTextSize takes scaled pixels, so the pixel size is divided by density:
    // 36 at density 2 gives 18.
    editText.setTextSize((size / dm.density));
    editText.setText(text);
    // Text is right-aligned when AppSettings.secondarySource is "rtl" and left-aligned otherwise;
    // single-line SelectBox editors are centered instead.
    int gravity = (StringUtil.isEqual("rtl",  AppSettings.secondarySource)) ? Gravity.RIGHT : Gravity.LEFT;
    if(singleLine)
    {
      if((args[11] instanceof SelectBox)) editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
      else
        editText.setGravity(Gravity.CENTER_VERTICAL | gravity);
      
      if (!(obj2 instanceof InputField) && !(obj2 instanceof TextAreaView))
      {
        // For the remaining single-line targets the bottom padding is half the editor's own
        // bottom-minus-top padding, with integer division, times Config.scale: paddings 10 and 4
        // give 3 times scale.
        editText.setPadding(obj2.getPaddingLeft(), 0, obj2.getPaddingRight(), (editText.getPaddingBottom() - editText.getPaddingTop()) / 2 * Config.scale);
      } else
      {
        // Text equal to LanguageManager.roundKey gets the medium inset on both sides, other text
        // the small inset.
        if (LanguageManager.roundKey.equals(obj2.getText()))
        {
          editText.setPadding(Resources.mediumInset, 0, Resources.mediumInset, 0);
        } else
        {
          editText.setPadding(Resources.smallInset, 0, Resources.smallInset, 0);
        }
      }
    }
    else
    {
      editText.setGravity(Gravity.TOP | gravity);
    }
    if((PlatformInfo.androidSdkVersion >= 11) && (PlatformInfo.androidSdkVersion < 14)) editText.setTextSize((size / dm.density));
    
    // Non-secret editors get the requested input type and raise PlatformUtil2.flagD, which the
    // commit and Back paths lower again.
    if(!secret) {
      PlatformUtil2.flagD = true;
      ViewUtils.setInputType(editText, intValue);
    }    
    
	// Input type 3 leaves the EditText's single-line setting untouched.
	if(intValue != 3)
	{
	  editText.setSingleLine(singleLine);
	}	 
    if(secret)
    {
      editText.setFilters(new InputFilter[]
                          {
             new InputFilter()
             {
               @Override
               public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                 // Secret input only accepts deletions and text appended at the end
                 if(source.length() < 1) return dest.subSequence(dstart, dend);
                 if(dest.length() == dend) return dest.subSequence(dstart, dend);
                 return "";	 
               }
             }
          });
      // Secret editors refuse long-clicks, hide the keyboard on tap, and are never given the
      // keyboard at the end of this method.
      editText.setLongClickable(false);
      editText.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          if(secret) ViewUtils.hideKeyboard(editText, activity);
        }
      });
    }
    
    if(obj2 instanceof InputField)
    {
      InputField inputField = (InputField)obj2;
      // The widget stops drawing its own text while the editor covers it; the commit path and
      // hideEditor set showText back.
      inputField.showText = false;
      // The color's alpha byte is zero, so the editor background is transparent over the widget.
      editText.setBackgroundColor(0x100);
      if(inputField.getStateOverride() != -1) {
        // Colors are forced opaque by OR-ing in the alpha byte, e.g. 0x336699 becomes 0xFF336699;
        // a state override other than -1 wins over the theme color.
        editText.setTextColor(0xFF000000 | inputField.getStateOverride());
      }
      else {
        editText.setTextColor(0xFF000000 | ColorTheme.textInputFontColor);
      }
      editText.setTypeface(inputField.typeface);
      if(inputField.getPaint() instanceof FontSizes)
      {
        FontSizes paint = (FontSizes)inputField.getPaint();
        // A FontSizes paint on the field overrides the size chosen above, again divided by
        // density.
        editText.setTextSize((paint.defaultTextSize / dm.density));
      }
      
      if (obj2.cachedImage != null || obj2.cachedFocusImage != null) {
    	  obj2.saveBitmap(obj2.cachedImage, obj2.cachedFocusImage);
      }
      
    }
    else
      if((obj2 instanceof SelectBox))
      {
        SelectBox selectBox = (SelectBox)obj2;
        selectBox.showText = false;
        editText.setBackgroundColor(0x100);
        editText.setTextColor(0xFF000000 | ColorTheme.textInputFontColor);
      }
      else
        if((obj2 instanceof TextAreaView))
        {
          TextAreaView areaView = (TextAreaView)obj2;
          areaView.focusable = false;
          editText.setBackgroundColor(0x100);
          editText.setTextColor(0xFF000000 | ColorTheme.textInputFontColor);
        }
    
    editText.setInputListener(listener);
    editText.addTextChangedListener(new TextWatcher()
    {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
        // The stored index is the end of the changed span, e.g. two characters inserted at 5 give
        // 7. Text changes reach the listener as code 3 with the current selection start unless the
        // watcher is turned off.
        if(s != null) editText.selectionIndex = (start + count);
        
        String text = String.valueOf(s);
        if(textWatcherEnabled) listener.onProgress(text, 3, Selection.getSelectionStart(s));
      }
      
      @Override
      public void afterTextChanged(Editable s) { }
      
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
    });
    
    // Focus is requested before the focus listener below is installed, so this request itself is
    // not reported as code 1.
    editText.requestFocus();
    editText.setOnFocusChangeListener(new View.OnFocusChangeListener()
    {
      @Override
      public void onFocusChange(View v, boolean hasFocus)
      {
        if(editText != null)
        {
          String text = String.valueOf(editText.getText());
          if(hasFocus)
          {
            // Gaining focus reports code 1 and losing it code 2, both with the text and caret
            // position; code 2 is held back while suppressFocusHide is set.
            listener.onProgress(text, 1, Selection.getSelectionStart(editText.getText()));
          }
          else
          {
            if(!suppressFocusHide)
            {
              listener.onProgress(text, 2, Selection.getSelectionStart(editText.getText()));
            }
          }
        }
      }
    });
    
    
    if(obj2 != null)
    {
      editText.offsetX = obj2.getScreenY() + obj2.getTop();
      editText.offsetY = obj2.getScreenY() + obj2.getTop() + obj2.getInnerHeight();
      int w = 0, h = 0, x = 0, y = 0;
      BaseWidget rootComponent = getRootComponent(obj2);
      if(rootComponent.getLayout() != null)
      {
        editLayer = rootComponent.getLayout().asAbsoluteLayout();
        if(editLayer != null)
        {
          w = (obj2 instanceof SelectBox) ? (obj2.getOuterHeight() - SelectBox.arrowWidth) : obj2.getOuterHeight();
          h = obj2.getOuterWidth();
          // x and y put the editor at the widget's inner top-left relative to the root's outer
          // edge: widget screenX 200, left 10, innerLeft 12 with root screenX 50, outerLeft 5,
          // left 0 give 202 - 55 = 147. The width argument is getOuterHeight, less the arrow for a
          // SelectBox.
          x = obj2.getScreenX() - (obj2.getLeft() - obj2.getInnerLeft()) - (rootComponent.getScreenX() + (rootComponent.getOuterLeft() - rootComponent.getLeft()));
          y = (obj2.getScreenY() - (obj2.getTop() - obj2.getInnerTop())) - (rootComponent.getScreenY() + (rootComponent.getOuterTop() - rootComponent.getTop()));
          
          AbsoluteLayout.LayoutParams param = new AbsoluteLayout.LayoutParams(w, h, x, y);
          editLayer.addView(editText, param);
        }
      }
    }
    
    editText.setSelection(pos);
    int start = 0;
    // For TextAreaView and InputField listeners a start index is chosen: caption "head" gives 0,
    // "tail" the text length, an empty or null caption the area's selectedIndex, and an InputField
    // its lastAction; other captions keep 0. It becomes selectionIndex only when it is not -1 and
    // fits the text, e.g. "tail" on "hello" stores 5.
    if(listener != null && ((listener instanceof TextAreaView) || (listener instanceof InputField)))
    {
      if(listener instanceof TextAreaView)
      {
        String caption = ((TextAreaView)listener).caption;
        if(caption != null && !caption.equals(""))
        {
          if(caption.equals("head"))
          {
            start = 0;
          }
          else
            if(caption.equals("tail"))
            {
              start = text.length();
            }
        }
        else
        {
          start = ((TextAreaView)listener).selectedIndex;
        }
      }
      else
      {
        start = ((InputField)listener).lastAction;
      }
      
      if(start != -1 && start <= text.length())
      {
        editText.selectionIndex = start;
      }
      
      try
      {
        // The visible caret goes to 0 for a TextAreaView and to start for an InputField; a start
        // outside the text makes setSelection throw, which is printed and ignored.
        if(listener instanceof TextAreaView)
        {
          Selection.setSelection(editText.getText(), 0);
        }
        else
        {
          try
          {
            Selection.setSelection(editText.getText(), start);
          }
          catch(Throwable e)
          {
            e.printStackTrace();
          }
        }
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
    }
    
    if(!secret) {
      skipFocusRequest = true;   
      ViewUtils.showKeyboard(editText);
    }
    
    // Asks the input event manager for an update once the editor is in place.
    InputEventManager.requestUpdate();
  }
  
  /**
   * Packs the arguments in the index order showEditor reads and always posts them as message 3,
   * even from the main thread; primitives are boxed here and parsed back through String.valueOf
   * there.
   */
  public void postEditorParams(Object source, BaseWidget param, String text, int inputType, int x, int y, int w, int h, ProgressListener listener, boolean singleLine, boolean secret, int cursorPos, boolean hasBg, float editorFontSize)
  {
    Object[] params = {text, inputType, x, y, w, h, listener, singleLine, secret, cursorPos, hasBg, param, source, editorFontSize};
    Message msg = Message.obtain();
    msg.what = 3;
    msg.obj = params;
    if(handler == null) {
      handler = new MessageHandler2(Looper.getMainLooper());
    }
    handler.sendMessage(msg);
  }
  
  /**
   * Posts the text as message 17 in a one-element array, which setEditorText(Object) unpacks on
   * the main thread.
   */
  public void postSetText(String text)
  {
    Object[] params = {text};
    Message msg = Message.obtain();
    msg.what = 17;
    msg.obj = params;
    if(handler == null) {
      handler = new MessageHandler2(Looper.getMainLooper());
    }
    handler.sendMessage(msg);
  }
  
  /**
   * Forcing singleLine makes the Enter sent to onKeyDown take its commit branch, which never reads
   * the null event. onFinished is not called here; only the key and IME listeners call it.
   */
  public void submitEditor()
  {
    if(editText != null)
    {
      if(!editText.singleLine) editText.singleLine = true;
      editText.onKeyDown(KeyEvent.KEYCODE_ENTER, null);      
      skipFocusRequest = false;
    }
  }
  
  /**
   * Sends Back to the editor, then hides the keyboard, detaches it and restores the bound widget's
   * drawing flags; any exception on the way is printed and swallowed.
   */
  public void hideEditor()
  {
    try
    {
      if(editText != null)
      {
        editText.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        ViewUtils.hideKeyboard(editText, activity);
        if(editLayer != null)
        {
          editLayer.removeView(editText);
        }
        if(currentInput != null && (currentInput instanceof InputField)) ((InputField)currentInput).showText = true;
        if(currentInput != null && (currentInput instanceof SelectBox)) ((SelectBox)currentInput).showText = true;
        if(currentInput != null && (currentInput instanceof TextAreaView)) ((TextAreaView)currentInput).focusable = true;
        editText = null;
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Runs layoutEditor directly on the main thread and otherwise posts it as message 1.
   */
  public void requestEditorLayout()
  {
    if(!PlatformUtil2.isMainThread())
    {
    	Message msg = Message.obtain();
    	msg.what = 1;
      if(handler == null) {
        handler = new MessageHandler2(Looper.getMainLooper());
      }
      handler.sendMessage(msg);
    }
    else
    {
      layoutEditor();
    }
  }
  
  /**
   * Moves the open editor to the current position of editingComponent with the same geometry as
   * showEditor. The finally block clears suppressFocusHide on every call, including the early
   * return when no editor is open.
   */
  private void layoutEditor()
  {
    try
    {
      if(editText == null) return;
      BaseWidget component = editingComponent;
      
      int w = 0, h = 0, x = 0, y = 0;
      
      BaseWidget rootComponent = getRootComponent(component);
      if(rootComponent.getLayout() != null)
      {
        editLayer = rootComponent.getLayout().asAbsoluteLayout();
        if(editLayer != null)
        {
          w = (component instanceof SelectBox) ? (component.getOuterHeight() - SelectBox.arrowWidth) : component.getOuterHeight();
          h = component.getOuterWidth();
          x = component.getScreenX() - (component.getLeft() - component.getInnerLeft()) - (rootComponent.getScreenX() + (rootComponent.getOuterLeft() - rootComponent.getLeft()));
          y = (component.getScreenY() - (component.getTop() - component.getInnerTop())) - (rootComponent.getScreenY() + (rootComponent.getOuterTop() - rootComponent.getTop()));
          
          AbsoluteLayout.LayoutParams param = new AbsoluteLayout.LayoutParams(w, h, x, y);
          // The editor is detached from its current parent first, since a view that already has a
          // parent cannot be added again.
          if(editText.getParent() != null) ((ViewGroup)editText.getParent()).removeView(editText);
          editLayer.addView(editText, param);
          editText.requestFocus();
        }
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    finally
    {    
      suppressFocusHide = false;
    }
  }
  
  /**
   * Clears and removes the current dialog layout but keeps the field, so callers comparing its
   * target still see the old widget; removeDialogNow and removeDialogLater both end here.
   */
  private void removeDialog()
  {
    if(currentDialog != null)
    {
      currentDialog.clearChildViews();
      contentLayout.removeView(currentDialog);
    }
  }
  
  private void removeDialogNow()
  {
    removeDialog();
  }
  
  /**
   * Only a ProgressView is shown: the current dialog is replaced by a new layout at the panel's
   * offsets, and the panel and its child are marked as laid out before the child is walked and
   * attached, so attachView puts the NodeView layout inside the new dialog.
   */
  public void showPanel(Object obj)
  {
	  if( obj instanceof ProgressView )
	  {
	    removeDialog();
	    
	    ProgressView panel = (ProgressView)obj;
	    currentDialog = new PageTouchLayout(activity, panel);
	    AbsoluteLayout.LayoutParams lParam = new AbsoluteLayout.LayoutParams(panel.getOuterHeight(), panel.getOuterWidth(), panel.getOffsetX(), panel.getOffsetY());
	    contentLayout.addView(currentDialog, lParam);
	    
	    panel.setLayout(currentDialog);
	    panel.setHasLayout(true);
	    
	    if(panel.getChild() != null)
	    {
	      NodeView child = panel.getChild();
	      child.setHasLayout(true);
	      attachChildViews((Container2)child);
	      attachView(child);
	    }
	}
  }
  
  /**
   * With an open dialog, a ProgressView without child whose height value differs from
   * Config.screenHeight is only moved to its screen position; any other ProgressView is rebuilt
   * through showPanel. Without an open dialog nothing happens.
   */
  public void refreshPanel(Object obj)
  {
	  if (obj instanceof ProgressView)
	  {
		  ProgressView pv = (ProgressView)obj;
		  if (currentDialog != null)
		  {
			  if (pv.getChild() == null && pv.getOuterHeight() != Config.screenHeight)
			  {
				  AbsoluteLayout.LayoutParams lParam = new AbsoluteLayout.LayoutParams(pv.getOuterHeight(), pv.getOuterWidth(), pv.getScreenX(), pv.getScreenY());
				  currentDialog.setLayoutParams(lParam);
				  contentLayout.postInvalidate();
			  } else
			  {
				  showPanel(obj);
			  }
		  }
	  }
  }
  
  private void removeDialogLater()
  {
    removeDialog();
  }
  
  /**
   * Only a FormScreen is handled: the old dialog is removed, the screen marked hidden and laid
   * out, its nested containers aligned, and then the screen attached.
   */
  private void showDialogNow(Object obj)
  {
    if(obj instanceof FormScreen)
    {
      removeDialog();
      
      ((FormScreen)obj).setHidden(true);
      ((FormScreen)obj).setHasLayout(true);
      attachChildViews((FormScreen)obj);
      attachView((Container2)obj);
    }
  }
  
  /**
   * Walks the firstChild/focusNext chain depth-first, calling applyAlignment on each
   * PagedScrollContainer before descending; it attaches no views itself.
   */
  public void attachChildViews(Container2 container)
  {
    if (container != null)
    {
      for (BaseWidget child = container.firstChild; child != null; child = child.focusNext)
      {
    	if(child instanceof Container2)
    	{
    	  if(child instanceof PagedScrollContainer)
    	  {
    	    ((PagedScrollContainer)child).applyAlignment();
    	  }
          attachChildViews((Container2)child);
        }
      }
    }
  }
  
  /**
   * Always posts the key as message 2 so loadAd runs on the main thread.
   */
  public void postLoadAd(String key)
  {
	Message msg = Message.obtain();
	msg.what = 2;
	msg.obj = key;
    if(handler == null) {
      handler = new MessageHandler2(Looper.getMainLooper());
    }
    handler.sendMessage(msg);
  }
  
  /**
   * Each call adds a new AdContainer at the bottom of rootLayout. The ad view class is looked up
   * by name and built with the activity context and key; if that fails the error is printed and
   * the empty container is still added.
   */
  public void loadAd(String adKey)
  {
    Logger2.logMsc("adKey =" + adKey);
    adContainer = new AdContainer(PlatformUtil2.activityContext);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    adContainer.setLayoutParams(lp);
    
    try
    {
      RelativeLayout.LayoutParams layParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      Object obj = Class.forName("com.adview.AdViewLayout").getConstructor(new Class[] { Activity.class, String.class }).newInstance(new Object[] { PlatformUtil2.activityContext, adKey });
      if(obj instanceof View)
      {
        adContainer.addView((View)obj, layParam);
        adContainer.invalidate();
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }    
    rootLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    
    rootLayout.addView(adContainer, rootLayoutParams);
  }
  
  /**
   * Empties the overlay, content and root layouts and clears the singleton, handler and root
   * fields; contentLayout is static and survives, to be reused by the next init.
   */
  public void reset()
  {
    removeDialog();
    overlay.removeAllViews();
    contentLayout.removeAllViews();
    rootLayout.removeAllViews();
    
    instance = null;
    adContainer = null;
    rootLayout = null;
    rootLayoutParams = null;
    handler = null;
  }
  
  /**
   * Returns the nearest ancestor through parent2 whose hasLayout is true, or the topmost ancestor
   * if none has one; only a widget without a parent returns itself. For C under B under A with
   * neither A nor B laid out, the result is A.
   */
  public static BaseWidget getRootComponent(BaseWidget widget)
  {
    BaseWidget parent = widget.parent2;
    if(parent != null)
    {
      if(!parent.hasLayout())
      {
        parent = getRootComponent(parent);
      }
    }
    else
    {
      parent = widget;
    }
    return parent;
  }
  
  /**
   * Walks up the parent2 chain and collects each PagedScrollContainer ancestor that is adjustable
   * and has no vertical scroller, nearest first; positionView clips to them. A vector passed in is
   * filled and returned.
   */
  public static Vector<BaseWidget> collectVisibleChildren(BaseWidget obj, Vector<BaseWidget>  objVector)
  {
    Vector<BaseWidget>  results =  objVector == null ?  new Vector<BaseWidget> () : objVector;
    BaseWidget parent = obj.parent2;
    if(parent != null)
    {
      if(parent instanceof PagedScrollContainer)
      {
        if(!((PagedScrollContainer)parent).hasVerticalScroller() && parent.adjustable)
        {
          results.add(parent);
        }
      }
      
      results = collectVisibleChildren(parent, results);
    }
    return results;
  }
  
  /**
   * Off the main thread it re-posts itself as message 15. On the main thread only a
   * PhoneBookComponent gets a view, which is positioned but not stored with setLayout, unlike in
   * attachView.
   */
  public void attachCustomView(BaseWidget obj)
  {
    if(!PlatformUtil2.isMainThread())
    {
      Message msg = Message.obtain();
      msg.what = 15;
      msg.obj = obj;
      handler.sendMessage(msg);
    }
    else if(obj instanceof PhoneBookComponent)
    {      
      positionView(new PhoneBookLayout(activity, (PhoneBookComponent)obj), obj);
    }
  }
  
  /**
   * Gives a widget its native view: after the size and thread checks, the branch for its type
   * creates or reuses a layout and usually positions it, then the children of an enabled container
   * are attached in turn, and a window with a layout gets its items and layer views.
   */
  public void attachView(BaseWidget obj)
  {
    if(obj instanceof FormScreen)
    {
      // Set before anything else so the editor's focus loss during the form attach is not reported
      // as code 2 until layoutEditor clears it.
      suppressFocusHide = true;
    }
    
    // Widgets with a negative size get no view at all, and neither do their children.
    if(obj.getOuterHeight() < 0) return;
    if(obj.getOuterWidth() < 0) return;
    
    // Off the main thread the widget is posted as message 13 and attached there.
    if(!PlatformUtil2.isMainThread())
    {
      Message msg = Message.obtain();
      msg.what = 13;
      msg.obj = obj;
      handler.sendMessage(msg);
    }
    else
    {
      if(obj == null || !obj.hasLayout())
      {
        if(obj != null)
        {
          // A widget without a layout has its view reference cleared and priority set to -1; an
          // enabled container is still walked below.
          obj.setPriority(-1);
          obj.setLayout(null);
        }
      }
      else if(obj instanceof PhoneBookComponent)
      {
        if(obj.getLayout() != null && obj.getLayout() instanceof PhoneBookLayout)
        {
          PhoneBookLayout cl = (PhoneBookLayout)obj.getLayout();
          // The old phone-book layout is taken out of its parent and replaced with a new one, not
          // reused.
          if(cl.getParent() instanceof ViewGroup) ((ViewGroup)cl.getParent()).removeView(cl);
        }
        PhoneBookLayout mLayout2 = new PhoneBookLayout(activity, (PhoneBookComponent)obj);
        obj.setLayout(mLayout2);
        positionView(mLayout2, obj);
      }
      else if(obj instanceof DialogPanel || obj instanceof EmptyView || obj instanceof NodeView)
      {
        if(obj instanceof NodeView)
        {
          // NodeView layouts go inside the current dialog, so a dialog must already be open, as
          // showPanel makes sure; DialogPanel and EmptyView replace the dialog at the content
          // level.
          PageTouchLayout barNode = new PageTouchLayout(activity, obj);
          obj.setLayout(barNode);
          AbsoluteLayout.LayoutParams lParam = new AbsoluteLayout.LayoutParams(obj.getOuterHeight(), obj.getOuterWidth(), obj.getScreenX(), obj.getScreenY());
          currentDialog.addView(barNode, lParam);
        }
        else
        {
          removeDialog();
          	
          currentDialog = new PageTouchLayout(activity, obj);
          obj.setLayout(currentDialog);
          AbsoluteLayout.LayoutParams lParam = new AbsoluteLayout.LayoutParams(obj.getOuterHeight(), obj.getOuterWidth(), obj.getScreenX(), obj.getScreenY());
          contentLayout.addView(currentDialog, lParam);
        }
      }
      else if(obj instanceof StrokeCanvasItem)
      {
        ElementView elementView = new ElementView(activity, obj);
        obj.setLayout(elementView);
        positionView(elementView, obj);
      }
      else if(obj instanceof MapPage)
      {
        // A MapPage only gets its layout here; it is not positioned.
        obj.setLayout(new MapViewLayout(MscAppController.getActivity(), obj));
      }
      else if(obj instanceof XmlDocument && obj.parent instanceof FavoritePage)
      {
        // An XmlDocument under a FavoritePage gets a view only while the page has a selection.
        if(((FavoritePage)obj.parent).getSelected() != null)
        {
          XmlDocument doc = (XmlDocument)obj;
          LayoutContainer layContainer = new LayoutContainer(activity, doc);
          doc.setLayout(layContainer);
          positionView(layContainer, doc);
        }
      }
      else if(obj instanceof PageView && !((PageView)obj).isSwipeable())
      {
        WebViewWidget pageLayout = null;
        PageView pv = (PageView)obj;
        
        // An existing WebViewWidget is detached and reused, otherwise a new one is made; only
        // enabled pages are positioned.
        if(pv.getLayout() != null && pv.getLayout() instanceof WebViewWidget)
        {
          pageLayout = (WebViewWidget)pv.getLayout();
          if(pageLayout.getParent() != null) ((ViewGroup)pageLayout.getParent()).removeView(pageLayout);
        }
        else
        {
          pageLayout = new WebViewWidget(activity, (PageView)obj);
          obj.setLayout(pageLayout);
        }
        
        if(obj.isEnabled()) positionView(pageLayout, obj);
      }
      else if(obj instanceof BackgroundLayout)
      {
        BackgroundLayout mLayout = (BackgroundLayout)obj;
        // Background layouts are rebuilt on every attach and positioned only when enabled.
        RotatingImageLayout imageLayout = new RotatingImageLayout(activity, mLayout);
        mLayout.setLayout(imageLayout);
        if(obj.isEnabled()) positionView(imageLayout, mLayout);
      }
      else if(obj instanceof PdrComponent)
      {
        PdrComponent pdrWidget = (PdrComponent)obj;
        PdrViewLayout contentContainer = null;
        
        // Like a page, a PdrComponent reuses its detached layout or gets a new one, and is
        // positioned only when enabled.
        if(pdrWidget.getLayout() instanceof PdrViewLayout)
        {
          contentContainer = (PdrViewLayout)pdrWidget.getLayout();
          if(contentContainer.getParent() != null) {
            ((ViewGroup)contentContainer.getParent()).removeView(contentContainer);
          }
        }
        else
        {
          contentContainer = new PdrViewLayout(activity, pdrWidget);
          pdrWidget.setLayout(contentContainer);
        }
        
        if(obj.isEnabled()) positionView(contentContainer, pdrWidget);
      }
      else if(obj instanceof PagedScrollContainer && !(obj instanceof PageView))
      {
        if(obj.getLayout() != null)
        {
          // Before the layout is replaced, the scroll state is saved on the widget: the order is
          // pageStep times currentPage when paged (320 and 2 give 640) or the view's scrollX, and
          // the priority is 0 when the head can refresh, the view's height when only the bottom
          // can, and scrollY otherwise.
          if(((PagedScrollContainer)obj).paged)
          {
        	PagedScrollContainer psc = (PagedScrollContainer)obj;
            int currentPage = psc.currentPage; 
            obj.setOrder(psc.pageStep * currentPage);
          }
          else
          {
            obj.setOrder(((View)obj.getLayout()).getScrollX());
          }
          if(obj.getLayout() instanceof RefreshScrollView)
          {
            RefreshScrollView rs = (RefreshScrollView)obj.getLayout();
            if(rs.isHeadRefreshable())
            {
              obj.setPriority(0);
            }
            else if(rs.isBottomRefreshable())
            {
              obj.setPriority(rs.asAbsoluteLayout().getHeight());
            }
            else
            {
              obj.setPriority(((View)obj.getLayout()).getScrollY());
            }
          }
          else
          {
            obj.setPriority(((View)obj.getLayout()).getScrollY());
          }
        }
        
        
        if(obj instanceof Paragraph)
        {
          Paragraph paragraph = (Paragraph)obj;
          // A locked or hidden Paragraph that scrolls has its old ElementView taken out of its
          // parent.
          if((paragraph.locked3 || paragraph.hidden) && paragraph.getLayout() instanceof ElementView && (paragraph.hasHorizontalScroll() || paragraph.hasVerticalScroller()))
          {
            ElementView elementView = (ElementView)obj.getLayout();
            if(elementView != null && elementView.getParent() != null &&
                (((PagedScrollContainer)obj).hasVerticalScroller() || ((PagedScrollContainer)obj).hasHorizontalScroll()))
            {
              ((ViewGroup)elementView.getParent()).removeView(elementView);
            }
          }
        }
        RefreshScrollView refreshLayout = null;
        TreeScrollView treeScrollView = null;
        DHHorizontalScrollView pagerLayout = null;
        
        
        // The new scroll layout is picked in this order: a TreeView gets a TreeScrollView; a child
        // of a TableScreen gets one only with a top or bottom animator; a non-paged container
        // scrolling both ways gets one; horizontal scrolling gets a horizontal view; vertical
        // scrolling a RefreshScrollView. A TableScreen child without animators gets none even if
        // it scrolls, because the chain stops there.
        if(obj instanceof TreeView)
        {
          {
            if(obj.getLayout() != null && obj.getLayout() instanceof TreeScrollView)
            {
              // A TreeView keeps its old scroll offset as its priority.
              obj.setPriority(((TreeScrollView)obj.getLayout()).scrollView.getScrollY());
            }
            treeScrollView = new TreeScrollView(MscAppController.getActivity(), (TreeView)obj);
          }
        } 
        else if(obj.parent2 != null && obj.parent2 instanceof TableScreen)
        {
          if(((PagedScrollContainer)obj).topAnimator != null || ((PagedScrollContainer)obj).bottomAnimator != null)
          {
            treeScrollView = new TreeScrollView(MscAppController.getActivity(), (PagedScrollContainer)obj);
          }            
        } 
        else if(((PagedScrollContainer)obj).hasHorizontalScroll() && ((PagedScrollContainer)obj).hasVerticalScroller() && !((PagedScrollContainer)obj).paged)
        {
          treeScrollView = new TreeScrollView(MscAppController.getActivity(), (PagedScrollContainer)obj);
        }
        else if(((PagedScrollContainer)obj).hasHorizontalScroll())
        {
          pagerLayout = new DHHorizontalScrollView(MscAppController.getActivity(), (PagedScrollContainer)obj);
          if(((PagedScrollContainer)obj).paged)
          {
        	PagedScrollContainer psc = (PagedScrollContainer)obj;
            int currentPage = psc.currentPage;
            obj.setOrder(psc.pageStep * currentPage);
          }
        }
        else if(((PagedScrollContainer)obj).hasVerticalScroller())
        {
          refreshLayout = new RefreshScrollView(MscAppController.getActivity(), (PagedScrollContainer)obj);
        }
        
        // At most one of the three layouts exists; when none does, the widget keeps its previous
        // layout and is not repositioned here.
        if(pagerLayout != null)
        {
          obj.setLayout(pagerLayout);
          positionView(pagerLayout, obj);
        }
        else 
        {            
          if(refreshLayout != null)
          {
            obj.setLayout(refreshLayout);
            positionView(refreshLayout, obj);
          }
          if(treeScrollView != null)
          {          
            obj.setLayout(treeScrollView);
            positionView(treeScrollView, obj);
          }          
        }        
        
        // Locked containers are also placed through attachContainerView, whether or not a scroll
        // layout was made.
        if(obj instanceof Container2 && ((Container2)obj).isLocked2())
        {
           attachContainerView(obj);
        }        
      }
      else if(obj instanceof Container2 && ((Container2)obj).isLocked2())
      {
         attachContainerView(obj);
      }
      else{
    	// Any other widget gets a BaseTouchLayout, which is not positioned here.
    	obj.setLayout(new BaseTouchLayout(MscAppController.getActivity(), obj));  
      }
      
      if(obj instanceof Container2 && obj.isEnabled())
      {
        // Children of an enabled container are attached one by one along focusNext, each call
        // repeating the size and thread checks; a Paragraph's loading indicator is shown when
        // enabled and removed otherwise.
        BaseWidget child = ((Container2)obj).firstChild;
        while(child != null)
        {
          attachView(child);
          if(child instanceof Paragraph)
          {
            if(((Paragraph)child).getLoadingIndicator() != null)
            {
              if(((Paragraph)child).getLoadingIndicator().isEnabled())
              {
                attachCustomDialog((Paragraph)child, ((Paragraph)child).getLoadingIndicator());
              }
              else
              {
                detachDialog((Paragraph)child, ((Paragraph)child).getLoadingIndicator());
              }
            }
          }
          child = child.focusNext;
        }
      }
      
      // A window that has a view gets its target-bound items and layer views attached, and
      // PageSwitcher shows it when it is UiManager's current frame.
      if(obj instanceof BaseWindow && obj.getLayout() != null)
      {
        getInstance().attachAllItems((BaseWindow)obj);
        getInstance().layoutPage((BaseWindow)obj);
        if(obj.equals(UiManager.getCurrentFrame()))
        {
          PageSwitcher.getInstance().showPage((BaseWindow)obj);
        }
      }
      
	  // A FormScreen ends by closing the Android layout through PlatformUtil2.
	  if(obj instanceof FormScreen) PlatformUtil2.closeAndroidLayout();
    }
  }
  
  /**
   * Runs attachPageViews now on the main thread, otherwise through a posted callback.
   */
  public void layoutPage(final BaseWindow window)
  {
    if(PlatformUtil2.isMainThread())
    {
      attachPageViews(window);
    }
    else
    {
      PlatformUtil2.postCallback(new Converter()
      {
        @Override
        public Object convert(Object source)
        {
          attachPageViews(window);
          return null;
        }
      }, null);
    }
  }
  
  /**
   * For a Page with a frame, each enabled Paragraph item whose layer is 7 gets a new ElementView,
   * is attached, and is re-added to the window's absolute layout at its scroll offset plus the
   * frame's left and top, e.g. scrollX 30 and frame left 10 give x 40. Its size comes from the
   * item, not the frame.
   */
  private void attachPageViews(BaseWindow window)
  {
    if(window instanceof Page)
    {
      Page page = (Page)window;
      if(page.getFrame() != null)
      {
        Vector<StyledElement> items = page.itemVector;
        int count = page.itemVector.size();
        for(int i = 0; i < count; i++)
        {
          BaseWidget obj = (BaseWidget)items.get(i);
          if(obj.isEnabled() && obj instanceof Paragraph)
          {
            Paragraph comp = (Paragraph)obj;
            if(comp.layer == 7)
            {
              XmlDocument layer = page.getFrame();
              ElementView view = new ElementView(activity, comp);
              comp.setHasLayout(true);
              comp.setLayout(view);
              attachView(comp);
              
              if(comp.getLayout() instanceof View)
              {
                int h = layer.getOuterHeight();
                int w = layer.getOuterWidth();
                h = comp.getOuterHeight();
                w = comp.getOuterWidth();
                int x = comp.scrollX + layer.getLeft();
                int y = comp.scrollY + layer.getTop();
                View childView = (View)comp.getLayout();
                if(window.getLayout() != null && (window.getLayout() instanceof AbsoluteLayout))
                {
                  AbsoluteLayout root = (AbsoluteLayout)window.getLayout();
                  // The view is detached from its current parent first, since a view that already
                  // has a parent cannot be added again.
                  if(childView.getParent() instanceof ViewGroup) ((ViewGroup)childView.getParent()).removeView(childView);
                  
                  if(comp.isEnabled())
                  {
                    AbsoluteLayout.LayoutParams lParam = new AbsoluteLayout.LayoutParams(h, w, x, y);
                    if(root != null)
                    {
                      root.addView(childView, lParam);
                      root.postInvalidate();
                      childView.postInvalidate();
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
  }
  
  /**
   * For an enabled, laid-out, locked container: an existing view group is detached and positioned
   * again; without one a new ElementView is made, stored and positioned. Other widgets are
   * ignored.
   */
  private void attachContainerView(BaseWidget widget)
  {
    if(widget.isEnabled() && widget.hasLayout())
    {
      if(widget instanceof Container2)
      {
        Container2 container = (Container2)widget;
        if(container.isLocked2())
        {
          if(container.getLayout() != null)
          {
            ViewGroup layout = ((ViewGroup)container.getLayout());
            if (layout.getParent() instanceof ViewGroup && (ViewGroup)layout.getParent() != null) ((ViewGroup)layout.getParent()).removeView(layout);
            
            positionView(layout, container);
          }
          else
          {
            ElementView elementView = new ElementView(MscAppController.getActivity(), container);
            container.setLayout(elementView);
            if(elementView != null)
            {
              positionView(elementView, container);
            }
          }
        }
      }
    }
  }
  
  /**
   * Adds childView to the absolute layout of the widget's root component at the widget's position
   * relative to that root. With no clip ancestors it is added directly (mode 0), with a non-empty
   * clip band it is wrapped in a new layer cut to that band (mode 1), and with an empty band (mode
   * -1) nothing is added. A root without layout or a null view also adds nothing.
   */
  private void positionView(View childView, BaseWidget obj)
  {
    BaseWidget reference = getRootComponent(obj);
    if(reference.getLayout() == null || childView == null) return; 
    AbsoluteLayout rootView = reference.getLayout().asAbsoluteLayout();
    
    Vector<BaseWidget> containers = collectVisibleChildren(obj, null);
    int[] clipBound = null;
    int mode = 0;
    if(containers.size() > 0)
    {
      clipBound = findFreeRange(containers);
      
      if(clipBound != null)
      {
        clipBound = clipToRange(obj, clipBound);
        mode = (clipBound[0] < clipBound[1]) ? 1 : -1;
      }
    }
    
    int w = 0, h = 0, x = 0, y = 0;
    int refLeft = 0, refTop = 0;
    if(!reference.hidden)
    {
      refLeft = reference.getOuterLeft() - reference.getLeft();
      refTop = reference.getOuterTop() - reference.getTop();
    }
    
    int objLeft = 0, objTop = 0;
    // A hidden widget, unless its view is a RefreshScrollView, uses its outer size and no edge
    // offsets; otherwise the inner size is used, shifted by the gap between outer and plain left
    // and top.
    if(obj.hidden && !(obj.getLayout() instanceof RefreshScrollView))
    {
      w = obj.getOuterHeight();
      h = obj.getOuterWidth();
    }
    else
    {
      objLeft = obj.getOuterLeft() - obj.getLeft();
      objTop = obj.getOuterTop() - obj.getTop();
      w = obj.getInnerWidth();
      h = obj.getInnerHeight();
    }
    
    // Position relative to the root: widget screenX 150 with offset 4 and root screenX 30 with
    // offset 2 give x = 154 - 32 = 122.
    x = objLeft + obj.getScreenX() - (refLeft + reference.getScreenX());
    y = objTop + obj.getScreenY() - (refTop + reference.getScreenY());
    
    switch(mode)
    {
      case 0:
      {
        AbsoluteLayout.LayoutParams lParam = new AbsoluteLayout.LayoutParams(w, h, x, y);
        removeExistingViews(childView, rootView);
        rootView.addView(childView, lParam);
        break;
      }
      
      case 1:
      {
        // Wrap the view in a layer clipped to the visible range of its scrolling ancestors
        int auxY = clipBound[0] - reference.getScreenY();
        // The band [100, 250] with root screenY 40 gives a layer at y 60 that is 150 high; a child
        // at y 90 then sits at 30 inside it. This local auxLayer is a new layer on each call; the
        // field of the same name is not touched.
        AbsoluteLayout auxLayer = new AbsoluteLayout(activity);
        AbsoluteLayout.LayoutParams lParam1 = new AbsoluteLayout.LayoutParams(obj.getInnerWidth(), clipBound[1] - clipBound[0], x, auxY);
        removeExistingViews(childView, rootView);
        AbsoluteLayout.LayoutParams lParam2 = new AbsoluteLayout.LayoutParams(obj.getInnerWidth(), obj.getInnerHeight(), 0, y - auxY);
        rootView.addView(auxLayer, lParam1);
        auxLayer.addView(childView, lParam2);
        break;
      }
      
      default:
        break;
    }
  }
  
  /**
   * Intersects the band with the widget's vertical span, from screenY adjusted by top minus
   * innerTop to that plus getOuterWidth: band [100, 300] and span [250, 350] give [250, 300],
   * while a span starting at 320 gives [320, 300], an empty band.
   */
  private int[] clipToRange(BaseWidget data, int[] range)
  {
    int top = data.getScreenY() + (data.getTop() - data.getInnerTop());
    int bottom = data.getOuterWidth() + top;
    return new int[] {Math.max(range[0], top), Math.min(range[1], bottom)};
  }
  
  /**
   * Returns the union band from the highest top to the lowest bottom of all containers, the first
   * one seeding it and then being visited again: [50, 200] and [120, 400] give [50, 400]. It
   * returns null when the band is empty, e.g. all inner heights 0, and positionView then stays in
   * mode 0.
   */
  private int[] findFreeRange(Vector<BaseWidget> containers)
  {
    int minY = containers.elementAt(0).getScreenY() + (containers.elementAt(0).getOuterTop() - containers.elementAt(0).getTop());
    int maxY = containers.elementAt(0).getInnerHeight() + minY;
    
    for(int i = 0; i < containers.size(); i++)
    {
      int posY = containers.elementAt(i).getScreenY() + (containers.elementAt(i).getOuterTop() - containers.elementAt(i).getTop());
      if(posY < minY) minY = posY;
      posY += containers.elementAt(i).getInnerHeight();
      if(posY > maxY) maxY = posY;
    }    
    return (minY < maxY) ? new int[] {minY, maxY} : null;
  }
  
  /**
   * Only a LayoutContainer being added triggers the sweep; any other view is added without checks.
   */
  private void removeExistingViews(View containerView, AbsoluteLayout groupView)
  {
    // A LayoutContainer must not be added to the same layout twice
    if(containerView instanceof LayoutContainer)
    {        	   		 
      for(int i = 0; i < groupView.getChildCount(); i++)
      {
        View view = groupView.getChildAt(i);
        if(view instanceof LayoutContainer)
        {
          groupView.removeView(view);
        }
      }    	  
    }
  }
  
  /**
   * Nothing happens while InputEventManager reports events locked. A positive mapped key is
   * offered to the engine through checkLeft; if it declines, D-pad keys call onScroll (-1 up, -2
   * down, -3 left, -4 right, -5 center) and go to the overlay, the first Back press posts message
   * 8 and goes to the overlay, and any other key goes straight to the overlay. A repeated Back the
   * engine declines returns false.
   */
  public boolean onKeyDown2(int keyCode, KeyEvent event)
  {
    boolean intercepted = false;
    if(InputEventManager.isEventLocked()) return false;
    
    handlingKeyEvent = true;
    int key = mapKeyCode(keyCode, event);
    if(key > 0)
    {
      boolean alt = event.isAltPressed();
      boolean shift = event.isShiftPressed();
      boolean sym = event.isSymPressed(); 
      intercepted = keyDispatcher.checkLeft(key, shift, false, alt, sym);
    }
    
    if(!intercepted)
    {
      // If the key has not been processed by the engine, call the default OnKey implementation      
      if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
      {
        keyDispatcher.onScroll(-5);
        intercepted = overlay.onKeyDown(keyCode, event);
      }
      else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
      {
        keyDispatcher.onScroll(-3);
        intercepted = overlay.onKeyDown(keyCode, event);
      }
      else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)      
      {
        keyDispatcher.onScroll(-4);
        intercepted = overlay.onKeyDown(keyCode, event);
      }
      else if(keyCode == KeyEvent.KEYCODE_DPAD_UP)
      {
        keyDispatcher.onScroll(-1);
        intercepted = overlay.onKeyDown(keyCode, event);
      }
      else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
      {
        keyDispatcher.onScroll(-2);
        intercepted = overlay.onKeyDown(keyCode, event);
      }
      else if(keyCode == KeyEvent.KEYCODE_BACK)
      {
        if(event.getRepeatCount() == 0)
        { // Emit a message to handle the "back" request
          Message message = Message.obtain();
          message.what = 8;
          handler.sendMessage(message);          
          intercepted = overlay.onKeyDown(keyCode, event);
        }
      }
      else if(!intercepted)
      {
        intercepted = overlay.onKeyDown(keyCode, event);
      }
    }
    handlingKeyEvent = false;
    
    return intercepted;
  }
  
  /**
   * Offers a positive mapped key to the engine through checkRight only; there is no fallback.
   */
  public boolean onKeyPress(int keyCode, KeyEvent event)
  {
    boolean intercepted = false;
    if(InputEventManager.isEventLocked()) return false;
    
    handlingKeyEvent = true;
    int key = mapKeyCode(keyCode, event);
    if(key > 0)
    {
      boolean alt = event.isAltPressed();
      boolean shift = event.isShiftPressed();
      boolean sym = event.isSymPressed(); 
      intercepted = keyDispatcher.checkRight(key, shift, false, alt, sym);
    }
    
    handlingKeyEvent = false;
    
    return intercepted;
  }
  
  /**
   * Mirrors onKeyDown2 for key-up through checkUp; unclaimed keys become onKey calls with the same
   * negative D-pad codes, a Menu code chosen by AppSettings.enableUpdate, and the raw code for
   * keycodes 7 to 16, which are KEYCODE_0 to KEYCODE_9.
   */
  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    boolean intercepted = false;
    if(InputEventManager.isEventLocked()) return false;
    
    handlingKeyEvent = true;
    int key = mapKeyCode(keyCode, event);
    if(key > 0)
    {
      boolean alt = event.isAltPressed();
      boolean shift = event.isShiftPressed();
      boolean sym = event.isSymPressed(); 
      intercepted = keyDispatcher.checkUp(key, shift, false, alt, sym);
    }
    
    if(!intercepted)
    {
      // If the key has not been processed by the engine, call the default OnKey implementation      
      if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
      {
        keyDispatcher.onKey(-5);
      }
      else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
      {
        keyDispatcher.onKey(-3);
      }
      else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)      
      {
        keyDispatcher.onKey(-4);
      }
      else if(keyCode == KeyEvent.KEYCODE_DPAD_UP)
      {
        keyDispatcher.onKey(-1);
      }
      else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
      {
        keyDispatcher.onKey(-2);
      }
      else if(keyCode == KeyEvent.KEYCODE_MENU)
      {
        if (AppSettings.enableUpdate) {
          keyDispatcher.onKey(BaseWidget.MIN_TOUCH_Y);
        } else {
          keyDispatcher.onKey(BaseWidget.MIN_TOUCH_X);
        }
      }
      else if((keyCode > 6) && (keyCode < 17))
      {
        keyDispatcher.onKey(keyCode);
      }
      // Check for the Milestone keys
      else if("Milestone".equals(Config.phoneModel) || "XT701".equals(Config.phoneModel) || "XT702".equals(Config.phoneModel))
      {
        if((keyCode == KeyEvent.KEYCODE_ALT_LEFT) || (keyCode == KeyEvent.KEYCODE_ALT_RIGHT))
        {
          pendingMetaKey = true;
        }
        else if(pendingMetaKey || (event.getMetaState() == (KeyEvent.META_ALT_ON | KeyEvent.META_ALT_LEFT_ON)))
        {
          int newKeyCode;
          switch(keyCode)
          {
            case KeyEvent.KEYCODE_E: newKeyCode = KeyEvent.KEYCODE_3; break;
            case KeyEvent.KEYCODE_I: newKeyCode = KeyEvent.KEYCODE_8; break;
            case KeyEvent.KEYCODE_O: newKeyCode = KeyEvent.KEYCODE_9; break;
            case KeyEvent.KEYCODE_P: newKeyCode = KeyEvent.KEYCODE_0; break;
            case KeyEvent.KEYCODE_Q: newKeyCode = KeyEvent.KEYCODE_1; break;
            case KeyEvent.KEYCODE_R: newKeyCode = KeyEvent.KEYCODE_4; break;
            case KeyEvent.KEYCODE_T: newKeyCode = KeyEvent.KEYCODE_5; break;
            case KeyEvent.KEYCODE_U: newKeyCode = KeyEvent.KEYCODE_7; break;
            case KeyEvent.KEYCODE_W: newKeyCode = KeyEvent.KEYCODE_2; break;
            case KeyEvent.KEYCODE_Y: newKeyCode = KeyEvent.KEYCODE_6; break;
            default: newKeyCode = keyCode;
          }
          keyDispatcher.onKey(newKeyCode);
          pendingMetaKey = false;
        }
      }        
    }
    handlingKeyEvent = false;
    
    return intercepted;
  }
  
  /**
   * Uses the key's display label first: a digit maps to its own character code ('5' gives 53) and
   * a letter to its upper-case code ('b' gives 66); other keys go through the table, and unlisted
   * ones give -1, which the callers do not send to the engine.
   */
  public int mapKeyCode(int keyCode, KeyEvent event)
  {
    int key = -1;
    char ch = event.getDisplayLabel();
    if((ch >= '0') && (ch <= '9'))
    {
      key = (ch - '0') + '0';
    }
    else if(((ch >= 'a') && (ch <= 'z')) || ((ch >= 'A') && (ch <= 'Z')))
    {
      if(ch >= 'a') key = (ch - 'a') + 'A'; else 
      key = (ch - 'A') + 'A';
    }
    else
    {
      switch(keyCode)
      {
        case KeyEvent.KEYCODE_BACK: key = 8; break;
        case KeyEvent.KEYCODE_DPAD_UP: key = 16; break;
        case KeyEvent.KEYCODE_DPAD_DOWN: key = 17; break;
        case KeyEvent.KEYCODE_DPAD_LEFT: key = 14; break;
        case KeyEvent.KEYCODE_DPAD_RIGHT: key = 15; break;
        case KeyEvent.KEYCODE_DPAD_CENTER: key = 167; break;
        case KeyEvent.KEYCODE_VOLUME_UP: key = 1117; break;
        case KeyEvent.KEYCODE_VOLUME_DOWN: key = 1118; break;
        case KeyEvent.KEYCODE_CAMERA: key = 1027; break;
        case KeyEvent.KEYCODE_SPACE: key = 32; break;
        case KeyEvent.KEYCODE_ENTER: key = 13; break;
        case KeyEvent.KEYCODE_DEL: key = 127; break;
        case KeyEvent.KEYCODE_MENU: key = 91; break;
        case KeyEvent.KEYCODE_SEARCH: key = 1084; break;
        default: key = -1; break;
      }
    }
    return key;
  }
  
  /**
   * Posts message 9 so contentLayout is redrawn on the main thread.
   */
  public synchronized void postInvalidateLayer()
  {
	Message msg = Message.obtain();
	msg.what = 9;
	handler.sendMessage(msg);
  }
  
  /**
   * Posts message 16 so the given view is redrawn on the main thread.
   */
  public synchronized void postInvalidateView(View view)
  {
	Message msg = Message.obtain();
	msg.what = 16;
	msg.obj = view;
	handler.sendMessage(msg);
  }
  
  /**
   * Redraws a widget while holding RelayoutUtil.LOCK. A widget whose own layout is a View is
   * invalidated directly or through message 14; a ToggleAnimPanel instead has the head view of its
   * parent's RefreshScrollView redrawn through a posted callback; any other widget has a rectangle
   * of its root component's view invalidated.
   */
  public void invalidateComponent(final BaseWidget dm)
  {
	  synchronized(RelayoutUtil.LOCK) {
		  if(dm.getLayout() instanceof AbsoluteLayoutProvider && (dm.getLayout() instanceof View))
		  {    
		      if(PlatformUtil2.isMainThread())
		      {
		        ((View)dm.getLayout()).invalidate();
		      }
		      else
		      {
		      	Message msg = Message.obtain();
		      	msg.what = 14;
		      	msg.obj = (View)dm.getLayout();
		        handler.sendMessage(msg);
		      }
		  }
		  else if(dm instanceof ToggleAnimPanel)
		  {
			  PlatformUtil2.postCallback(new Converter()
			  {
				@Override
				public Object convert(Object source) {
					if(dm.parent2 instanceof PagedScrollContainer && dm.parent2.getLayout() instanceof RefreshScrollView)
					{
					  ((RefreshScrollView)dm.parent2.getLayout()).getHeadView().postInvalidate();
					}
					return source;
				}
				  
			  }, null);
		  }
		  else
		  {
		    BaseWidget rc = getRootComponent(dm);
		    AbsoluteLayoutProvider gl = rc.getLayout();
		    	
		    if (gl instanceof AbsoluteLayoutProvider && (gl instanceof View))
		    {
		    	// The four arguments are: first the absoluteY difference plus the root's
		    	// getScrollbarWidth, second the absoluteX difference plus getScrollbarHeight,
		    	// third the first plus getOuterHeight, fourth the second plus getOuterWidth;
		    	// differences 40 and 10, zero scrollbars and sizes 100 by 50 give 40, 10, 140, 60.
		    	int top = dm.getAbsoluteY() - rc.getAbsoluteY() + rc.getScrollbarWidth();
		    	int left = dm.getAbsoluteX() - rc.getAbsoluteX();
		    	left += rc.getScrollbarHeight();
		    	int width = dm.getOuterHeight();
		    	int height = dm.getOuterWidth();
		    	width += top;
		    	height += left;
		    	((View)gl).postInvalidate(top, left, width, height);
		    }		  
		  }
		  
	  }//end of LOCK
  }
  
  /**
   * Attaches the item to UiManager's current frame.
   */
  public void attachToCurrentPage(Paragraph comp)
  {
    attachItem(UiManager.getCurrentFrame(), comp);
  }
  
  /**
   * Works only for a Page whose root container exists and an item with a target id; the container
   * with that id is found, which also marks it, and the item is attached to it now on the main
   * thread or through a posted callback.
   */
  public void attachItem(BaseWindow window, Paragraph item)
  {
    if(window instanceof Page)
    {
      Container2 rootComponent = window.rootComponent;
      if(rootComponent != null && item.getTargetId() != null)
      {
        final Container2 target = findComponentById(rootComponent, item.getTargetId());
        if(target != null)
        {
          if(PlatformUtil2.isMainThread())
          {
            attachWidget(target, item);
          }
          else
          {
            PlatformUtil2.postCallback(new Converter()
            {
              @Override
              public Object convert(Object source)
              {
                attachWidget((BaseWidget)target, item);
                return null;
              }
            }, null);
          }
        }
      }
    }
  }
  
  /**
   * Depth-first, case-insensitive search for a Container2 with the given id along firstChild and
   * focusNext, checking a node before its children and stopping at the first match; non-container
   * children are not searched below. The match gets setPendingLayout(true) and, unless it is an
   * XmlDocument, is set hidden; as the result returns up the levels, this marking repeats on the
   * same object.
   */
  private Container2 findComponentById(BaseWidget obj, String id)
  {
    Container2 component = null;
    if(obj != null && obj instanceof Container2)
    {
      if(obj.id != null && obj.id.equalsIgnoreCase(id))
      {
        component = (Container2)obj;
      }
      BaseWidget component2 = ((Container2)obj).firstChild;
      while(component2 != null && component == null)
      {
        component = findComponentById(component2, id);
        component2 = component2.focusNext;
      }
    }
    if (component != null)
    {
      component.setPendingLayout(true);
      if (!(component instanceof XmlDocument)) component.hidden = true;
    }
    return component;
  }
  
  private void attachWidget(BaseWidget obj, Paragraph item)
  {
    if(obj == null || item == null) return;
    
    // The item is laid out at its inner width first, so its size is known before its view is
    // placed.
    item.layout(item.getInnerWidth());
    if(!(obj instanceof XmlDocument)) obj.setHasLayout(true);
    item.setHasLayout(true);
    
    ViewGroup view = null;
    ScrollView scrollView = null;
    
    int top = 0;
    int width = obj.getOuterHeight();
    int height = obj.getOuterWidth();
    
    // An XmlDocument inside a window uses the window's own view and a full-screen area, starting
    // below the loading scope when that is enabled; any other target is attached first, and if its
    // view is a ScrollView the item goes into that scroll view's parent with the scroll view's
    // offset applied.
    if(obj instanceof XmlDocument && (obj.parent instanceof BaseWindow))
    {
      BaseWindow page = (BaseWindow)obj.parent;
      view = (ViewGroup)page.getLayout();
      width = Config.screenHeight;
      height = Config.screenWidth;
      top = (page.getLoadingScope().isEnabled()) ? page.getLoadingScope().getOuterWidth() : 0;
    }
    else
    {
      attachView(obj);
      if(obj.getLayout() instanceof ScrollView)
      {
        view = (ViewGroup)((ScrollView)obj.getLayout()).getParent();
        scrollView = (ScrollView)obj.getLayout();
      }
      else
      {
        view = (ViewGroup)obj.getLayout();
      }
    }
    
    // Without a target view nothing is added. The item's view is detached from any old parent, and
    // only an enabled item is attached, sized, added and animated; the target and item views are
    // redrawn either way.
    if(view != null)
    {
      ElementView listView = getOrCreateView(item);
      if(listView != null && listView.getParent() != null)
      {
        ((ViewGroup)listView.getParent()).removeView(listView);
      }
      
      if(item.isEnabled())
      {
        attachView(item);
        resolvePercentSize(item, width, height - top);
        ViewGroup.LayoutParams params2 = addChildView(listView, item, view, obj, scrollView, width, height, top);
        startEntryAnimation(listView, item, view, params2);
      }
      view.postInvalidate();
      if(listView != null) listView.postInvalidate();
      InputEventManager.requestUpdate();
    }
  }
  
  /**
   * Reuses the item's ElementView when it has one, otherwise makes a new one and stores it on the
   * item.
   */
  private ElementView getOrCreateView(Paragraph item)
  {
    ElementView listView = null;
    if(item.getLayout() instanceof ElementView)
    {
      listView = (ElementView)item.getLayout();
    }
    else
    {
      listView = new ElementView(activity, item);
      if(listView instanceof AbsoluteLayoutProvider) item.setLayout(listView);
    }
    return listView;
  }
  
  /**
   * Places the item view inside the target at its start or destination, shifted by the scroll
   * view's origin and the top offset, and returns the clamped destination params the item should
   * end with.
   */
  private ViewGroup.LayoutParams addChildView(View listView, Paragraph item, ViewGroup view, BaseWidget obj, ScrollView scrollView, int width, int height, int top)
  {
    int w = item.getOuterHeight();
    int h = item.getOuterWidth();
    
    float destX = item.transDestX;
    float destY = item.transDestY;
    float srcX = item.transStartX;
    float srcY = item.transStartY;
    
    int originX = 0;
    int originY = 0;
    
    if((scrollView != null) && (scrollView.getLayoutParams() instanceof AbsoluteLayout.LayoutParams))
    {
      AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)scrollView.getLayoutParams();
      originX = lp.x;
      originY = lp.y;
    }
    
    // The final params are clamped to the target area. With isStretched the view starts unclamped at
    // its destination.
    AbsoluteLayout.LayoutParams params = createClampedParams(width, height, w, h, (int)destX + originX, (int)destY + originY + top, true);
    
    // A stretched item is added unclamped at its destination and, unless wrapped, switched to the
    // clamped params at once; a wrapped one keeps the unclamped params until the animation
    // listener applies the returned ones. Other items start, clamped, at their start position.
    if(item.isStretched())
    {
      view.addView(listView, createClampedParams(width, height, w, h, (int)destX + originX, (int)destY + originY + top, false));
      if(!item.isWrapped()) listView.setLayoutParams(params);
    }
    else
    {
      view.addView(listView, createClampedParams(width, height, w, h, (int)srcX + originX, (int)srcY + originY + top, true));
    }
    
    // A target with an opaque white bgColor also paints the container view white.
    if(obj.bgColor == 0xFFFFFFFF)
    {
      view.setBackgroundColor(0xFFFFFFFF);
    }
    
    return params;
  }
  
  /**
   * Only wrapped items animate. The translation starts at the start-to-destination offset divided
   * by the item's size, e.g. start 0, destination 200, size 400 give -0.5, with 0, 0 as end
   * values; a ScrollView parent has its scroll bars and fading edges turned off meanwhile, and the
   * listener restores the final params when the animation ends.
   */
  private void startEntryAnimation(View listView, Paragraph item, ViewGroup view, ViewGroup.LayoutParams params)
  {
    if(listView != null)
    {
      float destX = item.transDestX;
      float destY = item.transDestY;
      float srcX = item.transStartX;
      float srcY = item.transStartY;
      
      float dx = (srcX - destX) / item.getOuterHeight();
      float dy = (srcY - destY) / item.getOuterWidth();
      
      if(item.isWrapped())
      {
        ScrollView parent = null;
        if(view.getParent() instanceof ScrollView)
        {
          parent = (ScrollView)view.getParent();
          
          parent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
          parent.setVerticalFadingEdgeEnabled(false);
          parent.setVerticalScrollBarEnabled(false);
          parent.setFadingEdgeLength(0);
          parent.setScrollbarFadingEnabled(false);
          parent.clearFocus();
        }
        
        Animation animate = AnimationHelper.createTranslate(dx, dy, 0, 0, item.transDuration);
        animate.setAnimationListener(new ViewAnimationListener(this, item, listView, params, parent));
        listView.setAnimation(animate);
        listView.startAnimation(animate);
        animate.startNow();
        listView.postInvalidate();
        listView.requestFocus();
      }
    }
  }
  
  /**
   * With clamp set, a size that would pass the right or bottom edge is cut to fit and never goes
   * below 0: max 480, x 400, w 120 give 80, and x 500 gives 0. Without clamp the values pass
   * through.
   */
  private AbsoluteLayout.LayoutParams createClampedParams(int maxWidth, int maxHeight, int w, int h, int x, int y, boolean clamp)
  {
    if(clamp && ((w > (maxWidth - x)) || (h > (maxHeight - y))))
    {
      if(w > (maxWidth - x)) w = maxWidth - x;
      if(h > (maxHeight - y))  h = maxHeight - y;
      if(w < 0) w = 0;
      if(h < 0) h = 0;
    }    
    return new AbsoluteLayout.LayoutParams(w, h, x, y);
  }
  
  /**
   * A percentage of -1 means unset; any other value replaces the absolute coordinate, e.g. 50 on a
   * width of 480 gives 240.
   */
  private void resolvePercentSize(Paragraph item, int width, int height)
  {
    if(item.transDestXPercent != -1.0F)
    {
      item.transDestX = item.transDestXPercent / 100f * width;
    }
    if(item.transDestYPercent != -1.0F)
    {
      item.transDestY = item.transDestYPercent / 100f * height;
    }
    if(item.transStartXPercent != -1.0F)
    {
      item.transStartX = item.transStartXPercent / 100f * width;
    }
    if(item.transStartYPercent != -1.0F)
    {
      item.transStartY = item.transStartYPercent / 100f * height;
    }
  }
  
  /**
   * Attaches each child item of the window; a null or empty list does nothing.
   */
  public void attachAllItems(BaseWindow obj)
  {
    Vector<Paragraph > items = obj.getChildren();
    if (items != null && !(items != null & items.size() == 0))
    {
      for (Paragraph comp : items)
      {
        attachItem(obj, comp);
      }
    }
  }
  
  /**
   * Runs attachDialogView now on the main thread, otherwise through a posted callback.
   */
  public void attachCustomDialog(final Paragraph component, final ProgressView dialog)
  {
    if(PlatformUtil2.isMainThread())
    {
      attachDialogView(component, dialog);
    }
    else
    {
      PlatformUtil2.postCallback(new Converter()
      {
        @Override
        public Object convert(Object source)
        {
          attachDialogView(component, dialog);
          return null;
        }
      }, null);
    }
  }
  
  /**
   * Removes any earlier overlay for the dialog, then adds a new OverlayLayout over the component:
   * inside the component's own absolute layout at 0, 0 when it has one, otherwise in its root
   * component's layout at x from getAbsoluteY and y from getAbsoluteX. The new view is stored on
   * the dialog even when no group was found.
   */
  public void attachDialogView(Paragraph component, ProgressView dialog)
  {
    int x = 0;
    hideDialogView(component, dialog);
    ViewGroup group = null;
    int y;
    
    if(component.getLayout() != null)
    {
      group = component.getLayout().asAbsoluteLayout();
      y = 0;
    }
    else
    {
      x = component.getAbsoluteY();
      y = component.getAbsoluteX();
      BaseWidget rootComponent = getRootComponent((BaseWidget)component);
      if(rootComponent != null && rootComponent.getLayout() != null)
      {
        group = rootComponent.getLayout().asAbsoluteLayout();
      }
    }
    
    AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(component.getOuterHeight(), component.getOuterWidth(), x, y);
    
    OverlayLayout dialogView = new OverlayLayout(activity, component, dialog);
    
    if(group != null)
    {
      group.addView(dialogView, params);
      group.invalidate();
    }
    
    if(dialogView != null)
    {
      dialogView.invalidate();
      dialog.setLayout(dialogView);
    }
  }
  
  /**
   * A null dialog is ignored; otherwise its view is hidden and the component's loading released,
   * now or through a posted callback.
   */
  public void detachDialog(final Paragraph component, final ProgressView dialog)
  {
    if(dialog != null)
    {
      if(PlatformUtil2.isMainThread())
      {
        hideDialogView(component, dialog);
        component.releaseLoading();
      }
      else
      {
        PlatformUtil2.postCallback(new Converter()
        {
          @Override
          public Object convert(Object source) 
          {
            hideDialogView(component, dialog);
            component.releaseLoading();
            return null;
          }
        }, null);
      }
    }
  }
  
  /**
   * The view is detached and set GONE but stays stored on the dialog.
   */
  public void hideDialogView(Paragraph obj, ProgressView dm)
  {
    if(dm.getLayout() != null)
    {
      View view = (View)dm.getLayout();
      if(view.getParent() instanceof ViewGroup) ((ViewGroup)view.getParent()).removeView(view);
      view.setVisibility(View.GONE);
    }
  }
  
  public BaseTouchLayout getDraggedView()
  {
    return draggedView;
  }
  
  public void setDraggedView(BaseTouchLayout baseTouchLayout)
  {
    this.draggedView = baseTouchLayout;
  }
  
  public void onTouchEvent(MotionEvent event)
  {
    onTouch(event.getAction(), (int) event.getX(), (int)event.getY());
  }
  
  /**
   * Drives a vertical drag of draggedView: down records y only while a drag is set, each move
   * shifts the view by the change in y, and up or cancel release it. For a Paragraph target the
   * new top is held between transStartY and transDestY, e.g. top 100 moved by 40 with destination
   * 120 stops at 120. Always returns true.
   */
  public boolean onTouch(int action, int x, int y)
  {

    BaseTouchLayout draggedView = getDraggedView();

    if(action == MotionEvent.ACTION_CANCEL)
    {
      releaseDraggedView(draggedView);
    }
    else if(action == MotionEvent.ACTION_DOWN)
    {
      if(getDraggedView() != null)
        lastTouchY = y;
    }
    else if(action == MotionEvent.ACTION_UP)
    {
      releaseDraggedView(draggedView);
    }
    else if ((action == MotionEvent.ACTION_MOVE) && (draggedView != null))
    {
      int delta = y - lastTouchY;
      int posY = draggedView.getTop();
      posY += delta;
      
      if(draggedView.getTarget() instanceof Paragraph)
      {
        Paragraph item = (Paragraph)draggedView.getTarget();
        if(posY < item.transStartY) posY = (int)item.transStartY;
        if(posY > item.transDestY) posY = (int)item.transDestY;
        draggedView.setVerticalPosition(posY); 
        item.reloadAt();
      }
      lastTouchY = y;
    }
    return true;
  }
  
  /**
   * A Paragraph target reloads its cached state before the drag is cleared.
   */
  private void releaseDraggedView(BaseTouchLayout draggedView)
  {
    if(draggedView != null && (draggedView.getTarget() instanceof Paragraph))
    {
      ((Paragraph)draggedView.getTarget()).reloadCached();
    }

    setDraggedView(null);
  }
}
