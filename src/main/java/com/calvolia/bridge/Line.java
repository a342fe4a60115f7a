/*
 * Builds a straight line overlay between two map points for script code. Code 330000 builds a
 * LineOverlay from two Position arguments, and the colour code then applies to it. strokeColor
 * mirrors the last colour that was applied, so the strokeStyle getter (code 330001) can return it.
 */
package com.calvolia.bridge;

import com.b.a.b.JsArray;
import com.b.a.b.JsObject;
import com.calvolia.adapter.map.LineOverlay;
import com.calvolia.adapter.map.PoiItem;
import com.calvolia.engine.StringUtil;
import com.calvolia.widget.MapPoint;

class Line extends JsObject {
    public static final JsObject PROTOTYPE = new JsObject(JsObject.OBJECT_PROTOTYPE)
            .addNative("strokeStyle", 330001, -1);
    /**
     * Null until code 330000 receives two Positions; if either argument is something else, any
     * earlier line is kept.
     */
    private LineOverlay line;
    private String strokeColor = "#000000";

    public Line() {
        super(PROTOTYPE);
    }

    public LineOverlay getLine() {
        return line;
    }

    @Override
    public String toString() {
        return "[object Line]";
    }

    @Override
    public void evalNative(int code, JsArray mg, int _this, int level) {

        switch (code) {
            case 330000: {
                Object start = mg.getObject(_this + 2);
                Object end = mg.getObject(_this + 3);
                // Both ends must be Positions; each one's item is cast to MapPoint, and its
                // PoiItem overlay becomes one end of the line.
                if (start instanceof Position && end instanceof Position) {
                    MapPoint startPt = (MapPoint) ((Position) start).item;
                    MapPoint endPt = (MapPoint) ((Position) end).item;
                    PoiItem poiStart = startPt.getOverlay();
                    PoiItem poiEnd = endPt.getOverlay();
                    line = new LineOverlay(poiStart, poiEnd);
                }
                break;
            }
            case 330001: {
                mg.set(_this, strokeColor);
                break;
            }
            case 330002: {
                // A colour set before the line exists is discarded, and strokeColor stays
                // "#000000".
                if (line != null) {
                    String color = mg.getString(_this);
                    // For example "0xFF0000" passes this check while "rgb(255,0,0)" is ignored and
                    // leaves strokeColor unchanged.
                    if (color != null
                            && (color.startsWith("#") || color.startsWith("0x"))) {
                        int v32Color = StringUtil.parseColor(color);
                        line.setColor(v32Color);
                        strokeColor = color;
                    }
                }
                break;
            }
            default:
                super.evalNative(code, mg, _this, level);
        }
    }
}
