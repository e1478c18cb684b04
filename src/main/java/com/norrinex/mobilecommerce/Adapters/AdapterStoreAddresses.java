package com.norrinex.mobilecommerce.Adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.norrinex.mobilecommerce.R;
import com.norrinex.mobilecommerce.Utils.ConstantsApp;
import com.norrinex.platformmodels.Address;

import java.util.ArrayList;

/**
 * Adapter da lista de endereços das lojas: a cidade como título e o endereço completo.
 */
public class AdapterStoreAddresses extends ArrayAdapter<Address> {

    public AdapterStoreAddresses(Activity context, ArrayList<Address> addresses) {
        super(context, 0, addresses);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Address address = getItem(position);
        return AdapterStoreContacts.getStoreItemView((Activity) getContext(), convertView, parent, R.drawable.place, address.getCity(), ConstantsApp.convertAddressToString(address));
    }
}
