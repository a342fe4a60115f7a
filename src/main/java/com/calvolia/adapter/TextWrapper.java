/*
 * Breaks text into lines that fit given pixel widths, measured with GraphicsUtil, either as
 * strings (wrapLines, wrap, fitFirstLine, ellipsizeLine) or as start/end index ranges
 * (wrapRanges). The string path runs wrapLines → nextLine → scanWord. These read the text through
 * position and carry a word that spilled over in pending. The range path runs wrapRanges →
 * findSegment → advance over the same position and signals end of text through finished. These
 * fields are per instance, so the public entry points are synchronized and each sets text before
 * scanning. While the current app has word break enabled, a character from breakStrings ends a
 * word and stays on the earlier line.
 */
package com.calvolia.adapter;

import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.app.AppManager;

import java.util.ArrayList;

public class TextWrapper {
	
	/**
	 * Word-break separators, used by scanWord and findSegment only while the current app's
	 * isWordBreakEnabled() is true. containsChar compares just the first character of each entry,
	 * while findSegment searches for the whole string with indexOf.
	 */
	public static String breakStrings[] = {" ", ","};

    /**
     * Index of the next character to read in text, shared by both wrapping paths. nextChar and
     * advance move it forward, and nextLine moves it one step back when it rereads a newline.
     */
    private int position = 0;

    /**
     * A word, or the tail of a word, that did not fit on the previous line; nextLine starts the
     * next line with it and then clears it.
     */
    private String pending = null;

    /**
     * True when ch is in breakChars; classify then gives it class 11, which makes nextLine close
     * the current line after the word that holds it.
     */
    public static boolean isBreakChar(char ch) {
        for (int i = 0; i < breakChars.length; i++) {
            if (ch == breakChars[i]) return true;
        }
        return false;
    }

    /**
     * True when ch is in keepChars (class 12), which, like class 11, makes nextLine close the
     * current line after that word.
     */
    public static boolean isKeepChar(char ch) {
        for (int i = 0; i < keepChars.length; i++) {
            if (ch == keepChars[i]) return true;
        }
        return false;
    }

    /**
     * Static and private: shared by all instances and assigned only in the constructor, which sets
     * both to empty arrays on every create().
     */
    private static char[] breakChars;

    private static char[] keepChars;

    /**
     * Private, so instances come only from create().
     */
    private TextWrapper() {
        breakChars = new char[]{};
        keepChars = new char[]{};
    }

    public static final TextWrapper create() {
        return new TextWrapper();
    }

