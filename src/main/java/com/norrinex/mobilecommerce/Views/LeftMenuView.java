/*
 * Builds a side menu inside a caller-supplied LinearLayout, tinted with the store color, with the
 * store logo shown when one is configured. ShowMenu inflates the menu and fills its item column
 * from createModels, whose entries depend on what the store configuration provides. Each item
 * carries its MenusTag. A click either forwards that tag to the onMenuSelected listener or swaps
 * the item column for a child view that gets this object as its back handler. onBackPressed clears
 * the child view and rebuilds the items, so ShowMenu must run before any click or back event
 * arrives.
 */
package com.norrinex.mobilecommerce.Views;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrinex.mobilecommerce.Enums.MenusTag;
import com.norrinex.mobilecommerce.Interfaces.OnChildViewBackPressed;
import com.norrinex.mobilecommerce.Interfaces.onMenuSelected;
import com.norrinex.mobilecommerce.Models.ViewItemModel;
import com.norrinex.mobilecommerce.R;
import com.norrinex.mobilecommerce.Resources.StoreConfig;
import com.norrinex.mobilecommerce.Utils.HelperFonts;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class LeftMenuView implements View.OnClickListener, OnChildViewBackPressed {

	private static final int MARGIN_BOTTOM = 100;

	private Activity context;
	private View rootView;
	private LinearLayout layoutItens;
	private LinearLayout container;
	private onMenuSelected menuSelected;

	public LeftMenuView(Activity context) {
		this.context = context;
	}

	/**
	 * The container is cast to LinearLayout, so any other view type throws ClassCastException.
	 */
	public void ShowMenu(View container, onMenuSelected menuSelected) {
		this.menuSelected = menuSelected;
		this.container = (LinearLayout) container;
		setupView();
	}

	private void setupView() {
		// The menu is inflated without attaching, so its items and background are set before
		// addView. layoutItens comes from this tree, and every later item or child-view change
		// targets it.
		rootView = context.getLayoutInflater().inflate(R.layout.view_left_menu, container, false);
		layoutItens = (LinearLayout) rootView.findViewById(R.id.view_left_menu_parent_content);
		rootView.setBackgroundColor(StoreConfig.getStoreColor(context));
		insertMenusItens(context.getLayoutInflater(), createModels());
		container.addView(rootView);
		if (StoreConfig.getStore(context).getLogo() != null) {
			ImageView imageViewLogo;
			imageViewLogo = (ImageView) rootView.findViewById(R.id.view_left_menu_store_logo);
			ImageLoader.getInstance().displayImage(StoreConfig.getStore(context).getLogo(), imageViewLogo);
		}
	}

	/**
	 * Explore is always first, and each later entry is added only when its data exists. For
	 * example, a store with no social or YouTube settings, no addresses and only emails yields
	 * Explore, then Contact.
	 */
	private ArrayList<ViewItemModel> createModels() {
		ArrayList<ViewItemModel> itens = new ArrayList<ViewItemModel>();

		itens.add(new ViewItemModel(R.drawable.explore, context.getResources().getString(R.string.explore), MenusTag.MENU_EXPLORE));
		if (StoreConfig.getInstagramTag(context) != null || StoreConfig.getInstagramUser(context) != null || StoreConfig.getFacebookPage(context) != null
				|| StoreConfig.getTwitterUser(context) != null) {
			itens.add(new ViewItemModel(R.drawable.social, context.getResources().getString(R.string.social), MenusTag.MENU_SOCIAL));
		}
		if (StoreConfig.getYouTubePlayListID(context) != null) {
			itens.add(new ViewItemModel(R.drawable.videos, context.getResources().getString(R.string.videos), MenusTag.MENU_VIDEOS));
		}
		if ((StoreConfig.getStore(context).getAddresses() != null && StoreConfig.getStore(context).getAddresses().size() > 0)) {
			itens.add(new ViewItemModel(R.drawable.stores, context.getResources().getString(R.string.stores), MenusTag.MENU_STORES));
		}
		if ((StoreConfig.getStore(context).getPhones() != null && StoreConfig.getStore(context).getPhones().size() > 0)
				|| (StoreConfig.getStore(context).getEmails() != null && StoreConfig.getStore(context).getEmails().size() > 0)) {
			itens.add(new ViewItemModel(R.drawable.email, context.getResources().getString(R.string.contact), MenusTag.MENU_CONTACT));
		}
		return itens;
	}

	private View getMarginBottom() {
		LinearLayout layoutMagin = new LinearLayout(context);
		// The spacer is 100 raw pixels tall, not scaled by density.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MARGIN_BOTTOM);
		layoutMagin.setLayoutParams(params);
		return layoutMagin;
	}

	private void insertMenusItens(LayoutInflater inflater, ArrayList<ViewItemModel> itens) {
		for (ViewItemModel item : itens) {
			View contentItem = inflater.inflate(R.layout.view_item_left_menu, layoutItens, false);
			// Get Views
			ImageView imageIcon = (ImageView) contentItem.findViewById(R.id.view_item_left_menu_icon);
			imageIcon.setImageResource(item.getIcon());
			TextView textView = (TextView) contentItem.findViewById(R.id.view_item_left_menu_text);
			textView.setText(item.getText());
			textView.setTypeface(HelperFonts.getAppTypeFace(context));
			// Put the menu tag on the item
			contentItem.setTag(item.getTag());
			// Add Event Click
			contentItem.setOnClickListener(this);
			layoutItens.addView(contentItem);
		}
		// The spacer is appended after all items, so it ends up as the column's last child.
		layoutItens.addView(getMarginBottom());
	}

	@Override
	public void onClick(View v) {
		// Every view given this listener carries a MenusTag, so the cast holds.
		MenusTag tag = (MenusTag) v.getTag();
		switch (tag) {
		// MENUS CLICK
		case MENU_EXPLORE:
		case MENU_VIDEOS:
			// INSTAGRAM
		case INSTAGRAM_VIEW:
			// TWITTER
		case TWITTER_VIEW:
		case MENU_ACCOUNT:
			// Forwarded tags get a null second argument, and the click is ignored when no listener
			// was given.
			if (menuSelected != null)
				menuSelected.onMenuChoiced(tag, null);
			break;
		// MENU CLICK VIEWS CHILD
		case MENU_SOCIAL:
		case MENU_STORES:
		case MENU_CONTACT:
			callChildView(tag);
			break;
		default:
			break;
		}
	}

	private void removeItensChild() {
		// Removes children from the last index down to 1 and keeps index 0; counting down keeps
		// the remaining indexes stable. With four children it removes 3, 2 and 1; with one or none
		// it does nothing.
		if (layoutItens.getChildCount() > 1) {
			for (int count = layoutItens.getChildCount() - 1; count > 0; count--) {
				layoutItens.removeViewAt(count);
			}
		}
	}

	/**
	 * Each child view gets the cleared column, a fresh bottom spacer and this object as its back
	 * handler; only SocialView also gets the menu listener.
	 */
	private void callChildView(MenusTag tag) {
		switch (tag) {
		case MENU_SOCIAL:
			removeItensChild();
			new SocialView(context).showView(layoutItens, getMarginBottom(), this, menuSelected);
			break;
		case MENU_STORES:
			removeItensChild();
			new StoresView(context).showView(layoutItens, getMarginBottom(), this);
			break;
		case MENU_CONTACT:
			removeItensChild();
			new ContactView(context).showView(layoutItens, getMarginBottom(), this);
			break;
		default:
			break;

		}
	}

	@Override
	public void onBackPressed() {
		// createModels runs again, so the rebuilt items reflect the store configuration at the
		// moment of the back press.
		removeItensChild();
		insertMenusItens(context.getLayoutInflater(), createModels());
	}
}
