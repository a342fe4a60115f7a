/*
 * Opens the font file and reads its table directory to locate the naming table. It then scans that
 * table's records for name id 1, keeping the best-ranked one. Only getFamilyName exposes the
 * result, so loadFile must be called first.
 */
package com.calvolia.engine;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads the family name from the naming table of a TrueType or OpenType font file.
 */
public class FontInfo {
	private String familyName;

	public void loadFile(String path) throws IOException {
		RandomAccessFile file = new RandomAccessFile(path, "r");
		try {
			// The table count sits at offset 4. Directory entries of 16 bytes start at 12, each
			// holding a tag, a checksum (skipped) and the table offset.
			file.seek(4);
			int numTables = file.readUnsignedShort();
			long nameOffset = -1;
			for (int i = 0; i < numTables; i++) {
				file.seek(12 + i * 16);
				byte[] tag = new byte[4];
				file.readFully(tag);
				file.skipBytes(4);
				// Should two entries be tagged name, the last one wins.
				if ("name".equals(new String(tag, "ISO-8859-1"))) {
					nameOffset = file.readInt() & 0xffffffffL;
				}
			}
			// An offset of -1 is the sign that no entry matched.
			if (nameOffset < 0) {
				throw new IOException("no name table in " + path);
			}
			// The format field at offset 0 is skipped. The count sits at 2 and the string storage
			// offset at 4, and 12-byte records begin at 6.
			file.seek(nameOffset + 2);
			int count = file.readUnsignedShort();
			long strings = nameOffset + file.readUnsignedShort();
			int best = 0;
			for (int i = 0; i < count; i++) {
				file.seek(nameOffset + 6 + i * 12);
				int platform = file.readUnsignedShort();
				file.skipBytes(2);
				int language = file.readUnsignedShort();
				int nameId = file.readUnsignedShort();
				int length = file.readUnsignedShort();
				int offset = file.readUnsignedShort();
				// name 1 is the family: the US English Windows name (UTF-16) first, then any
				// Windows name, then a Macintosh one (single-byte)
				int rank = platform == 3 ? (language == 0x409 ? 3 : 2) : (platform == 1 ? 1 : 0);
				// Example: a Macintosh record (rank 1) followed by a Windows 0x409 record (rank 3)
				// ends with the Windows name. A later record of the same rank never replaces an
				// earlier one, and records with other ids are never read.
				if (nameId == 1 && rank > best) {
					byte[] text = new byte[length];
					file.seek(strings + offset);
					file.readFully(text);
					familyName = new String(text, platform == 3 ? "UTF-16BE" : "ISO-8859-1");
					best = rank;
				}
			}
		} finally {
			file.close();
		}
	}

	/** The family name of the loaded font; null when it names none. */
	public String getFamilyName() {
		return familyName;
	}
}
