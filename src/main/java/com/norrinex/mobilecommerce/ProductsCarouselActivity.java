/*
 * Shows a swipeable carousel of products, one ProductFragment per page, over a shared bar with the
 * price, options, description and add-to-cart controls. The product list, start index, page number
 * and category arrive as Intent extras. More products are fetched page by page through
 * PlatformConnection as the user nears the end of the list. The pager adapter, the fragments' tap,
 * scroll and full-load callbacks, and the fade helpers all read and change the same activity
 * fields: products, currentProduct, currentIndex, variationSelected and maxRequest. The overlays
 * and the thumbnail strip are rebuilt for each product.
 */
package com.norrinex.mobilecommerce;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norrinex.eventtracker.GlobalEventTracker;
import com.norrinex.mobilecommerce.Dialogs.Dialogs;
import com.norrinex.mobilecommerce.Fragments.ProductFragment;
import com.norrinex.mobilecommerce.Resources.StoreConfig;
import com.norrinex.mobilecommerce.Utils.HelperActionBars;
import com.norrinex.mobilecommerce.Utils.HelperAnimations;
import com.norrinex.mobilecommerce.Utils.HelperFonts;
import com.norrinex.mobilecommerce.Utils.PlatformConnection;
import com.norrinex.mobilecommerce.ViewCustom.ObservableScrollView;
import com.norrinex.platformmodels.Category;
import com.norrinex.platformmodels.Option;
import com.norrinex.platformmodels.Product;
import com.norrinex.platformmodels.ProductCart;
import com.norrinex.platformmodels.Variation;
import com.norrinex.platformmodels.interfaces.ConvertListObjectListener;
import com.norrinex.platformmodels.interfaces.ConvertResponseListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

public class ProductsCarouselActivity extends FragmentActivity implements ProductFragment.ImageTap, ProductFragment.ImageScroll, ConvertListObjectListener, ProductFragment.ProductFullLoad {
    /**
     * Número de items restantes para que decida realizar uma nova requisição
     */
    private static final int NUMBER_OF_ITEMS_REMAIN_TO_START_REQUEST = 5;
    /**
     * Tamanho da borda
     */
    private static final int BORDER_SIZE = 2;
    /**
     * Tamanho da fonte a ser exibido nas opcões
     */
    private static final int FONT_SIZE = 24;
    /**
     * Tempo para insercao na handler
     */
    private static final int DELAY_TIME = 400;
    /**
     * Duration in milliseconds applied to every fade, overriding whatever duration the fade_in and
     * fade_out resources declare.
     */
    private static final int ANIMATION_TIME = 300;
    /**
     * Reused as a pixel spacing in several places: side margins of the thumbnail scroll view,
     * height of the spacer views, padding of option labels, and subtracted twice from
     * layoutProductItemsSize to size thumbnails and option cells.
     */
    private static final int MARGIN_SCROLL_VIEW = 20;
    /**
     * The pager's listener is the adapter itself, so page changes drive updateProductsInformation
     * and paging.
     */
    private ViewPager viewPager;
    private ProductPagerAdapter productPageAdapter;
    /**
     * Backing list for the pager adapter, shared with it by reference. It grows as pages arrive,
     * and entries are swapped in place when a fragment reports a fully loaded product.
     */
    private ArrayList<Product> products;
    /**
     * Its id decides which PlatformConnection query requestNewProducts uses, and its name is the
     * search text for one of them.
     */
    private Category category;
    /**
     * Product whose details fill the bottom bar. Its getOption() being null is the "still loading"
     * state checked by the three action buttons.
     */
    private Product currentProduct;
    //---------------------------------------------------
    //  VIEWS
    //---------------------------------------------------
    private TextView textTitle;
    /**
     * Hidden while an overlay is open or the chrome is toggled off, and shown again when the
     * overlay closes.
     */
    private View priceContainerView;
    private TextView productPrice;
    /**
     * Bottom bar whose height is recomputed in setupViewProductInfo. Its isShown() state is what
     * onImageTap and onPageSelected toggle.
     */
    private LinearLayout layoutProductItems;
    private TextView productInfoContainerClose;
    private TextView productOptionContainerClose;
    private TextView productInfoContainerText;
    private LinearLayout productOptionContainerItems;
    private TextView productOptionContainerItemsTitle;
    /**
     * The three buttons refuse to act and show a loading toast until currentProduct has an option.
     */
    private View productOptionButton;
    private View productInfoButton;
    private View productCartButton;
    /**
     * Arrows are shown or hidden by the pager index: left is hidden on index 0, right is hidden on
     * index maxRequest - 1.
     */
    private View leftArrow;
    private View rightArrow;
    private View downArrow;
    /**
     * Visible exactly while currentProduct.getOption() is null, as set in
     * updateProductsInformation.
     */
    private ProgressBar progressBarProductInformation;
    /**
     * HANDLER PARA INSERÇÕES DE OPCOES
     */
    private Handler insertOptionsHandler = new Handler(Looper.getMainLooper());
    /**
     * Rolagem da imagem da thumb
     */
    private ObservableScrollView scrollViewThumbs;
    /**
     * layout usado para armazenar as imagens em formato de thumb para ser escolhida para o detalhe
     */
    private LinearLayout linearLayoutThumbs;
    /**
     * HANDLER PARA INSERÇÕES DE IMAGENS NA THUMB
     */
    private Handler insertImageHandler = new Handler(Looper.getMainLooper());
    /**
     * CONTROL COM QUANTIDADE DE REQUISIÇÕES.
     */
    private int maxRequest;
    /**
     * Página atual para requisição
     */
    private int page;
    /**
     * Position the activity was opened at, read once from the "index" extra. Used for the first
     * title and the first selected page.
     */
    private int indexInitial;
    private View productInfoContainer;
    private View productOptionContainer;
    /**
     * True only when the start index is non-zero. It lets the pager's first onPageSelected, fired
     * by setCurrentItem(indexInitial), skip a second updateProductsInformation for the page
     * setupView already filled.
     */
    private boolean isToInitialComponents;
    private TextView productOptionIcon;
    /**
     * Null until the user taps an option cell. It is cleared on every product change and after a
     * successful cart insert, so each add needs a fresh choice.
     */
    private Variation variationSelected;
    /**
     * Side length in pixels of one bottom-bar slot, computed in setupViewProductInfo. Thumbnails
     * and option cells are this size minus 2 * MARGIN_SCROLL_VIEW.
     */
    private int layoutProductItemsSize;
    /**
     * Index of the page last filled in by onPageSelected. onProductFullLoad compares against it to
     * decide whether the screen must refresh.
     */
    private int currentIndex;
    /**
     * Utilizando para controlar se está realizando alguma requisição para não requisitar duas vezes
     */
    private boolean canLoad;

