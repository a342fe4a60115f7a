/*
 * Shows modal message dialogs with one, two or three buttons, a caller-supplied button list, or a
 * progress spinner or toast, and clears them again. Each dialog is either drawn in-app by a
 * DialogPanel or handed to a native message box through GraphicsUtil. Every show method follows
 * the same sequence: set the numeric state, hide any popup and the previous dialog, fill
 * messageText and the buttons, then either call showDialogView in native mode or lay out the
 * buttons and pass the panel to DialogManager. The five native dialog handles arrive
 * asynchronously through the converter registered in initCallback. A native show requested before
 * they arrive is marked pending and replayed by that callback. hide reads state, useSecondary and
 * resultIndex to pick which native handle to dismiss, so these must still hold the values set by
 * the last show.
 */
package com.calvolia.widget;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.adapter.ui.ProgressOverlay;
import com.calvolia.app.AppManager;
import com.calvolia.callback.Converter;
import com.calvolia.callback.Disposable;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.StringUtil;

import java.util.Vector;

/**
 * Acts as its own click listener: componentClick closes the box when the panel's OK or cancel
 * button is clicked. As a Disposable it releases its widgets and native handles.
 */
public class MessageBox implements Disposable, ClickListener {

    /**
     * Shared by all instances and rewritten by every constructor, so the last box built sets it.
     * With a 720-pixel screen and a 600-pixel dialog it is (720 - 600) >> 1 = 60.
     */
    public static int centerX;
    private static final int gapHeight = 1 * Config.unitSize;
    /**
     * Computed once, when the class loads. centerX still holds its default 0 at that point, so the
     * expression reduces to Config.screenHeight.
     */
    static int bottomOffset = Config.screenHeight
        - ((centerX * 2) / 2) * Config.unitSize;
    private static final int padding = Config.defaultPadding;
    public static boolean shown = false;
    /**
     * Set when native initialisation starts and again each time a native box is shown. It is read
     * only by the log lines that report elapsed time.
     */
    public static long startTime = 0;
    /**
     * Passed as the title to every native message box. It is also the initial text of messageText.
     */
    public static String title = LanguageManager.msc1;
    /**
     * Text style with font size code 0, created once for the class and used as the style of
     * messageText.
     */
    public static Object parentView = GraphicsUtil.setFontSizeCode(
        GraphicsUtil.createDefaultTextStyle(), 0);
    /**
     * Preview button of the state-7 dialog. Created on first use by showCustom or
     * setLeftButtonListener, then reused.
     */
    public TextItem leftButton;
    /**
     * Set only by showDialogView: 1, 2 or 3 after a state-8 native box with that many button
     * handles (three or more map to 3), and 0 otherwise. hide and updateMessage use it to pick the
     * native handle. hide resets it to 0 after dismissing.
     */
    public int resultIndex;
    public ProgressOverlay inputDialog;

    /**
     * Native dialog handles delivered by GraphicsUtil.createDialogs().
     * The one passed to the native message box depends on the dialog state
     * and the number of buttons.
     */
    public Object buttonResultOk;
    public Object buttonResultPair;
    public Object buttonResultTriple;
    public Object buttonResultAlt;
    /**
     * buttonResultSingle also serves as the readiness flag. showDialogView treats null as meaning
     * the handles have not been delivered yet.
     */
    public Object buttonResultSingle;

    /**
     * In-app panel that shows the dialog. Its pendingShow flag links showDialogView with the
     * native init callback, and its contentBubble's first child decides whether the native path
     * may be used.
     */
    public DialogPanel dialog = null;
    /**
     * Dialog kind set by each show method and read by showDialogView and hide. 0 is OK only, 1 is
     * the cancelable progress dialog, 2 is OK/cancel, 3 is retry/ignore/abort, 4 is two custom
     * choices plus cancel, 5 is yes/no, 6 is retry/cancel, 7 is preview/open/cancel, 8 is a
     * caller-supplied list, and 9 is the progress dialog from showWithClose.
     */
    private byte state = 0;
    /**
     * While true, hide closes the in-app panel but skips the native dismiss step.
     */
    public boolean hidden = false;
    /**
     * Built as a button-style frame. Its tag holds the message text: the in-app dialog displays
     * it, and showDialogView passes it as the native label.
     */
    public Frame messageText = null;
    /**
     * button1 and button2 hold yes/no in state 5 and the caller's two labels in state 4. button3
     * is retry, button4 is abort and button5 is ignore. Each is created on first use and reused by
     * later shows.
     */
    private TextItem button1 = null;
    private TextItem button2 = null;
    private TextItem button3 = null;
    private TextItem button4 = null;
    private TextItem button5 = null;
    /**
     * Open-download button of the state-7 dialog. Created lazily, like leftButton.
     */
    public TextItem rightButton = null;
    /**
     * Buttons from the last showButtonList call. It is stored before the native show so the init
     * callback can replay a pending state-8 dialog with them.
     */
    public TextItem[] buttonArray = null;
    private int pendingId = -1;
    public boolean nativeInited = false;
    /**
     * Set by the progress and toast shows. For states 1, 2 and 9 it makes showDialogView and hide
     * use buttonResultAlt. hide clears it after the native dismiss.
     */
    private boolean useSecondary = false;
    /**
     * Set by showInput. In states 1, 2 and 9 without useSecondary, it makes showDialogView use
     * buttonResultSingle.
     */
    private boolean useInput = false;
    /**
     * "native" or "msc". isNative compares against "native", and setMode keeps it in step with
     * dialog.elementName.
     */
    public String mode = "msc";

    // Progress text waiting until the native message box is ready.
    boolean pendingTitle = false;
    String pendingText = null;

    /**
     * Per-instance vertical offset that centres a panel of DialogPanel.maxHeight. It is computed
     * like centerX.
     */
    public int centerY;
    /**
     * Progress view reused as the spinner (mode 7) inside dialogs, or sized by sizeDialog and
     * showText. It starts disabled.
     */
    public ProgressView contentView;

    /**
     * Builds the message frame, spinner and panel before calling initNative last. This order
     * matters because the native callback reads dialog.pendingShow and dialog.contentBubble, so
     * the panel must exist before the handles can arrive.
     */
    public MessageBox(int init) {
        centerX = (Config.screenWidth - DialogPanel.dialogWidth) >> 1;
        centerY = (Config.screenHeight - DialogPanel.maxHeight) >> 1;
        messageText = ComponentBuilder.createButton(LanguageManager.msc1,
            parentView, 0, null, "_blank", null);
        messageText.setFontColor(DialogPanel.bodyColor);
        contentView = new ProgressView(false);
        contentView.setEnabled(false);

        // The mode is decided from the current app at construction. initNative may switch it to
        // "native" later.
        if ((AppManager.currentApp != null)
            && (AppManager.currentApp.isNativeMode())) {
            this.mode = "native";
        } else {
            this.mode = "msc";
        }

        // DialogPanel(parent, x, y, w, h, mode)
        dialog = new DialogPanel(null, centerX, centerY,
                DialogPanel.dialogWidth, DialogPanel.maxHeight, mode);
        // Creating the content view here means every show can read dialog.contentBubble.firstChild
        // without a null check on first use.
        dialog.setHasExtra(false);
        // Every show reads the content view, so it exists from the start (as a select box's menu).
        dialog.initContentView(2, true, false);
        dialog.setWidth(Config.screenWidth);
        dialog.setHeight(Config.screenHeight);
        dialog.setPage(this);

        // The panel starts with displayWide true only when the static flag is set. refreshLayout
        // re-applies the flag on each show.
        if (DialogPanel.displayTrue) {
            dialog.displayWide = true;
        }

        this.initNative();
    }

