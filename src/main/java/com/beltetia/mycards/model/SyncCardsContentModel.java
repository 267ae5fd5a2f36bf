/*
 * Describes one field of a card type. card_id holds the id of the SyncCardsModel the field belongs
 * to, and name_en and name_ar are its labels. type is a code string; in the tests "1" marks a text
 * field and "5" an image field, and getCards and getShared hand that code on as the ChildItem
 * type.
 */
package com.beltetia.mycards.model;

public class SyncCardsContentModel {

    private int id;
    private String type;
    private String name_en;
    private String name_ar;
    /**
     * User content rows point back at this field's id through card_content_id.
     */
    private int card_id;
    private String created_at;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName_en() {
        return name_en;
    }

    public void setName_en(String name_en) {
        this.name_en = name_en;
    }

    public String getName_ar() {
        return name_ar;
    }

    public void setName_ar(String name_ar) {
        this.name_ar = name_ar;
    }

    public int getCard_id() {
        return card_id;
    }

    public void setCard_id(int card_id) {
        this.card_id = card_id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
