/*
 * Hosts a slide-out menu (MenuAnimation with a LeftMenuView) beside a center fragment container,
 * under an action bar with a search field. Menu picks arrive through onMenuChoiced, which closes
 * the menu and sets the title. It replaces the center fragment only when a different fragment
 * class is asked for, using framentSelected to tell. Center fragments report scrolling through
 * onScrolled, which hides or shows the action bar and search bar. They may also register an
 * onBackPressedListener that back delegates to. Search text opens a product grid for a category
 * built from the query.
 */
package com.norrinex.mobilecommerce;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.norrinex.eventtracker.GlobalEventTracker;
import com.norrinex.mobilecommerce.Enums.MenusTag;
import com.norrinex.mobilecommerce.Fragments.AccountLoginFragment;
import com.norrinex.mobilecommerce.Fragments.CategoriesMenuFragment;
import com.norrinex.mobilecommerce.Fragments.FacebookViewFragment;
import com.norrinex.mobilecommerce.Fragments.InstagramMediaFragment;
import com.norrinex.mobilecommerce.Fragments.TwitterViewFragment;
import com.norrinex.mobilecommerce.Fragments.YouTubeVideosFragment;
import com.norrinex.mobilecommerce.Interfaces.onBackPressedListener;
import com.norrinex.mobilecommerce.Interfaces.onMenuSelected;
import com.norrinex.mobilecommerce.Interfaces.onScrolledList;
import com.norrinex.mobilecommerce.Utils.HelperActionBars;
import com.norrinex.mobilecommerce.Utils.HelperAnimations;
import com.norrinex.mobilecommerce.Utils.HelperFonts;
import com.norrinex.mobilecommerce.ViewCustom.MenuAnimation;
import com.norrinex.mobilecommerce.Views.LeftMenuView;
import com.norrinex.platformmodels.Category;

import java.util.ArrayList;

public class HomeActivityEnterprise extends FragmentActivity implements onScrolledList,onMenuSelected{

	/**
	 * Show and hide durations in milliseconds for the search bar; hiding is nearly instant.
	 */
	private static final int	ANIMATION_TIME_ACTION_SEARCH_SHOW 	 = 1200;
	private static final int	ANIMATION_TIME_ACTION_SEARCH_HIDE 	 = 10;
	
	/**
	 * Set by a fragment through setOnBackPressedListener. It is cleared when videos, Instagram,
	 * Twitter or Facebook are opened, and kept for explore and account.
	 */
	private onBackPressedListener	onBackPressedListener;
	private MenuAnimation 			menuAnimation;
	public 	ArrayList<Category> 	categories;
	private TextView actionBarTitle;
	private EditText actionBarSearchEditText;
	private LeftMenuView leftMenuView;
	/**
	 * The current center fragment, compared by class in onMenuChoiced. It is null until the first
	 * callFragment, including after a restore from saved state, so the next pick then always
	 * replaces.
	 */
	private Fragment framentSelected;
	private View actionBarSearchView;
	/**
	 * Last scroll position seen while the menu was closed, passed with the new one to
	 * showOrHideActionBar.
	 */
	private float oldPositionY;
	private float mActionBarHeight;
	
	private ActionBar actionBar;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Comes after super.onCreate but still before setContentView, as window features require.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

		setContentView(R.layout.activity_home);
		
		// The category list must be stored under Category.class.toString(); missing extras throw.
		this.categories = (ArrayList<Category>) getIntent().getExtras().getSerializable(Category.class.toString());
		
		setActionBar();
		setupMenu();
		setupView();
		
