/*
 * Holds an ordered list of child elements and pushes text styling down to them: the size, font
 * color, typeface, style name and language setters each update this container, then walk its
 * direct children, treating nested Containers, TextItems and other Attributable children
 * differently. The text style handle and paint are created or received at construction and
 * replaced by setTextStyle. setContent rebuilds the children from a string through
 * ComponentBuilder, getText flattens them back to text, and getBounds merges child rectangles.
 * Removal, disposal, copying and the enter and signal events iterate over the same children list.
 */
package com.calvolia.widget;

import android.graphics.Typeface;

import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.app.AppManager;
import com.calvolia.callback.Disposable;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.StringUtil;

import java.util.ArrayList;

/**
 * Element that holds child elements and passes its font size, font color,
 * typeface and language on to them.
 */
public class Container extends StyledElement implements Disposable, Attributable {

	/**
	 * Direct children in insertion order; dispose sets this to null, and only handleEnter,
	 * onSignal and removeChild check for that before reading it.
	 */
	public ArrayList<StyledElement> children = new ArrayList<StyledElement>();
	/**
	 * sizeKey is the current size code, starting at "m"; styleName stays null until setStyleName.
	 * A null value on a nested Container is what lets applySize or setStyleName cascade into it.
	 */
	public String sizeKey = null, styleName = null;
	/** Text direction/language key handed to the text lines ("rtl" ...). */
	public String lang = null;
	/**
	 * Paint object paired with the nativeHandle text style; setFontName applies the chosen
	 * typeface to it.
	 */
	public Object nativeView;

	@Override
	public Object clone(){
		// Delegates to copyTree, so a clone gets a new children list whose entries are the
		// children's own clones.
		return copyTree();
	}

	/**
	 * Creates a container with a default text style and paint, the medium
	 * font size and the theme's font color.
	 */
	public Container() {
		nativeHandle = GraphicsUtil.createDefaultTextStyle();
		// Size code 0 matches the "m" key set below, by the same mapping applySize uses.
		GraphicsUtil.setFontSizeCode(nativeHandle, 0);
		nativeView = GraphicsUtil.createDefaultPaint();
		sizeKey = "m";
		super.fontColor = ColorTheme.fontColor;
	}

	/**
	 * Creates a container that uses the given text style and paint.
	 */
	public Container(Object nativeHandle, Object javaView) {
		this.nativeHandle = nativeHandle;
		this.nativeView = javaView;
		sizeKey = "m";
		super.fontColor = ColorTheme.fontColor;
	}

	public void addChild(StyledElement child) {
		children.add(child);
	}

