/*
 * Robolectric tests of DatabaseHelper, each opening the database afresh. The helpers store card
 * types, fields 11 and 14 of type 1, user cards and shared cards. Each user card gets one content
 * row filling field 11, and each shared card one filling field 14, with content ids ten times the
 * card id. The tests check listing by card type, deletes that remove content rows too, id and
 * count queries, and password hashing on login.
 */
package com.beltetia.mycards.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import com.beltetia.mycards.model.GroupItem;
import com.beltetia.mycards.model.SyncCardsContentModel;
import com.beltetia.mycards.model.SyncCardsModel;
import com.beltetia.mycards.model.SyncSharedCards;
import com.beltetia.mycards.model.UserCardsContentModel;
import com.beltetia.mycards.model.UserCardsModel;
import com.beltetia.mycards.model.UserSharedContentModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    DatabaseHelper db;

    @Before
    public void open() {
        db = new DatabaseHelper(RuntimeEnvironment.getApplication());
    }

    private static SyncCardsModel card(int id, String created, String updated) {
        SyncCardsModel card = new SyncCardsModel();
        card.setId(id);
        card.setName_en("Card " + id);
        // Names and images vary with the id, so the Arabic name read back can be tied to its row.
        card.setName_ar("بطاقة " + id);
        card.setImage(id + ".png");
        card.setCreated_at(created);
        card.setUpdated_at(updated);
        return card;
    }

    // Fields 11 (text) and 14 (image) of card type 1.
    private void addFields() {
        for (int id : new int[]{11, 14}) {
            SyncCardsContentModel field = new SyncCardsContentModel();
            field.setId(id);
            // Field 11 gets type "1" and field 14 type "5". getCards and getShared report these as
            // the ChildItem type.
            field.setType(id == 11 ? "1" : "5");
            field.setName_en("Field " + id);
            field.setCard_id(1);
            db.AddCardsContent(field);
        }
    }

    private void addUserCard(int id, int cardType, String name) {
        UserCardsModel card = new UserCardsModel();
        card.setId(id);
        card.setName(name);
        card.setCard_id(cardType);
        db.AddUserCards(card);
        UserCardsContentModel content = new UserCardsContentModel();
        // The content id is ten times the card id: card 1 gets content 10 and card 2 gets 20.
        // Which rows survive a delete can then be read off the ids.
        content.setId(id * 10);
        content.setUser_card(id);
        // Every user card fills field 11, so its ChildItem type is "1".
        content.setCard_content_id(11);
        content.setContent(name + " text");
        db.AddUserCardsContent(content);
    }

    private void addSharedCard(int id, int cardType) {
        SyncSharedCards shared = new SyncSharedCards();
        shared.setId(id);
        shared.setName("Shared " + id);
        // Only card_type is set to link the card to a type. user_id and card_id stay 0.
        shared.setCard_type(cardType);
        db.AddSharedCards(shared);
        UserSharedContentModel content = new UserSharedContentModel();
        content.setId(id * 10);
        content.setUser_card(id);
        // Shared content fills field 14, which gives ChildItem type "5".
        content.setCard_content_id(14);
        content.setContent("image " + id);
        db.AddUserSharedContent(content);
    }

    @Test
    public void cardsComeBackOldestFirstWithBothDates() {
        // Id 2 is added before id 1. Both the ids and the created dates put card 1 first, so the
        // order check does not depend on which of them getAllCards sorts by.
        db.AddCards(card(2, "2026-02-01", "2026-05-01"));
        db.AddCards(card(1, "2026-01-01", "2026-04-01"));
        List<SyncCardsModel> cards = db.getAllCards();
        assertEquals(2, cards.size());
        assertEquals(1, cards.get(0).getId());
        assertEquals("2026-01-01", cards.get(0).getCreated_at());
        assertEquals("2026-04-01", cards.get(0).getUpdated_at());
        assertEquals("بطاقة 1", cards.get(0).getName_ar());
        assertEquals("2026-05-01", cards.get(1).getUpdated_at());

        // Adding id 1 again is refused with the "Something went wrong" toast and leaves two rows.
        db.AddCards(card(1, "2026-03-01", "2026-03-01"));
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertEquals(2, db.getCardCount());
    }

    @Test
    public void userCardsOfATypeComeWithTheirContentsAndCanBeDeleted() {
        addFields();
        addUserCard(1, 1, "Work");
        addUserCard(2, 2, "Gym");
        // getCards("1") returns only user cards made from type 1, so Gym, of type 2, is left out.
        List<GroupItem> groups = db.getCards("1");
        assertEquals(1, groups.size());
        assertEquals("Work", groups.get(0).getTitle());
        assertEquals(1, groups.get(0).getItems().size());
        assertEquals("1", groups.get(0).getItems().get(0).getType());
        assertEquals("Work text", groups.get(0).getItems().get(0).getContent());

        // Deleting user card 1 also removes its content 10, leaving only content 20 of card 2.
        db.DeleteCard("1");
        assertTrue(db.getCards("1").isEmpty());
        assertEquals(Arrays.asList(20), db.getIds("user_cards_content"));
    }

    @Test
    public void sharedCardsOfATypeComeWithTheirContentsAndCanBeDeleted() {
        addFields();
        addSharedCard(5, 1);
        addSharedCard(6, 3);
        List<GroupItem> groups = db.getShared("1");
        assertEquals(1, groups.size());
        // Shared card 6 has type 3, so getShared("1") returns only card 5.
        assertEquals(5, groups.get(0).getId());
        assertEquals("5", groups.get(0).getItems().get(0).getType());
        assertEquals("image 5", groups.get(0).getItems().get(0).getContent());

        db.DeleteWallet("5");
        assertTrue(db.getShared("1").isEmpty());
        // Content 50 goes with shared card 5, while content 60 of card 6 remains.
        assertEquals(Arrays.asList(60), db.getIds("user_shared_content"));

        // DeleteRecord takes an id string and a table name and removes that one row, here field
        // 14.
        db.DeleteRecord("14", "cards_content");
        assertEquals(Arrays.asList(11), db.getIds("cards_content"));
    }

    @Test
    public void idsAndCountsFollowWhatWasStored() {
        assertEquals(0, db.getCardCount());
        db.AddCards(card(3, "a", "b"));
        db.AddCards(card(7, "c", "d"));
        addFields();
        addUserCard(1, 1, "Work");
        addSharedCard(5, 1);
        db.AddUser("Ann", "Lee", "ann@example.com", "555", "pw");
        // The ids come back as 3 then 7, the order they were added.
        assertEquals(Arrays.asList(3, 7), db.getIds("Card"));
        assertEquals(2, db.getCardCount());
        // One user card with one content row, two fields, one shared card and one user: each count
        // matches what the helpers stored.
        assertEquals(1, db.getUserCardCount());
        assertEquals(1, db.getUserCardContentCount());
        assertEquals(2, db.getCardContentCount());
        assertEquals(1, db.getSharedCardCount());
        assertEquals(1, db.getUserCount());
    }

    @Test
    public void loginChecksHashesAndMovesPlainPasswordsToHashes() {
        db.AddUser("Ann", "Lee", "ann@example.com", "555", "secret");
        assertTrue(db.checkLogin("ann@example.com", "secret"));
        // A password other than the one given to AddUser fails.
        assertFalse(db.checkLogin("ann@example.com", "wrong"));

        ContentValues plain = new ContentValues();
        plain.put("email", "old@example.com");
        plain.put("password", "plain");
        // Inserting directly skips AddUser, so the row holds a plain-text password.
        db.getWritableDatabase().insert("users", null, plain);
        // A plain stored password still logs in, and that login rewrites the column to a value
        // starting with "pbkdf2$".
        assertTrue(db.checkLogin("old@example.com", "plain"));
        Cursor cur = db.getReadableDatabase().rawQuery("SELECT password FROM users WHERE email = ?", new String[]{"old@example.com"});
        cur.moveToFirst();
        assertTrue(cur.getString(0).startsWith("pbkdf2$"));
        cur.close();
        // After the rewrite the same password still logs in, but a change of case does not.
        assertTrue(db.checkLogin("old@example.com", "plain"));
        assertFalse(db.checkLogin("old@example.com", "Plain"));

        // A user stored with a null password cannot log in with null or with the string "null".
        db.AddUser("No", "Pass", "none@example.com", "0", null);
        assertFalse(db.checkLogin("none@example.com", null));
        assertFalse(db.checkLogin("none@example.com", "null"));
    }
}
