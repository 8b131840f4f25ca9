/*
 * Draws an image scaled to fit, with a crop box of fixed aspect ratio that the user can drag or
 * resize from a corner. The box is kept in bitmap pixel coordinates. onDraw maps it to the screen
 * through the image matrix, and onTouchEvent maps touches back through its inverse, so getCropRect
 * can pass the box straight to Bitmap.createBitmap. setImage must run before the first touch,
 * since it sets the bitmap size that every clamp uses.
 */
package com.evbeza.Crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    private final RectF crop = new RectF();
    private final Paint border = new Paint();
    private final Paint shade = new Paint();
    private int bitmapW, bitmapH, aspectX = 1, aspectY = 1;
    private float lastX, lastY, anchorX, anchorY, signX, signY;
    /**
     * Set on each ACTION_DOWN: 0 ignores the gesture, 1 moves the whole box, and 2 resizes it
     * around the corner opposite the one grabbed.
     */
    private int mode;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(3);
        border.setColor(Color.WHITE);
        shade.setColor(0x88000000);
    }

    public void setImage(Bitmap bitmap, int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        bitmapW = bitmap.getWidth();
        bitmapH = bitmap.getHeight();
        // Starts from the widest box of the wanted ratio and shrinks to full height if that box is
        // too tall. For a 200×100 bitmap at 1:1, w 200 gives h 200, which is over 100, so h
        // becomes 100 and w becomes 100, and the centred box is (50, 0, 150, 100).
        float w = bitmapW, h = w * aspectY / aspectX;
        if (h > bitmapH) {
            h = bitmapH;
            w = h * aspectX / aspectY;
        }
        crop.set((bitmapW - w) / 2, (bitmapH - h) / 2, (bitmapW + w) / 2, (bitmapH + h) / 2);
        setImageBitmap(bitmap);
    }

    public Rect getCropRect() {
        Rect r = new Rect();
        crop.round(r);
        // Rounding can push an edge a pixel past the bitmap; the intersection keeps the rect
        // inside it for createBitmap.
        r.intersect(0, 0, bitmapW, bitmapH);
        return r;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF r = new RectF(crop);
        getImageMatrix().mapRect(r);
        canvas.drawRect(0, 0, getWidth(), r.top, shade);
        canvas.drawRect(0, r.bottom, getWidth(), getHeight(), shade);
        canvas.drawRect(0, r.top, r.left, r.bottom, shade);
        canvas.drawRect(r.right, r.top, getWidth(), r.bottom, shade);
        canvas.drawRect(r, border);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        float[] p = {event.getX(), event.getY()};
        inverse.mapPoints(p);
        float x = p[0], y = p[1];
        // The 40-pixel screen grab radius, converted into bitmap units; it is also the smallest
        // width a resize can reach.
        float touch = inverse.mapRadius(40);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                boolean nearLeft = Math.abs(x - crop.left) < touch, nearRight = Math.abs(x - crop.right) < touch;
                boolean nearTop = Math.abs(y - crop.top) < touch, nearBottom = Math.abs(y - crop.bottom) < touch;
                if ((nearLeft || nearRight) && (nearTop || nearBottom)) {
                    mode = 2;
                    anchorX = nearLeft ? crop.right : crop.left;
                    anchorY = nearTop ? crop.bottom : crop.top;
                    signX = nearLeft ? -1 : 1;
                    signY = nearTop ? -1 : 1;
                } else {
                    mode = crop.contains(x, y) ? 1 : 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == 1) {
                    // The step is clamped so the box stops at the bitmap edges. With left at 50, a
                    // drag of -60 moves the box by only -50.
                    float dx = Math.max(-crop.left, Math.min(bitmapW - crop.right, x - lastX));
                    float dy = Math.max(-crop.top, Math.min(bitmapH - crop.bottom, y - lastY));
                    crop.offset(dx, dy);
                } else if (mode == 2) {
                    float maxW = signX < 0 ? anchorX : bitmapW - anchorX;
                    float maxH = signY < 0 ? anchorY : bitmapH - anchorY;
                    // Takes whichever drag axis asks for the larger box and derives the height
                    // from the ratio. On a 200×100 bitmap at 1:1 with box (50, 0, 150, 100),
                    // grabbing top-left gives anchor (150, 100), maxW 150 and maxH 100. A drag to
                    // (70, 20) then gives w 80 and the box (150, 100, 70, 20), which sort turns
                    // into (70, 20, 150, 100).
                    float w = Math.max((x - anchorX) * signX, (y - anchorY) * signY * aspectX / aspectY);
                    w = Math.min(Math.max(w, touch), Math.min(maxW, maxH * aspectX / aspectY));
                    float h = w * aspectY / aspectX;
                    crop.set(anchorX, anchorY, anchorX + w * signX, anchorY + h * signY);
                    crop.sort();
                }
                invalidate();
                break;
        }
        // Updated on every event, DOWN included, so the first MOVE measures its step from the
        // touch-down point.
        lastX = x;
        lastY = y;
        // Returning true keeps the rest of the gesture's events coming to this view.
        return true;
    }
}
