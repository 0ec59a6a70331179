// Stand-in for the Facebook SDK (com.facebook core, not the real one): hands the results of the
// login and share screens, which come back through the activity's onActivityResult, to the
// callbacks registered on it.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
