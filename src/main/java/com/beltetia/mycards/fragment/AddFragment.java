/*
 * Builds an input form at run time from the field list the server returns for one card type, then
 * posts the user's entries as a new card. onCreateView reads the card type and starts
 * LoadCardContentTask; when its JSON arrives, generateView adds one view per field, using the
 * field id as the view id, and appends a save button. Image fields open the system picker, and
 * onActivityResult puts the chosen picture into the image whose id matches selected_id. Saving
 * asks for a card name, gathers text and picked images into DataView entries, checks connectivity
 * twice and calls sendUserCard, which returns to MainActivity on success.
 */
package com.beltetia.mycards.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.beltetia.mycards.R;
import com.beltetia.mycards.activity.MainActivity;
import com.beltetia.mycards.helper.SessionManager;
import com.beltetia.mycards.model.DataView;
import com.beltetia.mycards.model.ViewModel;
import com.beltetia.mycards.receiver.ConnectivityReceiver;
import com.beltetia.mycards.util.UtilMethods;
import com.beltetia.mycards.view.FloatLabeledEditText;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also listens for connectivity changes, only to warn when the connection drops.
 */
public class AddFragment extends Fragment implements ConnectivityReceiver.ConnectivityReceiverListener {
    View view;
    SessionManager sessionManager;
    /**
     * Every generated text field, in creation order; the save dialog reads their ids and text from
     * here.
     */
    List<EditText> allEds = new ArrayList<EditText>();
    List<TextView> allTxt = new ArrayList<TextView>();

    /**
     * Every generated image field; the picker result and the save dialog find images here by view
     * id.
     */
    List<ImageView> allImgs = new ArrayList<ImageView>();
    ProgressDialog pDialog;
    TextView myTextView;
    ImageView myImageView;
    /**
     * View id of the image tapped last, which tells onActivityResult which image receives the
     * picked bitmap.
     */
    int selected_id;
    /**
     * Card type from the fragment arguments; it selects the field list to load and is sent as
     * "cat" when saving.
     */
    String cardType;
    /**
     * Created lazily on the first save and reused by later saves; onDestroy stops it.
     */
    RequestQueue requestQueue;


