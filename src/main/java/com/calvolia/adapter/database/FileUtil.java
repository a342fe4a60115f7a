package com.calvolia.adapter.database;

import com.calvolia.engine.StreamUtils;
import com.calvolia.engine.StringUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * The app's file API in the style of a J2ME FileConnection. A handle is the file's path (a String;
 * a "file://" prefix is dropped); every method takes a handle, a path or a java.io.File. A path
 * ending in "/" names a folder, and listings give folder names with a trailing "/".
 */
public class FileUtil {
	/** Files handed out by number (getFileIndex), opened again by that number. */
	private static final ArrayList<String> indexed = new ArrayList<String>();

	private static String path(Object o) {
		if (o instanceof File) {
			return ((File) o).getPath() + (((File) o).isDirectory() ? "/" : "");
		}
		if (o instanceof Integer) {
			return indexed.get((Integer) o);
		}
		String p = String.valueOf(o);
		return p.startsWith("file://") ? p.substring("file://".length()) : p;
	}

	private static File file(Object o) {
		return new File(path(o));
	}

	// ---- handles ----

	public static Object open(String path) throws IOException {
		// Only normalizes the path; nothing on disk is checked or created, and no IOException is
		// thrown here.
		return path(path);
	}

	/** The mode (1 read, 2 write, 3 both) is not needed: handles open for both. */
	public static Object open(String path, int mode) throws IOException {
		return open(path);
	}

	public static Object openWithMode(String path, int mode) throws IOException {
		return open(path);
	}

	public static Object openFile(String path) throws IOException {
		return open(path);
	}

	public static Object openHandle(String path) throws IOException {
		return open(path);
	}

	public static Object getFile(String path) throws IOException {
		return open(path);
	}

	public static Object getFileHandle(String path) throws IOException {
		return open(path);
	}

	/** Closes a stream; a handle needs no closing. */
	public static void close(Object handle) throws IOException {
		closeQuietly(handle);
	}

	public static void closeFile(Object handle) throws IOException {
		close(handle);
	}

	public static void closeHandle(Object handle) throws IOException {
		close(handle);
	}

	public static void closeQuietly(Object handle) {
		// String handles are not Closeable, so closing one does nothing.
		if (handle instanceof Closeable) {
			StreamUtils.close((Closeable) handle);
		}
	}

	/** Whether the file is one of the file store (not of the packaged resources). */
	public static boolean isStoredFile(String path) throws IOException {
		return exists(path);
	}

	/** A number by which the file can be opened (openInputStream). */
	public static synchronized int getFileIndex(String path) {
		// Synchronized because the list is shared; the first call returns 0, the next 1, and so
		// on. The number works as a handle because path() looks up Integers.
		indexed.add(path(path));
		return indexed.size() - 1;
	}

	// ---- state ----

	public static boolean exists(Object handle) throws IOException {
		return file(handle).exists();
	}

	public static boolean fileExists(Object handle) throws IOException {
		return exists(handle);
	}

	public static boolean pathExists(Object handle) throws IOException {
		return exists(handle);
	}

	public static boolean isCreated(Object handle) throws IOException {
		return exists(handle);
	}

	/** 1 when the file does not exist yet (writing creates it), else 0. */
	public static int getStatus(Object handle) throws IOException {
		// For example, a path with no file yet gives 1.
		return exists(handle) ? 0 : 1;
	}

	public static boolean canRead(Object handle) throws IOException {
		return file(handle).canRead();
	}

	public static boolean isDirectory(Object handle) {
		return file(handle).isDirectory();
	}

	public static boolean isFile(Object handle) throws IOException {
		return file(handle).isFile();
	}

	/** A link to one of the app's own files: no server request and no scheme. */
	public static boolean isLocal(String url) {
		// For example, "page.html" is local and "tel:123" is not.
		return !StringUtil.isUrl(url) && url.indexOf(':') < 0;
	}

	/** The length of a file in bytes; for a folder, the number of files in it and its subfolders. */
	public static long fileSize(Object handle) throws IOException {
		return getTotalSize(handle);
	}

	public static long getSize(Object handle) throws IOException {
		return fileSize(handle);
	}

	public static long getLength(Object handle) throws IOException {
		return fileSize(handle);
	}

	public static long getFileSize(Object handle) throws IOException {
		return fileSize(handle);
	}

