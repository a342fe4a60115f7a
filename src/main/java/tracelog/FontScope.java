package tracelog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * The record window's trace log: an HTML file of time-stamped lines. Writing is best effort; a
 * file that cannot be opened or written leaves the log silent.
 */
public class FontScope {
	private final String path;
	private Writer out;

	public FontScope(String path) {
		this.path = path;
	}

	private Writer out() throws IOException {
		if (out == null) {
			out = new OutputStreamWriter(new FileOutputStream(path, true), "UTF-8");
		}
		return out;
	}

	public void write(String text) {
		try {
			out().write(text + "<br>\n");
			out.flush();
		} catch (IOException e) {
			out = null;
		}
	}

	public void log(long time, String msg) {
		write(time + " " + msg);
	}

	public void close() {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			out = null;
		}
	}
}
