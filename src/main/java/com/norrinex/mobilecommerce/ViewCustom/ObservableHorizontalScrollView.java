/*
 * A HorizontalScrollView that passes each scroll change to one optional listener after the base
 * class has handled it. It can also turn a horizontal offset into the index of the visible item.
 */
package com.norrinex.mobilecommerce.ViewCustom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class ObservableHorizontalScrollView extends HorizontalScrollView {

    /**
     * Null until set; until then, scroll changes go only to the superclass.
     */
    private HorizontalScrollViewListener scrollViewListener = null;

    public ObservableHorizontalScrollView(Context context) {
        super(context);
    }

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs,
                                          int defStyle) {
        super(context, attrs, defStyle);
    }

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(HorizontalScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int PosX, int PosY, int PosOldX, int PosOldY) {
        super.onScrollChanged(PosX, PosY, PosOldX, PosOldY);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, PosX, PosY, PosOldX, PosOldY);
        }
    }

    /**
     * Índice do item visível na posição PosX, para itens lado a lado de largura imageWidth
     */
    public int visibleChidren(int PosX, int imageWidth, int screenWidth, int numberImages) {

        int inicialDiference = 0;
        int count = 0;

        if(imageWidth != screenWidth){
            // Every step uses integer division: a 1080 screen with 900 images gives 900/180 = 5,
            // then 5/2 = 2, so the threshold is 1080 - 180*2 = 720.
            inicialDiference = screenWidth - ((screenWidth - imageWidth) * (imageWidth/(screenWidth - imageWidth)/2));
        }else{
            // For full-screen items the threshold is half an item, for example 540 for width 1080.
            inicialDiference = imageWidth/2;
        }

        // Counts how many thresholds count*screenWidth + inicialDiference PosX has passed, up to
        // numberImages. With 540 and a 1080 screen, PosX 1700 passes 540 and 1620 but not 2700,
        // giving 2.
        for (; count < numberImages; count++) {
            if(!(PosX >= ( (count*screenWidth) + inicialDiference)))
                break;
        }
        return count;
    }

    public interface HorizontalScrollViewListener {
        public void onScrollChanged(ObservableHorizontalScrollView scrollView, int PosX, int PosY, int PosOldX, int PosOldY);
    }
}
