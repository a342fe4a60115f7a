package com.b.a.a;

import java.util.Hashtable;

public class JsScanner {

    private Hashtable keywords = null;
    String source = null;
    int lineNo = 1;
    int sourceLength;
    int tokenStart;
    int cursor;
    int currentChar;

    public JsScanner(String source) {
        if (source == null)
            throw new IllegalArgumentException();
        this.source = source;
        initKeywords();

        sourceLength = source.length();
        tokenStart = 0;
        cursor = 0;
        currentChar = cursor < sourceLength ? source.charAt(cursor) : -1;
    }

    private void addKeyword(Token token) {
        keywords.put(token.getText(), token);
    }

    public int getLineNo() {
        return lineNo;
    }

    private void initKeywords() {
        keywords = new Hashtable();

        addKeyword(Token.KEYWORD_1);
        addKeyword(Token.KEYWORD_2);
        addKeyword(Token.KEYWORD_3);
        addKeyword(Token.KEYWORD_4);
        addKeyword(Token.KEYWORD_5);
        addKeyword(Token.KEYWORD_6);
        addKeyword(Token.KEYWORD_7);
        addKeyword(Token.KEYWORD_8);
        addKeyword(Token.KEYWORD_9);
        addKeyword(Token.KEYWORD_10);
        addKeyword(Token.KEYWORD_11);
        addKeyword(Token.KEYWORD_12);
        addKeyword(Token.KEYWORD_13);
        addKeyword(Token.KEYWORD_14);
        addKeyword(Token.KEYWORD_15);
        addKeyword(Token.KEYWORD_16);
        addKeyword(Token.KEYWORD_17);
        addKeyword(Token.KEYWORD_18);
        addKeyword(Token.KEYWORD_19);
        addKeyword(Token.KEYWORD_20);
        addKeyword(Token.KEYWORD_21);
        addKeyword(Token.KEYWORD_22);
        addKeyword(Token.KEYWORD_23);
        addKeyword(Token.KEYWORD_24);
        addKeyword(Token.KEYWORD_25);
        addKeyword(Token.KEYWORD_26);
        addKeyword(Token.KEYWORD_27);
        addKeyword(Token.KEYWORD_28);
    }

    private boolean isCurrentDigit() {
        return currentChar == '0' || currentChar == '1' || currentChar == '2'
                || currentChar == '3' || currentChar == '4' || currentChar == '5'
                || currentChar == '6' || currentChar == '7' || currentChar == '8'
                || currentChar == '9';
    }

    private boolean isDigit(char c) {
        return c == '0' || c == '1' || c == '2' || c == '3' || c == '4'
                || c == '5' || c == '6' || c == '7' || c == '8' || c == '9';
    }

    private boolean isAtEnd() {
        return currentChar == -1;
    }

    private boolean isHexDigitCurrent() {
        return currentChar == '0' || currentChar == '1' || currentChar == '2'
                || currentChar == '3' || currentChar == '4' || currentChar == '5'
                || currentChar == '6' || currentChar == '7' || currentChar == '8'
                || currentChar == '9' || currentChar == 'a' || currentChar == 'b'
                || currentChar == 'c' || currentChar == 'd' || currentChar == 'e'
                || currentChar == 'f' || currentChar == 'A' || currentChar == 'B'
                || currentChar == 'C' || currentChar == 'D' || currentChar == 'E'
                || currentChar == 'F';
    }

    private boolean isIdentifierPart() {
        return (currentChar >= 'a' && currentChar <= 'z')
                || (currentChar >= 'A' && currentChar <= 'Z')
                || (currentChar >= '0' && currentChar <= '9')
                || currentChar == '$' || currentChar == '_';
    }

    private boolean isIdentifierStart() {
        return (currentChar >= 'a' && currentChar <= 'z')
                || (currentChar >= 'A' && currentChar <= 'Z')
                || currentChar == '$' || currentChar == '_';
    }

    private boolean isLineTerminator() {
        return currentChar == '\n' || currentChar == '\r'
                || currentChar == '\u2028' || currentChar == '\u2029';
    }

