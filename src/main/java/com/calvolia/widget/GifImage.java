/*
 * Decodes an animated GIF up front into a list of fully composed frame bitmaps, then plays it back
 * as a task on the shared TaskEngine. loadFromPath or loadFromStream run the inner GifDecoder
 * synchronously, copy its size and register this object, so excute steps frameIndex by each
 * frame's delay on every tick. drawAt and drawAligned fetch the bitmap for the current index and
 * paint it, so a load method must run before any draw or tick. dispose unregisters the task and
 * recycles the last drawn bitmap.
 */
package com.calvolia.widget;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.callback.Disposable;
import com.calvolia.engine.Task;
import com.calvolia.engine.TaskEngine;

import java.io.InputStream;
import java.util.Vector;

public class GifImage implements Disposable, Task {

	/**
	 * Set twice: once by the decoder's readLogicalScreen while reading, and again from the decoder
	 * after decoding finishes.
	 */
	public int width, height;

	private GifDecoder decoder;
	private int frameIndex;// 当前帧索引
	private int frameCount;// 帧数量
	
	/**
	 * Overwritten on every tick with the current frame's delay in milliseconds, then raised to at
	 * least 100.
	 */
	private int frameDelay = 100;//帧延时
	
	/**
	 * Only this bitmap, the one fetched by the last draw, is recycled by dispose.
	 */
	private Object currentImage;// 最后绘制的帧

	public GifImage() {

		System.out.println("ztx gif");
	}

	/**
	 * Decodes the named resource, which must start with the six-byte signature. The returned
	 * status is not checked, so any frames stored before an error are still played.
	 */
	public void loadFromPath(String name) {
		decoder = new GifDecoder();
		decoder.decodeWithHeader(PlatformUtil2.getResourceStream(name));
		frameIndex = 0;
		frameCount = decoder.getFrameCount();
		width = decoder.width;
		height = decoder.height;
		TaskEngine.getInstance().addTask(this);
	}
	
	/**
	 * The stream must begin directly at the logical screen descriptor, without signature bytes.
	 * The decoder closes the stream.
	 */
	public void loadFromStream(InputStream inputStream) {
		decoder = new GifDecoder();
		decoder.decodeWithoutHeader(inputStream);
		frameIndex = 0;
		frameCount = decoder.getFrameCount();
		width = decoder.width;
		height = decoder.height;
		TaskEngine.getInstance().addTask(this);
	}

	public void drawAt(Object g, int x, int y, int anchor) {
		currentImage = decoder.getFrame(frameIndex);
		this.x = x;
		this.y = y;
		GraphicsUtil.drawImage(g, currentImage, x, y, anchor);
	}

	/**
	 * Position passed to the last drawAt, and the number of ticks since the frame last changed.
	 */
	int x = 0, y = 0;
	int elapsed = 0;

	public void drawAligned(Object g, int x, int y, int scale, int scaleY, int rotation, int pivotX, int pivotY, int align) {
		currentImage = decoder.getFrame(frameIndex);

		GraphicsUtil.drawRotatedImage(g, currentImage, x, y, scale, scaleY, rotation, pivotX, pivotY, align);

		int ww = GraphicsUtil.getDrawableWidth(currentImage);
		int hh = GraphicsUtil.getDrawableHeight(currentImage);

		// anchor-adjusted position, currently not applied
		int rx = 0, ry = 0;

		if ((align & 3) != 3) {
			if ((align & 5) == 5) {
				rx = pivotX - ww;
			} else if ((align & 1) == 1) {
				rx = pivotX - (ww >> 1);
			}
		}

		if ((align & 0x30) == 0x30) {
			ry = pivotY + 2;
		} else if ((align & 0x50) == 0x50) {
			ry = pivotY - hh;
		} else if ((align & 0x10) == 0x10) {
			ry = pivotY - (hh >> 1);
		}

		InputEventManager.flushUi();

	}
	
	/**
	 * Example: a stored delay of 250 ms becomes 250 / 100 = 2 ticks per frame. A delay of 0 or 70,
	 * or -1 when there are no frames, is raised to 100, which gives 1 tick.
	 */
	@Override
	public void excute() {

		frameDelay = decoder.getDelay(frameIndex);
		
		elapsed++;
		
		if(frameDelay < 100) {
			frameDelay = 100;
		}
		
		if (elapsed == frameDelay / 100) {
			// Wraps to 0 after the last frame; with zero frames the index stays at 0.
			if (frameIndex + 1 >= frameCount) {
				frameIndex = 0;
			} else {
				frameIndex++;
			}
			
			elapsed = 0;
		}
	}
	
