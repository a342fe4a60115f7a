/*
 * Exposes a widget element to the script engine as a script object. A shared prototype maps script
 * property and method names to numeric ids, and evalNative dispatches each id to the bound
 * StyledElement. A read writes its value into the result array at argName. A write takes the new
 * value from that same slot and applies it to whichever widget subtype the element is. A method
 * call reads its arguments from argName + 2 onward. Ids not handled here fall through to
 * ElementBridge, and the CenteredBox stored in document supplies the context used by tree, child
 * and style updates.
 */
package com.calvolia.bridge;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.database.FileUtil;
import com.calvolia.adapter.dhs.DHS_DataSet;
import com.calvolia.adapter.ui.MusicPlayer;
import com.calvolia.adapter.ui.androidLayout.BaseTouchLayout;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.callback.ValueLookup;
import com.calvolia.engine.StreamUtils;
import com.calvolia.engine.StringUtil;
import com.calvolia.widget.AttachmentPage;
import com.calvolia.widget.BackgroundLayout;
import com.calvolia.widget.BaseWidget;
import com.calvolia.widget.BaseWindow;
import com.calvolia.widget.Command;
import com.calvolia.widget.TextItem;
import com.calvolia.widget.CheckGroup;
import com.calvolia.widget.ComponentBuilder;
import com.calvolia.widget.Container;
import com.calvolia.widget.DateTimeComponent;
import com.calvolia.widget.DateTimeField;
import com.calvolia.widget.FavoritePage;
import com.calvolia.widget.NavItem;
import com.calvolia.widget.InputField;
import com.calvolia.widget.ListCell;
import com.calvolia.widget.ListItem;
import com.calvolia.widget.ListLayout;
import com.calvolia.widget.Page;
import com.calvolia.widget.PageView;
import com.calvolia.widget.PagedScrollContainer;
import com.calvolia.widget.Paragraph;
import com.calvolia.widget.PdrComponent;
import com.calvolia.widget.PhoneBookComponent;
import com.calvolia.widget.RelayoutUtil;
import com.calvolia.widget.SeekBar2;
import com.calvolia.widget.SelectBox;
import com.calvolia.widget.StyledElement;
import com.calvolia.widget.TabBar;
import com.calvolia.widget.TabBarButton;
import com.calvolia.widget.TextInputField;
import com.calvolia.widget.TreeComboBox;
import com.calvolia.widget.TreeNode;
import com.calvolia.widget.ValueField;
import com.calvolia.widget.XmlDocument;

import java.io.InputStream;

import lombok.SneakyThrows;

public class OverlayWrapper extends ElementBridge {
	/**
	 * Properties are registered with -1 as the last argument, and methods with their argument
	 * count. For example, scrollTo is registered with 2, and its case reads argName + 2 and
	 * argName + 3. Aliases share one id, so appendChild/add, line/rows and readonly/readOnly reach
	 * the same case. Registered ids that evalNative does not switch on, such as 70017 for
	 * appendChild, reach ElementBridge through the default branch.
	 */
	public static final com.b.a.b.JsObject prototype = new com.b.a.b.JsObject(com.b.a.b.JsObject.OBJECT_PROTOTYPE)
			.addNative("onchange", 75001, -1)
			.addNative("onblur", 75003, -1)
			.addNative("onfocus", 75005, -1)
			.addNative("onclick", 75007, -1)
			.addNative("ondelete", 75009, -1)
			.addNative("onEnterClick", 75055, -1)
			.addNative("onLongClick", 75030, -1)
			.addNative("onkeydown", 75020, -1)
			.addNative("onkeyup", 75022, -1)
			.addNative("onkeypress", 75024, -1)
			.addNative("onPageChanged", 75049, -1)
			.addNative("ontouchmoveleft", 75119, -1)
			.addNative("ontransend", 75080, -1)
			.addNative("shouldShowAppFrame", 75127, -1)
			.addNative("appendChild", 70017, 1)
			.addNative("add", 70017, 1)
			.addNative("focus", 70101, 0)
			.addNative("getFocusItem", 70030, 0)
			.addNative("getItem", 75043, 1)
			.addNative("remove", 70090, 1)
			.addNative("clear", 70089, 0)
			.addNative("getContext", 70116, 1)
			.addNative("getCheckedCells", 70123, 0)
			.addNative("deleteMode", 70124, 1)
			.addNative("endpulltorefresh", 75017, 1)
			.addNative("endpushtorefresh", 75065, 1)
			.addNative("runpulltorefresh", 75084, 1)
			.addNative("runpushtorefresh", 75085, 1)
			.addNative("play", 75041, 0)
			.addNative("stop", 75042, 0)
			.addNative("scrollTo", 75044, 2)
			.addNative("pageUp", 75047, 0)
			.addNative("pageDown", 75048, 0)
			.addNative("refresh", 75071, 0)
			.addNative("evalJs", 75073, 1)
			.addNative("evalJsFile", 75075, 1)
			.addNative("select", 75076, 1)
			.addNative("datetime", 75077, 1)
			.addNative("startTrans", 75078, 0)
			.addNative("endTrans", 75079, 0)
			.addNative("setDisplayPage", 75129, 2)
			.addNative("align", 70059, -1)
			.addNative("animation", 70146, -1)
			.addNative("arrow", 70126, -1)
			.addNative("alt", 70202, -1)
			.addNative("background", 70041, -1)
			.addNative("background_focus", 70108, -1)
			.addNative("background_down", 70110, -1)
			.addNative("backgroundalign", 70063, -1)
			.addNative("badgenumber", 70136, -1)
			.addNative("bgcolor", 70043, -1)
			.addNative("border", 70112, -1)
			.addNative("bordercolor", 70114, -1)
			.addNative("cache", 75013, -1)
			.addNative("caption", 70005, -1)
			.addNative("checked", 70018, -1)
			.addNative("commonphrase", 70083, -1)
			.addNative("color", 70031, -1)
			.addNative("class", 70144, -1)
			.addNative("clickX", 70117, -1)
			.addNative("clickY", 70118, -1)
			.addNative("checkbox", 70128, -1)
			.addNative("childNodes", 75018, -1)
			.addNative("cutline", 70152, -1)
			.addNative("cutlineColor", 75045, -1)
			.addNative("clientWidth", 70172, -1)
			.addNative("clientHeight", 70174, -1)
			.addNative("compress_rate", 70186, -1)
			.addNative("currentID", 70188, -1)
			.addNative("comments1", 70190, -1)
			.addNative("comments2", 70192, -1)
			.addNative("comments3", 70194, -1)
			.addNative("describe", 70196, -1)
			.addNative("desp", 75011, -1)
			.addNative("digest", 70099, -1)
			.addNative("dock", 70065, -1)
			.addNative("displayPage", 75032, -1)
			.addNative("disabled", 75051, -1)
			.addNative("dataset", 75082, -1)
			.addNative("enable_audio", 70071, -1)
			.addNative("enable_download", 70077, -1)
			.addNative("enable_open", 70079, -1)
			.addNative("enable_photography", 70069, -1)
			.addNative("enable_preview", 70075, -1)
			.addNative("enable_video", 70073, -1)
			.addNative("enable", 70026, -1)
			.addNative("enableadd", 70067, -1)
			.addNative("enabledel", 70024, -1)
			.addNative("endyear", 70162, -1)
			.addNative("ellipsis", 75107, -1)
			.addNative("filetype", 70020, -1)
			.addNative("format", 70051, -1)
			.addNative("focusindex", 75015, -1)
			.addNative("groupbarbgcolor", 75113, -1)
			.addNative("height", 70039, -1)
			.addNative("href", 70011, -1)
			.addNative("hrefLocation", 70022, -1)
			.addNative("offsetHeight", 75125, -1)
			.addNative("icon", 70091, -1)
			.addNative("icon_down", 75037, -1)
			.addNative("icon_focus", 75039, -1)
			.addNative("id", 70015, -1)
			.addNative("innerMSC", 70035, -1)
			.addNative("items", 70028, -1)
			.addNative("invert", 70140, -1)
			.addNative("verticalalign", 70154, -1)
			.addNative("input", 75057, 1)
			.addNative("indicatorsrc", 75094, -1)
			.addNative("indexbarcolor", 75115, -1)
			.addNative("lefticon", 70134, -1)
			.addNative("lefticonsize", 75086, -1)
			.addNative("line", 70081, -1)
			.addNative("rows", 70081, -1)
			.addNative("listcells", 70132, -1)
			.addNative("loop", 70119, -1)
			.addNative("left", 75066, -1)
			.addNative("lockMove", 75130, -1)
			.addNative("mode", 70085, -1)
			.addNative("minposition", 75090, -1)
			.addNative("maxposition", 75092, -1)
			.addNative("name", 70047, -1)
			.addNative("namecolor", 75121, -1)
			.addNative("options", 70055, -1)
			.addNative("onpulltorefresh", 75026, -1)
			.addNative("onpushtorefresh", 75061, -1)
			.addNative("offsetHeight", 70164, -1)
			.addNative("offsetWidth", 70166, -1)
			.addNative("offsetLeft", 70168, -1)
			.addNative("offsetTop", 70170, -1)
			.addNative("prefetch", 70142, -1)
			.addNative("pulltorefresh", 75028, -1)
			.addNative("pushtorefresh", 75063, -1)
			.addNative("pageCount", 75053, -1)
			.addNative("prompt_left", 70198, -1)
			.addNative("prompt_right", 70200, -1)
			.addNative("parameter", 75132, -1)
			.addNative("readonly", 70049, -1)
			.addNative("readOnly", 70049, -1)
			.addNative("righticon", 70138, -1)
			.addNative("righticonsize", 75088, -1)
			.addNative("rotatetime", 75096, -1)
			.addNative("rotatemode", 75098, -1)
			.addNative("rotateX", 75100, -1)
			.addNative("rotateY", 75102, -1)
			.addNative("selected", 70057, -1)
			.addNative("selectedIndex", 70087, -1)
			.addNative("selectedItems", 70102, -1)
			.addNative("size", 70033, -1)
			.addNative("sndcaption", 70093, -1)
			.addNative("src", 70013, -1)
			.addNative("src_focus", 70104, -1)
			.addNative("src_down", 70106, -1)
			.addNative("style", 70150, -1)
			.addNative("subcaption", 70095, -1)
			.addNative("subcaptionwidth", 70097, -1)
			.addNative("startyear", 70160, -1)
			.addNative("scrollWidth", 70176, -1)
			.addNative("scrollHeight", 70178, -1)
			.addNative("scrollLeft", 70180, -1)
			.addNative("scrollTop", 70182, -1)
			.addNative("showpercentage", 70184, -1)
			.addNative("sequence", 75104, -1)
			.addNative("startRotate", 75106, 0)
			.addNative("selectedcolor", 75111, 1)
			.addNative("selfadapt", 75117, -1)
			.addNative("tabitems", 70148, -1)
			.addNative("target", 70045, -1)
			.addNative("text", 70003, -1)
			.addNative("type", 70001, -1)
			.addNative("treeitems", 70156, -1)
			.addNative("childurl", 70158, -1)
			.addNative("top", 75068, -1)
			.addNative("currentY", 75123, -1)
			.addNative("url", 75035, -1)
			.addNative("loadingbgcolor", 75059, -1)
			.addNative("valign", 70061, -1)
			.addNative("value", 70007, -1)
			.addNative("visible", 70009, -1)
			.addNative("volume", 70121, -1)
			.addNative("width", 70037, -1)
			.addNative("writeable", 70053, -1);

