/*
 * Lists the store's addresses and, when one is tapped, opens a map app at its coordinates.
 * onItemClick takes the address at the same position from the list the adapter shows.
 * getGeoAddress turns it into a text query and resolves it with Geocoder on a background thread. A
 * result that is found goes to OpenMap, which builds a geo: URI and starts it only when some app
 * can handle it.
 */
package com.norrinex.mobilecommerce.Fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norrinex.mobilecommerce.Adapters.AdapterStoreAddresses;
import com.norrinex.mobilecommerce.R;
import com.norrinex.mobilecommerce.Resources.StoreConfig;
import com.norrinex.platformmodels.Address;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class StoresAddressesFragments extends Fragment implements AdapterView.OnItemClickListener {
    private ListView listView;

    public StoresAddressesFragments() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = (ListView) inflater.inflate(R.layout.view_store_information, container, false);

        AdapterStoreAddresses adapterStoreAddresses = new AdapterStoreAddresses(getActivity(), StoreConfig.getStore(getActivity()).getAddresses());
        listView.setAdapter(adapterStoreAddresses);
        listView.setOnItemClickListener(this);

        return listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position indexes the same getAddresses() list that the adapter was built
        // from.
        getGeoAddress(StoreConfig.getStore(getActivity()).getAddresses().get(position));
    }

    /**
     * Metodo para retornar a latitude e longitude de um endereço
     *
     * @param address
     */
    private void getGeoAddress(Address address) {
        String adressStore = address.getAddressLine1() + ", " + address.getNumber() + ", " + address.getCity();
        new AsyncTask<String, Void, android.location.Address>() {
            @Override
            protected android.location.Address doInBackground(String... params) {
                android.location.Address address;
                Geocoder geoCoder = new Geocoder(getActivity(), Locale.getDefault());
                try {
                    // Asks for at most one match. An empty result or an IOException gives null,
                    // and nothing opens.
                    List<android.location.Address> addressCoordinates = geoCoder.getFromLocationName(params[0], 1);
                    address = addressCoordinates.size() == 0 ? null : addressCoordinates.get(0);
                } catch (IOException ex) {
                    address = null;
                }
                return address;
            }

            @Override
            protected void onPostExecute(android.location.Address result) {
                // Checks isAdded because the fragment may have been detached while the lookup ran.
                if (result != null && isAdded())
                    OpenMap(result);
            }
        }.execute(adressStore);
    }

    /**
     * Método que está responsável por varificar se pode iniciar o app de mapas no aparalho, depois eu faço com que ele inicie o mapa.
     * @param addressLocation Latitude e longitude para o marcador.
     */
    private void OpenMap(android.location.Address addressLocation) {
        boolean isIntentSafe = false;
        // The URI has the form geo:lat,lng?q=lat,lng(store name)&z=16. The query part is encoded
        // so that characters in the store name do not break the URI, and z=16 sets the zoom level.
        String uriBegin = "geo:" + addressLocation.getLatitude() + "," + addressLocation.getLongitude();
        String query = addressLocation.getLatitude() + "," + addressLocation.getLongitude() + "(" + StoreConfig.getStore(getActivity()).getName() + ")";
        String encodedQuery = Uri.encode(query);
        String uriString = uriBegin + "?q=" + encodedQuery + "&z=16";
        Uri location = Uri.parse(uriString);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, location);

        final PackageManager packageManager = getActivity().getPackageManager();
        // Starts the map only when at least one app resolves the intent; otherwise the tap does
        // nothing.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(mapIntent, 0);
        if (activities.size() > 0)
            isIntentSafe = true;

        if (isIntentSafe)
            startActivity(mapIntent);
    }


}
