package com.calvolia.widget;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.app.AppManager;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.XmlHelper;
import java.util.ArrayList;
import java.util.Hashtable;

public class ElementFactory {
    public static byte defaultKind = 0;

    public static void applyTop(Paragraph paragraph, String attrValue) {
        if (attrValue != null) {
            if ("".equals(attrValue)) {
                paragraph.dirty = true;
                paragraph.minHeight = 0.0F;
                paragraph.hasTop = false;
            }

            if (StringUtil.isNumber(attrValue)) {
                paragraph.dirty = true;
                if (attrValue.endsWith("%")) {
                    // Percent form stores the bare percentage, so "25%" sets minHeight to 25.
                    paragraph.minHeight = parseNumber(attrValue.substring(0, attrValue.length() - 1), -1);
                } else {
                    // -1 in minHeight marks an absolute offset, held in scrollY instead. "40px"
                    // gives 40. Because parseNumber reads a leading zero as octal, "012px" gives
                    // 10.
                    paragraph.minHeight = -1.0F;
                    if (StringUtil.contains(attrValue, "px")) {
                        paragraph.scrollY = (int)parseNumber(attrValue.substring(0, attrValue.length() - 2), 0);
                    } else {
                        paragraph.scrollY = (int)parseNumber(attrValue, 0);
                    }
                }
            } else {
                paragraph.dirty = true;
                paragraph.minHeight = 0.0F;
                paragraph.hasTop = false;
            }
        } else {
            // A null value only clears dirty and leaves minHeight, scrollY and hasTop as they
            // were.
            paragraph.dirty = false;
        }

    }

    public static void applyLeft(Paragraph paragraph, String attrValue) {
        if (attrValue != null) {
            if ("".equals(attrValue)) {
                paragraph.fixed = true;
                paragraph.minWidth = 0.0F;
                paragraph.hasLeft = false;
            }

            if (StringUtil.isNumber(attrValue)) {
                paragraph.fixed = true;
                if (attrValue.endsWith("%")) {
                    // Percent form stores the bare percentage, so "50%" sets minWidth to 50.
                    paragraph.minWidth = parseNumber(attrValue.substring(0, attrValue.length() - 1), -1);
                } else {
                    // -1 in minWidth marks an absolute offset, held in scrollX instead. Both
                    // "12px" and "12" give 12.
                    paragraph.minWidth = -1.0F;
                    if (StringUtil.contains(attrValue, "px")) {
                        paragraph.scrollX = (int)parseNumber(attrValue.substring(0, attrValue.length() - 2), 0);
                    } else {
                        paragraph.scrollX = (int)parseNumber(attrValue, 0);
                    }
                }
            } else {
                paragraph.fixed = true;
                paragraph.minWidth = 0.0F;
                paragraph.hasLeft = false;
            }
        } else {
            // A null value only clears fixed and leaves minWidth, scrollX and hasLeft as they
            // were.
            paragraph.fixed = false;
        }

    }

    // Accepts hexadecimal ("0x"), octal (leading "0") and decimal forms
    public static float parseNumber(String s, int defaultValue) {
        float value = (float)defaultValue;

        try {
            if (!StringUtil.isEmpty(s)) {
                value = (float)(s.startsWith("0x") ? Integer.parseInt(s.substring(2), 16) : (s.startsWith("0") ? Integer.parseInt(s, 8) : Double.parseDouble(s)));
            }
        } catch (NumberFormatException e) {
            try {
                StringBuffer sb = new StringBuffer();

                for(int i = 0; i < s.length(); ++i) {
                    char ch = s.charAt(i);
                    if (ch > '9' || ch < '0') {
                        break;
                    }

                    sb.append(ch);
                }

                value = Float.parseFloat(s);
            } catch (Exception ignored) {
                value = (float)defaultValue;
            }
        }

        return value;
    }

