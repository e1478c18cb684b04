/*
 * Shows one category's products as a paged two-column grid, with an optional strip of full-width
 * banners and position markers above it. onCreateView reads the category, requests page 1 and
 * builds the banners. The platform connection answers through onConversionSuccess or one of the
 * error callbacks: a success appends to products and renders the newest page, and an error offers
 * a retry dialog. Reaching the bottom of the scroll view moves to the next page of six. canLoad,
 * isLoadingProducts and attemptConnect together keep a second request from starting while one is
 * pending, and they stop all loading after five failures in a row.
 */
package com.norrinex.mobilecommerce.Fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrinex.mobilecommerce.Dialogs.Dialogs;
import com.norrinex.mobilecommerce.R;
import com.norrinex.mobilecommerce.Resources.StoreConfig;
import com.norrinex.mobilecommerce.Utils.HelperAnimations;
import com.norrinex.mobilecommerce.Utils.HelperFonts;
import com.norrinex.mobilecommerce.Utils.HelperImages;
import com.norrinex.mobilecommerce.Utils.PlatformConnection;
import com.norrinex.mobilecommerce.ViewCustom.ObservableHorizontalScrollView;
import com.norrinex.mobilecommerce.ViewCustom.ObservableScrollView;
import com.norrinex.platformmodels.Category;
import com.norrinex.platformmodels.Product;
import com.norrinex.platformmodels.enums.AppModel;
import com.norrinex.platformmodels.enums.ProductViewType;
import com.norrinex.platformmodels.interfaces.ConvertListObjectListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ProductGridFragment extends Fragment implements View.OnClickListener, ConvertListObjectListener, ObservableScrollView.ScrollViewListener, ObservableHorizontalScrollView.HorizontalScrollViewListener {
    /**
     * Duração da animação de inserção dos produtos.
     */
    private static final int ANIMATION_TIME_ACTION_INSERT_PRODUCT = 400;
    /**
     * Limit on consecutive failed requests: once attemptConnect reaches 5, getProducts,
     * onScrollBottom and both error callbacks stop asking for more.
     */
    private static final int maxAttemptConnect = 5;
    /**
     * View root do fragment
     */
    private View rootView;

    /**
     * Numero da página que está.
     */
    private int page;
    /**
     * Controle para valiar se pode carregar novos itens
     */
    private boolean canLoad;
    /**
     * Valor que controla se está realizando uma requisição no servidor
     */
    public boolean isLoadingProducts;
    /**
     * Context do Fragment
     */
    private Activity context;
    /**
     * Lista com os produtos da loja
     */
    private ArrayList<Product> products;
    /**
     * Referencia para a categoria escolhida pelo usuário
     */
    private Category category;
    /**
     * Scroll principal dos Layouts
     */
    private ObservableScrollView scrollView;
    /**
     * Layout com o slider dos banners
     */
    private LinearLayout layoutBanners;
    /**
     * Layout que recebe o cabeçalho com os banners
     */
    private LinearLayout layoutBannersItens;

    /**
     * One marker per banner, in banner order; the marker for the visible banner has alpha 1 and
     * the others 0.3.
     */
    private ArrayList<ImageView> listViewMarkerBanners;

    /**
     * Layout que contem os produtos da esquerda.
     */
    private LinearLayout gridProductLeft;
    /**
     * Layout que contem os produtos da direita.
     */
    private LinearLayout gridProductRight;
    /**
     * Animação para os produtos
     */
    private Animation animation;
    /**
     * Progress bar no rodapé do layout
     */
    private ProgressBar progressBarRequest;
    /**
     * Número de tentativas de conexão com falha seguidas.
     */
    private int attemptConnect;

    /**
     * Stores the category in the arguments bundle, keyed by the class name string; onCreateView
     * reads it back with the same key, so the two must stay in step.
     */
    public static ProductGridFragment getInstance(Category category) {
        ProductGridFragment fragment = new ProductGridFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(Category.class.toString() ,category);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onPause() {
        // Blocks new requests while paused, because getProducts and onScrollBottom both require
        // canLoad.
        canLoad=false;
        super.onPause();
    }

    @Override
    public void onResume() {
        // Reopens loading only when no request is pending; if one is still pending, its callback
        // sets canLoad back to true.
        canLoad=!isLoadingProducts;
        super.onResume();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.view_products_grid, container, false);
        context = getActivity();
        category = (Category) getArguments().getSerializable(Category.class.toString());
        progressBarRequest = (ProgressBar) rootView.findViewById(R.id.view_products_load_request_progress_bar);
        // page starts at 1 and canLoad at true so that the first getProducts call passes its gate.
        page=1;
        canLoad=true;
        // Only starts the request; the items arrive later through onConversionSuccess, which then
        // builds the grid.
        getProducts();
        insertBanners();

        return rootView;
    }

    /**
     * Método para adicionar a view com os banners (propagandas ou divulgações da loja) e que passam horizontalmente na parte superior da view dos produtos.
     */
    private void insertBanners() {
        layoutBannersItens = (LinearLayout) rootView.findViewById(R.id.view_products_grid_banners);
        // The ENTERPRISE model hides the banner area. Otherwise banners are built only when the
        // store lists at least one, which is what lets addBanners highlight marker 0. Posting to
        // the main looper delays the work until after onCreateView returns, and the isAdded check
        // skips it if the fragment has been detached in the meantime.
        if (StoreConfig.getStore(getActivity()).getModel() == AppModel.ENTERPRISE)
            layoutBannersItens.setVisibility(View.GONE);
        else if (StoreConfig.getStore(getActivity()).getBanners() != null && StoreConfig.getStore(getActivity()).getBanners().size() > 0) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (isAdded())
                        addBanners(getActivity().getLayoutInflater());
                }
            });
        }
    }

    /**
     * Builds the banner header. The strip height is the screen width divided by
     * BANNER_ASPECT_IMAGE, truncated to int; for example, a 1080 px wide screen with a ratio of
     * 2.5 gives 432 px.
     */
    private void addBanners(LayoutInflater inflate) {
        View convertView = inflate.inflate(R.layout.view_categories_header, layoutBannersItens, false);
        convertView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        layoutBanners = (LinearLayout) convertView.findViewById(R.id.view_categories_headers_layout_banners);
        final int pictureHeight = (int) (getResources().getDisplayMetrics().widthPixels / CategoriesMenuFragment.BANNER_ASPECT_IMAGE);
        ViewGroup.LayoutParams paramsLayoutBanner = layoutBanners.getLayoutParams();
        paramsLayoutBanner.height = pictureHeight;
        layoutBanners.setLayoutParams(paramsLayoutBanner);
        layoutBanners.setBackgroundColor(Color.WHITE);

        // Runs after the strip is laid out. Each banner is exactly one screen wide, so the
        // horizontal scroll offset maps straight to a banner index in the horizontal
        // onScrollChanged.
        layoutBanners.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> banners = StoreConfig.getStore(getActivity()).getBanners();
                for (int count = 0; count < banners.size(); count++) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, pictureHeight);
                    ImageView imageBanner = new ImageView(getActivity());
                    imageBanner.setLayoutParams(params);
                    imageBanner.setScaleType(ImageView.ScaleType.FIT_XY);
                    ImageLoader.getInstance().displayImage(banners.get(count), imageBanner);
                    layoutBanners.addView(imageBanner);
                }
            }
        });

        listViewMarkerBanners = new ArrayList<>();
        LinearLayout layoutMarkes = (LinearLayout) convertView.findViewById(R.id.view_categories_headers_layout_markers);

        ObservableHorizontalScrollView horizontalScrollView = (ObservableHorizontalScrollView) convertView.findViewById(R.id.view_categories_headers_scroll_view_horizontal);
        horizontalScrollView.setScrollViewListener(this);

        // Adds one marker per banner, tinted with the store colour; the list keeps the ImageView
        // that HelperImages.convertImage returns.
        for (int count = 0; count < StoreConfig.getStore(getActivity()).getBanners().size(); count++) {
            ImageView image = new ImageView(getActivity());
            LinearLayout.LayoutParams paramsLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            image.setLayoutParams(paramsLayout);
            image.setPadding(2, 0, 2, 0);
            layoutMarkes.addView(image);
            listViewMarkerBanners.add(HelperImages.convertImage(image, StoreConfig.getStoreColor(getActivity())));
        }

        for (ImageView view : listViewMarkerBanners)
            view.setAlpha(0.3f);
        listViewMarkerBanners.get(0).setAlpha(1f);

        layoutBannersItens.addView(convertView);
    }

    /**
     * Método para carregar os produtos do servidor
     */
    private void getProducts() {
        // Gate: the fragment is attached, no request is pending, and the failure limit has not
        // been reached. Category id "-1000" fetches all products, "-2000" runs a search that uses
        // the category name as the query text, and any other id fetches that category. Each call
        // asks for page number page with 6 items.
        if (isAdded() && canLoad && attemptConnect < maxAttemptConnect) {
            // Both flags are set before the call, so a second bottom-of-scroll event cannot start
            // a duplicate request before the answer arrives.
            canLoad = false;
            isLoadingProducts = true;
            if (category.getId().equals("-1000"))
                PlatformConnection.getAllProducts(getActivity(), this, page, 6);
            else if (category.getId().equals("-2000"))
                PlatformConnection.getProductBySearch(getActivity(), category.getName(), this, page, 6);
            else
                PlatformConnection.getProductsByCategoryID(getActivity(), category, this, page, 6);
        }
    }

    /**
     * Método pra colocar os pada,etros nos itens da View
     */
    private void setupView() {
        // Runs after every successful page. It hides the footer spinner, looks the views up again,
        // builds a slide-up animation (from screen height to 0 over 400 ms) and then renders the
        // page.
        if (isAdded()) {
            progressBarRequest.setVisibility(View.INVISIBLE);
            rootView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            scrollView = (ObservableScrollView) rootView.findViewById(R.id.view_products_grid_scroll);
            scrollView.setScrollViewListener(this);
            scrollView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            gridProductLeft = (LinearLayout) rootView.findViewById(R.id.view_products_grid_column_left);
            gridProductRight = (LinearLayout) rootView.findViewById(R.id.view_products_grid_column_right);
            animation = new TranslateAnimation(0, 0, context.getResources().getDisplayMetrics().heightPixels, 0);
            animation.setDuration(ANIMATION_TIME_ACTION_INSERT_PRODUCT);
            setProducts();
        }
    }

    /**
     * Método para montar os produtos da página.
     */
    private void setProducts() {
        final ProductGridFragment that = this;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    // Renders only the newest page, starting at index (page - 1) * 6; for page 3
                    // that means index 12 up to the end of products. This relies on each earlier
                    // page having added exactly six items.
                    for (int count = (page - 1) * 6; count < products.size(); count++) {
                        Product product = products.get(count);
                        LinearLayout viewRoot;
                        // Alternates the columns: even indexes go left and odd indexes go right,
                        // so index 12 goes left and index 13 goes right.
                        if (count % 2 == 1)
                            viewRoot = gridProductRight;
                        else
                            viewRoot = gridProductLeft;

                        View convertView = context.getLayoutInflater().inflate(R.layout.view_item_product, viewRoot, false);
                        // The tag holds the product's index in products, which onClick reads back.
                        convertView.setTag(count);
                        convertView.setOnClickListener(that);
                        ImageView imageProduct = (ImageView) convertView.findViewById(R.id.view_item_product_image);
                        Bitmap image;
                        // Loads the first image URL through ImageLoader. With no images, it
                        // decodes the bundled no_image drawable at half width and half height
                        // (inSampleSize 2) and rounds its corners.
                        if (product.getImages().size() > 0) {
                            try {
                                ImageLoader.getInstance().displayImage(product.getImages().get(0), imageProduct);
                            } catch (Exception e) {
                            }
                        } else {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inSampleSize = 2;
                            image = HelperImages.getRoundedCornerBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.no_image, options));
                            imageProduct.setImageBitmap(image);
                        }

                        TextView productName = (TextView) convertView.findViewById(R.id.view_item_product_name);
                        productName.setTypeface(HelperFonts.getAppTypeFace(context));
                        productName.setText(product.getName());

                        TextView priceOld = (TextView) convertView.findViewById(R.id.view_item_product_price_old);
                        priceOld.setTypeface(HelperFonts.getAppTypeFace(context));
                        priceOld.setPaintFlags(priceOld.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                        TextView priceNew = (TextView) convertView.findViewById(R.id.view_item_product_price_new);
                        priceNew.setTypeface(HelperFonts.getAppTypeFace(context));
                        priceNew.setTextColor(StoreConfig.getStoreColor(getActivity()));

                        TextView soldOut = (TextView) convertView.findViewById(R.id.view_item_product_sold_out);
                        soldOut.setTypeface(HelperFonts.getAppTypeFace(context), Typeface.BOLD);

                        // A product without stock hides the whole price block and shows the
                        // sold-out label instead.
                        if (!product.hasStock()) {
                            convertView.findViewById(R.id.view_item_product_price_root).setVisibility(View.GONE);
                            soldOut.setVisibility(View.VISIBLE);
                        }

                        // With both a price and a special price, the old price is struck through
                        // and the special price is shown as the new price. With only a price, just
                        // the new price is shown. With no price, the on_request text is shown.
                        // Each amount gets the platform currency and a space in front.
                        if (product.getPrice() != null) {
                            if (product.getSpecialPrice() != null) {
                                priceOld.setText(PlatformConnection.getPlatformCurrency(getActivity()) + " " + product.getPrice());
                                priceNew.setText(PlatformConnection.getPlatformCurrency(getActivity()) + " " + product.getSpecialPrice());
                            } else {
                                priceOld.setVisibility(View.GONE);
                                priceNew.setText(PlatformConnection.getPlatformCurrency(getActivity()) + " " + product.getPrice());
                            }

                        } else {
                            priceOld.setVisibility(View.GONE);
                            priceNew.setText(getActivity().getResources().getString(R.string.on_request));
                        }
                        viewRoot.addView(convertView);
                    }
                    // Makes the scroll view measure again, so its height includes the cards just
                    // added.
                    scrollView.requestLayout();
                    scrollView.invalidate();
                }
            }
        });
    }

    /**
     * Disables clicks first so a quick double tap opens only one screen. The platform's view type
     * decides what opens: the carousel gets the full list, the tapped index, the page and the
     * category, while the single view gets only the tapped product. Clicks come back after 1000
     * ms.
     */
    @Override
    public void onClick(View v) {
        setEnable(false);
        if (PlatformConnection.getProductViewType(getActivity()) == ProductViewType.PRODUCT_VIEW_CAROUSSEL)
            HelperAnimations.callProductsCaroucelView(getActivity(), products, (int) v.getTag(), page, category);
        else
            HelperAnimations.callProductActivityView(getActivity(), products.get((int) v.getTag()));

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                setEnable(true);
            }
        }, 1000);
    }

    /**
     * Evita multiplos clicks no produtos.
     *
     * @param enable
     */
    private void setEnable(boolean enable) {
        // Toggles the root, both columns and every product card. The columns are assigned in
        // setupView; clicks only come from cards, and cards exist only after setupView has run.
        if (isAdded()) {
            rootView.setEnabled(enable);
            rootView.setClickable(enable);
            gridProductRight.setEnabled(enable);
            gridProductLeft.setEnabled(enable);
            gridProductRight.setClickable(enable);
            gridProductLeft.setClickable(enable);

            for (int count = 0; count < gridProductLeft.getChildCount(); count++)
                gridProductLeft.getChildAt(count).setClickable(enable);

            for (int count = 0; count < gridProductRight.getChildCount(); count++)
                gridProductRight.getChildAt(count).setClickable(enable);
        }
    }


    @Override
    public void onConnectionError(String error) {
        // Clears the pending flag and counts the failure. While the count is under 5, it reopens
        // loading and shows a retry dialog whose handler calls getProducts again. On the fifth
        // failure in a row no dialog appears and canLoad stays false, so nothing loads after that.
        if (isAdded()) {
            isLoadingProducts = false;
            attemptConnect++;
            if (attemptConnect < maxAttemptConnect) {
                canLoad = true;
                Dialogs.connectionError(getActivity(), new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        if (isAdded())
                            getProducts();
                        super.handleMessage(msg);
                    }
                });
            }
        }
    }

    @Override
    public void onConversionError(String error) {
        // Same handling as a connection error, and both share the same failure count; for example,
        // three connection failures followed by two conversion failures also reach the limit.
        if (isAdded()) {
            isLoadingProducts = false;
            attemptConnect++;
            if (attemptConnect < maxAttemptConnect) {
                canLoad = true;
                Dialogs.connectionError(getActivity(), new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        if (isAdded())
                            getProducts();
                        super.handleMessage(msg);
                    }
                });
            }
        }
    }

    /**
     * Método que seta a msg da loja vazia.
     */
    private void shopEmptyProducts() {
        // Reveals the empty-store message; it is only reached when the first response brought no
        // products.
        TextView textView = (TextView) rootView.findViewById(R.id.view_products_layout_empty_products);
        textView.setTypeface(HelperFonts.getAppTypeFace(getActivity()));
        textView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConversionSuccess(ArrayList<?> results) {
        // A success resets the failure count and reopens loading. The first response creates the
        // list and removes the loading screen after 1 s.
        if (isAdded()) {
            isLoadingProducts = false;
            attemptConnect = 0;
            canLoad = true;
            if (products == null) {
                products = new ArrayList<>();
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded())
                            HelperAnimations.removeLoadScreen(rootView.findViewById(R.id.view_products_layout_container), R.id.view_products_layout_load);
                    }
                }, 1000);
            }
            // Unchecked cast: every result is taken to be a Product.
            products.addAll((ArrayList<Product>) results);

            rootView.post(new Runnable() {
                @Override
                public void run() {
                    // Checks the total size, so the empty message only appears when the very first
                    // page is empty. A later empty page goes to setupView, whose loop adds nothing
                    // because its start index is at or past the end of the list.
                    if (products.size() == 0)
                        shopEmptyProducts();
                    else
                        setupView();
                }
            });
        }
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int PosX, int PosY, int PosOldX, int PosOldY) {

    }

    @Override
    public void onScrollBottom(ObservableScrollView scrollView, int PosX, int PosY) {
        // page is incremented only when a request is actually allowed, so a blocked scroll event
        // does not skip a page.
        if (canLoad && attemptConnect < maxAttemptConnect) {
            progressBarRequest.setVisibility(View.VISIBLE);
            page++;
            getProducts();
        }
    }

    @Override
    public void onScrollRefresh(ObservableScrollView scrollView) {

    }

    @Override
    public void onScrollTouchToRefresh(ObservableScrollView scrollView, float percentPull, int margin) {

    }

    @Override
    public void onScrollTouchToRefreshCancel(ObservableScrollView scrollView) {

    }

    /**
     * Works out the visible banner from the scroll offset, using the screen width as both banner
     * width and viewport width, together with the banner count. It then highlights that marker and
     * dims the rest; an index past the last marker, or any exception, leaves the markers as they
     * were.
     */
    @Override
    public void onScrollChanged(ObservableHorizontalScrollView scrollView, int PosX, int PosY, int PosOldX, int PosOldY) {
        try {
            int index = scrollView.visibleChidren(PosX, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().widthPixels, StoreConfig.getStore(getActivity()).getBanners().size());
            if (index < listViewMarkerBanners.size()) {

                for (ImageView view : listViewMarkerBanners)
                    view.setAlpha(0.3f);

                listViewMarkerBanners.get(index).setAlpha(1f);

            }
        } catch (Exception e) {
        }
    }
}
