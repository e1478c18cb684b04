/*
 * Shows the store's Instagram profile feed on page 0 and its hashtag feed on page 1 of a two-page
 * ViewPager, with two header labels acting as tabs. A header click and a page swipe both end in
 * onChangeView, which greys both labels and then darkens the active one, so the header always
 * matches the visible page. The private adapter both builds the page fragments and listens for
 * page changes, and it reads the enclosing fragment's labels through onChangeView. setupView looks
 * views up in rootView, so it can only run after the layout has been inflated in onCreateView.
 */
package com.norrinex.mobilecommerce.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrinex.mobilecommerce.R;
import com.norrinex.mobilecommerce.Resources.StoreConfig;
import com.norrinex.mobilecommerce.Utils.HelperFonts;

import java.util.Locale;

/**
 * Esse fragmento hospeda duas subtabs para navegar no feed do instagram.
 */
public class InstagramMediaFragment extends Fragment implements View.OnClickListener {

    //tamanho da viewpager.
    private static int NUMBER_OF_VIEW = 2;

    //referencia do layout
    private View rootView;

    //referencia dos botoes do cabecalho
    private TextView viewProfile;
    private TextView viewTag;

    //viewpager e adapter.
    private android.support.v4.view.ViewPager viewPager;
    /**
     * One object serves as both the pager's adapter and its page-change listener, so a swipe
     * reaches onChangeView without a separate listener.
     */
    private AdapterViewPager adapterViewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A retained instance survives configuration changes, but onCreateView still runs again
        // each time, so the labels, pager and adapter are rebuilt against the new layout.
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //criar layout
        rootView = inflater.inflate(R.layout.view_instagram_media, container, false);

        //inicializar views.
        setupView();

        return rootView;
    }

    /**
     * Inicializar views.
     */
    private void setupView() {

        //inicializar titulos
        viewProfile = (TextView) rootView.findViewById(R.id.view_instagram_media_item_profile);
        // Both labels are compared by reference in onClick, so these fields must point to the
        // views inflated into the current rootView.
        viewTag = (TextView) rootView.findViewById(R.id.view_instagram_media_item_tags);

        //configurar tipografia.
        viewProfile.setTypeface(HelperFonts.getAppTypeFace(getActivity()));
        viewTag.setTypeface(HelperFonts.getAppTypeFace(getActivity()));

        //inicializar interatividade nos botoes
        viewProfile.setOnClickListener(this);
        viewTag.setOnClickListener(this);

        //coloca nome do perfil/usuario e hashtag.
        viewProfile.setText("@" + StoreConfig.getInstagramUser(getActivity()).toUpperCase(Locale.getDefault()));
        // The texts are prefixed and upper-cased with the default locale; for example, a user
        // "shop" shows "@SHOP" and a tag "sale" shows "#SALE".
        viewTag.setText("#" + StoreConfig.getInstagramTag(getActivity()).toUpperCase(Locale.getDefault()));

        //instanciar adapter
        adapterViewPager = new AdapterViewPager(getChildFragmentManager());

        //instanciar viewpager
        viewPager = (android.support.v4.view.ViewPager) rootView.findViewById(R.id.view_instagram_media_view_pager);
        // The child fragment manager nests the two page fragments in this fragment's lifecycle
        // rather than the activity's.
        viewPager.setAdapter(adapterViewPager);
        viewPager.setOnPageChangeListener(adapterViewPager);

        //atualizar front-end
        onChangeView(0);

    }

    /**
     * Atualiza a cor da fonte do botao.
     * @param position
     */
    private void onChangeView(int position) {

        //restaurar cor padrao
        viewProfile.setTextColor(getResources().getColor(R.color.COLOR_FONT_LIGHT_GRAY));
        viewTag.setTextColor(getResources().getColor(R.color.COLOR_FONT_LIGHT_GRAY));

        //mudar cor do botao especifico.
        switch (position){

            // Position 0 highlights the profile label and 1 the tag label; any other value leaves
            // both light gray.
            case 0:
                viewProfile.setTextColor(getResources().getColor(R.color.COLOR_FONT_GRAY));
                break;
            case 1:
                viewTag.setTextColor(getResources().getColor(R.color.COLOR_FONT_GRAY));
                break;
        }

    }


    /**
     * Listener de buttons
     * @param v
     */
    @Override
    public void onClick(View v) {

        // A click sets the pager page and the highlight directly. When the page actually changes,
        // onPageSelected also calls onChangeView, and the second call is harmless because it
        // resets both colors first.
        if (v == viewProfile){
            viewPager.setCurrentItem(0);
            onChangeView(0);
        } else if (v == viewTag){
            viewPager.setCurrentItem(1);
            onChangeView(1);
        }

    }


    /**
     * Adapter da pager.
     */
    private class AdapterViewPager extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

        public AdapterViewPager(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // This is the swipe path; it shares the highlight logic with the header clicks.
            onChangeView(position);
        }

        /**
         * Position 0 builds the profile page from the configured user name; every other position
         * builds the hashtag page. FragmentPagerAdapter calls this only when it has no fragment
         * yet for that position.
         */
        @Override
        public Fragment getItem(int position) {

            //hospedar subedit da hashtag e perfil.
            return (position == 0 ? InstagramMediaViewFragment.newInstance(StoreConfig.getInstagramUser(getActivity()), InstagramMediaViewFragment.TYPE_PROFILE) : InstagramMediaViewFragment.newInstance(StoreConfig.getInstagramTag(getActivity()), InstagramMediaViewFragment.TYPE_TAG));

        }

        @Override
        public int getCount() {
            // Two pages, matching the two header labels and the two positions handled in
            // onChangeView.
            return NUMBER_OF_VIEW;
        }

    }

}