    public static MarqueeWidget createMarquee(Object xmlNode, int availableWidth, int stretch, byte align, Hashtable<String, ToggleGroup> layoutAttrs, BaseWindow window, StyledElement parent) {
        MarqueeWidget marquee = new MarqueeWidget(availableWidth, stretch);
        applyAttributes(xmlNode, availableWidth, align, layoutAttrs, window, parent, marquee);
        // Horizontal overflow is forced on after the shared attributes are applied, so a marquee
        // always scrolls on x whatever the attributes say.
        marquee.overflowX = true;
        marquee.setDirection(XmlHelper.getAttributeOrDefault(xmlNode, "direction", "left"));
        String s = XmlHelper.getAttributeOrDefault(xmlNode, "scrollamount", String.valueOf(6));
        // A blank scrollamount falls back to 6, the same as when the attribute is absent.
        marquee.setScrollAmount(Integer.parseInt(s.trim().equals("") ? "6" : s));
        // Alignment is reset after applyAttributes, so the node's align setting does not carry
        // over to the marquee layout.
        marquee.layoutState.alignment = 0;
        return marquee;
    }

    public static Paragraph createImage(Object xmlNode, int availableWidth, int stretch, byte align, Hashtable<String, ToggleGroup> layoutAttrs, BaseWindow window, StyledElement parent) {
        Paragraph paragraph = new Paragraph(availableWidth, stretch);
        paragraph.parent = parent;
        paragraph.layoutState.window = window;
        paragraph.layoutState.setAttributes(layoutAttrs);
        String vAlignStr = XmlHelper.getAttributeOrDefault(xmlNode, "verticalalign", "center");
        if (vAlignStr.equals("top")) {
            // Vertical alignment codes are top 2, center 1 and bottom 0. Any unrecognised value
            // falls to center.
            paragraph.layoutState.verticalAlign = 2;
        } else if (vAlignStr.equals("bottom")) {
            paragraph.layoutState.verticalAlign = 0;
        } else {
            paragraph.layoutState.verticalAlign = 1;
        }

        paragraph.styleSrc = XmlHelper.getAttribute(xmlNode, "background_focus");
        paragraph.altStyleSrc = XmlHelper.getAttribute(xmlNode, "background_down");
        // A single border value applies to all four sides. A non-numeric value gives 0.
        paragraph.borderLeft = StringUtil.parseIntOrDefault(XmlHelper.getAttributeOrDefault(xmlNode, "border", "0"), 0);
        paragraph.borderRight = paragraph.borderLeft;
        paragraph.borderTop = paragraph.borderLeft;
        paragraph.borderBottom = paragraph.borderLeft;
        setFontFamily(paragraph, XmlHelper.getAttributeOrDefault(xmlNode, "bgcolor", "-1"));
        // Alignment is copied to layoutState so children lay out with the same alignment as the
        // paragraph.
        paragraph.alignment = parseKindCode(XmlHelper.getAttributeOrDefault(xmlNode, "align", "left"));
        paragraph.layoutState.alignment = paragraph.alignment;
        if (paragraph.styleSrc != null) {
            paragraph.backgroundFocus = CachedImageFactory.loadImage(paragraph.styleSrc);
        }

        if (paragraph.altStyleSrc != null) {
            paragraph.backgroundDown = CachedImageFactory.loadImage(paragraph.altStyleSrc);
        }

        String height = XmlHelper.getAttributeOrDefault(xmlNode, "height", "");
        if (!height.equals("")) {
            paragraph.heightSpecified = true;
            if (height.endsWith("%")) {
                paragraph.applyHeight(StringUtil.parseIntOrDefault(height, 0) * Config.screenHeight / 100);
            } else {
                paragraph.applyHeight(StringUtil.parseIntOrDefault(height, 0));
            }

            paragraph.heightValue = paragraph.getWidth();
        } else {
            paragraph.heightSpecified = false;
            paragraph.clearHeight();
        }

        String width = XmlHelper.getAttributeOrDefault(xmlNode, "width", "");
        if (!width.equals("")) {
            paragraph.widthIsPercent = true;
            if (width.endsWith("%")) {
                paragraph.widthPercentValue = StringUtil.parseIntOrDefault(width.substring(0, width.length() - 1), 0);
                // Percent width is taken from availableWidth, not the screen. "50%" with
                // availableWidth 320 gives 160.
                paragraph.width = (int)(availableWidth * paragraph.widthPercentValue / 100.0F);
                paragraph.widthValue = paragraph.width;
            } else {
                paragraph.width = StringUtil.parseIntOrDefault(width, 0);
                paragraph.widthValue = paragraph.width;
            }
        }

        // Width must be applied before innerWidth is read and the layout is initialised, since
        // both depend on it.
        paragraph.applyWidth(paragraph.width);
        paragraph.layoutState.innerWidth = paragraph.getInnerWidth();
        paragraph.layoutState.initLayout();
        paragraph.layoutState.refreshLayout();
        paragraph.src = XmlHelper.getAttribute(xmlNode, "src");
        paragraph.parseNodeAttributes(xmlNode, window, 0);
        paragraph.loadSource(paragraph.src, false);
        paragraph.setTarget(UiManager.parseTarget(XmlHelper.getAttribute(xmlNode, "target")));
        paragraph.setCache(XmlHelper.getAttribute(xmlNode, "cache"));
        paragraph.setPrefetch("true".equals(XmlHelper.getAttribute(xmlNode, "prefetch")));
        String scroll = XmlHelper.getAttributeOrDefault(xmlNode, "scroll", "false");
        if ("true".equals(scroll)) {
            paragraph.overflowY = true;
        }

        String style = XmlHelper.getAttributeOrDefault(xmlNode, "style", "");
        String[] results = StringUtil.split(style, ";");
        String[] positon;
        if (results != null) {
            for(int i = 0; i < results.length; ++i) {
                // Style entries are split on ";" and then on ":". Only entries ending in "scroll"
                // are checked for overflow-x, overflow-y or overflow, and plain "overflow" sets
                // both axes.
                if (results[i].endsWith("scroll")) {
                    positon = StringUtil.split(results[i], ":");
                    if ("overflow-x".equals(positon[0])) {
                        paragraph.overflowX = true;
                    } else if ("overflow-y".equals(positon[0])) {
                        paragraph.overflowY = true;
                    } else if ("overflow".equals(positon[0])) {
                        paragraph.overflowX = true;
                        paragraph.overflowY = true;
                    }
                } else if (results[i].startsWith("pageCounter")) {
                    String showPageCue = StringUtil.split(results[i], ":")[1];
                    // Only the value "hidden" turns the page counter off. Any other value turns it
                    // on.
                    if ("hidden".equals(showPageCue)) {
                        paragraph.showPageCounter = false;
                    } else {
                        paragraph.showPageCounter = true;
                    }
                } else if (results[i].startsWith("pageWidth")) {
                    String pageWidthStr = StringUtil.split(results[i], ":")[1];
                    // A percent page width sets pageRatio, and a plain number sets pageStep
                    // instead. "80%" sets pageRatio to 80.
                    if (pageWidthStr.endsWith("%")) {
                        paragraph.pageRatio = Integer.parseInt(pageWidthStr.substring(0, pageWidthStr.length() - 1));
                    } else {
                        paragraph.pageStep = Integer.parseInt(pageWidthStr);
                    }
                }
            }
        }

        String left = XmlHelper.getAttribute(xmlNode, "left");
        // left and top are applied last so they override position state set earlier in this
        // method. Empty values are skipped and leave it untouched.
        if (!StringUtil.isEmpty(left)) {
            applyLeft(paragraph, left);
        }

        String top = XmlHelper.getAttribute(xmlNode, "top");
        if (!StringUtil.isEmpty(top)) {
            applyTop(paragraph, top);
        }

        return paragraph;
    }

