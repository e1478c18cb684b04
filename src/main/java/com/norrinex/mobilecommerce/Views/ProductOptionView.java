/*
 * Lets the user choose quantities for each variation of a product's single option and sends the
 * chosen ones to the cart. showView builds a one-group expandable list whose children wrap the
 * product's variations. Plus and minus clicks from the adapter arrive in onClick, which updates
 * the on-screen count and the matching model entry. The confirm button turns each variation with a
 * positive quantity into a ProductCart and posts them all, disabling the panel until a callback
 * arrives. On success the frame reference is dropped, so isShowing returns false, and the
 * activity's back action runs.
 */
package com.norrinex.mobilecommerce.Views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.norrinex.eventtracker.GlobalEventTracker;
import com.norrinex.mobilecommerce.Adapters.AdapterExpandableListView;
import com.norrinex.mobilecommerce.Dialogs.Dialogs;
import com.norrinex.mobilecommerce.Models.OptionChangeQuantity;
import com.norrinex.mobilecommerce.Models.ProductOptionModel;
import com.norrinex.mobilecommerce.R;
import com.norrinex.mobilecommerce.Resources.StoreConfig;
import com.norrinex.mobilecommerce.Utils.PlatformConnection;
import com.norrinex.platformmodels.Option;
import com.norrinex.platformmodels.Product;
import com.norrinex.platformmodels.ProductCart;
import com.norrinex.platformmodels.Variation;
import com.norrinex.platformmodels.interfaces.ConvertResponseListener;

import java.util.ArrayList;
import java.util.Locale;

public class ProductOptionView implements View.OnClickListener, ExpandableListView.OnGroupCollapseListener {

	private View viewOption;
	private ProgressBar barLoad;
	private ExpandableListView listView;
	private ArrayList<ProductOptionModel> options;
	private AdapterExpandableListView adapter;
	private FrameLayout viewContent;
	private Activity context;
	private Product product;
	private View confirm;

	public ProductOptionView(Activity context, Product product) {
		this.context = context;
		this.product = product;
	}

	public void showView(View viewContent) {
		this.viewContent = (FrameLayout) viewContent;
		viewOption = context.getLayoutInflater().inflate(R.layout.view_product_options, this.viewContent, false);
		setupView();
		setupExpandableListView();
		this.viewContent.addView(viewOption);
	}

	public boolean isShowing() {
		if (viewContent != null && viewContent.getChildCount() > 0) {
			return true;
		} else {
			return false;
		}
	}

