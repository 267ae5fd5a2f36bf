/*
 * Robolectric tests of the card form that AddFragment builds when a card type is tapped, run
 * against the CardService stub. openForm stores an email in SessionManager, starts MainActivity
 * and waits for the sync. It then taps My Cards and the first type, and waits again before looking
 * up the form's fields in R.id.parent. save clicks the form's last child, types the name into the
 * dialog and waits for a toast, which each tested outcome shows.
 */
package com.beltetia.mycards.fragment;

import static com.beltetia.mycards.stub.DeviceLauncher.finishTasks;
import static com.beltetia.mycards.stub.DeviceLauncher.idleUntil;
import static com.beltetia.mycards.stub.DeviceLauncher.rowTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.beltetia.mycards.R;
import com.beltetia.mycards.activity.MainActivity;
import com.beltetia.mycards.helper.SessionManager;
import com.beltetia.mycards.stub.CardService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddFragmentTest {

    MainActivity activity;
    LinearLayout form;

    // Opens My Cards and taps the business card type (id 1), as a user of this email.
    @Before
    public void openForm() throws Exception {
        CardService.start();
        new SessionManager(RuntimeEnvironment.getApplication()).setEmail("user@example.com");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        finishTasks();
        ListView list = activity.findViewById(R.id.list);
        // Position 0 of the menu is My Cards. The view may be null because the menu branch reads
        // only the position.
        list.performItemClick(null, 0, 0);
        // The list now holds card types, and passing the adapter's item id sends the first type's
        // id to AddFragment.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        finishTasks();
        form = activity.findViewById(R.id.parent);
    }

    private void save(String name) throws Exception {
        // The reset ensures the wait below sees only this save's toast. The form's last child is
        // taken to be its save button.
        ShadowToast.reset();
        ((Button) form.getChildAt(form.getChildCount() - 1)).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This waits for a toast rather than a fixed time, because each tested outcome of saving
        // ends in one.
        idleUntil(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void savesTheFilledFormToTheCardService() throws Exception {
        List<String> hints = new ArrayList<String>();
        List<ImageView> images = new ArrayList<ImageView>();
        for (int i = 0; i < form.getChildCount(); i++) {
            if (form.getChildAt(i) instanceof EditText) {
                EditText field = (EditText) form.getChildAt(i);
                hints.add(field.getHint().toString());
                // Each text field gets "value " plus its view id, so field 11 gets "value 11" and
                // the sent data can be matched to field ids.
                field.setText("value " + field.getId());
            } else if (form.getChildAt(i) instanceof ImageView) {
                images.add((ImageView) form.getChildAt(i));
            }
        }
        // Labels are read from the field hints, in form order, and the form must contain exactly
        // one image.
        assertEquals(Arrays.asList("Name", "Email", "Phone", "Address"), hints);
        assertEquals(1, images.size());

        Uri picture = Uri.parse("content://media/external/images/media/7");
        // The shadow content resolver serves the drawable file for the picked Uri, so the form can
        // read a real image.
        shadowOf(activity.getContentResolver()).registerInputStream(picture,
                new FileInputStream("src/main/res/drawable/ic_thumbnail.png"));
        // Tapping the image starts an activity for a result. The test answers it with RESULT_OK
        // and the Uri.
        images.get(0).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));

        // The count is taken before saving, so the new card sits at index before.
        int before = CardService.userCards.size();
        save("Work");
        assertEquals("Card saved", ShadowToast.getTextOfLatestToast());
        JSONObject card = CardService.userCards.get(before);
        assertEquals("user@example.com", card.getString("email"));
        // cat is the card type as a string, here "1" from tapping the business card type.
        assertEquals("1", card.getString("cat"));
        assertEquals("Work", card.getString("name"));
        JSONArray data = card.getJSONArray("data");
        // Five entries are sent. The first is text field 11 with its typed value, and the fifth is
        // image field 14, whose value is only checked to be non-empty.
        assertEquals(5, data.length());
        assertEquals("{\"id\":11,\"value\":\"value 11\"}", data.getJSONObject(0).toString());
        assertEquals(14, data.getJSONObject(4).getInt("id"));
        assertTrue(data.getJSONObject(4).getString("value").length() > 0);

        // After a save, MainActivity is started again with status "1", so it opens straight on the
        // card-type list.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("1", next.getStringExtra("status"));
        MainActivity again = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(Arrays.asList("Business card", "Loyalty card", "ID card"),
                rowTexts((ListView) again.findViewById(R.id.list)));

        // Saving the same name again through the same form is refused with a toast, and the stub
        // gets no second card.
        save("Work");
        assertEquals("You already have a card named Work", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, CardService.userCards.size());
    }

    @Test
    public void savingWithTheServiceOutOfReachShowsTheNoConnectionToast() throws Exception {
        // With the stub stopped, the request fails and the save shows no_connection. The finally
        // restarts the stub so later tests find it running.
        CardService.stop();
        try {
            save("Work");
            assertEquals(activity.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
        } finally {
            CardService.start();
        }
    }

    @Test
    public void emptyNameShowsTheToastAndSendsNothing() throws Exception {
        int before = CardService.userCards.size();
        save("");
        // An empty name stops the save before anything is sent, so the stub's count does not
        // change.
        assertEquals(activity.getString(R.string.emtpy_name), ShadowToast.getTextOfLatestToast());
        assertEquals(before, CardService.userCards.size());
    }

    @Test
    public void losingTheConnectionShowsTheNoConnectionToast() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes ConnectivityReceiver.isConnected return false.
        shadowOf(cm).setActiveNetworkInfo(null);
        // The broadcast reaches the receiver that MainActivity registered in onResume. That
        // receiver calls the AddFragment set as listener when the form was stacked.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
    }
}