    public static ToggleField createCheckBox2(Object xmlNode, int index, Object fontHandle, BaseWindow window, StyledElement parent) {
        String label = XmlHelper.getAttributeOrDefault(xmlNode, "caption", "");
        String checked = XmlHelper.getAttributeOrDefault(xmlNode, "checked", "false");
        ToggleField checkBox2 = new ToggleField(label, (byte)2);
        checkBox2.parent = parent;
        if (fontHandle != null) {
            checkBox2.style = fontHandle;
        } else {
            checkBox2.style = GraphicsUtil.createTextStyle(0, 0, 0);
        }

        if (index != -1) {
            checkBox2.index = index;
        }

        byte encoding;
        if (AppManager.isTouchMode()) {
            // Touch mode uses display style 2 and key mode uses 1.
            encoding = 2;
        } else {
            encoding = 1;
        }

        checkBox2.setDisplayStyle(encoding);
        checkBox2.setChecked(PlatformUtil2.parseBool(checked, false));
        // Pending is set from the checked state right after it is applied, so the box starts out
        // unchanged.
        checkBox2.setPending(String.valueOf(checkBox2.isChecked()));
        String enable = XmlHelper.getAttributeOrDefault(xmlNode, "enable", "true");
        // A blank enable attribute counts as enabled.
        checkBox2.setEnabled2(PlatformUtil2.parseBool(enable.trim().equals("") ? "true" : enable, true));
        checkBox2.applyAttributes(xmlNode, window);
        bindEvents(checkBox2, xmlNode);
        return checkBox2;
    }