		// On recreation the fragment manager restores the center fragment itself, so explore is
		// shown only on a fresh start.
		if(savedInstanceState == null)
		{
			onMenuChoiced(MenusTag.MENU_EXPLORE, null);
		}
		
	}

	
	@SuppressLint("InflateParams")
	private void setActionBar()
	{
		// The height is stored for HelperAnimations.showOrHideActionBar in onScrolled.
		this.mActionBarHeight = HelperActionBars.getActionBarHeight(this);
		
		this.actionBar = getActionBar();
		
		
		this.actionBarTitle = HelperActionBars.configureActionBar(this, this.actionBar, true, true, getResources().getString(R.string.start));
	}
	
	private void callFragment(Fragment fragament)
	{
		this.framentSelected = fragament;
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Uses commit(), which throws if called after the activity's state has been saved.
		fragmentManager.beginTransaction().replace(R.id.activity_home_center_view, this.framentSelected)
		.commit();
	}
	
	public void openMenu(View v)
	{
		// The action bar is hidden while the menu is open and shown again when it closes.
		// onScrolled is ignored in between.
		if (this.menuAnimation.isOpen()) 
		{
			this.menuAnimation.closeMenu();
			this.actionBar.show();
		}
		else
		{
			this.menuAnimation.openMenu();
			this.actionBar.hide();
		}		
	}
	
	
	public void openCart(View v)
	{
		HelperAnimations.callCart(this);
	}
	
	
	private void setupMenu() 
	{
		this.menuAnimation = (MenuAnimation) findViewById(R.id.menuAnimation);
		this.menuAnimation.setupComponents(this);
		
		// The callback goes through openMenu, so the menu and action bar toggle together.
		this.menuAnimation.setOnMenuCenterContentTouch(new MenuAnimation.onMenuCenterContentTouch() {
			
			@Override
			public void centerContentTouch() { 
				openMenu(null);
			}
		});
		
		this.leftMenuView = new LeftMenuView(this);
		this.leftMenuView.ShowMenu(findViewById(R.id.activity_home_left_view), this);
	}

	private void setupView() {
		
		this.actionBarSearchEditText = (EditText) findViewById(R.id.action_bar_search_edit_text);
		this.actionBarSearchEditText.setTypeface(HelperFonts.getAppTypeFace(this));
		this.actionBarSearchEditText.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Enter key-down with non-empty text opens a product grid for a category named
				// after the query with id "-2000", then clears the field. Returning false leaves
				// the key event to other handlers.
				if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
				{
					String search = actionBarSearchEditText.getText().toString();
					if(search.length() > 0)
					{
						Category category = new Category();
						category.setName(search);
						category.setId("-2000");
						GlobalEventTracker.getInstance().productSearch(HomeActivityEnterprise.this, search);
						HelperAnimations.callProductGridTransitionRightToLeft(HomeActivityEnterprise.this, category);
						actionBarSearchEditText.setText("");
					}
				}
				
				
				return false;
			}
		});
		
		this.actionBarSearchView = findViewById(R.id.activity_shopping_actionbar_search);
		
		
	}
	
	public void setOnBackPressedListener(onBackPressedListener onBackPressedListener) 
	{
		this.onBackPressedListener = onBackPressedListener;
	}
	
	/**
	 * Back first closes an open menu. Otherwise it hands off to a fragment's listener if one is
	 * set, or else returns to explore, which does nothing if explore is already shown.
	 */
	@Override
	public void onBackPressed()
	{	
		if (this.menuAnimation.isOpen()) 
		{
			openMenu(null);
		}
		else if (this.onBackPressedListener != null)
		{
			this.onBackPressedListener.doBack();
		}
		else
		{
			onMenuChoiced(MenusTag.MENU_EXPLORE, null);
		}
	}
	
	
	@Override
	public void onScrolled(int position, boolean isToShowsearchBar) 
	{
		if(!this.menuAnimation.isOpen())
		{	
			// When the helper reports a change and the fragment wants the search bar, the search
			// bar takes the opposite state to the action bar. It shows as the action bar hides,
			// and the reverse.
			if(HelperAnimations.showOrHideActionBar(this.actionBar, this.mActionBarHeight, this.oldPositionY, position) 
					&& isToShowsearchBar)
			{
				showOrHideSearchBar(!this.actionBar.isShowing());
			}		
			// Updated only while the menu is closed, so scrolling under an open menu is not
			// counted.
			this.oldPositionY = position;
		}
		
	}

	private void showOrHideSearchBar(boolean show) 
	{
		if(show)
		{
			HelperAnimations.createShowAnimationToView(this,this.actionBarSearchView, ANIMATION_TIME_ACTION_SEARCH_SHOW);
		}
		else
		{
			HelperAnimations.createHideAnimationToView(this, this.actionBarSearchView, ANIMATION_TIME_ACTION_SEARCH_HIDE, null);
		}
	}

	
	
	@Override
	public void onMenuChoiced(MenusTag tag, Bundle arguments) {

		// Any pick closes an open menu first, even one that leaves the center unchanged.
		if (this.menuAnimation.isOpen()) 
		{
			openMenu(null);
		}

		// Tags without a case here only close the menu.
		switch (tag) 
		{
		
			case MENU_VIDEOS:
				
					// With arguments, the videos pick only resets the title and keeps the current
					// fragment.
					if (arguments == null) 
					{
						if (this.framentSelected == null || !this.framentSelected.getClass().equals(YouTubeVideosFragment.class)) 
						{
							this.actionBarTitle.setText(getResources().getString(R.string.videos));
							
							// Dropping the listener sends later back presses to the explore
							// default instead of a previous fragment's handler.
							this.onBackPressedListener = null;
							
							YouTubeVideosFragment videoVIewFrament = new YouTubeVideosFragment();
							callFragment(videoVIewFrament);
						}
					}
					else
					{
						this.actionBarTitle.setText(getResources().getString(R.string.videos));
					}
					
					
				break;
				
			case MENU_EXPLORE:
				
				// Re-picking the class already shown does nothing beyond closing the menu.
				if (this.framentSelected == null || !this.framentSelected.getClass().equals(CategoriesMenuFragment.class)) 
				{
					this.actionBarTitle.setText(getResources().getString(R.string.start));
					
					CategoriesMenuFragment categoriesMenuFragment = new CategoriesMenuFragment();
					callFragment(categoriesMenuFragment);
				}
			
				break;
				
			case INSTAGRAM_VIEW:
				
				if (this.framentSelected == null || !this.framentSelected.getClass().equals(InstagramMediaFragment.class)) 
				{
					this.actionBarTitle.setText(getResources().getString(R.string.instagram));
					
					this.onBackPressedListener = null;
					
					InstagramMediaFragment instagramVIewFrament = new InstagramMediaFragment();
					callFragment(instagramVIewFrament);
				}
				
				break;
				
			case TWITTER_VIEW:
				
				if (this.framentSelected == null || !this.framentSelected.getClass().equals(TwitterViewFragment.class)) 
				{
					this.actionBarTitle.setText(getResources().getString(R.string.twitter));
					
					this.onBackPressedListener = null;
					TwitterViewFragment twitterVIewFrament = new TwitterViewFragment();
					callFragment(twitterVIewFrament);
				}
				
				break;
				
			case FACEBOOK_VIEW:
				
				if (this.framentSelected == null || !this.framentSelected.getClass().equals(FacebookViewFragment.class)) 
				{
					this.actionBarTitle.setText(getResources().getString(R.string.facebook));
					
					this.onBackPressedListener = null;
					FacebookViewFragment facbookFragmant = new FacebookViewFragment();
					callFragment(facbookFragmant);
				}
				
				break;
			

			case MENU_ACCOUNT:
				
				if (this.framentSelected == null || !this.framentSelected.getClass().equals(AccountLoginFragment.class)) 
				{
					this.actionBarTitle.setText(getResources().getString(R.string.login));
					callFragment(new AccountLoginFragment());
				}
				
				break;
				
				
		}
		
	}

}
