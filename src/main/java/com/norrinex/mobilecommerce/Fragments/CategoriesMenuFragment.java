/*
 * Shows the home category menu: a horizontal strip of screen-wide banner images that pages itself,
 * with one marker per banner, above a vertical list of category rows taken from the host
 * activity's categories. The views are built 500 ms after creation, and each part is queued on the
 * main thread. The bannerAnimation handler and timerBanner take turns. The handler picks the next
 * page and starts the timer. The timer slides the scroll position over 500 ms and then queues the
 * next handler message 3500 ms later. Tapping a row stops this loop and opens either a product
 * grid or a child category view. onBackPressed restarts the loop and plays the matching return
 * transition.
 */
package com.norrinex.mobilecommerce.Fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norrinex.eventtracker.GlobalEventTracker;
import com.norrinex.mobilecommerce.Enums.ViewsTag;
import com.norrinex.mobilecommerce.HomeActivityEnterprise;
import com.norrinex.mobilecommerce.Interfaces.onBackFragmentPressed;
import com.norrinex.mobilecommerce.Interfaces.onBackPressedListener;
import com.norrinex.mobilecommerce.Interfaces.onScrolledList;
import com.norrinex.mobilecommerce.R;
import com.norrinex.mobilecommerce.Resources.StoreConfig;
import com.norrinex.mobilecommerce.Utils.HelperAnimations;
import com.norrinex.mobilecommerce.Utils.HelperFonts;
import com.norrinex.mobilecommerce.Utils.HelperImageEditor;
import com.norrinex.mobilecommerce.Utils.HelperImages;
import com.norrinex.mobilecommerce.Utils.PlatformConnection;
import com.norrinex.mobilecommerce.ViewCustom.ObservableHorizontalScrollView;
import com.norrinex.platformmodels.Category;
import com.norrinex.platformmodels.interfaces.ConvertObjectListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Locale;

