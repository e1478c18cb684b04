/*
 * Fills a two-column scrollable grid with twenty sample product tiles that slide up from the
 * bottom of the screen, and opens the product screen when a tile is tapped. createProductsGrid
 * defers setup by the animation duration on a main-thread handler. doBack cancels that pending
 * setup, stops the animation, clears the columns shortly after and notifies the back and scroll
 * listeners. While the grid is active, each scroll change is forwarded with the current vertical
 * offset to the scroll listener that setupView takes from the activity.
 */
package com.norrinex.mobilecommerce.Views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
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
import com.norrinex.mobilecommerce.ProductActivity;
import com.norrinex.mobilecommerce.R;
import com.norrinex.mobilecommerce.Resources.StoreConfig;
import com.norrinex.mobilecommerce.Utils.HelperFonts;
import com.norrinex.mobilecommerce.Utils.HelperImages;

import java.util.Random;

public class ProductsGridView implements onBackPressedListener, View.OnClickListener, ViewTreeObserver.OnScrollChangedListener {

	private static final int ANIMATION_TIME_ACTION_INSERT_PRODUCT = 400;

	private Activity context;
	private View rootView;
	private LinearLayout gridProductLeft;
	private LinearLayout gridProductRight;
	private ScrollView scrollView;
	private onBackFragmentPressed onBackFragmentPressed;
	private onScrolledList onScrolledList;
	private Animation animation;
	/**
	 * Kept as a field so doBack can drop a setup that createProductsGrid posted but that has not
	 * run yet.
	 */
	private Handler setupHandler = new Handler(Looper.getMainLooper());

	public ProductsGridView(onBackFragmentPressed onBackFragmentPressed) {
		this.onBackFragmentPressed = onBackFragmentPressed;
	}

	public void createProductsGrid(Activity context, View rootView) {
		this.rootView = rootView;
		this.context = context;
		setupHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setupView();
			}
		}, ANIMATION_TIME_ACTION_INSERT_PRODUCT);
	}

	private void setupView() {
		rootView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		// The activity must be a HomeActivityEnterprise, otherwise this cast throws
		// ClassCastException.
		setOnScrolledList((HomeActivityEnterprise) context);
		scrollView = (ScrollView) rootView.findViewById(R.id.view_products_grid_scroll);
		scrollView.getViewTreeObserver().addOnScrollChangedListener(this);
		scrollView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		gridProductLeft = (LinearLayout) rootView.findViewById(R.id.view_products_grid_column_left);
		gridProductRight = (LinearLayout) rootView.findViewById(R.id.view_products_grid_column_right);
		// Each tile starts one full screen height below its place and moves to zero offset over
		// 400 ms; one Animation object is shared by all tiles.
		animation = new TranslateAnimation(0, 0, context.getResources().getDisplayMetrics().heightPixels, 0);
		animation.setDuration(ANIMATION_TIME_ACTION_INSERT_PRODUCT);
		setProducts();
	}

	private void setProducts() {
		// Even counts go to the left column and odd counts to the right, so the twenty tiles split
		// ten per column in alternating order.
		for (int count = 0; count < 20; count++) {
			LinearLayout viewRoot;
			if (count % 2 == 1) {
				viewRoot = gridProductRight;
			} else {
				viewRoot = gridProductLeft;
			}
			View convertView = context.getLayoutInflater().inflate(R.layout.view_item_product, viewRoot, false);
			convertView.setOnClickListener(this);
			ImageView imageProduct = (ImageView) convertView.findViewById(R.id.view_item_product_image);
			// A negative odd number leaves remainder -1, which also selects the second image.
			int number = new Random().nextInt();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 2 decodes at half width and half height, a quarter of the pixels.
			options.inSampleSize = 2;
			Bitmap image = null;
			if (number % 2 == 0) {
				image = HelperImages.getRoundedCornerBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.product1, options));
			} else {
				image = HelperImages.getRoundedCornerBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.product2, options));
			}
			imageProduct.setImageBitmap(image);
			TextView productNAme = (TextView) convertView.findViewById(R.id.view_item_product_name);
			productNAme.setTypeface(HelperFonts.getAppTypeFace(context));
			productNAme.setText("Regata Cropped Feminina com renda no decote");
			TextView priceOld = (TextView) convertView.findViewById(R.id.view_item_product_price_old);
			priceOld.setTypeface(HelperFonts.getAppTypeFace(context));
			priceOld.setPaintFlags(priceOld.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			priceOld.setText("R$ 79,00");
			TextView priceNew = (TextView) convertView.findViewById(R.id.view_item_product_price_new);
			priceNew.setTypeface(HelperFonts.getAppTypeFace(context));
			priceNew.setText("R$ 59,00");
			priceNew.setTextColor(StoreConfig.getStoreColor(context));
			viewRoot.addView(convertView);
			convertView.startAnimation(animation);
		}
	}

	@Override
	public void doBack() {
		setupHandler.removeCallbacksAndMessages(null); // a setup still pending does not run after back
		if (animation != null)
			animation.cancel();
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				// If setup never ran, the columns are null and there is nothing to clear 300 ms
				// later.
				if (gridProductLeft == null)
					return;
				gridProductLeft.removeAllViews();
				gridProductRight.removeAllViews();
			}
		}, 300);
		// Reports offset 0 once, then drops the listener so later scroll events from this grid are
		// not forwarded.
		if (onScrolledList != null) {
			onScrolledList.onScrolled(0, true);
			onScrolledList = null;
		}
		if (onBackFragmentPressed != null)
			onBackFragmentPressed.onBackPressed(ViewsTag.VIEW_PRODUCTS_GRID);
		if (animation != null)
			animation.cancel();
	}

	@Override
	public void onClick(View v) {
		// The intent carries no extras, so every tile opens the same product screen.
		Intent openProduct = new Intent(context, ProductActivity.class);
		context.startActivity(openProduct);
		context.overridePendingTransition(R.anim.slide_down_to_top, R.anim.fade_out);
	}

	public void setOnScrolledList(onScrolledList onScrolledList) {
		this.onScrolledList = onScrolledList;
	}

	@Override
	public void onScrollChanged() {
		if (onScrolledList != null) {
			// Forwards only between setupView and doBack, since the listener is set in the first
			// and cleared in the second.
			onScrolledList.onScrolled(scrollView.getScrollY(), true);
		}
	}
}
