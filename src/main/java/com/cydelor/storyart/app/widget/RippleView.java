/*
 * Draws expanding translucent rings around a fixed point with a small hand bitmap that shrinks and
 * grows back each time a ring finishes. setViewSize must run first, because it creates the paint
 * and the radius list, loads the bitmap and starts a Handler loop. That loop calls advanceWaves
 * every 50 ms. advanceWaves grows the radii, recycles a finished ring, triggers the hand animation
 * and invalidates so onDraw paints the current radii. onDetachedFromWindow stops the loop and the
 * animator.
 */
package com.cydelor.storyart.app.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.cydelor.common.utils.ThreadUtils;
import com.app.dynamictextlib.logo.ex.BitmapUtil;

import instagramstory.maker.unfold.R;

import java.util.ArrayList;

public class RippleView extends View {

    private int waveCount = 1; /**波纹层数,一层就是一个圆*/
    private float minRadius = 35f; /**最小波纹半径 */
    private float maxRadius = 1080f; /**最大的波纹半径 */
    /**
     * Distance a ring must travel past minRadius before the ring after it in the list starts to
     * grow.
     */
    private float rippleSpan = 240f;
    private int waveColor =  Color.parseColor("#80ffffff"); /**波纹颜色 */
    private int maxAlpha = 128; /**最大Alpha */
    private int backgroundColor = 0; /**背景颜色 */

    private float viewWidth, viewHeight;
    private Paint wavePaint;
    private ArrayList<Float> waveRadii;

    private float waveCenterX,  waveCenterY;
    private Bitmap handBitmap;
    private RectF handDstRect;
    private RectF baseRect; /** 缩放中的原始rect */
    private Rect handSrcRect;
    private float handScaleMin = 0.8f;


    /**
     * Message 0x11 advances the rings and reposts itself, forming a 50 ms tick. Message 0x22 runs
     * the hand animation once more, in the opposite direction.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0x11: {
                    advanceWaves();
                    handler.sendEmptyMessageDelayed(0x11, 50);
                }
                break;

                case 0x22: {
                    startHandScaleAnimation();
                }
                break;
            }
        }
    };
    private ValueAnimator scaleAnimator;
    /**
     * True means the next animation shrinks the hand from 1 to handScaleMin; each call flips it.
     */
    private boolean expanding = true;

