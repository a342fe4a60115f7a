/*
 * Runs the server settings screen: a save-password toggle, the service URL and an access-point
 * provider list, all backed by AppSettings. loadControls looks up the widgets and wires Save to
 * this page, and initPage fills them from AppSettings. Save leads to applyServerUrl, which copies
 * the edits back, persists them and shows a success dialog. The state field orders the flow: 0
 * idle, 1 saved and awaiting the dialog, 2 confirmed, which lets checkExit close without a discard
 * prompt.
 */
package com.calvolia.settings;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.app.AppManager;
import com.calvolia.callback.Converter;
import com.calvolia.device.LanguageManager;
import com.calvolia.widget.BaseWidget;
import com.calvolia.widget.ClickListener;
import com.calvolia.widget.Container;
import com.calvolia.widget.FrameManager;
import com.calvolia.widget.InputField;
import com.calvolia.widget.ListCell;
import com.calvolia.widget.MenuItem2;
import com.calvolia.widget.MessageBox;
import com.calvolia.widget.Page;
import com.calvolia.widget.PopupManager;
import com.calvolia.widget.RelayoutUtil;
import com.calvolia.widget.SelectBox;
import com.calvolia.widget.ToggleField;
import com.calvolia.widget.UiManager;

public class ServerSettingsPage implements Converter, ClickListener {
    ToggleField savePasswordBox;
    SelectBox providerField;
    MenuItem2 menuSaveField;
    InputField urlField = null;
    public Page page = null;
    public MessageBox dialog = null;
    private ListCell savePasswordCheck = null;
    private int state = 0;

    /**
     * Needs loadControls first and a current app. The toggle and its list cell are enabled only
     * when AppSettings.connected is true.
     */
    public void initPage() {
        page.mainBox.updateSelected(true, false);
        dialog = new MessageBox(1);
        savePasswordBox.setChecked(AppSettings.connected);
        savePasswordBox.setChecked(AppSettings.connected);
        savePasswordBox.setEnabled(AppSettings.connected);
        if (savePasswordCheck != null) {
            savePasswordCheck.setEnabled(AppSettings.connected);
        }

        // The field shows serverUrl while isChanged compares against activeUrl;
        // loadDownloadSettings leaves the two equal.
        urlField.updateText(AppSettings.serverUrl);
        // For apps flagged defaultReadOnly, the URL field is made read-only.
        if (AppManager.currentApp.defaultReadOnly) {
            urlField.setReadOnly(true);
        } else {
            urlField.setReadOnly(false);
        }

        page.layoutData.showNextPage(FrameManager.getInstance().closeBar);
        page.layoutData.pageArray = new MenuItem2[1];
        page.layoutData.pageArray[0] = menuSaveField;
        page.layoutData.setPage(menuSaveField);

        // The list is rebuilt each time with "Default" first, then each platform APN. If
        // getApnList returns null or no entry matches, themeName is reset to "Default" before
        // selection; e.g. stored "A" with list ["B"] selects "Default". The box is disabled unless
        // readOnlyFlag is set.
        if (providerField != null) {
            providerField.popup.clearChildren();
            if (!"".equals(AppSettings.themeName)
                    && AppSettings.themeName != null) {
                providerField.setText4(AppSettings.themeName);
                providerField.setEnabled(true);
            }

            String[] apnList = PlatformUtil2.getApnList();
            boolean found = false;
            if (apnList != null && this.providerField != null) {
                providerField.addItem("Default");

                for (int index = 0; index < apnList.length; ++index) {
                    if (apnList[index].equals(AppSettings.themeName)) {
                        found = true;
                    }
                    providerField.addItem(apnList[index]);
                }
            }
            if (!AppManager.currentApp.readOnlyFlag) {
                providerField.setEnabled(false);
            }
            // Fall back to the default entry when the stored one is not listed
            if (!found) {
                AppSettings.themeName = "Default";
            }
            providerField.selectByName(AppSettings.themeName);
        }
        RelayoutUtil.relayoutForm(page);
    }