    private boolean isOctalDigitCurrent() {
        return currentChar == '0' || currentChar == '1' || currentChar == '2'
                || currentChar == '3' || currentChar == '4' || currentChar == '5'
                || currentChar == '6' || currentChar == '7';
    }

    private boolean isWhitespace() {
        return currentChar == '\t' || currentChar == '\u000B'
                || currentChar == '\f' || currentChar == ' ' || currentChar == '\u00A0'
                || currentChar == '\u3000';
    }

    public Token nextToken() throws ScanException {
        tokenStart = cursor;
        if (isAtEnd())
            return Token.EOF;
        else if (isLineTerminator())
            return readEol();
        else if (isWhitespace())
            return skipWhitespace();
        else if (currentChar == '/')
            return readSlash();
        else if (currentChar == '.')
            return readNumber();
        else if (isCurrentDigit())
            return readNumber();
        else if (currentChar == '\'' || currentChar == '\"')
            return readString();
        else if (isIdentifierStart())
            return readName();
        else
            return readPunctuator();
    }

    private void advance() {
        cursor++;
        if (cursor < sourceLength)
            currentChar = source.charAt(cursor);
        else
            currentChar = -1;
    }

    private void readHexDigits(int n) throws ScanException {
        int rval = Character.digit((char) currentChar, 16);
        while (--n > 0) {
            advance();
            if (!isHexDigitCurrent())
                reportError("Bad escape sequence");
            else
                rval = (rval << 4) + Character.digit((char) currentChar, 16);
        }
        currentChar = rval;
    }

    private void readUnicodeEscape() throws ScanException {
        advance();
        if (isAtEnd()) {
            reportError("EOF in escape sequence");
        } else if (isLineTerminator()) {
            reportError("Line terminator in escape sequence");
        } else if (currentChar == 'u') {
            advance();
            if (isHexDigitCurrent())
                readHexDigits(4);
            else
                reportError("Invalid escape sequence");
        } else {
            reportError("Invalid escape sequence");
        }
    }

    private void readOctalEscape() throws ScanException {
        int rval = Character.digit((char) currentChar, 8);
        advance();
        if (isOctalDigitCurrent()) {
            rval = (rval << 3) + Character.digit((char) currentChar, 8);
            advance();
            if (isOctalDigitCurrent())
                rval = (rval << 3) + Character.digit((char) currentChar, 8);
            else
                unread();
        } else
            unread();
        currentChar = rval;
    }

    private void readStringEscape() throws ScanException {
        advance();
        if (isAtEnd()) {
            reportError("EOF in escape sequence");
        } else if (isLineTerminator()) {
            reportError("Line terminator in escape sequence");
        } else if (currentChar == 'b') {
            currentChar = '\b';
        } else if (currentChar == 't') {
            currentChar = '\t';
        } else if (currentChar == 'n') {
            currentChar = '\n';
        } else if (currentChar == 'v') {
            currentChar = '\u000B';
        } else if (currentChar == 'f') {
            currentChar = '\f';
        } else if (currentChar == 'r') {
            currentChar = '\r';
        } else if (currentChar == 'u') {
            advance();
            if (isHexDigitCurrent()) {
                readHexDigits(4);
            } else {
                unread();
            }
        } else if (currentChar == 'x') {
            advance();
            if (isHexDigitCurrent())
                readHexDigits(2);
            else
                unread();
        } else if (isOctalDigitCurrent()) {
            readOctalEscape();
        }
    }

    private void consumeLineTerminator() throws ScanException {
        if (currentChar == '\r') {
            advance();
            if (currentChar == '\n')
                advance();
        } else
            advance();
        lineNo++;
    }

    private void reportError(String message) throws ScanException {
        throw new ScanException(message, getLineNo());
    }