	private void setupView() {
		listView = (ExpandableListView) viewOption.findViewById(R.id.view_product_options_expandable_list_view);
		confirm = viewOption.findViewById(R.id.view_product_options_continue_title);
		View layoutConfirm = viewOption.findViewById(R.id.view_product_options_continue_layout);
		layoutConfirm.setBackgroundColor(StoreConfig.getStoreColor(context));
		barLoad = (ProgressBar) viewOption.findViewById(R.id.view_product_options_continue_progress_bar);
		confirm.setBackgroundColor(StoreConfig.getStoreColor(context));
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmInsertItems();

			}
		});
	}

	@SuppressLint("NewApi")
	private void setupExpandableListView() {
		int width = context.getResources().getDisplayMetrics().widthPixels;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// With the screen 1080 px wide at density 2.0, the indicator spans 1010 to 1070 px,
			// that is 35 dp to 5 dp from the right edge.
			listView.setIndicatorBounds(width - GetDipsFromPixel(35), width - GetDipsFromPixel(5));
		} else {
			listView.setIndicatorBoundsRelative(width - GetDipsFromPixel(35), width - GetDipsFromPixel(5));
		}
		options = getProductOptions();
		adapter = new AdapterExpandableListView(context, options, this);
		listView.setAdapter(adapter);
		listView.setOnGroupCollapseListener(this);
		// getProductOptions always returns exactly one group, so index 0 exists.
		listView.expandGroup(0, false);
	}

	/**
	 * Multiplies by density and rounds to nearest by adding 0.5 before truncating: 35 at density
	 * 1.5 gives 53.
	 */
	private int GetDipsFromPixel(float pixels) {
		// Get the screen's density scale
		final float scale = context.getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		return (int) (pixels * scale + 0.5f);
	}

	private ArrayList<ProductOptionModel> getProductOptions() {
		ArrayList<ProductOptionModel> options = new ArrayList<ProductOptionModel>();
		ProductOptionModel option = new ProductOptionModel();
		// The product must have a named option; each child keeps its Variation for use at confirm
		// time.
		option.setName(product.getOption().getName().toUpperCase(Locale.getDefault()));
		for (Variation variation : product.getOption().getVariations()) {
			ProductOptionModel subOption = new ProductOptionModel();
			subOption.setName(variation.getValue());
			subOption.setId(variation.getId());
			subOption.setObject(variation);
			option.addChildren(subOption);
		}
		options.add(option);
		return options;
	}

	@Override
	public void onClick(View v) {
		eventChangeQuantity(v);
	}

	private void eventChangeQuantity(View v) {
		OptionChangeQuantity changeQuantity = (OptionChangeQuantity) v.getTag();
		// The row's TextView must hold a plain integer, since the count is parsed from it.
		int value = Integer.parseInt(changeQuantity.getTextViewValue().getText().toString());
		// Type 1000 increments the quantity, any other type decrements it
		if (changeQuantity.getType() == AdapterExpandableListView.TYPE_MORE) {
			value++;
		} else {
			value--;
		}
		// Counts never go below zero: decrementing from 0 gives -1, which is reset to 0.
		if (value < 0)
			value = 0;
		// The model is updated as well as the TextView, because confirmInsertItems reads
		// quantities from the model.
		options.get(changeQuantity.getParentPosition()).getChildrens().get(changeQuantity.getChildPosition()).setQuantity(value);
		changeQuantity.getTextViewValue().setText(String.valueOf(value));
	}

	@Override
	public void onGroupCollapse(int groupPosition) {
		// Notifies the adapter when a group closes, so the list is redrawn from the model.
		adapter.notifyDataSetChanged();
	}

	private void confirmInsertItems() {
		ArrayList<ProductCart> productsCart = new ArrayList<ProductCart>();
		for (ProductOptionModel option : options.get(0).getChildrens()) {
			if (option.getQuantity() > 0) {
				ProductCart productCart = new ProductCart();
				productCart.setId(product.getId());
				// Each selected variation becomes its own cart line, with the first image if any,
				// the special price when set, and an Option holding only that variation. Choosing
				// 2 of one size and 1 of another yields two lines.
				if (product.getImages().size() > 0)
					productCart.addImages(product.getImages().get(0));
				productCart.setName(product.getName());
				productCart.setPrice((product.getSpecialPrice() != null) ? product.getSpecialPrice() : product.getPrice());
				productCart.setQuantity(option.getQuantity());
				Option optionProduct = new Option();
				optionProduct.setId(product.getOption().getId());
				optionProduct.setName(product.getOption().getName());
				Variation variation = (Variation) option.getObject();
				optionProduct.addVariations(variation);
				productCart.setOption(optionProduct);
				productsCart.add(productCart);
				// Tracking fires per line before the cart request is sent.
				GlobalEventTracker.getInstance().productAddedToCart(context, productCart);
			}
		}
		if (productsCart.size() == 0) {
			Toast.makeText(context, context.getString(R.string.insert_product_cart_error), Toast.LENGTH_SHORT).show();
		} else {
			// The panel is disabled before the request; each error callback re-enables it, while
			// success leaves the screen.
			setEnable(false);
			PlatformConnection.insertProductsOnCart(context, productsCart, new ConvertResponseListener() {
				public void onConversionSuccess() {
					successInsertCart();
				}

				public void onConnectionError(String connectionError) {
					setEnable(true);
					Dialogs.connectionError(context, null);
				}

				public void onConversionError(String message) {
					setEnable(true);
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	private void setEnable(boolean enabled) {
		barLoad.setVisibility((enabled) ? View.INVISIBLE : View.VISIBLE);
		confirm.setVisibility((enabled) ? View.VISIBLE : View.INVISIBLE);
		listView.setEnabled(enabled);
		viewContent.setEnabled(enabled);
		adapter.setEnable(enabled);
	}

	private void successInsertCart() {
		Toast.makeText(context, "Produto adicionado com sucesso", Toast.LENGTH_SHORT).show();
		viewContent = null;
		context.onBackPressed();
	}
}