	/**
	 * Frames add their trimmed tag, nested containers add their own text, and each Spacing
	 * adds a line break; any other child adds nothing.
	 */
	public String getText() {
		int l = children.size();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < l; i++) {
			StyledElement comp = children.get(i);
			if (comp instanceof Frame) {
				// Tags are trimmed and joined with no separator, so tags "  Hi " and "there" give
				// "Hithere".
				sb.append(((Frame) comp).tag.trim());
			} else if (comp instanceof Container) {
				sb.append(((Container) comp).getText());
			} else if (comp instanceof Spacing) {
				sb.append("\n");
			}
		}
		return sb.toString();
	}

	/**
	 * Rebuilds the children from the given content string.
	 */
	public void setContent(Object host, String content) {
		if (host != null) {
			applyToChildren(children, this);
		}
		// Old children are dropped before ComponentBuilder appends the new lines into this same
		// list, styled with this container's current handle, color, size key, typeface and
		// language.
		children.clear();
		ComponentBuilder.addTextLines(children, content, nativeHandle, fontColor, sizeKey, typeface, lang, null, "_self", true);
	}

	public void applyToChildren(ArrayList<StyledElement> list, Container comp) {
		int sz = list.size();
		for (int i = 0; i < sz; i++) {
			StyledElement c = list.get(i);
			if (c instanceof Container) {
				applyToChildren(((Container) c).children, (Container) c);
			}
		}
	}

	@Override
	public byte updateSize(String sizeAttr) {
		if (sizeAttr == null)
			return -1;
		if (sizeAttr.equals(sizeKey))
			return -1;
		else {
			applySize(sizeAttr);
		}
		return 1;
	}

	@Override
	public boolean applySize(String sizeAttr) {
		// The key is stored first, then the handle's font size is set and the style reapplied
		// before any child is visited.
		sizeKey = sizeAttr;
		ComponentBuilder.setFontSize(this.nativeHandle, sizeAttr);
		this.setTextStyle(this.nativeHandle, this.nativeView);
		int sz = children.size();
		for (int i = 0; i < sz; i++) {
			Object c = children.get(i);
			if (c instanceof Container) {
				// A nested Container takes the size key only when it has none of its own.
				if (((Container) c).sizeKey == null)
					((Container) c).applySize(sizeAttr);
				// Runs even when the nested container kept its own key, so its handle always gets
				// this container's numeric font size.
				GraphicsUtil.setFontSize(((Container) c).nativeHandle, 
						GraphicsUtil.getFontSizeValue(this.nativeHandle));
			} else if (c instanceof TextItem) {
				// Lowercasing means "XL" maps to code 20, and the lowercased key carries into
				// later children; an unlisted key leaves the code as it was. The code is written
				// to this container's handle, once per TextItem child.
				sizeAttr = sizeAttr.toLowerCase();
				if (sizeAttr.equals("l"))
					GraphicsUtil.setFontSizeCode(this.nativeHandle, 16);
				else if (sizeAttr.equals("m"))
					GraphicsUtil.setFontSizeCode(this.nativeHandle, 0);
				else if (sizeAttr.equals("s"))
					GraphicsUtil.setFontSizeCode(this.nativeHandle, 8);
				else if (sizeAttr.equals("xl"))
					GraphicsUtil.setFontSizeCode(this.nativeHandle, 20);
				else if (sizeAttr.equals("xxl"))
					GraphicsUtil.setFontSizeCode(this.nativeHandle, 32);
				else if (sizeAttr.equals("xxxl"))
					GraphicsUtil.setFontSizeCode(this.nativeHandle, 40);
				else if (sizeAttr.equals("xs"))
					GraphicsUtil.setFontSizeCode(this.nativeHandle, 4);
			}else if (c instanceof Attributable) {
				((Attributable) c).setTextStyle(this.nativeHandle, this.nativeView);
				((Attributable) c).applySize(sizeAttr);
				((Attributable) c).updateSize(sizeAttr);
			}
		}
		return true;
	}

	public String getSize() {
		return sizeKey;
	}

	@Override
	public void setFontColor(int fontRgba) {
		// Nested Containers only get the field set, so the color stops one level deep; other
		// Attributable children go through their own setter.
		this.fontColor = fontRgba;
		int sz = children.size();
		for (int i = 0; i < sz; i++) {
			Object c = children.get(i);
			if (c instanceof Container) {
				((Container) c).fontColor = fontRgba;
			} else if (c instanceof Attributable) {
				((Attributable) c).setFontColor(fontRgba);
			}
		}
	}
	

	/**
	 * Sets the text style and keeps a copy of the given paint.
	 */
	@Override
	public void setTextStyle(Object nTextStyle, Object j) {
        this.nativeHandle = nTextStyle;
        this.nativeView = GraphicsUtil.copyPaint(j);
		GraphicsUtil.applyTextStyle(null, this.nativeHandle, this.nativeView);
	}

	/**
	 * Ignored; this container's typeface changes only through setFontName.
	 */
	@Override
	public void setTypeface(Typeface font) {
	}

	public String getFontName() {
		return fontName;
	}

	@Override
	public void setFontName(String fontName) {
		// Nothing changes unless the name is non-empty and listed in AppManager.fontFiles.
		if (AppManager.fontFiles != null
				&& !StringUtil.isEmpty((Object) fontName)
			&& AppManager.fontFiles.contains(fontName)) {
			// The font file path is looked up by name, the typeface is loaded on first use and
			// kept in GraphicsUtil.typefaceCache, and later calls with the same name reuse the
			// cached one.
			String path = LanguageManager.languageNameCache.get(fontName);
			Typeface font;
			if (!GraphicsUtil.typefaceCache.containsKey(fontName)) {
				font = GraphicsUtil.loadTypefaceFile(path);
				GraphicsUtil.typefaceCache.put(fontName,font);
				super.typeface = font;
				this.fontName = fontName;
			} else {
				font = GraphicsUtil.typefaceCache.get(fontName);
				super.typeface = font;
				this.fontName = fontName;
			}
			// The typeface goes onto this container's paint before propagating; nested Containers
			// get typeface and fontName set directly, other Attributable children receive
			// setTypeface.
			GraphicsUtil.setPaintTypeface(font,this.nativeView);
			int sz = children.size();
			for (int i = 0; i < sz; i++) {
				Object c = children.get(i);
				if (c instanceof Container) {
					((Container)c).typeface = font;
					((Container)c).fontName = this.fontName;
					GraphicsUtil.setPaintTypeface(font, this.nativeView);
				} else if (c instanceof Attributable) {
					((Attributable) c).setTypeface(font);
				}
			}
		}
	}

	public byte setStyleName(String styleName) {
		// Returns -1 for a null or unchanged name and 0 otherwise.
		if (styleName == null)
			return -1;
		if (styleName.equals(this.styleName))
			return -1;
		else
			this.styleName = styleName;
		// The style name is read as a color string and becomes the font color; nested Containers
		// without their own styleName take it through setFontColor.
		int tfaceColor = StringUtil.parseColor(styleName);
		this.fontColor = tfaceColor;
		int sz = children.size();
		for (int i = 0; i < sz; i++) {
			Object c = children.get(i);
			if (c instanceof Container) {
				if (((Container) c).styleName == null)
					((Container) c).setFontColor(tfaceColor);
			} else if (c instanceof Attributable) {
				((Attributable) c).setFontColor(tfaceColor);
			}
		}
		return 0;
	}

	public void clearChildren(Object host) {
		if (children != null && !children.isEmpty()) {
			int l = children.size();
			// Removes from the end, one index per pass, so the loop stops once every child has
			// been visited.
			for (; l > 0; l--) {
				StyledElement comp = children.get(l - 1);
				// removeChild returns at once for a null host, leaving every child in place.
				removeChild(host, comp);
			}
		}
	}

	public void attachChild(Object host, StyledElement child) {
		child.parent = this;
		addChild(child);
	}

	public void removeChild(Object host, StyledElement child) {
		if (child == null || host == null)
			return;
		if (children == null)
			return;
		if (children.contains(child)) {
			 // Only children with an id have their nested Container lists emptied; others are
			 // removed with their subtrees intact.
			 if(child.id!=null){
				clearNested(child);
			}
			children.remove(child);
		}
	}

	/**
	 * Empties a Container subtree bottom-up, recursing into nested Containers from the last index
	 * to the first before clearing each list; other element types are ignored.
	 */
	private void clearNested(StyledElement comp) {
		if (comp instanceof Container) {
			ArrayList<StyledElement> list = ((Container) comp).children;
			int l = list.size() - 1;
			for (int i = l; i >= 0; i--) {
				Object child = list.get(i);
				if (child instanceof Container)
					clearNested((Container) child);
			}
			((Container) comp).children.clear();
		}
	}

	@Override
	public void dispose() {
		// Disposes each Disposable child, then clears and nulls the list, so a second call finds
		// null and does nothing.
		if (children == null) {
		} else {
			int sz = children.size();
			for (int i = 0; i < sz; i++) {
				Object o = children.get(i);
				if (o instanceof Disposable) {
					((Disposable) o).dispose();
				}
			}
			children.clear();
			children = null;
		}
	}

	@Override
	public boolean handleEnter(boolean repl, Page p) {
		if (children == null) {
			return repl;
		} else {
			int sz = children.size();
			for (int i = 0; i < sz; i++) {
				Object o = children.get(i);
				if (o instanceof UiElement) {
					repl = ((UiElement) o).handleEnter(repl, p);
				}
			}
			return repl;
		}
	}

	@Override
	public void onSignal(byte srcId) {
		if (children == null) {
			return;
		} else {
			int sz = children.size();
			for (int i = 0; i < sz; i++) {
				Object o = children.get(i);
				if (o instanceof UiElement) {
					((UiElement) o).onSignal(srcId);
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	public StyledElement copyTree() {
		// super.clone copies the fields; the children list is then cloned and each entry replaced
		// by that child's clone. An exception is printed and the copy built so far is returned.
		Container copy = (Container) super.clone();
		try {
			Object cloned;
			if ((cloned = this.children.clone()) instanceof ArrayList) {
				copy.children = (ArrayList<StyledElement>) cloned;
			}
			copy.nativeView = GraphicsUtil.copyPaint(this.nativeView);
			if (this.children != null) {
				int sz = this.children.size();
				for (int i = 0; i < sz; i++) {
					Object o = children.get(i);
					if (o instanceof StyledElement) {
						StyledElement child = (StyledElement) o;
						StyledElement childClone = (StyledElement) child
								.clone();
						copy.children.set(i, childClone);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return copy;
	}

	public int getFontColor() {
		return fontColor;
	}

	public Object getTextStyle() {
		return nativeHandle;
	}

	@Override
	public void applyStyleSet(BaseWindow pageTemplate) {
		// The superclass step runs first; when styleSet is then non-null, ComponentBuilder applies
		// its font settings to this container.
		super.applyStyleSet(pageTemplate);
		if (styleSet != null) {
			ComponentBuilder.applyFontStyle(styleSet, this);
		}
	}

	/**
	 * Returns {minX, minY, maxX, maxY} merged over Container, Frame and BaseWidget children: the
	 * first child seeds the minimums while the maximums start at 0. Children at [10,20,50,60] and
	 * [5,30,40,80] give [5,20,50,80]. With no children, or when child 0 is none of these types,
	 * the minimums stay 0.
	 */
	public int[] getBounds() {
		int l = children.size();
		int[] bounds = new int[4];
		int minX = 0, minY = 0, maxX = 0, maxY = 0;
		for (int i = 0; i < l; i++) {
			Object comp = children.get(i);
			if (comp instanceof Container) {
				int[] childBounds = ((Container) comp).getBounds();
				if (i == 0) {
					minX = bounds[0] = childBounds[0];
					minY = bounds[1] = childBounds[1];
				} else {
					minX = bounds[0] = Math.min(childBounds[0], minX);
					minY = bounds[1] = Math.min(childBounds[1], minY);
				}
				maxX = bounds[2] = Math.max(childBounds[2], maxX);
				maxY = bounds[3] = Math.max(childBounds[3], maxY);

			} else if (comp instanceof Frame) {
				Frame frame = ((Frame) comp);
				int[] childBounds = frame.childBounds();

				if (i == 0) {
					minX = bounds[0] = childBounds[0];
					minY = bounds[1] = childBounds[1];
				} else {
					minX = bounds[0] = Math.min(childBounds[0], minX);
					minY = bounds[1] = Math.min(childBounds[1], minY);
				}
				maxX = bounds[2] = Math.max(childBounds[2], maxX);
				maxY = bounds[3] = Math.max(childBounds[3], maxY);
			} else if (comp instanceof BaseWidget) {
				BaseWidget widget = (BaseWidget) comp;
				if (i == 0) {
					minX = bounds[0] = widget.getScreenX();
					minY = bounds[1] = widget.getScreenY();
				} else {
					minX = bounds[0] = Math.min(((BaseWidget) comp).getScreenX(), minX);
					minY = bounds[1] = Math.min(((BaseWidget) comp).getScreenY(), minY);
				}
				maxX = bounds[2] = Math.max(((BaseWidget) comp).getOuterHeight()
						+ ((BaseWidget) comp).getScreenX(), maxX);
				maxY = bounds[3] = Math.max(((BaseWidget) comp).getOuterWidth()
						+ ((BaseWidget) comp).getScreenY(), maxY);
			}
		}
		return bounds;
	}

	public String getLanguage() {
		return lang;
	}

	@Override
	public void setLanguage(String language) {
		// Nested Containers get lang set directly, so it stops one level deep; other Attributable
		// children go through setLanguage.
		this.lang = language;
		int sz = children.size();
		for (int i = 0; i < sz; i++) {
			Object c = children.get(i);
			if (c instanceof Container) {
				((Container) c).lang = this.lang;
			} else if (c instanceof Attributable) {
				((Attributable) c).setLanguage(language);
			}
		}
	}
}