    private Token readName() throws ScanException {
        StringBuffer sb = new StringBuffer();
        sb.append((char) currentChar);

        advance();
        while (true) {
            if (isIdentifierPart()) {
                sb.append((char) currentChar);
            } else if (currentChar == '\\') {
                readUnicodeEscape();
                if (isIdentifierPart())
                    sb.append((char) currentChar);
                else
                    reportError("Invalid escaped character in identifier");

            } else
                break;
            advance();
        }

        Token keywordToken = (Token) keywords.get(sb.toString());
        // 7: identifier token type
        return keywordToken != null ? keywordToken : new Token(7, sb.toString());
    }

    private Token readEol() throws ScanException {
        do {
            consumeLineTerminator();
        } while (isLineTerminator());

        return Token.EOL;
    }

    private Token readBlockComment() throws ScanException {
        boolean containNewline = false;
        advance();
        while (true) {
            if (isAtEnd())
                break;
            if (isLineTerminator()) {
                consumeLineTerminator();
                containNewline = true;
            } else if (currentChar == '*') {
                advance();
                if (currentChar == '/') {
                    advance();
                    break;
                }
            } else
                advance();
        }
        return containNewline ? Token.MULTILINE_COMMENT : Token.COMMENT;
    }

    private Token readNumber() throws ScanException {
        int state = 0;
        while (true) {
            switch (state) {
                case 0:
                    state = currentChar == '.' ? 1 : currentChar == '0' ? 2 : 6;
                    break;
                case 1: // leading dot
                    advance();
                    state = isCurrentDigit() ? 7 : 18;
                    break;
                case 2: // leading zero
                    advance();
                    if (isOctalDigitCurrent()) {
                        state = 3;
                    } else if (currentChar == 'x' || currentChar == 'X') {
                        state = 4;
                    } else if (isCurrentDigit()) {
                        state = 6;
                    } else if (currentChar == '.') {
                        state = 7;
                    } else if (currentChar == 'e' || currentChar == 'E') {
                        state = 9;
                    } else
                        state = 15;
                    break;
                case 3: // octal
                    advance();
                    state = isOctalDigitCurrent() ? 3 : 16;
                    break;
                case 4: // 0x
                    advance();
                    if (isHexDigitCurrent())
                        state = 5;
                    else
                        reportError("Invalid hexadecimal literal");
                    break;
                case 5: // hex
                    advance();
                    state = isHexDigitCurrent() ? 5 : 17;
                    break;
                case 6: // decimal digits
                    advance();
                    if (isCurrentDigit())
                        state = 6;
                    else if (currentChar == '.')
                        state = 7;
                    else if (currentChar == 'e' || currentChar == 'E')
                        state = 9;
                    else
                        state = 15;
                    break;
                case 7: // after decimal point
                    advance();
                    if (isCurrentDigit()) {
                        state = 8;
                    } else if (currentChar == 'e' || currentChar == 'E') {
                        state = 9;
                    } else {
                        state = 14;
                    }
                    break;
                case 8: // fraction digits
                    advance();
                    if (isCurrentDigit())
                        state = 8;
                    else if (currentChar == 'e' || currentChar == 'E')
                        state = 9;
                    else
                        state = 14;
                    break;
                case 9: // exponent marker
                    advance();
                    if (isCurrentDigit())
                        state = 11;
                    else if (currentChar == '+' || currentChar == '-')
                        state = 10;
                    else
                        state = 13;
                    break;
                case 10: // exponent sign
                    advance();
                    state = isCurrentDigit() ? 11 : 12;
                    break;
                case 11: // exponent digits
                    advance();
                    state = isCurrentDigit() ? 11 : 14;
                    break;
                case 12: // sign without digits: back up over the sign
                    unread();
                case 13:  // marker without digits: back up over the marker
                    unread();
                case 14:  // floating point literal
                    return new Token(13, source
                            .substring(tokenStart, cursor));
                case 15: // integer literal
                    return new Token(11, source
                            .substring(tokenStart, cursor));
                case 16:  // octal literal
                    return new Token(10, source
                            .substring(tokenStart, cursor));
                case 17: // hex literal
                    return new Token(12, source
                            .substring(tokenStart, cursor));
                case 18: // lone dot
                    return Token.DOT;
            }
        }
    }

