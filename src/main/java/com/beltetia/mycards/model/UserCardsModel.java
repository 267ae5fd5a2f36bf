/*
 * A card a user saved from a card type. card_id is the type it was made from, name its title and
 * user_id its owner. DatabaseHelper.getCards returns those with a matching card_id as GroupItem
 * entries titled by name, for example "Work" for getCards("1").
 */
package com.beltetia.mycards.model;

public class UserCardsModel {

    private int id;
    private String name;
    private int user_id;
    private int card_id;
    private String created_at;
    private String updated_at;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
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

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