    /**
     * Reads the product list, start index, page, and category from the Intent extras, then builds
     * the action bar and views. getExtras() is dereferenced directly, so the Intent must carry
     * these extras.
     */
    @SuppressWarnings({"unchecked"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to come before setContentView, or the framework throws. The overlay
        // mode lets content sit under the action bar that showOrHideItems fades in and out.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_products_carousel);

        // The list is stored under the key Product.class.toString(), and the category under
        // Category.class.toString(). The starting activity must use the same keys.
        products = (ArrayList<Product>) getIntent().getExtras().getSerializable(Product.class.toString());
        currentIndex = indexInitial = getIntent().getExtras().getInt("index");
        page = getIntent().getExtras().getInt("page");
        category = (Category) getIntent().getExtras().getSerializable(Category.class.toString());
        // Set before setupView, because the view setup path reads currentProduct through
        // updateProductsInformation.
        currentProduct = products.get(currentIndex);

        setActionBar();
        setupView();
    }

    /**
     * Keeps the title TextView returned by the helper so updateProductsInformation can retitle it
     * on each page change.
     */
    private void setActionBar() {
        textTitle = HelperActionBars.configureActionBar(this, getActionBar(), false, true, products.get(indexInitial).getName().toUpperCase(Locale.getDefault()));
    }

    /**
     * Order matters here: setupViewProductInfo must find every view before the adapter and
     * updateProductsInformation touch them. canLoad starts true so the first near-end swipe may
     * request a page.
     */
    private void setupView() {
        canLoad = true;
        setupViewProductInfo();
        productPageAdapter = new ProductPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.activity_products_caroucel_view_pager);
        viewPager.setAdapter(productPageAdapter);
        viewPager.setOnPageChangeListener(productPageAdapter);
        // The flag is only needed for a non-zero index. For index 0, setCurrentItem targets the
        // page the pager is already on.
        if (indexInitial != 0) isToInitialComponents = true;
        viewPager.setCurrentItem(indexInitial);
        // Fills price, title, options and thumbnails for the start page directly rather than
        // waiting for a pager callback.
        updateProductsInformation(indexInitial);
    }

