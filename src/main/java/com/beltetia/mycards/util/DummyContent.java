/*
 * Builds the navigation menu entries. Each entry pairs a localized title with an icon string
 * resource id and a numeric id.
 */
package com.beltetia.mycards.util;

import android.content.Context;

import com.beltetia.mycards.R;
import com.beltetia.mycards.model.DummyModel;

import java.util.ArrayList;

public class DummyContent {


    /**
     * Returns a new list on every call. Each id equals the entry's index, from 0 to 4, so
     * reordering these add calls changes which entry sits at which id.
     */
    public static ArrayList<DummyModel> getMenuList(Context context) {
        ArrayList<DummyModel> dummyList = new ArrayList<>();

        // The second argument is empty for every entry.
        dummyList.add(new DummyModel(0L, "", context.getString(R.string.myCards), R.string.material_icon_card));
        dummyList.add(new DummyModel(1L, "", context.getString(R.string.wallet), R.string.material_icon_wallet));
        dummyList.add(new DummyModel(2L, "", context.getString(R.string.callus), R.string.material_icon_call));
        dummyList.add(new DummyModel(3L, "", context.getString(R.string.action_settings), R.string.material_icon_settings));
        dummyList.add(new DummyModel(4L, "", context.getString(R.string.logout), R.string.material_icon_logout));
        return dummyList;
    }


}