	/**
	 * Creates a wrapper with no element. Until element is set, evalNative returns at once for
	 * every id, including ids the superclass would handle.
	 */
	public OverlayWrapper(CenteredBox document) {
		super(prototype);
		this.document = document;
	}

	/** The script object of a widget element (StyledElement.getWrapper). */
	public OverlayWrapper(CenteredBox document, StyledElement element) {
		// Chaining through the document-only constructor installs the shared prototype and the
		// document before the element is bound.
		this(document);
		this.element = element;
	}

	@Override
	@SneakyThrows
	public void evalNative(int id, com.b.a.b.JsArray ret, int argName, int ctx) {
		// With no bound element, ret is left untouched, and neither the superclass nor
		// applyRelayout is reached.
		if (element == null) {
			return;
		}
		// Getters use the id registered in the prototype; the matching setter is that id + 1.
		switch (id) {
		// Reads openable from a NavItem or useDefaultVideo from an AttachmentPage; any other
		// element reports false.
		case 70079:
			ret.set(argName, element instanceof NavItem ? ((NavItem) element).openable
					: element instanceof AttachmentPage ? ((AttachmentPage) element).useDefaultVideo : false);
			break;
		// Writing enable_open on a NavItem also sets its checked flag. On an AttachmentPage, the
		// panel is refreshed after the flag changes.
		case 70080: {
			boolean enableOpen = ret.getBoolean(argName);
			if (element instanceof NavItem) {
				NavItem attachment = (NavItem) element;
				attachment.openable = enableOpen;
				attachment.checked = true;
				break;
			}
			if (element instanceof AttachmentPage) {
				AttachmentPage panel = (AttachmentPage) element;
				panel.useDefaultVideo = enableOpen;
				panel.refresh();
				break;
			}
			break;
		}
		// line and rows share this id. A TextInputField reports its lineCount field and a
		// Paragraph reports its getLine() text; other elements leave ret unchanged.
		case 70081:
			if (element instanceof TextInputField) {
				ret.set(argName, ((TextInputField) element).lineCount);
				break;
			}
			if (element instanceof Paragraph) {
				ret.set(argName, ((Paragraph) element).getLine());
				break;
			}
			break;
		// rows is parsed with 3 as the fallback, but only TextInputField uses it, passing the
		// result of updateLineCount to applyRelayout. A Paragraph compares raw strings instead: if
		// getLine() is "2" and the new value is "4", it stores "4" via setState and relayouts with
		// 1. An equal value or a null current line falls through to the closing relayout.
		case 70082: {
			String value1 = ret.getString(argName);
			int rows = StringUtil.toInt(value1, 3);
			if (element instanceof TextInputField) {
				applyRelayout(((TextInputField) element).updateLineCount(rows));
				return;
			}
			if (element instanceof Paragraph) {
				String oldRows = ((Paragraph) element).getLine();
				if (oldRows != null && !oldRows.equals(value1)) {
					((Paragraph) element).setState(value1);
					applyRelayout((byte) 1);
					return;
				}
			}
			break;
		}
		// commonphrase reads the TextInputField options text and is null for every other element.
		case 70083:
			ret.set(argName, element instanceof TextInputField ? ((TextInputField) element).optionsText : null);
			break;
		case 70084: {
			String value1 = ret.getString(argName);
			if (element instanceof TextInputField) {
				TextInputField area = (TextInputField) element;
				// The phrase button is active only for a non-null, non-empty value. The options
				// are then updated and relayout runs with 1, even when the value is empty.
				if (value1 != null && !value1.equals("")) {
					area.getPhraseButton().setActive(true);
				} else {
					area.getPhraseButton().setActive(false);
				}
				area.updateOptions(value1);
				applyRelayout((byte) 1);
				return;
			}
			break;
		}
		// mode goes through the ValueLookup callback interface rather than a widget class, so any
		// element implementing it qualifies.
		case 70085:
			ret.set(argName, element instanceof ValueLookup ? ((ValueLookup) element).getKey() : null);
			break;
		case 70086: {
			String text = ret.getString(argName);
			if (element instanceof ValueLookup) {
				// The byte returned by readByte for the mode text is what applyRelayout receives.
				applyRelayout(((ValueLookup) element).readByte(text));
				return;
			}
			break;
		}
		// Scripts see selectedIndex as zero-based while CheckGroup counts from one, so an internal
		// index of 3 is reported as 2. Elements that are not a CheckGroup report 0.
		case 70087:
			ret.set(argName, element instanceof CheckGroup ? ((CheckGroup) element).getSelectedIndex() - 1 : 0);
			break;
		case 70088: {
			int select = ret.getInt(argName);
			if (element instanceof CheckGroup) {
				// Shift the script's zero-based index up by one, so setting 2 selects internal
				// item 3.
				select++;
				((CheckGroup) element).selectItem(select);
				break;
			}
			break;
		}
		// style starts from styleSource and is replaced by the DateTimeField theme or the
		// PhoneBookComponent current tab; a null result becomes an empty string.
		case 70150: {
			String style = element.styleSource;
			if (element instanceof DateTimeField) {
				style = ((DateTimeField) element).getTheme();
			}
			if (element instanceof PhoneBookComponent) {
				style = ((PhoneBookComponent) element).getCurrentTab();
			}
			ret.set(argName, style == null ? "" : style);
			break;
		}
		case 70151: {
			String style = ret.getString(argName);
			if (element instanceof DateTimeField) {
				((DateTimeField) element).setTheme(style);
				break;
			}
			// For a PhoneBookComponent the style string is handed to readByte instead of being
			// stored, then relayout runs with 1.
			if (element instanceof PhoneBookComponent) {
				((PhoneBookComponent) element).readByte(style);
				applyRelayout((byte) 1);
				return;
			}
			// Plain elements store the new style source and reapply their style set against the
			// document context, which must be a BaseWindow for this cast.
			element.setStyleSource(style);
			element.applyStyleSet((BaseWindow) document.context);
			// A Paragraph that reports needsRelayout is queued on the document context, and the
			// pending queue is run at once before applyRelayout with 0. Other elements pass 1.
			if (element instanceof Paragraph && ((Paragraph) element).needsRelayout()) {
				RelayoutUtil.addPendingRelayout(document.context, element);
				RelayoutUtil.relayoutPending();
				applyRelayout((byte) 0);
				return;
			}
			applyRelayout((byte) 1);
			return;
		}
		// treeitems and childNodes (75018) both use FileHelper.toScriptArray to turn the element's
		// children into a script array.
		case 70156:
			ret.set(argName, FileHelper.toScriptArray(document, element));
			break;
		case 70157: {
			// Every array entry must be an OverlayWrapper bound to a TreeNode, or the cast throws
			// ClassCastException. A TreeComboBox signals onDataChanged on its model before
			// appending each node. A TreeNode clears its own children first, so the array replaces
			// them; either way relayout runs with 0.
			com.b.a.b.JsArray n1 = (com.b.a.b.JsArray) ret.getObject(argName);
			if (element instanceof TreeComboBox) {
				TreeComboBox cbox = (TreeComboBox) element;
				cbox.treeEditor.getModel().onDataChanged(document.context);
				TreeNode[] pages = new TreeNode[n1.size()];
				for (int i = 0; i < n1.size(); i++) {
					pages[i] = (TreeNode) ((OverlayWrapper) n1.getObject(i)).element;
					cbox.treeEditor.getModel().addChild(pages[i]);
				}
			} else if (element instanceof TreeNode) {
				TreeNode page = (TreeNode) element;
				page.clearChildren(document.context);
				TreeNode[] pages = new TreeNode[n1.size()];
				for (int i = 0; i < n1.size(); i++) {
					pages[i] = (TreeNode) ((OverlayWrapper) n1.getObject(i)).element;
					page.addChild(pages[i]);
				}
			}
			applyRelayout((byte) 0);
			return;
		}
		// childurl is the TreeNode content text. Non-tree elements and null content both read as
		// an empty string.
		case 70158: {
			String url;
			if (element instanceof TreeNode) {
				url = ((TreeNode) element).content;
			} else {
				url = "";
			}
			ret.set(argName, url == null ? "" : url);
			break;
		}
		case 70159: {
			String text = ret.getString(argName);
			if (element instanceof TreeNode) {
				TreeNode ti = (TreeNode) element;
				// Setting childurl drops the existing children before storing the new content.
				// Then, when the node has an owner, it passes that owner's current root back into
				// setRoot.
				if (ti.getChildren() != null) {
					ti.getChildren().clear();
				}
				ti.content = text;
				if (ti.getOwner() != null) {
					ti.getOwner().setRoot(ti.getOwner().getRoot());
				}
				break;
			}
			break;
		}
		// offsetHeight and offsetWidth come from BaseWidget; elements that are not widgets leave
		// ret unchanged.
		case 70164:
			if (element instanceof BaseWidget) {
				ret.set(argName, Integer.valueOf(((BaseWidget) element).getOffsetHeight()));
				break;
			}
			break;
		case 70166:
			if (element instanceof BaseWidget) {
				ret.set(argName, Integer.valueOf(((BaseWidget) element).getOffsetWidth()));
				break;
			}
			break;
		case 70168:
			if (element instanceof BaseWidget) {
				BaseWidget bw2 = (BaseWidget) element;
				// In layout mode 7 a Paragraph reports its minWidth as offsetLeft, the same field
				// the left getter (75066) reads; otherwise getOffsetLeft is used.
				int offsetLeft = bw2.layoutMode == 7 && (bw2 instanceof Paragraph) ? (int) ((Paragraph) bw2).minWidth : bw2.getOffsetLeft();
				ret.set(argName, Integer.valueOf(offsetLeft));
				break;
			}
			break;
		case 70170:
			if (element instanceof BaseWidget) {
				BaseWidget bw2 = (BaseWidget) element;
				// Follows the same rule as offsetLeft, using minHeight, which the top getter
				// (75068) also reads.
				int offsetTop2 = bw2.layoutMode == 7 && (bw2 instanceof Paragraph) ? (int) ((Paragraph) bw2).minHeight : bw2.getOffsetTop();
				ret.set(argName, Integer.valueOf(offsetTop2));
				break;
			}
			break;
		// clientWidth and clientHeight come straight from BaseWidget.
		case 70172:
			if (element instanceof BaseWidget) {
				ret.set(argName, Integer.valueOf(((BaseWidget) element).getClientWidth()));
				break;
			}
			break;
		case 70174:
			if (element instanceof BaseWidget) {
				ret.set(argName, Integer.valueOf(((BaseWidget) element).getClientHeight()));
				break;
			}
			break;
		// scrollWidth is the Paragraph's maximum horizontal scroll. An XmlDocument reports its
		// fixedHeight field, and other elements report 0.
		case 70176:
			ret.set(argName, Integer.valueOf(element instanceof Paragraph ? ((Paragraph) element).getMaxScrollX()
					: element instanceof XmlDocument ? ((XmlDocument) element).fixedHeight : 0));
			break;
		case 70178:
			ret.set(argName, Integer.valueOf(element instanceof Paragraph ? ((Paragraph) element).getMaxScrollY()
					: element instanceof XmlDocument ? ((XmlDocument) element).getScrollContentHeight() : 0));
			break;
		// scrollLeft is 0 whenever scrolling is disabled, even when the Paragraph or XmlDocument
		// holds an offset.
		case 70180: {
			int pnv1;
			if (element instanceof Paragraph) {
				Paragraph paragraph = (Paragraph) element;
				pnv1 = paragraph.isScrollEnabled() ? paragraph.getOffsetX() : 0;
			} else if (element instanceof XmlDocument) {
				XmlDocument paragraph = (XmlDocument) element;
				pnv1 = paragraph.isScrollEnabled() ? paragraph.getOffsetX() : 0;
			} else {
				pnv1 = 0;
			}
			ret.set(argName, Integer.valueOf(pnv1));
			break;
		}
		// The vertical counterpart of scrollLeft, using getOffsetY.
		case 70182: {
			int pnv1;
			if (element instanceof Paragraph) {
				Paragraph paragraph = (Paragraph) element;
				pnv1 = paragraph.isScrollEnabled() ? paragraph.getOffsetY() : 0;
			} else if (element instanceof XmlDocument) {
				XmlDocument paragraph = (XmlDocument) element;
				pnv1 = paragraph.isScrollEnabled() ? paragraph.getOffsetY() : 0;
			} else {
				pnv1 = 0;
			}
			ret.set(argName, Integer.valueOf(pnv1));
			break;
		}
		// showpercentage maps to the SeekBar2 mode; on write, the byte returned by setMode drives
		// the relayout.
		case 70184:
			ret.set(argName, element instanceof SeekBar2 ? ((SeekBar2) element).getMode() : null);
			break;
		case 70185: {
			String showPercentSet = ret.getString(argName);
			if (element instanceof SeekBar2) {
				applyRelayout(((SeekBar2) element).setMode(showPercentSet));
				return;
			}
			break;
		}
		// compress_rate reads the ValueField percent as an Integer.
		case 70186:
			if (element instanceof ValueField) {
				ret.set(argName, Integer.valueOf(((ValueField) element).getPercent()));
				break;
			}
			break;
		case 70187: {
			String index = ret.getString(argName);
			// Only strings ending in % are applied. "75%" has length 3, its first two characters
			// parse to 75, and setPercent(75) is called. A lone "%" is skipped by the length
			// check, and text that fails to parse is passed as 0.
			if (element instanceof ValueField && !StringUtil.isEmpty(index) && StringUtil.endsWith(index, "%")) {
				int length = index.length();
				if (length > 1) {
					int rate = StringUtil.toInt(index.substring(0, length - 1), 0);
					((ValueField) element).setPercent(rate);
				}
				break;
			}
			break;
		}
		// currentID reports the ListLayout selected mode.
		case 70188:
			if (element instanceof ListLayout) {
				ret.set(argName, ((ListLayout) element).getSelectedMode());
				break;
			}
			break;
		// comments1, comments2, comments3 and describe map to the ListItem note, tag, extra and
		// subtitle. Writes store the string and rely on the closing relayout.
		case 70190:
			if (element instanceof ListItem) {
				ret.set(argName, ((ListItem) element).getNote());
				break;
			}
			break;
		case 70191: {
			String comments1 = ret.getString(argName);
			if (element instanceof ListItem) {
				((ListItem) element).setNote(comments1);
				break;
			}
			break;
		}
		case 70192:
			if (element instanceof ListItem) {
				ret.set(argName, ((ListItem) element).getTag());
				break;
			}
			break;
		case 70193: {
			String comments2 = ret.getString(argName);
			if (element instanceof ListItem) {
				((ListItem) element).setTag(comments2);
				break;
			}
			break;
		}
		case 70194:
			if (element instanceof ListItem) {
				ret.set(argName, ((ListItem) element).getExtra());
				break;
			}
			break;
		case 70195: {
			String comments3 = ret.getString(argName);
			if (element instanceof ListItem) {
				((ListItem) element).setExtra(comments3);
				break;
			}
			break;
		}
		case 70196:
			if (element instanceof ListItem) {
				ret.set(argName, ((ListItem) element).getSubtitle());
				break;
			}
			break;
		case 70197: {
			String describe = ret.getString(argName);
			if (element instanceof ListItem) {
				((ListItem) element).setSubtitle(describe);
				break;
			}
			break;
		}
		// prompt_left and prompt_right read the SeekBar2 value and extra text. Their setters
		// relayout with the byte the setter returns.
		case 70198:
			ret.set(argName, element instanceof SeekBar2 ? ((SeekBar2) element).getValueText() : null);
			break;
		case 70199: {
			String prompt_left_set = ret.getString(argName);
			if (element instanceof SeekBar2) {
				applyRelayout(((SeekBar2) element).setValueText(prompt_left_set));
				return;
			}
			break;
		}
		case 70200:
			ret.set(argName, element instanceof SeekBar2 ? ((SeekBar2) element).getExtraText() : null);
			break;
		case 70201: {
			String prompt_right_set = ret.getString(argName);
			if (element instanceof SeekBar2) {
				applyRelayout(((SeekBar2) element).setExtraText(prompt_right_set));
				return;
			}
			break;
		}
		// desp is the TabBarButton center text; on write, the byte returned by setCenterText
		// drives the relayout.
		case 75011:
			ret.set(argName, element instanceof TabBarButton ? ((TabBarButton) element).getCenterText() : null);
			break;
		case 75012: {
			String caption = ret.getString(argName);
			if (element instanceof TabBarButton) {
				applyRelayout(((TabBarButton) element).setCenterText(caption));
				return;
			}
			break;
		}
		// cache reads from a Command and defaults to an empty string for other elements.
		case 75013:
			ret.set(argName, element instanceof Command ? ((Command) element).getCache() : "");
			break;
		case 75014: {
			String cache = ret.getString(argName);
			// Writing cache sets the tooltip of a TextItem.
			if (element instanceof TextItem) {
				((TextItem) element).setTooltip(cache);
				break;
			}
			break;
		}
		// focusindex is -1 for elements that are not a TabBar. Writing it selects the tab and
		// relayouts with the result of selectTabIndex.
		case 75015:
			ret.set(argName, element instanceof TabBar ? ((TabBar) element).getSelectedIndex() : -1);
			break;
		case 75016: {
			int index = ret.getInt(argName);
			if (element instanceof TabBar) {
				applyRelayout(((TabBar) element).selectTabIndex(index));
				return;
			}
			break;
		}
		// endpulltorefresh hands command 90 together with the container to the script engine;
		// other elements ignore it.
		case 75017:
			if (element instanceof PagedScrollContainer) {
				ScriptBridge.engine.processCmd(null, (byte) 90, element);
				break;
			}
			break;
		case 75018:
			ret.set(argName, FileHelper.toScriptArray(document, element));
			break;
		case 75019: {
			com.b.a.b.JsArray n1 = (com.b.a.b.JsArray) ret.getObject(argName);
			// Setting childNodes on a Paragraph clears its children only when the document context
			// is a BaseWindow; otherwise the new entries are appended. An entry that already has a
			// parent is cloned so its earlier parent keeps it, and a parentless entry is added as
			// it is.
			if (element instanceof Paragraph) {
				Paragraph win1 = (Paragraph) element;
				if (document.context instanceof BaseWindow) {
					BaseWindow bwin1 = (BaseWindow) document.context;
					win1.releaseChildren();
				}
				for (int i = 0; i < n1.size(); i++) {
					StyledElement e = ((OverlayWrapper) n1.getObject(i)).element;
					if (e.parent != null) {
						win1.addListener((StyledElement) e.clone());
					} else {
						win1.addListener(e);
					}
				}
			} else if (element instanceof Container) {
				// A Container follows the same clone rule. Its old children are cleared only when
				// the document context is a Page.
				Container reto = (Container) element;
				if (document.context instanceof Page) {
					reto.clearChildren(document.context);
				}
				for (int i = 0; i < n1.size(); i++) {
					StyledElement e = ((OverlayWrapper) n1.getObject(i)).element;
					if (e.parent != null) {
						reto.attachChild(document.context, (StyledElement) e.clone());
					} else {
						reto.attachChild(document.context, e);
					}
				}
			}
			applyRelayout((byte) 1);
			return;
		}
		case 75020:
			if (element instanceof XmlDocument) {
				ret.set(argName, ((XmlDocument) element).onKeyDown);
				break;
			}
			break;
		case 75021:
			if (element instanceof XmlDocument) {
				// Key handlers keep strings and other script values apart: a string goes to
				// onKeyDown and anything else to onKeyDownScope. The getter returns only the
				// string field, and onkeyup and onkeypress follow the same split.
				if (ret.getObject(argName) instanceof String) ((XmlDocument) element).onKeyDown = ret.getString(argName); else ((XmlDocument) element).onKeyDownScope = ret.getObject(argName);
				break;
			}
			break;
		case 75022:
			if (element instanceof XmlDocument) {
				ret.set(argName, ((XmlDocument) element).onKeyUp);
				break;
			}
			break;
		case 75023:
			if (element instanceof XmlDocument) {
				if (ret.getObject(argName) instanceof String) ((XmlDocument) element).onKeyUp = ret.getString(argName); else ((XmlDocument) element).onKeyUpScope = ret.getObject(argName);
				break;
			}
			break;
		case 75024:
			if (element instanceof XmlDocument) {
				ret.set(argName, ((XmlDocument) element).onKeyPress);
				break;
			}
			break;
		case 75025:
			if (element instanceof XmlDocument) {
				if (ret.getObject(argName) instanceof String) ((XmlDocument) element).onKeyPress = ret.getString(argName); else ((XmlDocument) element).onKeyPressScope = ret.getObject(argName);
				break;
			}
			break;
		// onpulltorefresh is kept as source text in pendingName.
		case 75026:
			if (element instanceof PagedScrollContainer) {
				ret.set(argName, ((PagedScrollContainer) element).pendingName);
				break;
			}
			break;
		case 75027:
			if (element instanceof PagedScrollContainer) {
				((PagedScrollContainer) element).pendingName = ret.getObject(argName) instanceof String ? ret.getString(argName) : "(" + ret.getString(argName) + ")()";
				break;
			}
			break;
		// pulltorefresh toggles top pulling, and the byte returned by the setter drives the
		// relayout.
		case 75028:
			if (element instanceof PagedScrollContainer) {
				ret.set(argName, ((PagedScrollContainer) element).isTopPulling());
				break;
			}
			break;
		case 75029:
			if (element instanceof PagedScrollContainer) {
				applyRelayout(((PagedScrollContainer) element).setTopPulling(ret.getBoolean(argName)));
				return;
			}
			break;
		// Only the onLongClick setter is handled here; its getter id 75030 falls to the
		// superclass. ListCell and AttachmentPage elements ignore the write.
		case 75031:
			if (!(element instanceof ListCell) && !(element instanceof AttachmentPage)) {
				element.textC = ret.getObject(argName) instanceof String ? ret.getString(argName) : "(" + ret.getString(argName) + ")()";
				break;
			}
			break;
		// displayPage reads the current page. Setting it scrolls there with animation, and
		// relayout with 0 runs for any element.
		case 75032:
			if (element instanceof PagedScrollContainer) {
				ret.set(argName, ((PagedScrollContainer) element).getCurrentPage());
				break;
			}
			break;
		case 75033:
			if (element instanceof PagedScrollContainer) {
				((PagedScrollContainer) element).scrollToPage(ret.getInt(argName), true);
			}
			applyRelayout((byte) 0);
			return;
		// url is stored as a style attribute, so getStyleValue and setAttribute share the "url"
		// key.
		case 75035:
			ret.set(argName, element.getStyleValue("url"));
			break;
		case 75036: {
			element.setAttribute("url", ret.getString(argName));
			// The relayout value is the FavoritePage match score when the document context is a
			// FavoritePage, else -1. A PdrComponent also updates its subtitle from the url and
			// forces -1.
			byte result = document.context instanceof FavoritePage ? ((FavoritePage) document.context).getMatchScore((Object) element)
					: (byte) -1;
			if (element instanceof PdrComponent) {
				((PdrComponent) element).updateSubtitle(ret.getString(argName));
				result = -1;
			}
			applyRelayout(result);
			return;
		}
		// icon_down and icon_focus map to the TabBarButton down and focus image paths.
		case 75037:
			ret.set(argName, element instanceof TabBarButton ? ((TabBarButton) element).getDownImagePath() : null);
			break;
		case 75038: {
			String downTabImage = ret.getString(argName);
			if (element instanceof TabBarButton) {
				applyRelayout(((TabBarButton) element).setDownImage(downTabImage));
				return;
			}
			break;
		}
		case 75039:
			ret.set(argName, element instanceof TabBarButton ? ((TabBarButton) element).getFocusImagePath() : null);
			break;
		case 75040: {
			String focusTabImage = ret.getString(argName);
			if (element instanceof TabBarButton) {
				applyRelayout(((TabBarButton) element).setFocusImage(focusTabImage));
				return;
			}
			break;
		}
		// play restarts the MusicPlayer by disposing it before initPlayer. Both play and stop
		// return null to the script.
		case 75041:
			if (element instanceof MusicPlayer) {
				((MusicPlayer) element).dispose();
				((MusicPlayer) element).initPlayer();
			}
			ret.set(argName, null);
			break;
		case 75042:
			if (element instanceof MusicPlayer) {
				((MusicPlayer) element).dispose();
			}
			ret.set(argName, null);
			break;
		// getItem looks up the CheckGroup item named by the first argument and returns that item's
		// script wrapper for this document.
		case 75043:
			ret.set(argName, element instanceof CheckGroup
					? ((CheckGroup) element).getItem(ret.getString(argName + 2)).getWrapper(document) : null);
			break;
		case 75044: {
			try {
				// Both offsets default to -1 and travel with the element in one Object array to
				// command 36. Any failure is printed and swallowed, so the script sees no error.
				int dx = StringUtil.toInt(ret.getString(argName + 2), -1);
				int dy = StringUtil.toInt(ret.getString(argName + 3), -1);
				ScriptBridge.engine.processCmd(null, (byte) 36, new Object[] { element, dx, dy });
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			break;
		}
		case 75045:
			if (element instanceof TabBar) {
				// A hex string of length 2 such as "ff" becomes "#0000ff". Lengths outside 1 to 6
				// get no padding.
				String focusColor = ((TabBar) element).getNormalColorHex();
				int length = focusColor.length();
				// left-pad the hex colour to six digits
				ret.set(argName, "#"
						+ (length == 1 ? "00000" : length == 2 ? "0000" : length == 3 ? "000" : length == 4 ? "00" : length == 5 ? "0" : length == 6 ? "" : "")
						+ focusColor);
				break;
			}
			break;
		case 75046: {
			// cutlineColor sets the TabBar normal colour and always relayouts with 0.
			String lineclor = ret.getString(argName);
			if (element instanceof TabBar) {
				((TabBar) element).setNormalColor(lineclor);
			}
			applyRelayout((byte) 0);
			return;
		}
		// pageUp and pageDown scroll the container by one page, -1 and +1 respectively.
		case 75047:
			if (element instanceof PagedScrollContainer) {
				((PagedScrollContainer) element).scrollPage(-1);
				break;
			}
			break;
		case 75048:
			if (element instanceof PagedScrollContainer) {
				((PagedScrollContainer) element).scrollPage(1);
				break;
			}
			break;
		// onPageChanged uses pendingKey with the same string-or-wrapped rule as the pull handlers.
		case 75049:
			if (element instanceof PagedScrollContainer) {
				ret.set(argName, ((PagedScrollContainer) element).pendingKey);
				break;
			}
			break;
		case 75050:
			if (element instanceof PagedScrollContainer) {
				((PagedScrollContainer) element).pendingKey = ret.getObject(argName) instanceof String ? ret.getString(argName) : "(" + ret.getString(argName) + ")()";
				break;
			}
			break;
		// disabled is the inverse of isEnabled; writing it relayouts with 0.
		case 75051:
			ret.set(argName, !element.isEnabled());
			break;
		case 75052: {
			boolean disabled = ret.getBoolean(argName);
			element.setEnabled(!disabled);
			applyRelayout((byte) 0);
			return;
		}
		// A PagedScrollContainer reports its page count and a TabBar its column count.
		case 75053:
			if (element instanceof PagedScrollContainer) {
				ret.set(argName, ((PagedScrollContainer) element).getPageCount());
			}
			if (element instanceof TabBar) {
				ret.set(argName, ((TabBar) element).getColumnCount());
				break;
			}
			break;
		case 75054: {
			// The column count falls back to 5 when the text does not parse.
			int count = StringUtil.toInt(ret.getString(argName), 5);
			if (element instanceof TabBar) {
				applyRelayout(((TabBar) element).setColumnCount(count));
				return;
			}
			break;
		}
		case 75055:
			if (element instanceof InputField) {
				// onEnterClick returns the InputField's handler script text, or an empty string
				// when there is none.
				String text = element.handlerScript;
				if (!StringUtil.isEmpty(text)) {
					ret.set(argName, text);
				} else {
					ret.set(argName, "");
				}
				break;
			}
			break;
		case 75056:
			if (element instanceof InputField) {
				// Setting onEnterClick drops any script text and keeps the raw script value in
				// handler instead.
				element.handlerScript = null;
				element.handler = ret.getObject(argName);
				break;
			}
			break;
		case 75057: {
			// input takes one argument. true shows the InputField keyboard, first hiding any
			// keyboard already tied to the LayoutManager's editText; false only hides it.
			boolean isShowKeybroad = ret.getBoolean(argName + 2);
			if (element instanceof InputField) {
				if (isShowKeybroad) {
					if (LayoutManager.getInstance() != null
							&& LayoutManager.getInstance().editText != null) {
						PlatformUtil2.hideKeyboard();
					}
					((InputField) element).showKeyboard();
					break;
				}
				PlatformUtil2.hideKeyboard();
				break;
			}
			break;
		}
		case 75058:
			break;
		// loadingbgcolor is a style attribute. On write, relayout uses the FavoritePage match
		// score only when the document context is a FavoritePage.
		case 75059:
			ret.set(argName, element.getStyleValue("loadingbgcolor"));
			break;
		case 75060:
			element.setAttribute("loadingbgcolor", ret.getString(argName));
			if (document.context instanceof FavoritePage) {
				applyRelayout(((FavoritePage) document.context).getMatchScore((Object) element));
				return;
			}
			break;
		// onpushtorefresh mirrors onpulltorefresh, using pendingTag.
		case 75061:
			if (element instanceof PagedScrollContainer) {
				ret.set(argName, ((PagedScrollContainer) element).pendingTag);
				break;
			}
			break;
		case 75062:
			if (element instanceof PagedScrollContainer) {
				((PagedScrollContainer) element).pendingTag = ret.getObject(argName) instanceof String ? ret.getString(argName) : "(" + ret.getString(argName) + ")()";
				break;
			}
			break;
		// pushtorefresh toggles bottom pulling, with the setter's byte driving relayout.
		case 75063:
			if (element instanceof PagedScrollContainer) {
				ret.set(argName, ((PagedScrollContainer) element).isBottomPulling());
				break;
			}
			break;
		case 75064:
			if (element instanceof PagedScrollContainer) {
				applyRelayout(((PagedScrollContainer) element).setBottomPulling(ret.getBoolean(argName)));
				return;
			}
			break;
		// endpushtorefresh sends command 99 with the container.
		case 75065:
			if (element instanceof PagedScrollContainer) {
				ScriptBridge.engine.processCmd(null, (byte) 99, element);
				break;
			}
			break;
		// left reads minWidth only after a left value has been applied; otherwise ret is left
		// unchanged.
		case 75066:
			if (element instanceof Paragraph) {
				Paragraph p = (Paragraph) element;
				if (p.hasLeft) {
					ret.set(argName, Integer.valueOf((int) p.minWidth));
				}
				break;
			}
			break;
		case 75067: {
			String value1 = ret.getString(argName);
			if (element instanceof Paragraph) {
				Paragraph p = (Paragraph) element;
				// A non-blank left is applied and sets hasLeft. Once top has also been set, the
				// Paragraph switches to layout mode 7 and relayouts with the switch result. For
				// example, setting left "10" then top "20" switches on the second write.
				if (value1 != null && !value1.trim().equals("")) {
					p.hasLeft = true;
					ComponentBuilder.applyLeft(p, value1);
					if (p.hasTop && p.hasLeft) {
						applyRelayout(p.switchMode(document.context, (byte) 7));
						return;
					}
				}
			}
			break;
		}
		// top mirrors left, using minHeight and hasTop.
		case 75068:
			if (element instanceof Paragraph) {
				Paragraph p = (Paragraph) element;
				if (p.hasTop) {
					ret.set(argName, Integer.valueOf((int) p.minHeight));
				}
				break;
			}
			break;
		case 75069: {
			String value1 = ret.getString(argName);
			if (element instanceof Paragraph) {
				Paragraph p = (Paragraph) element;
				if (value1 != null && !value1.trim().equals("")) {
					p.hasTop = true;
					ComponentBuilder.applyTop(p, value1);
					if (p.hasTop && p.hasLeft) {
						applyRelayout(p.switchMode(document.context, (byte) 7));
						return;
					}
				}
			}
			break;
		}
		// refresh reloads a PageView only once it has a layout.
		case 75071:
			if (element instanceof PageView && ((PageView) element).getLayout() != null) {
				((PageView) element).reload();
				break;
			}
			break;
		case 75073: {
			// evalJs takes its script from the first argument, and an empty script returns without
			// the closing relayout. A PageView with a layout receives the script through loadUrl,
			// and a PdrComponent returns the result of getViewProperty. Exceptions are logged
			// together with the script.
			String _script = ret.getString(argName + 2);
			if (StringUtil.isEmpty(_script)) {
				return;
			}
			try {
				if (element instanceof PageView && ((PageView) element).getLayout() != null) {
					PageView pageView = (PageView) element;
					pageView.loadUrl(_script);
				} else if (element instanceof PdrComponent) {
					PdrComponent pdrComp = (PdrComponent) element;
					ret.set(argName, pdrComp.getViewProperty(_script));
				}
			} catch (Exception e) {
				Logger2.logMsc("DHS_WebView ID_EVALJS _script =" + _script);
			}
			break;
		}
		case 75075: {
			String __filePath = ret.getString(argName + 2);
			// evalJsFile rejects empty paths and paths starting with "?". It resolves the path
			// against the PageView base URL, reads the file as UTF-8 text and loads non-empty
			// content as evalJs does. The stream is closed in finally whether or not the read
			// succeeds.
			if (StringUtil.isEmpty(__filePath) || __filePath.startsWith("?")) {
				return;
			}
			InputStream is = null;
			try {
				if (element instanceof PageView && ((PageView) element).getLayout() != null) {
					PageView pv = (PageView) element;
					is = FileUtil.openStream(FileHelper.resolvePath(StringUtil.resolvePath(pv.getBaseUrl(), __filePath)));
					String __evalJSFileResult = ComponentBuilder.readUtf8Text(is);
					if (pv != null && !StringUtil.isEmpty(__evalJSFileResult)) {
						pv.loadUrl(__evalJSFileResult);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger2.logMsc("DHS_WebView ID_EVALJSFILE error");
			} finally {
				StreamUtils.closeQuietly(is);
			}
			break;
		}
		// select opens a SelectBox as if it were clicked, but only when its argument is true.
		case 75076: {
			boolean selectore = ret.getBoolean(argName + 2);
			if (element instanceof SelectBox && selectore) {
				((SelectBox) element).componentClick((SelectBox) element, 0, 0, 11);
				break;
			}
			break;
		}
		// datetime prefers the date field. It uses the time field only when the date field is
		// missing, disabled or locked.
		case 75077: {
			boolean dateTime = ret.getBoolean(argName + 2);
			if (element instanceof DateTimeField && dateTime) {
				DateTimeComponent year = ((DateTimeField) element).getDateField();
				DateTimeComponent hour = ((DateTimeField) element).getTimeField();
				if (year != null && year.isEnabled() && !year.isLocked()) {
					year.componentClick(year, 0, 0, 11);
				} else if (hour != null && hour.isEnabled() && !hour.isLocked()) {
					hour.componentClick(hour, 0, 0, 11);
				}
				break;
			}
			break;
		}
		// startTrans starts a Paragraph transition and endTrans clears its view animation.
		case 75078:
			if (element instanceof Paragraph) {
				((Paragraph) element).startTransition();
				break;
			}
			break;
		case 75079:
			if (element instanceof Paragraph) {
				((Paragraph) element).clearViewAnimation();
				break;
			}
			break;
		case 75080:
			if (element instanceof Paragraph) {
				ret.set(argName, ((Paragraph) element).pageUrl);
				break;
			}
			break;
		case 75081:
			// ontransend is kept in pageUrl. A string ends up stored unchanged and any other
			// non-null value is wrapped as "(" + text + ")()". For null, the value from the first
			// assignment remains.
			if (element instanceof Paragraph) {
				((Paragraph) element).pageUrl = ret.getObject(argName) instanceof String ? ret.getString(argName) : "(" + ret.getString(argName) + ")()";
				if (ret.getObject(argName) instanceof String) {
					((Paragraph) element).pageUrl = (String) ret.getObject(argName);
					break;
				}
				if (ret.getObject(argName) != null) {
					((Paragraph) element).pageUrl = "(" + ret.getString(argName) + ")()";
					break;
				}
			}
			break;
		case 75082:
			break;
		// Setting dataset loads it into a PhoneBookComponent only when the value is a DHS_DataSet.
		case 75083: {
			Object obj = ret.getObject(argName);
			if (element instanceof PhoneBookComponent && obj instanceof DHS_DataSet) {
				DHS_DataSet dataSet = (DHS_DataSet) obj;
				((PhoneBookComponent) element).loadDataSet(dataSet);
				applyRelayout((byte) 1);
				return;
			}
			break;
		}
		// runpulltorefresh and runpushtorefresh send commands 106 and 107, then set the shared
		// needsFullRelayout flag before relayouting with 1.
		case 75084:
			if (element instanceof PagedScrollContainer) {
				ScriptBridge.engine.processCmd(null, (byte) 106, element);
				RelayoutUtil.needsFullRelayout = true;
				applyRelayout((byte) 1);
				return;
			}
			break;
		case 75085:
			if (element instanceof PagedScrollContainer) {
				ScriptBridge.engine.processCmd(null, (byte) 107, element);
				RelayoutUtil.needsFullRelayout = true;
				applyRelayout((byte) 1);
				return;
			}
			break;
		// lefticonsize and righticonsize are the ListCell width and height text; setters relayout
		// with the byte they return.
		case 75086:
			ret.set(argName, element instanceof ListCell ? ((ListCell) element).getWidthText() : "");
			break;
		case 75087: {
			String value1 = ret.getString(argName);
			if (element instanceof ListCell) {
				applyRelayout(((ListCell) element).readByte(value1));
				return;
			}
			break;
		}
		case 75088:
			ret.set(argName, element instanceof ListCell ? ((ListCell) element).getHeightText() : "");
			break;
		case 75089: {
			String value1 = ret.getString(argName);
			if (element instanceof ListCell) {
				applyRelayout(((ListCell) element).setHeightText(value1));
				return;
			}
			break;
		}
		// minposition and maxposition map to the BackgroundLayout start and end angles and read 0
		// for other elements.
		case 75090:
			ret.set(argName, element instanceof BackgroundLayout ? ((BackgroundLayout) element).getStartAngle() : 0);
			break;
		case 75091: {
			int value1 = ret.getInt(argName);
			if (element instanceof BackgroundLayout) {
				((BackgroundLayout) element).setStartAngle(value1);
				break;
			}
			break;
		}
		case 75092:
			ret.set(argName, element instanceof BackgroundLayout ? ((BackgroundLayout) element).getEndAngle() : 0);
			break;
		case 75093: {
			int value1 = ret.getInt(argName);
			if (element instanceof BackgroundLayout) {
				((BackgroundLayout) element).setEndAngle(value1);
				break;
			}
			break;
		}
		// indicatorsrc is the BackgroundLayout background path, whose setter returns the relayout
		// byte.
		case 75094:
			ret.set(argName, element instanceof BackgroundLayout ? ((BackgroundLayout) element).getBackgroundPath() : "");
			break;
		case 75095: {
			String bgpath = ret.getString(argName);
			if (element instanceof BackgroundLayout) {
				applyRelayout(((BackgroundLayout) element).setBackgroundPath(bgpath));
				return;
			}
			break;
		}
		// rotatetime and rotatemode map to the BackgroundLayout duration and easing; their setters
		// rely on the closing relayout.
		case 75096:
			ret.set(argName, element instanceof BackgroundLayout ? ((BackgroundLayout) element).getDuration() : 0);
			break;
		case 75097: {
			int rotateTime = ret.getInt(argName);
			if (element instanceof BackgroundLayout) {
				((BackgroundLayout) element).setDuration(rotateTime);
				break;
			}
			break;
		}
		case 75098:
			ret.set(argName, element instanceof BackgroundLayout ? ((BackgroundLayout) element).getEasing() : "");
			break;
		case 75099: {
			String rotateMode = ret.getString(argName);
			if (element instanceof BackgroundLayout) {
				((BackgroundLayout) element).setEasing(rotateMode);
				break;
			}
			break;
		}
		// rotateX reads getPercentText and writes through setHeightPercentText, while rotateY uses
		// the Y percent pair.
		case 75100:
			ret.set(argName, element instanceof BackgroundLayout ? ((BackgroundLayout) element).getPercentText() : "");
			break;
		case 75101: {
			String value = ret.getString(argName);
			if (element instanceof BackgroundLayout) {
				((BackgroundLayout) element).setHeightPercentText(value);
				break;
			}
			break;
		}
		case 75102:
			ret.set(argName, element instanceof BackgroundLayout ? ((BackgroundLayout) element).getYPercentText() : "");
			break;
		case 75103: {
			String value = ret.getString(argName);
			if (element instanceof BackgroundLayout) {
				((BackgroundLayout) element).setYPercentText(value);
				break;
			}
			break;
		}
		// sequence maps to the BackgroundLayout anchor, and startRotate refreshes the rotating
		// layout.
		case 75104:
			ret.set(argName, element instanceof BackgroundLayout ? ((BackgroundLayout) element).getAnchor() : "");
			break;
		case 75105: {
			String sequence = ret.getString(argName);
			if (element instanceof BackgroundLayout) {
				applyRelayout(((BackgroundLayout) element).setAnchor(sequence));
				return;
			}
			break;
		}
		case 75106:
			if (element instanceof BackgroundLayout) {
				((BackgroundLayout) element).refreshRotatingLayout();
				break;
			}
			break;
		// ellipsis is reported as a Boolean from isEllipsis.
		case 75107:
			if (element instanceof Paragraph) {
				ret.set(argName, Boolean.valueOf(((Paragraph) element).isEllipsis()));
				break;
			}
			break;
		case 75108:
			if (element instanceof Paragraph) {
				String value = ret.getString(argName);
				// The write is compared as text with the current flag. With ellipsis true, "true"
				// changes nothing, while "false" calls setHidden(false) and relayouts with 1.
				if (!String.valueOf(((Paragraph) element).isEllipsis()).equals(value)) {
					((Paragraph) element).setHidden(Boolean.valueOf(value));
					applyRelayout((byte) 1);
					return;
				}
			}
			break;
		case 75111:
			if (element instanceof ListLayout) {
				((ListLayout) element).getSelectedColor();
				break;
			}
			break;
		// selectedcolor parses the new colour with the current selected colour as the fallback;
		// empty values are ignored.
		case 75112: {
			String value = ret.getString(argName);
			if (element instanceof ListLayout && !StringUtil.isEmpty(value)) {
				ListLayout tagv = (ListLayout) element;
				tagv.setSelectedColor(StringUtil.parseColor(value, tagv.getSelectedColor()));
				break;
			}
			break;
		}
		// groupbarbgcolor, indexbarcolor and namecolor are PhoneBookComponent colours. Writes
		// apply only when colorValue does not return -1.
		case 75113:
			if (element instanceof PhoneBookComponent) {
				ret.set(argName, ((PhoneBookComponent) element).getSideBarColor());
				break;
			}
			break;
		case 75114: {
			String swf = ret.getString(argName);
			if (element instanceof PhoneBookComponent && StringUtil.colorValue(swf) != -1) {
				((PhoneBookComponent) element).setSideBarColor(swf);
				applyRelayout((byte) 1);
				return;
			}
			break;
		}
		case 75115:
			if (element instanceof PhoneBookComponent) {
				ret.set(argName, ((PhoneBookComponent) element).getLetterIndexColor());
				break;
			}
			break;
		case 75116: {
			String value = ret.getString(argName);
			if (element instanceof PhoneBookComponent) {
				if (StringUtil.colorValue(value) != -1) {
					((PhoneBookComponent) element).setLetterIndexColor(value);
				}
				break;
			}
			break;
		}
		// selfadapt is the ValueField editable flag; a write that matches the current flag is
		// skipped.
		case 75117:
			if (element instanceof ValueField) {
				ret.set(argName, Boolean.valueOf(((ValueField) element).isEditable()));
				break;
			}
			break;
		case 75118:
			if (element instanceof ValueField && ret.getBoolean(argName) != ((ValueField) element).isEditable()) {
				((ValueField) element).setEditable(ret.getBoolean(argName));
				applyRelayout((byte) 1);
				return;
			}
			break;
		// ontouchmoveleft stores the script value as given, without the string wrapping the other
		// handlers use.
		case 75119:
			if (element instanceof PagedScrollContainer) {
				ret.set(argName, ((PagedScrollContainer) element).onTouchMoveLeft);
				break;
			}
			break;
		case 75120:
			if (element instanceof PagedScrollContainer) {
				((PagedScrollContainer) element).onTouchMoveLeft = ret.getObject(argName);
				break;
			}
			break;
		case 75121:
			if (element instanceof PhoneBookComponent) {
				ret.set(argName, ((PhoneBookComponent) element).getLetterColor());
				break;
			}
			break;
		case 75122: {
			String bg = ret.getString(argName);
			if (element instanceof PhoneBookComponent && StringUtil.colorValue(bg) != -1) {
				((PhoneBookComponent) element).normalizeUrl(bg);
				applyRelayout((byte) 1);
				return;
			}
			break;
		}
		// currentY reads the top of the Paragraph's touch layout, which must be a BaseTouchLayout;
		// with no layout, ret stays unchanged.
		case 75123:
			if (element instanceof Paragraph) {
				Paragraph paragraph = (Paragraph) element;
				if (paragraph.getLayout() != null) {
					ret.set(argName, Integer.valueOf(((BaseTouchLayout) paragraph.getLayout()).getTop()));
				}
				break;
			}
			break;
		case 75124: {
			String value = ret.getString(argName);
			if (element instanceof Paragraph) {
				Paragraph paragraph = (Paragraph) element;
				// Values other than "NaN" are parsed with -1 as the fallback and truncated to int
				// before setVerticalPosition.
				if (paragraph.getLayout() != null && !"NaN".equals(value)) {
					((BaseTouchLayout) paragraph.getLayout()).setVerticalPosition((int) ComponentBuilder.parseNumber(value, -1));
				}
				break;
			}
			break;
		}
		// This offsetHeight id returns the measured height, whereas 70164 returns getOffsetHeight.
		case 75125:
			if (element instanceof BaseWidget) {
				ret.set(argName, ((BaseWidget) element).getMeasuredHeight());
				break;
			}
			break;
		// shouldShowAppFrame keeps any script value on the PdrComponent.
		case 75127:
			if (element instanceof PdrComponent) {
				ret.set(argName, ((PdrComponent) element).showAppFrame);
				break;
			}
			break;
		case 75128:
			if (element instanceof PdrComponent) {
				((PdrComponent) element).showAppFrame = ret.getObject(argName);
				break;
			}
			break;
		case 75129: {
			// setDisplayPage takes a page index and an animate flag. The flag is true only for the
			// exact string "true", and the index falls back to -1. Relayout with 0 runs for any
			// element.
			int iIndex = StringUtil.toInt(ret.getString(argName + 2), -1);
			boolean animate = "true".equals(ret.getString(argName + 3));
			if (element instanceof PagedScrollContainer) {
				((PagedScrollContainer) element).scrollToPage(iIndex, animate);
			}
			applyRelayout((byte) 0);
			return;
		}
		/* 当前元素是否锁定移动 */
		case 75130:
			// lockMove reads and writes the Paragraph move lock and relies on the closing
			// relayout.
			if (element instanceof Paragraph) {
				ret.set(argName, Boolean.valueOf(((Paragraph) element).isMoveLocked()));
				break;
			}
			break;
		case 75131:
			if (element instanceof Paragraph) {
				((Paragraph) element).setMoveLocked(ret.getBoolean(argName));
				break;
			}
			break;
		/* 页面跳转或启动之间的参数 */
		case 75132:
			// parameter is the PageView loading text; empty values are not written.
			ret.set(argName, element instanceof PageView ? ((PageView) element).getLoadingText() : null);
			break;
		case 75133: {
			String parameter = ret.getString(argName);
			if (element instanceof PageView && !StringUtil.isEmpty(parameter)) {
				((PageView) element).setLoadingText(parameter);
				break;
			}
			break;
		}
		// Ids not handled above, including methods such as appendChild or focus, go to
		// ElementBridge and return before the closing relayout here.
		default:
			super.evalNative(id, ret, argName, ctx);
			return;
		}
		// Every case that leaves the switch with break ends here.
		applyRelayout((byte) -1);
	}

	/**
	 * Scripts see each wrapper of this class as "[object UIElement]" when it is converted to a
	 * string.
	 */
	@Override
	public String toString() {
		return "[object UIElement]";
	}
}
