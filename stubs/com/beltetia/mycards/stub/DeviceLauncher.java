package com.beltetia.mycards.stub;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beltetia.mycards.R;
import com.beltetia.mycards.activity.MainActivity;
import com.beltetia.mycards.helper.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for the device: the README's start command runs this on Robolectric. It starts the card
 * service stand-in, launches MainActivity, pumps the main looper until the card types have landed,
 * and prints what the screen shows. Its helpers pump and read the screen for the tests too.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceLauncher {

    @Test
    public void start() throws Exception {
        CardService.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        finishTasks();
        System.out.println("== " + activity.getTitle() + " ==");
        for (String row : rowTexts((ListView) activity.findViewById(R.id.list))) {
            System.out.println(row);
        }
        System.out.println("(card types stored from the card service: " + new DatabaseHelper(activity).getCardCount() + ")");
    }

    /** Idles the main looper until condition holds, for at most 10 seconds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the AsyncTasks started so far have delivered their results (they run one by one). */
    public static void finishTasks() throws InterruptedException {
        final boolean[] done = {false};
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                done[0] = true;
            }
        }.execute();
        idleUntil(() -> done[0]);
    }

    /** The texts of each row that the list's adapter gives, joined by " | " within a row. */
    public static List<String> rowTexts(ListView list) {
        List<String> rows = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            List<String> texts = new ArrayList<String>();
            addTexts(adapter.getView(i, null, list), texts);
            rows.add(String.join(" | ", texts));
        }
        return rows;
    }

    private static void addTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            addTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
