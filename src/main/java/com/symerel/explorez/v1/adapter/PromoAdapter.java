/*
 * Binds AppPromo entries to list rows that show an icon, title, description and a five-star
 * rating. Row views are recycled through a ViewHolder in the view tag, and each bind replaces
 * every field with the current promo's data. Icons load asynchronously with Glide from a URL built
 * from Constants.Urls.iconBaseUrl and the promo's icon name.
 */
package com.symerel.explorez.v1.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.symerel.explorez.v1.Constants;
import com.symerel.explorez.v1.R;
import com.symerel.explorez.v1.model.pojo.AppPromo;

import java.util.List;

public class PromoAdapter extends ArrayAdapter {

    private static final String logTag = PromoAdapter.class.getSimpleName();


    private Activity activity;
    private List<AppPromo> promos;
    private LayoutInflater inflater;




    @Override
    public Object getItem(int position) {
        return getPromo(position);
    }


    /**
     * The same list object is passed to ArrayAdapter and kept here, so both read the same promos.
     */
    public PromoAdapter(Activity activity, List<AppPromo> promos) {
        super(activity, R.layout.app_promo_item, promos);

        this.activity = activity;
        this.promos = promos;
        this.inflater = activity.getLayoutInflater();
    }


    @Override
    public int getCount() {
        return promos.size();
    }


    /**
     * Gets the promo at the provided index
     */
    public AppPromo getPromo(int index) {
        return promos.get(index);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A promo is looked up on every call and stored in the holder. The holder's promo is
        // always the one last bound to that view.
        AppPromo promo = promos.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.app_promo_item, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.icon = (ImageView)convertView.findViewById(R.id.iv_app_icon);
            holder.title = (TextView)convertView.findViewById(R.id.tv_app_title);
            holder.description = (TextView)convertView.findViewById(R.id.tv_app_description);

            holder.ratingStars[0] = (ImageView)convertView.findViewById(R.id.iv_rat_1);
            holder.ratingStars[1] = (ImageView)convertView.findViewById(R.id.iv_rat_2);
            holder.ratingStars[2] = (ImageView)convertView.findViewById(R.id.iv_rat_3);
            holder.ratingStars[3] = (ImageView)convertView.findViewById(R.id.iv_rat_4);
            holder.ratingStars[4] = (ImageView)convertView.findViewById(R.id.iv_rat_5);

            holder.promo = promo;
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder)convertView.getTag();
        holder.promo = promo;
        holder.title.setText(holder.promo.name);
        holder.description.setText(holder.promo.description);

        setRating(holder, holder.promo.rating);

        // The icon value is appended directly to the base URL. For example, an icon of "app.png"
        // gives iconBaseUrl + "app.png".
        String iconUrl = Constants.Urls.iconBaseUrl + holder.promo.icon;
        Log.d(logTag, "iconUrl > " + iconUrl);

        Glide.with(activity).load(iconUrl).into(holder.icon);

        return convertView;

    }




    /**
     * The rating is rounded to the nearest whole number, with halves rounding up. That many stars
     * from the left get the filled image and the rest get the empty one. For example, 3.6 gives 4
     * filled and 1 empty, and 2.5 gives 3 filled. Values of 5 or more fill all stars, and 0 or
     * less fill none.
     */
    private void setRating(ViewHolder holder, double totalRating) {
        int rating = (int) Math.round(totalRating);

        for (int i = 0; i < 5; i++) {
            if (i < rating)
                holder.ratingStars[i].setBackgroundResource(R.mipmap.bookmark_icon);
            else
                holder.ratingStars[i].setBackgroundResource(R.mipmap.ic_nav_rate_l);
        }
    }


    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when the list changes.
        return position;
    }


    private static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView description;
        /**
         * The size of 5 matches the loop bound in setRating() and the five star views looked up in
         * getView().
         */
        ImageView[] ratingStars = new ImageView[5];
        AppPromo promo;
    }
}
