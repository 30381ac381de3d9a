/*
 * Shows the most-ordered restaurant maps built by MainActivity1 as a horizontal row of circular
 * logos with names, and opens RestaurantDetails for a tapped row. Each row's click listener is set
 * once per view holder and reads the holder's position at click time, so it still points at the
 * right row after removals.
 */
package com.fenrino.hungere;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MostOrderedRestListAdapter extends RecyclerView.Adapter<MostOrderedRestListAdapter.MyViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    /**
     * The constructor replaces this with the caller's list, so removals here also change the
     * caller's list.
     */
    ArrayList<HashMap<String, String>> restaurantList = new ArrayList<>();
    private int isPreOrder;
    private String from;
    private JSONObject jsonObject;

    public MostOrderedRestListAdapter(Context context, ArrayList<HashMap<String, String>> restaurantList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.restaurantList = restaurantList;
    }

    /**
     * Removes the row and tells the RecyclerView that only this position changed, so later rows
     * move up one index without a full rebind.
     */
    public void delete(int position) {
        restaurantList.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.row_most_ordered_rest_list, parent, false);
        final MyViewHolder holder = new MyViewHolder(itemView);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("In Adapter", "Most Ordered Rest List Adapter");
                // The position is read at click time rather than captured when the holder is made,
                // so it stays correct after delete() shifts rows.
                int position = holder.getAdapterPosition();

                HashMap<String, String> currentMap = restaurantList.get(position);

                Intent restDetailsIntent = new Intent(context, RestaurantDetails.class);
                // Sets from to MostOrdered and sends no isPreOrder extra, unlike the kitchen path
                // in MainActivity1.
                restDetailsIntent.putExtra("from", "MostOrdered");
                restDetailsIntent.putExtra("restId", currentMap.get("restId"));
                restDetailsIntent.putExtra("restImage", currentMap.get("restImage"));
                restDetailsIntent.putExtra("restName", currentMap.get("restName"));
                restDetailsIntent.putExtra("openingTime", currentMap.get("openingTime"));
                restDetailsIntent.putExtra("closingTime", currentMap.get("closingTime"));
                context.startActivity(restDetailsIntent);
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        HashMap<String, String> currentMap = restaurantList.get(position);

        // Picasso loads the logo URL and scales it to fit the circular view; noFade turns off the
        // fade-in animation.
        Picasso.with(context)
                .load(currentMap.get("restImage"))
                .fit()
                .noFade()
                .into(holder.restImageCircleIv);

        holder.restNameTv.setText(currentMap.get("restName"));
    }

    @Override
    public int getItemCount() {
        return restaurantList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView restNameTv, restAddressTv, cuisineTv;
        CircleImageView restImageCircleIv;

        public MyViewHolder(View itemView) {
            super(itemView);

            restNameTv = itemView.findViewById(R.id.restNameTv);
            restImageCircleIv = itemView.findViewById(R.id.restImageCircleIv);
        }

        public void getData() {}
    }

}
