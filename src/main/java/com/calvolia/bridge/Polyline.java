/*
 * Exposes a map polyline overlay to script, with stroke colour, opacity, line width and path. Code
 * 520000 builds the PolylineOverlay from an array of Positions. Getter codes return cached fields,
 * and setter codes check input before storing it and passing it to the overlay. The path can be
 * replaced as a flat longitude/latitude array or extended one point at a time, with bad
 * coordinates turned into 0.
 */
package com.calvolia.bridge;

import com.b.a.b.JsArray;
import com.b.a.b.JsObject;
import com.calvolia.adapter.map.PoiItem;
import com.calvolia.adapter.map.PolylineOverlay;
import com.calvolia.engine.StringUtil;
import com.calvolia.widget.MapPoint;
import java.util.ArrayList;

public class Polyline extends JsObject {
    public static final JsObject PROTOTYPE = new JsObject(JsObject.OBJECT_PROTOTYPE).addNative("strokeStyle", 520001, -1).addNative("strokeOpacity", 520003, -1).addNative("lineWidth", 520005, -1).addNative("setPath", 520007, 1).addNative("addPoint", 520008, 2);

    /**
     * Created by code 520000; only the colour setter checks it for null, so the opacity, width and
     * path codes need that code to have run first.
     */
    PolylineOverlay polyline;

    private String strokeColor = "#000000";
    private double strokeOpacity = 1;
    private double lineWidth = 5.0d;

    public Polyline() {
        super(PROTOTYPE);
    }

    public PolylineOverlay getPolyline() {
        return polyline;
    }

    @Override
    public String toString() {
        return "[object Polyline]";
    }

    @Override
    public void evalNative(int code, JsArray mg, int _this, int level) {

        switch (code) {
        case 520000: {  //初始化。
            Object obj = mg.getObject(_this + 2);
            ArrayList<PoiItem> points = new ArrayList<>();
            // Non-Position elements are skipped; a non-array argument still creates an overlay
            // with no points.
            if (obj instanceof JsArray) {
                JsArray mg2 = (JsArray) obj;
                int len = mg2.size();
                for (int i = 0; i < len; i++) {
                    Object ele = mg2.getObject(i);
                    if (ele instanceof Position) {
                        MapPoint mp = (MapPoint) ((Position) ele).item;
                        PoiItem poiItem = mp.getOverlay();
                        points.add(poiItem);
                    }
                }
            }

            polyline = new PolylineOverlay(points);

            break;
        }
        case 520001: {  //颜色
            mg.set(_this, strokeColor);
            break;
        }
        case 520002: {  //颜色
            if (polyline != null) {
                String color = mg.getString(_this);
                if (color != null && (color.startsWith("#") || color.startsWith("0x"))) {
                    int v32Color = StringUtil.parseColor(color);
                    polyline.setColor(v32Color);
                    // Cached only after the overlay accepted the parsed colour, so strokeStyle
                    // never reports a colour that was not applied.
                    strokeColor = color;
                }
            }
            break;
        }
        case 520003: {  //透明度
            mg.set(_this, Double.valueOf(strokeOpacity));
            break;
        }
        case 520004: {  //透明度
            double alpha = mg.getNumber(_this);
            // For example 0.25 is stored and applied as 0.25f, while NaN or 1.2 leaves the
            // previous opacity in place.
            if (Double.isNaN(alpha) || alpha < 0 || alpha > 1) {
                //不修改。
            } else {
                strokeOpacity = alpha;

                polyline.setAlpha((float) strokeOpacity);  //只接受0～1。
            }

            break;
        }
        case 520005: {  //线宽
            mg.set(_this, Double.valueOf(lineWidth));
            break;
        }
        case 520006: {  //线宽
            double width = mg.getNumber(_this);
            // Zero is a valid width; negative and NaN values keep the old width.
            if (Double.isNaN(width) || width < 0) {
                //不修改。
            } else {
                lineWidth = width;

                polyline.setStrokeWidth((float) lineWidth);
            }

            break;
        }
        case 520007: {  //整体设置path。
            Object nodes = mg.getObject(_this + 2);
            ArrayList<Double> doublePoints = new ArrayList<>();
            if (nodes instanceof JsArray) {
                JsArray mg2 = (JsArray) nodes;
                int len = mg2.size();
                for (int i = 0; i < len; i++) {
                    Object ele = mg2.getObject(i);
                    // Index parity decides the range: even entries are longitudes (±180), odd
                    // entries latitudes (±90). For [120, 95, "a", 30] the result is [120, 0, 0,
                    // 30]; zeros keep each value in its slot, so an odd-length array leaves a
                    // trailing longitude.
                    if (ele instanceof Double && !Double.isNaN((Double) ele)) {

                        if (i % 2 != 0 && ((Double) ele < -90 || (Double) ele > 90)) {
                            //不是正确的坐标值（latitude）。--error.
                            doublePoints.add(Double.valueOf(0));
                        } else if (i % 2 == 0 && ((Double) ele < -180 || (Double) ele > 180)) {
                            //不是正确的坐标值（longitude）。--error.
                            doublePoints.add(Double.valueOf(0));
                        } else {
                            //是正确的坐标值。
                            doublePoints.add((Double) ele);
                        }
                    } else {
                        doublePoints.add(Double.valueOf(0));
                    }
                }
            }
            // Replaces the entire path, including the points the overlay was built with.
            polyline.setPoints(doublePoints);
            break;
        }
        case 520008: {  //添加point
            double lng_add = mg.getNumber(_this + 2);
            double lat_add = mg.getNumber(_this + 3);
            // For example (-200, 45) becomes (0, 45), and the point is still added.
            if (Double.isNaN(lng_add) || lng_add < -180 || lng_add > 180) {
                //            不是正确的坐标（longitude）值。--error.
                lng_add = 0;
            }
            if (Double.isNaN(lat_add) || lat_add < -90 || lat_add > 90) {
                //            不是正确的坐标（latitude）值。--error.
                lat_add = 0;
            }

            polyline.addPoint(lng_add, lat_add);
            break;
        }
        default:
            super.evalNative(code, mg, _this, level);
        }
    }

}