    /**
     * Can be called repeatedly: the native dialogs are requested only on the first call per
     * instance, while the mode is set to "native" on every call. When there is no current app, or
     * it is not in native mode, nothing changes.
     */
    public void initNative() {
        boolean isNativeMode = (AppManager.currentApp == null)
            ? false : AppManager.currentApp.isNativeMode();

        if (isNativeMode) {
            if (!this.nativeInited) {
                this.initCallback();
                // Set after initCallback returns, even when initCallback logged and swallowed an
                // exception. A failed request is therefore not retried.
                this.nativeInited = true;
            }

            setMode("native");
        }
    }

    /**
     * Re-applies the default full-screen flag and, when full screen,
     * the head text of the dialog.
     */
    public void refreshLayout() {
        dialog.displayWide = DialogPanel.displayTrue;

        // When displayWide is false the head text is not touched, so the panel keeps whatever
        // title it had.
        if (dialog.displayWide) {
            dialog.setTitle3(DialogPanel.headText);
        }
    }

    /**
     * Stores the text in messageText.tag, resets the body colour and re-applies the panel font.
     * Blank text is stored untrimmed; other text has its leading and trailing whitespace removed.
     */
    public void setMessage(String s) {
        if (!StringUtil.isBlank(s)) {
            s = s.trim();
        }

        messageText.tag = s;
        messageText.setFontColor(DialogPanel.bodyColor);

        DialogPanel.applyFont(messageText);
    }

    /**
     * Switches the app's render mode to "native" and asks GraphicsUtil to create the native
     * dialogs. The result is delivered later through the converter. Any exception is printed and
     * logged but not rethrown.
     */
    public void initCallback() {
        try {
            MessageBox.startTime = System.currentTimeMillis();
            Logger2.log("Messagebox",
                "init messagebox startTime:" + MessageBox.startTime);
            Logger2.log("Messagebox",
                "init messagebox hashcode" + MessageBox.this.hashCode());

            if (AppManager.currentApp != null) {
                AppManager.currentApp.renderMode = "native";
            }

            // Receives the five native dialog handles once they are created.
            final Converter initCallbackA = new Converter() {
                @Override
                public Object convert(Object param) {
                    Object[] arr = (Object[]) param;
                    buttonResultOk = arr[0];
                    buttonResultPair = arr[1];
                    buttonResultTriple = arr[2];
                    buttonResultAlt = arr[3];
                    buttonResultSingle = arr[4];

                    // Show the dialog that was requested before the handles were ready.
                    if (dialog.pendingShow) {
                        if ((dialog.contentBubble.firstChild != null)
                            && (dialog.contentBubble.firstChild instanceof FormItem)) {
                            return null;
                        }

                        // Uses the current state, and buttonArray, which matters only for state 8.
                        showDialogView(dialog, buttonArray);
                        dialog.pendingShow = false;

                        // After the pending dialog is shown, any queued progress text is sent to
                        // the alternate handle and the flag is cleared.
                        if (pendingTitle) {
                            GraphicsUtil.showEditDialog(buttonResultAlt,
                                pendingText);
                            pendingTitle = false;
                        }
                    }

                    Logger2.log("Messagebox",
                        "init messagebox useTime:" +
                        (System.currentTimeMillis() - MessageBox.startTime));
                    Logger2.log("Messagebox",
                        "messagebox init end hashcode" + MessageBox.this.hashCode());

                    return null;
                }
            };

            GraphicsUtil.createDialogs(initCallbackA);
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger2.logMsc("setUseSysControl exception:" + ex.getMessage());
        }
    }

    /**
     * Maps a button-set name to a code, ignoring case: "OkCancel" gives 2, and both "ok" and any
     * unknown name give 0. The code never returns 1. A null type throws NullPointerException at
     * toLowerCase.
     */
    public static byte parseButtonType(String type) {
        type = type.toLowerCase();

        if (type.equals("ok")) {
            return 0;
        } else if (type.equals("okcancel")) {
            return 2;
        } else if (type.equals("abortretryignore")) {
            return 3;
        } else if (type.equals("yesnocancel")) {
            return 4;
        } else if (type.equals("yesno")) {
            return 5;
        } else if (type.equals("retrycancel")) {
            return 6;
        } else {
            return 0;
        }
    }

    /** Clears the toast and input modes of the box before it is shown again. */
    public void reset() {
        if (dialog != null) {
            dialog.resetState();
        }
    }

    /**
     * Order of teardown: disable the spinner and hand it back to DialogManager, hide any active
     * progress overlay, close the in-app panel, dismiss the native box if one applies, then
     * request a repaint.
     */
    public void hide() {
        if ((this.contentView != null) && this.contentView.isEnabled()) {
            this.contentView.setEnabled(false);
            DialogManager.addView(this.contentView);
        }

        if ((this.inputDialog != null) && this.inputDialog.active) {
            GraphicsUtil.hideProgress();
        }

        if (dialog != null) {
            Logger2.log("MessageBox",
                "dbg In MessageBox.hide() call removeDialog( " +
                dialog.hashCode() + " ) and this MessageBox(" +
                this.hashCode() + ") is " + this, "D");
        } else {
            Logger2.log("MessageBox",
                "dbg In MessageBox.hide() call removeDialog( null ) and this MessageBox(" +
                this.hashCode() + ") is " + this, "D");
        }

        DialogManager.closeDialog(dialog);

        if (!this.hidden &&
                ((AppManager.currentApp != null) &&
                 AppManager.currentApp.isNativeMode())) {
            // Pick the native handle that was used to show the current dialog.
            Object buttonName = null;

            // Picks the handle from state. For example, state 5 selects buttonResultPair, and
            // state 1 with useSecondary selects buttonResultAlt. In state 8, resultIndex chooses
            // between the OK, pair and triple handles; a resultIndex of 0 leaves the handle null.
            if (this.state == 0) {
                buttonName = this.buttonResultOk;
            } else if ((this.state == 1) || (this.state == 2) ||
                    (this.state == 9)) {
                buttonName = this.useSecondary ? this.buttonResultAlt
                                               : this.buttonResultPair;
            } else if ((this.state == 5) || (this.state == 6)) {
                buttonName = this.buttonResultPair;
            } else if ((this.state == 3) || (this.state == 4) ||
                    (this.state == 7)) {
                buttonName = this.buttonResultTriple;
            } else if (this.state == 8) {
                if (this.resultIndex == 1) {
                    buttonName = this.buttonResultOk;
                } else if (this.resultIndex == 2) {
                    buttonName = this.buttonResultPair;
                } else if (this.resultIndex == 3) {
                    buttonName = this.buttonResultTriple;
                }
            }

            // These are reset only on this native path, so the next native show starts with
            // one-button indexing and the primary handle.
            this.resultIndex = 0;
            this.useSecondary = false;
            GraphicsUtil.dismissDialog(buttonName);
        }

        InputEventManager.requestUpdate();
    }

