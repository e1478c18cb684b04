/*
 * Persists one Store in a private SharedPreferences file. saveDefaultStore serializes the store
 * with Java object streams, Base64-encodes the bytes and commits them under a fixed key.
 * getDefaultStore reverses those steps. Each getInstance call opens the named preferences anew, so
 * reads and writes only meet when they use the same name.
 */
package com.norrinex.platformmodels.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.norrinex.platformmodels.Store;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps the whole {@link Store} (serialized, Base64) in the SharedPreferences of the given name
 */
public class ServiceStorageStore {

    /**
     * A single fixed key means each preferences file holds at most one store, and each save
     * replaces the previous one.
     */
    private static final String STORAGE_DEFAULT_STORE = "STORAGE_DEFAULT_STORE";

    private SharedPreferences preference;

    private ServiceStorageStore(SharedPreferences preference) {
        this.preference = preference;
    }

    public static ServiceStorageStore getInstance(Context context, String name) {
        return new ServiceStorageStore(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    /**
     * @return the saved store, or null when none is saved (or it can not be read)
     */
    public Store getDefaultStore() {
        String serialized = preference.getString(STORAGE_DEFAULT_STORE, null);
        if (serialized == null)
            return null;

        try {
            // DEFAULT decoding also reads the NO_WRAP text that saveDefaultStore writes.
            ObjectInputStream input = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(serialized, Base64.DEFAULT)));
            try {
                return (Store) input.readObject();
            } finally {
                input.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @return true if is saved in other cases return false
     */
    public boolean saveDefaultStore(Store store) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream output = new ObjectOutputStream(bytes);
            output.writeObject(store);
            // Closing flushes the object stream before toByteArray reads the buffer; without it
            // the saved bytes could be incomplete.
            output.close();

            SharedPreferences.Editor editPreference = preference.edit();
            editPreference.putString(STORAGE_DEFAULT_STORE, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
            // commit writes synchronously and reports whether the write succeeded; that result is
            // returned.
            return editPreference.commit();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
