/*
 * Holds shared UI text sizes that initSizes sets once, either as fixed values for one device model
 * or from the default Paint text size scaled by PlatformInfo.fontDensity, and that static getters
 * read. The instance fields hold style settings for a single piece of text.
 */
package com.calvolia.adapter;

import android.graphics.Paint;

public class FontSizes
{
    /**
     * These defaults apply until initSizes runs.
     */
    private static float titleSize = 36;
    private static float headerSize = 28;
    private static float largeSize = 22;
    private static float mediumLargeSize = 18;
    private static float mediumSize = 16;
    private static float smallSize = 14;
    private static float tinySize = 12;

    public float defaultTextSize = mediumSize;
    public boolean underlined = false;
    public boolean selected = false;
    public int alignment = 0;
    public boolean wrapped = false;

    public static void initSizes(float screenWidth, float screenHeight)
    {
        // On models whose name starts with lepad, fixed sizes apply, and titleSize and headerSize
        // keep their current values.
        if (PlatformInfo.androidModel.startsWith("lepad"))
        {
            largeSize = 22;
            mediumLargeSize = 20;
            mediumSize = 18;
            smallSize = 16;
            tinySize = 14;
        }
        else
        {
            Paint paint = new Paint();
            // Each size is its offset plus the Paint size, times fontDensity; with a Paint size of
            // 12 and a density of 1.5, mediumSize is (16 - 12 + 12) * 1.5 = 24.
            titleSize = (36 - 2 + paint.getTextSize()) * PlatformInfo.fontDensity;
            headerSize = (28 - 10 + paint.getTextSize()) * PlatformInfo.fontDensity;
            largeSize = (22 - 12 + paint.getTextSize()) * PlatformInfo.fontDensity;
            mediumLargeSize = (18 - 12 + paint.getTextSize()) * PlatformInfo.fontDensity;
            mediumSize = (16 - 12 + paint.getTextSize()) * PlatformInfo.fontDensity;
            smallSize = (14 - 12 + paint.getTextSize()) * PlatformInfo.fontDensity;
            tinySize = (12 - 12 + paint.getTextSize()) * PlatformInfo.fontDensity;
        }
    }

    public static float getTitleSize()
    {
        return titleSize;
    }

    public static float getHeaderSize()
    {
        return headerSize;
    }

    public static float getLargeSize()
    {
        return largeSize;
    }

    public static float getMediumLargeSize()
    {
        return mediumLargeSize;
    }

    public static float getMediumSize()
    {
        return mediumSize;
    }

    public static float getSmallSize()
    {
        return smallSize;
    }

    public static float getTinySize()
    {
        return tinySize;
    }
}