    /**
     * Sizes the spinner according to its mode before enabling it. Modes 1 and 3 fill the screen,
     * modes 0 and 2 get a small centred size, and mode 8 attaches page elements. Any other mode
     * keeps its current size.
     */
    public void showText(String param) {
        if (contentView != null) {
            if ((contentView.getMode() == 1) ||
                    (contentView.getMode() == 3)) {
                sizeDialog(true);
            }

            if ((contentView.getMode() == 0) ||
                    (contentView.getMode() == 2)) {
                sizeDialog(false);
            }

            // Mode 8 looks up the current frame's waiting parameter and target ids in the current
            // page. The found source becomes the view's child, and the target becomes that child's
            // node.
            if (contentView.getMode() == 8) {
                UiManager ui = UiManager.getInstance();
                String paramId = ui.getCurrentFrame().getWaitingParam();
                ui = UiManager.getInstance();
                String targetId = ui.getCurrentFrame().getWaitingTarget();
                Object src = UiManager.findElement(AppManager.currentPage, paramId);
                // The cast requires findElement to return a NodeView or null; any other type
                // throws ClassCastException.
                contentView.child = (NodeView) src;

                Object target = UiManager.findElement(AppManager.currentPage, targetId);

                if (contentView.child != null) {
                    contentView.child.node = (BaseWidget) target;
                }

                // Only a found child is laid out, and only then is the view stretched to the full
                // screen at offset 0, 0.
                if (contentView.child != null) {
                    layoutItem(contentView.child);
                    contentView.setWidth(Config.screenWidth);
                    contentView.setHeight(Config.screenHeight);
                    contentView.setOffsetY(0);
                    contentView.setOffsetX(0);
                }
            }

            contentView.setEnabled(true);
            contentView.setStatus(param);
        }
    }

    /**
     * The content is sized to the panel's content area, clamped by its fixed sizes and the inner
     * limits, paged, and then centred. For example, on a 720 by 1280 screen, a 400 by 300 view
     * is placed at 160, 490.
     */
    private void layoutItem(ScalablePanel content) {
        content.setInnerWidth(ScalablePanel.contentWidth);
        content.widthValue = content.getMeasuredWidth();
        content.widthIsPercent = true;

        // needsLayout stays true from here until after relayout, so the measured sizes taken in
        // between are treated as provisional.
        content.setInnerHeight(ScalablePanel.contentHeight);
        content.heightValue = content.getMeasuredHeight();
        content.needsLayout = true;
        content.heightIsPercent = false;

        // Focus links are cleared so the item carries no neighbours from its previous placement.
        content.focusNext = null;
        content.focusPrev = null;

        content.layout(ScalablePanel.contentWidth);

        if (content.fixedHeight < ScalablePanel.contentWidth) {
            content.setInnerWidth(content.fixedHeight);
            content.widthValue = content.getMeasuredWidth();
        }

        if (content.fixedHeight < ScalablePanel.innerWidth) {
            content.setInnerWidth(ScalablePanel.innerWidth);
            content.widthValue = content.getMeasuredWidth();
        }

        if (content.fixedWidth < ScalablePanel.contentHeight) {
            content.setInnerHeight(content.fixedWidth);
            content.heightValue = content.getMeasuredHeight();
        }

        if (content.fixedWidth < ScalablePanel.innerHeight) {
            content.setInnerHeight(ScalablePanel.innerHeight);
            content.heightValue = content.getMeasuredHeight();
        }

        // Runs after the clamping below, so the final layout uses the adjusted inner width and
        // height.
        content.relayout();
        content.needsLayout = false;

        int left = (Config.screenWidth - content.getHeight()) / 2;
        int top = (Config.screenHeight - content.getWidth()) / 2;
        content.setX(left);
        content.setY(top);
    }

    /**
     * With full set, the view covers the screen and is made active. Otherwise, a small size is
     * chosen from the screen's shorter and longer sides, so portrait and landscape give the same
     * result. The view is centred in both cases.
     */
    private void sizeDialog(boolean full) {
        if (!full) {
            int width = Config.screenWidth;
            int height = Config.screenHeightAlt;

            int realMaxWidth;
            int realMaxHeight;

            if (width < height) {
                realMaxWidth = width;
                realMaxHeight = height;
            } else {
                realMaxWidth = height;
                realMaxHeight = width;
            }

            // Size steps by the shorter and longer screen side.
            if ((realMaxWidth >= 1000) && (realMaxHeight >= 1280)) {
                contentView.setWidth(300);
                contentView.setHeight(234);
            } else if ((realMaxWidth < 640) && (realMaxHeight < 960)) {
                if ((realMaxWidth < 480) && (realMaxHeight < 640)) {
                    if ((realMaxWidth < 320) && (realMaxHeight < 480)) {
                        if ((realMaxWidth >= 240) || (realMaxHeight >= 320)) {
                            contentView.setWidth(40);
                            contentView.setHeight(30);
                        }
                    } else {
                        contentView.setWidth(80);
                        contentView.setHeight(62);
                    }
                } else {
                    contentView.setWidth(120);
                    contentView.setHeight(94);
                }
            } else {
                contentView.setWidth(160);
                contentView.setHeight(124);
            }
        } else {
            contentView.setWidth(Config.screenWidth);
            contentView.setHeight(Config.screenHeight);
        }

        // Centring offsets; for example, a 160-wide view on a 720-wide screen gets an x offset of
        // (720 - 160) / 2 = 280.
        int ow = (Config.screenWidth - contentView.getWidth()) / 2;
        int oh = (Config.screenHeight - contentView.getHeight()) / 2;
        contentView.setOffsetX(ow);
        contentView.setOffsetY(oh);
        // Only the full-screen view is active.
        contentView.setActive(full);
    }

    /**
     * Creates the spinner again if it is missing. A type of -1 takes the mode from the current
     * window's page state. When there is no window, -1 is passed to setMode unchanged.
     */
    private void setDialogType(int type) {
        if (contentView == null) {
            contentView = new ProgressView(false);
        }

        BaseWindow win = (AppManager.currentApp == null)
            ? null : AppManager.currentApp.getCurrentFrame();
        if ((type == -1) && (win != null)) {
            // -1 takes the mode from the current window.
            contentView.setMode(win.getPageState());
        } else {
            contentView.setMode(type);
        }
    }

    /**
     * Static entry point for the state-9 progress dialog. A null box is ignored, as in every
     * showMessage overload.
     */
    public static void showMessage(MessageBox msgBox, String str, boolean bln) {
        if (msgBox != null) {
            msgBox.showWithClose(str, bln);
        }
    }

