/*
 * Shows one category as a header (image, upper-cased name, icon) above a vertical list of rows for
 * its child categories, and lets the user drill down in place. Tapping a leaf row opens the
 * product grid for it. Tapping a row with children keeps that row as a header, removes the rows
 * below it and appends its children with a slide-in animation. These steps run as delayed
 * runnables on a main-thread handler and share indexToInsert, isToRemove and isChanging.
 * isChanging blocks new taps until the children have been inserted.
 */
package com.norrinex.mobilecommerce;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norrinex.eventtracker.GlobalEventTracker;
import com.norrinex.mobilecommerce.Resources.StoreConfig;
import com.norrinex.mobilecommerce.Utils.CategoryClickControl;
import com.norrinex.mobilecommerce.Utils.HelperAnimations;
import com.norrinex.mobilecommerce.Utils.HelperFonts;
import com.norrinex.mobilecommerce.Utils.HelperImageEditor;
import com.norrinex.mobilecommerce.Utils.HelperImages;
import com.norrinex.mobilecommerce.Utils.PlatformConnection;
import com.norrinex.platformmodels.Category;
import com.norrinex.platformmodels.interfaces.ConvertObjectListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Locale;

public class CategoryChildActivity extends Activity implements ViewTreeObserver.OnScrollChangedListener, View.OnClickListener {
	
