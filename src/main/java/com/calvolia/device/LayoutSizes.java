/*
 * Density-scaled layout sizes, each a fixed base times Config.densityScale read once at class
 * load. The values therefore depend on whether applyScreenMetrics had already set densityScale
 * when this class was first used; at density 2, PADDING_XS is 4 and HEADER_HEIGHT 20.
 */
package com.calvolia.device;

public class LayoutSizes {
	public static final int PADDING_XS = 2 * Config.densityScale;
	public static int PADDING_S = 2 * Config.densityScale;
	public static int PADDING_M = 2 * Config.densityScale;
	public static final int PADDING_L = 2 * Config.densityScale;

	public static int TEXT_SIZE_S = 14 * Config.densityScale;
	public static int TEXT_SIZE_L = 14 * Config.densityScale;

	public static final int ICON_SIZE = 4 * Config.densityScale;

	public static final int SPACING_S = 3 * Config.densityScale;
	public static final int SPACING_M = 3 * Config.densityScale;
	public static final int SPACING_L = 3 * Config.densityScale;
	public static final int SPACING_XL = 3 * Config.densityScale;

	public static final int HEADER_HEIGHT = 10 * Config.densityScale;
	public static final int BORDER_WIDTH_S = 1 * Config.densityScale;
	public static final int BORDER_WIDTH_M = 1 * Config.densityScale;
	public static final int BORDER_WIDTH_L = 1 * Config.densityScale;
	public static final int BORDER_WIDTH_XL = 1 * Config.densityScale;
}
