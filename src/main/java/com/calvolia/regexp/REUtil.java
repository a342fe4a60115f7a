/*
 * Parses slash-delimited regular expressions with trailing flags into RegExp objects. It exposes
 * matching, replacing, splitting, searching and match collection through the string-dispatch entry
 * point handle. Callers create a RegExp with "initRE" and pass it back as the first argument of
 * the other calls, which cast it to RegExp.
 */
package com.calvolia.regexp;

import com.b.a.b.JsArray;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.app2.CoreCallback;
import com.calvolia.callback2.RegexService;

import java.util.regex.Pattern;

/**
 *
 * REUtil implementation the RegexService interface.
 */
public class REUtil implements RegexService {

    /**
     * Returns the pattern part of a string such as "abc/gi": the last '/' counts as the delimiter
     * when it lies within the last four characters, so l=6 and i=3 give "abc". A '/' preceded by a
     * single backslash is escaped and the whole string becomes the pattern, while a doubled
     * backslash leaves the slash as a delimiter. A delimiter slash at index 0, as in "/g", prints
     * a message and returns null.
     */
    public static String stripTrailingFlags(String regExp) {
        int l = regExp.length();
        int i = regExp.lastIndexOf('/');

        if ((i >= 1) && (regExp.charAt(i - 1) == '\\') && (regExp.substring(0, i - 1).lastIndexOf('\\') != (i - 2))) {
            i = -1;
        }
        String pattern = null;
        if ((i > 0) && (i != l) && (i >= (l - 4))) {
            pattern = regExp.substring(0, i + 0);
        } else if ((i != -1) && (i >= (l - 4))) {
            try {
                throw new Exception("regexp expression wrong");
            } catch (Exception e) {
                System.out.println(e.getMessage());
                return null;
            }
        } else {
            pattern = regExp;
        }
        return pattern;
    }

    /**
     * Uses the same delimiter rules as stripTrailingFlags and passes the text after the slash as
     * flags, so "abc/gi" gives pattern "abc" with global and ignore-case set. Without a delimiter,
     * the whole string compiles with no flags.
     */
    public static RegExp compileRegex(String regExp) {
        int l = regExp.length();
        int i = regExp.lastIndexOf('/');

        // if the previous character is an '\' charactor, then it is an escape
        // otherwise, it as real occurrence of '/'
        if ((i >= 1) && (regExp.charAt(i - 1) == '\\') && (regExp.substring(0, i - 1).lastIndexOf('\\') != (i - 2))) {
            i = -1;
        }
        RegExp reg;
        if ((i > 0) && (i != l) && (i >= (l - 4))) {
            String pattern = regExp.substring(0, i + 0);
            String flags = regExp.substring(i + 1, l + 0);
            reg = createRegex(pattern, flags);
        } else if ((i != -1) && (i >= (l - 4))) {
            try {
                throw new Exception("regexp expression wrong");
            } catch (Exception e) {
                System.out.println(e.getMessage());
                reg = null;
            }
        } else {
            reg = createRegex(regExp, "");
        }
        return reg;
    }

    /**
     * Flag letters are matched in either case, and any other letters are ignored. Multiline is
     * encoded as 2 and the other two flags as 1, which are the values RegExp checks.
     */
    public static RegExp createRegex(String pattern, String flags) {
        int ignoreCase = flags.toLowerCase().indexOf("i") > -1 ? 1 : 0;
        int global = flags.toLowerCase().indexOf("g") > -1 ? 1 : 0;
        int multiline = flags.toLowerCase().indexOf("m") > -1 ? 2 : 0;
        return new RegExp(pattern, ignoreCase, global, multiline);
    }

    public boolean matches(Object reg, String text) {
        return ((RegExp) reg).matches(text);
    }

    public String replace(Object reg, String text, String replaceText) {
        return ((RegExp) reg).replace(text, replaceText);
    }

    public String[] split(Object reg, String string, int limit) {
        return ((RegExp) reg).split(string, limit);
    }

    public JsArray match(Object reg, String text) {
        return ((RegExp) reg).groups(text);
    }

    public int search(Object reg, String text) {
        return ((RegExp) reg).indexOf(text);
    }

    @Override
    public void onComplete(Object arg0) {
    }

    @Override
    public void setCore(CoreCallback core) {
    }

    @Override
    public void init(Object context) {
    }

    /**
     * Requires the whole value to match, unlike test, which accepts a match anywhere in the text.
     */
    public boolean isFormat(String[] args) {
        String regex = args[0];
        String value = args[1];
        return Pattern.matches(regex, value);
    }

    /**
     * A null or unknown function name returns null. Results of test and isFormat come back as the
     * strings "true" or "false", and search returns a boxed int.
     */
    @Override
    public Object handle(String function, Object input) {
        if (function == null) {
            return null;
        } else if (function.equals("test")) {
            Object[] args = (Object[]) input;
            boolean result = matches(args[0], (String) args[1]);
            return String.valueOf(result);
        } else if (function.equals("initRE")) {
            String[] args = (String[]) input;
            return createRegex(args[0], args[1]);
        } else if (function.equals("replace")) {
            Object[] args = (Object[]) input;
            return replace(args[0], (String) args[1], (String) args[2]);
        } else if (function.equals("isFormat")) {
            String[] args = (String[]) input;
            return String.valueOf(isFormat(args));
        } else if (function.equals("search")) {
            Object[] args = (Object[]) input;
            int result = search(args[0], (String) args[1]);
            return PlatformUtil2.boxInt(result);
        } else if (function.equals("split")) {
            Object[] args = (Object[]) input;
            return split(args[0], (String) args[1], ((Integer) args[2]).intValue());
        } else if (function.equals("match")) {
            Object[] args = (Object[]) input;
            return match(args[0], (String) args[1]);
        }
        return null;
    }
}