	/**
	 * Length in milliseconds of the slide-in given to each child row appended after a tap.
	 */
	private static final int	ANIMATION_TIME_ACTION_INSERT_PRODUCT = 600;
	/**
	 * Delay in milliseconds between the rearranging steps after a tap. Moving a tapped row to the
	 * top of its block takes three such delays (1500 ms) before its children appear; tapping a
	 * header takes one.
	 */
	private static final int	ANIMATION_TIME_TO_REMOVE_VIEW 		 = 500;
	
	
	private LinearLayout		layoutCategoriesChildrens;
	/**
	 * Layout index of the row kept as the cut point, set by removeCategoryChildren and read later
	 * by the delayed steps and removeViewsFromLayout.
	 */
	private int					indexToInsert;
	private boolean				isToRemove; 
	/**
	 * True from a tap on a row with children until that row's children are inserted. Taps in that
	 * window are ignored.
	 */
	private boolean				isChanging;
	private Category			category;
	private ScrollView			scrollView;
	/**
	 * Bound to the main looper, so every delayed step runs on the UI thread and may change views.
	 */
	private Handler				animationHandler = new Handler(Looper.getMainLooper());
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);		
		
		// The category extra is required and must be stored under Category.class.toString().
		// Missing extras throw here.
		this.category = (Category) getIntent().getExtras().getSerializable(Category.class.toString());
		
		setContentView(R.layout.view_category);
		setupView();
	}

	
	
	
	
	private void setupView() {
		
		TextView		categoryParentTitle = (TextView)	findViewById(R.id.view_category_name);
		final ImageView categoryParentImage = (ImageView)	findViewById(R.id.view_category_image);
		ImageView 		categoryParentIcon  = (ImageView)	findViewById(R.id.view_category_icon_less);
		
		
		// Load parent category image
		PlatformConnection.getCategoriesImage(this, this.category, new ConvertObjectListener() {
			
			
			@Override
			public void onConversionSuccess(Object object) {
				
				// The object is the image URL resolved for the category. Error, failure and cancel
				// callbacks do nothing, so the header image changes only when loading succeeds.
				String imageURL = (String) object;
				
				ImageLoader.getInstance().loadImage(imageURL, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) { }
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) { }
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						
						new HelperImageEditor(CategoryChildActivity.this, categoryParentImage, loadedImage).execute();
						
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) { }
				});
			}
			
			@Override
			public void onConversionError(String message) { }
			
			@Override
			public void onConnectionError(String message) { }
		});
		
		
		
	
		// Tapping the header image behaves like the back key.
		categoryParentImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		
		this.scrollView = (ScrollView) findViewById(R.id.view_category_scroll);
		this.scrollView.getViewTreeObserver().addOnScrollChangedListener(this);

		categoryParentTitle.setTypeface(HelperFonts.getAppTypeFace(this));
		categoryParentTitle.setText(this.category.getName().toUpperCase(Locale.getDefault()));
		
		categoryParentIcon.setImageBitmap(HelperImages.createImageIconLess(this, StoreConfig.getStoreColor(this), 200));
		
		this.layoutCategoriesChildrens = (LinearLayout) findViewById(R.id.view_category_layout_itens);

		// The activity's own children are added without animation.
		insertInitialCategoriesChildren();
	}
	

	
	
	/**
	 * Adds a row for every direct child of the activity's category, in list order. An empty list
	 * leaves the layout empty.
	 */
	private void insertInitialCategoriesChildren() {
		
		LayoutInflater inflate = getLayoutInflater();
		for (int count = 0; count < this.category.getChildren().size(); count++) 
		{
			insertChildren(inflate, count, false, this.category.getChildren());
		}
		
	}

	
	/**
	 * Appends a tapped category's children at the end of the list with the slide-in. It runs only
	 * after removeViewsFromLayout has cleared the rows below the kept row.
	 */
	private void insertCategoriesChildren(Category category) {

		LayoutInflater inflate = getLayoutInflater();
		for (int count = 0; count < category.getChildren().size(); count++) 
		{
			insertChildren(inflate, count, true, category.getChildren());
		}

	}
	
	
	/**
	 * Builds one row for categories[position] and appends it at the end of the layout. Its tag is
	 * a CategoryClickControl (not a parent, sibling position, category), which onClick,
	 * getFistIndex and removeCategoryChildren read. Its icon is loaded asynchronously.
	 */
	private void insertChildren(LayoutInflater inflate, final int position, boolean showAnimation, ArrayList<Category> categories) {
		
		// Inflated against the layout for its layout params but not attached; addView below
		// attaches it.
		final View view = inflate.inflate(R.layout.view_category_childrens, this.layoutCategoriesChildrens, false);
		final Category child = categories.get(position);
		
		view.setOnClickListener(this);
		view.setTag(new CategoryClickControl(false, position, child));
		
		final ImageView imageIcon = (ImageView) view.findViewById(R.id.view_category_children_image);

		PlatformConnection.getCategoriesImage(CategoryChildActivity.this, child, new ConvertObjectListener() {

			@Override
			public void onConversionSuccess(Object object) {

				String imageURL = (String) object;

				ImageLoader.getInstance().loadImage(imageURL, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) { }

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) { }

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						
						// The icon is set to the cropped bitmap only on success; otherwise the row
						// keeps its layout image.
						imageIcon.setImageBitmap(HelperImages.getCroppedBitmap(loadedImage));

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) { }
				});
			}

			@Override
			public void onConversionError(String message) { }

			@Override
			public void onConnectionError(String message) { }
		});

		TextView textName = (TextView) view.findViewById(R.id.view_category_children_text);
		textName.setTypeface(HelperFonts.getAppTypeFace(CategoryChildActivity.this));
		textName.setText(child.getName().toUpperCase(Locale.getDefault()));

		this.layoutCategoriesChildrens.addView(view);

		
		if (showAnimation) 
		{
			// The row starts one screen height below its place and slides up to it. For example,
			// on a 1920-pixel-high display it moves 1920 px in 600 ms.
			Animation anim = new TranslateAnimation(0, 0,getResources().getDisplayMetrics().heightPixels ,0);
			anim.setDuration(ANIMATION_TIME_ACTION_INSERT_PRODUCT);

			view.startAnimation(anim);
		}
		
		
	}
	


	/**
	 * The body is empty, so scrolling the list triggers no action.
	 */
	@Override
	public void onScrollChanged() {

	}

	
	@Override
	public void onClick(View view) {
		
		CategoryClickControl control = (CategoryClickControl) view.getTag();
		Category category = control.getCategory();
		
		// A category with at least one child rearranges the list in place. A null or empty child
		// list is a leaf: it is logged as a category view and opens the product grid.
		if (category.getChildren() != null && category.getChildren().size() > 0) 
		{
			removeCategoryChildren(view);
		}
		else
		{
			GlobalEventTracker.getInstance().categoryView(this, category);
			HelperAnimations.callProductGridTransitionRightToLeft(this, category);
		}	
	}
	
	
	
	/**
	 * Returns the layout index where the trailing run of non-parent rows starts, i.e. where the
	 * currently shown children begin. Rows [parent, parent, child, child] give 2, and all
	 * non-parent rows give 0. A parent as the last row gives that last index, and an empty layout
	 * gives -1.
	 */
	private int getFistIndex()
	{
		
		int position = this.layoutCategoriesChildrens.getChildCount()-1;
		
		
		for (int count = this.layoutCategoriesChildrens.getChildCount()-1; count >= 0; count--) 
		{
			
			View v = this.layoutCategoriesChildrens.getChildAt(count);
			CategoryClickControl control = (CategoryClickControl) v.getTag();
			
			if (control.isParent()) 
			{
				break;
			}
			else
			{
				position = count;
			}
			
		}
		
		return position;
	}
	
	
	/**
	 * Handles two cases. Tapping a header row above the children block keeps it and clears
	 * everything below it. Tapping a row inside the block marks it as a parent, colours its
	 * marker, moves it to the top of the block and clears the rest. Either way the tapped
	 * category's children are appended afterwards. Example: for [P, a, b, c], tapping c finds the
	 * block start at 1, moves c there to give [P, c, a, b], then removes a and b and appends c's
	 * children.
	 */
	private void removeCategoryChildren(final View v) {
		
		CategoryClickControl control = (CategoryClickControl) v.getTag();
		
		if (this.isChanging) return; // the list is still being rearranged for the previous tap
		this.isChanging = true;
		
		final Category currentCategory = control.getCategory();
		
		this.indexToInsert = getFistIndex();
		this.isToRemove	   = true;
		
		// A row above the block start is an existing header, so it stays in place and becomes the
		// cut point. Rows below it, including lower headers, are removed.
		if (this.layoutCategoriesChildrens.indexOfChild(v) < this.indexToInsert) 
		{
			this.indexToInsert = this.layoutCategoriesChildrens.indexOfChild(v);
			this.isToRemove    = false;
		}
		else
		{
			// The flag persists in the tag, so getFistIndex treats this row as a header from now
			// on.
			control.setParent(true);
			v.setTag(control);
			
			TextView marker = (TextView) v.findViewById(R.id.view_category_children_marker);
			marker.setTextColor(StoreConfig.getStoreColor(this));
		}
		
		if (this.isToRemove) 
		{
			// The row is removed and re-added after a delay, so it visibly jumps to the block
			// start. Index indexToInsert stays valid because it is not after the row's old index,
			// and removal only shifted rows after it.
			this.layoutCategoriesChildrens.removeView(v);
			
			this.animationHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					CategoryChildActivity.this.layoutCategoriesChildrens.addView(v, indexToInsert);


					// Clearing waits another delay so the move is seen before the other rows
					// disappear.
					CategoryChildActivity.this.animationHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							removeViewsFromLayout(v, currentCategory);
						}
					}, ANIMATION_TIME_TO_REMOVE_VIEW);
				}
			}, ANIMATION_TIME_TO_REMOVE_VIEW);
		}
		else
		{
			removeViewsFromLayout(v, currentCategory);
		}
		
		
		
	}


	/**
	 * Walks from the last row down to indexToInsert and removes every row except v. Walking
	 * backwards keeps the lower indices valid during removal. After one more delay it appends the
	 * category's children and clears isChanging, which reopens the list to taps.
	 */
	private void removeViewsFromLayout(View v, final Category category) {

		for (int count = this.layoutCategoriesChildrens.getChildCount()-1; count >= this.indexToInsert ; count--) 
		{
			View view = this.layoutCategoriesChildrens.getChildAt(count);
			if (!view.equals(v)) 
			{
				this.layoutCategoriesChildrens.removeView(view);
			}
		}


		
		this.animationHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				insertCategoriesChildren(category);
				isChanging = false;
			}
		}, ANIMATION_TIME_TO_REMOVE_VIEW);
	}
	
	
	
	/**
	 * Has the single View parameter that layout onClick attributes require.
	 */
	public void openCart(View v)
	{
		HelperAnimations.callCart(this);
	}
	
	
	/**
	 * Does not call super, so the default finish is replaced by
	 * HelperAnimations.callTransitionOutPosition. The header tap also ends up here.
	 */
	@Override
	public void onBackPressed()
	{
		HelperAnimations.callTransitionOutPosition(this);
	}

}
