/*
 * Checks, on Robolectric's application context, that SessionManager's login flag, language, email
 * and number outlive the instance that set them, and that the language is the default locale's
 * until one is set.
 */
package com.beltetia.mycards.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

    @Test
    public void whatIsSetSurvivesANewInstance() {
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.setLogin(true);
        session.setLanguage("ar");
        session.setEmail("ann@example.com");
        session.setNumber("555");

        // A fresh instance must read back all four values, so they cannot be held only in the
        // first object's fields.
        SessionManager again = new SessionManager(RuntimeEnvironment.getApplication());
        assertTrue(again.isLoggedIn());
        assertEquals("ar", again.getLanguage());
        assertEquals("ann@example.com", again.getEmail());
        assertEquals("555", again.getNumber());
    }

    @Test
    public void languageIsTheDevicesUntilSet() {
        // The default locale is set before the manager is built, and "fr" is expected only because
        // no language has been stored yet.
        Locale.setDefault(new Locale("fr"));
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        assertEquals("fr", session.getLanguage());
        session.setLanguage("en");
        assertEquals("en", session.getLanguage());
    }
}
