/*
 * Holds fixed server settings: a sender ID and one base server address. Every API endpoint string
 * is built by appending a path to SERVER_URL, so changing that base moves all endpoints together.
 */
package com.beltetia.mycards.util;

import java.io.Serializable;

public class Constants implements Serializable{

    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String SERVER_URL="http://cards-api.example/public/";
    /**
     * Each endpoint joins two constants, so it is a compile-time constant. Classes that use it
     * copy the value in when they compile, and they must be recompiled after any change here.
     */
    public static final String UPDATE_GCM=SERVER_URL+"api/checkregid";
    public static final String LOGIN=SERVER_URL+"api/usersignin";
    public static final String REGISTRATION=SERVER_URL+"api/registeruser";
    public static final String GET_CARDS=SERVER_URL+"api/synccards";
    public static final String GET_CARDS_CONTENT=SERVER_URL+"api/synccardscontent";
    public static final String SEND_DATA=SERVER_URL+"api/addusercard";
    public static final String GET_USER_CARDS=SERVER_URL+"api/syncusercard";
    public static final String CARD_CONTENT=SERVER_URL+"api/cardcontent";
    public static final String GET_USER_CARDS_CONTENT=SERVER_URL+"api/syncusercardcontent";
    public static final String SEND_SHARE=SERVER_URL+"api/sharecard";
    public static final String GET_SHARED_CARDS=SERVER_URL+"api/syncsharedcards";
    public static final String GET_USER_SHARED_CONTENT=SERVER_URL+"api/syncsharedcardcontent";
    public static final String NOTIFICATION_RESPONSE=SERVER_URL+"api/confirmsharedcards";

    /**
     * The serial version is pinned, so serialized forms stay compatible as the class changes.
     */
    private static final long serialVersionUID = 1L;

}