    /**
     * Field definitions parsed from the server, appended by LoadCardContentTask and passed to
     * generateView.
     */
    List<ViewModel> list;
    List<DataView> dlist;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_add,null);
        pDialog = new ProgressDialog(getActivity());
        pDialog.setCancelable(false);
        list = new ArrayList<ViewModel>();
        dlist = new ArrayList<DataView>();
        sessionManager = new SessionManager(getActivity());

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.add));
        Bundle args = getArguments();

        // Without a CARD_TYPE argument, cardType keeps its previous value.
        if (args != null) {
            if (args.containsKey("CARD_TYPE")) {
                cardType = args.getString("CARD_TYPE");
            }
        }


        // The request path ends with the session language followed by the card type, for example
        // en/3 for language "en" and type "3".
        new LoadCardContentTask().execute("http://cardservice.example/public/api/cardcontent/"+sessionManager.getLanguage()+"/"+cardType);

        return view;
    }

    /**
     * Shows a non-cancellable progress dialog, then posts the body built by createUserCardObject.
     * The dialog is dismissed before the response is read in both listeners. A response with
     * "error" false shows its success_msg and opens MainActivity with the extra status "1". Any
     * other response shows its error_msg. A missing key in the response ends in the generic error
     * toast.
     */
    protected void sendUserCard(List<DataView> dlist,String name) {

        final ProgressDialog loading = new ProgressDialog(getActivity());
        loading.setMessage(getString(R.string.loading));
        loading.setCancelable(false);
        loading.show();


        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,
                "http://cardservice.example/public/api/addusercard", createUserCardObject(dlist, cardType,name),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loading.dismiss();
                        try {
                            boolean error = response.getBoolean("error");

                            if (!error) {
                                String success_msg = response.getString("success_msg");
                                Toast.makeText(getActivity(),success_msg, Toast.LENGTH_LONG).show();
                                Intent i =new Intent(getActivity(), MainActivity.class);
                                i.putExtra("status","1");
                                startActivity(i);

                            }
                            else
                            {
                                String error_msg = response.getString("error_msg");
                                Toast.makeText(getActivity(),error_msg, Toast.LENGTH_LONG).show();
                            }

                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(),getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        loading.dismiss();
                        Toast.makeText(getActivity(),getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                    }
                }
        );

        // Each attempt may take 50000 ms, the retry count is zero, and retry rethrows the error. A
        // timeout or failure therefore goes straight to the error listener without a second
        // attempt.
        req.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 0;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        if(requestQueue == null)
            requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(req);
    }

    /**
     * Turns each DataView into an object with "id" and "value" keys. The array is stored as its
     * string form, so "data" holds JSON text and not a nested array. For example, one text field
     * with id 4 and value "x" gives data equal to the text [{"id":4,"value":"x"}]. If a put
     * throws, the exception is logged and the partly filled object is still returned.
     */
    public JSONObject createUserCardObject(List<DataView> data, String type,String name){
        JSONObject allrequest = new JSONObject();
        JSONArray array = new JSONArray();
        JSONObject request ;
        DataView mdata;

        try {
            for (int i = 0; i < data.size(); i++) {
                request = new JSONObject();
                mdata = data.get(i);


                request.put("id", mdata.getId());
                request.put("value", mdata.getValue());
                array.put(request);
            }
            allrequest.put("language",sessionManager.getLanguage());
            allrequest.put("email",sessionManager.getEmail());
            allrequest.put("cat",type);
            allrequest.put("name",name);
            allrequest.put("data",array.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return allrequest;

    }

    /**
     * Downloads the field definitions on a background thread and parses them on the UI thread,
     * where views can be created.
     */
    private class LoadCardContentTask extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog ;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            // Only the first URL passed to execute is fetched.
            return UtilMethods.getJSONString(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();

            }

            // A null or empty download is ignored without a message, so the form stays empty.
            if (result != null && result.length() != 0) {

                try {

                    JSONObject jobj = new JSONObject(result);
                    // The response must be an object whose "data" array holds objects with an int
                    // "id" and string "name" and "type"; any missing key aborts parsing and shows
                    // the error toast.
                    JSONArray jsonArray = jobj.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject data = jsonArray.getJSONObject(i);

                        ViewModel objItem = new ViewModel();
                        objItem.setId(data.getInt("id"));
                        objItem.setName(data.getString("name"));
                        objItem.setType(data.getString("type"));
                        // Appends to the shared list field, so entries parsed earlier stay in it.
                        list.add(objItem);

                    }

                    generateView(list);
                }
                catch (JSONException je)
                {
                    je.printStackTrace();
                    Toast.makeText(getActivity(),getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                }

            }

        }

        /**
         * All views are added in field order to the LinearLayout with id parent. The same
         * 50-pixel-margin params object is shared by the text and image fields.
         */
        private void generateView(List<ViewModel> list) {
            LinearLayout mRlayout = view.findViewById(R.id.parent);

            ActionBar.LayoutParams params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(50,50,50,50);


            for(int i=0;i < list.size();i++)
            {

                // Types 1 to 4 and 6 to 13 become EditTexts, type 5 becomes a label plus an image
                // picker, and any other type produces no view.
                if(list.get(i).getType().equals("1")||list.get(i).getType().equals("2")||list.get(i).getType().equals("3")
                        ||list.get(i).getType().equals("4")||list.get(i).getType().equals("6")||list.get(i).getType().equals("7")
                        ||list.get(i).getType().equals("8")||list.get(i).getType().equals("9")||list.get(i).getType().equals("10")
                        ||list.get(i).getType().equals("11")||list.get(i).getType().equals("12")||list.get(i).getType().equals("13"))
                {
                    EditText myEditText = new EditText(getActivity());
                    allEds.add(myEditText);
                    myEditText.setBackgroundResource(R.drawable.edit_text_background_main);
                    myEditText.setTextColor(getResources().getColor(R.color.main_color_grey_700));
                    myEditText.setHintTextColor(getResources().getColor(R.color.material_deep_purple_100));
                    myEditText.setLayoutParams(params);
                    myEditText.setHint(list.get(i).getName());
                    myEditText.setPadding(20,50,20,20);
                    // The field id becomes the view id; the save dialog reads it back as the
                    // DataView id.
                    myEditText.setId(list.get(i).getId());

                    // Input types by field type: 1 and 6 plain text; 2, 3 and 7 to 12 email-style
                    // text without suggestions; 4 phone; 13 multi-line text.
                    if(list.get(i).getType().equals("1")||list.get(i).getType().equals("6"))
                    {
                        myEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                    }
                    if(list.get(i).getType().equals("3")||list.get(i).getType().equals("2")||list.get(i).getType().equals("7")
                            ||list.get(i).getType().equals("8")||list.get(i).getType().equals("9")||list.get(i).getType().equals("10")
                            ||list.get(i).getType().equals("11")||list.get(i).getType().equals("12"))
                        myEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS|InputType.TYPE_CLASS_TEXT);
                    if(list.get(i).getType().equals("4"))
                        myEditText.setInputType(InputType.TYPE_CLASS_PHONE);
                    if(list.get(i).getType().equals("13"))
                    {
                        myEditText.setInputType(InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE|InputType.TYPE_TEXT_FLAG_MULTI_LINE|InputType.TYPE_CLASS_TEXT);

                    }

                    mRlayout.addView(myEditText);



                }
                // Type 5 adds a caption showing the field name, followed by a tappable placeholder
                // image.
                if(list.get(i).getType().equals("5")) {

                    myTextView = new TextView(getActivity());
                    allTxt.add(myTextView);
                    myTextView.setText(list.get(i).getName());
                    myTextView.setTextColor(getResources().getColor(R.color.main_color_500));
                    myTextView.setPadding(20,50,20,20);

                    mRlayout.addView(myTextView);

                    myImageView = new ImageView(getActivity());
                    allImgs.add(myImageView);
                    myImageView.setLayoutParams(params);
                    myImageView.setPadding(20,50,20,50);
                    myImageView.setImageResource(R.drawable.ic_thumbnail);
                    // The image's view id is the field id, which lets a picked bitmap and the
                    // saved value be matched to the field.
                    myImageView.setId(list.get(i).getId());
                    mRlayout.addView(myImageView);
                    myImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showFileChooser();
                            // selected_id is set right after the picker starts; the result arrives
                            // later, in onActivityResult, so the value is already in place.
                            selected_id = v.getId();


                        }
                    });


                }


            }

            // Added after the loop, so the save button always sits below every field.
            Button myButton = new Button(getActivity());

                    myButton.setText(getString(R.string.save_card));
                    myButton.setTextColor(getResources().getColor(R.color.white));
                    myButton.setBackgroundColor(getResources().getColor(R.color.main_color_500));
                    mRlayout.addView(myButton);

                    myButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showAddDialog();
                        }
                    });


        }

    }


    /**
     * Request code that onActivityResult checks to recognize the image picker's result.
     */
    private int PICK_IMAGE_REQUEST = 1;
    /**
     * Holds the bitmap picked last; it is also set on the matching image view.
     */
    private Bitmap bitmap;

    private void showFileChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), PICK_IMAGE_REQUEST);

    }
    /**
     * Encodes the bitmap as JPEG at quality 100 and then Base64 with DEFAULT flags, which wraps
     * the output into lines.
     */
    public String getStringImage(Bitmap bmp){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only on this fragment's picker request, a RESULT_OK result and a non-null content
        // Uri; a cancelled pick leaves the placeholder in place.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri filePath = data.getData();
            try {
                //Getting the Bitmap from Gallery
                bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), filePath);
                // Every image whose id equals selected_id gets the full-size decoded bitmap.
                for(int i=0; i< allImgs.size() ;i++)
                {
                    if(allImgs.get(i).getId() == selected_id)
                        allImgs.get(i).setImageBitmap(bitmap);
                }
            } catch (IOException e) {
                // If the image cannot be read, the image view keeps its old picture.
                e.printStackTrace();
            }
        }
    }
    /**
     * Shows a dialog that asks for the card name; only its OK button starts collecting and sending
     * the form.
     */
    public void showAddDialog(){

        //Create AlertDialog.Builder
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        //Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        //Inflate and set the layout for the dialog
        View dialogView = inflater.inflate(R.layout.add_dialog, null);

        final FloatLabeledEditText name = dialogView.findViewById(R.id.name);


        dialogBuilder.setView(dialogView);

        dialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                List<DataView> dlist=new ArrayList<DataView>();

                // Every text field is sent, including empty ones, with its field id and current
                // text.
                for(int i=0; i < allEds.size();i++)
                {
                    DataView dataview = new DataView();
                    dataview.setId(allEds.get(i).getId());
                    dataview.setValue(allEds.get(i).getText().toString());
                    dlist.add(dataview);
                }

                // An image is sent only if it has a bitmap that differs from the ic_thumbnail
                // placeholder, which is checked through the drawables' constant state. Untouched
                // picker fields are therefore left out, and picked ones are sent as Base64 JPEG
                // text.
                for(int i=0; i < allImgs.size();i++)
                {
                    //This will check the image before adding to the list of images
                    if((((BitmapDrawable)allImgs.get(i).getDrawable()).getBitmap()==null) ||
                            (allImgs.get(i).getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.ic_thumbnail).getConstantState()))){

                        // image not loaded
                    }
                    else
                    {
                        DataView dataview = new DataView();

                        dataview.setId(allImgs.get(i).getId());
                        dataview.setValue(getStringImage(((BitmapDrawable)allImgs.get(i).getDrawable()).getBitmap()));
                        dlist.add(dataview);
                    }

                }

                // An empty card name stops the save and shows the emtpy_name message.
                if(!name.getText().toString().isEmpty())
                {
                    // Network state is checked first through ConnectivityReceiver; only when it
                    // reports a connection is the slower ping check run.
                    boolean isConnected = ConnectivityReceiver.isConnected();
                    if(isConnected) {
                        // isOnline waits for a ping, so it runs off the UI thread
                        new AsyncTask<Void, Void, Boolean>() {
                            @Override
                            protected Boolean doInBackground(Void... params) {
                                return isOnline();
                            }

                            @Override
                            protected void onPostExecute(Boolean online) {
                                // The ping can finish after the fragment has been detached, when
                                // getActivity would return null, so the result is dropped in that
                                // case.
                                if(!isAdded())
                                    return;
                                if(online)
                                    sendUserCard(dlist,name.getText().toString());
                                else
                                    Toast.makeText(getActivity(),getString(R.string.no_connection), Toast.LENGTH_LONG).show();
                            }
                        }.execute();
                    }
                    else
                        Toast.makeText(getActivity(),getString(R.string.no_connection), Toast.LENGTH_LONG).show();

                }
                else
                    Toast.makeText(getActivity(),getString(R.string.emtpy_name), Toast.LENGTH_LONG).show();

            }
        });




        AlertDialog b = dialogBuilder.create();
        b.show();
    }
    /**
     * Runs one ping and reports true only on exit code 0. Any failure to start it, or an
     * interruption while waiting, returns false. It blocks until the ping finishes.
     */
    public Boolean isOnline() {
        try {
            Process p1 = Runtime.getRuntime().exec("ping -c 1 www.google.com");
            return p1.waitFor() == 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Stopping the queue halts its dispatchers, so queued saves are not processed after the
     * fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(requestQueue != null)
            requestQueue.stop();
    }

    /**
     * Only losing the connection is reported; getting it back shows nothing.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if(!isConnected){
            Toast.makeText(getActivity(),getString(R.string.no_connection), Toast.LENGTH_LONG).show();
        }

    }


}
