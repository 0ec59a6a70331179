// Stand-in for the Google Play in-app billing helper (IabHelper family,
// com.android.trivialdrives.util copy): the purchases the store reports as owned and not yet
// consumed.
package com.android.trivialdrives.util;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
    private final List<Purchase> purchases;

    Inventory(List<Purchase> purchases) {
        this.purchases = new ArrayList<Purchase>(purchases);
    }

    /** A new mutable list on each call. */
    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(purchases);
    }
}
