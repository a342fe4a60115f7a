/*
 * Supplies the character cursor CssParser scans with: current, pos and tokenStart move through
 * source one character at a time, advance() skips comments and the character after a backslash,
 * and current is -1 past the end.
 */
package com.calvolia.css;

/**
 * 作为CssParser的父类，主要是辅助解析
 *
 */
class CssTokenizer {

	int current; //当前指针处的字符
	int pos; //当前的指针索引
	String source = null; //待解析的css文本

	int tokenStart; //当前片段的起始位置

	int lineNumber; // 行号
	int length; // source.length()

	String lastName = null;
	String lastValue = null;

	void advance() {
		if (current == '/') {
			skipComment();
		}else if(current == '\\') {
        	nextChar(); //跳过'\\'转移字符
        }
		nextChar();
	}
	
	void rewind(int step) {
		pos -= step;
		tokenStart = pos + 1;
		current = source.charAt(pos);
	}

	void nextChar() {
		pos++;
		current = pos < length ? source.charAt(pos)
				: -1;
		if(isNewline()){
			lineNumber++;
		}
	}

	/**
	 * 跳过注释
	 */
	void skipComment() {
		nextChar();
		boolean mutilLineComment = true;
		if (current == '*') {
			mutilLineComment = true;
		} else if (current == '/') {
			mutilLineComment = false;
		} else {
			return;
		}
		while (!atEnd()) {
			nextChar();
			if (mutilLineComment) {
				if (current == '/'
						&& source.charAt(pos - 1) == '*') {
					// A comment moves tokenStart past itself, so it drops out of the next
					// extracted text.
					markEnd();
					break;
				}
			} else {
				if (isNewline()) {
					markEnd();
					break;
				}
			}
		}
	}

	/**
	 * 截取start到end之间去除首尾空白的文本，并将标记移到end之后
	 */
	String substringTrimmed(int start , int end ) {
		// Also moves tokenStart past end, so every extracted piece starts the next token after its
		// delimiter.
		setMark(end);
		return source.substring(start, end).trim();
	}

	boolean atEnd() {
		return (current == -1);
	}

	boolean isNewline() {
		return (current == '\n'  || current == '\r'
				|| current == '\u2028' || current == '\u2029');
	}

	/**
	 * 做记号 tokenstart=pos+1
	 */
	void markEnd() {
		setMark(pos);
	}

	/**
	 * 作为标记功能使用 tokenstart=pos+1
	 */
	void setMark(int i) {
		tokenStart = i + 1;
	}

	static boolean isNotEmpty(String s) {
		return s != null && !s.equals("");
	}
}
