package com.norrinex.mobilecommerce.Adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrinex.mobilecommerce.Models.ViewItemModel;
import com.norrinex.mobilecommerce.R;
import com.norrinex.mobilecommerce.Utils.HelperFonts;

import java.util.ArrayList;

/**
 * Adapter da lista de contatos da loja (e-mails e telefones).
 */
public class AdapterStoreContacts extends ArrayAdapter<ViewItemModel> {

    public AdapterStoreContacts(Activity context, ArrayList<ViewItemModel> items) {
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewItemModel item = getItem(position);
        return getStoreItemView((Activity) getContext(), convertView, parent, item.getIcon(), item.getText(), item.getInformation());
    }

    /**
     * Linha com ícone, título e informação; também a das listas de endereços.
     */
    static View getStoreItemView(Activity context, View convertView, ViewGroup parent, int icon, String title, String information) {
        if (convertView == null)
            convertView = context.getLayoutInflater().inflate(R.layout.view_adapter_store_item, parent, false);

        ImageView imageIcon = (ImageView) convertView.findViewById(R.id.view_adapter_store_item_icon);
        imageIcon.setImageResource(icon);

        TextView textTitle = (TextView) convertView.findViewById(R.id.view_adapter_store_item_title);
        textTitle.setTypeface(HelperFonts.getAppTypeFace(context));
        textTitle.setText(title);

        TextView textInformation = (TextView) convertView.findViewById(R.id.view_adapter_store_item_information);
        textInformation.setTypeface(HelperFonts.getAppTypeFace(context));
        textInformation.setText(information);
        return convertView;
    }
}
