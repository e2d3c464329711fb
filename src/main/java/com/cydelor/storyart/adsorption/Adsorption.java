/*
 * Snaps dragged and rotated elements to the parent's center lines and to right angles, and shows
 * guide lines while an element is near a center. Callers pass each raw move or rotation delta
 * through snapX, snapY or snapRotation and apply the delta that comes back. Snap flags and
 * accumulated offsets persist between calls. attach must run first, because the snap methods draw
 * through the CenterLineView it creates.
 */
package com.cydelor.storyart.adsorption;

import android.view.MotionEvent;
import android.view.ViewGroup;

public class Adsorption {
	/**
	 * While true, x moves are absorbed into verticalOffset until they add up to 20 pixels in
	 * either direction.
	 */
	private boolean verticalSnapping;
	private float verticalOffset;

	private boolean horizontalSnapping;
	private float horizontalOffset;

	private int viewWidth;
	private int viewHeight;

	/**
	 * Number of rotation updates still ignored after snapping to a right angle
	 */
	private int rotationCooldown = 0;

	private ViewGroup parentView;
	private CenterLineView centerLineView;

	public Adsorption() {

	}

	public float snapRotation(float currentRotation, float deltaRotation) {
		if (rotationCooldown > 0) {
			rotationCooldown--;
			return 0.0F;
		}

		// Adding 360 keeps the remainder non-negative for rotations down to -360. For current 182
		// and delta -1 the remainder is 1, so delta becomes -2 and the result lands on 180; for
		// 177 and +2 the remainder is 89, so delta becomes 3.
		float angleException = (currentRotation + deltaRotation + 360.0F) % 90.0F;
		if (deltaRotation < 0.0F && angleException < 5.0F) {
			deltaRotation -= angleException;
			rotationCooldown = 15;
		} else if (deltaRotation > 0.0F && angleException > 85.0F) {
			deltaRotation += 90.0F - angleException;
			rotationCooldown = 15;
		}
		return deltaRotation;
	}

	public float snapX(float value, float delta) {
		// 吸附该移动
		if (verticalSnapping && verticalOffset > -20.f && verticalOffset < 20.f) {
			verticalOffset += delta;
			return 0.f;
		}
		//避免出现0.5像素的移动
		if ((delta > 0 && delta < 0.5) || (delta > -0.5 && delta < 0)) {
			return 0.f;
		}

		float newValue = value + delta;
		// With viewWidth 1080 the center is 540: value 530 and delta 5 give 535, so delta becomes
		// 10 and the element lands exactly on 540.
		if (delta > 0 && newValue < viewWidth/2 && newValue > viewWidth/2 - 20) {
			delta = delta + viewWidth/2 - newValue;
			verticalSnapping = true;
		} else if (delta < 0 && newValue > viewWidth/2 && newValue < viewWidth/2 + 20) {
			delta = delta - (newValue - viewWidth/2);
			verticalSnapping = true;
		} else {
			verticalSnapping = false;
		}
		verticalOffset = 0.f;

		// The guide line shows whenever the new position is within 20 of center, even when no snap
		// happened.
		if (newValue > viewWidth/2 - 20 && newValue < viewWidth/2 + 20) {
			centerLineView.bringToFront();
			centerLineView.setVerticalLineEnable(true);
			centerLineView.invalidate();
		} else {
			centerLineView.setVerticalLineEnable(false);
			centerLineView.invalidate();
		}
		return delta;
	}

    public float snapY(float value, float delta) {
        if (horizontalSnapping && horizontalOffset > -20.f && horizontalOffset < 20.f) {
            horizontalOffset += delta;
            return 0.f;
        }
        if ((delta > 0 && delta < 0.5f) || (delta > -0.5f && delta < 0)) {
            return 0.f;
        }
        float newValue = value + delta;
        if (delta > 0 && newValue < viewHeight/2 && newValue > viewHeight/2 - 20) {
            delta = delta + viewHeight/2 -newValue;
            horizontalSnapping = true;
        } else if (delta < 0 && newValue > viewHeight/2 && newValue < viewHeight/2 + 20) {
            delta = delta - (newValue - viewHeight/2);
            horizontalSnapping = true;
        } else {
            horizontalSnapping = false;
        }

        horizontalOffset = 0.f;

		if (newValue > viewHeight/2 - 20 && newValue < viewHeight/2 + 20) {
			centerLineView.bringToFront();
			centerLineView.setHorizontalLineEnable(true);
			centerLineView.invalidate();
		} else {
			centerLineView.setHorizontalLineEnable(false);
			centerLineView.invalidate();
		}
		return delta;
	}

	public void attach(ViewGroup parentView, ViewGroup.LayoutParams layoutParams, int viewWidth, int viewHeight) {
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.parentView = parentView;

		// A new line view is added only when none exists or it sits in another parent, so repeated
		// calls with the same parent reuse it.
		if (centerLineView == null || centerLineView.getParent() != this.parentView) {
			centerLineView = new CenterLineView(this.parentView.getContext());
			this.parentView.addView(centerLineView, layoutParams);
		}
	}

	public void hideLines(MotionEvent event) {
		centerLineView.setHorizontalLineEnable(false);
		centerLineView.setVerticalLineEnable(false);
		centerLineView.invalidate();
	}
}
