/*
 * Keeps the items of the last successful load as two JSON arrays under separate keys of one named
 * local storage, one key for in-app items and one for subscription items, and reads them back
 * merged. Each save replaces the whole array of its key, and getCachedItems parses both keys again
 * on every call, putting subscriptions first. The public methods synchronize on the single shared
 * instance, so a read never interleaves with a write. The storage is reached through the SDK's
 * application at call time, not at construction.
 */
package com.syvitia.sdk.payment.google.cache;

import android.util.Log;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.util.LocalStorage;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of the last successful load, kept in the application's storage so that they can be
 * shown while the payment server cannot be reached, also in a later run.
 */
public class PaymentItemsCache {
    private static final String TAG = "PaymentItemsCache";
    private static final String STORAGE_NAME = "igg_payment_items_cache";
    private static final String KEY_ITEMS = "items";
    private static final String KEY_SUB_ITEMS = "sub_items";

    private static final PaymentItemsCache instance = new PaymentItemsCache();

    public static PaymentItemsCache getInstance() {
        return instance;
    }

    private PaymentItemsCache() {
    }

    /**
     * The cached subscription items, then the in-app items; empty when nothing is cached.
     */
    public synchronized List<IGGGameItem> getCachedItems() {
        List<IGGGameItem> items = new ArrayList<IGGGameItem>();
        items.addAll(read(KEY_SUB_ITEMS));
        items.addAll(read(KEY_ITEMS));
        return items;
    }

    public synchronized void saveItems(List<IGGGameItem> items) {
        write(KEY_ITEMS, items);
    }

    public synchronized void saveSubItems(List<IGGGameItem> subItems) {
        write(KEY_SUB_ITEMS, subItems);
    }

    private List<IGGGameItem> read(String key) {
        List<IGGGameItem> items = new ArrayList<IGGGameItem>();
        String text = storage().readString(key);
        // Empty text is taken as nothing cached under the key, and no parsing is tried.
        if (text.length() == 0) {
            return items;
        }
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                items.add(IGGGameItem.createFromJSON(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            Log.e(TAG, "unreadable cache " + key + ": " + e.getMessage());
            // One unreadable entry discards the whole list for this key, so a partly parsed list
            // is never returned; the other key is still read on its own.
            items.clear();
        }
        return items;
    }

    private void write(String key, List<IGGGameItem> items) {
        JSONArray array = new JSONArray();
        try {
            // A null list is written as an empty array ("[]"), which reads back as no items.
            if (items != null) {
                for (IGGGameItem item : items) {
                    array.put(item.toJSON());
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "cannot cache " + key + ": " + e.getMessage());
            // Returning before the write leaves the array already stored under the key untouched
            // when any item fails to serialize.
            return;
        }
        storage().writeString(key, array.toString());
    }

    private LocalStorage storage() {
        return new LocalStorage(IGGSDK.sharedInstance().getApplication(), STORAGE_NAME);
    }
}