	/**
	 * Inner, non-static decoder that reads the stream in one pass. It writes the outer width and
	 * height as soon as the screen size is known.
	 */
	public class GifDecoder {

		/**
		 * Composed image of the previous frame, used as the starting picture for the next frame
		 * when its disposal keeps it.
		 */
		protected Object lastImage; // previous frame
		protected int transparentIndex; // transparent color index
		/**
		 * prefix and suffix form the 4096-entry LZW string table. pixelStack holds one decoded
		 * string in reverse. pixels holds the color indices of the current frame, is reused across
		 * frames and grows when a frame is larger.
		 */
		protected short prefix[];
		protected byte suffix[];
		protected byte pixelStack[];
		protected byte pixels[];

		/**
		 * Frame objects in decode order; frameTotal counts them.
		 */
		protected Vector frames; // frames read from current file

		protected int frameTotal;

		protected InputStream input; // input stream
		/**
		 * 0 means no error, 1 means a format or read error, 2 means a null stream.
		 */
		protected int status; // status code

		protected int width; // full image width
		protected int height; // full image height
		protected boolean hasGlobalTable; // global color table used
		protected int globalTableSize; // size of global color table
		/**
		 * Defaults to 1 and is replaced by a NETSCAPE2.0 loop-count sub-block.
		 */
		protected int loopCount; // iterations

		// global color table
		protected int globalColorTable[];

		protected int localColorTable[];
		/**
		 * Points to either the local or the global table, not a copy, so the transparency patch in
		 * readImageDescriptor changes that table itself.
		 */
		protected int activeColorTable[];

		// background color index
		protected int bgIndex;
		/**
		 * Opaque color from the global table at bgIndex. It is set to 0 when a frame uses the
		 * global table and bgIndex equals the transparent index.
		 */
		protected int backgroundColor;
		// previous bg color
		protected int lastBackgroundColor;

		protected int pixelAspect;
		protected boolean hasLocalTable;
		protected boolean interlaced;
		protected int localTableSize;

		// current frame parameters
		protected int frameX, frameY;
		protected int frameWidth, frameHeight;

		// last frame parameters
		protected int dispX, dispY;
		/**
		 * Rectangle of the previous frame, which disposal method 2 fills with the background.
		 */
		protected int dispWidth, dispHeight;

		protected Object currentImage;

		/**
		 * Holds one data sub-block; its length is a single byte, so 255 bytes at most.
		 */
		protected byte block[] = new byte[256];
		protected int blockSize = 0;
		protected int disposalMethod = 0;// 每帧图象透明处理方法
		/**
		 * Disposal method of the previous frame, copied by resetFrame. It is 0 when that frame had
		 * no graphic control extension, and then the next frame starts from an empty canvas.
		 */
		protected int nextDisposal = 0;
		protected boolean hasTransparency = false;// 透明色
		protected int delay = 0;

		/**
		 * Returns the stored delay in milliseconds, or -1 when n is outside 0..frameTotal-1. It
		 * also overwrites the delay field used while decoding.
		 */
		public int getDelay(int n) {
			delay = -1;
			if ((n >= 0) && (n < frameTotal)) {
				delay = ((Frame) frames.elementAt(n)).delay;
			}
			return delay;
		}

		public int getFrameCount() {
			return frameTotal;
		}

		public Object getFrame(int n) {
			if ((n >= 0) && (n < frameTotal)) {
				return ((Frame) frames.elementAt(n)).image;
			} else {
				return null;
			}
		}

		public GifDecoder() {
			loopCount = 1;
		}

		/**
		 * Runs reset, then the header with its screen descriptor, then all content blocks. It
		 * closes the stream on both success and error and returns status.
		 */
		public int decodeWithHeader(InputStream is) {
			reset();
			if (is != null) {
				input = is;
				readHeader();
				if (!hasError()) {
					readContents();
					if (frameTotal < 0) {
						status = 1;
					}
				}

				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				status = 2;
			}

			return status;
		}
		
