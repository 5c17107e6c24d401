/*
 * Models a one-dimensional row of nodes spaced evenly along an axis that passes through an origin
 * and is rotated by an angle in radians. Points are projected onto that axis to find the nearest
 * node index and their perpendicular distance from it. The class also tracks the lowest and
 * highest node index touched by included points. Every setter and load call refresh, which
 * recomputes the cached sine and cosine, enforces a minimum spacing and clears the tracked extent.
 * Settings are written to and read from a ParameterTree under static key strings that are filled
 * in when the class is initialised.
 */
package com.BrasaLin.Math;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

public class RotatedGrid implements CmpGeometry {

    protected double originX = 0;
    protected double originY = 0;
    protected double rotation = 0;
    /**
     * Cached sine and cosine of rotation; they are valid only after refresh, and the defaults
     * match a rotation of zero.
     */
    protected double sinTerm = 0;
    protected double cosTerm = 1.0;
    protected double spacing = 100;
    protected double anchorX = 0;
    protected double anchorY = 0;

    /**
     * These start as inverted sentinels so that the first included point sets both bounds; while
     * empty, minIndex is greater than maxIndex.
     */
    protected int minIndex = Integer.MAX_VALUE;
    protected int maxIndex = Integer.MIN_VALUE;

    public double getAnchorX() {
        return anchorX;
    }

    public double getAnchorY() {
        return anchorY;
    }

