package com.calvolia.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.database.FileUtil;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.callback.Converter;
import com.calvolia.css.CssStyle;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.XmlHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;

/**
 * Creates render-time UI widgets from parsed HTML/XML page tags.
 */
public class ComponentBuilder {

	public static byte defaultKind = 0;

	/**
	 * Creates the component for a known HTML/XML tag; returns null for
	 * unknown tags.
	 */
	public static Object createElement(Object selectManager, String type) {
		Object component = null;
		ListItem2 container = null;
		// Tags are matched without regard to case or surrounding whitespace. A null type throws
		// here, before any branch is tried.
		type = type.toLowerCase().trim();
		if (type.equals("listitem")) {
			container = new ListItem2(1, 1, Config.screenWidth);
			container.setIconPath(container.iconPath);
			container.type = "listitem";
			component = container;

		} else if (type.equals("option")) {
			component = new MenuItem2();
			((MenuItem2) component).setDisplayMode(1);
			((MenuItem2) component).setFont(ThemeManager.getOptionStyle().getFont());
			((MenuItem2) component).type = "option";
		} else if (type.equals("checkbox")) {
			component = new ToggleField2("checkbox", (byte) 1);
			StringItem2 aTag = new StringItem2();
			aTag.normalizeUrl("checkbox");
			aTag.setLayout((byte) 1);
			((ToggleField2) component).type = "checkbox";
			Object style = GraphicsUtil.createDefaultTextStyle();
			((ToggleField2) component).setFontAndPaint(style, ((ToggleField2) component).paint);
			((ToggleField2) component).labels.add(aTag);
		} else if (type.equals("radio")) {
			// Radio uses the same "checkbox" constructor name. The two are told apart by the byte
			// mode 2 and the type field set below.
			component = new ToggleField2("checkbox", (byte) 2);
			StringItem2 aTag = new StringItem2();
			aTag.normalizeUrl("radio");
			aTag.setLayout((byte) 2);
			((ToggleField2) component).type = "radio";

			((ToggleField2) component).labels.add(aTag);
		} else if (type.equals("span") || type.equals("div")) {
			// The span, div, marquee and iframe branches all set type "span", so later code treats
			// them as the same kind of tag. Only span and div copy the page style in addition to
			// the page.
			component = new Paragraph(Config.screenWidth, 124);
			if (selectManager instanceof Page) {
				((Paragraph) component).renderContext.page = (Page) selectManager;
				((Paragraph) component).renderContext.pageStyle = ((Paragraph) component).renderContext.page.style;
			}
			((Paragraph) component).type = "span";
		} else if (type.equals("marquee")) {
			component = new MarqueeWidget(Config.screenWidth, 124);
			if (selectManager instanceof Page) {
				((MarqueeWidget) component).renderContext.page = (Page) selectManager;

			}
			((MarqueeWidget) component).type = "span";
		} else if (type.equals("iframe")) {
			component = new BasicBox(Config.screenWidth, 124);
			if (selectManager instanceof Page) {
				((BasicBox) component).renderContext.page = (Page) selectManager;
			}
			((BasicBox) component).type = "span";
		} else if (type.equals("listbox")) {
			component = new CheckGroup(Config.unitSize * 30);
			((CheckGroup) component).type = "listbox";
		} else if (type.equals("textarea")) {
			component = new TextInputField("", "", 50,
					false, Config.screenWidth, false, null, true);
			((TextInputField) component).lineCount = 3;
			((TextInputField) component).type = "textarea";
		} else if (type.equals("select")) {
			component = new SelectBox(0, 0, Config.unitSize * 30, 20);
			((SelectBox) component).createMenu();

			((SelectBox) component).type = "select";
		} else if (type.equals("input")) {
			component = new InputField(Config.unitSize * 30);
			((InputField) component).type = "text";
		} else if (type.equals("a")) {
			component = new Frame();
			((Frame) component).kind = 1;
			((Frame) component).type = "a";
			((Frame) component)
					.setFontAndPaint(((Frame) component).font, GraphicsUtil
							.createDefaultPaint());
			((Frame) component).setUrl("");

			((Frame) component).setTextColor(ColorTheme.aNormalFontColor);
		} else if (type.equals("font")) {
			component = new Container();
			((Container) component).type = "font";
		} else if (type.equals("strong")) {
			Object style = GraphicsUtil.createDefaultTextStyle();
			Paint paint = GraphicsUtil.createDefaultPaint();
			// The strong, i, u and d branches differ only in the style flag: 1, 2, 4 or 8. The
			// font size code is carried over from the default text style.
			component = new Container(GraphicsUtil.createTextStyle(0,
					1, GraphicsUtil
							.getFontSizeCode(style)), paint);
			((Container) component).type = "strong";
		} else if (type.equals("i")) {
			Object style = GraphicsUtil.createDefaultTextStyle();
			Paint paint = GraphicsUtil.createDefaultPaint();
			component = new Container(GraphicsUtil.createTextStyle(0,
					2, GraphicsUtil
							.getFontSizeCode(style)), paint);
			((Container) component).type = "i";
		} else if (type.equals("u")) {
			Object style = GraphicsUtil.createDefaultTextStyle();
			Paint paint = GraphicsUtil.createDefaultPaint();
			component = new Container(GraphicsUtil.createTextStyle(0,
					4, GraphicsUtil
							.getFontSizeCode(style)), paint);
			((Container) component).type = "u";
		} else if (type.equals("d")) {
			Object style = GraphicsUtil.createDefaultTextStyle();
			Paint paint = GraphicsUtil.createDefaultPaint();
			component = new Container(GraphicsUtil.createTextStyle(0,
					8, GraphicsUtil
							.getFontSizeCode(style)), paint);
			((Container) component).type = "d";
		} else if (type.equals("img")) {
			component = new ValueField();
			((ValueField) component).type = "img";

		}
		else if (type.equals("fileset")) {
			component = new AttachmentPage(Config.screenWidth);
			((AttachmentPage) component).type = "fileset";
		} else if (type.equals("fileitem")) {
			component = new NavItem(1);
			((NavItem) component).type = "fileitem";
		} else if (type.equals("br")) {
			component = new DefaultLayout();
			((DefaultLayout) component).type = "br";
		} else if (type.equals("hr")) {
			component = new NumberField();
			((NumberField) component).type = "hr";
		}else if(type.equals("listcell")){
			// The cast to BaseWindow throws a ClassCastException if the caller passes anything
			// else. The same applies to tab, tree and combotree.
			component = new ListCell(0,0);
			((ListCell)component).init((BaseWindow)selectManager,0);
			((ListCell)component).setRowHeight(Config.unitSize * 12);
			((ListCell)component).contentBox = new Paragraph(100,100);
			((ListCell)component).layoutParts();
			((ListCell)component).setSelectedValue("false");
			((ListCell)component).type ="listcell";
		}
		else if (type.equals("tabitem")) {
			component = new TabBarButton(0, 0);

		} else if (type.equals("tab")) {
			component = new TabBar(0, 0);
			((TabBar) component).configureLabels((BaseWindow) selectManager);
		} else if (type.equals("wheel")) {
			component = new ListLayout(0, 0);
		} else if (type.equals("list")) {
			component = new ListPanel(0);

		} else if (type.equals("bgsound")) {
			// The row count is read before the adapter call so the anonymous converter can capture
			// it as a final local. The converter returns its input unchanged.
			final int rows = PlatformUtil2.getRowCount();
			component = PlatformUtil2.callJsAdapter(new Converter() {
				@Override
				public Object convert(Object source) {
					return source;
				}
			}, "", 1, rows,
					"");
		} else if (type.equals("tree")) {
			TreeView root = createTreeRoot((BaseWindow) selectManager);
			component = new FormItem(300, 0, root);
		} else if (type.equals("treeitem")) {
			component = createTreeItem();
		} else if (type.equals("combotree")) {
			component = createComboTree((BaseWindow) selectManager);
		} else if (type.equals("item")) {
			component = new ListItem2(1, 2, Config.screenWidth);
			((ListItem2) component).itemStyle = 6;
			((ListItem2) component).setIcon(null);
		} else if (type.equals("grid")) {
			component = new GridPanel(0, 0);
			((GridPanel) component).setColumns("4");
		} else if (type.equals("date_time")) {
			component = new DateTimeField((byte) 0, (byte) -1);
			// The date field can be absent. In that case the DateTimeField is returned without the
			// picker setup.
			if (((DateTimeField) component).getDateField() != null) {
				DateTimeComponent temp = ((DateTimeField) component)
						.getDateField();
				temp.type = "datetime";
				temp.owner = "date";

				temp.loadFromAttributes(null);
				temp.showPicker();
				temp.setThemeSource(((DateTimeField) component).styleSource);
			}
		} else if (type.equals("contextmenu")) {
			component = new ScalablePanel(ScalablePanel.defaultWidth,
					ScalablePanel.defaultHeight);
		} else if (type.equals("seekbar")) {
			component = new SeekBar2(Config.screenWidth,
					0);
			((SeekBar2) component).setBeginText("0%");
			((SeekBar2) component).setMaxText("100%");
			((SeekBar2) component).readByte("0%");
			((SeekBar2) component).setValue("0%");
		} else if (type.equals("phonebook")) {
			component = new PhoneBookComponent();
		} else if (type.equals("dial")) {
			component = new BackgroundLayout();
			setBackgroundMode((Container2) component,
					LanguageManager.stretchingKey);

		} else if (type.equals("pdr")) {
			component = new PdrComponent(0, 0);

		}
		// Null for any tag not listed above.
		return component;
	}

