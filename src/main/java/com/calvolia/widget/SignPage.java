/*
 * Shows a full-screen signature pad under a title bar, with a menu holding two items and a
 * layoutData bar whose item reads okDialog. Pointer moves are routed into signPad in pad-local
 * coordinates. Leaving with strokes either hands the pad's canvas to the callback or, after the
 * save prompt, restores the saved overlay. Wiping the pad reports null to the callback.
 */
package com.calvolia.widget;

import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.callback.Converter;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;

public class SignPage extends BaseWindow
  implements ClickListener
{
  MenuItem2 clearButton = null;
  MenuItem2 saveButton = null;
  Converter callback;
  public StrokeCanvasItem signPad;

  SignPage(Object paramObject, Converter paramConverter)
  {
    super("mod:sign.xml", (byte)10);
    // The page info and the history bar share the buttonBar title bar.
    this.pageInfo.view = this.buttonBar;
    this.layoutData.pageView = this.buttonBar;
    this.layoutData.pageView.hasRightArea = true;
    this.callback = paramConverter;
    int i;
    int j;
    // On Android with height above width, the pad is screen height plus status bar wide and screen
    // width minus status bar and nav bar high; for example 720x1280 with status 50 and nav 96
    // gives 1330x574. Otherwise Android uses the width and the height minus the nav bar, and other
    // platforms use the full-screen height.
    if (Config.platformName.equals("Android"))
    {
      // landscape: swap the screen dimensions
      if (Config.screenHeight > Config.screenWidth)
      {
        i = Config.screenHeight + Config.statusBarHeight;
        j = Config.screenWidth - Config.statusBarHeight - GraphicsUtil.getDrawableHeight(Resources.getNavBgImage().getImage());
      }
      else
      {
        i = Config.screenWidth;
        j = Config.screenHeight - GraphicsUtil.getDrawableHeight(Resources.getNavBgImage().getImage());
      }
    }
    else
    {
      i = Config.screenWidth;
      j = Config.fullScreenHeight;
    }
    // The container starts below the nav bar image, at a y equal to that image's drawable height.
    this.contentWidget = new PagedScrollContainer(0, GraphicsUtil.getDrawableHeight(Resources.getNavBgImage().getImage()), i, j, true);
    // Position 0 places the title bar before the content and position 1 places it after, so the
    // bar's position decides child order.
    if (this.buttonBar.getPosition() == 0)
      appendChild((BaseWidget)this.buttonBar);
    this.pageInfo.setEnabled(false);
    this.pageInfo.setListener((ClickListener)this);
    this.signPad = new StrokeCanvasItem(i, j);
    this.contentWidget.appendChild(this.signPad);
    appendChild(this.contentWidget);
    this.clearButton = new MenuItem2();
    this.clearButton.readByte(LanguageManager.cancelDialog);
    this.clearButton.setListener((ClickListener)this);
    this.clearButton.setState((byte)4);
    this.saveButton = new MenuItem2();
    this.saveButton.readByte(LanguageManager.wipeLabel);
    this.saveButton.setListener((ClickListener)this);
    this.saveButton.setState((byte)4);
    // saveButton, labelled with wipeLabel, clears the pad; clearButton, labelled with
    // cancelDialog, runs confirm.
    this.mainList.addItem(this.saveButton, true);
    this.mainList.addItem(this.clearButton, true);
    MenuItem2 localMenuItem2 = new MenuItem2();
    localMenuItem2.readByte(LanguageManager.okDialog);
    localMenuItem2.expanded6 = true;
    this.layoutData.pageView.item = localMenuItem2;
    this.layoutData.showNextPage(localMenuItem2);
    this.layoutData.readByte(LanguageManager.menu);
    this.layoutData.pageView.setRightIcon(Resources.getNavMenuImage().getImage());
    setNavBarListener((ClickListener)this);
    if (this.buttonBar.getPosition() == 1)
      appendChild((BaseWidget)this.buttonBar);
    appendChild((BaseWidget)this.layoutData);
    this.layoutData.setEnabled(false);
    this.layoutData.resetLayout();
    this.buttonBar.setLeftIcon(Resources.getNavBackImage().getImage());
    LayoutManager.getInstance().setEditorText(this);
  }

  @Override
  public void componentClick(BaseWidget paramBaseWidget, int paramInt1, int paramInt2, int paramInt3)
  {
    // paramInt3 is checked first: MIN_TOUCH_Y opens the menu, and MIN_TOUCH_X hands over the
    // canvas when strokes exist and then closes the page. Otherwise the clicked widget decides.
    if (paramInt3 == BaseWidget.MIN_TOUCH_Y)
    {
      PopupManager.showPopup(this.mainList);
    }
    else if (paramInt3 == BaseWidget.MIN_TOUCH_X)
    {
      if (this.signPad.drawing)
        this.callback.convert(this.signPad.canvas);
      PopupManager.hideCurrentPopup();
      UiManager.closeFrame(this, true, false);
    }
    else if (paramBaseWidget instanceof MenuItem2)
    {
      if (((MenuItem2)paramBaseWidget).equals(this.saveButton))
      {
        // Null is reported only when there was something to wipe.
        if ((this.signPad.drawing) || (this.signPad.canvas != null))
        {
          this.signPad.clear();
          this.callback.convert(null);
        }
      }
      else
      {
        confirm();
      }
      PopupManager.hidePopup(this.mainList);
    }
    else if (paramBaseWidget instanceof TextItem)
    {
      // A TextItem click is taken as a button of the save prompt: button1 keeps the strokes, and
      // any other button restores the overlay. Both paths then reset the pad's stroke state and
      // close the page.
      UiManager.getInstance().messageBox.hide();
      if (paramBaseWidget == UiManager.getInstance().messageBox.getButton1())
      {
        if (this.signPad.drawing)
          this.callback.convert(this.signPad.canvas);
      }
      else
      {
        // discard the strokes by restoring the saved overlay
        GraphicsUtil.drawImage(GraphicsUtil.createCanvas(this.signPad.canvas), this.signPad.overlay, 0, 0, 0);
      }
      this.signPad.overlay = null;
      this.signPad.drawing = false;
      PopupManager.hideCurrentPopup();
      UiManager.closeFrame(this, true, false);
    }
    else if (paramBaseWidget == this.pageInfo)
    {
      confirm();
    }
  }

  public void confirm()
  {
    // With strokes pending, the page stays open and the prompt routes both buttons back to
    // componentClick; without strokes, the page closes at once.
    if (this.signPad.drawing)
    {
      UiManager.getInstance().messageBox.setButton1Listener(this);
      UiManager.getInstance().messageBox.setButton2Listener(this);
      UiManager.showMessage(UiManager.getInstance().messageBox, MessageBox.title, LanguageManager.promptSaveSign, null, 5, (byte)6, false, false, null);
      return;
    }
    PopupManager.hideCurrentPopup();
    UiManager.closeFrame(this, true, false);
  }

  @Override
  public void dispose()
  {
    super.dispose();
  }

  @Override
  protected final boolean[] routePointer(int paramInt1, int paramInt2)
  {
    // Subtracting the pad's screen origin turns screen coordinates into pad-local ones; the
    // returned pair always holds two false values.
    if (this.signPad != null)
      this.signPad.onTouchMove(paramInt1 - this.signPad.getScreenX(), paramInt2 - this.signPad.getScreenY());
    return new boolean[2];
  }
}
