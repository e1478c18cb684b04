/*
 * Static helpers that run view animations and open screens with matching enter and exit
 * transitions. Most animation methods first call cancelAllAnimation and then store their new
 * Animation or AnimationSet in a shared static field. As a result, starting one animation stops
 * whichever was last started through this class, even on a different view. The category-child
 * transition saves a slide index in Storage, and callTransitionOutPosition later reads it to pick
 * the matching exit animation, so the two are meant to be used as a pair. Other helpers hide or
 * show an action bar from scroll positions, fade out and remove a loading overlay, and chain the
 * cart and checkout-URL requests before opening the checkout screen.
 */
package com.norrinex.mobilecommerce.Utils;

import android.animation.Animator;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.norrinex.eventtracker.GlobalEventTracker;
import com.norrinex.mobilecommerce.CartActivity;
import com.norrinex.mobilecommerce.CategoryChildActivity;
import com.norrinex.mobilecommerce.Dialogs.Dialogs;
import com.norrinex.mobilecommerce.ProductActivity;
import com.norrinex.mobilecommerce.ProductGridActivity;
import com.norrinex.mobilecommerce.ProductsCarouselActivity;
import com.norrinex.mobilecommerce.R;
import com.norrinex.mobilecommerce.Storage.Storage;
import com.norrinex.mobilecommerce.WebViewCheckoutActivity;
import com.norrinex.platformmodels.Cart;
import com.norrinex.platformmodels.Category;
import com.norrinex.platformmodels.Product;
import com.norrinex.platformmodels.interfaces.ConvertObjectListener;

import java.util.ArrayList;

public class HelperAnimations {
    /**
     * Distance the content must move back up past the last scroll position before
     * showOrHideActionBar shows a hidden bar again, in the same units as the positions passed to
     * it; it keeps small jitters from toggling the bar.
     */
    private static final int MARGEM_SCROLL_MOVE = 40;
    /**
     * Shared by every call: the most recently started set or animation is held here so
     * cancelAllAnimation can stop it before the next one begins.
     */
    private static AnimationSet animationSet;
    private static Animation animation;
    private static ViewPropertyAnimator viewPropertyAnimator;
    /**
     * Duration in milliseconds of the slide and action-bar animations; the fade helpers take their
     * duration as a parameter instead.
     */
    public static final int ANIMATION_DURATION = 300;

    /**
     * Enter animations indexed 0 to 10 by the tenth of the screen height at which the tapped item
     * sits, as computed in callCategoryChildTransitionOnYPosition.
     */
    private static final int[] animationsIn = {
            R.anim.slide_animation_in_y_0,
            R.anim.slide_animation_in_y_10,
            R.anim.slide_animation_in_y_20,
            R.anim.slide_animation_in_y_30,
            R.anim.slide_animation_in_y_40,
            R.anim.slide_animation_in_y_50,
            R.anim.slide_animation_in_y_60,
            R.anim.slide_animation_in_y_70,
            R.anim.slide_animation_in_y_80,
            R.anim.slide_animation_in_y_90,
            R.anim.slide_animation_in_y_100
    };

    /**
     * Exit counterparts of animationsIn with the same eleven slots; callTransitionOutPosition
     * indexes this array with the value stored by the enter transition, so both arrays must keep
     * the same length and order.
     */
    private static final int[] animationsOut = {
            R.anim.slide_animation_out_y_0,
            R.anim.slide_animation_out_y_10,
            R.anim.slide_animation_out_y_20,
            R.anim.slide_animation_out_y_30,
            R.anim.slide_animation_out_y_40,
            R.anim.slide_animation_out_y_50,
            R.anim.slide_animation_out_y_60,
            R.anim.slide_animation_out_y_70,
            R.anim.slide_animation_out_y_80,
            R.anim.slide_animation_out_y_90,
            R.anim.slide_animation_out_y_100
    };