	/**
	 * For a folder this counts files, not bytes. Subfolders are walked but not counted themselves,
	 * and an unreadable or empty folder counts 0. For example, a folder with a.txt and sub/
	 * holding b and c gives 3.
	 */
	public static long getTotalSize(Object handle) {
		File f = file(handle);
		if (!f.isDirectory()) {
			return f.length();
		}
		long count = 0;
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			count += children[i].isDirectory() ? getTotalSize(children[i]) : 1;
		}
		return count;
	}

	public static long size(Object handle) throws IOException {
		return fileSize(handle);
	}

	// ---- names ----

	/** The last name of the path; a folder's keeps its "/". */
	public static String getName(Object handle) {
		// end skips a trailing "/". For example, "/sdcard/app/" gives "app/" and "/sdcard/a.txt"
		// gives "a.txt"; a path with no "/" comes back whole.
		String p = path(handle);
		int end = p.endsWith("/") ? p.length() - 1 : p.length();
		return p.substring(p.lastIndexOf('/', end - 1) + 1);
	}

	/** The folder the file is in, ending with "/". */
	public static String getFolder(Object handle) {
		String p = path(handle);
		// The path minus its name. For example, "/sdcard/a.txt" gives "/sdcard/" and a bare
		// "a.txt" gives "".
		return p.substring(0, p.length() - getName(handle).length());
	}

	public static String getParentPath(Object handle) {
		return getFolder(handle);
	}

	public static String getPath(Object handle) {
		return getFolder(handle);
	}

	public static String getFolderUrl(Object handle) {
		return "file://" + getFolder(handle);
	}

	// ---- listing ----

	/** The names in a folder, folders with a trailing "/"; null when it is no folder. */
	public static String[] list(Object handle) throws IOException {
		// listFiles returns null for a path that is not a folder or cannot be read.
		File[] files = file(handle).listFiles();
		if (files == null) {
			return null;
		}
		String[] names = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			names[i] = files[i].getName() + (files[i].isDirectory() ? "/" : "");
		}
		return names;
	}

	public static String[] listNames(Object handle) throws IOException {
		return list(handle);
	}

	public static String[] listFiles(String path) throws IOException {
		return list(path);
	}

	public static File[] listFiles(File dir) throws IOException {
		return dir.listFiles();
	}

	public static String[] listRoots() {
		File[] roots = File.listRoots();
		String[] names = new String[roots.length];
		for (int i = 0; i < roots.length; i++) {
			names[i] = roots[i].getPath();
		}
		return names;
	}

	// ---- creating and removing ----

	/** Creates the file, or the folder when the path ends with "/", with its parent folders: 1 created, 0 there already, -1 failed. */
	public static int create(Object handle) throws IOException {
		// The existence check comes first, so an existing file or folder gives 0 whether or not
		// the path ends with "/". createNewFile can still throw IOException.
		String p = path(handle);
		File f = new File(p);
		if (f.exists()) {
			return 0;
		}
		if (p.endsWith("/")) {
			return f.mkdirs() ? 1 : -1;
		}
		createParentDirs(p);
		return f.createNewFile() ? 1 : -1;
	}

	/** As create, with -2 for a failure. */
	public static int createFile(Object handle) throws IOException {
		int result = create(handle);
		// Only -1 changes; 0 and 1 pass through.
		return result == -1 ? -2 : result;
	}

	public static byte createDirectory(Object handle) throws IOException {
		String p = path(handle);
		// Forcing the trailing "/" makes create build a folder; its 1, 0 or -1 fits in a byte.
		return (byte) create(p.endsWith("/") ? p : p + "/");
	}

	public static void mkdirs(Object handle) throws IOException {
		createDirectory(handle);
	}

	public static void createParentDirs(Object handle) throws IOException {
		// A bare name has no parent, so nothing is created; the result of mkdirs is ignored.
		File parent = file(handle).getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
	}

	public static void prepareFile(Object handle) throws IOException {
		createParentDirs(handle);
	}

	/** Deletes a file, or a folder with all it holds: 1 deleted, 0 not there, -1 failed. */
	public static int delete(Object handle) throws IOException {
		// Children are deleted first because File.delete fails on a folder that is not empty.
		// Their results are ignored, so a child left behind shows up as -1 from the final delete.
		File f = file(handle);
		if (!f.exists()) {
			return 0;
		}
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		return f.delete() ? 1 : -1;
	}

	public static int deleteAll(Object handle) throws IOException {
		return delete(handle);
	}

	public static int deleteFile(Object handle) throws IOException {
		return delete(handle);
	}

	public static int deletePath(Object handle) throws IOException {
		return delete(handle);
	}

	/** Moves a file or folder to another path: 1 moved, -1 failed. */
	public static int move(Object from, Object to) throws IOException {
		// A plain rename is tried first. If it fails, the source is copied and then deleted, and 1
		// is returned only when that delete returned 1. Errors from copy propagate.
		File target = file(to);
		createParentDirs(target);
		if (file(from).renameTo(target)) {
			return 1;
		}
		copy(from, to);
		return delete(from) == 1 ? 1 : -1;
	}

	public static int moveFile(Object from, Object to) throws IOException {
		return move(from, to);
	}

	/** Gives the file or folder a new name in its folder. */
	public static boolean rename(Object handle, String newName) throws IOException {
		// For example, "/sdcard/a.txt" with "b.txt" moves to "/sdcard/b.txt".
		return move(handle, getFolder(handle) + newName) == 1;
	}

	/** Copies a file or folder; a target without a folder goes beside the source. Returns 1. */
	public static int copy(Object from, Object to) throws IOException {
		// A bare name goes beside the source: "/sdcard/a.txt" to "b.txt" gives "/sdcard/b.txt".
		// Folders are copied recursively, and every child target contains "/". A file is read
		// whole into memory and overwrites the target. Failures throw, so the result is always 1.
		String target = path(to);
		if (target.indexOf('/') < 0) {
			target = getFolder(from) + target;
		}
		File source = file(from);
		if (source.isDirectory()) {
			new File(target).mkdirs();
			String[] names = source.list();
			for (int i = 0; names != null && i < names.length; i++) {
				copy(new File(source, names[i]), new File(target, names[i]).getPath());
			}
			return 1;
		}
		writeFile(readAll(source), target);
		return 1;
	}

	public static int copyFile(Object from, Object to) throws IOException {
		return copy(from, to);
	}

	// ---- reading and writing ----

	public static InputStream openInputStream(Object handle) throws IOException {
		// Integer handles from getFileIndex open here as well.
		return new FileInputStream(file(handle));
	}

	public static InputStream openInput(Object handle) throws IOException {
		return openInputStream(handle);
	}

	public static InputStream openStream(Object handle) throws IOException {
		return openInputStream(handle);
	}

	public static InputStream getInputStream(Object handle) throws IOException {
		return openInputStream(handle);
	}

	public static InputStream openPathInputStream(Object handle) throws IOException {
		return openInputStream(handle);
	}

	/** Writes the file anew. */
	public static OutputStream openOutputStream(Object handle) throws IOException {
		return openOutputStream(handle, false, 0);
	}

	/** With append, keeps the first offset bytes and writes after them; else writes the file anew. */
	public static OutputStream openOutputStream(Object handle, boolean append, long offset)
			throws IOException {
		// Parent folders are made first so writing into a new folder works. With append, a
		// 100-byte file at offset 40 is cut to 40 bytes and writing continues from there; an
		// offset past the end keeps the whole file. Without append, FileOutputStream empties the
		// file.
		File f = file(handle);
		createParentDirs(f);
		if (append) {
			RandomAccessFile raf = new RandomAccessFile(f, "rw");
			try {
				raf.setLength(Math.min(offset, raf.length()));
			} finally {
				raf.close();
			}
		}
		return new FileOutputStream(f, append);
	}

	public static OutputStream openOutput(Object handle) throws IOException {
		return openOutputStream(handle);
	}

	public static OutputStream openOutput(Object handle, boolean append, long offset) throws IOException {
		return openOutputStream(handle, append, offset);
	}

	public static OutputStream getOutputStream(Object handle) throws IOException {
		return openOutputStream(handle);
	}

	public static byte[] readAll(Object handle) throws IOException {
		// The stream is closed even when reading fails.
		InputStream in = openInputStream(handle);
		try {
			return StringUtil.readBytes(in);
		} finally {
			StreamUtils.close(in);
		}
	}

	/** The file's text, read as UTF-8; null when it cannot be read. */
	public static String readText(Object handle) {
		try {
			// Only IOException maps to null; a missing file throws FileNotFoundException, which is
			// one, so it also gives null.
			return StringUtil.fromBytes(readAll(handle));
		} catch (IOException e) {
			return null;
		}
	}

	public static void writeFile(byte[] data, Object handle) throws IOException {
		// Creates parent folders and overwrites the target, and the stream is closed even if the
		// write fails.
		OutputStream out = openOutputStream(handle);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
