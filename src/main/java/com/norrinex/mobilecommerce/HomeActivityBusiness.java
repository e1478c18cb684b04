/*
 * Hosts a navigation drawer and one fragment container for the category list passed in the intent.
 * The first selection, drawer picks, searches and back all go through
 * onNavigationDrawerItemSelected. That method maps the item's tag to a fragment, updates the
 * action-bar title and swaps the fragment in after a short delay. itemModel holds the current
 * selection, so repeating it does nothing. Back returns from non-grid screens to the first
 * category before leaving.
 */
package com.norrinex.mobilecommerce;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.norrinex.eventtracker.GlobalEventTracker;
import com.norrinex.mobilecommerce.Enums.MenusTag;
import com.norrinex.mobilecommerce.Fragments.AccountLoginFragment;
import com.norrinex.mobilecommerce.Fragments.ProductGridFragment;
import com.norrinex.mobilecommerce.Fragments.StoreContactsFragment;
import com.norrinex.mobilecommerce.Fragments.StoresAddressesFragments;
import com.norrinex.mobilecommerce.Models.ViewItemModel;
import com.norrinex.mobilecommerce.Resources.StoreConfig;
import com.norrinex.mobilecommerce.Utils.HelperActionBars;
import com.norrinex.mobilecommerce.Utils.HelperAnimations;
import com.norrinex.platformmodels.Category;
import com.norrinex.platformmodels.Store;

import java.util.ArrayList;
import java.util.Locale;

public class HomeActivityBusiness extends FragmentActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks, View.OnKeyListener {

	/**
	 * Fragment managing the behaviors, interactions and presentation of the
	 * navigation drawer.
	 */
	private NavigationDrawerFragment mNavigationDrawerFragment;

	/**
	 * Delay in milliseconds before the chosen fragment replaces the current one.
	 */
	private static final int ANIMATION_TIME = 250;
	/**
	 * Read from the intent in onCreate and must hold at least one category. Index 0 supplies the
	 * initial title, the default item and the first tracked view.
	 */
	public ArrayList<Category> categories = null;
	private Category currentCategory = null;

	private TextView actionBarTitle;
	private TextView actionBarBadge;

	private ViewItemModel itemModel = null;

	private Fragment fragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate and setContentView, since window features must precede
		// content.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		
		this.categories = (ArrayList<Category>) getIntent().getExtras().getSerializable(Category.class.toString());
		this.currentCategory = this.categories.get(0);

		setContentView(R.layout.activity_home_activity_business);
		setActionBar();

		// Call first fragment [Explore Products]
		onNavigationDrawerItemSelected(null);

