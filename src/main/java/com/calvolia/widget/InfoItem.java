/*
 * Holds one info record (numeric id, caption, state byte, type byte, text and raw record bytes) as
 * a list entry and converts it to and from storage. The record is stored either as a column array
 * (toArray, and fromArray with a non-byte[] first element) or as one packed byte array (joinTitle,
 * and fromArray with a byte[] first element). The type byte only picks the icon through setType.
 * Hover, press and redraw rerun ComponentBuilder.layoutElement and, inside a CheckGroup, restack
 * the group.
 */
package com.calvolia.widget;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class InfoItem extends ListItem2 {
	int itemId = 0;
	String sortKey = "";
	/**
	 * InfoListLoader counts an item as selected through InfoCenterPage.addSelected when this is 0.
	 */
	public byte state4 = 0;
	/**
	 * Set only by fromArray; the constructors pass their type to setType without storing it here,
	 * so it stays 0 until a record is read.
	 */
	private byte infoType = 0;
	public byte[] recordData = null;
	public byte level = 0;
	public String caption2 = LanguageManager.uncatalogLabel;

	public InfoItem(byte type) {
		super(2, 1, Config.defaultWidth);
		this.setType(type);
		this.level = 0;
	}

	public InfoItem() {
		this((byte) 0);
	}

	/**
	 * A null caption keeps the previous caption2, which starts as LanguageManager.uncatalogLabel.
	 */
	public void normalizeUrl(String caption) {
		if (caption != null) {
			this.caption2 = caption;
		}

	}

	/**
	 * Codes 1 and 4 both show the info icon, 3 the warning icon and 5 the question icon; 0 or any
	 * other code leaves the current icon unchanged.
	 */
	public void setType(byte type) {
		switch (type) {
			case 1:
				this.setIcon(Resources.iconInfo);
				break;
			case 3:
				this.setIcon(Resources.iconWarning);
				break;
			case 4:
				this.setIcon(Resources.iconInfo);
				break;
			case 5:
				this.setIcon(Resources.iconQuestion);
		}

	}

	/**
	 * A null array returns with nothing changed; on an IOException the fields read so far keep
	 * their new values and the rest keep their old ones.
	 */
	public void fromArray(Object[] values) {
		ByteArrayInputStream byteStream = null;
		DataInputStream dataStream = null;

		try {
			if (values == null) {
				return;
			}

			try {
				Object first = values[0];
				if (!(first instanceof byte[])) {
					// Column order is the one toArray writes: id, caption2, state, type, text,
					// record bytes.
					this.itemId = ((Integer) values[0]).intValue();
					this.caption2 = (String) values[1];
					this.state4 = ((Integer) values[2]).byteValue();
					this.infoType = ((Integer) values[3]).byteValue();
					this.setType(this.infoType);
					this.readByte((String) values[4]);
					this.recordData = (byte[]) values[5];
					return;
				}

				// Serialized form: the whole record is stored as one byte array
				byte[] bytes = (byte[]) values[0];
				byteStream = new ByteArrayInputStream(bytes);
				dataStream = new DataInputStream(byteStream);
				this.itemId = dataStream.readInt();
				this.caption2 = dataStream.readUTF();
				this.state4 = dataStream.readByte();
				this.infoType = dataStream.readByte();
				this.setType(this.infoType);
				this.readByte(dataStream.readUTF());
				// Everything after the fixed fields is the record data; it has no length prefix,
				// so it must stay the last field in joinTitle.
				this.recordData = new byte[dataStream.available()];
				dataStream.read(this.recordData);
			} catch (IOException e) {
				return;
			}
		} finally {
			if (byteStream != null) {
				try {
					byteStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (dataStream != null) {
				try {
					dataStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * Writes the fields in the order fromArray reads the packed form. Returns null when writing
	 * fails, for example when a string encodes to more than 65535 bytes under writeUTF.
	 */
	public byte[] joinTitle() {
		byte[] result = null;
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		DataOutputStream dataStream = null;

		try {
			dataStream = new DataOutputStream(byteStream);
			dataStream.writeInt(this.itemId);
			dataStream.writeUTF(this.caption2);
			dataStream.writeByte(this.state4);
			dataStream.writeByte(this.infoType);
			dataStream.writeUTF(this.getText2());
			dataStream.write(this.recordData);
			result = byteStream.toByteArray();
		} catch (IOException e) {
			return result;
		} finally {
			if (byteStream != null) {
				try {
					byteStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

		return result;
	}

	/**
	 * Positions match InfoListLoader's columns, so caption2 lands in Info_Sort and the text in
	 * caption; the seventh value fills the value column and fromArray never reads it.
	 */
	public Object[] toArray() {
		return new Object[]{PlatformUtil2.boxInt(this.itemId), this.caption2, PlatformUtil2.boxByte(this.state4), PlatformUtil2.boxByte(this.infoType), this.getText2(), this.recordData, ""};
	}

	public int getId2() {
		return this.itemId;
	}

	public void setId(int id) {
		this.itemId = id;
	}

	/**
	 * Maps "error" to 4, "question" to 5, "information" to 1, "warning" to 3 and any other name to
	 * 0, so an error item shows the info icon in setType.
	 */
	public static byte parseIconType(String name) {
		return (byte) (name.equals("error") ? 4 : (name.equals("question") ? 5 : (name.equals("information") ? 1 : (name.equals("warning") ? 3 : (name.equals("none") ? 0 : 0)))));
	}

	public void setRecordData(Object data) {
		this.recordData = StringUtil.toBytes(data);
	}

	@Override
	public void onHoverChanged(boolean hovered) {
		// Hover always lays out in the unfocused style; the size passed is height minus leftWidth
		// minus cellSize.
		ComponentBuilder.layoutElement(this.leftWidth, this.height - this.leftWidth - this.cellSize, false, this, this.renderContext);
		if (this.parent2 != null && this.parent2 instanceof CheckGroup) {
			((CheckGroup) this.parent2).relayoutItems();
		}

	}

	@Override
	public void onPressChanged(boolean pressed) {
		ComponentBuilder.layoutElement(this.leftWidth, this.height - this.leftWidth - this.cellSize, true, this, this.renderContext);
		if (this.parent2 != null && this.parent2 instanceof CheckGroup) {
			((CheckGroup) this.parent2).relayoutItems();
			((PagedScrollContainer) ((CheckGroup) this.parent2).parent2).setContentHeight(Config.pageGap + ((CheckGroup) this.parent2).getWidth());
		}

	}

	public void redraw() {
		// Picks the focused or unfocused layout from the current focus state.
		ComponentBuilder.layoutElement(this.leftWidth, this.height - this.leftWidth - this.cellSize, this.isFocused(), this, this.renderContext);
		if (this.parent2 != null && this.parent2 instanceof CheckGroup) {
			((CheckGroup) this.parent2).relayoutItems();
		}

	}
}