    /**
     * Maps a character to a class code: 1 for an ASCII letter, 2 for an ASCII digit, 7 for '\r', 4
     * for '\n', 11 for a break char, 12 for a keep char, and 3 for anything else (space,
     * punctuation, non-ASCII). scanWord ends a word where the class changes, so "ab12" scans as
     * "ab" then "12".
     */
    private int classify(char ch) {
        if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
            return 1;
        } else if (ch >= '0' && ch <= '9') {
            return 2;
        } else if (ch == '\r') {
            return 7;
        } else if (ch == '\n') {
            return 4;
        } else if ( isBreakChar( ch ))
        {
            return 11;
        }
        else if ( isKeepChar( ch ))
        {
            return 12;
        }        
        return 3;
    }

    /**
     * The text being wrapped; wrapLines and wrapRanges set it before any scan.
     */
    private String text = null;

    /**
     * When true, scanWord appends '-' to a letter run that is cut at the width; wrapLines and
     * wrapRanges both set it to false.
     */
    boolean hyphenate = true;

    /**
     * Set by findSegment on reaching the end of text, so wrapRanges stops after adding that last
     * range.
     */
    boolean finished = false;

    private char peekChar() {
        return readChar(false);
    }

    private char nextChar() {
        return readChar(true);
    }

    /**
     * Returns the char at position, or 0 once position is past the end, because the index
     * exception is swallowed. A literal '\0' in the text therefore also reads as end of text. Only
     * nextChar (discardBytes true) moves position.
     */
    private char readChar(boolean discardBytes) {
        char ch = 0;
        try {
            ch = text.charAt(position);
            if (discardBytes)
                position++;
        } catch (Exception e) {
        }
        return ch;
    }

    /**
     * 如果分词结束且buffer为空则返回5，碰到行末返回4，单个字符超宽返回6，
     * 如果碰到断词符号或整词超宽，则返回这个符号，否则返回字符类型
     *
     * @return
     */
    private int scanWord(Object paint, int width, StringBuffer buffer, boolean ignoreTypeBreak, boolean forceBreak, Object font) {
        // resultClass starts at 0, so the first char never triggers the class-change break.
        // Afterwards it holds the class of the last appended char, or the stopping char's own code
        // when the word is cut at the width or at a break string. Example: with a wide limit and
        // "hello world", 'h' to 'o' are appended as class 1, then ' ' (class 3) differs. The scan
        // returns 1 with "hello" in buffer and position on the space.
        int resultClass = 0;
        char ch;

        while ((ch = peekChar()) != 0) {
        	int c = classify(ch);

            if (c == 4) {
                nextChar(); // Throw away newline character.
                resultClass = c;
                break;
            } else if ((c != resultClass) && (resultClass != 0) &&  (ignoreTypeBreak == false) ) {
                break;
            } else {
                float cWidth = GraphicsUtil.measureCharWidthWithPaint(paint, ch, font);
                // Both width checks use >=, so a word exactly as wide as width counts as too wide.
                float wWidth = GraphicsUtil.getTextWidth(paint, buffer.toString() + ch, font);

                // A single char at least as wide as the line can never fit; returning 6 makes
                // nextLine return null and ends wrapping.
                if (cWidth >= width) {
                    resultClass = 6;
                    break;
                } else if (wWidth >= width) {
                    // Hyphen only when a letter run is cut by another letter, and only if
                    // hyphenate is set.
                    if ((c == 1) && (resultClass == 1) && this.hyphenate) {
                        buffer.append('-');
                    }
                    // Returns the stopping char's code (e.g. 120 for 'x') rather than a class, and
                    // leaves that char unread for the next scan.
                    resultClass = ch;
                    break;
                } else if(AppManager.currentApp != null && AppManager.currentApp.isWordBreakEnabled()
                		&& containsChar( ch, breakStrings ))
                {                	
					// 是断词符号时直接加上这个字符，剩下的字符留到下一行
                	nextChar();
                    buffer.append(ch);
                    // Returns the separator's code, e.g. 44 for ','; nextLine treats this like any
                    // other word end and keeps filling the line if there is room.
                    resultClass = ch;
   					break;                	
                }
                else {
                    nextChar();
                    buffer.append(ch);
                    resultClass = c;
                }
            }
        }

        // At end of text a non-empty word keeps its class so nextLine still appends it; 5 is
        // returned only when nothing was collected.
        if( ch == 0 )
        {
            if( buffer.length() > 0 )
                return resultClass;
            else
                return 5;
        }

        return resultClass;
    }

    /**
     * Returns one line, or null to end wrapping. On a newline it returns the line built so far
     * with the word before the newline, except when the newline was the last char: then the
     * earlier words are added to list and only the last word is returned.
     */
    private String nextLine(ArrayList<String> list, int maxWidth, Object paint, boolean trimLeading, boolean trimTrailing, boolean ignoreTypeBreaksTrailing, Object font) {
        // width is the running width of buffer, built by summing separately measured words rather
        // than remeasuring the whole line.
        float width = 0;

        StringBuffer buffer = new StringBuffer();

        // Pick up any pending word on the line as it wrapped earlier.
        if (pending != null) {
            buffer.append(pending);
            width += GraphicsUtil.getTextWidth(paint, pending, font);
            pending = null;
        }

        int c;

        while (true) {
            // Get word.
            StringBuffer word = new StringBuffer();

            c = scanWord(paint, maxWidth, word, ignoreTypeBreaksTrailing, trimLeading, font);
            // Collect word even if all of it does not fit on the line.

            if (c == 5 || c == 12 || c == 11) {
                buffer.append(new String(word));
                return buffer.length() > 0 ? buffer.toString() : null;
            } else if (c == 4) {
                if (position < text.length()) {
                    String wordString = word.toString();
                    // A last word that does not fit is carried over, and the newline read again
                    // after it.
                    if (buffer.length() > 0 && (width + GraphicsUtil.getTextWidth(paint, wordString, font)) > maxWidth) {
                        // Steps back onto the newline scanWord consumed. The next call starts with
                        // the pending word, scanWord meets the newline at once with an empty word,
                        // and that word alone becomes the line.
                        position--;
                        pending = wordString;
                        return buffer.toString();
                    }
                    return buffer.append(wordString).toString();
                }

                // The newline was the last char of the text: unless trimLeading is set, a space is
                // added to the line before it goes into list.
                if (!trimLeading) {
                    buffer.append(' ');
                    width += GraphicsUtil.measureCharWidthWithPaint(paint, ' ', font);
                }

                // This entry is counted by wrapLines' maxNumItems check, which reads list size,
                // but not by its numLines count.
                if (buffer.length() > 0) {
                    list.add(buffer.toString());
                }
                return word.toString();
            } else if (c == 6) {
                // A char wider than the whole line; returning null makes wrapLines stop, so no
                // further lines are produced.
                return null;
            } else {
                // Determine if word exceeds max width.
                String wordString = word.toString();
                float wordWidth = GraphicsUtil.getTextWidth(paint, wordString, font);

                // Example: with maxWidth 100, a line already 70 wide and a 40-wide word, 110 >
                // 100. With trimTrailing, the part that fits in the remaining 30 ends this line
                // and the rest becomes pending. Otherwise the whole word waits for the next line.
                if ((width + wordWidth) > maxWidth) {
                    // This word does not fit on the line.
                    if (trimTrailing) {
                        // Append part of the word that does fit.
                        String tmp = trimToWidth(wordString, paint, maxWidth - width, font);
                        pending = wordString.substring(tmp.length());

                        return buffer.append(tmp).toString();
                    } else {
                        pending = wordString;
                        return buffer.toString();
                    }
                } else if ((GraphicsUtil.measureCharWidthWithPaint(paint, (char) c, font) + wordWidth) > maxWidth) {
                    buffer.append(word);
                    return buffer.toString();
                } else {
                    // The word fits, so it is added and scanning continues for more words on this
                    // line.
                    buffer.append(word);
                    width += wordWidth;
                }
            }
        }
    }

    /**
     * Returns str unchanged when it fits in maxValue; otherwise GraphicsUtil.truncateText does the
     * cut.
     */
    public static String trimToWidth( String str, Object paint, float maxValue, Object font )
    {
        if( GraphicsUtil.getTextWidth(paint, str, font) <= maxValue )
            return str;

        return GraphicsUtil.truncateText(str, maxValue, paint, font);
    }
    
    /**
     * 返回按给定宽度截取的第一行
     *
     * @param txt
     * @param maxWidth
     * @param paint
     * @param font
     * @return
     */
    public String firstLine(String txt, int maxWidth, Object paint, Object font) {
        // trimTrailing is false, so a word that does not fit is left off the line rather than
        // split.
        return fitFirstLine(txt, maxWidth, paint, false, font);
    }

    /**
     * A negative width gives "", and text that already fits is returned whole. Otherwise wrap
     * builds a single line and the first list entry is taken.
     */
    public String fitFirstLine(String txt, int maxWidth, Object paint,
                               boolean trimTrailing, Object font) {
        String ret;
        if (maxWidth >= 0) {
            if (GraphicsUtil.getTextWidth(paint, txt, font) > maxWidth) {
                ArrayList<String> list = new ArrayList<>();

                // maxLineWidth 0 is never used because maxNumLines is 1. list.get(0) is still the
                // first line when nextLine also adds an entry for a trailing newline, because that
                // entry is added before the returned value.
                wrap(list, txt, maxWidth, 0, paint, 1, false,
                        trimTrailing, true, false, font, -1);

                // if there wasn't enough space to wrap or
                // there were white spaces only
                ret = list.isEmpty() ? "" : list.get(0);
            } else {
                ret = txt;
            }
        } else {
            ret = "";
        }

        return ret;
    }

    /**
     * With forceBreaks and text at least maxWidth wide, the first line is fitted into maxWidth
     * minus the width of "..." and then "..." is appended. For example, with maxWidth 100 and
     * "..." measuring 12, the text is fitted into 88. Without forceBreaks the text is cut to its
     * first line with no ellipsis.
     */
    public String ellipsizeLine(String txt, int maxWidth, Object paint,
    			boolean trimTrailing, boolean forceBreaks, Object font) {
        if (forceBreaks) {
            float ellipsize = GraphicsUtil.getTextWidth(paint, "...", font);
            
            return (GraphicsUtil.getTextWidth(paint, txt, font) >= maxWidth)
            ? (fitFirstLine(txt, (int)(maxWidth - ellipsize), paint,
            		trimTrailing, font) + "...")
            		: txt;
        } else {
            return fitFirstLine(txt, maxWidth, paint, trimTrailing, font);
        }
    }

    /**
     * Range counterpart of wrapLines: each entry is {start, end} into text with end exclusive,
     * ready for substring. maxNumLines 0 means no limit. Scanning starts at the current position,
     * which is 0 on a fresh instance; this method sets it to 0 only for its retry at line width.
     */
    public synchronized void wrapRanges( ArrayList<int[]> list, String text, int firstLineWidth,
									int maxLineWidth, Object paint, int maxNumLines, boolean trimLeading,
									boolean trimTrailing, Object font ) {
		this.text = text;
		hyphenate = false;
		finished = false;
		int lines = 0;

		while (lines < maxNumLines || maxNumLines == 0) {
			int[] range;
			if (lines == 0) {
			    // The whole text fits the first line: one range covers all of it. It is left out
			    // when trimTrailing is set and the text is blank.
			    if (GraphicsUtil.getTextWidth(paint, text, font) <= firstLineWidth) {
			        int[] range2 = new int[]{0, text.length()};
		            if (trimTrailing) {
		                if (!text.trim().equals("")) {
		                	list.add(range2);
			            }
		            } else {
		                list.add(range2);
		            }
		            return;
		        }
				range = findSegment(firstLineWidth, paint, trimLeading, font);
				// Nothing fit in the first-line width. If later lines are wider, the whole text is
				// redone from index 0 with every line at maxLineWidth, and this call then stops.
				// The nested call has equal widths, so this guard keeps it from recursing again.
				if (range[0] == range[1]) {
					if (firstLineWidth < maxLineWidth) {
						position = 0;
						wrapRanges(list, text, maxLineWidth, maxLineWidth,
								paint, maxNumLines, trimLeading, trimTrailing,
								font);
					}
					finished = true;
					break;
				}
			} else {
				range = findSegment(maxLineWidth, paint, trimLeading, font);
			}
			// An empty range, caused by a char wider than the line or by the end of text, ends
			// wrapping.
			if (range[0] == range[1]) {
				break;
			}
			if (range != new int[] {0, 0} ) {
				list.add(range);
			}
			lines++;
			// findSegment set finished on reaching the end of text, so the range just added is the
			// last one.
			if (finished == true) {
				break;
			}
		}
	}

    /**
     * The end of text maps to 5, the same code scanWord uses; any other result is the char's own
     * code.
     */
    private int peekCode() {
        char ch = peekChar();
        return ch == 0 ? 5 : (int) ch;
    }

    /**
     * Grows the range from position one char at a time until the next char would pass
     * maxLineWidth, a single char is wider than the line, or the text ends. position is left at
     * the range end so the next call continues from there. width holds the measured width of the
     * range so far, as returned by advance.
     */
    private int[] findSegment(float maxLineWidth, Object paint,
                              boolean trimLeading, Object font) {
        int segment[] = new int[2];
        segment[0] = position;

        int width = 0;

        while (true) {
            int code = peekCode();
            if (code == 5) {
                finished = true;
                // Text ended: a non-empty range is the last one, and an empty one tells wrapRanges
                // to stop.
                if (position > segment[0]) {
                    segment[1] = position;
                    break;
                } else {
                    segment[1] = segment[0];
                    break;
                }
            }
            char ch = (char) code;
            // A char wider than the whole line ends the range before it; if it is the first char
            // the range is empty, because position never moves past it.
            if (GraphicsUtil.measureCharWidthWithPaint(paint, ch, font) > maxLineWidth) {
                segment[1] = position;
                break;
            }

            // Measures from the range start through this char inclusive; > means text exactly as
            // wide as the line still fits.
            if (GraphicsUtil.measureTextWidth(paint, text
                    .substring(segment[0], position + 1), font) > maxLineWidth) {
                segment[1] = position;
                break;
            } 
            else if(AppManager.currentApp != null && AppManager.currentApp.isWordBreakEnabled())
            {
				// 是断词符号时，若下一个词放不下则在此断行
            	int pos = 0;
            	// Finds the nearest later occurrence of any break string and measures from this
            	// char up to it. That is the width of the next word with its leading separator;
            	// with no later break the word runs to the end of text.
            	int spos = position;
            	int last = text.length();
            	for( int k = 0; k < breakStrings.length; ++k )
            	{
            		pos = text.indexOf( breakStrings[k], spos + 1 );
            		if( pos != -1 && pos < last )
            			last = pos;

            	}
            	int wordWidth = GraphicsUtil.measureTextWidth( paint, text.substring( 
                		spos, last )
                		, font );

            	
                // At a separator, if the line so far plus the next word would reach the width, the
                // separator stays on this line and the range ends after it. Example: in "hello
                // world", with "hello" 30 wide, " world" 35 wide and maxLineWidth 60, 30 + 35 >=
                // 60, so the range is "hello " and the next one starts at "world".
                if( containsChar( ch, breakStrings ) )
                {
                	if( width + wordWidth >= maxLineWidth )
                	{
                		advance( paint, font, segment );
                		segment[1] = position;
                		break;
                	}
                	else
                	{
                		width = advance( paint, font, segment );
                	}
                }
                else
                	width = advance( paint, font, segment );
            }
            else
            	width = advance( paint, font, segment );
        }

        return segment;
    }
    
    /**
     * Consumes one char and returns the width of the text from segment[0] to the new position,
     * which findSegment keeps as its running width.
     */
    protected int advance( Object paint, Object font, int[] segment ) {
        position++;
        int res = GraphicsUtil.measureTextWidth(paint, text.substring(segment[0],
                        position), font);
        return res;
    }
    
    /**
     * True if ch equals the first character of any entry; every entry is checked even after a
     * match.
     */
    public boolean containsChar( char ch, String chars[] )
    {
    	boolean bReturn = false;
    	for( int i = 0; i < chars.length; ++i )
    	{
    		if( chars[i].charAt( 0 ) == ch )
    		{
    			bReturn = true;
    		}
    	}
    	return bReturn;
    }
    
    /**
     * Fills list with the wrapped lines of text. maxNumLines 0 means no line limit and maxNumItems
     * -1 means no item limit; onlyValue drops blank lines and trims the text in the fast path.
     * position and pending are reset, so a reused instance starts from the beginning with nothing
     * carried over.
     */
    public synchronized void wrapLines(ArrayList<String> list, String text,
            int firstLineWidth,
            int maxLineWidth,
            Object paint,
            int maxNumLines,
            boolean trimLeading,
            boolean trimTrailing,
            boolean ignoreTypeBreaksTrailing,
            boolean forceBreaks,
            boolean onlyValue,
            Object font,
            int maxNumItems) {
        this.text = text;
        position = 0;
        pending = null;
        hyphenate = false;
        int numLines = 0;

        while (true) {
            if (numLines >= maxNumLines) {
                if (maxNumLines != 0) {
                    break;
                }
            }
            String value;
            if (numLines == 0) {
                // The whole text fits the first line: it is split only at '\n', with no width
                // measuring, and then wrapping ends. For example, "a\nb" gives "a" and "b", and
                // "a\n" gives "a" and "".
                if (GraphicsUtil.getTextWidth(paint, text, font) <= firstLineWidth) {
                    if (!onlyValue) {
                        if (text != null) {
                            StringBuffer sb = new StringBuffer();
                            for (int i = 0; i < text.length(); i++) {
                                char c = text.charAt(i);
                                // The limit is checked before each char, so once list holds
                                // maxNumItems the splitting stops; the add after the loop still
                                // runs.
                                if ((maxNumItems != -1) && (list.size() >= maxNumItems)) {
                                    break;
                                }

                                if (text.charAt(i) == '\n') {
                                    list.add(sb.toString());
                                    sb = new StringBuffer();
                                } else {
                                    sb.append(c);
                                }
                            }
                            list.add(sb.toString());


                        }
                        break;
                    }
                    // With onlyValue the trimmed text is split the same way, and blank text adds
                    // nothing.
                    if ((text != null)
                            && !text.trim().equals("")) {

                        String subText = text.trim();
                        StringBuffer sb = new StringBuffer();
                        for (int i = 0; i < subText.length(); i++) {
                            char c = subText.charAt(i);

                            if ((maxNumItems != -1) && (list.size() >= maxNumItems)) {
                                break;
                            }

                            if (subText.charAt(i) == '\n') {
                                list.add(sb.toString());
                                sb = new StringBuffer();
                            } else {
                                sb.append(c);
                            }
                        }
                        list.add(sb.toString());

                    }
                    break;
                }
                // The first line uses firstLineWidth and later ones maxLineWidth; nextLine may
                // also add an entry to list itself.
                value = nextLine(list, firstLineWidth, paint, trimLeading, trimTrailing, ignoreTypeBreaksTrailing, font);
            } else {
                value = nextLine(list, maxLineWidth, paint, trimLeading, trimTrailing, ignoreTypeBreaksTrailing, font);
            }

            // null means no text is left, or a char is too wide for any line.
            if (value == null) {
                break;
            }

            // Without onlyValue blank lines are kept; the item limit is checked before each add,
            // so this add never grows list past maxNumItems.
            if (!onlyValue) {
                if ((maxNumItems != -1) && (list.size() >= maxNumItems)) {
                    return;
                }

                list.add(value);
            } else if (!value.trim().equals("")) {
                if ((maxNumItems != -1) && (list.size() >= maxNumItems)) {
                    return;
                }

                list.add(value);
            }
            // Only lines returned by nextLine count toward maxNumLines.
            numLines++;
        }
    }

    /**
     * Calls wrapLines with onlyValue false, so blank lines are kept.
     */
    public synchronized void wrap(ArrayList<String> list, String text,
            int firstLineWidth, int maxLineWidth, Object paint,
            int maxNumLines, boolean trimLeading, boolean trimTrailing,
            boolean ignoreTypeBreaksTrailing, boolean forceBreaks, Object font,
            int maxNumItems) {
        wrapLines(list, text, firstLineWidth, maxLineWidth, paint, maxNumLines,
                trimLeading, trimTrailing, ignoreTypeBreaksTrailing, forceBreaks, false, font, maxNumItems);
    }

    /**
     * The lines of text at the given width, as many as it takes (CardGridLayout's captions).
     */
    public static ArrayList<String> wrap(String text, Object font, int width, Object paint) {
        ArrayList<String> lines = new ArrayList<String>();
        // Every line uses width, with no line limit (0) and no item limit (-1). trimTrailing is
        // on, so overlong words are split across lines, and class changes still end words.
        create().wrap(lines, text, width, width, font, 0, true, true, false, false, paint, -1);
        return lines;
    }

    /**
     * Returns the longest tail of txt whose summed char widths stay below maxValue, measured from
     * the last char backwards with a default text style; null gives "". Example: "abcd" with each
     * char 10 wide and maxValue 25. 'd' (10) and 'c' (20) fit, 'b' would make 30, so i steps back
     * past 'b' and "cd" is returned.
     */
    public String tailFit( int maxValue, String txt ,Object paint) {
        String ret;
        if (null != txt) {
            int width = 0;
            char[] chars = txt.toCharArray();
            int i;
            // The loop stops before index 0, so the first char is never measured. When every later
            // char fits, i ends at 0 and the whole text is returned, and a one-char text is always
            // returned whole.
            for (i = chars.length - 1; i > 0; i--) {
                float x;
                x = GraphicsUtil.measureCharWidthWithPaint(GraphicsUtil
                        .createDefaultTextStyle(), chars[i],paint);

                // Strict <, so a tail exactly maxValue wide is not allowed; width is cut to an int
                // after each add.
                if (width + x < maxValue) {
                    width = (int) (width + x);
                } else {
                    i++;
                    break;
                }
            }

            ret = txt.substring(i, txt.length());
        } else {
            ret = "";
        }
        return ret;
    }
}
