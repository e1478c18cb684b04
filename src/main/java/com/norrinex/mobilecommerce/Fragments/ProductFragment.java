/*
 * Shows a product's images as a vertical column of screen-height cells, reports taps and the image
 * in view to listeners, and fetches the full product when the one passed in lacks option data.
 * setInstance packs the product into the arguments and attaches the three listeners. onCreateView
 * restores the product, initialises ImageLoader, requests the full product when needed and posts
 * setupView. When the full product arrives, it takes over the original's images if it has none,
 * notifies productFullLoad and, if it has more than one image, clears and rebuilds the cells.
 * onScrollChanged turns the scroll offset into an image index and reports only changes, and
 * onDetach cancels image loads that are still queued.
 */
package com.norrinex.mobilecommerce.Fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norrinex.mobilecommerce.R;
import com.norrinex.mobilecommerce.Utils.HelperActionBars;
import com.norrinex.mobilecommerce.Utils.PlatformConnection;
import com.norrinex.mobilecommerce.ViewCustom.ObservableScrollView;
import com.norrinex.platformmodels.Product;
import com.norrinex.platformmodels.interfaces.ConvertObjectListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Esse fragment possui a imagem em full do produto.
 */
public class ProductFragment extends Fragment implements ObservableScrollView.ScrollViewListener {

    /**
     * The image height is the screen width times this ratio; for example, 1080 pixels gives 1512.
     */
    public static final float ASPECT_CELL = 1.4f;

    private static final int NUMBER_OF_IMAGE_DEFAULT = 1;

    private ObservableScrollView observableScrollView;
    /**
     * The height of each cell, which is the screen height minus the status bar; it also serves as
     * the step when the scroll offset is turned into an image index.
     */
    private int cellHeight;

    //listener de toque na imagem.
    private ImageTap imageTap;

    //listene de scroll na imagem.
    private ImageScroll imageScroll;

    //referencia ao produto.
    private Product product;

    //listener de atualizacao do produto.
    private ProductFullLoad productFullLoad;

    //layout
    private View rootView;

    //lista de imagem.
    private LinearLayout layoutImages;

    //ultimo valor carregado
    private int lastIndex;

    //handler para as thread de download de imagem.
    private Handler imageDownloaderHandler = new Handler(Looper.getMainLooper());

