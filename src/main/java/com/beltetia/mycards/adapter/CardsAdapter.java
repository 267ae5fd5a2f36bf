/*
 * Binds a list of card models to rows built from the list_item_cards layout, each showing the
 * card's remote image and its name in the session language. Rows are recycled through a tag-stored
 * holder, so each view is inflated only once and later just refilled.
 */
package com.beltetia.mycards.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltetia.mycards.R;
import com.beltetia.mycards.helper.SessionManager;
import com.beltetia.mycards.model.SyncCardsModel;
import com.beltetia.mycards.util.ImageUtil;

import java.util.List;

public class CardsAdapter extends ArrayAdapter<SyncCardsModel> {

    private LayoutInflater mInflater;
    SessionManager sessionManager;

    public CardsAdapter(Context context, List<SyncCardsModel> users) {
        super(context, 0, users);
        sessionManager = new SessionManager(context);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns the model's own id rather than the position, so item-click callbacks receive the
     * card's id.
     */
    @Override
    public long getItemId(int position) {
        SyncCardsModel item = getItem(position);
        return item.getId();
    }

    /**
     * A recycled row already carries its holder in the tag, so only a fresh inflation looks up the
     * child views.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_cards, parent, false);
            holder = new ViewHolder();
            holder.image = convertView.findViewById(R.id.card_image);
            holder.categoryName = convertView.findViewById(R.id.card_title);
            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder) convertView.getTag();
        }
        SyncCardsModel item = getItem(position);
        ImageUtil.displayImage(holder.image, "http://cardservice.example/public/uploads/cards/"+item.getImage(), null);
        // Only the exact value "ar" picks the Arabic name; any other language value falls back to
        // the English name.
        if(sessionManager.getLanguage().equals("ar"))
            holder.categoryName.setText(item.getName_ar());
        else
            holder.categoryName.setText(item.getName_en());


        return convertView;
    }

    private static class ViewHolder {
        public ImageView image;
        public TextView categoryName;
    }
}