    private Token readPunctuator() throws ScanException {
        Token punctuator = null;
        if (currentChar == ';') {
            advance();
            punctuator = Token.SEMICOLON;
        } else if (currentChar == ',') {
            advance();
            punctuator = Token.COMMA;
        } else if (currentChar == '(') {
            advance();
            punctuator = Token.OPEN_PAREN;
        } else if (currentChar == ')') {
            advance();
            punctuator = Token.CLOSE_PAREN;
        } else if (currentChar == '{') {
            advance();
            punctuator = Token.OPEN_BRACE;
        } else if (currentChar == '}') {
            advance();
            punctuator = Token.CLOSE_BRACE;
        } else if (currentChar == '[') {
            advance();
            punctuator = Token.OPEN_BRACKET;
        } else if (currentChar == ']') {
            advance();
            punctuator = Token.CLOSE_BRACKET;
        } else if (currentChar == '?') {
            advance();
            punctuator = Token.QUESTION;
        } else if (currentChar == ':') {
            advance();
            punctuator = Token.COLON;
        } else if (currentChar == '+') {
            advance();
            if (currentChar == '+') {
                advance();
                punctuator = Token.INCREMENT;
            } else if (currentChar == '=') {
                advance();
                punctuator = Token.PLUS_ASSIGN;
            } else
                punctuator = Token.PLUS;
        } else if (currentChar == '-') {
            advance();
            if (currentChar == '-') {
                advance();
                punctuator = Token.DECREMENT;
            } else if (currentChar == '=') {
                advance();
                punctuator = Token.MINUS_ASSIGN;
            } else
                punctuator = Token.MINUS;
        } else if (currentChar == '*') {
            advance();
            if (currentChar == '=') {
                advance();
                punctuator = Token.MULTIPLY_ASSIGN;
            } else
                punctuator = Token.MULTIPLY;
        } else if (currentChar == '%') {
            advance();
            if (currentChar == '=') {
                advance();
                punctuator = Token.MODULO_ASSIGN;
            } else
                punctuator = Token.MODULO;
        } else if (currentChar == '=') {
            advance();
            if (currentChar == '=') {
                advance();
                if (currentChar == '=') {
                    advance();
                    punctuator = Token.STRICT_EQUAL;
                } else
                    punctuator = Token.EQUAL;
            } else
                punctuator = Token.ASSIGN;
        } else if (currentChar == '!') {
            advance();
            if (currentChar == '=') {
                advance();
                if (currentChar == '=') {
                    advance();
                    punctuator = Token.STRICT_NOT_EQUAL;
                } else
                    punctuator = Token.NOT_EQUAL;
            } else
                punctuator = Token.NOT;
        } else if (currentChar == '&') {
            advance();
            if (currentChar == '&') {
                advance();
                punctuator = Token.LOGICAL_AND;
            } else if (currentChar == '=') {
                advance();
                punctuator = Token.AND_ASSIGN;
            } else
                punctuator = Token.BITWISE_AND;
        } else if (currentChar == '|') {
            advance();
            if (currentChar == '|') {
                advance();
                punctuator = Token.LOGICAL_OR;
            } else if (currentChar == '=') {
                advance();
                punctuator = Token.OR_ASSIGN;
            } else
                punctuator = Token.BITWISE_OR;
        } else if (currentChar == '^') {
            advance();
            if (currentChar == '=') {
                advance();
                punctuator = Token.XOR_ASSIGN;
            } else
                punctuator = Token.BITWISE_XOR;
        } else if (currentChar == '~') {
            advance();
            punctuator = Token.BITWISE_NOT;
        } else if (currentChar == '<') {
            advance();
            if (currentChar == '<') {
                advance();
                if (currentChar == '=') {
                    advance();
                    punctuator = Token.SHIFT_LEFT_ASSIGN;
                } else
                    punctuator = Token.SHIFT_LEFT;
            } else if (currentChar == '=') {
                advance();
                punctuator = Token.LESS_EQUAL;
            } else
                punctuator = Token.LESS_THAN;
        } else if (currentChar == '>') {
            advance();
            if (currentChar == '>') {
                advance();
                if (currentChar == '>') {
                    advance();
                    if (currentChar == '=') {
                        advance();
                        punctuator = Token.UNSIGNED_SHIFT_RIGHT_ASSIGN;
                    } else
                        punctuator = Token.UNSIGNED_SHIFT_RIGHT;
                } else if (currentChar == '=') {
                    advance();
                    punctuator = Token.SHIFT_RIGHT_ASSIGN;
                } else
                    punctuator = Token.SHIFT_RIGHT;
            } else if (currentChar == '=') {
                advance();
                punctuator = Token.GREATER_EQUAL;
            } else
                punctuator = Token.GREATER_THAN;
        } else if (currentChar == '\\') {
            // unicode escape sequence
            readUnicodeEscape();
            if (isIdentifierStart())
                punctuator = readName();
            else
                reportError("Invalid escaped character in identifier");
        } else
            // scan unknown characters
            punctuator = readUnknown();
        return punctuator;
    }

