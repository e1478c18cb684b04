package com.norrinex.mobilecommerce.Adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrinex.mobilecommerce.Models.ViewItemModel;
import com.norrinex.mobilecommerce.R;
import com.norrinex.mobilecommerce.Utils.HelperFonts;

import java.util.ArrayList;

/**
 * Adapter da lista de contatos da loja (e-mails e telefones).
 */
public class AdapterStoreContacts extends BaseAdapter {

    private Activity context;
    private ArrayList<ViewItemModel> items;

    public AdapterStoreContacts(Activity context, ArrayList<ViewItemModel> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = context.getLayoutInflater().inflate(R.layout.view_adapter_store_item, parent, false);
        ViewItemModel item = items.get(position);

        ImageView imageIcon = (ImageView) convertView.findViewById(R.id.view_adapter_store_item_icon);
        imageIcon.setImageResource(item.getIcon());

        TextView textTitle = (TextView) convertView.findViewById(R.id.view_adapter_store_item_title);
        textTitle.setTypeface(HelperFonts.getAppTypeFace(context));
        textTitle.setText(item.getText());

        TextView textInformation = (TextView) convertView.findViewById(R.id.view_adapter_store_item_information);
        textInformation.setTypeface(HelperFonts.getAppTypeFace(context));
        textInformation.setText(item.getInformation());
        return convertView;
    }
}
