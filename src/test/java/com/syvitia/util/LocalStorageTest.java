/*
 * Checks LocalStorage on the Robolectric application. Unknown keys read as an empty string and
 * false. Values written under one file name are read back by a new instance with the same name,
 * but not by one with another name.
 */
package com.syvitia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalStorageTest {

    @Test
    public void missingValuesReadAsEmptyAndFalse() {
        LocalStorage storage = new LocalStorage(RuntimeEnvironment.getApplication(), "appsflyer_event_file");
        assertEquals("", storage.readString("lastTime"));
        assertFalse(storage.readBoolean("signUpFlag"));
    }

    @Test
    public void valuesPersistPerFileName() {
        Application app = RuntimeEnvironment.getApplication();
        LocalStorage writer = new LocalStorage(app, "FACEBOOK_ACCOUNT_FILE");
        writer.writeString("facebook_token", "tok");
        writer.writeBoolean("flag", true);

        LocalStorage sameFile = new LocalStorage(app, "FACEBOOK_ACCOUNT_FILE");
        assertEquals("tok", sameFile.readString("facebook_token"));
        assertTrue(sameFile.readBoolean("flag"));
        // A different file name sees none of the first file's keys, so it reads the empty default.
        assertEquals("", new LocalStorage(app, "other_file").readString("facebook_token"));
    }
}