		/**
		 * Same flow as decodeWithHeader, but reading starts at the screen descriptor.
		 */
		public int decodeWithoutHeader(InputStream is) {
			reset();
			if (is != null) {
				input = is;
				readScreenDescriptor();
				if (!hasError()) {
					readContents();
					if (frameTotal < 0) {
						status = 1;
					}
				}

				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				status = 2;
			}

			return status;
		}

		/**
		 * Builds the full-canvas ARGB picture for the frame just decoded. The canvas starts as all
		 * zeros (fully transparent). Disposal 1 copies the previous composite onto it. Disposal 2
		 * does the same and then clears the previous frame's rectangle. Disposal 3 takes the
		 * stored frame at index frameTotal - 3 as the base, or nothing when fewer than three
		 * frames are counted. The new frame's opaque pixels are then drawn on top.
		 */
		protected void composeFrame() {
			// expose destination image's pixels as int array
			int from;
			int pn;
			int transparentColor;
			int c;
			int pass;
			int inc;
			int iline;
			int line;
			int i;
			int end;

			int[] dest = new int[width * height];
			// fill in starting image contents based on last image's dispose
			// code
			if (nextDisposal > 0) {

				if (nextDisposal == 3) {
					// use image cache
					pn = frameTotal - 2;
					if (pn > 0) {
						lastImage = getFrame(pn - 1);
					} else {
						lastImage = null;
					}
				}

				if (lastImage != null) {
					GraphicsUtil.readPixels(lastImage, dest, 0, width, 0, 0, width, height);

					// last image was disposed of before drawing
					if (nextDisposal == 2) {
						// return to parent frame background color
						if (!hasTransparency) {
							transparentColor = lastBackgroundColor;
						} else {
							transparentColor = 0;
						}
						for (i = 0; i < dispHeight; i++) {
							line = dispY + i;
							// Rows past the canvas end the fill, and columns are clipped with
							// Math.min. Example: with dispX 300, dispWidth 50 and width 320, only
							// columns 300 to 319 are cleared.
							if (line >= height) {
								break;
							}
							from = line * width + dispX;
							pn = line * width + Math.min(dispX + dispWidth, width);
							for (; from < pn; from++) {
								dest[from] = transparentColor;
							}
						}
					}
				}
			}

			// copy each source line to the appropriate place in the destination
			pass = 1;
			inc = 8;
			iline = 0;
			for (i = 0; i < frameHeight; i++) {
				line = i;
				if (interlaced) {
					if (iline >= frameHeight) {
						pass++;
						switch (pass) {

						case 2:
							iline = 4;
							break;
						case 3:
							iline = 2;
							inc = 4;
							break;
						case 4:
							iline = 1;
							inc = 2;
							break;
						default:
							// shouldn't happen
							break;
						}
					}
					line = iline;
					iline += inc;
				}
				line += frameY;
				if (line < height) {
					// destination range of this line, clipped to the image width
					pn = (line * width) + frameX;
					end = pn + frameWidth;
					// Clips the copy at the end of the canvas row. from still starts at the source
					// row's beginning, so alignment holds. Example: width 100, frameX 90 and
					// frameWidth 20 copy 10 pixels and skip the other 10.
					if ((line * width) + width < end) {
						end = (line * width) + width;
					}
					from = frameWidth * i;
					while (pn < end) {
						c = activeColorTable[pixels[from] & 0xff];
						// A color of 0 comes only from the patched transparent entry or from table
						// slots past the real color count, because readColorTable sets full alpha.
						// Such pixels leave the base showing.
						if (c != 0) {
							dest[pn] = c;
						}
						from++;
						pn++;
					}
				}
			}

			currentImage = GraphicsUtil.createBitmapFromPixels(dest, width, height);
		}

