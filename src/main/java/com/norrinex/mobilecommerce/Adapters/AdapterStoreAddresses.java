package com.norrinex.mobilecommerce.Adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrinex.mobilecommerce.R;
import com.norrinex.mobilecommerce.Utils.ConstantsApp;
import com.norrinex.mobilecommerce.Utils.HelperFonts;
import com.norrinex.platformmodels.Address;

import java.util.ArrayList;

/**
 * Adapter da lista de endereços das lojas: a cidade como título e o endereço completo.
 */
public class AdapterStoreAddresses extends BaseAdapter {

    private Activity context;
    private ArrayList<Address> addresses;

    public AdapterStoreAddresses(Activity context, ArrayList<Address> addresses) {
        this.context = context;
        this.addresses = addresses;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = context.getLayoutInflater().inflate(R.layout.view_adapter_store_item, parent, false);
        Address address = addresses.get(position);

        ImageView imageIcon = (ImageView) convertView.findViewById(R.id.view_adapter_store_item_icon);
        imageIcon.setImageResource(R.drawable.place);

        TextView textTitle = (TextView) convertView.findViewById(R.id.view_adapter_store_item_title);
        textTitle.setTypeface(HelperFonts.getAppTypeFace(context));
        textTitle.setText(address.getCity());

        TextView textInformation = (TextView) convertView.findViewById(R.id.view_adapter_store_item_information);
        textInformation.setTypeface(HelperFonts.getAppTypeFace(context));
        textInformation.setText(ConstantsApp.convertAddressToString(address));
        return convertView;
    }
}
