/*
 * Binds order summaries from OrderHistory to row_order_history_list_test rows, and opens
 * OrderDetails for the tapped order. restList, isPaid and orderStatus must be present in every
 * map, since methods are called on them during the bind. The list is the caller's instance, so
 * every edit to it needs a matching notify call, as delete does.
 */
package com.fenrino.hungere;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class OrderHistoryAdapter extends RecyclerView.Adapter<OrderHistoryAdapter.MyViewHolder>
{
    private Context context;
    private LayoutInflater inflater;
    ArrayList<HashMap<String, String>> historyList = new ArrayList<HashMap<String, String>>();
    private JSONObject jsonObject;
    private String from;

    public OrderHistoryAdapter(Context context, ArrayList<HashMap<String, String>> historyList)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(context); //inflating the layout
        this.historyList=historyList;
        Log.e("In OrderHisAdpater", "Arraylist Value : "+historyList);
    }

    public void delete(int position){ //removes the row
        historyList.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.row_order_history_list_test,parent,false);
            final MyViewHolder holder=new MyViewHolder(view);

        // The listener is attached once per holder, not on every bind, and it looks up the row at
        // click time, so a recycled row opens the order it currently shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.e("In Adapter","Order History List Adapter");
                int position=holder.getAdapterPosition();
                // A row that is being removed has no position any more.
                if(position==RecyclerView.NO_POSITION)
                    return;
                HashMap<String,String> currentMap=historyList.get(position);
                Intent intent=new Intent(context, OrderDetails.class);
                // OrderDetails receives the id under the extra name orderId.
                intent.putExtra("orderId",currentMap.get("orderId"));
                context.startActivity(intent);
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        HashMap<String, String> currentMap = historyList.get(position);

        // Example: "Cafe A,Cafe B,Cafe C" splits into three names and shows "Cafe A and 2 More";
        // an empty restList splits into one empty string, so the text is blank.
        String[] restArray=currentMap.get("restList").split(",");
        String itemsListStr=currentMap.get("itemsList");

        holder.orderDateTv.setText(currentMap.get("orderDate"));

        if(restArray.length>1)
            holder.orderRestTv.setText(restArray[0] + " and " + (restArray.length - 1) + " More");
        else
            holder.orderRestTv.setText(restArray[0]);

        holder.orderItemsTv.setText(itemsListStr);
        holder.orderNoTv.setText("#"+currentMap.get("orderId"));

        holder.orderTimeTv.setText(currentMap.get("orderTime"));
        holder.totalAmtTv.setText(context.getString(R.string.rupee)+" "+currentMap.get("totalPrice"));

        // Only the text 0 counts as unpaid; any other value, including an empty one, shows the
        // paid image.
        if(currentMap.get("isPaid").equalsIgnoreCase("0"))
            holder.isPaidIv.setImageDrawable(context.getResources().getDrawable(R.drawable.unpaid));
        else
            holder.isPaidIv.setImageDrawable(context.getResources().getDrawable(R.drawable.paid));

        // Compared case-insensitively; any status other than delivered, placed or confirmed,
        // including an unknown one, is shown as Cancelled in #ff0000.
        if(currentMap.get("orderStatus").equalsIgnoreCase("delivered"))
        {
            holder.orderStatusTv.setText("Delivered");
            holder.orderStatusTv.setTextColor(Color.parseColor("#469e3a"));
        }
        else if(currentMap.get("orderStatus").equalsIgnoreCase("placed"))
        {
            holder.orderStatusTv.setText("Placed");
            holder.orderStatusTv.setTextColor(Color.parseColor("#eb6623"));
        }
        else if(currentMap.get("orderStatus").equalsIgnoreCase("confirmed"))
        {
            holder.orderStatusTv.setText("Confirmed");
            holder.orderStatusTv.setTextColor(Color.parseColor("#eb6623"));
        }
        else
        {
            holder.orderStatusTv.setText("Cancelled");
            holder.orderStatusTv.setTextColor(Color.parseColor("#ff0000"));
        }
    }

    @Override
    public int getItemCount() {
        return historyList.size(); //returns number of items in the ArrayList
    }

    class MyViewHolder extends RecyclerView.ViewHolder
    {
        TextView orderNoTv,orderDateTv,orderTimeTv,totalAmtTv,orderStatusTv,orderRestTv,orderItemsTv;
        ImageView isPaidIv;
        public MyViewHolder(View itemView)
        {
            super(itemView);
            orderNoTv = itemView.findViewById(R.id.orderNoTv);
            orderDateTv=itemView.findViewById(R.id.orderDateTv);
            orderTimeTv=itemView.findViewById(R.id.orderTimeTv);
            totalAmtTv=itemView.findViewById(R.id.totalAmtTv);
            orderStatusTv=itemView.findViewById(R.id.orderStatusTv);
            orderRestTv=itemView.findViewById(R.id.orderRestTv);
            orderItemsTv=itemView.findViewById(R.id.orderItemsTv);
            isPaidIv=itemView.findViewById(R.id.isPaidIv);
        }
        public void getData() {
        }
    }
}
