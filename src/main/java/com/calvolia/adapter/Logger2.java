/*
 * Static logging front end over android.util.Log that can also copy lines into a text file on
 * external storage. Public entry points funnel into logWithLevel for messages or
 * logExceptionWithLevel for throwables, which pick a private writer per level. Each writer checks
 * isLevelEnabled against the shared logLevel, sends to Log, and, while fileLogging is on, appends
 * a formatted line to logFile. File output needs startFileLogging, or checkFileLogging followed by
 * createLogFile, to set fileLogging and create logFile. All state is static, so every setting
 * applies process-wide.
 */
package com.calvolia.adapter;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger2 {
    /**
     * While this is null, writeToFile drops every line.
     */
    private static File logFile = null;
    /**
     * Base directory for the msclog folder, read when the class loads; setLogRoot replaces it.
     */
    private static String logRoot = Environment.getExternalStorageDirectory().getPath();
    private static String logLevel = "D";
    /**
     * Gates file output in every writer and in writeLine; output to the android log does not
     * depend on it.
     */
    private static boolean fileLogging = false;
    /**
     * There is one start time for the whole process; a later startTimer replaces it before
     * stopTimer reads it.
     */
    private static long timerStart;

    private static boolean enabled = true;

    public static void log(String tag, String message) {
        logWithLevel(tag, message, "D");
    }

    /**
     * A null tag or message drops the call. Tags other than MSC_LOG get an MSC_ prefix, so tag net
     * becomes MSC_net. A null or unrecognized level falls back to debug, so level X logs as D.
     */
    public static void logWithLevel(String tag, String message, String level) {
        if (tag == null || message == null)
            return;

        if (!enabled)
            return;

        if (!"MSC_LOG".equals(tag)) {
            tag = joinTag("MSC_", tag);
        }

        boolean resultOk = false;

        if (level != null) {
            if ("E".equals(level)) {
                logError(tag, message);
                resultOk = true;
            } else if ("W".equals(level)) {
                logWarn(tag, message);
                resultOk = true;
            } else if ("I".equals(level)) {
                logInfo(tag, message);
                resultOk = true;
            } else if ("D".equals(level)) {
                logDebug(tag, message);
                resultOk = true;
            } else if ("V".equals(level)) {
                logVerbose(tag, message);
                resultOk = true;
            }
        }

        if (!resultOk) {
            logDebug(tag, message);
        }
    }

    public static void logException(Throwable throwable) {
        logExceptionAtLevel(throwable, "W");
    }

    public static void logExceptionTagged(String tag, Throwable throwable) {
        logExceptionWithLevel(tag, throwable, "W");
    }

    /**
     * Logs the throwable with an empty message. A null tag becomes MSC_Exception, and a null or
     * unknown level falls back to debug. Unlike logWithLevel, this adds no MSC_ prefix to a given
     * tag.
     */
    public static void logExceptionWithLevel(String tag, Throwable throwable, String level) {
        if (throwable == null)
            return;
        
        if (!enabled)
            return;

        String message = "";

        if (tag == null)
            tag = "MSC_Exception";

        boolean resultOk = false;
        if (level != null) {
            if ("E".equals(level)) {
                logErrorException(tag, message, throwable);
                resultOk = true;
            } else if ("W".equals(level)) {
                logWarnException(tag, message, throwable);
                resultOk = true;
            } else if ("I".equals(level)) {
                logInfoException(tag, message, throwable);
                resultOk = true;
            } else if ("D".equals(level)) {
                logDebugException(tag, message, throwable);
                resultOk = true;
            } else if ("V".equals(level)) {
                logVerboseException(tag, message, throwable);
                resultOk = true;
            }
        }

        if (!resultOk) {
            logDebugException(tag, message, throwable);
        }
    }

    public static void logExceptionAtLevel(Throwable throwable, String level) {
        logExceptionWithLevel(null, throwable, level);
    }

    private static void logDebug(String tag, String message) {
        if (isLevelEnabled("D")) {
            Log.d(tag, message);

            if (fileLogging) {
                String line = formatLine("D", tag, message);
                writeToFile(line);
            }
        }
    }

    private static void logVerbose(String tag, String message) {
        if (isLevelEnabled("V")) {
            Log.d(tag, message);
            if (fileLogging) {
                String line = formatLine("V", tag, message);
                writeToFile(line);
            }
        }
    }

    /**
     * The message argument is not passed on; the file gets the exception's class name and stack
     * frames.
     */
    private static void logDebugException(String tag, String message, Throwable throwable) {
        if (isLevelEnabled("D")) {
            Log.d(tag, null, throwable);

            if (fileLogging) {
                logStackTrace("D", throwable);
            }
        }
    }

    private static void logVerboseException(String tag, String message, Throwable throwable) {
        if (isLevelEnabled("V")) {
            Log.v(tag, null, throwable);

            if (fileLogging) {
                logStackTrace("V", throwable);
            }
        }
    }

    private static void logError(String tag, String message) {
        if (isLevelEnabled("E")) {
            Log.e(tag, message);
            if (fileLogging) {
                String line = formatLine("E", tag, message);
                writeToFile(line);
            }
        }
    }

    private static void logErrorException(String tag, String message, Throwable throwable) {
        if (isLevelEnabled("E")) {
            Log.e(tag, message, throwable);
            if (fileLogging) {
                logStackTrace("E", throwable);
            }
        }
    }

    private static void logWarn(String tag, String message) {
        if (isLevelEnabled("W")) {
            Log.w(tag, message);
            if (fileLogging) {
                String line = formatLine("W", tag, message);
                writeToFile(line);
            }
        }
    }

    private static void logWarnException(String tag, String message, Throwable throwable) {
        if (isLevelEnabled("W")) {
            Log.w(tag, message, throwable);
            if (fileLogging) {
                logStackTrace("W", throwable);
            }
        }
    }

    private static void logInfo(String tag, String message) {
        if (isLevelEnabled("I")) {
            Log.i(tag, message);
            if (fileLogging) {
                String line = formatLine("I", tag, message);
                writeToFile(line);
            }
        }
    }

    private static void logInfoException(String tag, String message, Throwable throwable) {
        if (isLevelEnabled("I")) {
            Log.i(tag, message, throwable);
            if (fileLogging) {
                logStackTrace("I", throwable);
            }
        }
    }

    /**
     * Returns null if either part is null; logWithLevel has already rejected a null tag, so its
     * call always gets a result.
     */
    private static String joinTag(String firstTagPart, String secondTagPart) {
        String tag = null;

        if (firstTagPart != null && secondTagPart != null) {
            int totalLength = firstTagPart.length() + secondTagPart.length();

            StringBuffer stringBuffer = new StringBuffer(totalLength);
            stringBuffer.append(firstTagPart).append(secondTagPart);

            tag = stringBuffer.toString();
        }

        return tag;
    }

    /**
     * Turns file logging on when external storage is mounted and logRoot/msclog exists and is
     * writable. It never turns logging off and does not create logFile, so createLogFile must
     * follow before anything is written.
     */
    public static boolean checkFileLogging() {
        if (!isSdCardMounted()) {
            return fileLogging;
        }

        String filePath = joinTag(logRoot, "/msclog");
        File file = new File(filePath);

        boolean succeed = file.exists();
        succeed = succeed && file.canWrite();

        if (succeed) {
            fileLogging = true;
        }
        return fileLogging;
    }

    /**
     * Does nothing unless fileLogging is set. The name carries the long time format down to
     * milliseconds. If creation fails, logFile stays null and later lines are dropped.
     */
    public static void createLogFile() {
        if (!fileLogging) {
            return;
        }

        String filePath = joinTag(logRoot, "/msclog");
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(filePath).append("/msclog_").append(formatTime(false))
                .append(".txt");

        logFile = new File(stringBuffer.toString());

        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                logFile = null;
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the exception's class name, then one line per stack frame, each starting with four
     * spaces and at, all tagged MSC_Exception at the caller's level. The throwable's message and
     * cause are not written.
     */
    private static void logStackTrace(String level, Throwable thr) {
        if (thr != null) {
            String tag = "MSC_Exception";
            String message = thr.getClass().getName();
            String line = formatLine(level, tag, message);
            writeToFile(line);

            tag = "MSC_Exception";
            StackTraceElement[] stks = thr.getStackTrace();

            if (stks != null) {
                for (int i = 0, n = stks.length; i < n; i++) {
                    StackTraceElement stk = stks[i];
                    message = "    at " + stk.toString();
                    line = formatLine(level, tag, message);
                    writeToFile(line);
                }
            }
        }
    }

    /**
     * Opens logFile in append mode for each line and closes it afterwards, so no stream stays open
     * between calls. Write errors are printed and otherwise ignored, and getBytes uses the
     * platform default charset.
     */
    private static void writeToFile(String line) {
        if (logFile == null || line == null) {
            return;
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(logFile, true);
            fos.write(line.getBytes());
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                    fos = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any string is accepted; isLevelEnabled describes what an unknown value lets through.
     */
    public static void setLogLevel(String level) {
        logLevel = level;
    }

    public static String getLogLevel() {
        return logLevel;
    }

    private static boolean isSdCardMounted() {
        String state = Environment.getExternalStorageState();

        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Runs only when storage is mounted. A missing logRoot/msclog is created with mkdir, while an
     * existing but unwritable one is deleted and recreated through createNewFile. File logging is
     * then enabled and logFile created; with storage unmounted, nothing changes.
     */
    public static void startFileLogging() {
        if (isSdCardMounted()) {
            String filePath = joinTag(logRoot, "/msclog");
            File file = new File(filePath);

            if (file.exists()) {
                boolean canWrite = file.canWrite();
                if (!canWrite) {
                    file.delete();
                    try {
                        file = new File(filePath);
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                file.mkdir();
            }

            fileLogging = true;

            createLogFile();
        }
    }

    public static boolean isFileLogging() {
        return fileLogging;
    }

    public static void stopFileLogging() {
        fileLogging = false;
    }

    /**
     * true gives the time of day with milliseconds, used in log lines; false gives a full
     * date-time pattern used in the file name. isShortFormat must not be null, since it is
     * unboxed.
     */
    public static String formatTime(Boolean isShortFormat) {
        String pattern = "";

        SimpleDateFormat sdf = new SimpleDateFormat();
        if (isShortFormat) {
            pattern = "HH:mm:ss.SSS";
        } else {
            pattern = "yyyy_MM_dd_HH_mm_ss.SSS";
        }

        sdf.applyPattern(pattern);

        Date date = new Date();
        String timeStr = sdf.format(date);

        return timeStr;
    }

    /**
     * Builds the time, level, a dash, tag and message, separated by spaces and ended by a newline,
     * such as 12:00:00.000 D - MSC_net hello.
     */
    private static String formatLine(String level, String tag, String message) {
        StringBuffer sb = new StringBuffer();

        String timeStr = formatTime(true);

        sb.append(timeStr).append(" ").append(level).append(" ").append("-").append(" ").append(
                tag).append(" ").append(message).append("\n");

        return sb.toString();
    }

    /**
     * A null level is rejected. An unknown logLevel, such as V, lets only D through.
     */
    private static boolean isLevelEnabled(String level) {
        boolean result = false;

        if (level != null) {
            if ("D".equals(logLevel)) {
                result = true;
            } else if ("I".equals(logLevel)) {
                if ("I".equals(level) || "W".equals(level) || "E".equals(level)) {
                    result = true;
                }
            } else if ("W".equals(logLevel)) {
                if ("W".equals(level) || "E".equals(level)) {
                    result = true;
                }
            } else if ("E".equals(logLevel)) {
                if ("E".equals(level)) {
                    result = true;
                }
            } else if ("D".equals(level)) {
                result = true;
            }
        }

        return result;
    }
    
    public static void startTimer(String tag){ 
        timerStart = System.currentTimeMillis();
        Log.d("TAG_TIME"," ---------------------------  Timer Start..."); 
    }
    
    public static void stopTimer(String content){
        Log.d("TAG_TIME",content+ " --------------------------- Timer stop cost " + (System.currentTimeMillis() - timerStart) + "ms");
    }
    
    /**
     * Affects only paths built after the call; an existing logFile keeps its location.
     */
    public static void setLogRoot(String rootPath) {
        logRoot = rootPath;
    }

    /**
     * Goes straight to Log.i, skipping the level check, the tag prefix and the file.
     */
    public static void logMscInfo(String message) {
        if (!enabled)
            return;
        
        Log.i("MSC_LOG", message);
    }

    public static void logMsc(String message) {
        log("MSC_LOG", message);
    }

    /**
     * Writes to the file only: the time, a colon, then msg, with no newline added.
     */
    public static void writeLine(String msg) {
        if (!fileLogging)
            return;

        if (msg == null)
            return;

        msg = formatTime(true) + ":" + msg;

        writeToFile(msg);
    }

    // Names other callers use for the members above.
    public static void log(String tag, String message, String level) {
        logWithLevel(tag, message, level);
    }

    public static void logLevel(String tag, String message, String level) {
        logWithLevel(tag, message, level);
    }

    public static void log(Throwable throwable) {
        logException(throwable);
    }

    public static void logThrowable(Throwable throwable) {
        logException(throwable);
    }

    public static void printError(Throwable throwable) {
        logException(throwable);
    }

    /**
     * Shares its name with the private logError(String, String) but takes a throwable and logs it
     * at E.
     */
    public static void logError(String tag, Throwable throwable) {
        logExceptionWithLevel(tag, throwable, "E");
    }

    public static void logTagged(String tag, String message) {
        log(tag, message);
    }

    public static void logMessage(String tag, String message) {
        log(tag, message);
    }

    public static void logMsg(String message) {
        logMsc(message);
    }

    public static void print(String message) {
        logMsc(message);
    }

    public static void debug(String message) {
        logWithLevel("MSC_LOG", message, "D");
    }

    public static void info(String message) {
        logWithLevel("MSC_LOG", message, "I");
    }

    public static void warn(String message) {
        logWithLevel("MSC_LOG", message, "W");
    }

    public static void error(Throwable throwable) {
        logExceptionAtLevel(throwable, "E");
    }

    public static void error(String message, Throwable throwable) {
        // Produces two separate E entries, the message under MSC_LOG and the throwable under
        // MSC_Exception; a null message leaves only the throwable.
        logWithLevel("MSC_LOG", message, "E");
        logExceptionAtLevel(throwable, "E");
    }

    public static void startWriteLog() {
        startFileLogging();
    }

}