    public RippleView(Context context) {
        super(context);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Alpha falls linearly from maxAlpha at radius 0 to 0 at maxRadius; with maxRadius 1080,
     * radius 540 gives 64.
     */
    private int alphaForRadius(float radius) {
        return (int) ((maxRadius - radius) / maxRadius * maxAlpha);
    }

    private void initWaves() {
        // Both radii are overwritten here: minRadius from 17.5 via ThreadUtils.dp2px, and
        // maxRadius from the view width.
        minRadius = ThreadUtils.dp2px(getContext(), 17.5f);
        maxRadius = viewWidth;

        wavePaint = new Paint();
        waveRadii = new ArrayList<>(waveCount);

        wavePaint.setColor(waveColor);
        fillWaveRadii();

        // Starts the tick loop; onDraw and advanceWaves need waveRadii, so nothing may draw before
        // this method has run.
        handler.sendEmptyMessageDelayed(0x11, 50);

        // The ring centre sits at fixed fractions of the view size, for example x = 999 when the
        // width is 1080. The hand rect below is placed from this centre, so the centre must be set
        // before setSmallHandBmp.
        waveCenterX = viewWidth * 18.5f / 20.0f;
        waveCenterY = viewHeight * 37.0f / 55.0f;

        setSmallHandBmp(BitmapUtil.decodeResource(getResources(), R.drawable.subs_smhand));
    }

    /**
     * Only the first ring starts at minRadius; the rest start at 0, which onDraw paints fully
     * transparent.
     */
    private void fillWaveRadii() {
        waveRadii.add(minRadius);
        for (int i = 1; i < waveCount; i++) {
            waveRadii.add(0f);
        }
    }

    /**
     * Returns a new list with the first element moved to the end, e.g. [a, b, c] becomes [b, c,
     * a].
     */
    private ArrayList<Float> rotateWaves(ArrayList<Float> datas) {
        ArrayList<Float> result = new ArrayList<>(waveCount);

        for (int i = 1; i < datas.size(); i++) {
            result.add(datas.get(i));
        }

        result.add(datas.get(0));

        return result;
    }

    public void setViewSize(float width, float height) {
        this.viewWidth = width;
        this.viewHeight = height;

        initWaves();
    }

    public void startHandScaleAnimation() {
        if (expanding) {
            scaleAnimator = ValueAnimator.ofFloat(1, handScaleMin);
        } else {
            scaleAnimator = ValueAnimator.ofFloat(handScaleMin, 1);
        }

        // Rescales around the centre of baseRect, so the hand shrinks in place and its size at
        // scale 1 is restored exactly.
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();

                float centerX = baseRect.centerX();
                float centerY = baseRect.centerY();

                float halfWidth = baseRect.width() * scale / 2;
                float halfHeight = baseRect.height() * scale / 2;

                handDstRect.set(centerX - halfWidth, centerY - halfHeight,
                        centerX + halfWidth, centerY + halfHeight);
            }
        });

        scaleAnimator.setDuration(200);
        scaleAnimator.start();

        expanding = !expanding;
    }

    /**
     * Each tick adds one fifteenth of the width to the radii in order: 72 px when the width is
     * 1080. The loop stops after the first ring still below minRadius + rippleSpan, so later rings
     * wait until that ring has moved far enough.
     */
    public void advanceWaves() {
        for (int i = 0; i < waveRadii.size(); i++) {
            waveRadii.set(i, waveRadii.get(i) + viewWidth / 15.0f);

            if (waveRadii.get(i) < minRadius + rippleSpan) {
                break; /**最新的wave半径都不够ripple间距，后面的就不用算了，break*/
            }
        }

        // Once the leading ring passes maxRadius, it is reset to 0 and moved to the back. The hand
        // then shrinks now and, 200 ms later when that animation ends, grows back.
        if (waveRadii.get(0) > maxRadius) {
            waveRadii.set(0, 0f);
            ArrayList<Float> rotation = rotateWaves(waveRadii);
            waveRadii.clear();
            waveRadii.addAll(rotation);

            startHandScaleAnimation();

            handler.sendEmptyMessageDelayed(0x22, 200);
        }

        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Removing both message codes ends the self-reposting loop; without this it would keep
        // running after detach.
        handler.removeMessages(0x11);
        handler.removeMessages(0x22);

        BitmapUtil.recycleBitmap(handBitmap);
        if (scaleAnimator != null && scaleAnimator.isRunning()) {
            try{
                scaleAnimator.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(backgroundColor);

        for (int i = 0; i < waveRadii.size(); i++ ) {
            int alpha = alphaForRadius(waveRadii.get(i));
            // Rings at or inside minRadius are hidden so they don't cover the hand.
            if (waveRadii.get(i) <= minRadius) {
                alpha = 0;
            }

            wavePaint.setAlpha(alpha);
            canvas.drawCircle(waveCenterX, waveCenterY, waveRadii.get(i), wavePaint);
        }

        if (BitmapUtil.isEnable(handBitmap)) {
            canvas.drawBitmap(handBitmap, handSrcRect, handDstRect, null);
        }

    }

    public void setSmallHandBmp(Bitmap bmp) {
        if (!BitmapUtil.isEnable(bmp)) {
            return;
        }

        handBitmap = bmp;
        handSrcRect = new Rect(0, 0, handBitmap.getWidth(), handBitmap.getHeight());
        // The bitmap keeps its own pixel size, with its top-left corner at minRadius above and
        // left of the ring centre. baseRect keeps this unscaled rect for the animation.
        handDstRect = new RectF(waveCenterX - minRadius, waveCenterY - minRadius,
                waveCenterX - minRadius + handBitmap.getWidth(), waveCenterY - minRadius + handBitmap.getHeight());

        baseRect = new RectF(handDstRect);
    }

    public void setWaveColor(int waveColor){
        // wavePaint exists only after setViewSize, so this must be called after it.
        wavePaint.setColor(waveColor);
    }
}