    /**
     * Finds and sizes the bottom-bar views, applies the app font, and wires every click and touch
     * handler. All four info views toggle the description overlay, and the three action buttons
     * are gated on the product being loaded.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupViewProductInfo() {
        progressBarProductInformation = (ProgressBar) findViewById(R.id.activity_products_caroucel_information_progress_bar);
        layoutProductItems = (LinearLayout) findViewById(R.id.activity_products_caroucel_information);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) layoutProductItems.getLayoutParams();
        // Slot size is the screen width split evenly across the bar's children, e.g. 1080 px / 4
        // children = 270 px.
        layoutProductItemsSize = getResources().getDisplayMetrics().widthPixels / layoutProductItems.getChildCount();
        // The slot size never drops below the height the layout declares. With a declared height
        // of 300 and a computed 270, the bar becomes 300 px tall.
        layoutProductItemsSize = layoutProductItemsSize < layoutParams.height ? layoutParams.height : layoutProductItemsSize;
        layoutParams.height = layoutProductItemsSize;
        layoutProductItems.setLayoutParams(layoutParams);
        scrollViewThumbs = (ObservableScrollView) findViewById(R.id.activity_products_caroucel_thumbs_scroll);
        FrameLayout.LayoutParams layoutParamsScrollView = (FrameLayout.LayoutParams) scrollViewThumbs.getLayoutParams();
        layoutParamsScrollView.setMargins(MARGIN_SCROLL_VIEW, 0, MARGIN_SCROLL_VIEW, 0);
        scrollViewThumbs.setLayoutParams(layoutParamsScrollView);
        //noinspection ClickableViewAccessibility
        scrollViewThumbs.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        linearLayoutThumbs = (LinearLayout) findViewById(R.id.activity_products_caroucel_thumbs_layout);
        priceContainerView = findViewById(R.id.activity_labellamafia_product_price_container);
        productPrice = (TextView) findViewById(R.id.activity_products_caroucel_product_price);
        productPrice.setTypeface(HelperFonts.getAppTypeFace(this));
        productOptionIcon = (TextView) findViewById(R.id.activity_products_caroucel_option_icon);
        productOptionIcon.setTypeface(HelperFonts.getAppTypeFace(this), Typeface.BOLD);
        TextView productOption = (TextView) findViewById(R.id.activity_products_caroucel_option);
        productOption.setTypeface(HelperFonts.getAppTypeFace(this), Typeface.BOLD);
        TextView productInfoIcon = (TextView) findViewById(R.id.activity_products_caroucel_info_icon);
        productInfoIcon.setTypeface(HelperFonts.getAppTypeFace(this), Typeface.BOLD_ITALIC);
        TextView productInfo = (TextView) findViewById(R.id.activity_products_caroucel_info);
        productInfo.setTypeface(HelperFonts.getAppTypeFace(this), Typeface.BOLD);
        TextView productAddCart = (TextView) findViewById(R.id.activity_products_caroucel_add_cart);
        productAddCart.setTypeface(HelperFonts.getAppTypeFace(this), Typeface.BOLD);

        productInfoContainer = findViewById(R.id.activity_products_caroucel_information_container);
        // The container, its text, its inner linear view and the close label all call the same
        // toggle. Tapping anywhere on the open overlay closes it, because isShown() is then true.
        productInfoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProductInfo(!productInfoContainer.isShown());
            }
        });
        productInfoContainerClose = (TextView) findViewById(R.id.activity_products_caroucel_information_container_close);
        productInfoContainerText = (TextView) findViewById(R.id.activity_products_caroucel_information_container_text);
        productInfoContainerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProductInfo(!productInfoContainer.isShown());
            }
        });
        findViewById(R.id.activity_products_caroucel_information_container_linear_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProductInfo(!productInfoContainer.isShown());
            }
        });
        productInfoContainerClose.setTypeface(HelperFonts.getAppTypeFace(this));
        productInfoContainerClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProductInfo(!productInfoContainer.isShown());
            }
        });
        productInfoContainerText.setTypeface(HelperFonts.getAppTypeFace(this));
        productOptionContainer = findViewById(R.id.activity_products_caroucel_option_container);
        //noinspection ClickableViewAccessibility
        productOptionContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        productOptionContainerClose = (TextView) findViewById(R.id.activity_products_caroucel_information_option_close);
        productOptionContainerClose.setTypeface(HelperFonts.getAppTypeFace(this));
        productOptionContainerClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProductOption(!productOptionContainer.isShown());
            }
        });
        productOptionContainerItemsTitle = (TextView) findViewById(R.id.activity_products_caroucel_option_container_layout_title);
        productOptionContainerItemsTitle.setTypeface(HelperFonts.getAppTypeFace(this));
        productOptionContainerItems = (LinearLayout) findViewById(R.id.activity_products_caroucel_option_container_layout);

        productInfoButton = findViewById(R.id.activity_products_caroucel_info_view_button);
        productOptionButton = findViewById(R.id.activity_products_caroucel_option_view_button);
        productCartButton = findViewById(R.id.activity_products_caroucel_cart_view_button);

        // A null option marks a product whose full data hasn't arrived through onProductFullLoad
        // yet, so the button shows a loading toast instead.
        productInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentProduct.getOption() == null)
                    showToastIsLoadingProduct();
                else
                    showProductInfo(!productInfoContainer.isShown());
            }
        });
        productOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentProduct.getOption() == null)
                    showToastIsLoadingProduct();
                else
                    showProductOption(!productOptionContainer.isShown());
            }
        });
        productCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentProduct.getOption() == null)
                    showToastIsLoadingProduct();
                else
                    insertProductOnCart();
            }
        });
        // The arrows are just indicators here; their visibility is set by index in
        // updateProductsInformation and the fade helpers.
        leftArrow = findViewById(R.id.activity_products_caroucel_left_arrow);
        rightArrow = findViewById(R.id.activity_products_caroucel_right_arrow);
        downArrow = findViewById(R.id.activity_products_caroucel_down_arrow);
    }

    /**
     * Sends currentProduct to the cart as a one-item list with quantity 1 and only the chosen
     * variation. It relies on currentProduct.getOption() being non-null, which the cart button
     * checks before calling.
     */
    private void insertProductOnCart() {
        // Without a selected variation nothing is sent; the user gets an error toast and must pick
        // an option first.
        if (variationSelected == null) {
            Toast.makeText(this, R.string.error_products_add_cart, Toast.LENGTH_LONG).show();
            return;
        }
        // The add-to-cart event is tracked before the request is made, so it is recorded even if
        // the request later fails.
        GlobalEventTracker.getInstance().productAddedToCart(this, currentProduct);
        ArrayList<ProductCart> productCarts = new ArrayList<ProductCart>();
        ProductCart productCart = new ProductCart();
        productCart.setId(currentProduct.getId());
        // Only the first image goes into the cart entry. The size check avoids get(0) on a product
        // with no images.
        if (currentProduct.getImages().size() > 0) productCart.addImages(currentProduct.getImages().get(0));
        productCart.setName(currentProduct.getName());
        // The special price wins whenever it is non-null; otherwise the regular price is used.
        productCart.setPrice(currentProduct.getSpecialPrice() != null ? currentProduct.getSpecialPrice() : currentProduct.getPrice());
        productCart.setQuantity(1);
        // A new Option carries the product option's id and name but only the selected variation,
        // not the whole variation list.
        Option optionProduct = new Option();
        optionProduct.setId(currentProduct.getOption().getId());
        optionProduct.setName(currentProduct.getOption().getName());
        optionProduct.addVariations(variationSelected);
        productCart.setOption(optionProduct);
        productCarts.add(productCart);
        // The result arrives asynchronously. Both the connection failure and the conversion
        // failure show the same error dialog with no retry handler.
        PlatformConnection.insertProductsOnCart(ProductsCarouselActivity.this, productCarts, new ConvertResponseListener() {
            @Override
            public void onConnectionError(String msgError) {
                Dialogs.connectionError(ProductsCarouselActivity.this, null);
            }

            @Override
            public void onConversionSuccess() {
                productInsertSuccess();
            }

            @Override
            public void onConversionError(String msgError) {
                Dialogs.connectionError(ProductsCarouselActivity.this, null);
            }
        });
    }

