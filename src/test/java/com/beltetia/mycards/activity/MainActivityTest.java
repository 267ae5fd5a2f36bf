/*
 * Robolectric tests that drive MainActivity through its single ListView. Each test starts the
 * CardService stub, builds the activity and waits with finishTasks, so the three card types are
 * stored before any tap. tap builds the row view and performs an item click with the adapter's own
 * id, which MainActivity passes on as the card type.
 */
package com.beltetia.mycards.activity;

import static com.beltetia.mycards.stub.DeviceLauncher.finishTasks;
import static com.beltetia.mycards.stub.DeviceLauncher.idleUntil;
import static com.beltetia.mycards.stub.DeviceLauncher.rowTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.ListView;

import com.beltetia.mycards.R;
import com.beltetia.mycards.helper.DatabaseHelper;
import com.beltetia.mycards.helper.SessionManager;
import com.beltetia.mycards.stub.CardService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    MainActivity activity;
    ListView list;

    @Before
    public void start() throws Exception {
        CardService.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(R.id.list);
        finishTasks();
    }

    private void tap(int position) {
        // The menu reads only the position, but the cards list reads the id, so the real item id
        // must be passed.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    @Test
    public void menuShowsItsFiveEntries() {
        // Each row is the icon string, three spaces and the item text.
        assertEquals(Arrays.asList("#   My Cards", "$   Wallet", "@   Call us", "*   Settings", "×   Logout"), rowTexts(list));
    }

    @Test
    public void myCardsAndWalletListTheCardTypes() throws Exception {
        tap(0);
        assertEquals(Arrays.asList("Business card", "Loyalty card", "ID card"), rowTexts(list));
        ImageView image = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.card_image);
        // The image loads asynchronously, so the test idles until a drawable appears before it
        // checks the width.
        idleUntil(() -> image.getDrawable() != null);
        assertEquals(64, image.getDrawable().getIntrinsicWidth());
        // No fragment is stacked, so Back from the cards list returns to the five-entry menu
        // instead of finishing.
        activity.onBackPressed();
        assertEquals(5, list.getCount());
        tap(1);
        assertEquals(Arrays.asList("Business card", "Loyalty card", "ID card"), rowTexts(list));
    }

    @Test
    public void choosingArabicInSettingsShowsArabicNames() {
        tap(3);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Row 1 of the languages dialog maps to "ar" through LANGUAGES.
        dialog.getListView().performItemClick(null, 1, 1);
        assertEquals("ar", new SessionManager(activity).getLanguage());
        // Reopening My Cards builds a fresh CardsAdapter, which then shows the Arabic names.
        tap(0);
        assertEquals(Arrays.asList("بطاقة عمل", "بطاقة ولاء", "بطاقة هوية"), rowTexts(list));
    }

    @Test
    public void secondStartStoresNoCardTypeTwice() throws Exception {
        // A second activity runs another sync against the same database. The ids stay 1, 2, 3 and
        // no toast appears, so no AddCards call was refused for a repeat id.
        Robolectric.buildActivity(MainActivity.class).setup();
        finishTasks();
        assertEquals(Arrays.asList(1, 2, 3), new DatabaseHelper(activity).getIds("Card"));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void logoutClearsTheLoginFlagAndFinishes() {
        // The flag is set true first, so a false afterward can only come from the logout tap.
        new SessionManager(activity).setLogin(true);
        tap(4);
        assertFalse(new SessionManager(activity).isLoggedIn());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void callUsOpensTheDialer() {
        tap(2);
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
