/*
 * Builds a social-network submenu inside a container the caller supplies. showView stores the
 * listeners and container, puts a back row first and then adds one row per social network that
 * StoreConfig has configured. setupView inflates one row per item, tags it with its MenusTag and
 * makes this object its click listener. onClick reads that tag back, sending the back row to
 * OnChildViewBackPressed and any network row to onMenuSelected. showView must run before any
 * click, because it is the only place the inflater, container and listeners are set.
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
import com.norrinex.mobilecommerce.Interfaces.onMenuSelected;
import com.norrinex.mobilecommerce.Models.ViewItemModel;
import com.norrinex.mobilecommerce.R;
import com.norrinex.mobilecommerce.Resources.StoreConfig;
import com.norrinex.mobilecommerce.Utils.HelperFonts;

import java.util.ArrayList;

public class SocialView implements View.OnClickListener{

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

    /**
     * Listener to get the event when the user selected one option of the menu
     */
    private onMenuSelected menuSelected;


    /***
     * Content of the menu
     * @param context is the Activity to inflate the view
     */
    public SocialView(Activity context){

        // Only the Activity is kept here; the inflater, container and both listeners stay null
        // until showView is called.
        this.context = context;
    }

    public void showView(ViewGroup viewContent,View marginBotom, OnChildViewBackPressed onBackPress, onMenuSelected listerner) {

        onBackPressed = onBackPress;

        inflater = context.getLayoutInflater();

        this.viewContent = viewContent;

        menuSelected = listerner;


        ArrayList<ViewItemModel> itens = new ArrayList<>();

        // The back row is always added first and carries the section title, so with no network
        // configured the container still gets this row plus the spacer.
        itens.add(new ViewItemModel(R.drawable.back_arrow, context.getResources().getString(R.string.social), MenusTag.BACK_VIEW));

        // Instagram is listed only when both the tag and the user are non-null; a configured user
        // with no tag hides the row.
        if (StoreConfig.getInstagramTag(context) != null && StoreConfig.getInstagramUser(context) != null)
            itens.add(new ViewItemModel(R.drawable.instagram, context.getResources().getString(R.string.instagram), MenusTag.INSTAGRAM_VIEW));

        if (StoreConfig.getFacebookPage(context) != null)
            itens.add(new ViewItemModel(R.drawable.facebook, context.getResources().getString(R.string.facebook), MenusTag.FACEBOOK_VIEW));

        if (StoreConfig.getTwitterUser(context) != null)
            itens.add(new ViewItemModel(R.drawable.twitter, context.getResources().getString(R.string.twitter), MenusTag.TWITTER_VIEW));


        //Setup the view to return to the layout
        setupView(itens, marginBotom);
    }

    private void setupView(ArrayList<ViewItemModel> itens, View marginBotom){
        View contentItem;

        //Loop to insert the menu items
        for (ViewItemModel item : itens) {


            // Passing false for attachToRoot gives the row layout params from the container
            // without adding it, since addView below adds it explicitly.
            contentItem = inflater.inflate(R.layout.view_item_left_menu,viewContent,false);
            ImageView imageIcon = (ImageView) contentItem.findViewById(R.id.view_item_left_menu_icon);
            imageIcon.setImageResource(item.getIcon());
            TextView textView = ((TextView) contentItem.findViewById(R.id.view_item_left_menu_text));
            textView.setText(item.getText());
            textView.setTypeface(HelperFonts.getAppTypeFace(context));
            // The tag must be a MenusTag, because onClick casts it straight back to that enum to
            // pick the action.
            contentItem.setTag(item.getTag());
            contentItem.setOnClickListener(this);
            viewContent.addView(contentItem);

        }

        // The spacer goes after every row. It must not already have a parent, because addView
        // throws for a view that is attached elsewhere.
        viewContent.addView(marginBotom);


    }


    @Override
    public void onClick(View v) {

        MenusTag tag = ((MenusTag) v.getTag());

        switch (tag)
        {
            case BACK_VIEW:
                if (onBackPressed != null)
                    onBackPressed.onBackPressed();
                break;


            case INSTAGRAM_VIEW:
            case TWITTER_VIEW:
            case FACEBOOK_VIEW:
                if (menuSelected != null)
                    menuSelected.onMenuChoiced(tag,null);
                break;

            default:
                break;
        }
    }
}