		// Assigned only after the first selection above. While this field is null,
		// onNavigationDrawerItemSelected ignores its argument and uses getDefaultItem, which is
		// why null is passed there.
		this.mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);

		// Set up the drawer.
		this.mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
		
	}

	
	private void setActionBar()
	{
		// CONFIGURE THE ACTION BAR
		this.actionBarTitle = HelperActionBars.configureActionBar(this, getActionBar(), true, true, this.currentCategory.getName().toUpperCase(Locale.getDefault()));
		// Badge view kept for onResume, which refreshes it each time the activity returns.
		this.actionBarBadge = HelperActionBars.getActionBarBadge();
	}
	
	/**
	 * Closes the drawer if the drawer fragment is visible and opens it otherwise. onKey calls it
	 * with null after a search.
	 */
	public void openMenu(View view)
	{
		if(mNavigationDrawerFragment.isVisible())
		{
			((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(findViewById(R.id.navigation_drawer));
		}
		else
		{
			((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(findViewById(R.id.navigation_drawer));
		}
		
	}
	
	
	@Override
	protected void onResume() {
		HelperActionBars.updateBagge(this, this.actionBarBadge);
		super.onResume();
	}

	
	/**
	 * Builds the explore item for the first category, titled with its upper-cased name. It is used
	 * at start-up and by back.
	 */
	public ViewItemModel getDefaultItem() {
		return new ViewItemModel(R.drawable.explore, this.categories.get(0).getName().toUpperCase(Locale.getDefault()), MenusTag.MENU_EXPLORE, this.categories.get(0));
	}

	@Override
	public void onNavigationDrawerItemSelected(ViewItemModel itemModelAux) {

		if (this.mNavigationDrawerFragment == null) {
			itemModelAux = getDefaultItem();
			GlobalEventTracker.getInstance().categoryView(this, this.categories.get(0));
		}

		// An item equal to the current one by ViewItemModel.equals does nothing. The first call
		// always proceeds because itemModel starts null.
		if (this.itemModel == null || !this.itemModel.equals(itemModelAux)) {

			this.itemModel = itemModelAux;

			if (this.actionBarTitle != null) {
				this.actionBarTitle.setText(this.itemModel.getText());
			}

			switch (this.itemModel.getTag()) {

			case MENU_CONTACT:
				this.fragment = new StoreContactsFragment();
				break;

			case MENU_STORES:
				this.fragment = new StoresAddressesFragments();
				break;
				
			case MENU_ACCOUNT:
				this.fragment = new AccountLoginFragment();
				break;
				
			// Every tag other than contact, stores and account, including explore and search
			// items, is treated as a category. The item's object must be a Category or the cast
			// throws.
			default:
				this.currentCategory = (Category) itemModelAux.getObject();
				this.fragment = ProductGridFragment.getInstance(this.currentCategory);
				break;
			}

			// The transaction runs after ANIMATION_TIME and reads this.fragment at that moment, so
			// two picks within the delay both commit the later fragment. commitAllowingStateLoss
			// avoids the IllegalStateException that commit() throws if this runs after the
			// activity's state is saved.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				
				@Override
				public void run() {
					FragmentManager fragmentManager = HomeActivityBusiness.this.getSupportFragmentManager();
					FragmentTransaction tx = fragmentManager.beginTransaction();
					
					tx.replace(R.id.container, HomeActivityBusiness.this.fragment)
					.commitAllowingStateLoss();
				}
			}, ANIMATION_TIME);

		}

	}

	/**
	 * Returns 2 plus one for each store feature present: a logo, at least one address, and at
	 * least one email or phone. The range is 2 to 5. For example, a store with a logo and phones
	 * but no addresses or emails gives 4. The store must not be null.
	 */
	public int getIndexFromCategories()
	{
		Store store = StoreConfig.getStore(this);
		
		int index = 2;
		
		if (store.getLogo() != null) 
			index++;
		
		
		if (store.getAddresses() != null && store.getAddresses().size() > 0) 
			index++;
		
		
		if ((store.getEmails() != null && store.getEmails().size() > 0) || 
				store.getPhones() != null && store.getPhones().size() > 0)
			index++;
		
		
		return index;
		
	}
	
	public void openCart(View v)
	{
		HelperAnimations.callCart(this);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		// Acts only on Enter key-down. It always returns false, so the view's own key handling
		// still runs.
		if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			EditText editText = (EditText) v;
			String search = editText.getText().toString();
			
			if(search.length() > 0)
			{
				// A search is expressed as a category named after the query with id "-2000". It
				// then goes through the same product-grid path as a real category.
				Category category = new Category();
				category.setName(search);
				category.setId("-2000");
				
				GlobalEventTracker.getInstance().productSearch(this, search);
				
				onNavigationDrawerItemSelected(new ViewItemModel(R.drawable.explore, search.toUpperCase(Locale.getDefault()), MenusTag.MENU_EXPLORE, category));
				
				openMenu(null);
				// The field is cleared after use, so a following Enter with empty text does
				// nothing.
				editText.setText("");
				
			}
			
		}
		
		return false;
	}
	
	@Override
	public void onBackPressed()
	{
		// From any screen other than a product grid, back returns to the first category. From a
		// product grid, including search results, it falls through to the default behaviour.
		if(this.fragment != null && !this.fragment.getClass().equals(ProductGridFragment.class))
		{
			onNavigationDrawerItemSelected(getDefaultItem());
		}
		else
		{
			super.onBackPressed();
		}
	}
	
	

}
