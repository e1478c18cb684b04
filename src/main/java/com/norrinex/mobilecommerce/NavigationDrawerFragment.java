package com.norrinex.mobilecommerce;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrinex.mobilecommerce.Enums.MenusTag;
import com.norrinex.mobilecommerce.Models.ViewItemModel;
import com.norrinex.mobilecommerce.Resources.StoreConfig;
import com.norrinex.mobilecommerce.Utils.HelperFonts;
import com.norrinex.platformmodels.Category;
import com.norrinex.platformmodels.Store;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Menu lateral do HomeActivityBusiness: logo da loja, busca, conta, lojas, contato e as categorias.
 */
public class NavigationDrawerFragment extends Fragment implements AdapterView.OnItemClickListener {

    private NavigationDrawerCallbacks callbacks;
    private DrawerLayout drawerLayout;
    private View fragmentContainerView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        HomeActivityBusiness activity = (HomeActivityBusiness) getActivity();
        Store store = StoreConfig.getStore(activity);

        ListView listView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        listView.setBackgroundColor(StoreConfig.getStoreColor(activity));

        // Cabeçalhos: contam nas posições da lista (ver HomeActivityBusiness.getIndexFromCategories)
        if (store.getLogo() != null) {
            ImageView logo = new ImageView(activity);
            logo.setAdjustViewBounds(true);
            ImageLoader.getInstance().displayImage(store.getLogo(), logo);
            listView.addHeaderView(logo, null, false);
        }

        EditText search = new EditText(activity);
        search.setHint(R.string.label_search_hint);
        search.setSingleLine(true);
        search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        search.setTypeface(HelperFonts.getAppTypeFace(activity));
        search.setOnKeyListener(activity);
        listView.addHeaderView(search, null, false);

        ArrayList<ViewItemModel> items = new ArrayList<ViewItemModel>();
        items.add(new ViewItemModel(0, getString(R.string.login), MenusTag.MENU_ACCOUNT));
        if (store.getAddresses() != null && store.getAddresses().size() > 0)
            items.add(new ViewItemModel(R.drawable.stores, getString(R.string.stores), MenusTag.MENU_STORES));
        if ((store.getEmails() != null && store.getEmails().size() > 0) || (store.getPhones() != null && store.getPhones().size() > 0))
            items.add(new ViewItemModel(R.drawable.email, getString(R.string.contact), MenusTag.MENU_CONTACT));
        for (Category category : activity.categories)
            items.add(new ViewItemModel(R.drawable.explore, category.getName().toUpperCase(Locale.getDefault()), MenusTag.MENU_EXPLORE, category));

        listView.setAdapter(new DrawerAdapter(activity, items));
        listView.setOnItemClickListener(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setItemChecked(activity.getIndexFromCategories(), true);

        return listView;
    }

    /**
     * @param fragmentId id da view do fragment no layout da activity
     * @param drawerLayout o DrawerLayout que contém o menu
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        this.fragmentContainerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        callbacks.onNavigationDrawerItemSelected((ViewItemModel) parent.getItemAtPosition(position));
        drawerLayout.closeDrawer(fragmentContainerView);
    }

    /**
     * Linhas do menu, no layout dos itens do menu lateral.
     */
    private class DrawerAdapter extends ArrayAdapter<ViewItemModel> {

        DrawerAdapter(Activity activity, ArrayList<ViewItemModel> items) {
            super(activity, 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = getActivity().getLayoutInflater().inflate(R.layout.view_item_left_menu, parent, false);
            ViewItemModel item = getItem(position);
            ((ImageView) convertView.findViewById(R.id.view_item_left_menu_icon)).setImageResource(item.getIcon());
            TextView text = (TextView) convertView.findViewById(R.id.view_item_left_menu_text);
            text.setTypeface(HelperFonts.getAppTypeFace(getActivity()));
            text.setText(item.getText());
            return convertView;
        }
    }

    /**
     * Quem usa o menu (a activity) recebe a linha escolhida.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(ViewItemModel itemModel);
    }
}