    /**
     * Shows the state-9 progress message. In native mode, unless the panel holds a form item, it
     * goes to showDialogView without buttons. Otherwise the spinner is placed under the message,
     * and the panel is displayed only when bln is true; with bln false, the contents are prepared
     * but nothing is shown.
     */
    private void showWithClose(String str, boolean bln) {
        state = 9;
        setDialogType(-1);
        PopupManager.hideCurrentPopup();
        dialog.resetState();
        hide();
        dialog.showContent();

        IconTextButton c = dialog.getContainer();
        c.iconMode = 1;
        useSecondary = true;
        setMessage(str);

        boolean hasContent = (dialog.contentBubble.firstChild instanceof FormItem);
        boolean isNative = this.isNative();

        if (isNative && !hasContent) {
            showDialogView(dialog, null);
        } else {
            contentView.setEnabled(true);
            // Both sides use the image height, so the spinner is square.
            contentView.setHeight(Resources.getProgressBgSnowImage2().getHeight());
            contentView.setWidth(Resources.getProgressBgSnowImage2().getHeight());
            contentView.setMode(7);
            dialog.setContents(new StyledElement[] { messageText, new Spacing(),
                    new Spacing(), contentView });

            // The container takes the measured height of the new contents, which are scrolled back
            // to the top.
            c.setHeight(dialog.contentBubble.getMeasuredHeight());
            dialog.contentBubble.setOffsetY(0);

            if (bln) {
                DialogManager.showDialog(this.dialog);
                InputEventManager.requestUpdate();
            }
        }
    }

    /**
     * Static entry point for the cancelable progress dialog, or for the toast-style input when
     * toast is true.
     */
    public static void showMessage(MessageBox msgBox, String msg, boolean mode,
        boolean toast) {
        if (msgBox != null) {
            msgBox.showDialog(msg, mode, toast);
        }
    }

    /**
     * Sets state 1 even on the toast path, so a later hide dismisses through the state-1 handles.
     */
    private void showDialog(String str, boolean bln, boolean toast) {
        state = 1;

        if (toast) {
            showInput(str, bln);
        } else {
            PopupManager.hideCurrentPopup();
            dialog.resetState();
            hide();
            dialog.showContent();

            dialog.getContainer().iconMode = 1;
            useSecondary = true;
            refreshLayout();
            setMessage(str);

            // The cancel button is created on first use and then reused. On reuse, its focus links
            // and label are reset because other dialog kinds share the same button.
            if (dialog.cancelButton == null) {
                dialog.setCancelButton(this);
            } else {
                dialog.cancelButton.focusNext = null;
                dialog.cancelButton.focusPrev = null;
                dialog.cancelButton.setText(LanguageManager.cancelDialog);
            }

            boolean hasContent = (dialog.contentBubble.firstChild instanceof FormItem);
            boolean isNative = this.isNative();

            // Native without form content goes to showDialogView; otherwise the in-app layout with
            // a single cancel button is used.
            if (isNative && !hasContent) {
                showDialogView(dialog, null);
            } else {
                showButtons(bln);
            }
        }
    }

    /**
     * Lays out the cancel button as the only, preselected button, with the message, two spacers
     * and the spinner as content, then shows the panel.
     */
    private void showButtons(boolean bln) {
        TextItem[] buttons = new TextItem[] { dialog.cancelButton };
        dialog.layoutButtonsHorizontal(buttons);

        dialog.cancelButton.updateSelected(true, false);
        contentView.setEnabled(true);
        contentView.setHeight(Resources.getProgressBgSnowImage2().getHeight());
        contentView.setWidth(Resources.getProgressBgSnowImage2().getHeight());
        contentView.setMode(7);
        dialog.setContents(new StyledElement[] { messageText, new Spacing(),
                new Spacing(), contentView });

        DialogManager.showDialog(this.dialog);
        InputEventManager.requestUpdate();
    }

    /**
     * Puts the panel in input mode and takes the spinner mode from the current window. With bln
     * false it only sets these flags.
     */
    private void showInput(String str, boolean bln) {
        dialog.inputMode = true;
        useInput = true;
        this.setDialogType(-1);

        if (bln) {
            // Mode 4 shows the loading overlay as a screen-wide strip one font height plus 4 tall,
            // placed at the screen height minus the spinner's measured height. Other modes show
            // the spinner with text in the panel instead.
            if ((AppManager.currentApp != null) &&
                    (4 == contentView.getMode())) {
                inputDialog = GraphicsUtil.getLoadingOverlay();

                inputDialog.setLabel(str);

                contentView.setWidth(GraphicsUtil.getFontSize(contentView.paint) + 4);
                contentView.setEnabled(false);

                GraphicsUtil.showProgressView(2,
                    Config.screenWidth,
                    GraphicsUtil.getFontSize(GraphicsUtil.createDefaultTextStyle()) + 4, 0,
                    Config.screenHeight - contentView.getMeasuredHeight(), null);
            } else {
                showText(str);
                DialogManager.notifyUpdate(this.contentView);
            }
        }
    }

    /**
     * Shows a toast: the panel is reset, toastMode is set, and the spinner is placed above the
     * message with icon mode 2. str must be non-null because it is trimmed unconditionally.
     * toastMode remains set afterwards, so showAuto keeps routing here.
     */
    public void showToast(String str) {
        PopupManager.hideCurrentPopup();

        if (dialog != null) {
            dialog.resetState();
            dialog.toastMode = true;
            hide();
            dialog.showContent();

            dialog.getContainer().iconMode = 2;
            useSecondary = true;
            str = str.trim();
            messageText.tag = str;
            DialogPanel.applyFont(messageText);

            // The spinner is configured only when the image is available; otherwise contentView is
            // added as it stands.
            if ((contentView != null) && (Resources.getProgressBgSnowImage2() != null)) {
                contentView.setEnabled(true);
                contentView.setHeight(Resources.getProgressBgSnowImage2().getHeight());
                contentView.setWidth(Resources.getProgressBgSnowImage2().getHeight());
                contentView.setMode(7);
            }

            dialog.setContents(new StyledElement[] { contentView, new Spacing(),
                    new Spacing(), messageText });
            DialogManager.showDialog(this.dialog);
        }

        InputEventManager.requestUpdate();
    }

    /**
     * In native mode it updates the text of the box chosen by resultIndex, which is non-zero only
     * after a state-8 native show, so other native dialogs are left unchanged. In-app, null text
     * is ignored; otherwise the message is replaced, relaid at the bubble's current width and
     * repainted.
     */
    public synchronized void updateMessage(String text) {
        if ((AppManager.currentApp != null) &&
                AppManager.currentApp.isNativeMode()) {
            Object handle = null;

            if (resultIndex == 1) {
                handle = buttonResultOk;
            } else if (resultIndex == 2) {
                handle = buttonResultPair;
            } else if (resultIndex == 3) {
                handle = buttonResultTriple;
            }

            if (handle != null) {
                GraphicsUtil.updateDialogMessage(handle, text);
            }
        } else if ((text != null) && (messageText != null)) {
            messageText.tag = text;
            messageText.setFontColor(DialogPanel.bodyColor);

            if ((dialog != null) && (dialog.contentBubble != null)) {
                dialog.contentBubble.layout(dialog.contentBubble.widthValue);
            }

            InputEventManager.requestUpdate();
        }
    }