    /**
     * Creates a tree view holding a single root node.
     *
     * @param selectionWin the window that owns the tree
     * @return the new tree view
     */
    public static TreeView createTreeRoot(BaseWindow selectionWin) {
        TreeView root = null;
        TreeNode rootNode = new TreeNode();
        root = new TreeView(Config.screenWidth,
                0, selectionWin);
        // The root is configured before replaceRoot installs it. The depth limit of 2 leaves room
        // for the depth-1 nodes that createTreeItem makes.
        root.setIncludeChildren(false);
        root.setExpanded(false);
        root.multiSelect = true;

        rootNode.setDepth(0);
        rootNode.setOwner(root);
        rootNode.id = "root";
        root.maxDepth=2;

        root.replaceRoot(rootNode);
        return root;
    }

    /**
     * Creates an empty first-level tree node.
     *
     * @return the new tree node
     */
    public static TreeNode createTreeItem() {
	TreeNode child = new TreeNode();
	child.setText(StringUtil.createText(""));
	child.setDepth(1);
	child.layoutHeight(child.getHeight());
	child.setFont(ThemeManager.getTreeItemStyle()
		.getFont());
	// The vertical padding centers text of the size-code-16 style within the node's laid-out
	// height. If that text is taller than the node, the padding becomes negative.
	child.paddingLeft3 = (child.height - GraphicsUtil.getFontSize(GraphicsUtil.createTextStyle(0, 0, 16))) / 2;
	child.content = "";
	return child;
    }