    /**
     * Section headers take their labels from LanguageManager; providerField and savePasswordCheck
     * are null-checked where initPage uses them.
     */
    public void loadControls() {
        UiManager uiManager = UiManager.getInstance();
        savePasswordBox = (ToggleField) UiManager.findElement(
                page, "SAVEPASSWORD");
        urlField = (InputField) UiManager.findElement(page,
                "URL");
        savePasswordBox.updateValue(LanguageManager.savePasswordLabel);
        page.pageInfo.setTitle(LanguageManager.systemSettingTitle);
        menuSaveField = (MenuItem2) UiManager.findElement(page,
                "menusave");
        menuSaveField.readByte(LanguageManager.saveSetting);
        // Save is a kind 4 command: its click comes back here and runs applyServerUrl.
        menuSaveField.setState((byte) 4);
        menuSaveField.setListener(this);
        Container section = (Container) UiManager.findElement(page,
                "serviceurl");
        section.setContent(uiManager, LanguageManager.serviceUrlLabel);
        section = (Container) UiManager.findElement(page,
                "dialtype");
        section.setContent(uiManager, LanguageManager.dialTypeLabel);
        providerField = (SelectBox) UiManager.findElement(page,
                "PROVIDER");
        savePasswordCheck = (ListCell) UiManager.findElement(page,
                "savepassword");
    }

    /**
     * With unsaved edits and no confirmed save, button 1 closes the frame and drops them, while
     * button 2 only hides the dialog and keeps the page. Otherwise the popup is hidden and the
     * frame closed. Both paths reset state to 0.
     */
    public void checkExit() {
        if (this.state != 2 && this.isChanged()) {
            this.state = 0;
            this.dialog.setButton2Listener(new ClickListener() {
                @Override
                public void componentClick(BaseWidget source, int x, int y,
                        int z) {
                    dialog.hide();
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
            this.state = 0;
            PopupManager.hideCurrentPopup();
            UiManager.closeFrame(page, true, false);
        }
    }

    /**
     * Saves only when something changed and state is 0; state 1 then blocks repeat saves until
     * checkExit resets it.
     */
    public void applyServerUrl() {
        if (this.isChanged() && this.state == 0) {
            this.state = 1;
            AppSettings.connected = savePasswordBox.isChecked();
            AppSettings.activeUrl = urlField.getInputText().trim();
            if (providerField != null) {
                AppSettings.themeName = providerField.getText3().trim();
            } else {
                AppSettings.themeName = "Default";
            }

            try {
                AppSettings.saveSystemSettings(false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            PlatformUtil2.getApnState(AppSettings.themeName);
            AppSettings.saveDownloadSettings();
            this.dialog.addClickListener(this);
            UiManager.showMessage(this.dialog, MessageBox.title,
                    LanguageManager.saveSuccessMessage, null, 0,
                    (byte) 6, false, false, null);
        } else if (this.state == 0) {
            // Reached when nothing changed: the frame is only refreshed. With state 1 or 2, the
            // call does nothing.
            System.out.println("checkChange");
            UiManager.getInstance();
            UiManager.refreshFrame(false, false);
        }
    }

    @Override
    public void componentClick(BaseWidget source, int x, int y, int z) {
        // Only the dialog's first button finishes the save and disposes the frames. Other sources
        // are ignored, except Save, which starts applyServerUrl.
        if (source == menuSaveField) {
            applyServerUrl();
        }
        // State 2 records that the save was confirmed.
        if (source == this.dialog.getFirstButton() && source != null) {
            this.state = 2;
            this.dialog.hide();
            UiManager.getInstance();
            UiManager.refreshFrame(false, false);
        }
    }

    @Override
    public Object convert(Object value) {
        // Returns null for any input.
        return null;
    }

    /**
     * && binds tighter than ||, so the provider text counts only when providerField exists; e.g. a
     * null providerField with an unchanged toggle and URL gives false.
     */
    private boolean isChanged() {
        return AppSettings.connected != savePasswordBox.isChecked()
                || !urlField.getInputText().trim().equals(AppSettings.activeUrl)
                || this.providerField != null
                && !AppSettings.themeName.equals(this.providerField
                        .getText3().trim());
    }
}
