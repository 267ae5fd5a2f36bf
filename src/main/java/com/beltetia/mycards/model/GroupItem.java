/*
 * One stored card with its fields, as getCards and getShared return it: the card's id, its title,
 * and a ChildItem for each content row. setItems keeps the list it is given, not a copy.
 */
package com.beltetia.mycards.model;

import java.util.List;

public class GroupItem {

    private int id;
    private String title;
    private List<ChildItem> items;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<ChildItem> getItems() {
        return items;
    }

    public void setItems(List<ChildItem> items) {
        this.items = items;
    }
}