    /**
     * Returns the view's on-screen top edge minus twice the theme's action bar height, e.g. a view
     * at y 600 with a 56 px bar gives 488, and the result can be negative for views near the top.
     * The TypedArray is recycled right after reading because styled attribute arrays are pooled.
     */
    public static int getYPositionOfView(Activity context, View view){
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.actionBarSize});
        float mActionBarHeight = styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();
        int[] loc_int = new int[]{0,0};
        view.getLocationOnScreen(loc_int);
        return (int) (loc_int[1] - (2*mActionBarHeight));
    }

    /**
     * Stops whatever animation this class last stored in its shared fields; reset before cancel
     * returns the animation to its initial state, and animations that already ended are left
     * alone.
     */
    private static void cancelAllAnimation(Activity context) {
        if(animationSet != null && !animationSet.hasEnded()){
            animationSet.reset();
            animationSet.cancel();
        }
        if(animation != null && !animation.hasEnded()){
            animation.reset();
            animation.cancel();
        }
        if(viewPropertyAnimator != null){
            viewPropertyAnimator.cancel();
        }
    }

    /**
     * Fades the given child of rootView to transparent over 500 ms and then removes it from
     * rootView, which must be a FrameLayout. The try covers only the setup, e.g. a missing view
     * id, while the removal runs later in the posted Runnable, outside it.
     */
    public static void removeLoadScreen(final View rootView, final int viewId){
        try {
            ViewPropertyAnimator animation = rootView.findViewById(viewId).animate();
            // withLayer renders the view into a hardware layer for the duration of the fade, so
            // only its alpha changes per frame.
            animation.withLayer();
            animation.alpha(0);
            animation.setDuration(500);
            animation.setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Posting defers the removal to a later turn of the UI thread's message queue
                    // instead of changing the view tree from inside the animator callback; the
                    // view is looked up again by id at that point.
                    rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            ((FrameLayout)rootView).removeView(rootView.findViewById(viewId));
                        }
                    });
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        catch (Exception ignored){}
    }


    /**
     * Same fade-and-remove as the other overload, but without a try, so a missing view throws to
     * the caller. The caller's listener is told the animation ended only after the view has been
     * removed, and its start, cancel and repeat callbacks are not forwarded.
     */
    public static void removeLoadScreen(final View rootView, final int viewId,
                                        final Animator.AnimatorListener listener){
        ViewPropertyAnimator animation = rootView.findViewById(viewId).animate();
        animation.withLayer();
        animation.alpha(0);
        animation.setDuration(500);
        animation.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        ((FrameLayout)rootView).removeView(rootView.findViewById(viewId));
                        listener.onAnimationEnd(animation);
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Slides the action bar layout down from currentPosition pixels above its place to its resting
     * spot, e.g. 120 starts it 120 px higher. The local TranslateAnimation shadows the shared
     * animation field, so only the set is tracked for cancellation, and fillAfter keeps the end
     * position.
     */
    public static void showActionBarWithAnimation(Activity context, View actionBarLayout, float currentPosition, Animation.AnimationListener listener) {

        cancelAllAnimation(context);
        animationSet = new AnimationSet(false);
        TranslateAnimation animation = new TranslateAnimation(0, 0, -currentPosition, 0);
        animation.setDuration(ANIMATION_DURATION);
        animationSet.addAnimation(animation);
        if(listener != null)
            animationSet.setAnimationListener(listener);
        animationSet.setFillAfter(true);
        actionBarLayout.startAnimation(animationSet);
        actionBarLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Fades the view in with the fade_in resource, with the caller's duration replacing the
     * resource's, and draws it through a hardware layer; the view is then made visible so it stays
     * on screen once the fade ends.
     */
    public static void createShowAnimationToView(Activity context, View view, int duration){
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        cancelAllAnimation(context);
        animation = AnimationUtils.loadAnimation(context,
                R.anim.fade_in);
        animation.setDuration(duration);
        view.startAnimation(animation);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Fade-out counterpart: the view is marked INVISIBLE right after the animation starts, and the
     * optional listener is how callers learn that the fade has finished.
     */
    public static void createHideAnimationToView(Activity context, View view, int duration, Animation.AnimationListener listener){
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        cancelAllAnimation(context);
        animation = AnimationUtils.loadAnimation(context,
                R.anim.fade_out);
        animation.setDuration(duration);
        if(listener != null)
            animation.setAnimationListener(listener);
        view.startAnimation(animation);
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * Decides from two scroll positions whether to toggle the bar and returns true only when it
     * did. Scrolling down or holding still past heightActionBar hides a shown bar, e.g. last 500,
     * new 520, height 56. Scrolling back up by more than MARGEM_SCROLL_MOVE, or reaching 0 or
     * less, shows a hidden bar: from last 500, a new position of 470 does nothing and 450 shows
     * it.
     */
    public static boolean showOrHideActionBar(ActionBar mActionBar, float heightActionBar, float lastPosition, final float newPosition) {
        if((newPosition >= lastPosition) && (newPosition > heightActionBar) && mActionBar.isShowing()) {
            mActionBar.hide();
            return true;
        } else if ((newPosition < (lastPosition-MARGEM_SCROLL_MOVE)) || (newPosition <= 0)) {
            if(!mActionBar.isShowing()) {
                mActionBar.show();
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the product carousel with the product list, starting index, page and category in the
     * extras. The keys are the classes' toString values, so the receiving screen must read them
     * with the same keys. The transition override is wrapped in a try so that an exception there
     * does not reach the caller after the activity has already started.
     */
    public static void callProductsCaroucelView(Activity context, ArrayList<Product> products, int index, int page, Category category){
        Intent openProduct = new Intent(context, ProductsCarouselActivity.class);
        Bundle b = new Bundle();
        b.putSerializable(Product.class.toString(), products);
        b.putInt("index", index);
        b.putInt("page", page);
        b.putSerializable(Category.class.toString(), category);
        openProduct.putExtras(b);
        context.startActivity(openProduct);
        try{
            context.overridePendingTransition(R.anim.pop_right_in, R.anim.fade_out);
        }catch (Exception ignored){}
    }

    /**
     * Opens a single product screen, passing the product under the Product class key, with the
     * same slide-in transition as the carousel.
     */
    public static void callProductActivityView(Activity context, Product product){
        Intent openProduct = new Intent(context, ProductActivity.class);
        Bundle b = new Bundle();
        b.putSerializable(Product.class.toString(), product);
        openProduct.putExtras(b);
        context.startActivity(openProduct);
        try{
            context.overridePendingTransition(R.anim.pop_right_in, R.anim.fade_out);
        }catch (Exception ignored){}
    }

    /**
     * Slides the view in with pop_right_in over ANIMATION_DURATION. clearAnimation drops any
     * animation still attached to this view, while cancelAllAnimation stops the last shared one,
     * which may belong to another view.
     */
    public static void callAnimationViewSlideRightToLeft(Activity context, View view, Animation.AnimationListener listener) {
        cancelAllAnimation(context);
        view.clearAnimation();
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        animation = AnimationUtils.loadAnimation(context,
                R.anim.pop_right_in);
        animation.setDuration(ANIMATION_DURATION);
        if(listener != null)
            animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }

    /**
     * Mirror of the previous method that uses push_right_out to slide a view away.
     */
    public static void callAnimationViewSlideLeftToRight(Activity context, View view, Animation.AnimationListener listener){
        cancelAllAnimation(context);
        view.clearAnimation();
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        animation = AnimationUtils.loadAnimation(context,
                R.anim.push_right_out);
        animation.setDuration(ANIMATION_DURATION);
        if(listener != null)
            animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }

    /**
     * Slides the view in from one full screen width to the right to its own position.
     * AnimationSet(true) makes its children share the set's interpolator, and fillAfter holds the
     * final frame.
     */
    public static void callTransitionFragmentSlideRightToLeft(Activity context, View view, Animation.AnimationListener listener){
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        cancelAllAnimation(context);
        animationSet = new AnimationSet(true);
        TranslateAnimation animate = new TranslateAnimation(context.getResources().getDisplayMetrics().widthPixels, 0, 0, 0);
        animate.setDuration(ANIMATION_DURATION);
        animationSet.addAnimation(animate);
        animationSet.setFillAfter(true);
        if(listener != null)
            animationSet.setAnimationListener(listener);
        view.startAnimation(animationSet);
    }

    /**
     * Slides the view from its position out by one screen width to the right; because fillAfter is
     * set, it stays off screen after the animation until cleared.
     */
    public static void callTransitionFragmentSlideLeftToRight(Activity context, View view, Animation.AnimationListener listener){
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        cancelAllAnimation(context);
        animationSet = new AnimationSet(true);
        TranslateAnimation animate = new TranslateAnimation(0, context.getResources().getDisplayMetrics().widthPixels, 0, 0);
        animate.setDuration(ANIMATION_DURATION);
        animationSet.addAnimation(animate);
        animationSet.setFillAfter(true);
        if(listener != null)
            animationSet.setAnimationListener(listener);
        view.startAnimation(animationSet);
    }

    /**
     * Opens a category's child screen with an enter slide chosen from where the tapped item sits
     * on screen, and stores that choice so the child's exit can reverse it.
     */
    public static void callCategoryChildTransitionOnYPosition(int yValue, Activity context, Category category) {
        Intent intent = new Intent(context, CategoryChildActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(Category.class.toString(), category);
        intent.putExtras(bundle);

        int height = context.getResources().getDisplayMetrics().heightPixels;

        // screen percentage of the start position, bucketed into tenths
        double positionY = (yValue * 100) / height;
        // All the math is integer: with yValue 900 and height 1920, 90000 / 1920 gives 46, then 46
        // / 10 gives bucket 4.
        positionY = (int)positionY / 10;
        // Clamps to the arrays' bounds, so negative positions give 0 and positions at or beyond
        // the screen height give 10.
        positionY = Math.max(0, Math.min(animationsIn.length - 1, (int)positionY));
        // Saved before the screen starts so that callTransitionOutPosition on the child can read
        // the same index.
        Storage.saveIndexAnimation(context, (int)positionY);
        context.startActivity(intent);
        context.overridePendingTransition(animationsIn[(int)positionY], R.anim.fade_out);
    }

    /**
     * Opens the product grid for a category with a right-to-left slide-in.
     */
    public static void callProductGridTransitionRightToLeft(Activity context, Category category) {
        Intent slideSubCategory = new Intent(context, ProductGridActivity.class);
        Bundle b = new Bundle();
        b.putSerializable(Category.class.toString(), category);
        slideSubCategory.putExtras(b);
        context.startActivity(slideSubCategory);
        context.overridePendingTransition(R.anim.pop_right_in, R.anim.fade_out);
    }

    /**
     * Finishes the activity with a fade-in for the screen underneath and the exit slide that
     * matches the stored index. It relies on the stored value lying between 0 and 10, which the
     * clamp ensures for values saved by callCategoryChildTransitionOnYPosition.
     */
    public static void callTransitionOutPosition(Activity context) {
        context.finish();
        context.overridePendingTransition(R.anim.fade_in, animationsOut[Storage.getIndexAnimation(context)]);
    }

    /**
     * Moves the view vertically from yStart to yEnd pixels relative to its position while fading
     * it from transparent to opaque. AnimationSet(false) lets each child keep its own
     * interpolator, and fillAfter keeps the final offset.
     */
    public static void animationSlide(int yStart, int yEnd, View view, Activity context,
                               Animation.AnimationListener listener) {
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        cancelAllAnimation(context);
        animationSet = new AnimationSet(false);
        TranslateAnimation animate = new TranslateAnimation(0, 0, yStart, yEnd);
        animate.setDuration(ANIMATION_DURATION);
        animationSet.addAnimation(animate);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(ANIMATION_DURATION);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setFillAfter(true);
        if(listener != null)
            animationSet.setAnimationListener(listener);
        view.startAnimation(animationSet);
    }

    /**
     * Reverse of animationSlide: moves the view down by yEnd pixels while fading it out, then
     * marks it INVISIBLE. Unlike the other helpers, the callback is set even when it is null.
     */
    public static void callTransationFragmentSlideTopToBottom(int yEnd, View view, Activity activity, Animation.AnimationListener callback){
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        cancelAllAnimation(activity);
        animationSet = new AnimationSet(false);
        TranslateAnimation animate = new TranslateAnimation(0, 0, 0, yEnd);
        animate.setDuration(ANIMATION_DURATION);
        animationSet.addAnimation(animate);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(ANIMATION_DURATION);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(callback);
        view.startAnimation(animationSet);
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * Fades the view to transparent and, through fillAfter, leaves it drawn at alpha 0 while its
     * visibility stays unchanged, so it can still receive touches.
     */
    public static void applyFadeOutToView(Activity context, View view, int duration, Animation.AnimationListener listener) {
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        cancelAllAnimation(context);
        animation = new AlphaAnimation(1, 0);
        animation.setDuration(duration);
        if(listener != null)
            animation.setAnimationListener(listener);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    /**
     * Opens the cart screen with slide_out_to_top as its enter transition.
     */
    public static void callCart(final Activity context) {
        Intent openCart = new Intent(context, CartActivity.class);
        context.startActivity(openCart);
        context.overridePendingTransition(R.anim.slide_out_to_top, R.anim.fade_out);
    }

    /**
     * Loads the cart, asks the platform to confirm checkout with it, and opens the checkout web
     * view with the URL that comes back. If either request fails with a conversion or connection
     * error, the same connection error dialog is shown and the chain stops, so no screen is opened
     * and no event is tracked.
     */
    public static void callCheckout(final Activity context) {
        PlatformConnection.getCart(context, new ConvertObjectListener() {
            @Override
            public void onConversionSuccess(Object data) {
                // The first request's data is cast to Cart and the second's to String, so these
                // listeners depend on those result types.
                Cart cart = (Cart) data;
                PlatformConnection.confirmCheckoutWithCart(context, cart, new ConvertObjectListener() {
                    @Override
                    public void onConversionSuccess(Object data) {
                        Intent openCheckout = new Intent(context, WebViewCheckoutActivity.class);
                        Bundle b = new Bundle();
                        b.putString(WebViewCheckoutActivity.KEY_URL, (String) data);
                        openCheckout.putExtras(b);
                        context.startActivity(openCheckout);
                        context.overridePendingTransition(R.anim.pop_right_in, R.anim.fade_out);
                        // The checkout-started event is recorded only after the checkout screen
                        // has been started.
                        GlobalEventTracker.getInstance().initiatedCheckout(context);

                    }

                    @Override
                    public void onConversionError(String msgError) {
                        Dialogs.connectionError(context, null);
                    }

                    @Override
                    public void onConnectionError(String msgError) {
                        Dialogs.connectionError(context, null);
                    }

                });
            }

            @Override
            public void onConversionError(String msgError) {
                Dialogs.connectionError(context, null);
            }

            @Override
            public void onConnectionError(String msgError) {
                Dialogs.connectionError(context, null);
            }
        });
    }
}
