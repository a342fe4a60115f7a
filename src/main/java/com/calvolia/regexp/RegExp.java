/*
 * Wraps a java.util.regex Pattern with ignore-case, global and multiline options stored as int
 * codes (1, 1 and 2 when set). Ignore-case and multiline change how the pattern compiles, while
 * global only changes how many matches groups and replace handle.
 */
package com.calvolia.regexp;

import com.b.a.b.JsArray;
import com.calvolia.engine.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class RegExp {

    private int ignoreCase;
    private int global;
    private int multiline;
    private Pattern pattern;

    /**
     * A syntax error leaves pattern null, and every method then falls back to its no-match result.
     */
    public RegExp(String pattern, int ignoreCase, int global, int multiline) {
        this.ignoreCase = ignoreCase;
        this.global = global;
        this.multiline = multiline;
        try {
            if (this.ignoreCase == 1) {
                // UNICODE_CASE extends case-insensitive matching to non-ASCII letters, and
                // MULTILINE is still added when that option is set.
                this.pattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | (this.multiline == 2 ? Pattern.MULTILINE : 0));
            } else if (this.multiline == 2) {
                this.pattern = Pattern.compile(pattern, Pattern.MULTILINE);
            } else {
                this.pattern = Pattern.compile(pattern);
            }
        } catch (PatternSyntaxException pse) {
            pse.printStackTrace();
        }
    }

    /**
     * The search is not anchored, so pattern "b" on "abc" gives 1. A pattern that failed to
     * compile also gives -1.
     */
    public final int indexOf(String string) {
        int findIndex = -1;
        try {
            if (pattern != null) {
                Matcher m = pattern.matcher(string);
                if (m.find()) {
                    findIndex = m.start();
                } else {
                    findIndex = -1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
        }
        return findIndex;
    }

    /**
     * Succeeds on a match anywhere in the string, so "b" matches "abc"; the whole string need not
     * match.
     */
    public boolean matches(String string) {
        if (pattern != null) {
            Matcher matcher = pattern.matcher(string);
            return matcher.find();
        }
        return false;
    }

    /**
     * Pattern.split drops trailing empty strings, so splitting "a,b,," on "," gives ["a","b"].
     */
    public String[] split(String string, int limit) {
        String[] nofind = {string};
        if (pattern != null) {
            return pattern.split(string);
        } else {
            return nofind;
        }
    }

    /**
     * Collects whole-match texts, not capture groups: every match in order when global, otherwise
     * at most the first. Pattern \d on "a1b2" gives ["1","2"] when global and ["1"] otherwise.
     */
    public JsArray groups(String string) {
        JsArray mg = new JsArray();
        if (pattern != null) {
            int get = 0;
            Matcher matcher = pattern.matcher(string);
            if (global == 1) {
                while (matcher.find()) {
                    mg.put(get, matcher.group());
                    get++;
                }
            } else {
                if (matcher.find()) {
                    mg.put(get, matcher.group());
                    get++;
                }
            }
        }
        return mg;
    }

    /**
     * A lone "$" is escaped so it is inserted literally. Any other replacement goes to the Matcher
     * unchanged, where $n refers to a group and a backslash escapes the next character. Returns
     * null when the pattern failed to compile.
     */
    public String replace(String string, String replaceStr) {
        String result = null;
        if (pattern != null) {
            String replace;
            if (StringUtil.isEqual((Object) replaceStr, (Object) "$")) {
                replace = "\\$";
            } else {
                replace = replaceStr;
            }
            Matcher matcher = pattern.matcher(string);
            if (global == 1) {
                result = matcher.replaceAll(replace);
            } else {
                result = matcher.replaceFirst(replace);
            }
        }
        return result;
    }

    public boolean isGlobal() {
        return (global == 1);
    }

    public boolean isIgnoreCase() {
        return (ignoreCase == 1);
    }

    public boolean isMultiline() {
        return (multiline == 2);
    }
}