    /**
     * Every step runs inside the posted callback, not on the calling thread. Synchronization only
     * covers posting the callback.
     */
    public static synchronized void showContextMenu(final ScalablePanel menu, final Object componentHint, final String displayValue, final Boolean colsGrow) {

        PlatformUtil2.postCallbackWhat2(new Converter(){
            @Override
            public Object convert(Object source) {
                // The right shift binds after the subtraction, so this is half the leftover width.
                // For example, a 480-wide screen and a 300-wide menu give dx = 90.
                int dx = Config.screenWidth - menu.width >> 1;
                int dy = Config.screenHeight - menu.height >> 1;
                DialogPanel optionsDialog = new DialogPanel(null, dx, dy, menu.width, menu.height, "msc");
                optionsDialog.layoutFlags = 3;
                // With colsGrow false, the dialog cannot be cancelled and the background is not
                // dimmed. A null colsGrow throws when the callback runs.
                if (colsGrow.booleanValue()) {
                    optionsDialog.cancelable = true;
                } else {
                    optionsDialog.cancelable = false;
                    optionsDialog.dimBackground = false;
                }
                optionsDialog.animated = false;
                // Any open popup is closed before the new dialog is positioned and shown.
                PopupManager.closeAll();
                optionsDialog.reset();
                menu.setInDialog(true);
                optionsDialog.contentPanel = menu;
                optionsDialog.positionNear(componentHint, menu.collapsed, displayValue);
                optionsDialog.setFlags(true, false);
                optionsDialog.updateFocus(menu);
                // A collapsed menu is shown as a popup view. Otherwise it goes through
                // DialogManager after any current dialog is dismissed.
                if (menu.collapsed) {
                    GraphicsUtil.prepareDialog();
                    if (optionsDialog != null) {
                    	Logger2.logWithLevel("UITools", "xyz In UITools.showContextMenuDialog() call DHCanvas.showDilog( "
                                                        + optionsDialog.hashCode() + " ) 111", "D");
                    } else {
                    	Logger2.logWithLevel("UITools", "xyz In UITools.showContextMenuDialog() call DHCanvas.showDilog is failed because selectWin is null 111 ", "E");
                    }

                    GraphicsUtil.showPopupView(optionsDialog);
                } else {
                    if (menu.updateVerticalSlack()) {
                    	DialogManager.dismissCurrent();
                    }
                    if (!menu.getScrollable()) {
                        if (optionsDialog.getContainer() != null) {
                            optionsDialog.getContainer().lineCount = 2;
                        }
                    }
                    if (optionsDialog != null) {
                    	Logger2.logWithLevel("UITools", "xyz In UITools.showContextMenuDialog() call UI_Layer_Dialog.showDilog( "
                                                        + optionsDialog.hashCode() + " ) 222", "D");
                    } else {
                    	Logger2.logWithLevel("UITools", "xyz In UITools.showContextMenuDialog() call UI_Layer_Dialog.showDilog is failed because selectWin is null 222 ", "E");
                    }

                    DialogManager.showDialog(optionsDialog);
                }
                return null;
            }}, null);

    }

