/*
 * Opens the INFO_LIST table named with the given suffix and fills a CheckGroup with one InfoItem
 * per readable row, reading rows from the highest row number down. InfoCenterPage.selectedCount is
 * reset and then raised for each item whose state4 is 0. The group's removal hook lowers that
 * count and deletes the item's row by id.
 */
package com.calvolia.widget;

import com.calvolia.adapter.database.RecordStore;
import com.calvolia.callback.Disposable;
import com.calvolia.device.Config;

public class InfoListLoader implements Disposable {
	private static InfoListLoader instance = null;
	public Object infoList = null;

	public static synchronized InfoListLoader getInstance() {
		if (instance == null) {
			instance = new InfoListLoader();
		}

		return instance;
	}

	public void loadInfoList(String tableSuffix, boolean create) {
		this.infoList = RecordStore.openTableWithColumns("INFO_LIST" + tableSuffix, create, this.infoColumns());
		CheckGroup group = new CheckGroup(Config.defaultWidth, true) {
			@Override
			public void onItemRemoved(BaseWidget2 widget) {
				InfoItem item = (InfoItem) widget;
				if (item.state4 == 0) {
					InfoCenterPage.addSelected(-1);
				}

				RecordStore.deleteById(InfoListLoader.this.infoList, item.getId2());
			}
		};
		// Reset before reading so the count reflects only the rows loaded here.
		InfoCenterPage.selectedCount = 0;
		if (this.infoList != null) {
			group.clearChildren();
		}

		InfoItem[] items = new InfoItem[RecordStore.count(this.infoList)];
		int row;
		// Android starts at the row count; other platforms start at the highest issued id, e.g.
		// nextId 5 reads rows 4 down to 1, and rows returning null use no array slot.
		if (Config.platform == "Android") {
			row = RecordStore.count(this.infoList);
		} else {
			row = RecordStore.nextId(this.infoList) - 1;
		}

		int slot = items.length - 1;
		// An empty table gives slot -1, so no rows are read and refreshCounters is not called.
		if (slot != -1) {
			// Rows are read from the last one down and filled into the array from its end
			for (; row > 0; row--) {
				try {
					Object[] values = RecordStore.readRow(this.infoList, row, this.infoColumns(), this.columnTypes());
					if (values != null) {
						items[slot] = new InfoItem();
						items[slot].fromArray(values);
						int rowId = RecordStore.getRowId(this.infoList, row);
						// A row id of -1 keeps the id that fromArray read from the id column.
						if (rowId != -1) {
							items[slot].setId(rowId);
						}

						if (items[slot].state4 == 0) {
							InfoCenterPage.addSelected(1);
						}

						items[slot].redraw();
						group.addItem(items[slot], 0, false);
						--slot;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			UiManager.getInstance().refreshCounters();
		}
	}

	/**
	 * Order must match InfoItem.toArray and fromArray positions; columnTypes is parallel to it.
	 */
	private String[] infoColumns() {
		return new String[]{"id", "Info_Sort", "state", "infoType", "caption", "recordEle", "value"};
	}

	private String[] columnTypes() {
		return new String[]{"Integer", "String", "Byte", "Byte", "String", "byte[]", "String"};
	}

	public static boolean isLoaded() {
		return instance != null;
	}

	@Override
	public void dispose() {
	}
}
