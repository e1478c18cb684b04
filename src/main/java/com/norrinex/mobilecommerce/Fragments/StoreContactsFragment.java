/*
 * Lists the store's e-mail addresses and phone numbers from StoreConfig, and opens a mail or
 * dialer app when one is tapped. getAllItens builds the rows, e-mails first and then phones, and
 * each row carries its source object and a tag. onItemClick uses the position to find the row and
 * the tag to pick the action. Both actions go through openIntent, which starts the intent only
 * when some activity can handle it.
 */
package com.norrinex.mobilecommerce.Fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norrinex.mobilecommerce.Adapters.AdapterStoreContacts;
import com.norrinex.mobilecommerce.Enums.MenusTag;
import com.norrinex.mobilecommerce.Models.ViewItemModel;
import com.norrinex.mobilecommerce.R;
import com.norrinex.mobilecommerce.Resources.StoreConfig;
import com.norrinex.platformmodels.Email;
import com.norrinex.platformmodels.Phones;
import com.norrinex.platformmodels.Store;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment para listar as formas de contato com a loja.
 */
public class StoreContactsFragment extends Fragment implements AdapterView.OnItemClickListener {
    private ListView listView;
    private ArrayList<ViewItemModel> items;
    public StoreContactsFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = (ListView) inflater.inflate(R.layout.view_store_information, container, false);
        items = getAllItens();
        AdapterStoreContacts adapter = new AdapterStoreContacts(getActivity(), items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return listView;
    }

    /**
     * A null e-mail or phone list is skipped, so a store with neither gives an empty list. Phones
     * are shown as "(area code) number".
     */
    private ArrayList<ViewItemModel> getAllItens() {
        ArrayList<ViewItemModel> items;
        Store store;
        items = new ArrayList<>();
        store = StoreConfig.getStore(getActivity());
        ViewItemModel item;
        if (store.getEmails() != null)
            for (Email email : store.getEmails()) {
                item = new ViewItemModel(com.norrinex.mobilecommerce.R.drawable.email_gray, email.getTitle(), email.getEmail(), MenusTag.EMAIL_VIEW, email);
                items.add(item);
            }
        if (store.getPhones() != null) {
            for (Phones phone : store.getPhones()) {
                item = new ViewItemModel(com.norrinex.mobilecommerce.R.drawable.phone_gray, phone.getTitle(), "(" + phone.getAreaCode() + ") " + phone.getNumber(), MenusTag.PHONE_VIEW, phone);
                items.add(item);
            }
        }
        return items;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isAdded()) {
            // position indexes items, which is the same list the adapter shows. Any tag other than
            // EMAIL_VIEW is handled as a phone.
            ViewItemModel item = items.get(position);
            if (item.getTag() == MenusTag.EMAIL_VIEW)
                SendEmailToStore((Email) item.getObject());
            else
                callToStore((Phones) item.getObject());
        }
    }

    /**
     * Método para iniciar o app de e-mail, caso o mesmo estiver disponivel
     *
     * @param email Objeto email com o destinatario
     */
    private void SendEmailToStore(Email email) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email.getEmail()});
        // setType replaces the earlier type, so the intent goes out as message/rfc822.
        emailIntent.setType("message/rfc822");
        openIntent(emailIntent);
    }

    /**
     * Método para realizar chamadas se o dispositivo estiver apto.
     *
     * @param phone Objeto Phones com o numero da loja.
     */
    private void callToStore(Phones phone) {
        Intent callStore = new Intent(Intent.ACTION_DIAL);
        // The full number is prefixed with "+" and encoded into a tel: URI. ACTION_DIAL opens the
        // dialer with the number filled in but does not place the call.
        callStore.setData(Uri.parse("tel:" + Uri.encode("+" + phone.getFullNumber())));
        callStore.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        openIntent(callStore);
    }

    /**
     * Método para iniciar uma intent.
     * @param intent
     */
    private void openIntent(Intent intent){
        boolean isIntentSafe = false;
        final PackageManager packageManager = getActivity().getPackageManager();
        // startActivity runs only when at least one activity matches the intent; with no match,
        // the tap does nothing and no ActivityNotFoundException is thrown.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        if (activities.size() > 0)
            isIntentSafe = true;

        if (isIntentSafe)
            startActivity(intent);
    }
}
