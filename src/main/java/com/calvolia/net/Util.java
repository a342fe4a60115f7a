/*
 * Builds request bodies for HTTP calls from an HttpRequest's action string, request type and
 * parallel parameter-name and value lists. GET mode returns a query string. POST mode goes through
 * sendPostModeContent, which picks a URL-form body or a multipart body from the request's
 * multipart flag. Both POST paths first merge the action's key=value pairs into the parameter
 * lists through addAction, which may also set the request type. They then hand text and file
 * pieces to HttpHelper, collecting streams in one Vector while a running length is threaded
 * through each call, and finish with setEntity.
 */
package com.calvolia.net;

import com.calvolia.adapter.database.HttpHelper;
import com.calvolia.adapter.Logger2;
import com.calvolia.request.HttpRequest;
import com.calvolia.security.AesCipher;
import com.calvolia.security.RsaCipher;
import com.calvolia.engine.StringUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Vector;

public class Util {

    /**
     * Returns the action followed by the parameters as key=value pairs joined with '&'. The action
     * is rewritten in place on the request: "?id=3" becomes "id=3&", "action=open" becomes
     * "action=open&", and "open" becomes "action=open&". With action "open" and one parameter
     * q="x", the result is "action=open&q=" followed by the encoded "x". With an action but no
     * parameters, the result ends in '&'.
     */
    static String getGetModeContent(HttpRequest request) {
        StringBuffer contentBuf = new StringBuffer();
        if (!(request.getAction() == null || request.getAction().equals(""))) {
            if (request.getAction().startsWith("?")) {
                request.setAction(new StringBuffer().append(request.getAction().substring(1)).append("&")
                        .toString());
            } else if (request.getAction().startsWith("action")) {
                request.setAction(new StringBuffer().append(request.getAction()).append("&").toString());
            } else {
                request.setAction(new StringBuffer().append("action=").append(request.getAction()).append("&")
                        .toString());
            }
            contentBuf.append(request.getAction());
        }
        StringBuffer param = new StringBuffer();
        // Parameter names and values are parallel lists read by the same index. A null name list
        // counts as no parameters.
        int length = request.getParamNames() == null ? 0 : request.getParamNames().size();
        for (int i = 0; i < length; i++) {
            param = new StringBuffer();
            String key = request.getParamNames().get(i);
            Object value = request.getParamValues().get(i);
            param.append(key);
            param.append('=');
            // Values that are not strings are sent as a bare "key=" with no value; strings go
            // URL-encoded, as a url holds them.
            if (value instanceof String) {
                param.append(StringUtil.encodeField((String) value));
            }
            if (i != length - 1) {
                param.append('&');
            }
            String paramStr = param.toString();
            Logger2.debug(paramStr);
            contentBuf.append(paramStr);
        }
        String contentString = contentBuf.toString();
        Logger2.debug(contentString);
        return contentString;
    }

