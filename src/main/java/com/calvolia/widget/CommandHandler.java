/*
 * Routes clicks on command widgets. componentClick first offers a MenuItem2 to dispatchCommand,
 * which compares it with the frame manager's toolbar buttons. On a match it hides the open popup
 * and sends a fixed code to the UI command processor, or opens a blank page for the menu button.
 * Any other command goes to ComponentBuilder.handleClick with the current frame. One shared
 * instance is created lazily by getInstance and cleared by dispose, so the next getInstance builds
 * a fresh one.
 */
package com.calvolia.widget;

import com.calvolia.app.AppManager;
import com.calvolia.callback.Disposable;
import com.calvolia.device.LanguageManager;
import com.calvolia.settings.AppSettings;

/**
 * Singleton click listener. Toolbar buttons are turned into processCmd()
 * commands; other command clicks are passed on to the current frame.
 */
public class CommandHandler implements Disposable, ClickListener {
	/**
	 * Null until the first getInstance call, and null again after dispose.
	 */
	private static CommandHandler instance = null;
	private CommandHandler(){
	}
	
	public static CommandHandler getInstance() {
		if (instance == null) {
			instance = new CommandHandler();
		}
		return instance;
	}

	@Override
	public void componentClick(BaseWidget widget, int x, int y, int status) {
		// The BaseWidget test only rules out null, so a click is handled only when the widget is
		// also a Command.
		if ((widget instanceof BaseWidget) && (widget instanceof Command)) {
			if (widget instanceof MenuItem2) {
				// A true result means a toolbar button consumed the click, so the frame's own
				// click handling is skipped.
				if (dispatchCommand((MenuItem2)widget)) {
					// already handled as a toolbar command
				} else {
					ComponentBuilder.handleClick((Command) widget,	FrameManager.getCurrentFrame(), widget);
				}
			} else {
				ComponentBuilder.handleClick((Command) widget,	FrameManager.getCurrentFrame(), widget);
			}
		}
	}

	/**
	 * Handles a selection on the given screen. Without a command the popup of
	 * the main list is shown.
	 */
	protected void handleSelection(FormScreen component, Command command, BaseWidget widget) {
		if (command != null) {
			NavBar cur = component.layoutData;
			cur.refresh();
			// The main list's content widget must be a DateWheel. When it holds more than one
			// entry and the command is the page already shown, a command without a target only
			// reopens the list popup, and does so only when the navbar has pages.
			if (component.mainList != null && ((DateWheel)component.mainList.contentWidget).childCount > 1 && command.equals(component.layoutData.getCurrentPage())) {
			    if (command.getTarget() == null) {
			        if (component.layoutData.pageArray != null) {
			            PopupManager.showPopup(component.mainList);
			        }
			    } else {
			        ComponentBuilder.handleClick(command, component, widget);
			    }
			} else {
				ComponentBuilder.handleClick(command, component, widget);
			}
		} else if (component.layoutData.pageArray != null || component.layoutData.styleRules != null) {
			NavBar cur = component.layoutData;
			cur.reloadPages();
			boolean origChecked = false;
			// 判断是具体哪种FormScreen类型，如果是FileBrowser类型的Form，取出AppManager.ConfigKey.switchOn值
			if (component != null && component instanceof FileBrowser) {
				// The list's check state is synced only when the switch is enabled and switchOn
				// differs from AppSettings.enableUpdate, so the popup opens showing switchOn.
				if (AppManager.ConfigKey.switchEnabled && AppManager.ConfigKey.switchOn != AppSettings.enableUpdate) {
					origChecked = true;
					if (AppManager.ConfigKey.switchOn) {
					    component.mainList.contentWidget.select(component.mainList.layoutData.checkedValue);
						((DateWheel)component.mainList.contentWidget).checked = true;
					} else {
					    component.mainList.contentWidget.select(component.mainList.layoutData.uncheckedValue);
						((DateWheel)component.mainList.contentWidget).checked = false;
					}
				}
			}
			PopupManager.showPopup(component.mainList);
			// Listeners are notified only after the popup is shown, and only when the check state
			// was synced above; both calls carry the current switchOn value.
			if (origChecked) {
				// 根据当前的状态触发变化监听
				component.mainList.layoutData.notifyChange(AppManager.ConfigKey.switchOn, true);
				component.mainList.layoutData.notifyChange(AppManager.ConfigKey.switchOn, false);
			}
		} 
	}

	public void selectAndRefresh(FormScreen component, Command command, BaseWidget widget) {
		// The update request comes after the click, so it picks up whatever state the click
		// changed.
		ComponentBuilder.handleClick(command, component, widget);
		InputEventManager.requestUpdate();
	}

	/**
	 * Runs the processCmd() command that belongs to a toolbar button.
	 * Returns true if the widget is one of the toolbar buttons.
	 */
	protected static boolean dispatchCommand(MenuItem2 widget) {
		// Buttons are compared in a fixed order and the first equal one wins; false means the
		// widget is none of them.
		boolean result = false;
		if (FrameManager.getInstance().homeBar.equals(widget)) {
			PopupManager.hideCurrentPopup();
			UiManager.getInstance().commandProcessor.processCmd(null, (byte) 103, null);
			result = true;
		} else if (FrameManager.getInstance().forwardBar.equals(widget)) {
			PopupManager.hideCurrentPopup();
			UiManager.getInstance().commandProcessor.processCmd(null, (byte) 102, null);
			result = true;
		} else if (FrameManager.getInstance().backBar.equals(widget)) {
			PopupManager.hideCurrentPopup();
			UiManager.getInstance().commandProcessor.processCmd(null, (byte) 101, null);
			result = true;
		} else if (FrameManager.getInstance().refreshBar.equals(widget)) {
			PopupManager.hideCurrentPopup();
			UiManager.getInstance().commandProcessor.processCmd(null, (byte) 2, LanguageManager.quitMscText);
			result = true;
		} else if (FrameManager.getInstance().searchBar.equals(widget)) {
			PopupManager.hideCurrentPopup();
			UiManager.getInstance().commandProcessor.processCmd(null, (byte) 15, null);
			result = true;
		} else if (FrameManager.getInstance().menuBar.equals(widget)) {
			// The menu button counts as handled even in frame 6, where no popup is hidden and no
			// page is opened.
			if (FrameManager.getCurrentFrame().frameId != 6) {
			    PopupManager.hideCurrentPopup();
			    FrameManager.getInstance().openBlankPage();
			    result = true;
			} else {
			    result = true;
			}
		}
		return result;
	}

	@Override
	public void dispose() {
		// Only the shared reference is dropped; a caller still holding the old instance can keep
		// using it.
		instance = null;
	}
}