    private Token readLineComment() {
        do {
            advance();
        } while (!isAtEnd() && !isLineTerminator());
        return Token.COMMENT;
    }

    private Token readSlash() throws ScanException {
        Token token = null;
        advance();
        if (currentChar == '/')
            token = readLineComment();
        else if (currentChar == '*')
            token = readBlockComment();
        else if (currentChar == '=') {
            advance();
            token = Token.DIVIDE_ASSIGN;
        } else if (canStartRegExp())
            token = Token.DIVIDE;
        else
            token = readRegExp();
        return token;
    }

    private boolean canStartRegExp() {
        int c, pos = tokenStart;
        do {
            if (pos == 0)
                return false;
            c = source.charAt(--pos);
        } while (c == '\t' || c == '\u000B' || c == '\f' || c == ' ' || c == '\u00A0');

        return ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '$'
                || c == '_' || c == ')' || c == ']' || isDigit((char) c));
    }

    private Token readString() throws ScanException {
        StringBuffer sb = new StringBuffer();
        int quoteChar = currentChar;

        advance();
        while (currentChar != quoteChar) {
            if (isAtEnd()) {
                reportError("EOF in string literal");
            } else if (isLineTerminator()) {
                reportError("Line terminator in string literal");
            } else if (currentChar == '\\') {
                readStringEscape();
                sb.append((char) currentChar);
            } else
                sb.append((char) currentChar);
            advance();
        }
        advance();
        // 8: string literal token type
        return new Token(8, sb.toString());
    }

    private Token readRegExp() throws ScanException {
        StringBuffer sb = new StringBuffer();
        while (true) {
            if (isAtEnd())
                reportError("EOF in regular expression literal");
            sb.append((char) currentChar);
            if (currentChar == '\\') {
                advance();
                sb.append((char) currentChar);
            } else if ('/' == currentChar) {
                advance();
                while (true) {
                    if (currentChar == 'i') {
                        sb.append((char) currentChar);
                        advance();
                    } else if (currentChar == 'g') {
                        sb.append((char) currentChar);
                        advance();
                    } else if (currentChar == 'm') {
                        sb.append((char) currentChar);
                        advance();
                    } else
                        break;
                }
                if (sb.charAt(sb.length() - 1) == '/')
                    sb.deleteCharAt(sb.length() - 1);
                // 9: regular expression token type
                return new Token(9, sb.toString());
            }
            advance();
        }
    }

    private Token readUnknown() {
        advance();
        // 15: unknown character token type
        return new Token(15, source.substring(tokenStart, cursor));
    }

    private Token skipWhitespace() {
        do {
            advance();
        } while (isWhitespace());
        return Token.WHITESPACE;
    }

    private void unread() throws ScanException {
        if (cursor > 0) {
            if (isLineTerminator())
                throw new ScanException("current character must not be a line terminator");
            currentChar = source.charAt(--cursor);
        } else
            currentChar = -1;
    }
}
