/*
 * Hosts a side menu as child 0 and a content view as child 1, and slides, shrinks, fades and turns
 * the content aside to reveal the menu. setupComponents must succeed before openMenu or closeMenu,
 * since both use the children and screen width it stores. Both calls flip isOpen and post an
 * animation that moves the content to a fraction of limit. While the menu is open, a press inside
 * the content is handed to the listener instead of the children.
 */
package com.norrinex.mobilecommerce.ViewCustom;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;

public class MenuAnimation extends FrameLayout implements Animator.AnimatorListener {
	/**
	 * At full open, alpha and scaleY both become 1 - 0.2 = 0.8.
	 */
	private static final float PERCENT_SCALE = (float) 0.2;
	/**
	 * Degrees of Y rotation at full open, scaled by the same percent.
	 */
	private static final int PERCENT_ROTATION_DEGREE = -10;
	private View layoutLeft;
	private View layoutContent;
	/**
	 * Content x offset in pixels when fully open; it stays 0 until setupComponents succeeds.
	 */
	private int limit = 0;
	private float position;
	private DisplayMetrics metrics;
	/**
	 * Created on the first move and reused afterwards, so the listener is attached only once.
	 */
	public ViewPropertyAnimator animator;
	public static final int ANIMATION_TIME = 500;
	private onMenuCenterContentTouch onMenuCenterContentTouch;
	private boolean isAlready;
	/**
	 * Each openMenu or closeMenu call flips this flag rather than setting it, so callers alternate
	 * the two to keep it matching the menu.
	 */
	private boolean isOpen;

	public MenuAnimation(Context context) {
		super(context);
	}

	public MenuAnimation(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MenuAnimation(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean setupComponents(Context context){
		this.layoutLeft = this.getChildAt(0);
		this.layoutContent = this.getChildAt(1);
		// Ready only when both children exist and a context is given; otherwise no metrics or
		// limit are set.
		isAlready = !(this.layoutLeft == null || this.layoutContent == null || context == null);
		if( isAlready ){
			this.metrics = context.getResources().getDisplayMetrics();
			// For example, a 1080 px wide screen gives limit 864.
			this.limit = (int) (metrics.widthPixels * .80f);
			this.position = 0;
		}
		return isAlready;
	}
	
	public void openMenu(){
		isOpen = !isOpen;
		animationMenuActionMove(1, true, true);
		// The menu is shown at once so it is visible while the content slides away.
		this.layoutLeft.setVisibility(View.VISIBLE);
	}
	
	public void closeMenu(){
		isOpen = !isOpen;
		animationMenuActionMove(0, true, true);
		// Hiding waits ANIMATION_TIME so the menu stays visible while the content slides back over
		// it.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isOpen) // reopened meanwhile: the menu stays
					layoutLeft.setVisibility(View.INVISIBLE);
			}
		}, ANIMATION_TIME);
	}
	
	public boolean isOpen(){
		return isOpen;
	}
	
	/**
	 * percent 1 opens and 0 closes. With limit 864, percent 1 gives x 864, alpha 0.8, scaleY 0.8
	 * and rotationY -10, and percent 0 restores x 0, alpha 1, scale 1 and rotation 0.
	 */
	private void animationMenuActionMove(final float percent, final boolean isClick, final boolean animade) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (animator == null) {
					animator = layoutContent.animate();
					animator.setListener(MenuAnimation.this);
				}				
				position = limit * percent;
				animator.alpha( 1 - (percent * PERCENT_SCALE));
				animator.x(position);
				animator.scaleY( 1 - (percent * PERCENT_SCALE));
				animator.rotationY(PERCENT_ROTATION_DEGREE * percent);
				animator.setDuration(ANIMATION_TIME);
				// Draws the content on a hardware layer for the length of the animation.
				animator.withLayer();
			}
		});
	}

	private boolean isClickonContentView(float posX, float posY){
		boolean isClickOnContentView = false;
		Rect rect = new Rect();
		this.layoutContent.getGlobalVisibleRect(rect);
		// The comparisons are strict, so a point exactly on an edge counts as outside.
		if(posY > rect.top && posY < rect.bottom)
			if(posX > rect.left && posX < rect.right)
				isClickOnContentView = true;

		return isClickOnContentView;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean isDispatchTouch = true;

        // Only the first event of a gesture is checked; later events of the same gesture pass
        // through.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

			if (this.isOpen ){
				if( isClickonContentView(ev.getX(), ev.getY()) ){
					if( onMenuCenterContentTouch != null ) {
						onMenuCenterContentTouch.centerContentTouch();
						isDispatchTouch = false;
					}
				}
			}
        }

		// A consumed press returns false without calling super, so the children never see it.
		return isDispatchTouch ? super.dispatchTouchEvent(ev) : isDispatchTouch;
    }

	@Override
	public void onAnimationStart(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		animation.cancel();
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}
	
	public void setOnMenuCenterContentTouch(onMenuCenterContentTouch onMenuCenterContentTouch){
		this.onMenuCenterContentTouch = onMenuCenterContentTouch;
	}
	
	public interface onMenuCenterContentTouch{
		public void centerContentTouch();
	}
}
