/*
 * One filled-in value of a user's saved card. user_card holds the id of the UserCardsModel it
 * belongs to, card_content_id the id of the field it fills, and content the entered text.
 * DatabaseHelper.getCards joins these into ChildItem entries, and DeleteCard on the owning card
 * also removes them.
 */
package com.beltetia.mycards.model;

public class UserCardsContentModel {

    private int id;
    private int user_card;
    /**
     * The field's type code becomes the ChildItem type, so filling field 11 gives "1" in the
     * tests.
     */
    private int card_content_id;
    private String content;
    private String created_at;
    private String updated_at;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUser_card() {
        return user_card;
    }

    public void setUser_card(int user_card) {
        this.user_card = user_card;
    }

    public int getCard_content_id() {
        return card_content_id;
    }

    public void setCard_content_id(int card_content_id) {
        this.card_content_id = card_content_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
