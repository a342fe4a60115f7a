/*
 * Runs the screen where the user picks skin, language and font size, backed by AppSettings.
 * loadSettings looks up the three select boxes and fills the language list. initPage then selects
 * the values in effect and takes over the shared close bar, so closing goes through confirmSave.
 * hasChanges compares the boxes with AppSettings, and applySettings writes them as pending values
 * and commits them through saveSourceSettings(true). checkExit uses the shared UiManager message
 * box with this page as listener, while confirmSave uses the page's own dialog.
 */
package com.calvolia.settings;

import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.widget.BaseWidget;
import com.calvolia.widget.BaseWindow;
import com.calvolia.widget.ClickListener;
import com.calvolia.widget.Container;
import com.calvolia.widget.FrameManager;
import com.calvolia.widget.MenuItem2;
import com.calvolia.widget.MessageBox;
import com.calvolia.widget.Page;
import com.calvolia.widget.PopupManager;
import com.calvolia.widget.RelayoutUtil;
import com.calvolia.widget.Resources;
import com.calvolia.widget.SelectBox;
import com.calvolia.widget.UiManager;

import java.util.List;

public class LanguageSkinPage implements ClickListener {
    SelectBox skin;
    SelectBox fontSize;
    SelectBox language;
    private Container styleSelector;
    private Container fontSizeSelector;
    private Container languageSelector;
    private ClickListener savedListener;
    private boolean changed = false;
    public BaseWindow page = null;
    public MessageBox dialog = null;

    /**
     * Uses the boxes that loadSettings looks up. Font modes 2, 1 and 0 set the large, normal and
     * small labels; any other mode leaves the box text as it was before selectByName.
     */
    public void initPage() {
        dialog = new MessageBox(1);

        // Set skin selection
        skin.setText4(AppSettings.primarySource);
        skin.selectByName(AppSettings.primarySource);

        // Set language selection
        language.setText4(AppSettings.sourceUrl);
        language.selectByName(AppSettings.sourceUrl);

        // Load font size settings
        if (Config.fontSizeMode == 2) {
            fontSize.setText4(LanguageManager.fontLarge);
        } else if (Config.fontSizeMode == 1) {
            fontSize.setText4(LanguageManager.fontNormal);
        } else if (Config.fontSizeMode == 0) {
            fontSize.setText4(LanguageManager.fontSmall);
        }
        fontSize.selectByName(fontSize.getText3());

        changed = false;
        page.mainBox.updateSelected(true, false);

        page.layoutData.pageArray = new MenuItem2[1];
        page.layoutData.pageArray[0] = FrameManager.getInstance().closeBar;
        // Remember the close bar's listener so it can be restored on exit
        savedListener = page.layoutData.pageArray[0].getListener();
        // The close bar is shared through FrameManager, so it runs confirmSave for this page until
        // the saved listener is put back.
        page.layoutData.pageArray[0].setListener(new ClickListener() {
            @Override
            public void componentClick(BaseWidget source, int x, int y,
                    int z) {
                confirmSave();
            }
        });
        RelayoutUtil.relayoutForm((Page) page);
    }

    /**
     * With no language files, the list gets one item named LanguageManager.chineseName with the
     * list-item icon; otherwise it gets one entry per name from getLanguageNames, in order.
     */
    public void loadSettings() {
        UiManager.getInstance();
        language = (SelectBox) UiManager.findElement(page, "LANGUAGE");
        skin = (SelectBox) UiManager.findElement(page,
                "SKIN");
        fontSize = (SelectBox) UiManager.findElement(page, "FONTSIZE");
        this.styleSelector = (Container) UiManager.findElement(
                page, "style");
        this.styleSelector.setContent(page, LanguageManager.themeLabel);
        page.pageInfo.setTitle(LanguageManager.screenSettingTitle);
        this.fontSizeSelector = (Container) UiManager.findElement(page, "fontsize");
        this.fontSizeSelector.setContent(page, LanguageManager.fontSizeLabel);
        this.languageSelector = (Container) UiManager.findElement(page, "language");
        this.languageSelector.setContent(page, LanguageManager.languageLabel);

        RelayoutUtil.relayoutForm((Page) page);

        if (LanguageManager.languageFileMap.isEmpty()) {
            MenuItem2 item = new MenuItem2(
                    LanguageManager.chineseName);
            item.setDisplayMode(1);
            item.setIcon(Resources.getListItemIconImage());
            language.attachItem(item);
        } else {
            List<String> names = LanguageManager.getLanguageNames();
            for (int index = 0; index < names.size(); ++index) {
                language.addItem(names.get(index));
            }
        }
    }

