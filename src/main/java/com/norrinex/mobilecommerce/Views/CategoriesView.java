/*
 * Fills a supplied root view with a category screen: a header image that goes back when tapped, a
 * title and an icon, and a scrolling column of category rows. Ten rows are added at start. Tapping
 * a row of the newest level marks it as a parent, moves it up to where that level starts, removes
 * the rest and slides in ten new rows. Tapping an earlier row removes everything after it and adds
 * ten rows. Each step is delayed through animationHandler, and isChanging ignores taps until the
 * sequence ends. Scroll offsets go to onScrolledList, and doBack detaches and clears everything.
 */
package com.norrinex.mobilecommerce.Views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norrinex.mobilecommerce.Enums.ViewsTag;
import com.norrinex.mobilecommerce.HomeActivityEnterprise;
import com.norrinex.mobilecommerce.Interfaces.onBackFragmentPressed;
import com.norrinex.mobilecommerce.Interfaces.onBackPressedListener;
import com.norrinex.mobilecommerce.Interfaces.onScrolledList;
import com.norrinex.mobilecommerce.R;
import com.norrinex.mobilecommerce.Resources.StoreConfig;
import com.norrinex.mobilecommerce.Utils.CategoryClickControl;
import com.norrinex.mobilecommerce.Utils.HelperFonts;
import com.norrinex.mobilecommerce.Utils.HelperImages;

import java.util.Locale;

public class CategoriesView implements onBackPressedListener, View.OnClickListener, ViewTreeObserver.OnScrollChangedListener{

	/**
	 * Duration of the slide-in for each newly added row.
	 */
	private static final int ANIMATION_TIME_ACTION_INSERT_PRODUCT = 600;
	/**
	 * Delay in milliseconds between each step of the rearranging sequence.
	 */
	private static final int ANIMATION_TIME_TO_REMOVE_VIEW = 500;

	private View rootView;
	private ScrollView scrollView;
	private LinearLayout layoutCategoriesChildrens;
	private Activity context;
	/**
	 * A dedicated handler lets doBack cancel every pending rearranging step at once.
	 */
	private Handler animationHandler = new Handler(Looper.getMainLooper()); 

    private onScrolledList onScrolledList;
	private onBackFragmentPressed onBackFragmentPressed;

	/**
	 * True when the tapped row must move to indexToInsert before rows are removed.
	 */
	private boolean isToRemove;
	private boolean isChanging;
	/**
	 * Index where the newest level starts; rows from here on, other than the tapped one, are
	 * removed.
	 */
	private int indexToInsert;

	public CategoriesView(onBackFragmentPressed onBackFragmentPressed){
		this.onBackFragmentPressed = onBackFragmentPressed;
	}
	
	public void createCategoryMenus(Activity context, View rootView, Bitmap imageBackground){
		this.rootView = rootView;
		this.context = context;
		setupView(imageBackground);
	}