    /**
     * Any exception from either writer is printed and not rethrown, so the caller gets no sign
     * that the body was left incomplete.
     */
    static void sendPostModeContent(Object conn, HttpRequest request, OutputStream outputStream, String boundry) {
        try {
            if (request.isMultipart()) {
                sendPostModeBinaryContent(conn, request, outputStream, boundry);
            } else {
                sendPostModeStringContent(conn, request, outputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a URL-form body with the request type as _MSC_CMD_ first, then every parameter whose
     * value is non-null. Values are appended as their toString text, with no encoding here.
     */
    static void sendPostModeStringContent(Object conn, HttpRequest request, OutputStream outputStream) {
        StringBuffer content = new StringBuffer();
        long totalLength = 0;
        String action = request.getAction();
        // The action is folded into the parameter lists before the request type is read below,
        // because a _MSC_CMD_ pair in the action can set that type.
        if (!StringUtil.isEmpty((Object) action)) {
            if (request.getParamNames() == null) {
                request.setParamNames(new ArrayList<String>());
            }
            if (request.getParamValues() == null) {
                request.setParamValues(new ArrayList<Object>());
            }
            if (action.length() > 0 && action.charAt(0) == '?') {
                action = action.substring(1);
            }
            addAction(request, action);
        }
        if (request.getRequestType() != null) {
            content.append("_MSC_CMD_").append('=').append(request.getRequestType()).append('&');
        }
        if (!(request.getParamNames() == null || request.getParamNames().size() <= 0)) {
            int keyListLength = request.getParamNames().size();
            int i = 0;
            while (i < keyListLength) {
                String key = request.getParamNames().get(i);
                Object value = request.getParamValues().get(i);
                if (value != null) {
                    // A parameter named _temp_ is written with an empty name, giving "=value".
                    if ("_temp_".equals(key)) {
                        content.append("");
                    } else {
                        content.append(key);
                    }
                    content.append('=');
                    content.append(value);
                    content.append('&');
                }
                i++;
            }
        }
        // Drops the '&' left after the last pair. Example: action "?_MSC_CMD_=QRY&id=7" with no
        // other parameters gives "_MSC_CMD_=QRY&id=7&" and then "_MSC_CMD_=QRY&id=7".
        content.deleteCharAt(content.length() - 1);
        Vector<InputStream> streamCache = new Vector<InputStream>();
        Logger2.info(new StringBuffer().append("submit data:").append(content.toString()).toString());
        String params = content.toString();
        try {
            // Type "1" wraps the AES ciphertext as "data=..." and type "2" does the same with RSA.
            // Any other value sends the plain text. When encryption fails, the exception is
            // printed and the request goes out without its parameters.
            if ("1".equalsIgnoreCase(request.requestEncode)) {
                params = new StringBuffer().append("data=").append(AesCipher.encrypt(params, StringUtil.getEncryptKey(), "utf-8")).toString();
            } else if ("2".equalsIgnoreCase(request.requestEncode)) {
                RsaCipher rsaCipher = new RsaCipher(2, 1024);
                byte[] posdata = params.getBytes();
                params = new StringBuffer().append("data=").append(new String(rsaCipher.encryptHexBytes(posdata, "utf-8"))).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The length returned by addStringStream, counted from zero, is passed to setEntity
        // together with the stream list it filled.
        HttpHelper.setEntity(conn, streamCache,
                HttpHelper.addStringStream(streamCache, outputStream, params, totalLength));
    }

    /**
     * Writes a multipart/form-data body split by the given boundary: a first part named _MSC_CMD_
     * carrying the request type, then one part per parameter, then the closing boundary. String
     * values become plain form fields, and Vector values become a nested multipart/mixed part with
     * one attachment per Object[] element. Values of other types write nothing, because their
     * boundary line stays in the buffer that the next iteration clears.
     */
    static void sendPostModeBinaryContent(Object conn, HttpRequest request, OutputStream outputStream, String boundry) {
        StringBuffer prefix = new StringBuffer("--");
        long totalLength = 0;
        String action = request.getAction();
        // Merging the action first lets a _MSC_CMD_ pair in it set the request type that the first
        // part writes.
        if (!StringUtil.isEmpty((Object) action)) {
            if (request.getParamNames() == null) {
                request.setParamNames(new ArrayList<String>());
            }
            if (request.getParamValues() == null) {
                request.setParamValues(new ArrayList<Object>());
            }
            String remoteAction = action;
            if (remoteAction.charAt(0) == '?') {
                remoteAction = remoteAction.substring(1);
            }
            addAction(request, remoteAction);
        }
        prefix.append(boundry).append("\r\n");
        prefix.append("Content-Disposition: form-data;name=");
        prefix.append("_MSC_CMD_").append("\r\n").append("\r\n");
        prefix.append(request.getRequestType());
        prefix.append("\r\n");
        Vector<InputStream> streamCache = new Vector<InputStream>();
        totalLength = HttpHelper.addStringStream(streamCache, outputStream, prefix.toString(), totalLength);
        // The closing boundary and the entity are written after the parameter parts, even when
        // there are no parameters.
        if (!(request.getParamNames() == null || request.getParamNames().size() <= 0)) {
            int keyListLength = request.getParamNames().size();
            for (int i = 0; i < keyListLength; i++) {
                prefix.delete(0, prefix.length());
                String key = request.getParamNames().get(i);
                Object value = request.getParamValues().get(i);
                // The request's hook runs once before every parameter part, whatever the value
                // type.
                request.beforeWriteParam();
                prefix.append("--").append(boundry).append("\r\n");
                if (value instanceof String) {
                    prefix.append("Content-Disposition: form-data;name=");
                    prefix.append(key).append("\r\n").append("\r\n");
                    prefix.append(value);
                    prefix.append("\r\n");
                    totalLength = HttpHelper.addStringStream(streamCache, outputStream, prefix.toString(),
                            totalLength);
                } else if (value instanceof Vector) {
                    Vector valueList = (Vector) value;
                    // The nested boundary must differ from the outer one. getBoundry depends only
                    // on the clock, so this loop repeats until the time moves on far enough to
                    // give another string.
                    String b = getBoundry();
                    while (b.equals(boundry)) {
                        b = getBoundry();
                    }
                    prefix.append("Content-Disposition: form-data;name=");
                    prefix.append(key).append("\r\n");
                    prefix.append("Content-type: multipart/mixed; boundary=");
                    prefix.append(b).append("\r\n").append("\r\n");
                    int valueListLength = valueList.size();
                    totalLength = HttpHelper.addStringStream(streamCache, outputStream, prefix.toString(),
                            totalLength);
                    for (int j = 0; j < valueListLength; j++) {
                        StringBuffer upload = new StringBuffer();
                        // Each file entry is an array: index 0 is the file name, and 1 is an id, a
                        // URL or the marker "picbox". Index 2 is compared with the string "false",
                        // and 3 holds the bytes for a picbox entry.
                        Object[] fileInfo = (Object[]) valueList.elementAt(j);
                        upload.append("--").append(b).append("\r\n");
                        upload.append("Content-Disposition: attachment;filename=");
                        upload.append(new StringBuffer().append("\"")
                                .append((String) fileInfo[0])
                                .append("\"").toString())
                                .append("\r\n");
                        // Only when element 2 is the string "false" is element 1 sent as a header,
                        // as an upload id or a remote URL depending on useUploadFileId.
                        if ("false".equals(fileInfo[2])) {
                            if (request.useUploadFileId) {
                                upload.append("DH-UploadFileID:")
                                        .append(fileInfo[1]).append("\r\n");
                            } else {
                                upload.append("DH-RemoteFileURL:")
                                        .append(fileInfo[1]).append("\r\n");
                            }
                        }
                        // picbox entries get their own content type; all others are sent as
                        // octet-stream.
                        if (fileInfo[1] != null
                                && fileInfo[1].equals("picbox")) {
                            upload.append("Content-Type: application/vnd.dh-sign").append("\r\n").append("\r\n");
                        } else {
                            upload.append("Content-Type: application/octet-stream").append("\r\n").append("\r\n");
                        }
                        totalLength = HttpHelper.addStringStream(streamCache, outputStream, upload.toString(),
                                totalLength);
                        try {
                            // picbox entries are written from their byte array, while others go
                            // through addPartStream with the whole entry.
                            if (fileInfo[1] == null
                                    || !fileInfo[1].equals("picbox")) {
                                if (request.useUploadFileId) {
                                    totalLength = HttpHelper.addPartStream(fileInfo, outputStream, streamCache,
                                            totalLength);
                                } else {
                                    totalLength = HttpHelper.addPartStream(fileInfo, outputStream, streamCache,
                                            totalLength);
                                }
                            } else {
                                totalLength = HttpHelper.addByteArrayStream(streamCache, outputStream,
                                        (byte[]) fileInfo[3],
                                        totalLength);
                            }
                            totalLength = HttpHelper.addStringStream(streamCache, outputStream,
                                    new StringBuffer().append("\r\n").toString(), totalLength);
                        } catch (Exception e) {
                            // A failure on one file is logged, and the loop goes on with the next
                            // file.
                            Logger2.info(new StringBuffer().append("sendPostModeBinaryContent exception：").append(e.getMessage()).toString());
                        }
                    }
                    prefix = new StringBuffer();
                    // Closes the nested multipart/mixed block with its own boundary.
                    prefix.append("--").append(b).append("--").append("\r\n");
                    totalLength = HttpHelper.addStringStream(streamCache, outputStream, prefix.toString(),
                            totalLength);
                }
            }
        }
        StringBuffer endBoundry = new StringBuffer();
        // The final boundary ends with "--" followed by two CRLFs.
        endBoundry.append("--").append(boundry).append("--").append("\r\n").append("\r\n");
        totalLength = HttpHelper.addStringStream(streamCache, outputStream, endBoundry.toString(),
                totalLength);
        HttpHelper.setEntity(conn, streamCache, totalLength);
    }

    /**
     * Request-type codes that addAction treats as a command instead of an ordinary parameter when
     * they are the value of _MSC_CMD_.
     */
    private static boolean isRemoteActionType(String s) {
        return "ALT".equals(s) || "QRY".equals(s)
                || "SUS".equals(s)
                || "POL".equals(s)
                || "USR".equals(s);
    }

    /**
     * Makes a boundary of six dashes plus six characters, each taken from the current time in
     * milliseconds plus its position, 1 to 6. The remainder mod 3 picks a digit, an uppercase
     * letter or a lowercase letter, and for letters the remainder mod 26 picks which one: a time
     * of 28 (1 mod 3, 2 mod 26) gives 'C'. Calls within the same millisecond return the same
     * string.
     */
    static String getBoundry() {
        StringBuffer b = new StringBuffer("------");
        for (int i = 1; i < 7; i++) {
            long time = System.currentTimeMillis() + ((long) i);
            if (time % 3 == 0) {
                // appends a decimal digit
                b.append(((char) (int) time) % 9);
            } else if (time % 3 == 1) {
                b.append((char) (((int) (time % 26)) + 65));
            } else {
                b.append((char) (((int) (time % 26)) + 97));
            }
        }
        return b.toString();
    }

    /**
     * Splits the action on '&' and adds each key=value piece to the parameter lists, so both lists
     * must already exist. A piece without '=' (char code 61) is ignored, and only the first '='
     * separates key from value. A pair whose key and value both equal an existing entry is not
     * added again, so "a=1&a=1&a=2" adds a=1 and a=2. A _MSC_CMD_ piece whose value is one of the
     * remote action types sets the request type instead. An exception on one piece is printed, and
     * the remaining pieces are still handled.
     */
    private static void addAction(HttpRequest request, String action) {
        String[] attContent = StringUtil.split(action, "&");
        if (attContent != null) {
            for (int c = 0; c < attContent.length; c++) {
                int eqIndex = attContent[c].indexOf(61);
                try {
                    if (eqIndex >= 0) {
                        String key = attContent[c].substring(0, eqIndex);
                        String value = attContent[c].substring(eqIndex + 1);
                        if (!"_MSC_CMD_".equals(key) || !isRemoteActionType(value)) {
                            int j;
                            boolean flag = false;
                            for (j = 0; j < request.getParamNames().size(); j++) {
                                if (!(key == null || !key.equals(request.getParamNames().get(j)) || value == null)
                                        && value.equals(request.getParamValues().get(j))) {
                                    flag = true;
                                    break;
                                }
                            }
                            if (!flag) {
                                request.getParamNames().add(key);
                                request.getParamValues().add(value);
                            }
                        } else {
                            request.setRequestType(value);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
