/*
 * Builds the message-centre window and keeps the message counters and refresh flag in static
 * fields, so all instances and callers share them. addItem puts a message at the top of a
 * CheckGroup held in a paged scroll container, raises the count and marks the list stale. update
 * then refreshes that list once, and getContent marks the centre active and lays it out.
 */
package com.calvolia.widget;

import com.calvolia.device.Config;

/**
 * The message centre: the page (frame type 6) that lists the info messages. Its counters are
 * kept statically, because the badges on the title bar, the menu and the list cells show them
 * while no centre page is open.
 */
public class InfoCenterPage extends BaseWindow {

	/** Unread messages (state 0) in the info list. */
	public static int selectedCount = 0;
	/**
	 * Copied from selectedCount only inside addSelected, so a direct write to selectedCount shows
	 * here after the next call.
	 */
	public static int unreadCount = 0;
	/** True while the centre is the page on screen. */
	public static boolean active = false;
	/** Set when new messages came in; the next update rebuilds the list. */
	public static boolean needRefresh = false;

	/** Pages the back key steps through before the centre itself opens. */
	public int backSteps = 0;
	/** Downloads still running that a tap on the info area cancels one by one. */
	public static int pendingCount = 0;
	public boolean collapsed = false;
	public BaseWidget subList = null;
	public BaseWidget filteredList = null;
	public BaseWidget mainList2 = null;
	private CheckGroup items = null;

	public InfoCenterPage() {
		super("mod:infocenter", (byte) 6);
		frameType = 6;
		windowType = 6;
		// The list sits in the paged container that FormScreen.layoutItemPane lays out.
		items = new CheckGroup(Config.defaultWidth, true);
		// Alias of items, so update refreshes the same list that addItem fills.
		mainList2 = items;
		contentWidget = new PagedScrollContainer(Config.screenWidth, Config.screenHeight, true);
		contentWidget.appendChild(items);
		appendChild(contentWidget);
	}

	/** Adds delta to the unread count, which never drops below zero. */
	public static void addSelected(int delta) {
		selectedCount += delta;
		if (selectedCount < 0) {
			selectedCount = 0;
		}
		unreadCount = selectedCount;
	}

	/** A new message: it goes to the top of the list and counts as unread. */
	public void addItem(InfoItem item) {
		items.addItem(item, 0, false);
		addSelected(1);
		needRefresh = true;
	}

	/** Rebuilds the list from the stored messages when new ones came in. */
	public void update() {
		if (needRefresh && mainList2 != null) {
			mainList2.refresh();
		}
		// Cleared even when mainList2 is null; because the flag is static, one update clears it
		// for every instance.
		needRefresh = false;
	}

	/** The page that the managers open for the centre, laid out and with its view attached. */
	public BaseWindow getContent() {
		active = true;
		layoutAll();
		return this;
	}
}