    /**
     * After a successful insert, shows a toast and resets the option label and selection, so a
     * second add requires choosing an option again.
     */
    private void productInsertSuccess() {
        Toast.makeText(ProductsCarouselActivity.this, R.string.success_products_add_cart, Toast.LENGTH_LONG).show();
        productOptionIcon.setText(R.string.products_option_icon);
        variationSelected = null;
    }

    private void showToastIsLoadingProduct() {
        Toast.makeText(ProductsCarouselActivity.this, R.string.products_is_loading, Toast.LENGTH_SHORT).show();
    }

    /**
     * Makes products[index] current and refreshes everything that depends on it: tracking, price
     * text, progress bar, arrows, title, description, option cells and thumbnails. The option and
     * thumbnail views are rebuilt asynchronously after DELAY_TIME.
     */
    private void updateProductsInformation(int index) {
        currentProduct = products.get(index);
        GlobalEventTracker.getInstance().productView(ProductsCarouselActivity.this, currentProduct);
        productPrice.setTextColor(StoreConfig.getStoreColor(ProductsCarouselActivity.this));
        // The price text follows a cascade. A null option shows loading; an option with a null or
        // empty variation list shows unavailable; otherwise currency plus the special price if
        // set, else currency plus the regular price.
        if (currentProduct.getOption() == null) productPrice.setText(getString(R.string.product_loading));
        else if (currentProduct.getOption() != null && (currentProduct.getOption().getVariations() == null || currentProduct.getOption().getVariations().size() == 0))
            productPrice.setText(getString(R.string.unvailable_product));
        else if (currentProduct.getSpecialPrice() != null) {
            productPrice.setText(PlatformConnection.getPlatformCurrency(this) + " " + currentProduct.getSpecialPrice());
        } else
            productPrice.setText(PlatformConnection.getPlatformCurrency(this) + " " + currentProduct.getPrice());

        progressBarProductInformation.setVisibility(currentProduct.getOption() == null ? View.VISIBLE : View.INVISIBLE);
        leftArrow.setVisibility(index == 0 ? View.GONE : View.VISIBLE);
        // While maxRequest is still 0 the comparison is against -1, so the right arrow stays
        // visible on every page. That lasts until an empty page response sets maxRequest to the
        // final list size.
        rightArrow.setVisibility(index == (maxRequest - 1) ? View.GONE : View.VISIBLE);
        downArrow.setVisibility(View.VISIBLE);
        // Cancels option and thumbnail insertions still waiting on their delay from a previous
        // call, so those delayed runs don't add to the views being rebuilt for this product.
        insertImageHandler.removeCallbacksAndMessages(null);
        insertOptionsHandler.removeCallbacksAndMessages(null);
        // A page change always discards the previous choice, restoring the default option label
        // and clearing variationSelected.
        productOptionIcon.setText(R.string.products_option_icon);
        variationSelected = null;
        textTitle.setText(currentProduct.getName().toUpperCase(Locale.getDefault()));
        if (currentProduct.getDescription() != null)
            productInfoContainerText.setText(currentProduct.getDescription());
        else
            productInfoContainerText.setText(R.string.product_without_description);

        // Clears the option cells on the next UI pass, then rebuilds them after DELAY_TIME. The
        // delayed runnable reads currentProduct when it runs, not when it was posted.
        productOptionContainerItems.post(new Runnable() {
            @Override
            public void run() {
                productOptionContainerItems.removeAllViews();
                insertOptionsHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // No cells are built when the product has no option or no variations yet;
                        // the overlay is left empty.
                        if (currentProduct.getOption() != null && currentProduct.getOption().getVariations() != null)
                            for (Variation variation : currentProduct.getOption().getVariations()) {
                                FrameLayout frameLayoutParent = new FrameLayout(ProductsCarouselActivity.this);
                                // Each option cell fills the width and is slot size minus 40 px
                                // tall, e.g. 270 - 40 = 230 px.
                                FrameLayout.LayoutParams layoutParamsParent = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, layoutProductItemsSize - MARGIN_SCROLL_VIEW * 2);
                                frameLayoutParent.setLayoutParams(layoutParamsParent);
                                // The Variation rides on the view's tag so the shared click
                                // handler knows which one was tapped.
                                frameLayoutParent.setTag(variation);
                                frameLayoutParent.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        choicedProductOption((Variation) v.getTag());
                                    }
                                });

                                // Four white strips BORDER_SIZE pixels thick, pinned to start,
                                // end, top and bottom, draw a frame around the cell.
                                ImageView imageViewBorderLeft = new ImageView(ProductsCarouselActivity.this);
                                imageViewBorderLeft.setBackgroundColor(Color.WHITE);
                                FrameLayout.LayoutParams layoutParamsBorderLeft = new FrameLayout.LayoutParams(BORDER_SIZE, FrameLayout.LayoutParams.MATCH_PARENT);
                                layoutParamsBorderLeft.gravity = Gravity.START;
                                imageViewBorderLeft.setLayoutParams(layoutParamsBorderLeft);
                                frameLayoutParent.addView(imageViewBorderLeft);

                                ImageView imageViewBorderRight = new ImageView(ProductsCarouselActivity.this);
                                imageViewBorderRight.setBackgroundColor(Color.WHITE);
                                FrameLayout.LayoutParams layoutParamsBorderRight = new FrameLayout.LayoutParams(BORDER_SIZE, FrameLayout.LayoutParams.MATCH_PARENT);
                                layoutParamsBorderRight.gravity = Gravity.END;
                                imageViewBorderRight.setLayoutParams(layoutParamsBorderRight);
                                frameLayoutParent.addView(imageViewBorderRight);

                                ImageView imageViewBorderTop = new ImageView(ProductsCarouselActivity.this);
                                imageViewBorderTop.setBackgroundColor(Color.WHITE);
                                FrameLayout.LayoutParams layoutParamsBorderTop = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, BORDER_SIZE);
                                layoutParamsBorderTop.gravity = Gravity.TOP;
                                imageViewBorderTop.setLayoutParams(layoutParamsBorderTop);
                                frameLayoutParent.addView(imageViewBorderTop);