    public static SelectBox createComboBox(Object xml, int maxLines, BaseWindow window, StyledElement parent) {
        SelectBox selectBox = new SelectBox();
        String wid = XmlHelper.getAttributeOrDefault(xml, "width", "");
        selectBox.parent = parent;
        // Width is parsed before the popup content is sized, because the popup copies
        // selectBox.width.
        parseWidth(wid, selectBox);
        selectBox.popup.contentBox.applyWidth(selectBox.width);
        selectBox.setName(XmlHelper.getAttribute(xml, "name"));
        String mode = XmlHelper.getAttributeOrDefault(xml, "mode", "complex");
        if ("simple".equals(mode)) {
            // Only "simple" changes the display mode. Any other value keeps the default.
            selectBox.displayMode = "simple";
        }

        String enable = XmlHelper.getAttributeOrDefault(xml, "enable", "true");
        selectBox.setEnabled2(PlatformUtil2.parseBool(enable.trim().equals("") ? "true" : enable, true));
        selectBox.applyAttributes(xml, window);
        // Options are filled from the node before refreshOptions so the list reflects them.
        fillFormField(xml, selectBox, window);
        selectBox.refreshOptions();
        bindEvents(selectBox, xml);
        return selectBox;
    }

    public static PixelMaskItem createButton(Object xml, int widthValue, byte kind, BaseWindow window) {
        String tempLabel = XmlHelper.getAttributeOrDefault(xml, "alt", "");
        // An empty alt falls back to the localized prompt text.
        String label = tempLabel.equals("") ? LanguageManager.signPrompt : tempLabel;
        PixelMaskItem button = new PixelMaskItem(widthValue, Config.unitSize * 3);
        button.searchText = label;
        button.kind = kind;
        button.setName(XmlHelper.getAttribute(xml, "name"));
        button.setEncoding(1);
        String enable = XmlHelper.getAttributeOrDefault(xml, "enable", "true");
        button.setEnabled2(PlatformUtil2.parseBool(enable, true));
        button.applyAttributes(xml, window);
        return button;
    }

    public static void collectText(Object xml, int foreColor, Object fontHandle, String targetAtt, ArrayList<Frame> imageList, StyledElement parent) {
        if (imageList == null) {
            imageList = new ArrayList<>();
        }

        String element = XmlHelper.getTagName(xml);
        int old_style = GraphicsUtil.getFontStyleFlags(GraphicsUtil.createDefaultTextStyle());
        int old_size = GraphicsUtil.getFontSizeCode(GraphicsUtil.createDefaultTextStyle());
        if (fontHandle != null) {
            old_style = GraphicsUtil.getFontStyleFlags(fontHandle);
            old_size = GraphicsUtil.getFontSizeCode(fontHandle);
        }

        String sizeAtt;
        // A font tag sets size and color for its subtree. Other tags add their style flags to the
        // inherited ones, so text inside <b><i> gets both.
        if (element.equals("font")) {
            sizeAtt = XmlHelper.getAttributeOrDefault(xml, "size", targetAtt);
            String color = XmlHelper.getAttribute(xml, "color");
            foreColor = color != null ? StringUtil.parseColor(color) : foreColor;
            old_size = Config.parseFontSize(sizeAtt);
        } else {
            old_style |= Config.parseStyleFlags(element);
            sizeAtt = targetAtt;
        }

        int count = XmlHelper.getChildCount(xml);

        for(int i = 0; i < count; ++i) {
            Object node = XmlHelper.getChild(xml, i);
            if (XmlHelper.isElement(node)) {
                // Each child element receives a fresh text style built from the merged flags and
                // size, so sibling subtrees do not affect each other.
                collectText(node, foreColor, GraphicsUtil.createTextStyle(0, old_style, old_size), sizeAtt, imageList, parent);
            } else if (XmlHelper.isText(node)) {
                String text = XmlHelper.getNodeText(node);
                // Whitespace-only text nodes produce no frame, and kept text is trimmed.
                if (!text.trim().equals("")) {
                    Frame newFrame = createTextFrame(text.trim(), GraphicsUtil.createTextStyle(0, old_style, old_size), foreColor, null, "_self", parent);
                    newFrame.href = sizeAtt;
                    imageList.add(newFrame);
                }
            }
        }

    }

