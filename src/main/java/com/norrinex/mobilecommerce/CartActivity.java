/*
 * Shows the shopping cart fetched from the platform, with one row per product, quantity buttons, a
 * remove button and a total. onCreate binds the views and then calls getCart, whose success path
 * calls loadContentCart to build the rows and productsChanged, a list kept in the same order as
 * the cart's products. Row buttons carry their row index in an OptionChangeQuantity tag, so
 * onClick can adjust productsChanged and the number shown. While any quantity differs from the
 * server's, the checkout button sends those changes instead of checking out. Each successful
 * change or removal clears the layout and fetches the cart again, which rebuilds everything.
 */
package com.norrinex.mobilecommerce;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrinex.mobilecommerce.Dialogs.Dialogs;
import com.norrinex.mobilecommerce.Models.OptionChangeQuantity;
import com.norrinex.mobilecommerce.Models.StringCustomObject;
import com.norrinex.mobilecommerce.Resources.StoreConfig;
import com.norrinex.mobilecommerce.Utils.HelperActionBars;
import com.norrinex.mobilecommerce.Utils.HelperAnimations;
import com.norrinex.mobilecommerce.Utils.HelperFonts;
import com.norrinex.mobilecommerce.Utils.HelperText;
import com.norrinex.mobilecommerce.Utils.PlatformConnection;
import com.norrinex.platformmodels.Cart;
import com.norrinex.platformmodels.ProductCart;
import com.norrinex.platformmodels.ProductCartChanged;
import com.norrinex.platformmodels.interfaces.ConvertObjectListener;
import com.norrinex.platformmodels.interfaces.ConvertResponseListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CartActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Latest cart from the platform; it is null until the first fetch returns.
	 */
	private Cart cart;
	
	private LinearLayout layoutContent;
	
	private TextView textViewCheckout;
	
	/**
	 * One entry per cart product, at the same index as in cart.getProducts(). The row index stored
	 * in each button tag is used to look up the entry here. The list is rebuilt on every load.
	 */
	private ArrayList<ProductCartChanged> productsChanged;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart);
		
		setupActionBar();
		setupView();
		
		// Runs after setupView because loadContentCart writes to textViewCheckout and
		// layoutContent.
		getCart();
	}

	@SuppressLint("InflateParams")
	private void setupActionBar(){
		
		HelperActionBars.configureActionBar(CartActivity.this, getActionBar(), false, false, getResources().getString(R.string.my_cart));
		
	}
	
	/**
	 * A null cart and both error callbacks show a connection-error dialog whose handler calls
	 * getCart again, so the screen keeps retrying until a cart arrives.
	 */
	private void getCart(){
		PlatformConnection.getCart(CartActivity.this, new ConvertObjectListener() {
			
			@Override
			public void onConversionSuccess(Object object) {
				cart = (Cart)object;
				
				if (cart == null){
					Dialogs.connectionError(CartActivity.this, new Handler(Looper.getMainLooper()){
						@Override
						public void handleMessage(Message msg) {
							getCart();
							super.handleMessage(msg);
						}
					});
				}else{
					loadContentCart();
				}

			}
			
			@Override
			public void onConversionError(String message) {
				
				Dialogs.connectionError(CartActivity.this, new Handler(Looper.getMainLooper()){
					@Override
					public void handleMessage(Message msg) {
						getCart();
						super.handleMessage(msg);
					}
				});
				
				
			}

			@Override
			public void onConnectionError(String message) {
				
				Dialogs.connectionError(CartActivity.this, new Handler(Looper.getMainLooper()){
					@Override
					public void handleMessage(Message msg) {
						getCart();
						super.handleMessage(msg);
					}
				});
				
			}
		});
	}
	
	/**
	 * Only the checkout button and the content container are bound here; product rows are inflated
	 * later, once the cart is known.
	 */
	private void setupView(){
		
		textViewCheckout = (TextView) findViewById(R.id.activity_cart_checkout_button);
		
		textViewCheckout.setTypeface(HelperFonts.getAppTypeFace(CartActivity.this));
		
		textViewCheckout.setBackgroundColor(StoreConfig.getStoreColor(CartActivity.this));
		
		textViewCheckout.setOnClickListener(CartActivity.this);
		
		layoutContent = (LinearLayout) findViewById(R.id.activity_cart_layout_content);
		
		
	}
	
	/**
	 * Rows are added to layoutContent without clearing it first, so every reload path calls
	 * removeAllViews before getCart.
	 */
	private void loadContentCart(){
		
		// A rebuilt cart has no pending edits, so the button goes back to its plain checkout
		// label.
		textViewCheckout.setText(R.string.checkout);
		
		productsChanged = new ArrayList<ProductCartChanged>();
		
		for (ProductCart product : cart.getProducts()){
			
			ProductCartChanged productChanged = ProductCartChanged.setInstance(product);
			
			productsChanged.add(productChanged);

		}
		
		// Running total, in currency units, of each price times its quantity.
		double subTotalValue = 0;
		
		for (int i =0; i<cart.getProducts().size();i++){
			
			ProductCart product = cart.getProducts().get(i);
			
			View contenView = getLayoutInflater().inflate(R.layout.view_cart_item, layoutContent,false);
			
			TextView textViewProductTitle = (TextView)contenView.findViewById(R.id.view_cart_item_product_name);
			TextView textViewProductInformation = (TextView)contenView.findViewById(R.id.view_cart_item_product_information);
			
			TextView textViewProductQuantityTitle = (TextView)contenView.findViewById(R.id.view_cart_item_product_quantity_title);
			TextView textViewProductRemoveTitle = (TextView)contenView.findViewById(R.id.view_cart_item_product_remove_title);
			
			TextView textViewProductSubTotal = (TextView)contenView.findViewById(R.id.view_cart_item_product_subtotal);
			TextView textViewProductQuantityTotal = (TextView)contenView.findViewById(R.id.view_cart_item_product_quantity_number);
			
			textViewProductTitle.setTypeface(HelperFonts.getAppTypeFace(CartActivity.this));
			textViewProductInformation.setTypeface(HelperFonts.getAppTypeFace(CartActivity.this));
			
			textViewProductQuantityTitle.setTypeface(HelperFonts.getAppTypeFace(CartActivity.this));
			textViewProductRemoveTitle.setTypeface(HelperFonts.getAppTypeFace(CartActivity.this));
			
			textViewProductSubTotal.setTypeface(HelperFonts.getAppTypeFace(CartActivity.this));
			textViewProductQuantityTotal.setTypeface(HelperFonts.getAppTypeFace(CartActivity.this));
			
			ImageView imageView = (ImageView) contenView.findViewById(R.id.view_cart_item_product_image);
			
			// Uses the first product image. Without one, the bundled placeholder is decoded with
			// inSampleSize 2, which halves its width and height.
			if (product.getImages().size() > 0)
			{
				ImageLoader.getInstance().displayImage(product.getImages().get(0), imageView);
			}
			else
			{
				 BitmapFactory.Options options = new BitmapFactory.Options();
			        options.inSampleSize = 2;
			        Bitmap defaultImage = BitmapFactory.decodeResource(getResources(), 
			                R.drawable.no_image, options);
			        
				imageView.setImageBitmap(defaultImage);
			}

			
            View buttonAdd = contenView.findViewById(R.id.view_cart_item_product_button_add);
            View buttonSub = contenView.findViewById(R.id.view_cart_item_product_button_sub);
            
            View buttonDiscart = contenView.findViewById(R.id.view_cart_item_product_button_discard);
            
            buttonAdd.setOnClickListener(CartActivity.this);
            buttonSub.setOnClickListener(CartActivity.this);
            
            buttonDiscart.setOnClickListener(CartActivity.this);
            
            // 1000 = add, 1001 = subtract, 1002 = discard
            buttonAdd.setTag(new OptionChangeQuantity(1000, textViewProductQuantityTotal, i, 0));
            buttonSub.setTag(new OptionChangeQuantity(1001, textViewProductQuantityTotal, i, 0));
            
            // Discarding does not change a quantity, so this tag carries no text view.
            buttonDiscart.setTag(new OptionChangeQuantity(1002, null, i, 0));
			
			
			textViewProductQuantityTotal.setText(String.valueOf(product.getQuantity()));
			
			textViewProductTitle.setText(product.getName());
			
			ArrayList<StringCustomObject> stringCustom = new ArrayList<StringCustomObject>();
			
			stringCustom.add(new StringCustomObject(getString(R.string.model), getResources().getColor(R.color.COLOR_FONT_LIGHT_GRAY)));
			stringCustom.add(new StringCustomObject(product.getName(), getResources().getColor(R.color.COLOR_FONT_DARK_GRAY)));
			
			stringCustom.add(new StringCustomObject(getString(R.string.product_value), getResources().getColor(R.color.COLOR_FONT_LIGHT_GRAY)));
			stringCustom.add(new StringCustomObject(product.getPrice(), getResources().getColor(R.color.COLOR_FONT_DARK_GRAY)));
			
			double valueProduct = 0;
			
			// strip the currency symbol (before or after the number) and the thousands dots before parsing the price
			if (product.getPrice().contains(PlatformConnection.getPlatformCurrency(CartActivity.this))){
				
				// The regex drops only the dots that have a comma somewhere after them, so
				// "1.234,56" becomes "1234,56" and then "1234.56". The currency text and spaces
				// are then removed. Text that still does not parse throws NumberFormatException
				// out of this method.
				valueProduct = Double.parseDouble(product.getPrice().replaceAll("\\.(?=.*,)", "").replace(",", ".").replace(PlatformConnection.getPlatformCurrency(CartActivity.this), "").replace(" ", "").replace("R$", ""));
				
			}else{
				
				// Used when the price has no currency symbol; the same thousands and decimal
				// handling applies.
				valueProduct = Double.parseDouble(product.getPrice().replaceAll("\\.(?=.*,)", "").replace(",", "."));

			}
			
			
			
			stringCustom.add(new StringCustomObject(getString(R.string.product_path), getResources().getColor(R.color.COLOR_FONT_LIGHT_GRAY)));
			// The line total is the unit price times the quantity, for example 10.0 × 2 = 20.0.
			stringCustom.add(new StringCustomObject(HelperText.convertonMoneyValue(PlatformConnection.getPlatformCurrency(CartActivity.this), valueProduct * product.getQuantity()), getResources().getColor(R.color.COLOR_FONT_DARK_GRAY)));
			
			textViewProductInformation.append(HelperFonts.getCustomString(stringCustom));
			
			// The sum is added up before this row's subtotal is written, so each row shows the
			// total up to and including itself. With rows of 20.0 and 5.0, the second row shows
			// 25.0.
			subTotalValue +=  product.getQuantity() * valueProduct;
			
			ArrayList<StringCustomObject> stringCustomtotal = new ArrayList<StringCustomObject>();
			
			stringCustomtotal.add(new StringCustomObject(getString(R.string.subtotal), getResources().getColor(R.color.COLOR_FONT_LIGHT_GRAY)));
			stringCustomtotal.add(new StringCustomObject(HelperText.convertonMoneyValue(PlatformConnection.getPlatformCurrency(CartActivity.this), subTotalValue), getResources().getColor(R.color.COLOR_FONT_DARK_GRAY)));
			
			textViewProductSubTotal.append(HelperFonts.getCustomString(stringCustomtotal));
			
			layoutContent.addView(contenView);

		}
		
		// After the loop, subTotalValue holds the whole cart, and that sum is shown as the total.
		if(cart.getProducts().size() > 0){
			
			View contenView = getLayoutInflater().inflate(R.layout.view_cart_total, layoutContent,false);
			TextView textViewTotal = (TextView) contenView.findViewById(R.id.view_cart_total_text);
			
			textViewTotal.setTypeface(HelperFonts.getAppTypeFace(CartActivity.this));
			
			ArrayList<StringCustomObject> stringCustomtotal = new ArrayList<StringCustomObject>();
			
			stringCustomtotal.add(new StringCustomObject(getString(R.string.total), getResources().getColor(R.color.COLOR_FONT_LIGHT_GRAY)));
			stringCustomtotal.add(new StringCustomObject(HelperText.convertonMoneyValue(PlatformConnection.getPlatformCurrency(CartActivity.this), subTotalValue), getResources().getColor(R.color.COLOR_FONT_DARK_GRAY)));
			
			textViewTotal.append(HelperFonts.getCustomString(stringCustomtotal));
			
			
			layoutContent.addView(contenView);
			
		}else{
			
			// For an empty cart, a centred message replaces the total.
			View contenView = getLayoutInflater().inflate(R.layout.view_cart_total, layoutContent,false);
			TextView textViewTotal = (TextView) contenView.findViewById(R.id.view_cart_total_text);
			
			textViewTotal.setTypeface(HelperFonts.getAppTypeFace(CartActivity.this));
			
			ArrayList<StringCustomObject> stringCustomtotal = new ArrayList<StringCustomObject>();
			
			stringCustomtotal.add(new StringCustomObject(getResources().getString(R.string.empty_products), getResources().getColor(R.color.COLOR_FONT_LIGHT_GRAY)));
			
			textViewTotal.append(HelperFonts.getCustomString(stringCustomtotal));
			
			textViewTotal.setGravity(Gravity.CENTER_HORIZONTAL);
			
			layoutContent.addView(contenView);
			
			layoutContent.setGravity(Gravity.CENTER);
			
			// INVISIBLE hides the checkout bar but keeps its space in the layout.
			findViewById(R.id.activity_cart_checkout_button_layout).setVisibility(View.INVISIBLE);

		}
	
		// The loading overlay is removed 2000 ms after the content is built, whatever the outcome.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

		    @Override
		    public void run() {
		    	
		    	HelperAnimations.removeLoadScreen(findViewById(R.id.activity_cart_content), R.id.activity_cart_load_layout);

		    }
		}, 2000);
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
    	// Called after super.onBackPressed so that this exit animation replaces the default one.
    	overridePendingTransition(R.anim.fade_in, R.anim.slide_top_to_out);
	};
	
	@Override
	public void onClick(View v) {
		
		// The checkout button is matched by identity. Every other view registered with this
		// listener is a row button whose tag is an OptionChangeQuantity.
		if (v == textViewCheckout){
			
			// Pending quantity edits must be sent first. Checkout is only reached once nothing
			// differs from the server.
			if (needUpdate()){
				
				updateProducts();
				
			}else{

				checkOut();
				
			}
			
		}else{
			
			changeProduct(v);
			
		}
		
		
	}
	
	private void changeProduct(View v){
		
		OptionChangeQuantity optionChangeQuantity = (OptionChangeQuantity)v.getTag();

		// Codes 1000 and 1001 both go to changeQuantity, which tells add from subtract itself;
		// 1002 removes the row's product.
		switch (optionChangeQuantity.getType()){
		case 1000: 
				changeQuantity(optionChangeQuantity);
			break;
		case 1001:
				changeQuantity(optionChangeQuantity);
			break;
		case 1002:
				discartItem(optionChangeQuantity.getParentPosition());
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * position indexes cart.getProducts() and is the row index taken from the tag. The delete runs
	 * only from the confirmation handler. Its error dialogs have handlers that do nothing further,
	 * so a failed delete is not retried.
	 */
	private void discartItem(final int position){
		
		Dialogs.createDialogWithTitleAndOptions(CartActivity.this, getString(R.string.confirm_discart) + " " +  cart.getProducts().get(position).getName() ,getString( R.string.confirm_discart_yes), getString(R.string.confirm_discart_no), new Handler(getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				
				PlatformConnection.deleteProductFromCart(CartActivity.this, cart.getProducts().get(position), new ConvertResponseListener() {

					@Override
					public void onConversionSuccess() {
						// The clear and the reload are posted to the view, so the UI is rebuilt on
						// the main thread.
						layoutContent.post(new Runnable() {
					        @Override
					        public void run() {
					        		layoutContent.removeAllViews();
					        		getCart();
					        }
					    });
					}
					
					@Override
					public void onConversionError(String message) {
						
						Dialogs.connectionError(CartActivity.this, new Handler(Looper.getMainLooper()){
		        			@Override
		        			public void handleMessage(Message msg) {
		        				
		        				super.handleMessage(msg);
		        			}
		        		});
						
					}

					@Override
					public void onConnectionError(String message) {
						Dialogs.connectionError(CartActivity.this, new Handler(Looper.getMainLooper()){
		        			@Override
		        			public void handleMessage(Message msg) {
		        				
		        				super.handleMessage(msg);
		        			}
		        		});
						
					}
				});
				

				super.handleMessage(msg);
			}
			
		});
		
	}
	
	/**
	 * The current value is read back from the row's quantity TextView rather than from the model.
	 * It is raised or lowered by one and clamped at 0: from "0", subtracting gives -1, which is
	 * clamped back to 0. The result is stored in productsChanged and shown before the button label
	 * is refreshed.
	 */
	private void changeQuantity(OptionChangeQuantity optionChangeQuantity){
		
		int value = Integer.parseInt(optionChangeQuantity.getTextViewValue().getText().toString());

		if (optionChangeQuantity.getType() == 1000){
			value++;
		}else if (optionChangeQuantity.getType() == 1001){
			value--;
		}

		value = value < 0 ? 0 : value;
		
		productsChanged.get(optionChangeQuantity.getParentPosition()).setNewQuantity(value);
		
		optionChangeQuantity.getTextViewValue().setText(String.valueOf(value));

		updateButton();

	}
	
	/**
	 * A new quantity of -1 counts as unchanged; any other value that differs from the loaded
	 * quantity means there are edits to send.
	 */
	private boolean needUpdate(){
		
		boolean result=false;

		for (ProductCartChanged productCart : productsChanged){
			if (productCart.getQuantity() != productCart.getNewQuantity() && productCart.getNewQuantity() != -1){
				result= true;
				break;
			}
		}
		
		return result;
	}
	
	private void updateButton(){
		
		// Called after each quantity edit, so the label shows whether tapping will send updates or
		// check out.
		textViewCheckout.setText(needUpdate() ? R.string.checkout_update : R.string.checkout);
		
	}
	
	/**
	 * Sends only the entries that needUpdate would count as changed. On success, the cart is
	 * cleared and fetched again, which also resets productsChanged. A conversion error shows the
	 * server message in a toast and leaves the local edits in place. A connection error shows a
	 * dialog that does not retry.
	 */
	private void updateProducts(){
		
		ArrayList<ProductCartChanged> productsToUpdate = new ArrayList<ProductCartChanged>();
		
		for (ProductCartChanged productCart : productsChanged){
			if (productCart.getQuantity() != productCart.getNewQuantity() && productCart.getNewQuantity() != -1){
				productsToUpdate.add(productCart);
			}
		}
		
		PlatformConnection.updateProductsOnCart(CartActivity.this, productsToUpdate, new ConvertResponseListener() {
			
			@Override
			public void onConversionSuccess() {
				
					layoutContent.post(new Runnable() 				{
				        @Override
				        public void run() {
				        	layoutContent.removeAllViews();
				        	getCart();
				        }
				    });
			}
			
			@Override
			public void onConversionError(String message) {
				Toast.makeText(CartActivity.this, message, Toast.LENGTH_SHORT).show();
				
			}

			@Override
			public void onConnectionError(String message) {
				Dialogs.connectionError(CartActivity.this, new Handler(Looper.getMainLooper()){
        			@Override
        			public void handleMessage(Message msg) {
        				
        				super.handleMessage(msg);
        			}
        		});
				
			}
		});
		
	}
	
    
    /**
     * The checkout flow itself is delegated to HelperAnimations.callCheckout.
     */
    private void checkOut(){
    	
    	HelperAnimations.callCheckout(CartActivity.this);
    	
    }
	
	
}
