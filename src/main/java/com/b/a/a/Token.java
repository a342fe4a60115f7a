/*
 * Defines a lexical token as a numeric type code plus its text. It also predefines shared
 * constants for the fixed tokens: end of input, line end, white space, both comment kinds, every
 * punctuator and the reserved words. Tokens with variable text, such as identifiers, strings and
 * numbers, are built with the constructor. A token holds no source position.
 */
package com.b.a.a;

/**
 * A token of JsScanner: its type and text. Types: 0 end of input, 1 line end, 2 white space,
 * 3 comment, 4 comment over lines, 5 keyword, 6 punctuator, 7 identifier, 8 string, 9 regular
 * expression, 10 octal, 11 decimal, 12 hexadecimal, 13 floating point number, 15 unknown character.
 */
public class Token {

    /**
     * End of input carries no characters, so its text is empty.
     */
    public static final Token EOF = new Token(0, "");
    public static final Token EOL = new Token(1, "\n");
    public static final Token WHITESPACE = new Token(2, " ");
    /**
     * Both comment constants have empty text, so they stand for the kind of token and not for a
     * comment's content.
     */
    public static final Token COMMENT = new Token(3, "");
    public static final Token MULTILINE_COMMENT = new Token(4, "");

    /**
     * All operators share type 6 and differ only in text, so getText() tells them apart, not the
     * type. Each family is listed longest first, for example ">>>=", ">>>", ">>=", ">>", ">=",
     * ">", so matching in list order takes the longest operator before its prefixes.
     */
    public static final Token SEMICOLON = new Token(6, ";");
    public static final Token COMMA = new Token(6, ",");
    public static final Token OPEN_PAREN = new Token(6, "(");
    public static final Token CLOSE_PAREN = new Token(6, ")");
    public static final Token OPEN_BRACE = new Token(6, "{");
    public static final Token CLOSE_BRACE = new Token(6, "}");
    public static final Token OPEN_BRACKET = new Token(6, "[");
    public static final Token CLOSE_BRACKET = new Token(6, "]");
    public static final Token QUESTION = new Token(6, "?");
    public static final Token COLON = new Token(6, ":");
    public static final Token DOT = new Token(6, ".");
    public static final Token INCREMENT = new Token(6, "++");
    public static final Token PLUS_ASSIGN = new Token(6, "+=");
    public static final Token PLUS = new Token(6, "+");
    public static final Token DECREMENT = new Token(6, "--");
    public static final Token MINUS_ASSIGN = new Token(6, "-=");
    public static final Token MINUS = new Token(6, "-");
    public static final Token MULTIPLY_ASSIGN = new Token(6, "*=");
    public static final Token MULTIPLY = new Token(6, "*");
    public static final Token DIVIDE_ASSIGN = new Token(6, "/=");
    public static final Token DIVIDE = new Token(6, "/");
    public static final Token MODULO_ASSIGN = new Token(6, "%=");
    public static final Token MODULO = new Token(6, "%");
    public static final Token STRICT_EQUAL = new Token(6, "===");
    public static final Token EQUAL = new Token(6, "==");
    public static final Token ASSIGN = new Token(6, "=");
    public static final Token STRICT_NOT_EQUAL = new Token(6, "!==");
    public static final Token NOT_EQUAL = new Token(6, "!=");
    public static final Token NOT = new Token(6, "!");
    public static final Token LOGICAL_AND = new Token(6, "&&");
    public static final Token AND_ASSIGN = new Token(6, "&=");
    public static final Token BITWISE_AND = new Token(6, "&");
    public static final Token LOGICAL_OR = new Token(6, "||");
    public static final Token OR_ASSIGN = new Token(6, "|=");
    public static final Token BITWISE_OR = new Token(6, "|");
    public static final Token XOR_ASSIGN = new Token(6, "^=");
    public static final Token BITWISE_XOR = new Token(6, "^");
    public static final Token BITWISE_NOT = new Token(6, "~");
    public static final Token SHIFT_LEFT_ASSIGN = new Token(6, "<<=");
    public static final Token SHIFT_LEFT = new Token(6, "<<");
    public static final Token LESS_EQUAL = new Token(6, "<=");
    public static final Token LESS_THAN = new Token(6, "<");
    public static final Token UNSIGNED_SHIFT_RIGHT_ASSIGN = new Token(6, ">>>=");
    public static final Token UNSIGNED_SHIFT_RIGHT = new Token(6, ">>>");
    public static final Token SHIFT_RIGHT_ASSIGN = new Token(6, ">>=");
    public static final Token SHIFT_RIGHT = new Token(6, ">>");
    public static final Token GREATER_EQUAL = new Token(6, ">=");
    public static final Token GREATER_THAN = new Token(6, ">");

    /**
     * Keywords are type 5, listed in alphabetical order of their text, and the number in each name
     * only counts that order. The list includes the literal words true, false and null, and also
     * this.
     */
    public static final Token KEYWORD_1 = new Token(5, "break");
    public static final Token KEYWORD_2 = new Token(5, "case");
    public static final Token KEYWORD_3 = new Token(5, "catch");
    public static final Token KEYWORD_4 = new Token(5, "continue");
    public static final Token KEYWORD_5 = new Token(5, "default");
    public static final Token KEYWORD_6 = new Token(5, "delete");
    public static final Token KEYWORD_7 = new Token(5, "do");
    public static final Token KEYWORD_8 = new Token(5, "else");
    public static final Token KEYWORD_9 = new Token(5, "false");
    public static final Token KEYWORD_10 = new Token(5, "finally");
    public static final Token KEYWORD_11 = new Token(5, "for");
    public static final Token KEYWORD_12 = new Token(5, "function");
    public static final Token KEYWORD_13 = new Token(5, "if");
    public static final Token KEYWORD_14 = new Token(5, "in");
    public static final Token KEYWORD_15 = new Token(5, "instanceof");
    public static final Token KEYWORD_16 = new Token(5, "new");
    public static final Token KEYWORD_17 = new Token(5, "null");
    public static final Token KEYWORD_18 = new Token(5, "return");
    public static final Token KEYWORD_19 = new Token(5, "switch");
    public static final Token KEYWORD_20 = new Token(5, "this");
    public static final Token KEYWORD_21 = new Token(5, "throw");
    public static final Token KEYWORD_22 = new Token(5, "true");
    public static final Token KEYWORD_23 = new Token(5, "try");
    public static final Token KEYWORD_24 = new Token(5, "typeof");
    public static final Token KEYWORD_25 = new Token(5, "var");
    public static final Token KEYWORD_26 = new Token(5, "void");
    public static final Token KEYWORD_27 = new Token(5, "while");
    public static final Token KEYWORD_28 = new Token(5, "with");

    /**
     * Package-private with no getter, so only code in this package reads the type code. The codes
     * are the ones listed in the class comment.
     */
    final int type;
    private final String text;

    /**
     * Neither argument is checked. The text may be empty, as it is for EOF and the comment
     * constants.
     */
    public Token(int type, String text) {
        this.type = type;
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