    /**
     * Returns the signed distance of (x, y) along the rotated axis, measured from the origin as a
     * dot product with (cosTerm, sinTerm). With rotation 0 and origin (0,0), the point (260,40)
     * gives 260.
     */
    public double localX(double x, double y) {
        double ret = 0;

        try {
            ret = (x - originX) * cosTerm + (y - originY) * sinTerm;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

        return ret;
    }

    /**
     * Projects the point onto the axis line and returns the straight-line distance to that foot
     * point, which is the perpendicular offset. For (260,40) with rotation 0, the foot is (260,0),
     * so the result is 40.
     */
    public double distanceToGrid(double x, double y) {
        double ret = 0;

        try {
            double x0 = (x - originX);
            double y0 = (y - originY);

            double xp = (x0 * cosTerm + y0 * sinTerm);

            double xg = originX + xp * cosTerm;
            double yg = originY + xp * sinTerm;

            double xr = x - xg;
            double yr = y - yg;

            double dd = xr * xr + yr * yr;

            ret = Math.sqrt(dd);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

        return ret;
    }

    @Override
    public CmpGeometry clone() {
        RotatedGrid ret = new RotatedGrid();
        ret.setSpacing(spacing);
        ret.setRotation(rotation);
        ret.setOrigin(originX, originY);

        return ret;
    }

    public void setSpacing(double value) {
        spacing = value;
        refresh(true);
    }

    public double getRotation() {
        return rotation;
    }

    public void setRotation(double value) {
        rotation = value;
        refresh(true);
    }

    public double getOriginX() {
        return originX;
    }

    public double getOriginY() {
        return originY;
    }

    public void setOrigin(double ox, double oy) {
        originX = ox;
        originY = oy;
        refresh(true);
    }

    public static final String ANCHOR_KEY;
    public static final String ORIGIN_X_KEY;
    public static final String ORIGIN_Y_KEY;
    public static final String SPACING_KEY;
    public static final String ROTATION_KEY;

    public RotatedGrid() {
    }

    /**
     * Writes origin, spacing and rotation into a fresh ParameterTree and stores it under the given
     * key. Failures are reported to ExceptionMonitor and are not rethrown.
     */
    @Override
    public void save(String key) {
        try {
            ParameterTree pt = new ParameterTree();
            pt.double_put(KEYS[4], originX);
            pt.double_put(KEYS[6], originY);
            pt.double_put(KEYS[7], spacing);
            pt.double_put(KEYS[5], rotation);
            pt.save(key);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void load(String key) {
        try {
            ParameterTree pt = new ParameterTree();
            pt.read(key);
            originX = pt.double_get(ORIGIN_X_KEY, 0);
            originY = pt.double_get(ORIGIN_Y_KEY, 0);
            // When no spacing is stored, the default here is 1000, not the field's initial value
            // of 100.
            spacing = pt.double_get(SPACING_KEY, 100.0 * 10);
            rotation = pt.double_get(ROTATION_KEY, 0);

            refresh(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void resetExtent() {
        minIndex = Integer.MAX_VALUE;
        maxIndex = Integer.MIN_VALUE;
    }

    @Override
    public void includeSquare(double cx, double cy, double halfDiag) {
        includePoint(cx - halfDiag, cy - halfDiag);
        includePoint(cx - halfDiag, cy + halfDiag);
        includePoint(cx + halfDiag, cy - halfDiag);
        includePoint(cx + halfDiag, cy + halfDiag);
    }

    public void includePoint(double x, double y) {
        int tn = nearestIndex(x, y);

        minIndex = Math.min(minIndex, tn);
        maxIndex = Math.max(maxIndex, tn);
    }

    /**
     * Must run after any change to rotation or spacing, because the projection and node methods
     * read only the cached terms. Passing false keeps the current extent.
     */
    @Override
    public void refresh(boolean resetExtents) {
        try {
            cosTerm = Math.cos(rotation);
            sinTerm = Math.sin(rotation);

            // Spacing is clamped to at least 10 so that it is never zero in the division in
            // nearestIndex.
            spacing = Math.max(10, spacing);

            if (resetExtents) {
                resetExtent();
            }

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    @Override
    public double nodeX(int ndx) {
        double ret = 0;
        try {
            double xp = ndx * spacing;
            ret = originX + xp * cosTerm;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return ret;
    }

    @Override
    public double nodeY(int ndx) {
        double ret = 0;

        try {
            double xp = ndx * spacing;

            ret = originY + xp * sinTerm;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

        return ret;
    }

    @Override
    public int nearestIndex(double x, double y) {
        int ret = 0;

        try {
            double xp = localX(x, y);
            long xn = Math.round(xp / spacing);
            // The narrowing cast wraps silently if the rounded value is outside the int range.
            ret = (int) xn;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

        return ret;
    }

    @Override
    public double getSpacing() {
        return spacing;
    }
    static {
        // Decodes the key table in two passes over length-prefixed chunks.
        String[] table = new String[9];
        int index = 0;
        String data = "";
        int offset = "".length();
        int nextChar = 7;
        int position = -1;
        int suffix = 110;
        boolean secondPass = false;
        while (true) {
            position++;
            if (position + nextChar > data.length()) break;
            char[] arr = data.substring(position, position + nextChar).toCharArray();

            for (int i = 0; i < arr.length; i++) {
                int mask = 0;
                switch (i % 7) {
                    case 0: mask = 61; break;
                    case 1: mask = 116; break;
                    case 2: mask = 125; break;
                    case 3: mask = 65; break;
                    case 4: mask = 106; break;
                    case 5: mask = 16; break;
                    default: mask = 39; break;
                }
                char ch = arr[i];
                ch = (char) (ch ^ (suffix ^ mask));
                arr[i] = ch;
            }

            String result = new String(arr).intern();

            table[index++] = result;
            position += nextChar;
            if (position < offset) {
                nextChar = data.charAt(position);
                continue;
            }
            if (secondPass) {
                break;
            }
            data = "";
            offset = "".length();
            nextChar = 4;
            position = -1;
            suffix = 53;
            secondPass = true;
        }

        // The whole decoded table is kept in KEYS, which save indexes by position, while load uses
        // the named constants assigned below.
        KEYS = table;

        SPACING_KEY = table[8];
        ANCHOR_KEY = table[1];
        ORIGIN_X_KEY = table[2];
        ROTATION_KEY = table[3];
        ORIGIN_Y_KEY = table[0];
    }

    private static final String[] KEYS;
}