    public static TreeComboBox createComboTree(BaseWindow selectionWin) {
        TreeComboBox comboTree = new TreeComboBox("", (byte) 6, Config.screenWidth);
        TreeView tree = createTreeRoot(selectionWin);
        // Combo trees reuse createTreeRoot but allow only one selection, unlike a plain tree.
        tree.multiSelect = false;
        comboTree.treeEditor = new FormItem(Config.screenWidth, 0, tree);
        comboTree.tree = comboTree.treeEditor.getModel();
        return comboTree;
    }

    public static void applyFontStyle(CssStyle fontStyle, Attributable param) {

        // Only a null target is tolerated. A null fontStyle throws on the first lookup.
        if (null == param) {
            return;
        }

        String tmp = fontStyle.getProperty("font-size");
        if (null != tmp) {
            param.setFontSizeText(tmp);
        }
        tmp = fontStyle.getProperty("color");
        if (null != tmp) {
            param.setColor(StringUtil.parseColor(tmp));
        }

        tmp = fontStyle.getProperty("font-family");
        if (null != tmp) {
            param.setFontFamily(tmp);
        }
        tmp = fontStyle.getProperty("line-height");
        if (null != tmp) {
            param.setLineHeight(tmp);
        }

    }

    /**
     * Sets the font size of the given font object.
     * 
     * @param font
     *            The font to change
     * @param sizeValue
     *            The size, in pixels ("12px") or as a size name ("xs" to "xxxl")
     */
    static public void setFontSize(Object font, String sizeValue) {

        if (sizeValue == null) return;
        if (font == null) return;

        sizeValue = sizeValue.toLowerCase();
        // Matching uses the lowercased value, so "12PX" is accepted. The number before "px" is
        // parsed with the font's current size passed as the fallback.
        if (sizeValue.endsWith("px")) {
            GraphicsUtil.setFontSize(font,(StringUtil.parseSize(sizeValue.substring(0, sizeValue.length() - 2), GraphicsUtil.getFontSizeValue(font))));
            GraphicsUtil.setFontFlag(font,true);
        } else if (sizeValue.equals("l")) {
        	GraphicsUtil.setFontSizeCode(font,16);
        	GraphicsUtil.setFontFlag(font,true);
        } else if (sizeValue.equals("m")) {
        	GraphicsUtil.setFontSizeCode(font,0);
        	GraphicsUtil.setFontFlag(font,true);
        } else if (sizeValue.equals("s")) {
            GraphicsUtil.setFontSizeCode(font, 8);
            GraphicsUtil.setFontFlag(font,true);
        } else if (sizeValue.equals("xl")) {
        	GraphicsUtil.setFontSizeCode(font,20);
        	GraphicsUtil.setFontFlag(font,true);
        } else if (sizeValue.equals("xxl")) {
        	GraphicsUtil.setFontSizeCode(font,32);
        	GraphicsUtil.setFontFlag(font,true);
        } else if (sizeValue.equals("xxxl")) {
        	GraphicsUtil.setFontSizeCode(font,40);
        	GraphicsUtil.setFontFlag(font,true);
        } else if (sizeValue.equals("xs")) {
            GraphicsUtil.setFontSizeCode(font, 4);
            GraphicsUtil.setFontFlag(font,true);
        } else {
        	// Any other value goes to the size parser, and the font flag is left unchanged.
        	GraphicsUtil.setFontSize(font,(StringUtil.parseSize(sizeValue, GraphicsUtil.getFontSizeValue(font))));
        }
    }
    static public boolean isWithinBounds(Object g, BaseWidget c) {
        boolean returnValue = false;
        // A null widget counts as within bounds, so callers will always treat it as visible.
        if (null != c) {
            returnValue = GraphicsUtil.clipIntersects(
            		g,(c.getScreenX()), (c.getScreenY()),
                    c.getHeight(), c.getWidth());
        } else {
            returnValue = true;
        }
        return returnValue;
    }
    static public SeekBar2 createSeekBar(Object domElement, int maxWidth,
            BaseWindow bwin, StyledElement p) {
        String width = XmlHelper.getAttrOr(domElement, "width", "");
        SeekBar2 sb1 = new SeekBar2(maxWidth, 20);
        sb1.parent=p;
        parseWidth(width, sb1);
        // enable
        String enable = XmlHelper.getAttrOr(domElement, "enable", "true");
        // An empty or blank "enable" attribute falls back to enabled.
        sb1.setEnabled2(PlatformUtil2.parseBool(enable.trim()
                .equals("") ? "true" : enable, true));
        // fixheight
        sb1.setShowAll(Boolean.parseBoolean(XmlHelper.getAttrOr(domElement,
                "fixheight", "false")));
        // showpercentage
        sb1.setMode(XmlHelper.getAttrOr(domElement,
                "showpercentage", "none"));
        sb1.setValueText(XmlHelper.getAttr(domElement, "prompt_left"));
        sb1.setExtraText(XmlHelper.getAttr(domElement, "prompt_right"));

        // minvalue maxvalue
        String minvalue = XmlHelper.getAttrOr(domElement, "minvalue", "0%");
        String maxvalue = XmlHelper.getAttrOr(domElement, "maxvalue", "100%");
        sb1.setBeginText(XmlHelper.getAttrOr(domElement, "begin", "0%"));
        sb1.setMaxText(XmlHelper.getAttrOr(domElement, "end", "100%"));
        sb1
                .readByte(XmlHelper.getAttrOr(domElement,
                        "value", minvalue));
        String name = XmlHelper.getAttr(domElement, "name");
        sb1.onEvent(name);
        // Min and max are applied only when they end in "%". Anything without the suffix keeps the
        // seek bar's own limits. A non-numeric value before the "%" throws a
        // NumberFormatException.
        if (minvalue.endsWith("%")) {
            sb1.setMinValue(Integer.parseInt(minvalue.substring(0, minvalue
                    .length() - 1)));
        }
        if (maxvalue.endsWith("%")) {
            sb1.setMaxValue(Integer.parseInt(maxvalue.substring(0, maxvalue
                    .length() - 1)));
        }
        sb1.applyAttributes(domElement, bwin);
        ComponentBuilder.bindEvents(sb1, domElement);
        return sb1;
    }
    public static String readUtf8Text(InputStream stream) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] contents = new byte[10240];
			int bytesRead = 0;
			while (true) {
				// Reading stops at the first call that returns 0 or -1. The whole stream is
				// buffered in memory before decoding.
				bytesRead = stream.read(contents);
				if (bytesRead > 0) {
					baos.write(contents, 0, bytesRead);
				} else {
					break;
				}
			}
			contents = baos.toByteArray();
			baos.close();
			byte[] contentsNew = null;
			// Strip a UTF-8 byte order mark (BOM) if present
			if (null != contents && contents.length >= 3 && contents[0] == -17
					&& contents[1] == -69 && contents[2] == -65) {
				contentsNew = new byte[contents.length - 3];
				System.arraycopy(contents, 3, contentsNew, 0,
						contentsNew.length);
			}
			if (null == contentsNew) {
				contentsNew = contents;
			}
			// Returns null only on an IOException. An empty stream produces an empty string.
			return new String(contentsNew, "utf-8");
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public static boolean isFormControl(StyledElement c) {
		return (c instanceof DateTimeField) || (c instanceof ListItem2)
				|| (c instanceof SelectBox) || (c instanceof MenuItem2)
				|| (c instanceof HiddenInput) || (c instanceof InputField)
				|| (c instanceof TextInputField)
				|| (c instanceof TextItem) || (c instanceof SeekBar2)
				|| (c instanceof TreeNode)
				|| (c instanceof ToggleField2);
	}
	public static Bitmap loadScaledBitmap(int thumbnailWidth,
			int thumbnailHeight, String imageUrl) {
		Bitmap bitmap = null;
		try {
			// An empty path, or a path to a file that does not exist, returns null without
			// touching the file system further.
			if (StringUtil.isEmpty((Object) imageUrl)) {
				return null;
			}
			if (FileUtil.exists(imageUrl)) {
				File imgFile = new File(imageUrl);
				// The size is in KB, using integer division before the widening to float. A file
				// of 1,048,575 bytes reads as 1023, and anything up to 1024 KB passes the check
				// below.
				float length = imgFile.length() / 1024;
				// A positive thumbnail width turns on the size limit, sampling and JPEG
				// recompression. Otherwise the file is decoded at full size.
				if (thumbnailWidth > 0) {
					// Files larger than 1 MB are not loaded as thumbnails
					if (length > 1024) {
						return null;
					}
					final BitmapFactory.Options options = new BitmapFactory.Options();
					// This first decode reads only the image dimensions and allocates no pixels.
					// That lets the sample size be chosen before the real decode.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(imageUrl, options);
					final int width = options.outWidth;
					final int height = options.outHeight;
					double be = 1.0;
					// Only the longer side is measured against its own target. Landscape images
					// are scaled by width, and portrait or square images by height.
					if (width > height) {
						be = (double) width / (double) thumbnailWidth;
					} else {
						be = (double) height / (double) thumbnailHeight;
					}
					BigDecimal forZhengshu = new BigDecimal(be);
					be = forZhengshu.setScale(0, BigDecimal.ROUND_HALF_UP)
							.doubleValue();
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// The sample size is the rounded ratio of the longer side to its target plus
					// one, so the decoded bitmap always comes out smaller than the target. For
					// example, a 2000x1000 image with a target width of 500 gives a ratio of 4.0
					// and a sample size of 5. A ratio of 0.4 rounds to 0 and still gives 1,
					// meaning full size.
					opts.inSampleSize = ((int) be) + 1;

					opts.inJustDecodeBounds = false;
					opts.outHeight = thumbnailHeight;
					opts.outWidth = thumbnailWidth;
					Bitmap image = BitmapFactory.decodeFile(imageUrl, opts);
					return compressToJpeg(image);
				}
				return BitmapFactory.decodeFile(imageUrl);
			}
			return null;

		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return bitmap;
	}
    public static Bitmap compressToJpeg(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 100;

		// Lower the JPEG quality until the result is at most 60 KB
		while (baos.toByteArray().length / 1024 > 60) {
			baos.reset();
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 10;
		}

		ByteArrayInputStream isBm = new ByteArrayInputStream(
				baos.toByteArray());
		// The bitmap is decoded back from the compressed bytes, so the caller gets an image
		// carrying the JPEG artifacts of the last pass.
		return BitmapFactory.decodeStream(isBm, null, null);
	}
}
