/*
 * Wraps a map circle overlay as a script object whose native codes build the overlay and read or
 * change its stroke colour. Code 380000 builds the CircleOverlay from a Position argument and a
 * radius, and the colour code then acts on that overlay. strokeColor keeps the last string that
 * was applied, so the strokeStyle getter (code 380001) can report it.
 */
package com.calvolia.bridge;

import com.b.a.b.JsArray;
import com.b.a.b.JsObject;
import com.calvolia.adapter.map.CircleOverlay;
import com.calvolia.adapter.map.PoiItem;
import com.calvolia.engine.StringUtil;
import com.calvolia.widget.MapPoint;

class Circle extends JsObject {
    public static final JsObject PROTOTYPE = new JsObject(JsObject.OBJECT_PROTOTYPE).addNative(
            "strokeStyle", 380001, -1);
    /**
     * Stays null until code 380000 receives a Position, so getCircle returns null and colour
     * changes are dropped before that.
     */
    private CircleOverlay circle;
    private String strokeColor = "#000000";

    public Circle() {
        super(PROTOTYPE);
    }

    public CircleOverlay getCircle() {
        return circle;
    }

    @Override
    public String toString() {
        return "[object Circle]";
    }

    @Override
    public void evalNative(int code, JsArray mg, int _this, int level) {

        switch (code) {
            case 380000: {
                // Arguments start at slot _this + 2: the centre position here and the radius in
                // the next slot.
                Object obj = mg.getObject(_this + 2);
                double radius = mg.getNumber(_this + 3);
                // Any other argument leaves circle as it was, so a bad call keeps an earlier
                // circle, if there is one.
                if (obj instanceof Position) {
                    MapPoint mp = (MapPoint) ((Position) obj).item;
                    PoiItem poiItem = mp.getOverlay();
                    circle = new CircleOverlay(poiItem, radius);
                }
                break;
            }
            case 380001: {
                mg.set(_this, strokeColor);
                break;
            }
            case 380002: {
                if (circle != null) {
                    String color = mg.getString(_this);
                    // Only "#" or "0x" prefixes pass; a value like "red" is dropped and
                    // strokeStyle keeps returning the previous string.
                    if (color != null
                            && (color.startsWith("#") || color.startsWith("0x"))) {
                        int v32Color = StringUtil.parseColor(color);
                        circle.setColor(v32Color);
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