	private void setupView(Bitmap imageBackground) {

		rootView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		TextView categoryParentTitle = (TextView) rootView.findViewById(R.id.view_category_name);
		ImageView categoryParentImage = (ImageView) rootView.findViewById(R.id.view_category_image);
		ImageView categoryParentIcon = (ImageView) rootView.findViewById(R.id.view_category_icon_less);
		categoryParentImage.setImageBitmap(imageBackground);
		categoryParentImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doBack();
			}
		});
		scrollView = (ScrollView) rootView.findViewById(R.id.view_category_scroll);
		scrollView.getViewTreeObserver().addOnScrollChangedListener(this);
        // The context passed to createCategoryMenus must be a HomeActivityEnterprise, or this cast
        // throws.
        setOnScrolledList((HomeActivityEnterprise) context);
		categoryParentTitle.setTypeface(HelperFonts.getAppTypeFace(context));
		categoryParentTitle.setText(context.getResources().getString(R.string.app_name).toUpperCase(Locale.getDefault()));
		categoryParentIcon.setImageBitmap(HelperImages.createImageIconLess(context,StoreConfig.getStoreColor(context) ,200));
		layoutCategoriesChildrens = (LinearLayout) rootView.findViewById(R.id.view_category_layout_itens);
		insertInitialCategoriesChildren();
	}

	private void insertInitialCategoriesChildren() {
		LayoutInflater inflate = context.getLayoutInflater();
		// Initial rows appear without animation; insertCategoriesChildren adds the same ten rows
		// animated.
		for (int count = 0; count < 10; count++) {
			insertChildren(inflate, count, false);
		}
	}

	private void insertCategoriesChildren() {
		LayoutInflater inflate = context.getLayoutInflater();
		for (int count = 0; count < 10; count++) {
			insertChildren(inflate, count, true);
		}
	}

	private void insertChildren(LayoutInflater inflate, int position, boolean animate) {
		View convertView = inflate.inflate(R.layout.view_category_childrens, layoutCategoriesChildrens, false);
		convertView.setOnClickListener(this);
		// The tag stores the parent flag and the row's position within its batch of ten (0–9), not
		// its index in the layout.
		convertView.setTag(new CategoryClickControl(false, position));
		ImageView imageIcon = (ImageView) convertView.findViewById(R.id.view_category_children_image);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at half width and height, a quarter of the pixels.
		options.inSampleSize = 2;
		imageIcon.setImageBitmap(HelperImages.getCroppedBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.product1, options)));
		TextView textName = (TextView)convertView.findViewById(R.id.view_category_children_text);
		textName.setTypeface(HelperFonts.getAppTypeFace(context));
		textName.setText(context.getResources().getString(R.string.app_name).toUpperCase(Locale.getDefault()));
		layoutCategoriesChildrens.addView(convertView);

		if(animate){
			// Each row starts one screen height below its place and slides up to it.
			Animation animation = new TranslateAnimation(0.0f,0.0f,(float) context.getResources().getDisplayMetrics().heightPixels,0.0f);
			animation.setDuration(ANIMATION_TIME_ACTION_INSERT_PRODUCT);
			convertView.startAnimation(animation);
		}
	}
	
	/**
	 * Walks back from the last row and stops at the nearest parent. Tags [P, P, c, c, c] give 2.
	 * With no parent it gives 0, and a parent in last place gives the last index.
	 */
	private int getFistIndex(){
		int position = layoutCategoriesChildrens.getChildCount() - 1;
		for (int count = layoutCategoriesChildrens.getChildCount() - 1; count >= 0; count--) {
			View v = layoutCategoriesChildrens.getChildAt(count);
			CategoryClickControl control = (CategoryClickControl) v.getTag();
			if(control.isParent())
				break;
			else
				position = count;
		}
		return position;
	}
	
	private void removeCategoryChildren(final View v){
		if(isChanging) return; // the list is still being rearranged for the previous tap
		isChanging = true;
		indexToInsert = getFistIndex();
		isToRemove = true;
		// A row before the newest level keeps its place, and only the rows after it are dropped.
		if(layoutCategoriesChildrens.indexOfChild(v) < indexToInsert){
			indexToInsert = layoutCategoriesChildrens.indexOfChild(v);
			isToRemove = false;
		}else{
			CategoryClickControl control = (CategoryClickControl) v.getTag();
			// The parent flag is set on the tag, so later getFistIndex calls place the new level
			// after this row.
			control.setParent(true);
			v.setTag(control);
			TextView marker = (TextView)v.findViewById(R.id.view_category_children_marker);
			marker.setTextColor(StoreConfig.getStoreColor(context));
		}
		if(isToRemove){
			// The tapped row is removed, then re-added at indexToInsert. Its old index was at or
			// after indexToInsert, so that index is still valid after removal.
			layoutCategoriesChildrens.removeView(v);
			animationHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					layoutCategoriesChildrens.addView(v,indexToInsert);
					animationHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							removeViewsFromLayout(v);
						}
					}, ANIMATION_TIME_TO_REMOVE_VIEW);	
				}
			}, ANIMATION_TIME_TO_REMOVE_VIEW);	
		}else
			removeViewsFromLayout(v);
	}
	
	private void removeViewsFromLayout(View v){
		// Goes from the end downward so each removal does not shift rows not yet visited. Rows
		// before indexToInsert stay, and so does v.
		for (int count = layoutCategoriesChildrens.getChildCount() - 1; count >= indexToInsert; count--) {
			View view = layoutCategoriesChildrens.getChildAt(count);
			if(!view.equals(v))
				layoutCategoriesChildrens.removeView(view);
		}
		animationHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				insertCategoriesChildren();
				// Taps are accepted again only after the new rows are added, about 1.5 s after a
				// tap on the newest level.
				isChanging = false;
			}
		}, ANIMATION_TIME_TO_REMOVE_VIEW);
	}

	@Override
	public void doBack() {
		// The listener is removed first so no scroll reports arrive after going back.
		scrollView.getViewTreeObserver().removeOnScrollChangedListener(this);
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				layoutCategoriesChildrens.removeAllViews();
				// Clearing after 300 ms also drops any pending rearranging steps and unlocks taps.
				animationHandler.removeCallbacksAndMessages(null);
				isChanging = false;
			}
		}, 300);
		if(onScrolledList != null){
			// The scroll is reset to 0 before the listener is dropped, so its owner does not keep
			// a stale offset.
			onScrolledList.onScrolled(0, false);
			onScrolledList = null;
		}
		if(onBackFragmentPressed != null)
			onBackFragmentPressed.onBackPressed(ViewsTag.VIEW_CATEGORY);
	}

	@Override
	public void onClick(View v) {
		removeCategoryChildren(v);
	}

	@Override
	public void onScrollChanged() {
		if(onScrolledList != null)
			onScrolledList.onScrolled(scrollView.getScrollY(), false);
	}
	
	public void setOnScrolledList(onScrolledList onScrolledList) {
        this.onScrolledList = onScrolledList;
    }
}