    public static TextInputField createTextArea(Object xml, int kind, BaseWindow window, StyledElement parent) {
        String line = XmlHelper.getAttribute(xml, "line");
        String row = XmlHelper.getAttribute(xml, "rows");
        if (row != null) {
            line = row;
        }

        int scanSize;
        if (StringUtil.isEmpty(line)) {
            scanSize = 3;
        } else {
            scanSize = StringUtil.parseIntOrDefault(line, 3);
            if (scanSize < 1) {
                scanSize = 1;
            }
        }

        String caption = XmlHelper.getAttributeOrDefault(xml, "caption", "");
        String value = XmlHelper.getInnerText(xml);
        String commonPhrase = XmlHelper.getAttribute(xml, "commonphrase");
        String sReset = XmlHelper.getAttributeOrDefault(xml, "reset", "true");
        boolean reset;
        if (StringUtil.isEqualIgnoreCase(sReset, "false")) {
            reset = false;
        } else {
            reset = true;
        }

        TextInputField textArea;
        if (commonPhrase != null) {
            if (caption.equals("")) {
                textArea = new TextInputField(caption, value, 50, false, kind, true, commonPhrase, reset);
            } else {
                textArea = new TextInputField(caption, value, 50, true, kind, true, commonPhrase, reset);
            }
        } else if (caption.equals("")) {
            textArea = new TextInputField(caption, value, 50, false, kind, false, null, reset);
        } else {
            textArea = new TextInputField(caption, value, 50, true, kind, false, null, reset);
        }

        textArea.parent = parent;
        // Line count comes from "rows" if present, else from "line". It defaults to 3 and is never
        // below 1, so "0" or "-4" gives 1.
        textArea.trySetLineCount(scanSize);
        String readonly = XmlHelper.getAttributeOrDefault(xml, "readonly", "false");
        // readonly="readonly" is accepted as true. Any other value except "true" leaves the field
        // editable.
        if ("readonly".equals(readonly)) {
            readonly = "true";
        }

        textArea.visibleFlag = false;
        String enable = XmlHelper.getAttributeOrDefault(xml, "enable", "true");
        // A blank enable attribute counts as enabled rather than as a parse failure.
        if (enable.trim().equals("")) {
            enable = "true";
        }

        try {
            String selection = XmlHelper.getAttributeOrDefault(xml, "selection", "");
            int pos = StringUtil.parseIntOr(selection, -1);
            if (!selection.equals("") && pos != -1) {
                // The selection attribute is 1-based and selectionPos is 0-based. "3" gives 2.
                // Values below 1 give 0, and values past the text length give the length.
                textArea.editor.selectionPos = Integer.parseInt(selection);
                if (textArea.editor.selectionPos < 1) {
                    textArea.editor.selectionPos = 0;
                } else if (textArea.editor.selectionPos > textArea.editor.getText().length()) {
                    textArea.editor.selectionPos = textArea.editor.getText().length();
                } else {
                    textArea.editor.selectionPos = textArea.editor.selectionPos - 1;
                }
            } else {
                // An empty or unparsable selection puts the caret after the text. Only the literal
                // "-1" puts it at the start.
                textArea.editor.selectionPos = textArea.editor.getText().length();
                if (selection.equals("-1")) {
                    textArea.editor.selectionPos = 0;
                }
            }
        } catch (Exception e) {
            Logger2.logMsc("getSelection" + e.toString());
        }

        String sAlt = XmlHelper.getAttributeOrDefault(xml, "alt", LanguageManager.inputHint);
        textArea.editor.hintText = sAlt;
        sAlt = XmlHelper.getAttributeOrDefault(xml, "keepCursorPosition", "tail");
        if (sAlt != null && !sAlt.equals("")) {
            if (sAlt.equals("head")) {
                textArea.editor.keepCursorMode = "head";
            } else if (sAlt.equals("tail")) {
                textArea.editor.keepCursorMode = "tail";
            }
        }

        textArea.setHint(XmlHelper.getAttributeOrDefault(xml, "class", LanguageManager.noBorderKey));
        textArea.setEnabled2(PlatformUtil2.parseBool(enable, true));
        textArea.setLocked(Boolean.parseBoolean(readonly));
        textArea.setName(XmlHelper.getAttribute(xml, "name"));
        textArea.applyAttributes(xml, window);
        textArea.setValue(value);
        // The pending value is taken from the same inner text as the current value, so the field
        // starts out unchanged.
        textArea.setPending(value);
        textArea.elementType = "textarea";
        bindEvents(textArea, xml);
        return textArea;
    }