    /**
     * Static entry point for a dialog with caller-supplied buttons; only the label argument
     * becomes the message.
     */
    public static void showMessage(MessageBox msgBox, TextItem[] buttons,
        String str, String str2, String str3) {
        if (msgBox != null) {
            msgBox.showButtonList(buttons, str, str2, str3);
        }
    }

    /**
     * buttons must be non-null. The in-app path also requires buttons[0] to be non-null because it
     * is preselected. Null entries are skipped when clearing focus links and when collecting
     * native handles.
     */
    private void showButtonList(TextItem[] buttons, String str, String label,
        String str3) {
        state = 8;
        PopupManager.hideCurrentPopup();
        dialog.resetState();

        hide();
        dialog.showContent();
        refreshLayout();
        setMessage(label);
        this.buttonArray = buttons;

        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i] != null) {
                buttons[i].focusNext = null;
                buttons[i].focusPrev = null;
            }
        }

        boolean hasContent = (dialog.contentBubble.firstChild instanceof FormItem);
        boolean isNative = this.isNative();

        if (isNative && !hasContent) {
            showDialogView(dialog, buttons);
        } else {
            dialog.layoutButtonsHorizontal(buttons);
            buttons[0].updateSelected(true, false);
            dialog.setContents(new StyledElement[] { messageText });
            DialogManager.showDialog(this.dialog);
            InputEventManager.requestUpdate();
        }
    }

    /**
     * Static entry point for the OK/cancel dialog; str2 becomes the message.
     */
    public static void showMessage(MessageBox msgBox, String str, String str2) {
        if (msgBox != null) {
            msgBox.showTwoButtons(str, str2);
        }
    }

    /**
     * State 2. OK is created or reset along with cancel, and OK is preselected in the in-app
     * layout.
     */
    private void showTwoButtons(String str, String str2) {
        state = 2;

        PopupManager.hideCurrentPopup();
        dialog.resetState();

        hide();
        dialog.showContent();
        setMessage(str2);

        if (dialog.okButton == null) {
            dialog.setOkButton(this);
        } else {
            dialog.okButton.focusNext = null;
            dialog.okButton.focusPrev = null;
            dialog.okButton.setText(LanguageManager.okDialog);
        }

        if (dialog.cancelButton == null) {
            dialog.setCancelButton(this);
        } else {
            dialog.cancelButton.focusNext = null;
            dialog.cancelButton.focusPrev = null;
            dialog.cancelButton.setText(LanguageManager.cancelDialog);
        }

        boolean hasContent = (dialog.contentBubble.firstChild instanceof FormItem);
        boolean isNative = this.isNative();

        if (isNative && !hasContent) {
            showDialogView(dialog, null);
        } else {
            {
                TextItem[] buttons = new TextItem[] { dialog.okButton, dialog.cancelButton };
                dialog.layoutButtonsHorizontal(buttons);
            }

            dialog.okButton.updateSelected(true, false);
            dialog.setContents(new StyledElement[] { messageText });
            DialogManager.showDialog(this.dialog);
            InputEventManager.requestUpdate();
        }
    }

    /**
     * Static entry point for the single-OK dialog; str2 becomes the message.
     */
    public static void showMessage2(MessageBox msgBox, String str, String str2) {
        if (msgBox != null) {
            msgBox.showOneButton(str, str2);
        }
    }

    /**
     * State 0. One OK button, shown natively through buttonResultOk or in-app with OK preselected.
     */
    private void showOneButton(String str, String label) {
        state = 0;

        PopupManager.hideCurrentPopup();
        dialog.resetState();

        hide();
        dialog.showContent();
        refreshLayout();
        setMessage(label);

        if (dialog.okButton == null) {
            dialog.setOkButton(this);
        } else {
            dialog.okButton.focusNext = null;
            dialog.okButton.focusPrev = null;
            dialog.okButton.setText(LanguageManager.okDialog);
        }

        boolean hasContent = (dialog.contentBubble.firstChild instanceof FormItem);
        boolean isNative = this.isNative();

        if (isNative && !hasContent) {
            showDialogView(dialog, null);
        } else {
            {
                TextItem[] buttons = new TextItem[] { dialog.okButton };
                dialog.layoutButtonsHorizontal(buttons);
            }

            dialog.okButton.updateSelected(true, false);
            dialog.setContents(new StyledElement[] { messageText });
            DialogManager.showDialog(this.dialog);
            InputEventManager.requestUpdate();
        }
    }

    /**
     * Static entry point for the retry/cancel dialog; subtitle becomes the message.
     */
    public static void showMessage3(MessageBox msgBox, String str,
        String subtitle) {
        if (msgBox != null) {
            msgBox.showSecondary(str, subtitle);
        }
    }

    /**
     * State 6. button3 carries the retry label, and the in-app order is retry then cancel,
     * matching the native handle order.
     */
    private void showSecondary(String str, String subtitle) {
        state = 6;
        PopupManager.hideCurrentPopup();
        dialog.resetState();

        hide();
        dialog.showContent();
        refreshLayout();
        setMessage(subtitle);

        if (button3 == null) {
            button3 = new TextItem(LanguageManager.retryLabel);
            button3.setListener(this);
        } else {
            button3.focusNext = null;
            button3.focusPrev = null;
            button3.setText(LanguageManager.retryLabel);
        }

        if (dialog.cancelButton == null) {
            dialog.setCancelButton(this);
        } else {
            dialog.cancelButton.focusNext = null;
            dialog.cancelButton.focusPrev = null;
            dialog.cancelButton.setText(LanguageManager.cancelDialog);
        }

        boolean hasContent = (dialog.contentBubble.firstChild instanceof FormItem);
        boolean isNative = this.isNative();

        if (isNative && !hasContent) {
            showDialogView(dialog, null);
        } else {
            TextItem[] buttons = new TextItem[] { button3, dialog.cancelButton };
            dialog.layoutButtonsHorizontal(buttons);

            button3.updateSelected(true, false);
            dialog.setContents(new StyledElement[] { messageText });
            DialogManager.showDialog(this.dialog);
            InputEventManager.requestUpdate();
        }
    }

    /**
     * Static entry point for the yes/no dialog; str2 becomes the message.
     */
    public static void showMessage4(MessageBox msgBox, String str, String str2) {
        if (msgBox != null) {
            msgBox.showYesNo(str, str2);
        }
    }

    /**
     * State 5. button1 and button2 are relabelled yes and no even if a state-4 dialog gave them
     * other text.
     */
    private void showYesNo(String str, String subtitle) {
        state = 5;
        PopupManager.hideCurrentPopup();
        dialog.resetState();

        hide();
        dialog.showContent();
        refreshLayout();
        setMessage(subtitle);

        if (button1 == null) {
            button1 = new TextItem(LanguageManager.yesLabel);
            button1.setListener(this);
        } else {
            button1.focusNext = null;
            button1.focusPrev = null;
            button1.setText(LanguageManager.yesLabel);
        }

        if (button2 == null) {
            button2 = new TextItem(LanguageManager.noLabel);
            button2.setListener(this);
        } else {
            button2.focusNext = null;
            button2.focusPrev = null;
            button2.setText(LanguageManager.noLabel);
        }

        boolean hasContent = (dialog.contentBubble.firstChild instanceof FormItem);
        boolean isNative = this.isNative();

        if (isNative && !hasContent) {
            showDialogView(dialog, null);
        } else {
            {
                TextItem[] buttons = new TextItem[] { button1, button2 };
                dialog.layoutButtonsHorizontal(buttons);
            }

            button1.updateSelected(true, false);
            dialog.setContents(new StyledElement[] { messageText });
            DialogManager.showDialog(this.dialog);
            InputEventManager.requestUpdate();
        }
    }

    /**
     * Static entry point for the two-choice-plus-cancel dialog; str and str2 label the choices,
     * and subtitle is the message.
     */
    public static void showMessage(MessageBox msgBox, String str, String str2,
        String subtitle) {
        if (msgBox != null) {
            msgBox.showThreeChoices(str, str2, subtitle);
        }
    }

    /**
     * State 4. The in-app order is button1, button2, cancel, while the native box receives
     * button1, cancel, button2.
     */
    private void showThreeChoices(String str, String str2, String subtitle) {
        state = 4;
        PopupManager.hideCurrentPopup();
        dialog.resetState();

        hide();
        dialog.showContent();
        refreshLayout();
        setMessage(subtitle);

        if (button1 == null) {
            button1 = new TextItem(str);
            button1.setListener(this);
        } else {
            button1.focusNext = null;
            button1.focusPrev = null;
            button1.setText(str);
        }

        if (button2 == null) {
            button2 = new TextItem(str2);
            button2.setListener(this);
        } else {
            button2.focusNext = null;
            button2.focusPrev = null;
            button2.setText(str2);
        }

        if (dialog.cancelButton == null) {
            dialog.setCancelButton(this);
        } else {
            dialog.cancelButton.focusNext = null;
            dialog.cancelButton.focusPrev = null;
            dialog.cancelButton.setText(LanguageManager.cancelDialog);
        }

        boolean hasContent = (dialog.contentBubble.firstChild instanceof FormItem);
        boolean isNative = this.isNative();

        if (isNative && !hasContent) {
            showDialogView(dialog, null);
        } else {
            {
                TextItem[] buttons = new TextItem[] { button1, button2,
                                                         dialog.cancelButton };
                dialog.layoutButtonsHorizontal(buttons);
            }

            button1.updateSelected(true, false);
            dialog.setContents(new StyledElement[] { messageText });
            DialogManager.showDialog(this.dialog);
            InputEventManager.requestUpdate();
        }
    }

    /**
     * Static entry point for the retry/ignore/abort dialog.
     */
    public static void showMessage(MessageBox msgBox, String str) {
        if (msgBox != null) {
            msgBox.showSelector(str);
        }
    }

    /**
     * State 3. The mode test here is written out inline and has the same effect as isNative. The
     * in-app order is retry, ignore, abort, while the native box receives abort, ignore, retry.
     */
    public void showSelector(String str) {
        state = 3;
        PopupManager.hideCurrentPopup();
        dialog.resetState();

        hide();
        dialog.showContent();
        refreshLayout();
        setMessage(str);

        if (button3 == null) {
            button3 = new TextItem(LanguageManager.retryLabel);
            button3.setListener(this);
        } else {
            button3.focusNext = null;
            button3.focusPrev = null;
            button3.setText(LanguageManager.retryLabel);
        }

        if (button4 == null) {
            button4 = new TextItem(LanguageManager.abortLabel);
            button4.setListener(this);
        } else {
            button4.focusNext = null;
            button4.focusPrev = null;
            button4.setText(LanguageManager.abortLabel);
        }

        if (button5 == null) {
            button5 = new TextItem(LanguageManager.ignoreLabel);
            button5.setListener(this);
        } else {
            button5.focusNext = null;
            button5.focusPrev = null;
            button5.setText(LanguageManager.ignoreLabel);
        }

        boolean hasContent = (dialog.contentBubble.firstChild instanceof FormItem);
        boolean isNative = (this.mode != null) && this.mode.equals("native");

        if (isNative && !hasContent) {
            showDialogView(dialog, null);
        } else {
            {
                TextItem[] buttons = new TextItem[] { button3, button5, button4 };
                dialog.layoutButtonsHorizontal(buttons);
            }

            button3.updateSelected(true, false);
            dialog.setContents(new StyledElement[] { messageText });
            DialogManager.showDialog(this.dialog);
            InputEventManager.requestUpdate();
        }
    }

    /**
     * Static entry point for the preview/open/cancel dialog.
     */
    public static void showMessage2(MessageBox msgBox, String str) {
        if (msgBox != null) {
            msgBox.showCustom(str);
        }
    }

    /**
     * State 7. On reuse, leftButton and rightButton have only their focus links cleared, not their
     * labels. The in-app order is left, right, cancel; the native order is left, cancel, right.
     */
    private void showCustom(String str) {
        state = 7;
        PopupManager.hideCurrentPopup();
        dialog.resetState();

        hide();
        dialog.showContent();
        refreshLayout();
        setMessage(str);

        if (dialog.cancelButton == null) {
            dialog.setCancelButton(this);
        } else {
            dialog.cancelButton.focusNext = null;
            dialog.cancelButton.focusPrev = null;
            dialog.cancelButton.setText(LanguageManager.cancelDialog);
        }

        if (rightButton == null) {
            rightButton = new TextItem(LanguageManager.openDownload);
            rightButton.setListener(this);
        } else {
            rightButton.focusNext = null;
            rightButton.focusPrev = null;
        }

        if (leftButton == null) {
            leftButton = new TextItem(LanguageManager.previewButton);
            leftButton.setListener(this);
        } else {
            leftButton.focusNext = null;
            leftButton.focusPrev = null;
        }

        boolean hasContent = (dialog.contentBubble.firstChild instanceof FormItem);
        boolean isNative = this.isNative();

        if (isNative && !hasContent) {
            showDialogView(dialog, null);
        } else {
            {
                TextItem[] buttons = new TextItem[] { leftButton, rightButton,
                                                         dialog.cancelButton };
                dialog.layoutButtonsHorizontal(buttons);
            }

            leftButton.updateSelected(true, false);
            dialog.setContents(new StyledElement[] { messageText });
            DialogManager.showDialog(this.dialog);
            InputEventManager.requestUpdate();
        }
    }

    public TextItem getFirstButton() {
        return dialog.okButton;
    }

    public TextItem getSecondButton() {
        return dialog.cancelButton;
    }

    public TextItem getButton1() {
        return button1;
    }

    public TextItem getButton2() {
        return button2;
    }

    /**
     * On Android in native mode, the listener is wrapped in a native button whose click calls it
     * with button1 and zero arguments; the listener is not attached to the TextItem. Otherwise it
     * is attached directly. showDialogView reads nativeHandle, so this must run before a native
     * show that uses button1.
     */
    public void setButton1Listener(final ClickListener l) {
        if (button1 == null) {
            button1 = new TextItem(LanguageManager.yesLabel);
        }

        boolean isNative = this.isNative();

        if (Config.platform.equals("Android") && isNative) {
            final Converter onClick = new Converter() {
                @Override
                public Object convert(Object param) {
                    // Reads the field at click time, so it reports the current button1 and gets
                    // null after dispose.
                    l.componentClick(MessageBox.this.button1, 0, 0, 0);

                    return null;
                }
            };

            button1.nativeHandle = GraphicsUtil.createDialogButtons(LanguageManager.yesLabel,
                    onClick, null);
        } else {
            button1.setListener(l);
        }
    }

    /**
     * Same wiring as setButton1Listener, for the ignore button used by state 3.
     */
    public void setButton5Listener(final ClickListener l) {
        if (button5 == null) {
            button5 = new TextItem(LanguageManager.ignoreLabel);
        }

        boolean isNative = this.isNative();

        if (Config.platform.equals("Android") && isNative) {
            final Converter onClick = new Converter() {
                @Override
                public Object convert(Object param) {
                    l.componentClick(MessageBox.this.button5, 0, 0, 0);

                    return null;
                }
            };

            button5.nativeHandle = GraphicsUtil.createDialogButtons(LanguageManager.ignoreLabel,
                    onClick, null);
        } else {
            button5.setListener(l);
        }
    }

    /**
     * Same wiring, for the abort button used by state 3.
     */
    public void setButton4Listener(final ClickListener l) {
        if (button4 == null) {
            button4 = new TextItem(LanguageManager.abortLabel);
        }

        boolean isNative = this.isNative();

        if (Config.platform.equals("Android") && isNative) {
            final Converter onClick = new Converter() {
                @Override
                public Object convert(Object param) {
                    l.componentClick(MessageBox.this.button4, 0, 0, 0);

                    return null;
                }
            };

            button4.nativeHandle = GraphicsUtil.createDialogButtons(LanguageManager.abortLabel,
                    onClick, null);
        } else {
            button4.setListener(l);
        }
    }

    /**
     * Same wiring, for the preview button used by state 7.
     */
    public void setLeftButtonListener(final ClickListener l) {
        if (leftButton == null) {
            leftButton = new TextItem(LanguageManager.previewButton);
        }

        boolean isNative = this.isNative();

        if (Config.platform.equals("Android") && isNative) {
            final Converter onClick = new Converter() {
                @Override
                public Object convert(Object param) {
                    l.componentClick(MessageBox.this.leftButton, 0, 0, 0);

                    return null;
                }
            };

            leftButton.nativeHandle = GraphicsUtil.createDialogButtons(LanguageManager.previewButton,
                    onClick, null);
        } else {
            leftButton.setListener(l);
        }
    }

    /**
     * Same wiring, for the open-download button used by state 7.
     */
    public void setRightButtonListener(final ClickListener l) {
        if (rightButton == null) {
            rightButton = new TextItem(LanguageManager.openDownload);
        }

        boolean isNative = this.isNative();

        if (Config.platform.equals("Android") && isNative) {
            final Converter onClick = new Converter() {
                @Override
                public Object convert(Object param) {
                    l.componentClick(MessageBox.this.rightButton, 0, 0, 0);

                    return null;
                }
            };

            rightButton.nativeHandle = GraphicsUtil.createDialogButtons(LanguageManager.openDownload,
                    onClick, null);
        } else {
            rightButton.setListener(l);
        }
    }

    /**
     * Same wiring, for the retry button used by states 3 and 6.
     */
    public void setButton3Listener(final ClickListener l) {
        if (button3 == null) {
            button3 = new TextItem(LanguageManager.retryLabel);
        }

        boolean isNative = this.isNative();

        if (Config.platform.equals("Android") && isNative) {
            final Converter onClick = new Converter() {
                @Override
                public Object convert(Object param) {
                    l.componentClick(MessageBox.this.button3, 0, 0, 0);

                    return null;
                }
            };

            button3.nativeHandle = GraphicsUtil.createDialogButtons(LanguageManager.retryLabel,
                    onClick, null);
        } else {
            button3.setListener(l);
        }
    }

    /**
     * Same wiring, for button2 used by states 4 and 5.
     */
    public void setButton2Listener(final ClickListener l) {
        if (button2 == null) {
            button2 = new TextItem(LanguageManager.noLabel);
        }

        boolean isNative = this.isNative();

        if (Config.platform.equals("Android") && isNative) {
            final Converter onClick = new Converter() {
                @Override
                public Object convert(Object param) {
                    l.componentClick(MessageBox.this.button2, 0, 0, 0);

                    return null;
                }
            };

            button2.nativeHandle = GraphicsUtil.createDialogButtons(LanguageManager.noLabel,
                    onClick, null);
        } else {
            button2.setListener(l);
        }
    }

    /**
     * Installs cl on the panel's OK button through setOkButton. No list of listeners is kept, so a
     * later call replaces the earlier one.
     */
    public void addClickListener(ClickListener cl) {
        dialog.setOkButton(cl);
    }

    /**
     * Passes cl to setCancelButton, which installs it on the panel's cancel button rather than
     * removing anything.
     */
    public void removeClickListener(ClickListener cl) {
        dialog.setCancelButton(cl);
    }

    public void setTitle(String s) {
        dialog.setTitle(s);
    }

    /**
     * Makes this box the OK button's listener. On Android in native mode, the native click is
     * routed into componentClick, which hides the box.
     */
    public void setFirstButtonListener() {
        if (dialog.okButton == null) {
            dialog.okButton = new TextItem(LanguageManager.okDialog);
        }

        boolean isNative = this.isNative();

        if (Config.platform.equals("Android") && isNative) {
            final Converter onClick = new Converter() {
                @Override
                public Object convert(Object param) {
                    componentClick(dialog.okButton, 0, 0, 0);

                    return null;
                }
            };

            dialog.okButton.nativeHandle = GraphicsUtil.createDialogButtons(LanguageManager.okDialog,
                    onClick, null);
        } else {
            dialog.okButton.setListener(this);
        }
    }

    /**
     * Cancel-button counterpart of setFirstButtonListener.
     */
    public void setSecondButtonListener() {
        if (dialog.cancelButton == null) {
            dialog.cancelButton = new TextItem(LanguageManager.cancelDialog);
        }

        boolean isNative = this.isNative();

        if (Config.platform.equals("Android") && isNative) {
            final Converter onClick = new Converter() {
                @Override
                public Object convert(Object param) {
                    componentClick(dialog.cancelButton, 0, 0, 0);

                    return null;
                }
            };

            dialog.cancelButton.nativeHandle = GraphicsUtil.createDialogButtons(LanguageManager.cancelDialog,
                    onClick, null);
        } else {
            dialog.cancelButton.setListener(this);
        }
    }

    @Override
    public void componentClick(BaseWidget c, int state, int id, int modifiers) {
        if ((c == dialog.cancelButton) || (c == dialog.okButton)) {
            this.hide();
        }
    }

    /**
     * Re-lays out the spinner and resizes the loading overlay, for use after a screen change.
     */
    public void refreshDialogs() {
        if (contentView != null) {
            contentView.layout();
        }

        if (inputDialog != null) {
            inputDialog.onResize();
        }
    }

    /**
     * Shows the dialog through the native message box, or marks it pending
     * until the native handles arrive.
     */
    private void showDialogView(DialogPanel d, TextItem[] buttons) {
        // Before the handles arrive, only the flag is set. The init callback then replays the show
        // with the state current at that time.
        if (buttonResultSingle == null) {
            d.pendingShow = true;
        } else {
            // Cleared so that only a state-8 show leaves a non-zero index for hide and
            // updateMessage.
            resultIndex = 0;
            // The panel is pushed before the native box opens, so DialogManager tracks it
            // alongside the native dialog.
            DialogManager.pushDialog(d);

            long useTime = System.currentTimeMillis();
            MessageBox.startTime = useTime;
            Logger2.log("Messagebox",
                "show Messagebox startTime:" + MessageBox.startTime);

            String label = messageText.tag;

            switch (state) {
            case 0:
                GraphicsUtil.showMessageBox("1", buttonResultOk, title, label,
                    null, new Object[] { dialog.okButton.nativeHandle });

                break;

            case 1:
            case 2:
            case 9:

                // For states 1, 2 and 9, useSecondary takes priority and uses the alternate
                // handle, with the cancel button's handle if one exists and no buttons otherwise.
                // Next comes useInput with the single handle, and finally the pair handle with OK
                // and cancel.
                if (useSecondary) {
                    if (dialog.cancelButton != null) {
                        GraphicsUtil.showMessageBox("1", buttonResultAlt, title,
                            label, null,
                            new Object[] { dialog.cancelButton.nativeHandle });
                        break;
                    }

                    GraphicsUtil.showMessageBox("1", buttonResultAlt, title,
                        label, null, null);
                    break;
                }

                if (useInput) {
                    GraphicsUtil.showMessageBox("1", buttonResultSingle, title,
                        label, null,
                        new Object[] { dialog.cancelButton.nativeHandle });
                    break;
                }

                GraphicsUtil.showMessageBox("1", buttonResultPair, title,
                    label, null,
                    new Object[] {
                        dialog.okButton.nativeHandle,
                        dialog.cancelButton.nativeHandle
                    });

                break;

            case 3:
                GraphicsUtil.showMessageBox("1", buttonResultTriple, title,
                    label, null,
                    new Object[] {
                        button4.nativeHandle, button5.nativeHandle,
                        button3.nativeHandle
                    });

                break;

            case 4:
                GraphicsUtil.showMessageBox("1", buttonResultTriple, title,
                    label, null,
                    new Object[] {
                        button1.nativeHandle, dialog.cancelButton.nativeHandle,
                        button2.nativeHandle
                    });

                break;

            case 5:
                GraphicsUtil.showMessageBox("1", buttonResultPair, title, label,
                    null,
                    new Object[] {
                        button1.nativeHandle, button2.nativeHandle
                    });

                break;

            case 6:
                GraphicsUtil.showMessageBox("1", buttonResultPair, title, label,
                    null,
                    new Object[] {
                        button3.nativeHandle, dialog.cancelButton.nativeHandle
                    });

                break;

            case 7:
                GraphicsUtil.showMessageBox("1", buttonResultTriple, title,
                    label, null,
                    new Object[] {
                        leftButton.nativeHandle, dialog.cancelButton.nativeHandle,
                        rightButton.nativeHandle
                    });

                break;

            case 8:

                // Handle is chosen by the number of buttons.
                if ((buttons != null) && (buttons.length > 0)) {
                    Vector v = new Vector();

                    for (int i = 0; i < buttons.length; i++) {
                        if (buttons[i] != null) {
                            v.addElement(buttons[i].nativeHandle);
                        }
                    }

                    Object[] arr = new Object[v.size()];
                    v.copyInto(arr);

                    if (arr.length == 1) {
                        resultIndex = 1;
                        GraphicsUtil.showMessageBox("4", buttonResultOk, title,
                            label, null, arr);
                        break;
                    }

                    if (arr.length == 2) {
                        resultIndex = 2;
                        GraphicsUtil.showMessageBox("4", buttonResultPair,
                            title, label, null, arr);
                        break;
                    }

                    resultIndex = 3;
                    GraphicsUtil.showMessageBox("4", buttonResultTriple,
                        title, label, null, arr);
                }

                break;

            default:
                break;
            }
        }
    }

    /**
     * Routes a message according to current settings: a toast if the panel is in toast mode,
     * otherwise straight to the native alternate handle without changing state, otherwise the
     * in-app progress dialog with bln true.
     */
    public void showAuto(String msg) {
        if (dialog.toastMode) {
            showToast(msg);
        } else if ((AppManager.currentApp != null) &&
                AppManager.currentApp.isNativeMode()) {
            GraphicsUtil.showEditDialog(buttonResultAlt, msg);
        } else {
            showDialog(msg, true, false);
        }
    }

    /**
     * Refreshes the front dialog for the current render mode, then the window frame, then every
     * panel on the dialog stack. Each stacked element must be a DialogPanel because of the cast.
     */
    public static void refreshAll() {
        if ((AppManager.currentApp != null) &&
                AppManager.currentApp.isNativeMode()) {
            if (DialogManager.foregroundDialog != null) {
                DialogManager.foregroundDialog.refresh();
            }
        } else if (DialogManager.currentDialog != null) {
            DialogManager.currentDialog.refresh();
        }

        UiManager.getInstance().getWindowFrame().refresh();

        if (!DialogManager.dialogStack.isEmpty()) {
            for (int i = 0; i < DialogManager.dialogStack.size();
                    i++) {
                ((DialogPanel) DialogManager.dialogStack.elementAt(i))
                 .refresh();
            }
        }
    }

    /**
     * Ignores null and empty values, so the mode cannot be cleared this way. It keeps
     * dialog.elementName equal to the mode.
     */
    public void setMode(final String currentMode) {
        if ((currentMode != null) && !currentMode.equals("")) {
            this.mode = currentMode;

            if (dialog != null) {
                dialog.elementName = currentMode;
            }
        }
    }

    public byte getState() {
        return state;
    }

    /**
     * Disposes each owned widget and clears the native handles. With dialog and contentView set to
     * null, the show methods dereference null, so the box cannot be reused after this. The static
     * fields are left untouched.
     */
    @Override
    public void dispose() {
        if (dialog != null) {
            dialog.dispose();
            dialog = null;
        }

        if (messageText != null) {
            messageText.dispose();
            messageText = null;
        }

        if (button1 != null) {
            button1.dispose();
            button1 = null;
        }

        if (button2 != null) {
            button2.dispose();
            button2 = null;
        }

        if (button3 != null) {
            button3.dispose();
            button3 = null;
        }

        if (button4 != null) {
            button4.dispose();
            button4 = null;
        }

        if (button5 != null) {
            button5.dispose();
            button5 = null;
        }

        if (leftButton != null) {
            leftButton.dispose();
            leftButton = null;
        }

        if (rightButton != null) {
            rightButton.dispose();
            rightButton = null;
        }

        if (contentView != null) {
            contentView.dispose();
            contentView = null;
        }

        mode = null;
        inputDialog = null;
        buttonResultOk = null;
        buttonResultPair = null;
        buttonResultTriple = null;
        buttonResultAlt = null;
        buttonResultSingle = null;
    }

    /**
     * A null mode, as after dispose, counts as not native.
     */
    public boolean isNative() {
        return ((mode != null) && mode.equals("native"));
    }
}