    /**
     * @param product
     * @param imageTap
     * @param imageScroll
     * @param productFullLoad
     * @return
     */
    public static ProductFragment setInstance(Product product, ImageTap imageTap, ImageScroll imageScroll, ProductFullLoad productFullLoad) {

        //passar por parametro.
        Bundle bundle = new Bundle();
        // The key is the Product class's toString(), and onCreateView uses the same key;
        // putSerializable only compiles because Product is Serializable.
        bundle.putSerializable(Product.class.toString(), product);

        ProductFragment productFragment = new ProductFragment();
        productFragment.setArguments(bundle);

        //atribuir listeners
        productFragment.setImageTap(imageTap);
        // The listeners are kept only in fields, not in the Bundle, so they exist only on
        // instances built through this method.
        productFragment.setImageScroll(imageScroll);
        productFragment.setProductFullLoad(productFullLoad);


        return productFragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //inflar layout.
        rootView = inflater.inflate(R.layout.fragment_product, container, false);

        //recuperar produto.
        product = (Product) getArguments().getSerializable(Product.class.toString());

        //primeira posicao.
        lastIndex = 0;

        //instanciar imageloader.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(getActivity()).build());

        //verificar necessidade de getproduct by id.
        if (!productIsFull()) {
                // The request starts before setupView, which is posted and runs in a later
                // main-thread message.
                getFullProduct();
        }

        //carregar o view.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Posting defers the cell build to a later main-thread message after onCreateView
                // returns.
                setupView();
            }
        });


        return rootView;

    }

    /**
     * Verifica se o produto possui dados completos.
     *
     * @return
     */
    private boolean productIsFull() {
        // A null option marks a partial product that needs the request by ID.
        return product.getOption() != null;
    }

    /**
     * Pegar dados completos do produto.
     */
    private void getFullProduct() {

        if (isAdded()) {

            //invocar requisicao
            PlatformConnection.getProductByID(getActivity(), product, new ConvertObjectListener() {
                @Override
                public void onConversionSuccess(Object object) {

                    // A response that arrives after the fragment has been detached is dropped.
                    if (isAdded()) {

                        //preencher a referencia.
                        Product productConverted = (Product) object;

                        // If the fetched product has no images, it takes the original's list, so
                        // the cells already shown still match its data.
                        if (productConverted.getImages().size() == 0) {
                            //copiar imagens.
                            for (String entry : product.getImages()) {
                                //copiar imagens.
                                productConverted.addImages(entry);
                            }
                        }

                        //atribuir valor a produto
                        product = productConverted;

                        // With more than one image, the existing cells are cleared and rebuilt
                        // from the new product. With zero or one image, the current cells are kept
                        // and setupView is not run again.
                        if (product.getImages().size() > 1) {
                            //remover as celulas, setupView monta todas de novo.
                            layoutImages.removeAllViews();
                        }

                        //informar o listener.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // The listener hears of the full product on the main thread before
                                // the rebuild runs.
                                if (productFullLoad != null) {
                                    productFullLoad.onProductFullLoad(product);
                                }

                                //atualizar view.
                                if (product.getImages().size() > 1) {
                                    setupView();
                                }
                            }
                        });

                    }


                }

                // Conversion and connection errors are ignored, and the partial product stays in
                // use.
                @Override
                public void onConversionError(String error) {

                }

                @Override
                public void onConnectionError(String error) {

                }
            });

        }

    }

    /**
     * Inicializar views.
     */
    private void setupView() {

        // Any exception during the build is swallowed, leaving whatever cells were already added.
        try {

            // Needed because setupView runs from posted runnables that may execute after the
            // fragment has been detached.
            if (isAdded()) {
                //instanciar e configurar observer
                observableScrollView = (ObservableScrollView) rootView.findViewById(R.id.fragment_product_scroll_view);
                observableScrollView.setScrollViewListener(this);

                //inicializar raiz
                layoutImages = (LinearLayout) rootView.findViewById(R.id.fragment_product_layout_view);


                //inicializar ratio.
                final int imageWidth = getResources().getDisplayMetrics().widthPixels;
                // For example, a 1920-pixel-high screen with a 63-pixel status bar gives cells
                // 1857 pixels high.
                cellHeight = getResources().getDisplayMetrics().heightPixels - (HelperActionBars.getStatusBarHeight(getActivity()));

                //instanciar componentes
                if (product.getImages().size() > 0) {

                    // Each image URL gets one cell of screen width by cellHeight, holding an image
                    // of width by width × 1.4 scaled with FIT_CENTER.
                    for (final String image : product.getImages()) {

                        RelativeLayout layoutPaddingCell = new RelativeLayout(getActivity());
                        RelativeLayout.LayoutParams paramsPaddingCell = new RelativeLayout.LayoutParams(imageWidth, cellHeight);
                        layoutPaddingCell.setLayoutParams(paramsPaddingCell);

                        final int imageHeight = (int) (imageWidth * ASPECT_CELL);

                        final ImageView imageView = new ImageView(getActivity());
                        FrameLayout.LayoutParams paramsImage = new FrameLayout.LayoutParams(imageWidth, imageHeight);
                        paramsImage.gravity = Gravity.CENTER;
                        imageView.setLayoutParams(paramsImage);
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                        //baixar imagem.
                        imageDownloaderHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ImageLoader.getInstance().displayImage(image, imageView);
                            }
                        });

                        layoutPaddingCell.addView(imageView);
                        layoutImages.addView(layoutPaddingCell);

                        //instanciar interatividade.
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A tap does nothing when no listener was set.
                                if (imageTap != null) {
                                    imageTap.onImageTap();
                                }
                            }
                        });
                    }
                }

            }

        }catch (Exception e){
            //falhas ao montar as imagens sao ignoradas.
        }

    }

    public ImageTap getImageTap() {
        return imageTap;
    }


    /**
     * Atualiza o ponteiro do clickListener
     *
     * @param imageTap
     */
    public void setImageTap(ImageTap imageTap) {
        this.imageTap = imageTap;
    }

    @Override
    public void onScrollChanged(ObservableScrollView observableScrollView, int PosX, int PosY, int PosOldX, int PosOldY) {

        //indice da imagem visivel.
        int index = observableScrollView.visibleChidren(PosY, cellHeight, cellHeight, product.getImages().size());

        //testasr se eh um valor diferente.
        if (index != lastIndex) {
            lastIndex = index;
            if (imageScroll != null) {
                imageScroll.onImageScroll(lastIndex);
            }

        }

    }

    /**
     * The refresh and bottom callbacks from the scroll view are not used here.
     */
    @Override
    public void onScrollTouchToRefresh(ObservableScrollView observableScrollView, float Y, int heightTouch) {

    }

    @Override
    public void onScrollTouchToRefreshCancel(ObservableScrollView observableScrollView) {

    }

    @Override
    public void onScrollRefresh(ObservableScrollView observableScrollView) {

    }

    @Override
    public void onScrollBottom(ObservableScrollView observableScrollView, int PosX, int PosY) {

    }

    /**
     * Retorna o listener
     *
     * @return
     */
    public ImageScroll getImageScroll() {
        return imageScroll;
    }

    /**
     * Setar onscrollListener
     *
     * @param imageScroll
     */
    public void setImageScroll(ImageScroll imageScroll) {
        this.imageScroll = imageScroll;
    }

    @Override
    public void onDetach() {
        // A null token removes every pending runnable, so no queued image load runs against a
        // detached fragment.
        imageDownloaderHandler.removeCallbacksAndMessages(null);
        super.onDetach();
    }

    /**
     * Listener para quando detectar que um toque foi efetuado.
     */
    public interface ImageTap {
        public void onImageTap();
    }

    /**
     * Listener para quando tiver uma mudanca de posicao no scroll.
     */
    public interface ImageScroll {
        /**
         * imagePosition is the index computed in onScrollChanged.
         */
        public void onImageScroll(int imagePosition);
    }

    /**
     * Informar quando o produto foi atualizado.
     */
    public interface ProductFullLoad {
        /**
         * The product passed here already has the original's images merged in when the fetched one
         * had none.
         */
        public void onProductFullLoad(Product product);
    }

    public ProductFullLoad getProductFullLoad() {
        return productFullLoad;
    }

    public void setProductFullLoad(ProductFullLoad productFullLoad) {
        this.productFullLoad = productFullLoad;
    }


}
