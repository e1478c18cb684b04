/*
 * Extends a ScrollView to report scroll changes, reaching the bottom, and a pull-to-refresh
 * gesture to one listener. While the scroll offset is under 10 px, vertical drag since the last
 * down event builds up, each move reports its ratio to margin, and on release refresh or cancel is
 * chosen. Any scroll change resets the built-up drag. Helper methods estimate which rows of a
 * LinearLayout are on screen, assuming rows stacked at equal heights.
 */
package com.norrinex.mobilecommerce.ViewCustom;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {

    /**
     * Extra pixels below a row that still count as near the viewport in hideChildren.
     */
    private static final int PADDING = 300;

    /**
     * Drag distance needed to trigger a refresh: a quarter of screen height, 480 px on a 1920 px
     * screen.
     */
    private int margin;

    private ScrollViewListener scrollViewListener = null;

    private float PosYOldTouch = 0;
    /**
     * Net downward drag in pixels since the last down event; upward movement subtracts.
     */
    private float touchAcumulate = 0;
    private int  posYScroll = 0;

    public ObservableScrollView(Context context) {
        super(context);
        setMarginSize(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        setMarginSize(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMarginSize(context);
    }

    private void setMarginSize(Context context){
        margin = context.getResources().getDisplayMetrics().heightPixels / 4;
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only counts the pull while the view is at or near the top.
        if( posYScroll < 10 ){
            switch( ev.getAction() ){

                case MotionEvent.ACTION_DOWN:
                    touchAcumulate = 0;
                    this.PosYOldTouch = ev.getY();
                    break;

                case MotionEvent.ACTION_MOVE:

                    touchAcumulate += ev.getY() - PosYOldTouch;
                    this.PosYOldTouch = ev.getY();

                    if(scrollViewListener != null)
                        scrollViewListener.onScrollTouchToRefresh(this, (touchAcumulate/margin), margin);
                    break;

                case MotionEvent.ACTION_UP:

                    // The test is strict, so a pull of exactly margin cancels.
                    if(touchAcumulate > margin && scrollViewListener != null){
                        scrollViewListener.onScrollRefresh(this);

                    }else if(scrollViewListener != null){
                        scrollViewListener.onScrollTouchToRefreshCancel(this);
                    }
                    break;

                default:
                    break;
            }
        }else if(scrollViewListener != null){
            // Once scrolled past the top, every touch event reports a cancel.
            scrollViewListener.onScrollTouchToRefreshCancel(this);
        }


        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int PosX, int PosY, int PosOldX, int PosOldY) {
        super.onScrollChanged(PosX, PosY, PosOldX, PosOldY);
        // A real scroll during a pull restarts the count, so scrolling does not trigger a refresh.
        touchAcumulate = 0;
        posYScroll = PosY;
        if (scrollViewListener != null) {

            // The last child's bottom is taken as the content height.
            View view = getChildAt(getChildCount() - 1);
            int size = view.getBottom();

            // Bottom is reached only when content height equals viewport height plus scroll offset
            // exactly.
            if (size - (this.getHeight() + this.getScrollY()) == 0) {
                scrollViewListener.onScrollBottom(this, PosX, PosY);
            }

            scrollViewListener.onScrollChanged(this, PosX, PosY, PosOldX, PosOldY);
        }
    }

    /**
     * Row position is estimated as its own height times its index. For height 200 at index 3, the
     * row stays visible when 1100 >= top and 400 <= bottom.
     */
    public void hideChildren(Rect scrollBounds, LinearLayout children) {
        for (int auxCont = 0; auxCont < children.getChildCount(); auxCont++) {
            View view = children.getChildAt(auxCont);

            if((view.getHeight()*auxCont + view.getHeight() + ObservableScrollView.PADDING) >= scrollBounds.top && (view.getHeight()*auxCont - view.getHeight()) <= scrollBounds.bottom){
                view.setVisibility(View.VISIBLE);
            }else{
                view.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Returns {start, end}. start is where a visible run begins after a hidden one, and end is
     * where the first hidden run begins. With rows 0–1 hidden, 2–5 visible and 6–9 hidden, it
     * gives {2, 6}.
     */
    public int[] visibleChidren(Rect scrollBounds, LinearLayout children) {
        int indexInit = 0;
        int indexEnd = 0;
        Boolean previousHidden = false;

        for (int auxCont = 0; auxCont < children.getChildCount(); auxCont++) {
            View view = children.getChildAt(auxCont);

            if((view.getHeight()*auxCont + view.getHeight()) >= scrollBounds.top && (view.getHeight()*auxCont - view.getHeight()) <= scrollBounds.bottom){
                if(previousHidden){
                    indexInit = auxCont;
                    previousHidden = false;
                }
            }else{
                if(!previousHidden){
                    indexEnd = auxCont;
                    previousHidden = true;
                }
            }
        }

        // When no hidden row follows a visible one, and only row 0 began a hidden run, end falls
        // back to the last index.
        if(indexEnd == 0){
            indexEnd = children.getChildCount()-1;
        }

        return new int[]{indexInit,indexEnd};
    }

    /**
     * Counts images whose switch point PosY has passed. Each point sits one screen apart, offset
     * by inicialDiference.
     */
    public int visibleChidren(int PosY, int imageHeight, int screenHeight, int numberImages) {

        int inicialDiference = 0;
        int count = 0;

        if(imageHeight != screenHeight){
            // Integer division: screen 1000 and image 600 give 600/400/2 = 0, so the offset is
            // 1000.
            inicialDiference = screenHeight - ((screenHeight - imageHeight) * (imageHeight/(screenHeight - imageHeight)/2));
        }else{
            // With screen and image both 1000, the offset is 500. PosY 1600 passes 500 and 1500
            // but not 2500, so the count is 2.
            inicialDiference = imageHeight/2;
        }

        for (; count < numberImages; count++) {
            if(!(PosY >= ( (count*screenHeight) + inicialDiference)))
                break;
        }
        return count;
    }

    public interface ScrollViewListener {
        public void onScrollRefresh(ObservableScrollView scrollView);
        public void onScrollTouchToRefresh(ObservableScrollView scrollView, float position, int limit);
        public void onScrollTouchToRefreshCancel(ObservableScrollView scrollView);
        public void onScrollBottom(ObservableScrollView observableScrollView, int PosX, int PosY);
        public void onScrollChanged(ObservableScrollView observableScrollView, int PosX, int PosY,int PosOldX, int PosOldY);
    }
}