    public static InputField createTextField(Object xml, String type, int availableWidth, BaseWindow window, StyledElement parent) {
        boolean isPassword = false;
        int _inputType = 0;
        if (type.equals("password")) {
            isPassword = true;
            // Password type sets input type 65536 only as a starting value. A recognised format
            // attribute such as "numeric" replaces it, while isPassword stays true.
            _inputType = 65536;
        }

        String wid = XmlHelper.getAttributeOrDefault(xml, "width", "");
        if (wid.equals("0")) {
            // A width of exactly "0" means the field is not built at all. Callers must handle a
            // null result.
            return null;
        } else {
            String format = XmlHelper.getAttributeOrDefault(xml, "format", "");
            String _format = format.toLowerCase();
            if (_format.equals("any")) {
                _inputType = 0;
            } else if (_format.equals("email")) {
                _inputType = 1;
            } else if (_format.equals("phonenum")) {
                _inputType = 3;
            } else if (_format.equals("password")) {
                _inputType = 65536;
            } else if (_format.equals("numeric")) {
                _inputType = 2;
            } else if (_format.equals("url")) {
                _inputType = 4;
            } else if (_format.equals("uneditable")) {
                _inputType = 131072;
            } else if (_format.equals("decimal")) {
                _inputType = 5;
            }

            String regex = XmlHelper.getAttribute(xml, "regex");
            InputField input = new InputField(Config.unitHeight * 30, 256, isPassword);
            input.parent = parent;
            input.setInputType(_inputType);
            input.setFormat(format, false);
            parseWidth(wid, input);
            if (regex != null) {
                input.pattern = regex;
            }

            // Pending is captured before attributes are applied, from whatever value the new field
            // holds at that point.
            input.setPending(input.getValue());
            String readonly = XmlHelper.getAttributeOrDefault(xml, "readonly", "false");
            if ("readonly".equals(readonly)) {
                readonly = "true";
            }

            input.setLocked(Boolean.parseBoolean(readonly));
            String enable = XmlHelper.getAttributeOrDefault(xml, "enable", "true");
            input.setEnabled2(PlatformUtil2.parseBool(enable.trim().equals("") ? "true" : enable, true));
            input.applyAttributes(xml, window);
            String sAlt = XmlHelper.getAttributeOrDefault(xml, "alt", LanguageManager.inputHint);
            if (!"".equals(sAlt)) {
                input.hintText = sAlt;
            } else {
                input.hintText = "";
            }

            input.setDisplayMode(XmlHelper.getAttributeOrDefault(xml, "class", LanguageManager.noBorderKey));
            bindEvents(input, xml);
            return input;
        }
    }
}