public class CategoriesMenuFragment extends
		Fragment implements ObservableHorizontalScrollView.HorizontalScrollViewListener, View.OnClickListener, onBackPressedListener, onBackFragmentPressed, ViewTreeObserver.OnScrollChangedListener
{
	/**
	 *  Configs
	 */
	private final int ICON_SIZE = 200;

	/**
	 * Width-to-height ratio of a banner. The strip height is screen width / 1.7, so a 1080 px wide
	 * screen gives (int) 635.29 = 635 px.
	 */
	public static final float BANNER_ASPECT_IMAGE = 1.7f;

	/**
	 * Variables and objects
	 */
	private FrameLayout container;
	private ScrollView scrollView;
	private LinearLayout layoutItens;
	/**
	 * Screen Y position of the last tapped parent category row. callCategoryView saves it and
	 * returnCategryView reuses it, so the slide back ends where the slide out began.
	 */
	private int lastItemPosition = 0;
	private ObservableHorizontalScrollView horizontalScrollView;
	private LinearLayout layoutBanners;
	/**
	 * Holds one marker per banner, in banner order, so a page index is also a marker index. It is
	 * filled only by addBanners.
	 */
	private ArrayList<ImageView> listViewMarkerBanners;
	private onScrolledList onScrolledList;
	private HomeActivityEnterprise activity;
	private View rootView;
	/**
	 *  View Banners and View Animation Variables
	 */
	private int BANNER_ANIMATION_TIME = 500;
	/**
	 * Tick interval in ms. A 500 ms transition therefore gets up to 100 scroll updates.
	 */
	private int TIME_TO_CALL_TIMER= 5;
	private int BANNER_INTERVAL_ANIMATION_TIME = 3500;
	/**
	 * Target scroll X of the running transition. The handler sets it, and the timer reads it on
	 * every tick and in onFinish.
	 */
	private int positionToGO = 0;
	/**
	 * Scroll X when the transition started, which is the interpolation origin.
	 */
	private int positionCurrent = 0;
	private int bannerPosition = 0;
	private int newPositionHorizontalScrollViewPosition = 0 ;
	/**
	 * Field initializers run in declaration order, so the timer takes BANNER_ANIMATION_TIME = 500
	 * when it is built. Changing that field later does not change the duration.
	 */
	private CountDownTimer timerBanner = new CountDownTimer(BANNER_ANIMATION_TIME, TIME_TO_CALL_TIMER)
	{
		@Override	
		public void onTick(long millisUntilFinished)
		{
			float percentage;
			// When wrapping to the first banner, the position shrinks toward 0 as time runs out.
			// For example, positionCurrent 2160 with 250 ms left gives 0.5 and scrolls to 1080.
			if(positionToGO == 0)
			{
				//new horizontal scroll view position
				percentage = (float)millisUntilFinished / (float) BANNER_ANIMATION_TIME;
				newPositionHorizontalScrollViewPosition = (int) ( (float) positionCurrent * percentage);			
			}
			else
			{
				// This is the elapsed fraction. Going from 1080 to 2160 with 100 ms left gives
				// 0.8, and 1080 × 0.8 + 1080 = 1944.
				percentage = 1 - ((float)millisUntilFinished / (float) BANNER_ANIMATION_TIME);	
				newPositionHorizontalScrollViewPosition = (int) ( (float) (positionToGO - positionCurrent ) * percentage) + positionCurrent;			
			}
			// The runnable reads the shared field when it runs, not when it is posted, so it uses
			// the newest tick's value.
			horizontalScrollView.post(new Runnable() {
				
				@Override
				public void run()
				{
					try
					{
						horizontalScrollView.smoothScrollTo(newPositionHorizontalScrollViewPosition, 0);
					}
					catch (Exception e) {}
				}
			});
		}		
		@Override
		public void onFinish() 
		{
			// Ticks stop before millisUntilFinished reaches 0, so the last tick never lands
			// exactly on the target. The snap below reaches it.
			timerBanner.cancel();
			horizontalScrollView.post(new Runnable() {					
				@Override
				public void run() 
				{
					horizontalScrollView.smoothScrollTo(positionToGO, 0);	
				}
			});
			// Scheduling the next step here is what keeps the loop going. stopBannerAnimation
			// clears it.
			bannerAnimation.sendEmptyMessageDelayed(0, BANNER_INTERVAL_ANIMATION_TIME);
		}
	};

	/**
	 * Each message turns the current scroll X into a page index, moves one page forward and starts
	 * the timer toward that page.
	 */
	private final Handler bannerAnimation = new Handler(Looper.getMainLooper())
	{
		public void handleMessage(android.os.Message msg) 
		{
			horizontalScrollView.post(new Runnable() {					
				@Override
				public void run() 
				{
					// The returned value is treated as the index of the banner now on screen.
					bannerPosition = horizontalScrollView.visibleChidren(horizontalScrollView.getScrollX(), getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().widthPixels, 3);		
					// Pre-increment moves one page. With 3 banners, page 2 becomes 3, which equals
					// the size and wraps to 0.
					if(++bannerPosition == StoreConfig.getStore(getActivity()).getBanners().size())
					{
						bannerPosition = 0;
					}
					positionCurrent = horizontalScrollView.getScrollX();
					// Each banner ImageView is exactly one screen width wide, so page n starts at
					// n × widthPixels.
					positionToGO= bannerPosition * (getResources().getDisplayMetrics().widthPixels);
					startBannerAnimation();
				}
			
			});
		};
	};

	private void stopBannerAnimation()
	{
		try 
		{
			// Passing null removes every pending message and runnable of this handler. Cancelling
			// the timer as well stops any transition in progress, because either one could
			// otherwise queue more scrolling.
			bannerAnimation.removeCallbacksAndMessages(null);
			timerBanner.cancel();
		}
		catch (Exception e) {}

	}

	private void startBannerAnimation()
	{

		// Does nothing without banners. It also does nothing before addBanners has set
		// horizontalScrollView, as on the first onResume, which runs before the delayed setup;
		// there addBanners starts the loop itself.
		if(StoreConfig.getStore(getActivity()).getBanners() != null && StoreConfig.getStore(getActivity()).getBanners().size() > 0)
		{
			if(horizontalScrollView != null)
			{
				timerBanner.start();
			}
		}
	}

	/**
	 * Life cycle
	 */
	@Override
	public void onPause() 
	{
		// Stops the scrolling loop while the fragment is not in the foreground.
		stopBannerAnimation();
		super.onPause();
	}

	@Override
	public void onResume() 
	{
	
		
		startBannerAnimation();
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) 
	{
		// The host must be a HomeActivityEnterprise; any other activity makes this cast throw.
		activity = (HomeActivityEnterprise) getActivity();
		activity.setOnBackPressedListener(this);
		rootView = inflater.inflate(R.layout.view_categories, container, false);
		// Setup waits 500 ms and is skipped if the fragment has since been removed, because it
		// uses getActivity().
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			
			@Override
			public void run() 
			{
				if(isAdded())
					setupView();					
			}
		}, 500);
		return rootView;
	}

	public void setOnScrolledList(onScrolledList onScrolledList)
	{
		this.onScrolledList = onScrolledList;
	}

	private void setupView()
	{
		//scroll view
		scrollView = (ScrollView) rootView.findViewById(R.id.view_categories_scroll);
		// Reports vertical list scrolling. onDestroyView removes this listener again.
		scrollView.getViewTreeObserver().addOnScrollChangedListener(this);
		setOnScrolledList((HomeActivityEnterprise) getActivity());
		//view of adition of itens
		container = (FrameLayout)rootView.findViewById(R.id.view_categories_layout_item_container);
		container.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		//this layout is the one who will hold the banners and list of categories
		layoutItens = (LinearLayout) rootView.findViewById(R.id.view_categories_layout_itens);
		//runs on the main thread
		if(StoreConfig.getStore(getActivity()).getBanners() != null && StoreConfig.getStore(getActivity()).getBanners().size() > 0)
		{
			// Queued on the main looper before the category rows, so the banner header is added to
			// layoutItens first and stays on top.
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{		
				@Override
				public void run() 	
				{
					addBanners(getActivity().getLayoutInflater());
				}
			});
		}

		//adding views to the layout
		new Handler(Looper.getMainLooper()).post(new Runnable() { 
			@Override
			public void run() 
			{		
				// Each addCategoryItem posts its own runnable in index order, so rows appear in
				// category order.
				for(int count = 0; count < ((HomeActivityEnterprise) getActivity()).categories.size(); count++)						
					addCategoryItem(getActivity().getLayoutInflater(), count);
			}
		});

		// The loading screen is removed at once, while banners and rows are still queued.
		HelperAnimations.removeLoadScreen(rootView, R.id.view_categories_layout_item_load);
	}

	private void addBanners(LayoutInflater inflate)
	{	
		//layout
		View convertView = inflate.inflate(R.layout.view_categories_header, layoutItens, false);
		convertView.setLayerType(View.LAYER_TYPE_HARDWARE, null);	

		layoutBanners = (LinearLayout) convertView.findViewById(R.id.view_categories_headers_layout_banners);
		// Computed once, outside the runnable, and reused below as the height of every banner
		// image.
		int pictureHeight = (int) ( (getResources().getDisplayMetrics().widthPixels) / BANNER_ASPECT_IMAGE);
		ViewGroup.LayoutParams paramsLayoutBanner = layoutBanners.getLayoutParams();
		paramsLayoutBanner.height = pictureHeight;
		layoutBanners.setLayoutParams(paramsLayoutBanner);
		layoutBanners.setBackgroundColor(Color.WHITE);
		//adding banners into horizontal scroll view size = display width
		layoutBanners.post(new Runnable()
		{			
			@Override
			public void run()
			{
				// Each banner image is given the full screen width. The paging math in
				// bannerAnimation depends on this.
				ArrayList<String> banners = StoreConfig.getStore(getActivity()).getBanners();
				for(int count = 0; count< banners.size(); count++)
				{
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, pictureHeight);					
					ImageView imageBanner = new ImageView(getActivity());	
					imageBanner.setLayoutParams(params);	
					imageBanner.setScaleType(ImageView.ScaleType.FIT_XY);					
					ImageLoader.getInstance().displayImage(banners.get(count), imageBanner);
					layoutBanners.addView(imageBanner);					
				}
			}
		});	

		// Every marker is dimmed to 0.3 and the first is set to 1.0. Reading index 0 needs at
		// least one banner, which setupView checks before calling this method.
		listViewMarkerBanners = new ArrayList<ImageView>();
		LinearLayout layoutMarkes = (LinearLayout) convertView.findViewById(R.id.view_categories_headers_layout_markers);
		horizontalScrollView = (ObservableHorizontalScrollView) convertView.findViewById(R.id.view_categories_headers_scroll_view_horizontal);
		horizontalScrollView.setScrollViewListener(this);
		for(int count = 0; count< StoreConfig.getStore(getActivity()).getBanners().size(); count++)
		{
			ImageView image = new ImageView(getActivity());
			LinearLayout.LayoutParams paramsLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			image.setLayoutParams(paramsLayout);
			image.setPadding(2, 0, 2, 0);
			layoutMarkes.addView(image);
			listViewMarkerBanners.add( HelperImages.convertImage(image, StoreConfig.getStoreColor(getActivity())) );			
		}	

		//set the opacity of the images to 30
		for(ImageView view : listViewMarkerBanners)
			view.setAlpha(0.3f);
		//highlight the first marker
		listViewMarkerBanners.get(0).setAlpha(1.0F);	
		//add the view to the LinearLayout	
		layoutItens.addView(convertView);
		//start the banner animation
		bannerAnimation.sendEmptyMessageDelayed(0, BANNER_INTERVAL_ANIMATION_TIME);
	}

	/**
	 * Builds one row on a later main-thread pass. The image arrives in two asynchronous steps:
	 * PlatformConnection gives a URL, ImageLoader fetches the bitmap, and HelperImageEditor
	 * applies it. A failure at either step leaves the image empty while the row still shows.
	 */
	private void addCategoryItem(LayoutInflater inflate, int position)
	{
		layoutItens.post(new Runnable()
		{
			@Override
			public void run()
			{
				//setting the category for the itens
				final Category category = ((HomeActivityEnterprise) getActivity()).categories.get(position);
				//category itens holding image text button arrow
				final View convertView = inflate.inflate(R.layout.view_categories_item, layoutItens, false);
				convertView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				// The index stored here is what onClick parses back to find the category.
				convertView.setTag(position);
		
				convertView.setOnClickListener(CategoriesMenuFragment.this);
				//category image
				final ImageView imageCategory = (ImageView) convertView.findViewById(R.id.view_categories_image);
		
				PlatformConnection.getCategoriesImage(getActivity(), category, new ConvertObjectListener() 
				{
					@Override
					public void onConversionSuccess(Object result) 
					{
						//adding categories image		
						String url = (String) result;				
						ImageLoader.getInstance().loadImage(url, new ImageLoadingListener()
						{
							@Override
							public void onLoadingStarted(String arg0, View arg1) { }								
							@Override
							public void onLoadingFailed(String arg0, View arg1, FailReason arg2) { }								
							@Override
							public void onLoadingComplete(String arg0, View arg1, Bitmap loadedImage) 
							{
								new HelperImageEditor(getActivity(), imageCategory, loadedImage).execute();								
							}								
							@Override
							public void onLoadingCancelled(String arg0, View arg1) { }
						});		
					}
					@Override
					public void onConversionError(String arg0) { }						
					@Override
					public void onConnectionError(String arg0) {}
				});
		
				//category name
				TextView categoryTitle = (TextView) convertView.findViewById(R.id.view_categories_name);
				categoryTitle.setTypeface(HelperFonts.getAppTypeFace(getActivity()));
				categoryTitle.setText(category.getName().toUpperCase(Locale.getDefault()));	
		
				//icon more
				ImageView imageMore = (ImageView) convertView.findViewById(R.id.view_categories_icon_more);
		
				// Arrow icon drawn in the store color at ICON_SIZE (200).
				imageMore.setImageBitmap(HelperImages.createImageIconMore(getActivity(), StoreConfig.getStoreColor(getActivity()), ICON_SIZE));
		
				layoutItens.addView(convertView);
			}
		});
	}

	/**
	 * Lights the marker of the banner now on screen. An index past the marker list changes
	 * nothing.
	 */
	@Override
	public void onScrollChanged(ObservableHorizontalScrollView scrollView, int PosX, int PosY, int PosOldX, int PosOldY) 
	{
		//get the current from the scrollView item banners
		int index = scrollView.visibleChidren(PosX, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().widthPixels, 4);
		//set opacity for the image the opacity to 30
		if(index < listViewMarkerBanners.size())
		{
			for(ImageView view : listViewMarkerBanners)
				view.setAlpha(0.3f);

			//set views opatiy
			listViewMarkerBanners.get(index).setAlpha(1.0F);
		}	
	}

	/**
	 * Stops paging before leaving. A category with a null or empty children list opens the product
	 * grid; any other opens the child category view.
	 */
	@Override
	public void onClick(View v) 
	{	
		stopBannerAnimation();
		//get the current position of the item clicked
		int position =  Integer.parseInt(String.valueOf(v.getTag()));
		//based on the position we retrieve the right category of data
		//this data has been loaded in a category list on the home activity
		Category category = ((HomeActivityEnterprise) getActivity()).categories.get(position);
		//when the category has no children we go to product grid otherwise
		//we go to category child view.
		if(category.getChildren() == null || category.getChildren().size() == 0)	
		{
			callProductGrid(v, category);
		}
		else
		{
			callCategoryView(v, category);
		}
	}

	/**
	 * enables or disables clicks on the list items
	 * @param onOff
	 */
	private void setEnableList(boolean onOff)
	{
		// Changes every child of layoutItens, the banner header included.
		for(int count = 0; count < layoutItens.getChildCount(); count++)
		{
			View v = layoutItens.getChildAt(count);
			v.setClickable(onOff);
		}
	}

	private void setVisible(int visibility)
	{
		//set the visibility of layout itens
		layoutItens.setVisibility(visibility);
	}

	private void callProductGrid(View v, Category category)
	{
		//call the event trackers for event
		GlobalEventTracker.getInstance().categoryView(getActivity(), category);

		//call the product grid
		HelperAnimations.callProductGridTransitionRightToLeft(getActivity(), category);
	}

	private void callCategoryView(View v,Category category )
	{
		// Saved so the return transition in returnCategryView can use the same Y position.
		lastItemPosition = HelperAnimations.getYPositionOfView(getActivity(), v);				
		//sliding view	
		HelperAnimations.callCategoryChildTransitionOnYPosition(lastItemPosition, getActivity(), category);
	}

	@Override
	public void doBack()
	{	
		// Pressing back on this top-level menu closes the activity.
		activity.finish();
	}

	/**
	 * Restarts paging, takes back the activity's back handler and re-enables rows. It then clears
	 * the back stack and plays the return animation that matches the view being left.
	 */
	@Override
	public void onBackPressed(ViewsTag tag) 
	{
		startBannerAnimation();
		activity.setOnBackPressedListener(this);
		setEnableList(true);
		// A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry, and this happens
		// synchronously.
		getActivity().getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		//restore the view the user is returning from
		switch (tag) 
		{
			case VIEW_CATEGORY:
			{
				returnCategryView();
				break;
			}
			case VIEW_PRODUCTS_GRID:
			{
				returnProductsGridFragment();
				break;
			}			
			default:
				break;
		}	
	}

	private void returnCategryView()
	{		
		new Handler(Looper.getMainLooper()).post(new Runnable() 
		{			
			@Override
			public void run() 
			{
				setVisible(View.VISIBLE);
				//doBack sliding back into view
				HelperAnimations.callTransationFragmentSlideTopToBottom(lastItemPosition, container, getActivity(), new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation arg0) {}							
					@Override
					public void onAnimationRepeat(Animation arg0) {}
					
					@Override
					public void onAnimationEnd(Animation arg0)
					{
						// Emptying container after the slide also lets onScrollChanged report
						// vertical scrolling again.
						container.removeAllViews();						
					}
				});
			}
		});
	}

	private void returnProductsGridFragment()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable() 
		{	
			@Override
			public void run() 
			{
				setVisible(View.VISIBLE);
				HelperAnimations.callTransitionFragmentSlideLeftToRight(getActivity(), container, new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation arg0) {}							
					@Override
					public void onAnimationRepeat(Animation arg0) {}
					
					@Override
					public void onAnimationEnd(Animation arg0) 
					{
						// Same cleanup for the product grid path, which slides in from the left.
						container.removeAllViews();
					}
				});
			}
		});		
	}

	@Override
	public void onScrollChanged() 
	{
		// Scroll is reported only while no child view sits over the list in container.
		if(container.getChildCount() == 0 && onScrolledList != null)
		{
			onScrolledList.onScrolled(scrollView.getScrollY(), false);
		}
	}

	@Override
	public void onDestroyView() 
	{
		// scrollView is null if the view is destroyed before the delayed setup ran.
		if(scrollView != null)
			scrollView.getViewTreeObserver().removeOnScrollChangedListener(this);
		super.onDestroyView();
	}

	@Override
	public void onDetach() 
	{
		// Drops the activity reference and stops the loop, so no handler message or timer tick
		// outlives the fragment.
		setOnScrolledList(null);
		stopBannerAnimation();
		super.onDetach();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
	}
}
