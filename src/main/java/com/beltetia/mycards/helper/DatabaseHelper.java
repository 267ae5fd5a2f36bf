/*
 * Keeps a card wallet in a local SQLite database in seven tables: a catalog of card types and
 * their field definitions, the user's own cards with their field values, shared cards with their
 * field values, and users for local sign-in. onCreate builds every table; onUpgrade drops and
 * rebuilds them all, so a version change discards all stored rows. The Add methods insert model
 * objects under the ids they already carry. The read methods turn rows back into models, and
 * getCards and getShared attach each group's field rows through getchilds or getSharedchilds.
 * Passwords are stored as salted PBKDF2 strings, and checkLogin converts a matching plain stored
 * value to that form.
 */
package com.beltetia.mycards.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.beltetia.mycards.R;
import com.beltetia.mycards.model.ChildItem;
import com.beltetia.mycards.model.GroupItem;
import com.beltetia.mycards.model.SyncCardsContentModel;
import com.beltetia.mycards.model.SyncCardsModel;
import com.beltetia.mycards.model.SyncSharedCards;
import com.beltetia.mycards.model.UserCardsContentModel;
import com.beltetia.mycards.model.UserCardsModel;
import com.beltetia.mycards.model.UserSharedContentModel;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class DatabaseHelper extends SQLiteOpenHelper {

   /**
    * Database file name handed to SQLiteOpenHelper together with schema version 33 in the
    * constructor.
    */
   static final String dbName = "walletDB";
    static final String CardTable = "Card";

    /**
     * Column names for the card catalog; id is written by AddCards from the model, not generated
     * by SQLite.
     */
    static final String card_id ="id";
    static final String card_name_ar="card_name_ar";
    static final String card_name_en="card_name_en";
    static final String card_url="card_url";
    static final String updated_at ="updated_at";
    static final String created_at ="created_at";



    static final String CardContentTable = "cards_content";
    /**
     * Field definitions for catalog cards; card_id_for holds the owning Card id as TEXT.
     */
    static final String content_card_id="id";
    static final String type="type";
    static final String name_en="name_en";
    static final String name_ar="name_ar";
    static final String card_id_for="card_id_for";
    static final String contentupdated_at ="updated_at";
    static final String contentcreated_at ="created_at";



    /**
     * Cards the user owns; card_id is the column getCards filters on to group a user's cards by
     * catalog card.
     */
    private static final String UsercardTable = "user_cards";
    private static final String user_card_id ="id";
    private static final String user_card_name ="name";
    private static final String user_card_userid="user_id";
    private static final String user_card_cardid="card_id";
    private static final String user_card_updatedat ="updated_at";
    private static final String user_card_createdat ="created_at";


    /**
     * Field values of a user card: user_card holds a user_cards id and card_content_id holds a
     * cards_content id, the two keys getchilds joins and filters on.
     */
    private static final String UsercardContentTable = "user_cards_content";
    private static final String usercardcontent_id ="id";
    private static final String usercardcontent_usercard="user_card";
    private static final String usercardcontent_cardcontentid="card_content_id";
    private static final String usercardcontent_content="content";
    private static final String usercardcontent_updatedat ="updated_at";
    private static final String usercardcontent_createdat ="created_at";



    /**
     * Same layout as user_cards_content, but user_card holds a shared_cards id and is read by
     * getSharedchilds.
     */
    private static final String UsersharedContentTable = "user_shared_content";
    private static final String usersharedcontent_id ="id";
    private static final String usersharedcontent_usercard="user_card";
    private static final String usersharedcontent_cardcontentid="card_content_id";
    private static final String usersharedcontent_content="content";
    private static final String usersharedcontent_updatedat ="updated_at";
    private static final String usersharedcontent_createdat ="created_at";


    /**
     * Shared cards; getShared selects them by card_type rather than by card_id.
     */
    private static final String SharedcardTable = "shared_cards";
    private static final String shared_card_id ="id";
    private static final String shared_card_name ="name";
    private static final String shared_card_userid="user_id";
    private static final String shared_card_cardid="card_id";
    private static final String shared_card_card_type ="card_type";
    private static final String shared_card_updatedat ="updated_at";
    private static final String shared_card_createdat ="created_at";

    /**
     * Local accounts; unlike the other tables its id is generated by SQLite on insert.
     */
    private static final String USERSTable = "users";
    private static final String user_id ="id";
    private static final String user_fname ="fname";
    private static final String user_lname ="lname";
    private static final String user_email="email";
    private static final String user_phone="phone";
    private static final String user_password ="password";

    /**
     * Marks a stored password as hashed; the full form is pbkdf2$<iterations>$<salt in
     * Base64>$<hash in Base64>, and a value without it is treated as plain text by checkLogin.
     */
    private static final String PASSWORD_HASH_PREFIX = "pbkdf2$";
    /**
     * Written into each hash string, so changing it affects only newly hashed passwords;
     * verifyPassword takes the count from the stored string.
     */
    private static final int PASSWORD_HASH_ITERATIONS = 10000;

     /**
      * Used to show failure toasts and to load their message text.
      */
     Context con;

    public DatabaseHelper(Context context) {
        // Raising the version number makes SQLiteOpenHelper call onUpgrade, which deletes all
        // data.
        super(context, dbName, null, 33);
        con=context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // INTEGER PRIMARY KEY makes id the rowid, so inserting an id that already exists fails and
        // the Add methods show a toast instead.
        db.execSQL("CREATE TABLE "+CardTable+" ("+ card_id +" INTEGER PRIMARY KEY NOT NULL, "+
                card_name_ar+" TEXT,"+card_name_en+" TEXT,"+card_url+" TEXT,"+updated_at+" TEXT,"+created_at+" TEXT);");

        db.execSQL("CREATE TABLE "+CardContentTable+" ("+ content_card_id +" INTEGER PRIMARY KEY NOT NULL, "+
                type+" TEXT,"+name_en+" TEXT,"+name_ar+" TEXT,"+card_id_for+" TEXT,"+contentupdated_at+" TEXT,"+contentcreated_at+" TEXT);");


        String CREATE_User_Cards_TABLE = "CREATE TABLE " + UsercardTable
                + "(" + user_card_id
                + " INTEGER PRIMARY KEY NOT NULL," +user_card_name
                + " TEXT," +user_card_userid
                + " TEXT," + user_card_cardid
                + " TEXT," + user_card_createdat
                + " TEXT," + user_card_updatedat + " TEXT)";
        db.execSQL(CREATE_User_Cards_TABLE);
        db.execSQL("CREATE TABLE "+UsercardContentTable+" ("+ usercardcontent_id +" INTEGER PRIMARY KEY NOT NULL, "+
                usercardcontent_usercard+" TEXT,"+usercardcontent_cardcontentid+" TEXT,"+usercardcontent_content+" TEXT," +
                usercardcontent_createdat +" TEXT,"+ usercardcontent_updatedat+" TEXT);");


        db.execSQL("CREATE TABLE "+UsersharedContentTable+" ("+ usersharedcontent_id +" INTEGER PRIMARY KEY NOT NULL, "+
                usersharedcontent_usercard+" TEXT,"+usersharedcontent_cardcontentid+" TEXT,"+usersharedcontent_content+" TEXT," +
                usersharedcontent_createdat +" TEXT,"+ usersharedcontent_updatedat+" TEXT);");



        String CREATE_Shared_cards_TABLE = "CREATE TABLE " + SharedcardTable
                + "(" + shared_card_id
                + " INTEGER PRIMARY KEY NOT NULL," +shared_card_name
                + " TEXT," +shared_card_userid
                + " TEXT," + shared_card_cardid
                + " TEXT," + shared_card_card_type
                + " TEXT," + shared_card_createdat
                + " TEXT," + shared_card_updatedat + " TEXT)";
        db.execSQL(CREATE_Shared_cards_TABLE);

         // AUTOINCREMENT lets AddUser omit id; SQLite assigns increasing values and does not reuse
         // them.
         String CREATE_LOGIN_TABLE = "CREATE TABLE "+USERSTable+"("+user_id+" INTEGER PRIMARY  KEY Autoincrement NOT NULL," +
                user_fname+" TEXT," +user_lname+ " TEXT,"+user_email+" TEXT,"+user_phone+" TEXT,"+user_password+" TEXT)";
        db.execSQL(CREATE_LOGIN_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No foreign keys link the tables, so the drop order does not matter; onCreate then
        // recreates them empty.
        db.execSQL("DROP TABLE IF EXISTS "+CardTable);
        db.execSQL("DROP TABLE IF EXISTS "+CardContentTable);
        db.execSQL("DROP TABLE IF EXISTS "+UsercardTable);
        db.execSQL("DROP TABLE IF EXISTS "+UsercardContentTable);
        db.execSQL("DROP TABLE IF EXISTS "+SharedcardTable);
        db.execSQL("DROP TABLE IF EXISTS "+USERSTable);
        db.execSQL("DROP TABLE IF EXISTS "+UsersharedContentTable);
        onCreate(db);
    }

    //Insert data to table

    public void AddCards(SyncCardsModel card){
        // insert catches SQL errors and returns -1 instead of throwing, so a duplicate id only
        // produces the toast and the existing row stays unchanged.
        SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(card_id, card.getId());
            cv.put(card_name_en, card.getName_en());
            cv.put(card_name_ar, card.getName_ar());
            // The model's image value is stored in card_url, column 3, which getAllCards reads
            // back into setImage.
            cv.put(card_url, card.getImage());
            cv.put(updated_at, card.getUpdated_at());
            cv.put(created_at, card.getCreated_at());
            if (db.insert(CardTable, null, cv) == -1) {
                Toast.makeText(con, con.getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();

            }

    }

    public void AddCardsContent(SyncCardsContentModel cards){
        SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            // Same single-insert pattern as AddCards; a duplicate id leaves the existing row and
            // shows the toast.
            cv.put(content_card_id, cards.getId());
            cv.put(type, cards.getType());
            cv.put(name_en, cards.getName_en());
            cv.put(name_ar, cards.getName_ar());
            cv.put(card_id_for, cards.getCard_id());
            cv.put(contentcreated_at, cards.getCreated_at());
            if (db.insert(CardContentTable, null, cv) == -1) {
                Toast.makeText(con, con.getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();

            }

    }


    public void AddUserCards(UserCardsModel usercards){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        // The id comes from the model, and it is the key DeleteCard and getchilds later use to
        // find this card's content rows.
        cv.put(user_card_id,usercards.getId());
        cv.put(user_card_name,usercards.getName());
        cv.put(user_card_userid,usercards.getUser_id());
        cv.put(user_card_cardid,usercards.getCard_id());
        cv.put(user_card_createdat,usercards.getCreated_at());
        cv.put(user_card_updatedat,usercards.getUpdated_at());
        if(db.insert(UsercardTable,null,cv)==-1){
            Toast.makeText(con, con.getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();

        }
    }

    public void AddUserCardsContent(UserCardsContentModel usercardscontent){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        // user_card must equal a user_cards id for getchilds and DeleteUserCardContent to find
        // this row.
        cv.put(usercardcontent_id,usercardscontent.getId());
        cv.put(usercardcontent_usercard,usercardscontent.getUser_card());
        cv.put(usercardcontent_cardcontentid,usercardscontent.getCard_content_id());
        cv.put(usercardcontent_content,usercardscontent.getContent());
        cv.put(usercardcontent_createdat,usercardscontent.getCreated_at());
        cv.put(usercardcontent_updatedat,usercardscontent.getUpdated_at());
        if(db.insert(UsercardContentTable,null,cv)==-1){
            Toast.makeText(con, con.getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();

        }
    }
    //Add wallet content data
    public void AddUserSharedContent(UserSharedContentModel usercardscontent){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        // user_card here must equal a shared_cards id so getSharedchilds and
        // DeleteUserSharedContent can reach the row.
        cv.put(usersharedcontent_id,usercardscontent.getId());
        cv.put(usersharedcontent_usercard,usercardscontent.getUser_card());
        cv.put(usersharedcontent_cardcontentid,usercardscontent.getCard_content_id());
        cv.put(usersharedcontent_content,usercardscontent.getContent());
        cv.put(usersharedcontent_createdat,usercardscontent.getCreated_at());
        cv.put(usersharedcontent_updatedat,usercardscontent.getUpdated_at());
        if(db.insert(UsersharedContentTable,null,cv)==-1){
            Toast.makeText(con, con.getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();

        }
    }

    public void AddSharedCards(SyncSharedCards sharedcards){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        // card_type is the value getShared later filters on.
        cv.put(shared_card_id,sharedcards.getId());
        cv.put(shared_card_name,sharedcards.getName());
        cv.put(shared_card_userid,sharedcards.getUser_id());
        cv.put(shared_card_cardid,sharedcards.getCard_id());
        cv.put(shared_card_card_type,sharedcards.getCard_type());
        cv.put(shared_card_createdat,sharedcards.getCreated_at());
        cv.put(shared_card_updatedat,sharedcards.getUpdated_at());
        if (db.insert(SharedcardTable,null,cv)==-1){
            Toast.makeText(con, con.getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
        }

    }
    public void AddUser(String fname,String lname,String email,String phone,String password) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(user_fname, fname);
         cv.put(user_lname, lname);
        cv.put(user_email, email);
        cv.put(user_phone, phone);
        // A null password stays null; checkLogin skips null stored values, so such an account can
        // never sign in.
        cv.put(user_password, password == null ? null : hashPassword(password));
        if (db.insert(USERSTable, null, cv) == -1) {
            Toast.makeText(con,con.getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();


        }
    }


    /**
     * The table name is concatenated into the SQL, so it must name a table that has an id column;
     * rows come back in SQLite's scan order.
     */
    public List<Integer> getIds(String table ) {
        List<Integer> ids = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT id from "+ table;
        Cursor c = db.rawQuery(query,null);
        // Null-checks the cursor before each step and reads column 0, the only selected column.
        while (c != null && c.moveToNext()) {
            ids.add(c.getInt(0));
        }
        c.close();
        return ids;
    }


    /**
     * Every id column is NOT NULL, so count(id) equals the table's row count.
     */
    public int getCardCount() {
        String countQuery = "SELECT count(id) FROM Card";
        return count(countQuery);
    }

    public int getUserCardCount() {
        String countQuery = "SELECT count(id) FROM user_cards";
        return count(countQuery);
    }
    public int getUserCardContentCount() {
        String countQuery = "SELECT count(id) FROM user_cards_content";
        return count(countQuery);
    }
    public int getCardContentCount() {
        String countQuery = "SELECT count(id) FROM cards_content";
        return count(countQuery);
    }

    public int getSharedCardCount() {
        String countQuery = "SELECT count(id) FROM shared_cards";
        return count(countQuery);
    }
    public int getUserCount() {
        String countQuery = "SELECT count(id) FROM users";
        return count(countQuery);
    }

    /**
     * Runs a SELECT count(...) query. SQL count() always returns one row, so an empty table gives 0
     * through that row, not through the fallback.
     */
    private int count(String countQuery) {
        Cursor cur =this.getReadableDatabase().rawQuery(countQuery, null);
        try {
            if (cur.moveToFirst())
                return cur.getInt(0);
            return 0;
        } finally {
            cur.close();
        }
    }


    //Get data from the database
    public ArrayList<SyncCardsModel> getAllCards() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Starts as null but is replaced before any statement that can throw, so the method always
        // returns a list, possibly empty.
        ArrayList<SyncCardsModel> cardList = null;
        try {
            cardList = new ArrayList<SyncCardsModel>();
            String query = "SELECT * FROM " + CardTable+" Order By "+created_at+" ASC" ;
            Cursor cursor = db.rawQuery(query, null);
            // A fresh cursor sits before the first row, so isLast is true only when there are no
            // rows: with 0 rows its position -1 equals count-1; with 3 rows, -1 differs from 2 and
            // the loop runs.
            if (!cursor.isLast()) {
                while (cursor.moveToNext()) {
                    SyncCardsModel card = new SyncCardsModel();
                    // Indexes follow the column order in onCreate: 0 id, 1 name_ar, 2 name_en, 3
                    // url, 4 updated_at, 5 created_at; that is why updated is read from 4 and
                    // created from 5.
                    card.setId(Integer.valueOf(cursor.getString(0)));
                    card.setName_ar(cursor.getString(1));
                    card.setName_en(cursor.getString(2));
                    card.setImage(cursor.getString(3));
                    card.setCreated_at(cursor.getString(5));
                    card.setUpdated_at(cursor.getString(4));
                    cardList.add(card);
                }
            }
            cursor.close();

            // Closes the helper's open database; the next getReadableDatabase or
            // getWritableDatabase call reopens it.
            db.close();
        }catch (Exception e) {
            Log.e("error",""+e);
        }


        return cardList;
    }

    /**
     * The argument is bound as a parameter and compared to the TEXT card_id column; String.valueOf
     * turns a null argument into the text "null".
     */
    public List<GroupItem> getCards(String id) {
        SQLiteDatabase db = this.getReadableDatabase();
        List<GroupItem> groupList = new ArrayList<GroupItem>();
        String selectQuery = "Select "+user_card_id+","+user_card_name+" from "+ UsercardTable +" where "+ user_card_cardid +" = ?" ;
        Cursor cursor= db.rawQuery(selectQuery,new String[]{String.valueOf(id)});
        if (!cursor.isLast()) {
            while(cursor.moveToNext()) {
                GroupItem group = new GroupItem();
                    group.setId(cursor.getInt(0));
                    group.setTitle(cursor.getString(1));
                    // Runs one extra query per group row to fetch that user card's field type and
                    // value pairs.
                    group.setItems(getchilds(cursor.getInt(0)));
                    groupList.add(group);
            }
        }
        cursor.close();

        return groupList;
    }

    public List<ChildItem> getchilds(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        List<ChildItem> lchild =new ArrayList<ChildItem>();
        // Pairs each field value with its definition's type. The INTEGER id against the TEXT
        // card_content_id gets numeric affinity, so '5' matches 5; the integer literal compared
        // with TEXT user_card is compared as text, so 7 matches '7'.
        String selectQuery="SELECT "+CardContentTable+"."+type+","+UsercardContentTable+"."+usercardcontent_content+" FROM "+CardContentTable+ " INNER JOIN "+UsercardContentTable +
                " ON "+CardContentTable+"."+content_card_id+"="+UsercardContentTable+"."+usercardcontent_cardcontentid+
                "  WHERE "+UsercardContentTable+"."+usercardcontent_usercard+" = " +id  ;
         Cursor cursor= db.rawQuery(selectQuery,null);
         if(!cursor.isLast()){

             while(cursor.moveToNext()){
                 ChildItem child = new ChildItem();
                 child.setType(cursor.getString(0));
                 child.setContent(cursor.getString(1));
                 lchild.add(child);
             }
         }
         cursor.close();

       return lchild;
    }

    //shared
    public List<GroupItem> getShared(String id) {
        SQLiteDatabase db = this.getReadableDatabase();
        List<GroupItem> groupList = new ArrayList<GroupItem>();
        // Binds the argument against card_type, so the groups are all shared cards of one card
        // type.
        String selectQuery = "Select "+shared_card_id+","+shared_card_name+" from "+ SharedcardTable+" where "+ shared_card_card_type +" = ?" ;
        Cursor cursor= db.rawQuery(selectQuery,new String[]{String.valueOf(id)});
        if (!cursor.isLast()) {
            while(cursor.moveToNext()) {
                GroupItem group = new GroupItem();
                group.setId(cursor.getInt(0));
                group.setTitle(cursor.getString(1));
                // Like getCards, runs a nested query per shared card for its field rows.
                group.setItems(getSharedchilds(cursor.getInt(0)));
                groupList.add(group);
            }
        }

        return groupList;
    }

    public List<ChildItem> getSharedchilds(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
         List<ChildItem> lchild =new ArrayList<ChildItem>();
        // Same join as getchilds, but reads values from user_shared_content.
        String selectQuery="SELECT "+CardContentTable+"."+type+","+UsersharedContentTable+"."+usersharedcontent_content+" FROM "+CardContentTable+ " INNER JOIN "+UsersharedContentTable +
                " ON "+CardContentTable+"."+content_card_id+"="+UsersharedContentTable+"."+usersharedcontent_cardcontentid+
                "  WHERE "+UsersharedContentTable+"."+usersharedcontent_usercard+" = " +id  ;
         Cursor cursor= db.rawQuery(selectQuery,null);
         if(!cursor.isLast()){

             while(cursor.moveToNext()){
                     ChildItem child = new ChildItem();
                     child.setType(cursor.getString(0));
                     child.setContent(cursor.getString(1));
                     lchild.add(child);
             }
         }

       return lchild;
    }
    public void DeleteRecord(String index,String tablename){
        SQLiteDatabase db = this.getReadableDatabase();
        // delete returns the number of rows removed, which is 0 when no row has that id.
        if(db.delete(tablename ,"id = ?",new String[]{index}) ==-1) {
            Toast.makeText(con,con.getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Removes a user card, then its content rows whose user_card equals the same id.
     */
    public void DeleteCard(String index){
        SQLiteDatabase db = this.getReadableDatabase();
       if (db.delete(UsercardTable ,"id = ?",new String[]{index}) !=-1){
           DeleteUserCardContent(index);
       }
        else {
            Toast.makeText(con,con.getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();

        }
    }

    public void DeleteUserCardContent(String index){
        SQLiteDatabase db=this.getReadableDatabase();
        if (db.delete(UsercardContentTable,"user_card = ?",new String[]{index}) ==-1){
            Toast.makeText(con,con.getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Removes a shared card, then the user_shared_content rows that reference its id.
     */
    public void DeleteWallet(String index){
        SQLiteDatabase db = this.getReadableDatabase();
        if (db.delete(SharedcardTable ,"id = ?",new String[]{index}) !=-1){
            DeleteUserSharedContent(index);
        }
        else {
            Toast.makeText(con,con.getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();

        }
    }

    public void DeleteUserSharedContent(String index){
        SQLiteDatabase db=this.getReadableDatabase();
        if (db.delete(UsersharedContentTable,"user_card = ?",new String[]{index}) ==-1){
            Toast.makeText(con,con.getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Several accounts may share an email; each matching row is tried until one password matches.
     */
    public boolean checkLogin(String email, String password) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT "+user_id+","+user_password+" from "+USERSTable+" where "+user_email+" = ?";
        Cursor cur = db.rawQuery(query, new String[]{String.valueOf(email)});
        if (cur == null) {
            return false;
        }
        // String.valueOf turns a null password into the four-character text "null" before
        // comparing.
        String given = String.valueOf(password);
        boolean matched = false;
        try {
            while (!matched && cur.moveToNext()) {
                String stored = cur.getString(1);
                if (stored == null) {
                    continue;
                }
                // Hashed values are checked by recomputing PBKDF2 with the salt and iteration
                // count stored in them.
                if (stored.startsWith(PASSWORD_HASH_PREFIX)) {
                    matched = verifyPassword(given, stored);
                } else if (given.equals(stored)) {
                    matched = true;
                    ContentValues cv = new ContentValues();
                    cv.put(user_password, hashPassword(given));
                    this.getWritableDatabase().update(USERSTable, cv, user_id + " = ?", new String[]{cur.getString(0)});
                }
            }
        } finally {
            cur.close();
        }
        return matched;
    }

    private static String hashPassword(String password) {
        // A new random 16-byte salt is drawn for each call, so hashing the same password twice
        // gives different strings.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        byte[] hash = pbkdf2(password, salt, PASSWORD_HASH_ITERATIONS);
        return PASSWORD_HASH_PREFIX + PASSWORD_HASH_ITERATIONS + "$"
                + Base64.encodeToString(salt, Base64.NO_WRAP) + "$"
                + Base64.encodeToString(hash, Base64.NO_WRAP);
    }

    private static boolean verifyPassword(String password, String stored) {
        // Strips the prefix and splits on '$'; for example pbkdf2$10000$c2FsdA==$aGFzaA== gives
        // the parts 10000, c2FsdA== and aGFzaA==.
        String[] parts = stored.substring(PASSWORD_HASH_PREFIX.length()).split("\\$");
        if (parts.length != 3) {
            return false;
        }
        try {
            int iterations = Integer.parseInt(parts[0]);
            byte[] salt = Base64.decode(parts[1], Base64.NO_WRAP);
            byte[] expected = Base64.decode(parts[2], Base64.NO_WRAP);
            // MessageDigest.isEqual compares the whole arrays regardless of where they first
            // differ; the result is false when the lengths differ.
            return MessageDigest.isEqual(expected, pbkdf2(password, salt, iterations));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static byte[] pbkdf2(String password, byte[] salt, int iterations) {
        try {
            // A 256-bit key length makes the derived hash 32 bytes.
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iterations, 256);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        } catch (GeneralSecurityException e) {
            // Turns a missing algorithm into an unchecked exception, so hashPassword and
            // verifyPassword declare no checked exceptions.
            throw new IllegalStateException(e);
        }
    }
}
