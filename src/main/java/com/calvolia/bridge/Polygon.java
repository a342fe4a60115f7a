/*
 * Exposes a map polygon overlay to script, with stroke and fill colour, opacities, line width and
 * the vertex list. Code 530000 builds the PolygonOverlay from an array of Positions. Getter codes
 * return the cached fields, and setter codes check their input, update the cached value and push
 * it to the overlay. Vertices can later be replaced as a flat longitude/latitude number array or
 * added one pair at a time, with out-of-range values replaced by 0.
 */
package com.calvolia.bridge;

import com.b.a.b.JsArray;
import com.b.a.b.JsObject;
import com.calvolia.adapter.map.PoiItem;
import com.calvolia.adapter.map.PolygonOverlay;
import com.calvolia.engine.StringUtil;
import com.calvolia.widget.MapPoint;
import java.util.ArrayList;

public class Polygon extends JsObject {
    public static final JsObject PROTOTYPE = new JsObject(JsObject.OBJECT_PROTOTYPE).addNative("strokeStyle", 530001, -1).addNative("strokeOpacity", 530003, -1).addNative("lineWidth", 530005, -1).addNative("setPath", 530007, 1).addNative("addPoint", 530008, 2).addNative("fillStyle", 530009, -1).addNative("fillOpacity", 530011, -1);

    /**
     * Built by code 530000; every setter except the two colour setters writes to it without a null
     * check, so that code has to run first.
     */
    PolygonOverlay polygon;

    private String strokeColor = "#000000";
    private double strokeOpacity = 1;
    /**
     * Empty until a fill colour is accepted, so fillStyle returns "" before then.
     */
    private String fillColor = "";
    private double fillOpacity = 1;
    private double lineWidth = 5.0d;

    public Polygon() {
        super(PROTOTYPE);
    }

    public PolygonOverlay getPolygon() {
        return polygon;
    }

    @Override
    public String toString() {
        return "[object Polygon]";
    }

    @Override
    public void evalNative(int code, JsArray mg, int _this, int level) {

        switch (code) {
        case 530000: {  //初始化。
            Object obj = mg.getObject(_this + 2);
            ArrayList<PoiItem> points = new ArrayList<>();
            // A non-array argument gives an empty overlay rather than none, and non-Position
            // elements are skipped, so [pos, 5, pos] gives two points.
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

            polygon = new PolygonOverlay(points);
            break;
        }
        case 530001: {  //描边颜色
            mg.set(_this, strokeColor);
            break;
        }
        case 530002: {
            if (polygon != null) {
                String color = mg.getString(_this);
                if (color != null && (color.startsWith("#") || color.startsWith("0x"))) {
                    int v32Color = StringUtil.parseColor(color);
                    polygon.setColor(v32Color);
                    strokeColor = color;
                }
            }
            break;
        }
        case 530003: {  //取描边透明度
            mg.set(_this, Double.valueOf(strokeOpacity));
            break;
        }
        case 530004: {  //描边透明度
            double alpha = mg.getNumber(_this);
            // For example 1.5 or -0.1 leaves strokeOpacity as it was, while 0.4 is stored and sent
            // to the overlay as 0.4f.
            if (Double.isNaN(alpha) || alpha < 0 || alpha > 1) {
                //不修改。
            } else {
                strokeOpacity = alpha;

                polygon.setAlpha((float) strokeOpacity);  //只接受0～1。
            }

            break;
        }
        case 530005: {  //线宽
            mg.set(_this, Double.valueOf(lineWidth));
            break;
        }
        case 530006: {  //线宽
            double width = mg.getNumber(_this);
            // Zero is accepted here; only NaN and negative widths are dropped.
            if (Double.isNaN(width) || width < 0) {
                //不修改。
            } else {
                lineWidth = width;

                polygon.setStrokeWidth((float) lineWidth);
            }

            break;
        }
        case 530007: {  //设置point集
            Object nodes = mg.getObject(_this + 2);
            ArrayList<Double> doublePoints = new ArrayList<>();
            if (nodes instanceof JsArray) {
                JsArray mg2 = (JsArray) nodes;
                int len = mg2.size();
                for (int i = 0; i < len; i++) {
                    Object ele = mg2.getObject(i);
                    // Even indexes are longitudes checked against ±180, odd indexes latitudes
                    // checked against ±90. For [200, 45, 10, "x"] the list becomes [0, 45, 10, 0]:
                    // out-of-range, NaN and non-number entries become 0 but keep their slot, so
                    // the pairs stay aligned.
                    if (ele instanceof Double && !Double.isNaN((Double) ele)) {
                        if (ele instanceof Double && ((Double) ele).doubleValue() != Double.NaN) {
                            if (i % 2 != 0 && ((Double) ele < -90 || (Double) ele > 90)) {
                                //不是正确的坐标值。--error.
                                doublePoints.add(Double.valueOf(0));
                            } else if (i % 2 == 0 && ((Double) ele < -180 || (Double) ele > 180)) {
                                //不是正确的坐标值。--error.
                                doublePoints.add(Double.valueOf(0));
                            } else {
                                //是正确的坐标值。
                                doublePoints.add((Double) ele);
                            }
                        }
                    } else {
                        doublePoints.add(Double.valueOf(0));
                    }
                }
            }

            // The whole vertex list is replaced, including any points from the initial Positions.
            polygon.setPoints(doublePoints);

            break;
        }
        case 530008: {  //添加point
            // Longitude comes first, then latitude, the same order as the setPath pairs.
            double lng_add = mg.getNumber(_this + 2);
            double lat_add = mg.getNumber(_this + 3);
            // For example addPoint(190, 30) adds (0, 30); bad values are zeroed, not rejected.
            if (Double.isNaN(lng_add) || lng_add < -180 || lng_add > 180) {
                //			不是正确的坐标（longitude）值。--error.
                lng_add = 0;
            }
            if (Double.isNaN(lat_add) || lat_add < -90 || lat_add > 90) {
                //			不是正确的坐标（latitude）值。--error.
                lat_add = 0;
            }
            polygon.addPoint(lng_add, lat_add);
            break;
        }
        case 530009: {  //填充颜色
            mg.set(_this, fillColor);
            break;
        }
        case 530010: {
            // Uses the same prefix rule as the stroke colour, and fillColor changes only when the
            // colour was applied.
            if (polygon != null) {
                String color = mg.getString(_this);
                if (color != null && (color.startsWith("#") || color.startsWith("0x"))) {
                    int v32Color = StringUtil.parseColor(color);
                    polygon.setFillColor(v32Color);
                    fillColor = color;
                }
            }
            break;
        }
        case 530011: {  //取填充透明度
            mg.set(_this, Double.valueOf(fillOpacity));
            break;
        }
        case 530012: {  //填充透明度
            double alpha = mg.getNumber(_this);
            // Uses the same range as stroke opacity; for example 2 leaves fillOpacity at its
            // current value.
            if (Double.isNaN(alpha) || alpha < 0 || alpha > 1) {
                //不修改。
            } else {
                fillOpacity = alpha;

                polygon.setFillAlpha((float) fillOpacity);
            }

            break;
        }
        default:
            super.evalNative(code, mg, _this, level);
        }
    }

}
