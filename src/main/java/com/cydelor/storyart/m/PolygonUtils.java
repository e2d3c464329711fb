/*
 * Decides whether a point lies inside a polygon, given as an ordered vertex list, by counting how
 * many edges a ray from the point toward positive x crosses.
 */
package com.cydelor.storyart.m;

import com.cydelor.storyart.bean.Point;

import java.util.List;

public class PolygonUtils {

    public static boolean isPointInPolygon(List<Point> polygon, Point pt) {
        int j, i = 0;
        int flag = 0;
        for (i = 0; i < polygon.size(); ++i) {
            Point p1 = polygon.get(i);
            // The modulo pairs the last vertex with the first, which closes the polygon.
            j = (i + 1) % polygon.size();
            Point p2 = polygon.get(j);
            // Horizontal edges are skipped, since they would divide by zero below.
            if (p1.getY() != p2.getY()) {
                // The half-open y range counts a vertex shared by two edges only once.
                if (pt.getY() >= Math.min(p1.getY(), p2.getY())) {
                    if (pt.getY() < Math.max(p1.getY(), p2.getY())) {
                        // x coordinate where the edge crosses the horizontal line through pt
                        if ((pt.getY() - p1.getY()) * (p2.getX() - p1.getX())
                                / (p2.getY() - p1.getY()) + p1.getX() > pt.getX()){
                            ++flag;
                        }
                    }
                }
            }
        }
        // An odd count means inside. For square (0,0),(2,0),(2,2),(0,2) and point (1,1), only the
        // edge at x=2 lies right of the point, so the count is 1. An empty list gives false.
        if (flag % 2 == 1) {
            return true;
        } else
            return false;
    }
}
