/*
 * Gives scripts a 2D drawing context backed by a Canvas2. Prototype ids select cases that either
 * read colors or line width, or parse integer coordinates from string arguments and call the
 * matching canvas method. setCanvas must be called before the cases that use the canvas run. After
 * each call that ends normally or with a caught parse failure, a relayout of the owning
 * CenteredBox's context is queued.
 */
package com.calvolia.bridge;

import com.calvolia.widget.Canvas2;
import com.calvolia.widget.RelayoutUtil;
import com.b.a.b.JsArray;
import com.b.a.b.JsException;
import com.b.a.b.JsObject;

public class Context2D extends JsObject {
	protected final static JsObject canvasPrototype = new JsObject(JsObject.OBJECT_PROTOTYPE)
			.addNative("fillStyle", 0x41EB1, -1)
			.addNative("strokeStyle", 0x41EB3, -1)
			.addNative("lineWidth", 0x41EB5, -1)

			.addNative("clickx", 0x41EC2, -1).addNative("clicky", 0x41EC3, -1)
			.addNative("strokeRect", 0x41EB7, 4)
			.addNative("fillRect", 0x41EB8, 4)
			.addNative("clearRect", 0x41EB9, 4)

			.addNative("beginPath", 0x41EBA, 0).addNative("moveTo", 0x41EBB, 2)
			.addNative("lineTo", 0x41EBC, 2).addNative("stroke", 0x41EBD, 0)
			.addNative("closePath", 0x41EBE, 0)

			.addNative("fillText", 0x41EBF, 3)
			.addNative("drawImage", 0x41EC0, 5)
			.addNative("fill", 0x41EC1, 0);

	private Canvas2 canvas;

	private CenteredBox owner = null;

	public Context2D(CenteredBox owner) {
		super(canvasPrototype);
		this.owner = owner;
	}

	public void setCanvas(Canvas2 canvas) {
		this.canvas = canvas;
	}

	@Override
	public void evalNative(int i, JsArray v, int base, int n) {
		String s;
		int x;
		int y;
		int width;
		int height;
		try {
			switch (i) {
			case 0x41EB1:
				// Colors come back as six hex digits after #, so 255 gives #0000ff.
				v.set(base, String.format("#%06x", canvas.foregroundColor));
				break;
			case 0x41EB2:
				// Cases 0x41EB2, 0x41EB4 and 0x41EB6 take their value from base, not base + 2, and
				// hand the string to the canvas unparsed.
				canvas.readByte(v.getString(base));
				break;
			case 0x41EB3:
				v.set(base, String.format("#%06x", canvas.borderColor));
				break;
			case 0x41EB4:
				canvas.normalizeUrl(v.getString(base));
				break;
			case 0x41EB5:
				v.set(base,canvas.borderWidth);
				break;
			case 0x41EB6:
				canvas.setBorderWidth(v.getString(base));
				break;
			case 0x41EB7:
				// A non-integer string throws NumberFormatException, which is caught at the end of
				// the method, so nothing is drawn and no result is set.
				x = Integer.parseInt(v.getString(base+2));
				y = Integer.parseInt(v.getString(base+3));
				width = Integer.parseInt(v.getString(base+4));
				height = Integer.parseInt(v.getString(base+5));
				canvas.drawBorder(x, y, width, height);
				break;
			case 0x41EB8:
				x = -1;
				y = -1;
				width = -1;
				height = -1;
				// Unlike the other rectangle calls, fillRect reports 0 on success and -1 on any
				// failure, including a parse failure before drawing.
				boolean flag = true;
				try {
					x = Integer.parseInt(v.getString(base+2));
					y = Integer.parseInt(v.getString(base+3));
					width = Integer.parseInt(v.getString(base+4));
					height = Integer.parseInt(v.getString(base+5));
					canvas.fillRectangle(x, y, width, height);
				} catch (Exception e) {
					e.printStackTrace();
					flag = false;
				}
				if (flag) {
					v.set(base, 0);
				} else {
					v.set(base, -1);
				}

				break;
			case 0x41EB9:
				x = Integer.parseInt(v.getString(base + 2));
				y = Integer.parseInt(v.getString(base + 3));
				width = Integer.parseInt(v.getString(base + 4));
				height = Integer.parseInt(v.getString(base + 5));
				canvas.fillBackground(x, y, width, height);
				break;
			case 0x41EBA:
				canvas.clearPoints();
				break;
			case 0x41EBB:
				x = Integer.parseInt(v.getString(base + 2));
				y = Integer.parseInt(v.getString(base + 3));
				canvas.startSegment(x, y);
				break;
			case 0x41EBC:
				x = Integer.parseInt(v.getString(base + 2));
				y = Integer.parseInt(v.getString(base + 3));
				canvas.addPoint(x, y);
				break;
			case 0x41EBD:
				canvas.paintSegments();
				break;
			case 0x41EBE:
				canvas.closeSegment();
				break;
			case 0x41EBF: {
				s = v.getString(base + 2);
				String xStr = v.getString (base + 3);
				String yStr = v.getString (base + 4);
				x = 0;
				y = 0;
				boolean valid = true;
				// The literal string null for a coordinate means 0 rather than a parse failure.
				if ("null".equals(xStr)) {
					x = 0;
				} else {
					try {
						x = Integer.parseInt(xStr);
					} catch (Exception e) {
						x = 0;
						valid = false;
					}
				}
				if ("null".equals(yStr)) {
					y = 0;
					valid = true;
				} else {
					try {
						y = Integer.parseInt(yStr);
					} catch (Exception e) {
						y = 0;
						valid = false;
					}
				}

				if (valid) {
					canvas.drawTextAt(s, x,
							y);
				}
			}
				break;

			case 0x41EC0:
				s = v.getString(base + 2);
				x = 0;
				y = 0;
				width = 0;
				height = 0;
				try {
					x = Integer.parseInt(v.getString(base + 3));
					y = Integer.parseInt(v.getString(base + 4));
					width = Integer.parseInt(v.getString(base + 5));
					height = Integer.parseInt(v.getString(base + 6));
					canvas.drawImageFromUrl(s, x, y, width, height);
				} catch (Exception e) {
					// Any failure while parsing or drawing is rethrown as a JsException carrying
					// the value at base. This skips the relayout at the end.
					throw new JsException(v.getValue(base));

				}
				break;
			case 0x41EC1:
				canvas.paintPolylines();
				break;
			case 0x41EC2:
				// Click coordinates come back as strings, not numbers.
				v.set(base,""+ canvas.getX());
				break;
			case 0x41EC3:
				v.set(base,""+canvas.getY());
				break;
			default:
				super.evalNative(i, v, base, n);
				break;
			}

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// Queued after every case, getters included, and also after a caught parse failure.
		RelayoutUtil.addPendingRelayout(owner.context, null);
	}

	@Override
	public String toString() {
		return "[object Context2D]";
	}
}