		/**
		 * Expands the LZW-coded sub-blocks into frameWidth * frameHeight color indices in pixels.
		 * Example: a dataSize of 2 gives clearCode 4, endCode 5, first free code 6, a code size of
		 * 3 bits and a mask of 7.
		 */
		protected void decodeLzw() {
			int pixelCount;
			int dataSize;
			int clearCode;
			int endCode;
			int freeCode;
			int codeSize;
			int codeMask;
			int code;
			int inCode;
			int oldCode;
			int first;
			int datum;
			int bits;
			int count;
			int blockIndex;
			int top;
			int decoded;
			int pixelIndex;

			pixelCount = frameWidth * frameHeight;
			if ((pixels == null) || (pixels.length < pixelCount)) {
				pixels = new byte[pixelCount];
			}
			if (prefix == null) {
				prefix = new short[4096];
			}
			if (suffix == null) {
				suffix = new byte[4096];
			}
			if (pixelStack == null) {
				// One slot more than the table, so the longest string plus the extra byte for the
				// code-equals-freeCode case fits.
				pixelStack = new byte[4097];
			}

			// code size at image begin
			dataSize = readByte();
			if (dataSize < 0 || dataSize > 11) {
				// code size does not fit the 4096 entry string table
				status = 1;
				return;
			}
			// clear code
			clearCode = 1 << dataSize;
			// end symbol
			endCode = clearCode + 1;
			// next code
			freeCode = clearCode + 2;

			// key code size
			codeSize = dataSize + 1;
			// code mask
			codeMask = (1 << codeSize) - 1;
			for (code = 0; code < clearCode; code++) {
				prefix[code] = 0; // prefix for code
				suffix[code] = (byte) code;
			}

			first = 0;
			decoded = 0;
			count = 0;
			bits = 0;
			oldCode = -1;
			datum = 0;
			pixelIndex = 0;
			blockIndex = 0;
			top = 0;

			// When top is 0 the stack is empty and the next code must be decoded; otherwise one
			// byte is popped per pass.
			while (decoded < pixelCount) {
				if (top == 0) {
					if (bits < codeSize) {
						// not enough bits for a code
						if (count == 0) {
							// read next data block
							count = readBlock();
							if (count <= 0) {
								// no more data
								break;
							}

							blockIndex = 0;
						}

						// Bits are gathered least significant first; datum keeps the bits not yet
						// used.
						datum += (block[blockIndex] & 0xff) << bits;

						bits += 8;
						blockIndex++;
						count--;
						continue;
					}

					// take next code
					code = datum & codeMask;
					datum >>= codeSize;

					bits -= codeSize;
					// A code above the next free code cannot be valid, and the end code ends the
					// data; either way the rest is filled with zeros.
					if ((code > freeCode) || (code == endCode)) {
						break;
					}

					if (code == clearCode) {
						// reset
						codeSize = dataSize + 1;
						freeCode = clearCode + 2;
						codeMask = (1 << codeSize) - 1;
						oldCode = -1;
						continue;
					}

					if (oldCode == -1) {
						// first code after reset
						pixelStack[top] = suffix[code];
						top += 1;
						first = code;
						oldCode = code;
						continue;
					}

					inCode = code;
					// A code equal to freeCode is not in the table yet; its string is the previous
					// string plus that string's own first byte.
					if (code == freeCode) {
						// code not yet in the string table
						pixelStack[top] = (byte) first;
						top += 1;
						code = oldCode;
					}

					// push the string for this code
					while (code > clearCode) {
						pixelStack[top] = suffix[code];
						code = prefix[code];
						top += 1;
					}

					first = suffix[code] & 0xff;
					// table full
					if (freeCode >= 4096) {
						break;
					}

					pixelStack[top] = (byte) first;
					top += 1;

					// add new table entry
					prefix[freeCode] = (short) oldCode;
					suffix[freeCode] = (byte) first;
					freeCode += 1;

					// grow code size
					if (((freeCode & codeMask) == 0) && (freeCode < 4096)) {
						codeSize += 1;
						codeMask += freeCode;
					}
					oldCode = inCode;
				}

				// pop byte
				top -= 1;
				pixels[pixelIndex] = pixelStack[top];
				decoded += 1;
				pixelIndex += 1;
			}
			// fill missing pixels
			for (; pixelIndex < pixelCount; pixelIndex++) {
				pixels[pixelIndex] = 0;
			}

		}

		protected boolean hasError() {
			return this.status != 0;
		}

		// reset status
		protected void reset() {
			status = 0;
			frameTotal = 0;
			frames = new Vector();

			globalColorTable = null;
			localColorTable = null;
		}

		/**
		 * Returns -1 at the end of the stream without setting status; only an exception sets it.
		 * readContents then rejects -1 as an invalid block.
		 */
		protected int readByte() {
			int curByte = 0;
			try {
				curByte = input.read();
			} catch (Exception e) {
				status = 1;
			}

			return curByte;
		}

