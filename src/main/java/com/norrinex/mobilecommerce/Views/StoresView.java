/*
 * Builds a stores submenu: a back row titled with the stores string, followed by one row per
 * address of the configured store. showView turns each address into a ModelStore, with the city as
 * its title and the formatted address as its information. setupView inflates the plain menu layout
 * for the back row and a two-line contact layout for each address row. Back rows are tagged with
 * their MenusTag and address rows with their ModelStore, so onClick tells them apart by whether
 * the tag is an enum. showView must run first, since it sets the inflater, container and listener.
 */
package com.norrinex.mobilecommerce.Views;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrinex.mobilecommerce.Enums.MenusTag;
import com.norrinex.mobilecommerce.Interfaces.OnChildViewBackPressed;
import com.norrinex.mobilecommerce.Models.ViewItemModel;
import com.norrinex.mobilecommerce.R;
import com.norrinex.mobilecommerce.Resources.StoreConfig;
import com.norrinex.mobilecommerce.Utils.ConstantsApp;
import com.norrinex.mobilecommerce.Utils.HelperFonts;
import com.norrinex.platformmodels.Address;

import java.util.ArrayList;
import java.util.Locale;

public class StoresView implements View.OnClickListener{

    /**
     * Activity used to get the LayoutInflater and the resources
     */
    private Activity context;

    /**
     * Inflater of the {@link Activity}
     */
    private LayoutInflater inflater;

    /**
     * Container of the itens
     */
    private ViewGroup viewContent;

    /**
     * Listener to bubble the back pressed event
     */
    private OnChildViewBackPressed onBackPressed;

    /***
     * Content of the menu
     * @param context is the Activity to inflate the view
     */
    public StoresView(Activity context){

        // Only the Activity is stored; everything else is set by showView.
        this.context = context;
    }

    public void showView(ViewGroup viewContent,View marginBotom, OnChildViewBackPressed onBackPress) {

        onBackPressed = onBackPress;

        inflater = context.getLayoutInflater();

        this.viewContent = viewContent;

        ArrayList<ViewItemModel> itens = new ArrayList<>();

        itens.add(new ViewItemModel(R.drawable.back_arrow, context.getResources().getString(R.string.stores), MenusTag.BACK_VIEW));

        // A null or empty address list leaves only the back row, so the container ends up with
        // that row and the spacer.
        if (StoreConfig.getStore(context).getAddresses() != null && StoreConfig.getStore(context).getAddresses().size() > 0) {

            for (Address address: StoreConfig.getStore(context).getAddresses()) {

                // The text is null because address rows take both of their lines from the attached
                // ModelStore rather than from the item text.
                itens.add(new ViewItemModel(R.drawable.place,
                        null, MenusTag.STORES_VIEW,
                        new ModelStore(address.getCity(), ConstantsApp.convertAddressToString(address))));
            }

        }


        //Setup the view to return to the layout
        setupView(itens, marginBotom);
    }

    private void setupView(ArrayList<ViewItemModel> itens, View marginBotom){
        View contentItem;

        //Loop to insert the back item and the stores
        for (ViewItemModel item : itens) {

            // Identity comparison is enough because enum constants are singletons; every other
            // item is treated as an address row.
            if (item.getTag() == MenusTag.BACK_VIEW) {
                contentItem = inflater.inflate(R.layout.view_item_left_menu,viewContent,false);

                TextView textView = ((TextView) contentItem.findViewById(R.id.view_item_left_menu_text));
                textView.setText(item.getText());
                textView.setTypeface(HelperFonts.getAppTypeFace(context));

                contentItem.setTag(item.getTag());

            }
            else {

                contentItem = inflater.inflate(R.layout.view_item_left_menu_contact,viewContent,false);
                ModelStore contact = (ModelStore) item.getObject();

                TextView textViewTitle = ((TextView) contentItem.findViewById(R.id.view_item_left_menu_text));
                textViewTitle.setTypeface(HelperFonts.getAppTypeFace(context));

                // The city and the formatted address are shown uppercased under the device's
                // default locale, so both must be non-null when the row is built.
                textViewTitle.setText(contact.getTitle().toUpperCase(Locale.getDefault()));


                TextView textViewInformation = ((TextView) contentItem.findViewById(R.id.view_item_left_menu_text_information));
                textViewInformation.setTypeface(HelperFonts.getAppTypeFace(context));
                textViewInformation.setText(contact.getInformation().toUpperCase(Locale.getDefault()));

                // The row is tagged with the ModelStore instead of an enum, which is what makes
                // onClick ignore address rows.
                contentItem.setTag(contact);
            }

            // The icon is set for both row kinds, so both layouts must contain the same icon id.
            ImageView imageIcon = (ImageView) contentItem.findViewById(R.id.view_item_left_menu_icon);
            imageIcon.setImageResource(item.getIcon());
            contentItem.setOnClickListener(this);
            viewContent.addView(contentItem);

        }

        // The spacer is appended after every row and must not already have a parent.
        viewContent.addView(marginBotom);


    }


    /**
     * Only the back row's tag is an enum, so only that row fires onBackPressed; taps on address
     * rows do nothing.
     */
    @Override
    public void onClick(View v) {

        //Only the back item is tagged with an enum
        if (v.getTag().getClass().isEnum() && onBackPressed != null)
            onBackPressed.onBackPressed();
    }

    /**
     * Holds the two strings shown by an address row: the title for the first line and the
     * information for the second. As a non-static inner class, each instance is tied to the
     * StoresView that created it.
     */
    public class ModelStore {

        private String title;
        private String information;

        public ModelStore(String title,String information)
        {
            // Both fields are only assigned here, so the order of the two setter calls has no
            // effect.
            setInformation(information);
            setTitle(title);
        }


        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getInformation() {
            return information;
        }

        public void setInformation(String information) {
            this.information = information;
        }
    }
}
