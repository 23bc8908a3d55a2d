/*
 * Plane geometry for touch points in screen coordinates, where y grows downward, so angles here
 * run clockwise from the positive x axis. calculateCenterToCircle turns an angle into a point on a
 * circle, and calculate2PointDegrees turns two points back into such an angle.
 */
package com.hi1080.windmillcamera.util;

public class PointUtil {

    public static final String TAG = "PointUtil";

    /**
     * 计算两点间的距离
     */
    public static float calculate2PointDistance(float x1, float y1, float x2, float y2) {

        return (float) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
    }



    //计算两点的中点坐标
    public static float[] calculate2PointCenter(float x1, float y1, float x2, float y2) {

        // Adding half the difference to x1 gives the midpoint; (0,0) and (10,4) give (5,2).
        float centerX = x1 + (x2 - x1) / 2;
        float centerY = y1 + (y2 - y1) / 2;



        return new float[]{centerX, centerY};
    }


    /**
     * 计算圆上点坐标  与 圆心右侧方向，顺时针夹角 0~360
     * @param circleX
     * @param circleY         圆心坐标
     * @param r               圆型半径
     * @param degrees
     * @return 返回圆上的点坐标（XY）
     */


    public static float[] calculateCenterToCircle(float circleX,float circleY, int r, int degrees) {

        double dy=0,dx=0;
        // Normalises the angle: -90 becomes 270, 450 becomes 90 and 360 becomes 0.
        if(degrees<0){
            degrees=360+degrees;
        }
        else if(degrees>360){
            degrees=degrees%360;
        }
        else if(degrees==360){
            degrees=0;
        }

        double radians;
        // Each quarter measures from its own start angle; 90 with r 10 gives dx about 0 and dy 10,
        // a point below the centre on screen, and 180 gives dx -10.
        if(degrees>=0&&degrees<=90){
            radians=Math.toRadians(degrees);
            dy=Math.sin(radians)*r;//Y轴距离
            dx=Math.cos(radians)*r;//X轴距离
        }
        else if(degrees>90&&degrees<=180){
            radians=Math.toRadians(degrees-90);
            dy=Math.cos(radians)*r;
            dx=-(Math.sin(radians)*r);
        }
        else if(degrees>180&&degrees<=270){
            radians=Math.toRadians(degrees-180);
            dy=-(Math.sin(radians)*r);
            dx=-(Math.cos(radians)*r);
        }
        else if(degrees>270&&degrees<=360){
            radians=Math.toRadians(degrees-270);
            dy=-(Math.cos(radians)*r);
            dx=Math.sin(radians)*r;
        }

        return new float[]{(float) (circleX+dx), (float) (circleY+dy)};
    }


    //计算两点间的方位
    public static int calculate2PointDegrees(float x1, float y1, float x2, float y2){
        double jiaodu;
        // Each branch picks the quarter from the signs of the differences and adds 0, 90, 180 or
        // 270; (0,0) to (-10,0) gives 90 + 90 = 180. Equal points divide 0 by 0, and rounding the
        // resulting NaN yields 0.
        if(y2>=y1&&x2>=x1){
            jiaodu = (Math.toDegrees(Math.asin(Math.abs(y2-y1)/calculate2PointDistance(x1, y1, x2, y2))));
        }
        else if(y2>=y1&&x2<x1){
            jiaodu = 90+(Math.toDegrees(Math.asin(Math.abs(x2-x1)/calculate2PointDistance(x1, y1, x2, y2))));
        }
        else if(y2<y1&&x2<x1){
            jiaodu =180+(Math.toDegrees(Math.asin(Math.abs(y2-y1)/calculate2PointDistance(x1, y1, x2, y2))));
        }
        else if(y2<y1&&x2>=x1){
            jiaodu =270+(Math.toDegrees(Math.asin(Math.abs(x2-x1)/calculate2PointDistance(x1, y1, x2, y2))));
        }
        else{
            jiaodu =0;
        }
        return (int)Math.round(jiaodu);
    }


}