		/**
		 * Reads a length byte and then that many bytes into block, looping because read may return
		 * fewer. Returns the count read: 0 for a terminator or at end of stream, and a short block
		 * sets status 1.
		 */
		protected int readBlock() {
			int n = 0;
			blockSize = readByte();
			if (blockSize > 0) {
				try {
					int count = 0;
					while (n < blockSize) {
						count = input.read(block, n, blockSize - n);
						if (count == -1) {
							break;
						}
						n += count;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (n < blockSize) {
					status = 1;
				}
			}

			return n;
		}

		// 3 bytes ,rgb.
		protected int[] readColorTable(int ncolors) {
			int len;
			int bytes;
			int indexR, indexB;
			bytes = ncolors * 3;
			int red;
			int grn;
			int blue;

			byte c[];
			len = 0;
			indexB = 0;
			c = new byte[bytes];
			int table[];
			try {
				len = input.read(c);

			} catch (Exception e) {
				e.printStackTrace();
			}

			if (len < bytes) {
				table = null;
				status = 1;
			} else {
				indexR = 0;
				table = new int[256];

				for (indexB = 0; indexB < ncolors; indexB++) {
					red = c[indexR++] & 0xff;
					grn = c[indexR++] & 0xff;
					blue = c[indexR++] & 0xff;
					// Each entry is opaque ARGB. Example: the bytes 255, 0, 0 give 0xFFFF0000.
					table[indexB] = 0xff000000 | (red << 16) | (grn << 8) | blue;
				}
			}

			return table;
		}

		/**
		 * Dispatches on block-introducer bytes until the trailer byte or an error.
		 */
		protected void readContents() {
			// read GIF file content blocks
			boolean done = false;
			while (!(done || hasError())) {
				int code = readByte();
				switch (code) {

					// file tail
					case 0x3b:
						done = true;
						break;
					case 0x00:
						// padding
						break;
					case 0x21:
						// 33 : extension
						code = readByte();
						switch (code) {

							// graphics control extension
							case 0xf9:
								// 249 : graphic control extension
								readGraphicControl();
								break;
							case 0xff:
								// 255 : application extension
								readBlock();
								String app = "";
								for (int i = 0; i < 11; i++) {
									app += (char) block[i];
								}
								if (app.equals("NETSCAPE2.0")) {
									readNetscapeExt();
								} else {
									// don't care
									skipBlocks();
								}
								break;
							default:
								// uninteresting extension
								skipBlocks();
								break;
						}
						break;
					case 0x2c:
						// 44 : image separator
						readImageDescriptor();
						break;
					default:
						// invalid block
						status = 1;
						break;
				}
			}
		}

		protected void readGraphicControl() {
			// Skips the block size byte.
			readByte();
			// packed fields
			int packed = readByte();

			// disposal method
			disposalMethod = (packed & 0x1c) >> 2;
			if (disposalMethod == 0) {
				// elect to keep old image if discretionary
				disposalMethod = 1;
			}
			hasTransparency = (packed & 1) != 0;

			// transfer to ms
			delay = readShort() * 10;
			transparentIndex = readByte();
			// Consumes the block terminator.
			readByte();
		}

		protected void readScreenDescriptor() {
			// logical screen size
			readLogicalScreen();
			if (hasGlobalTable && !hasError()) {
				globalColorTable = readColorTable(globalTableSize);
				if (globalColorTable != null && bgIndex >= 0 && bgIndex < globalColorTable.length) {
					backgroundColor = globalColorTable[bgIndex];
				}
			}
		}

		/**
		 * Reads six bytes but checks only the "GIF" prefix; the version bytes are ignored.
		 */
		protected void readHeader() {
			String id = "";
			for (int i = 0; i < 6; i++) {
				id += (char) readByte();
			}
			if (!id.startsWith("GIF")) {
				status = 1;
			} else {
				readLogicalScreen();

				if (hasGlobalTable && !hasError()) {
					globalColorTable = readColorTable(globalTableSize);
					// save background color
					if (globalColorTable != null && bgIndex >= 0 && bgIndex < globalColorTable.length) {
						backgroundColor = globalColorTable[bgIndex];
					}
				}
			}
		}
		
		
		/**
		 * Order matters: position and size, color table choice, transparency patch, LZW data,
		 * trailing sub-blocks, composing, storing, restoring the table entry, and finally
		 * resetFrame so the next frame sees this frame's disposal.
		 */
		protected void readImageDescriptor() {
			
			// image position and size
			frameX = readShort();	
			frameY = readShort();	
			frameWidth = readShort();	
			frameHeight = readShort();
			// packed fields
			int packed = readByte();
			hasLocalTable = (packed & 0x80) != 0;
			interlaced = (packed & 0x40) != 0;

			// Example: packed & 7 = 3 gives 2 << 3 = 16 colors.
			localTableSize = 2 << (packed & 7);
			if (hasLocalTable) {
				localColorTable = readColorTable(localTableSize);
				activeColorTable = localColorTable;
			} else {
				activeColorTable = globalColorTable;
				if (bgIndex == transparentIndex) {
					backgroundColor = 0;
				}
			}

			if (activeColorTable == null) {
				// no color
				status = 1;
			}

			// Setting the transparent entry to 0 makes composeFrame skip those pixels. The saved
			// color is written back after the frame is stored, because the table may be shared
			// with later frames.
			boolean applyTransparency = hasTransparency && activeColorTable != null
					&& transparentIndex >= 0 && transparentIndex < activeColorTable.length;
			int saveColor = 0;
			if (applyTransparency) {
				saveColor = activeColorTable[transparentIndex];
				// transparent pixel is 0
				activeColorTable[transparentIndex] = 0;
			}

			// decode pixel data
			if (!hasError()) {
				decodeLzw();
				skipBlocks();
				if (!hasError()) {
					frameTotal += 1;
					currentImage = GraphicsUtil.createEmptyBitmap(width, height);
					composeFrame();
					frames.addElement(new Frame(currentImage, delay));

					if (applyTransparency) {
						activeColorTable[transparentIndex] = saveColor;
					}

					resetFrame();
				}
			}
		}

		/**
		 * Also sets the outer width and height, so they hold the screen size even if decoding
		 * fails later.
		 */
		protected void readLogicalScreen() {

			// logical screen size
			width = readShort();
			height = readShort();

			// logical screen size
			GifImage.this.width = width;
			GifImage.this.height = height;

			// packed fields
			int packed = readByte();
			hasGlobalTable = (packed & 0x80) != 0;
			// 2 << (packed & 7) gives 2 to 256 colors; for example, 7 gives 256.
			globalTableSize = 2 << (packed & 7);
			bgIndex = readByte();
			pixelAspect = readByte();
		}

		/**
		 * Reads sub-blocks until the terminator. One whose first byte is 1 holds a 16-bit loop
		 * count, low byte first; for example, 1, 5, 0 gives 5.
		 */
		protected void readNetscapeExt() {
			do {
				readBlock();
				if (block[0] == 1) {
					// loop count
					int b1 = ((int) block[1]) & 0xff;
					int b2 = ((int) block[2]) & 0xff;
					loopCount = (b2 << 8) | b1;
				}
			} while ((blockSize > 0) && !hasError());
		}

		/**
		 * Example: the bytes 0x40, 0x01 give 0x140 = 320.
		 */
		protected int readShort() {
			// read 16-bit value, LSB first
			return readByte() | (readByte() << 8);
		}

		/**
		 * Passes this frame's disposal and rectangle on to the next frame. It clears the per-frame
		 * control values, so a frame without a graphic control extension gets disposal 0, no
		 * transparency and delay 0.
		 */
		protected void resetFrame() {
			nextDisposal = disposalMethod;
			dispX = frameX;
			dispY = frameY;
			dispWidth = frameWidth;
			dispHeight = frameHeight;
			lastImage = currentImage;
			lastBackgroundColor = backgroundColor;

			disposalMethod = 0;
			hasTransparency = false;
			delay = 0;
			localColorTable = null;
		}

		/**
		 * Reads sub-blocks until a zero-length one or an error.
		 */
		protected void skipBlocks() {
			do {
				readBlock();
			} while ((blockSize > 0) && !hasError());
		}

		/**
		 * One composed canvas bitmap and its delay in milliseconds.
		 */
		class Frame {
			public Object image;
			public int delay;

			public Frame(Object image, int delay) {
				this.image = image;
				this.delay = delay;
			}
		}
	}

	/**
	 * Unregisters first, because excute dereferences decoder, which is cleared at the end.
	 */
	@Override
	public void dispose() {
		TaskEngine.getInstance().removeTask(this);
		GraphicsUtil.recycleBitmaps(currentImage);
		currentImage = null;
		decoder = null;
	}
}
