/*
 * Shows one ListView and switches what it lists by swapping adapters: a menu, the card-type list
 * (CardsAdapter) or the wallet list (WalletAdapter). The item click listener decides what a tap
 * means from whichever adapter is current. Tapping a card type pushes an AddFragment into
 * R.id.container on the back stack. Every back stack change, and every resume, points
 * ConnectivityReceiver's static listener at whatever that container holds. Each onCreate starts a
 * SyncCardsTask that fetches Constants.GET_CARDS in the background and stores only card types
 * whose ids the database lacks. Back leaves a list for the menu before it leaves the activity.
 */
package com.beltetia.mycards.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beltetia.mycards.R;
import com.beltetia.mycards.adapter.CardsAdapter;
import com.beltetia.mycards.adapter.WalletAdapter;
import com.beltetia.mycards.fragment.AddFragment;
import com.beltetia.mycards.helper.DatabaseHelper;
import com.beltetia.mycards.helper.SessionManager;
import com.beltetia.mycards.model.DummyModel;
import com.beltetia.mycards.model.SyncCardsModel;
import com.beltetia.mycards.receiver.ConnectivityReceiver;
import com.beltetia.mycards.util.Constants;
import com.beltetia.mycards.util.DummyContent;
import com.beltetia.mycards.util.UtilMethods;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    // The codes that SessionManager keeps, in the order of R.array.languages.
    private static final String[] LANGUAGES = {"en", "ar"};

    ListView list;
    ArrayAdapter<DummyModel> menuAdapter;
    SessionManager sessionManager;
    DatabaseHelper db;
    ConnectivityReceiver connectivityReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sessionManager = new SessionManager(this);
        db = new DatabaseHelper(this);
        connectivityReceiver = new ConnectivityReceiver(this);

        list = findViewById(R.id.list);
        // Rows come from the stock simple_list_item_1 TextView. getView puts the string resource
        // named by getIconRes and three spaces before each item's text, giving rows such as "#
        // My Cards", as the tests expect.
        menuAdapter = new ArrayAdapter<DummyModel>(this, android.R.layout.simple_list_item_1,
                DummyContent.getMenuList(this)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                DummyModel item = getItem(position);
                row.setText(getString(item.getIconRes()) + "   " + item.getText());
                return row;
            }
        };
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This compares by identity with the one menuAdapter instance, not by type. A
                // WalletAdapter list matches neither branch, so taps on it do nothing here.
                if (list.getAdapter() == menuAdapter) {
                    onMenuItemClick(menuAdapter.getItem(position));
                } else if (list.getAdapter() instanceof CardsAdapter) {
                    // The CardsAdapter row id becomes the card type handed to AddFragment.
                    showAddCard(id);
                }
            }
        });
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // This runs on every push and pop. After a push the listener becomes the new
                // AddFragment, and after the last pop it becomes whatever the container then
                // holds, or null.
                listenForConnectivity();
                // Only once the back stack is empty does the Up arrow go away and the title go
                // back to myCards.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    setTitle(R.string.myCards);
                }
            }
        });

        // An intent extra "status" of "1" opens straight on the card-type list. AddFragmentTest
        // restarts the activity this way after a save.
        if ("1".equals(getIntent().getStringExtra("status"))) {
            showCards();
        } else {
            showMenu();
        }

        // This runs on every onCreate, restarts included. Rows are written in onPostExecute on the
        // UI thread.
        new SyncCardsTask().execute(Constants.GET_CARDS);
    }

    private void onMenuItemClick(DummyModel item) {
        // The long id is cast to int for the switch. Ids 0 to 4 follow the menu order: My Cards,
        // Wallet, Call us, Settings, Logout. Any other id does nothing.
        switch ((int) item.getId()) {
            case 0:
                showCards();
                break;
            case 1:
                // This builds its list from the same db.getAllCards as showCards, but with
                // WalletAdapter. The click listener ignores taps on this list.
                list.setAdapter(new WalletAdapter(this, db.getAllCards()));
                setTitle(R.string.wallet);
                break;
            case 2:
                // ACTION_DIAL with no data opens the dialer with no number filled in.
                startActivity(new Intent(Intent.ACTION_DIAL));
                break;
            case 3:
                showSettings();
                break;
            case 4:
                // The login flag is cleared before finishing. Nothing else is reset here.
                sessionManager.setLogin(false);
                finish();
                break;
        }
    }

    private void showMenu() {
        list.setAdapter(menuAdapter);
        setTitle(R.string.app_name);
    }

    private void showCards() {
        list.setAdapter(new CardsAdapter(this, db.getAllCards()));
        setTitle(R.string.myCards);
    }

    private void showAddCard(long cardType) {
        AddFragment fragment = new AddFragment();
        Bundle args = new Bundle();
        // The id is stored as a decimal string under "CARD_TYPE", so id 1 becomes "1".
        args.putString("CARD_TYPE", String.valueOf(cardType));
        fragment.setArguments(args);
        // replace plus addToBackStack lets Back pop the form and fire onBackStackChanged.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment)
                .addToBackStack(null).commit();
    }

    private void showSettings() {
        // indexOf gives -1 when the stored language is not in LANGUAGES, and -1 leaves no choice
        // checked in the dialog.
        int checked = Arrays.asList(LANGUAGES).indexOf(sessionManager.getLanguage());
        new AlertDialog.Builder(this)
                .setTitle(R.string.action_settings)
                .setSingleChoiceItems(R.array.languages, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the row index in R.array.languages, so that array and LANGUAGES
                        // must keep the same order and length. The list on show is not redrawn;
                        // reopening a list shows the change.
                        sessionManager.setLanguage(LANGUAGES[which]);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    // The AddFragment on show, if any, hears of connectivity changes.
    private void listenForConnectivity() {
        // The cast requires that only an AddFragment, or nothing, is ever placed in
        // R.id.container.
        ConnectivityReceiver.connectivityReceiverListener =
                (AddFragment) getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering in onResume pairs with unregistering in onPause, so the receiver is live
        // only while the activity is in the foreground.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // This binds the listener again on resume, in case a fragment was restored while the
        // activity was paused.
        listenForConnectivity();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // With no fragment stacked, Back from the cards or wallet list returns to the menu. From
        // the menu, or with a form open, the default runs and either pops the form or finishes.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && list.getAdapter() != menuAdapter) {
            showMenu();
        } else {
            super.onBackPressed();
        }
    }

    private class SyncCardsTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the URL. UtilMethods returns null on any failure.
            return UtilMethods.getJSONString(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null or empty body leaves the database unchanged.
            if (result != null && result.length() != 0) {
                try {
                    // Ids already in table "Card" are read once, before the loop. Matching rows
                    // are skipped, so a second start stores nothing twice.
                    List<Integer> ids = db.getIds("Card");
                    // This expects an object holding a "data" array. A missing key or wrong type
                    // throws JSONException and ends the loop, but cards already added in this pass
                    // stay stored.
                    JSONArray jsonArray = new JSONObject(result).getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject data = jsonArray.getJSONObject(i);
                        if (ids.contains(data.getInt("id"))) {
                            continue;
                        }
                        SyncCardsModel card = new SyncCardsModel();
                        card.setId(data.getInt("id"));
                        card.setName_ar(data.getString("name_ar"));
                        card.setName_en(data.getString("name_en"));
                        card.setImage(data.getString("image"));
                        card.setCreated_at(data.getString("created_at"));
                        card.setUpdated_at(data.getString("updated_at"));
                        db.AddCards(card);
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
        }
    }
}