    /**
     * With changes, both buttons of the shared message box route to componentClick, where button 1
     * saves and button 2 closes without saving. Without changes, the frame is only refreshed.
     */
    public void checkExit() {
        if (this.hasChanges()) {
            UiManager.getInstance().messageBox.setButton1Listener(this);
            UiManager.getInstance().messageBox.setButton2Listener(this);
            UiManager.showMessage(
                    UiManager.getInstance().messageBox,
                    MessageBox.title, LanguageManager.screenSaveSuccess, null,
                    5, (byte) 6, false,
                    false, null);
        } else {
            UiManager.getInstance();
            UiManager.refreshFrame(false, false);
        }
    }

    /**
     * The font labels map to sourceIndex 1 normal, 2 large and 0 small; other text keeps the
     * current index. Config.fontSizeMode is not touched here and is updated by loadSystemSettings,
     * and the page stays open.
     */
    public void applySettings() {
        AppSettings.sourceId = language.getInputText();
        AppSettings.sourceName = skin.getInputText();
        if (fontSize.getInputText().equals(LanguageManager.fontNormal)) {
            AppSettings.sourceIndex = 1;
        } else if (fontSize.getInputText().equals(LanguageManager.fontLarge)) {
            AppSettings.sourceIndex = 2;
        } else if (fontSize.getInputText().equals(LanguageManager.fontSmall)) {
            AppSettings.sourceIndex = 0;
        }
        AppSettings.saveSourceSettings(true);
    }

    public void confirmSave() {
        // The shared close bar gets its listener back first; it is sent here again only when
        // button 2 keeps the page open.
        page.layoutData.pageArray[0].setListener(savedListener);
        // Button 1 closes the frame and drops the edits. Button 2 hides the dialog and puts
        // confirmSave back on the close bar, so the next close asks again. With no changes, the
        // popup is hidden and the frame closed with true as first flag.
        if (this.hasChanges()) {
            this.dialog.setButton2Listener(new ClickListener() {
                @Override
                public void componentClick(BaseWidget source, int x, int y,
                        int z) {
                    dialog.hide();
                    page.layoutData.pageArray[0].setListener(new ClickListener() {
                        @Override
                        public void componentClick(BaseWidget source, int x, int y,
                                int z) {
                            confirmSave();
                        }
                    });
                }
            });
            this.dialog.setButton1Listener(new ClickListener() {
                @Override
                public void componentClick(BaseWidget source, int x, int y,
                        int z) {
                    dialog.hide();
                    UiManager.closeFrame(page, false, false);
                }
            });

            UiManager.showMessage(this.dialog, MessageBox.title,
                    LanguageManager.giveUpEffectText, null, 5,
                    (byte) 6, false, false, null);
        } else {
            PopupManager.hideCurrentPopup();
            UiManager.closeFrame(page, true, false);
        }
    }

    /**
     * Button 1 hides the box and applies; button 2 hides it and closes the page. A null or any
     * other source is ignored.
     */
    @Override
    public void componentClick(BaseWidget source, int x, int y, int z) {
        if (source == null
                || source != UiManager.getInstance().messageBox.getButton1()) {
            if (source != null
                    && source == UiManager.getInstance().messageBox
                            .getButton2()) {
                UiManager.getInstance().messageBox.hide();
                UiManager.closeFrame(page, false, false);
            }
        } else {
            UiManager.getInstance().messageBox.hide();
            this.applySettings();
        }
    }

    /**
     * Dereferences AppSettings.sourceUrl and primarySource, so they must be loaded. changed is
     * reset first, so the result reflects only this check, and fontSizeChanged runs only when
     * language and skin match.
     */
    private boolean hasChanges() {
        this.changed = false;
        if (!AppSettings.sourceUrl.equals(language.getInputText())
                || !AppSettings.primarySource.equals(skin.getInputText())
                || this.fontSizeChanged()) {
            this.changed = true;
        }
        return this.changed;
    }

    /**
     * Example: the box shows the large label while sourceIndex is 1, so changed becomes true.
     * Unknown label text never counts, and this method only sets the flag, relying on hasChanges
     * to clear it.
     */
    private boolean fontSizeChanged() {
        if (fontSize.getInputText().equals(LanguageManager.fontNormal)) {
            if (AppSettings.sourceIndex != 1) {
                this.changed = true;
            }
        } else if (fontSize.getInputText().equals(LanguageManager.fontLarge)) {
            if (AppSettings.sourceIndex != 2) {
                this.changed = true;
            }
        } else if (fontSize.getInputText().equals(LanguageManager.fontSmall)
                && AppSettings.sourceIndex != 0) {
            this.changed = true;
        }
        return this.changed;
    }
}