                                ImageView imageViewBorderBottom = new ImageView(ProductsCarouselActivity.this);
                                imageViewBorderBottom.setBackgroundColor(Color.WHITE);
                                FrameLayout.LayoutParams layoutParamsBorderBottom = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, BORDER_SIZE);
                                layoutParamsBorderBottom.gravity = Gravity.BOTTOM;
                                imageViewBorderBottom.setLayoutParams(layoutParamsBorderBottom);
                                frameLayoutParent.addView(imageViewBorderBottom);

                                // Single-line centred label of the variation value, padded by
                                // MARGIN_SCROLL_VIEW on every side and drawn over the transparent
                                // cell.
                                TextView textView = new TextView(ProductsCarouselActivity.this);
                                textView.setText(variation.getValue());
                                textView.setTypeface(HelperFonts.getAppTypeFace(ProductsCarouselActivity.this));
                                textView.setBackgroundColor(Color.TRANSPARENT);
                                textView.setTextColor(Color.WHITE);
                                textView.setSingleLine();
                                textView.setGravity(Gravity.CENTER);
                                textView.setTextSize(FONT_SIZE);
                                FrameLayout.LayoutParams layoutParamsBorders = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                                layoutParamsBorders.gravity = Gravity.CENTER;
                                textView.setLayoutParams(layoutParamsBorders);
                                textView.setPadding(MARGIN_SCROLL_VIEW, MARGIN_SCROLL_VIEW, MARGIN_SCROLL_VIEW, MARGIN_SCROLL_VIEW);
                                frameLayoutParent.addView(textView);

                                productOptionContainerItems.addView(frameLayoutParent);

                                // A MARGIN_SCROLL_VIEW-high empty layout after each cell spaces
                                // the cells apart.
                                LinearLayout layoutMargin = new LinearLayout(ProductsCarouselActivity.this);
                                LinearLayout.LayoutParams layoutParamsMargin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MARGIN_SCROLL_VIEW);
                                layoutMargin.setLayoutParams(layoutParamsMargin);
                                productOptionContainerItems.addView(layoutMargin);
                            }
                    }
                }, DELAY_TIME);
            }
        });

        // Rebuilds the thumbnail column on the next UI pass plus DELAY_TIME. It holds a top
        // spacer, one square image per product image URL, and a bottom spacer.
        linearLayoutThumbs.post(new Runnable() {
            @Override
            public void run() {
                linearLayoutThumbs.removeAllViews();
                insertImageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // The 20 px header spacer means each thumbnail starts 20 px lower than
                        // (slot size - 40) * i.
                        ImageView imageViewHeader = new ImageView(ProductsCarouselActivity.this);
                        LinearLayout.LayoutParams imageLayoutParamsHeader = new LinearLayout.LayoutParams(layoutProductItemsSize - MARGIN_SCROLL_VIEW * 2, MARGIN_SCROLL_VIEW);
                        imageViewHeader.setLayoutParams(imageLayoutParamsHeader);
                        linearLayoutThumbs.addView(imageViewHeader);
                        for (String image : currentProduct.getImages()) {
                            ImageView imageView = new ImageView(ProductsCarouselActivity.this);
                            // Thumbnails are squares of slot size minus 40 px, e.g. 230 x 230 for
                            // a 270 px slot, loaded asynchronously by the Universal Image Loader.
                            LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(layoutProductItemsSize - MARGIN_SCROLL_VIEW * 2, layoutProductItemsSize - MARGIN_SCROLL_VIEW * 2);
                            imageLayoutParams.gravity = Gravity.CENTER;
                            imageView.setLayoutParams(imageLayoutParams);
                            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            ImageLoader.getInstance().displayImage(image, imageView);
                            linearLayoutThumbs.addView(imageView);
                        }
                        ImageView imageViewFooter = new ImageView(ProductsCarouselActivity.this);
                        LinearLayout.LayoutParams imageLayoutParamsFooter = new LinearLayout.LayoutParams(layoutProductItemsSize - MARGIN_SCROLL_VIEW * 2, MARGIN_SCROLL_VIEW);
                        imageViewFooter.setLayoutParams(imageLayoutParamsFooter);
                        linearLayoutThumbs.addView(imageViewFooter);
                    }
                }, DELAY_TIME);
            }
        });
    }

    /**
     * Records the tapped variation and shows its value in place of the option icon text. The
     * toggle then closes the overlay, since it is open when a cell is tapped.
     */
    private void choicedProductOption(Variation variation) {

        variationSelected = variation;
        productOptionIcon.setText(variation.getValue());

        showProductOption(!productOptionContainer.isShown());
    }

    /**
     * Back first closes whichever overlay is open, info before option, and only leaves through the
     * transition helper when neither is shown.
     */
    @Override
    public void onBackPressed() {
        if (productInfoContainer.isShown())
            showProductInfo(!productInfoContainer.isShown());
        else if (productOptionContainer.isShown())
            showProductOption(!productOptionContainer.isShown());
        else {
            HelperAnimations.callTransitionOutPosition(this);

        }

    }

    /**
     * Requests the next page of six products unless the end is known, that is, products.size()
     * already equals maxRequest. canLoad blocks a second request until this one answers.
     */
    private void requestNewProducts() {
        if (products.size() == maxRequest)
            return;

        if (canLoad) {
            canLoad = false;
            // The page number is advanced before the request and rolled back in onConnectionError,
            // so a retry asks for the same page.
            page++;
            // A category id of "-1000" loads through getAllProducts and "-2000" through
            // getProductBySearch with the category name as the query. Any other id loads by
            // category.
            if (category.getId().equals("-1000"))
                PlatformConnection.getAllProducts(this, this, page, 6);
            else if (category.getId().equals("-2000"))
                PlatformConnection.getProductBySearch(this, category.getName(), this, page, 6);
            else
                PlatformConnection.getProductsByCategoryID(this, category, this, page, 6);
        }
    }


    /**
     * Tapping the product image toggles the bottom bar, action bar, price and arrows together.
     */
    @Override
    public void onImageTap() {
        showOrHideItems(!layoutProductItems.isShown());
    }

    public void onReturnPressed(View view) {
        onBackPressed();
    }

    /**
     * Keeps the thumbnail column in step with the image the fragment is showing.
     */
    @Override
    public void onImageScroll(int index) {
        scrollThumbImagesToChild(index);
    }

    /**
     * Scrolls to (slot size - 40) * index, e.g. 230 * 3 = 690 px for the fourth image. The 20 px
     * header leaves that gap visible above the target thumbnail.
     */
    private void scrollThumbImagesToChild(int index) {
        scrollViewThumbs.smoothScrollTo(0, (layoutProductItemsSize - MARGIN_SCROLL_VIEW * 2) * index);
    }

    /**
     * Undoes the page increment and re-enables loading. The dialog's handler re-runs
     * requestNewProducts, which increments the page again for the retry.
     */
    @Override
    public void onConnectionError(String msgError) {
        page--;
        canLoad = true;
        Dialogs.connectionError(this, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                requestNewProducts();
            }
        });
    }

    /**
     * A response that fails to convert is handled exactly like a connection failure, including the
     * retry dialog.
     */
    @Override
    public void onConversionError(String msgError) {
        onConnectionError(msgError);
    }

    /**
     * Appends a fetched page and tells the pager so getCount grows. An empty page fixes maxRequest
     * at the current size, which stops requestNewProducts and hides the right arrow on the last
     * index.
     */
    @SuppressWarnings({"unchecked"})
    @Override
    public void onConversionSuccess(ArrayList<?> objects) {
        canLoad = true;
        if (objects.size() == 0) {
            maxRequest = products.size();
        }
        products.addAll((Collection<? extends Product>) objects);
        productPageAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the first product whose id matches with its fully loaded version. The screen is
     * refreshed only if that product is on the page currently shown.
     */
    @Override
    public void onProductFullLoad(Product productFull) {
        for (int i = 0; i < products.size(); i++) {

            if (productFull.getId().equals(products.get(i).getId())) {
                products.set(i, productFull);
                if (currentIndex == i)
                    updateProductsInformation(i);
                break;
            }
        }

    }

    /**
     * Fades the description overlay in or out. The opposite fade runs on the price, down arrow,
     * arrows and option overlay. When showing, those views are set GONE once their fade-out ends;
     * when hiding, they are made visible at once and the overlay is set GONE after its fade-out.
     */
    private void showProductInfo(final boolean show) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Animation animation = AnimationUtils.loadAnimation(ProductsCarouselActivity.this, show ? R.anim.fade_in : R.anim.fade_out);
                animation.setDuration(ANIMATION_TIME);
                // The inverse animation is the opposite fade, so showing the overlay fades the
                // surrounding controls out and hiding it fades the arrows back in.
                final Animation animationInverse = AnimationUtils.loadAnimation(ProductsCarouselActivity.this, !show ? R.anim.fade_in : R.anim.fade_out);
                animationInverse.setDuration(ANIMATION_TIME);

                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (!show) {
                            productInfoContainer.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                // Once the surrounding controls finish fading out, they are taken out of layout,
                // including the option overlay, so only one overlay stays open.
                animationInverse.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (show) {
                            if (priceContainerView.isShown()) {
                                priceContainerView.setVisibility(View.GONE);
                            }
                            if (leftArrow.isShown()) {
                                leftArrow.setVisibility(View.GONE);
                            }
                            if (rightArrow.isShown()) {
                                rightArrow.setVisibility(View.GONE);
                            }
                            if (downArrow.isShown()) {
                                downArrow.setVisibility(View.GONE);
                            }
                            if (productOptionContainer.isShown())
                                productOptionContainer.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                productInfoContainer.startAnimation(animation);
                if (priceContainerView.isShown() && show) {
                    priceContainerView.startAnimation(animationInverse);
                }
                if (downArrow.isShown() && show) {
                    downArrow.startAnimation(animationInverse);
                }
                // Arrows are animated by pager index alone, using the same index rules as their
                // visibility.
                if (viewPager.getCurrentItem() != 0)
                    leftArrow.startAnimation(animationInverse);
                if (viewPager.getCurrentItem() != maxRequest - 1)
                    rightArrow.startAnimation(animationInverse);
                if (productOptionContainer.isShown() && show) {
                    productOptionContainer.startAnimation(animationInverse);
                }
                // Showing makes the overlay visible immediately so its fade-in is seen. Hiding
                // restores the price, down arrow and index-allowed arrows right away.
                if (show) {
                    productInfoContainer.setVisibility(View.VISIBLE);
                } else {
                    priceContainerView.setVisibility(View.VISIBLE);
                    downArrow.setVisibility(View.VISIBLE);
                    if (viewPager.getCurrentItem() != 0)
                        leftArrow.setVisibility(View.VISIBLE);
                    if (viewPager.getCurrentItem() != maxRequest - 1)
                        rightArrow.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    /**
     * Same fade pattern as showProductInfo, but for the option overlay. When showing, this one
     * closes the description overlay.
     */
    private void showProductOption(final boolean show) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Animation animation = AnimationUtils.loadAnimation(ProductsCarouselActivity.this, show ? R.anim.fade_in : R.anim.fade_out);
                animation.setDuration(ANIMATION_TIME);
                final Animation animationInverse = AnimationUtils.loadAnimation(ProductsCarouselActivity.this, !show ? R.anim.fade_in : R.anim.fade_out);
                animationInverse.setDuration(ANIMATION_TIME);

                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (!show) {
                            productOptionContainer.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                animationInverse.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (show) {
                            if (priceContainerView.isShown())
                                priceContainerView.setVisibility(View.GONE);
                            if (downArrow.isShown())
                                downArrow.setVisibility(View.GONE);
                            if (productInfoContainer.isShown())
                                productInfoContainer.setVisibility(View.GONE);
                            if (leftArrow.isShown()) {
                                leftArrow.setVisibility(View.GONE);
                            }
                            if (rightArrow.isShown()) {
                                rightArrow.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                productOptionContainer.startAnimation(animation);
                if (priceContainerView.isShown() && show)
                    priceContainerView.startAnimation(animationInverse);
                if (downArrow.isShown() && show)
                    downArrow.startAnimation(animationInverse);
                // Opening the options fades out the description overlay if it is up, and its GONE
                // is applied when the inverse fade ends.
                if (productInfoContainer.isShown() && show)
                    productInfoContainer.startAnimation(animationInverse);
                if (viewPager.getCurrentItem() != 0)
                    leftArrow.startAnimation(animationInverse);
                if (viewPager.getCurrentItem() != maxRequest - 1)
                    rightArrow.startAnimation(animationInverse);

                if (show) {
                    productOptionContainer.setVisibility(View.VISIBLE);
                } else {
                    priceContainerView.setVisibility(View.VISIBLE);
                    downArrow.setVisibility(View.VISIBLE);
                    if (viewPager.getCurrentItem() != 0)
                        leftArrow.setVisibility(View.VISIBLE);
                    if (viewPager.getCurrentItem() != maxRequest - 1)
                        rightArrow.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    /**
     * Fades the bottom bar, custom action bar view, price, down arrow and index-allowed arrows
     * together with one shared animation. Hiding sets them GONE when the fade-out ends; showing
     * sets them VISIBLE first so the fade-in is seen.
     */
    private void showOrHideItems(final boolean show) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Animation animation = AnimationUtils.loadAnimation(ProductsCarouselActivity.this, show ? R.anim.fade_in : R.anim.fade_out);
                animation.setDuration(ANIMATION_TIME);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (!show) {
                            layoutProductItems.setVisibility(View.GONE);
                            HelperActionBars.getCustomActionBarView(getActionBar()).setVisibility(View.GONE);
                            priceContainerView.setVisibility(View.GONE);
                            downArrow.setVisibility(View.GONE);
                            if (leftArrow.isShown()) {
                                leftArrow.setVisibility(View.GONE);
                            }
                            if (rightArrow.isShown()) {
                                rightArrow.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                layoutProductItems.startAnimation(animation);
                HelperActionBars.getCustomActionBarView(getActionBar()).startAnimation(animation);
                priceContainerView.startAnimation(animation);
                downArrow.startAnimation(animation);
                if (viewPager.getCurrentItem() != 0)
                    leftArrow.startAnimation(animation);
                if (viewPager.getCurrentItem() != maxRequest - 1)
                    rightArrow.startAnimation(animation);
                if (show) {
                    layoutProductItems.setVisibility(View.VISIBLE);
                    HelperActionBars.getCustomActionBarView(getActionBar()).setVisibility(View.VISIBLE);
                    priceContainerView.setVisibility(View.VISIBLE);
                    downArrow.setVisibility(View.VISIBLE);
                    // On show, arrows are recomputed from the pager index rather than restored
                    // blindly: left is hidden on page 0, right on index maxRequest - 1.
                    leftArrow.setVisibility(viewPager.getCurrentItem() == 0 ? View.GONE : View.VISIBLE);
                    rightArrow.setVisibility(viewPager.getCurrentItem() == maxRequest - 1 ? View.GONE : View.VISIBLE);
                }

            }
        });
    }

    /**
     * Has the View-parameter signature of a layout click handler and hands navigation to the cart
     * over to HelperAnimations.
     */
    public void openCart(View view) {
        HelperAnimations.callCart(ProductsCarouselActivity.this);
    }

    /**
     * ADAPTER USADO PARA EXIBIR OS FRAGMENTOS
     */
    private class ProductPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

        /**
         * Uses the support FragmentManager, so pages are ProductFragments whose state the adapter
         * can save and drop as the user swipes.
         */
        public ProductPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Builds a new fragment for the product at this position. The activity is passed three
         * times, as it implements the fragment's tap, scroll and full-load callbacks.
         */
        @Override
        public Fragment getItem(int position) {
            return ProductFragment.setInstance(products.get(position), ProductsCarouselActivity.this, ProductsCarouselActivity.this, ProductsCarouselActivity.this);
        }

        /**
         * Reads the live size of the shared list, so pages appended in onConversionSuccess appear
         * after notifyDataSetChanged.
         */
        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Refreshes the bar for the new page, unless this is the one swallowed start-up selection.
         * Then it checks whether to prefetch.
         */
        @Override
        public void onPageSelected(int position) {
            if (isToInitialComponents)
                isToInitialComponents = false;
            else {
                // A swipe always brings the hidden chrome back before the new product's details
                // are shown.
                if (!layoutProductItems.isShown()) showOrHideItems(!layoutProductItems.isShown());
                currentIndex = position;
                updateProductsInformation(position);
            }


            // Prefetches once the page is within the last NUMBER_OF_ITEMS_REMAIN_TO_START_REQUEST
            // items. With 12 products, positions 8 through 11 qualify, since 8 > 12 - 5 = 7.
            if (position > products.size() - NUMBER_OF_ITEMS_REMAIN_TO_START_REQUEST)
                requestNewProducts();

        }
    }
}
