/*
 * Binds the item maps of one order to row_order_details_list_test rows. Each row shows a
 * restaurant image loaded with Picasso, plus the name and quantity. It also shows unit and total
 * prices prefixed with the rupee string, and an options line only when options exist. The list is
 * the caller's instance and is read on each bind.
 */
package com.fenrino.hungere;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class OrderDetailsAdapter extends RecyclerView.Adapter<OrderDetailsAdapter.MyViewHolder>
{
    private Context context;
    private LayoutInflater inflater;
    private com.fenrino.hungere.OrderDetails od;
    ArrayList<HashMap<String, String>> itemList = new ArrayList<HashMap<String, String>>();
    private JSONObject jsonObject;
    private String from;

    public OrderDetailsAdapter(Context context, ArrayList<HashMap<String, String>> itemList)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(context); //inflating the layout
        this.itemList=itemList;
        Log.e("In OrderDetailsAdpater", "Arraylist Value : "+itemList);
    }

    /**
     * Position must be a valid index; the row leaves the shared list before RecyclerView is told,
     * so the item count and the display agree.
     */
    public void delete(int position){ //removes the row
        itemList.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_order_details_list_test,parent,false);
        MyViewHolder holder=new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final HashMap<String, String> currentMap = itemList.get(position);

        // fit() waits until the ImageView is measured and scales the image to its bounds; the load
        // is asynchronous, so the image can appear after the text.
        Picasso.with(context).load(currentMap.get("restImage")).fit().
                into(holder.restImageIv);

        holder.itemNameTv.setText(currentMap.get("itemName"));
        holder.itemQtyTv.setText(currentMap.get("itemQty"));
        // Example: itemPrice "120" shows as the rupee string, a space, then 120; no number
        // formatting is applied.
        holder.itemPriceTv.setText(context.getString(R.string.rupee)+" "+currentMap.get("itemPrice"));
        holder.itemTotalTv.setText(context.getString(R.string.rupee)+" "+currentMap.get("itemTotalPrice"));

        // itemOptions must be present, even if empty, because equalsIgnoreCase is called on it;
        // visibility is set in both branches so a recycled row never keeps an earlier item's
        // options line.
        if(!currentMap.get("itemOptions").equalsIgnoreCase(""))
        {
            holder.optionsNameTv.setVisibility(View.VISIBLE);
            holder.optionsNameTv.setText(currentMap.get("itemOptions"));
        }
        else
            holder.optionsNameTv.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return itemList.size(); //returns number of items in the ArrayList
    }

    class MyViewHolder extends RecyclerView.ViewHolder
    {
        TextView itemNameTv;
        TextView optionsNameTv;
        TextView itemPriceTv;
        TextView itemQtyTv;
        TextView itemTotalTv;
        ImageView restImageIv;


        public MyViewHolder(View itemView)
        {
            super(itemView);
            itemNameTv = itemView.findViewById(R.id.itemNameTv);
            optionsNameTv=itemView.findViewById(R.id.optionsNameTv);
            itemPriceTv=itemView.findViewById(R.id.itemPriceTv);
            itemQtyTv=itemView.findViewById(R.id.itemQtyTv);
            itemTotalTv=itemView.findViewById(R.id.itemTotalTv);
            restImageIv=itemView.findViewById(R.id.restImageIv);
        }
        public void getData() {

        }

    }
}
