/*
 * One card type, as MainActivity's sync builds it from a server row. It holds the id, Arabic and
 * English names, an image string, and created and updated stamps kept as the strings the server
 * sent. DatabaseHelper.AddCards stores it.
 */
package com.beltetia.mycards.model;

public class SyncCardsModel {

    /**
     * This is set from the JSON "id". MainActivity skips a row whose id is already stored, and
     * AddCards refuses a repeat id with a toast.
     */
    private int id;
    private String name_ar;
    private String name_en;
    private String image;
    private String created_at;
    private String updated_at;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName_ar() {
        return name_ar;
    }

    public void setName_ar(String name_ar) {
        this.name_ar = name_ar;
    }

    public String getName_en() {
        return name_en;
    }

    public void setName_en(String name_en) {
        this.name_en = name_en;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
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
