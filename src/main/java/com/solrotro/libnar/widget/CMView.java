/*
 * Draws a tilted route overlay. setPoints supplies NavigatePoints in map coordinates, setCenter
 * and updateAngle give the centre and heading, and onDraw converts each point on the MapView's
 * current floor to view pixels through fromLocation. The canvas is pitched about an anchor near
 * the bottom centre. A blue line joins the anchor to the first point, the route is red, and the
 * end and anchor get circles. setMapView, setCenter and updateAngle must run before drawing, since
 * both methods read their results.
 */
package com.solrotro.libnar.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.jalbemex.core.model.Location;
import com.jalbemex.core.model.NavigatePoint;
import com.jalbemex.core.model.PointInfo;
import com.jalbemex.core.utils.Utils;
import com.jalbemex.frm.nmap.MapView;

import java.util.ArrayList;
import java.util.List;

public class CMView extends View  {
    private Paint paint;
    private float mapHeight;
    private float mapWidth;
    private List<NavigatePoint> data = new ArrayList<>();
    private Location mCenterLocation;
    private MapView mapView;
    private float angle;
    private int width, height;
    private Matrix mMatrix;
    private Camera mCamera;
    private float pitch = 0.0f;
    private float mScale;

    public CMView(Context context) {
        this(context, null);
    }

    public CMView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setPitch(float pitch) {
        // Caps the tilt at 30 degrees. Smaller values, including negative ones, are kept as given.
        if (pitch > 30) {
            this.pitch = 30;
        } else {
            this.pitch = pitch;
        }
    }

    public void setCenter(Location center) {
        mCenterLocation = center;
    }


    /**
     * Scales the offset from mCenterLocation by 1/mScale, rotates it by angle in degrees, and
     * places it relative to the view's bottom centre. For example, with scale 2, angle 0 and
     * centre (100,100), the point (120,80) gives an offset of (10,-10). It lands 10 px right of
     * centre and 10 px above the bottom edge. mScale is set only by updateAngle.
     */
    public PointInfo fromLocation(float x, float y) {
        float mapangle = (float) Math.toRadians(angle);
        // 相对于中心位置的距离
        final float dis_x = (x - mCenterLocation.getX()) / mScale;
        final float dis_y = (y - mCenterLocation.getY()) / mScale;

        final float dx = (float) (dis_x * Math.cos(mapangle) - dis_y * Math.sin(mapangle));
        final float dy = (float) (dis_x * Math.sin(mapangle) + dis_y * Math.cos(mapangle));

        return rotation(new PointInfo(getWidth() / 2 + dx, getHeight() + dy), 0.0f);
    }

    /**
     * Rotates a point about the origin by angle degrees, using 3.1416 for pi. An angle of 0
     * returns the same PointInfo object.
     */
    private PointInfo rotation(PointInfo in, float angle) {
        if (angle != 0) {
            float rad = angle / 180f * 3.1416f;
            double x2 = in.getX() * Math.cos(rad) - in.getY() * Math.sin(rad);
            double y2 = in.getY() * Math.cos(rad) + in.getX() * Math.sin(rad);

            in = new PointInfo((float) x2, (float) y2);
        }
        return in;
    }


    public void setMapView(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * Copies the list into data so later changes to ps do not affect drawing, then schedules a
     * redraw, which postInvalidate allows from any thread.
     */
    public void setPoints(List<NavigatePoint> ps) {
        data.clear();
        data.addAll(ps);
        postInvalidate();
    }


    /**
     * mapView must be set before this is called. The scale is recomputed only when both building
     * extents differ from the cached ones, or when no scale has been computed yet.
     */
    public void updateAngle(float angle) {
        // Because angle starts at 0, a first call with 0 still gets through via the mScale check.
        if (this.angle != angle || mScale == 0) {
            this.angle = angle;
            if (mapView.getBuildingMaxX() != mapWidth && mapView.getBuildingMaxY() != mapHeight) {
                mapWidth = mapView.getBuildingMaxX();
                mapHeight = mapView.getBuildingMaxY();
                mScale = getDefaultscale();
            }
            postInvalidate();
        }
    }

    /**
     * mScale is kept, so a later updateAngle(0) changes nothing.
     */
    public void clear() {
        data.clear();
        angle = 0;
        postInvalidate();
    }

    private Path makePathDash() {
        Path p = new Path();
        p.moveTo(4, 0);
        p.lineTo(0, -4);
        p.lineTo(8, -4);
        p.lineTo(12, 0);
        p.lineTo(8, 4);
        p.lineTo(0, 4);
        return p;
    }

    public CMView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        PathDashPathEffect mArrowPathEffect = new PathDashPathEffect(makePathDash(), 18, 0, PathDashPathEffect.Style.ROTATE);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // This single paint is shared by every shape in onDraw, which changes only its colour. As
        // a result, the circles are also drawn as 45 px round-capped rings.
        paint.setStrokeWidth(45);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.RED);
        paint.setStrokeCap(Paint.Cap.ROUND);
        mMatrix = new Matrix();
        mCamera = new Camera();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
    }

    /**
     * Gives map units per pixel: the larger of building extent over view size on either axis,
     * times 0.2. For example, extents 1000x500 in a 500x1000 view give max(0.5, 2) * 0.2 = 0.4.
     * The view must already be laid out, or its size is 0.
     */
    public float getDefaultscale() {
        return Math.max(mapHeight / getHeight(), mapWidth / getWidth()) * 0.2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        if(data == null || data.isEmpty()) {
            return;
        }
        canvas.save();
        mMatrix.reset();
        // Saving and restoring the Camera keeps the pitch from accumulating across frames; only
        // the resulting matrix is used.
        mCamera.save();
        mCamera.rotateX(pitch);
        mCamera.rotateY(0.0f);
        mCamera.rotateZ(0.0f);
        mCamera.getMatrix(mMatrix);
        mCamera.restore();

        int centerX = width / 2;
        int centerY = height - Utils.dp2px(getContext(), 82);
        // The pre- and post-translation make the tilt pivot on the anchor instead of the view's
        // top-left corner.
        mMatrix.preTranslate(-centerX, -centerY);
        mMatrix.postTranslate(centerX, centerY);
        canvas.concat(mMatrix);

        Path anchorPath = new Path();
        Path routePath = new Path();
        for (NavigatePoint d : data) {
            // Points on other floors are skipped, so the route can join points that are not
            // adjacent in data.
            if (d.getFloor().equals(mapView.getCurrentFloor())) {
                PointInfo point = fromLocation(d.x, d.y);
                // anchorPath holds only one segment, from the anchor to the first point on this
                // floor.
                if (anchorPath.isEmpty()) {
                    anchorPath.moveTo(centerX, centerY);
                    anchorPath.lineTo(point.x, point.y);
                }
                if (routePath.isEmpty()) {
                    routePath.moveTo(point.x, point.y);
                } else {
                    routePath.lineTo(point.x, point.y);
                }
            }
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLUE);
        canvas.drawPath(anchorPath, paint);
        paint.setColor(Color.RED);
        canvas.drawPath(routePath, paint);

        // The end marker is the last point in data, drawn only when it is on the current floor.
        NavigatePoint lastPoint = data.get(data.size() - 1);
        if (lastPoint.getFloor().equals(mapView.getCurrentFloor())) {
            PointInfo end = fromLocation(lastPoint.x, lastPoint.y);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(end.getX(), end.getY(), 20, paint);
        }
        // Restoring first means the green anchor circle is drawn without the tilt.
        canvas.restore();

        paint.setColor(Color.GREEN);
        canvas.drawCircle(centerX, centerY, 40, paint);
    }


}
