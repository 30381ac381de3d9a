/*
 * Shows restaurants in a RecyclerView and opens RestaurantDetails for the tapped one. Each row is
 * bound from a string map: a rounded image loaded with Picasso, the name, veg/non-veg/egg icons,
 * cuisines cut to 30 characters, a star rating tinted orange, the review count, the area, an OPEN
 * or CLOSE label and optional hours. The constructor's from and isPreOrder values are forwarded
 * unchanged to every details screen, together with the tapped row's id, image, name and opening
 * and closing times.
 */
package com.fenrino.hungere;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AllRestaurantListAdapter extends RecyclerView.Adapter<AllRestaurantListAdapter.MyViewHolder> {
    private LayoutInflater inflater;
    private JSONObject jsonObject;
    private String from;
    private int isPreOrder;

    /**
     * Held by reference, so delete() changes the caller's list as well.
     */
    ArrayList<HashMap<String, String>> restaurantList = new ArrayList<HashMap<String, String>>();
    private Context context;

    public AllRestaurantListAdapter(Context context, ArrayList<HashMap<String, String>> restaurantList, String from, int isPreOrder) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.restaurantList = restaurantList;
        this.isPreOrder = isPreOrder;
        this.from = from;
    }

    public void delete(int position) {
        restaurantList.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_all_restaurant_list_test, parent, false);
        final MyViewHolder holder = new MyViewHolder(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("In Adapter", "All Restaurant List Adapter");
                // Reads the position at tap time rather than at bind time, so it matches the row
                // after earlier inserts or removals.
                int position = holder.getAdapterPosition();

                HashMap<String, String> currentMap = restaurantList.get(position);

                // RestaurantDetails receives these seven extras, taken from the map keys restId,
                // restImage, restName, openingTime and closingTime plus the two constructor
                // values.
                Intent intent = new Intent(context, RestaurantDetails.class);
                intent.putExtra("from", from);
                intent.putExtra("isPreOrder", isPreOrder);
                intent.putExtra("restId", currentMap.get("restId"));
                intent.putExtra("restImage", currentMap.get("restImage"));
                intent.putExtra("restName", currentMap.get("restName"));
                intent.putExtra("openingTime", currentMap.get("openingTime"));
                intent.putExtra("closingTime", currentMap.get("closingTime"));
                context.startActivity(intent);
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        HashMap<String, String> currentMap = restaurantList.get(position);

        Transformation transformation = new RoundedCornersTransform(40, 5);

        // fit() waits until the ImageView has been laid out and scales the image to its size
        // before the transform is applied.
        Picasso.with(context).load(currentMap.get("restImage"))
                .transform(transformation)
                .fit()
                .into(holder.restaurantIv);

        holder.restNameTv.setText(currentMap.get("restName"));

        // Every branch sets all three icons, because a recycled row keeps the visibility its
        // previous restaurant left. Codes 0 to 3 are handled; any other value leaves the icons as
        // the recycled view had them.
        if (currentMap.get("isVeg").equalsIgnoreCase("0")) { // Non-Veg
            holder.nonVegIv.setVisibility(View.VISIBLE);
            holder.vegIv.setVisibility(View.GONE);
            holder.eggIv.setVisibility(View.GONE);
        } else if (currentMap.get("isVeg").equalsIgnoreCase("1")) { // Veg
            holder.vegIv.setVisibility(View.VISIBLE);
            holder.nonVegIv.setVisibility(View.GONE);
            holder.eggIv.setVisibility(View.GONE);
        } else if (currentMap.get("isVeg").equalsIgnoreCase("2")) { // Veg + Non-Veg
            holder.vegIv.setVisibility(View.VISIBLE);
            holder.nonVegIv.setVisibility(View.VISIBLE);
            holder.eggIv.setVisibility(View.GONE);
        } else if (currentMap.get("isVeg").equalsIgnoreCase("3")) { // Egg
            holder.vegIv.setVisibility(View.GONE);
            holder.nonVegIv.setVisibility(View.GONE);
            holder.eggIv.setVisibility(View.VISIBLE);
        }

        String cuisinesName = currentMap.get("cuisines");
        // Example: a 35-character list keeps its first 30 characters plus "...", so 33 characters
        // are shown. A list of exactly 30 characters is shown whole.
        if (cuisinesName.length() > 30) {
            cuisinesName = cuisinesName.substring(0, 30);
            cuisinesName = cuisinesName + "...";
            holder.cuisineTv.setText(cuisinesName);
        } else {
            holder.cuisineTv.setText(currentMap.get("cuisines"));
        }

        // Integer.parseInt accepts only whole numbers, so a rating such as "4.5" throws
        // NumberFormatException here.
        holder.restReviewRb.setRating(Integer.parseInt(currentMap.get("rating")));
        holder.restReviewTv.setText("(" + currentMap.get("review") + " reviews)");

        // In a RatingBar's progress LayerDrawable, layer 2 is the filled-star layer. Only the
        // filled stars are tinted orange; the empty ones keep their default look.
        LayerDrawable stars = (LayerDrawable) holder.restReviewRb.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(Color.parseColor("#eb6623"), PorterDuff.Mode.SRC_ATOP);

        holder.restAddressTv.setText(currentMap.get("area"));

        // The match ignores case, so "Open" or "OPEN" also counts. Any other value, including an
        // empty one, is shown as a CLOSE label in orange.
        if (currentMap.get("status").equalsIgnoreCase("open")) {
            holder.restStatusTv.setText("OPEN");
            holder.restStatusTv.setTextColor(Color.parseColor("#469e3a"));
        } else {
            holder.restStatusTv.setText("CLOSE");
            holder.restStatusTv.setTextColor(Color.parseColor("#eb6623"));
        }

        // An empty value hides the hours line. The other branch sets VISIBLE again, because the
        // recycled view may have been hidden by an earlier row.
        if (currentMap.get("wholeTime").equalsIgnoreCase("")) {
            holder.restTimeTv.setVisibility(View.GONE);
        } else {
            holder.restTimeTv.setVisibility(View.VISIBLE);
            holder.restTimeTv.setText(currentMap.get("wholeTime"));
        }
    }

    @Override
    public int getItemCount() {
        return restaurantList.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView restNameTv, restReviewTv, restTimeTv, restStatusTv, restAddressTv, cuisineTv;
        ImageView restaurantIv, arrowIv, vegIv, nonVegIv, eggIv;
        RatingBar restReviewRb;

        /**
         * Looks up each child view once per holder so that onBindViewHolder does not search the
         * layout again on every bind.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            restNameTv = itemView.findViewById(R.id.restNameTv);
            restReviewTv = itemView.findViewById(R.id.restReviewTv);
            restTimeTv = itemView.findViewById(R.id.restTimeTv);
            restStatusTv = itemView.findViewById(R.id.restStatusTv);
            restAddressTv = itemView.findViewById(R.id.restAddressTv);
            cuisineTv = itemView.findViewById(R.id.cuisineTv);

            restaurantIv = itemView.findViewById(R.id.restaurantIv);
            arrowIv = itemView.findViewById(R.id.arrowIv);
            vegIv = itemView.findViewById(R.id.vegIv);
            nonVegIv = itemView.findViewById(R.id.nonVegIv);
            eggIv = itemView.findViewById(R.id.eggIv);

            restReviewRb = itemView.findViewById(R.id.restReviewRb);
        }

        public void getData() {

        }
    }
}
