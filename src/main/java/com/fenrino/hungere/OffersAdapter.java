/*
 * Binds coupon maps, as built by OffersActivity, to row_offers rows. It colours each title by its
 * is_valid value and copies the coupon code to the clipboard when a row's tap area is pressed. The
 * list is the caller's own instance, so every change to it must be followed by the matching notify
 * call, as delete does.
 */
package com.fenrino.hungere;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.MyViewHolder>
{
    private Context context;
    private LayoutInflater inflater;
    ArrayList<HashMap<String,String>> list=new ArrayList<HashMap<String, String>>();

    public OffersAdapter(Context context, ArrayList<HashMap<String, String>> list)
    {
        this.context=context;
        inflater=LayoutInflater.from(context);
        this.list=list;
    }

    /**
     * Position must be a valid index; removing first and then notifying lets RecyclerView animate
     * just that row away.
     */
    public void delete(int position)
    {
        list.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view=inflater.inflate(R.layout.row_offers,parent,false);
        MyViewHolder holder=new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position)
    {
        final HashMap<String, String> currentMap = list.get(position);
        holder.couponCodeTv.setText(currentMap.get("coupon_code"));

        // The validity text is shown only when the server sent a non-empty value, and cleared
        // otherwise, so a recycled row keeps no other offer's validity.
        if(!currentMap.get("validity").equalsIgnoreCase(""))
        holder.validityTv.setText("Valid Till "+currentMap.get("validity"));
        else
        holder.validityTv.setText("");

        holder.couponTitleTv.setText(currentMap.get("coupon_title"));
        holder.couponDescriptionTv.setText(currentMap.get("coupon_description"));

        // is_valid must hold an integer string, since parseInt throws otherwise; "1" gives #469e3a
        // and any other number, such as "0", gives #ff0000.
        if(Integer.parseInt(currentMap.get("is_valid"))==1)
            holder.couponTitleTv.setTextColor(Color.parseColor("#469e3a"));
        else
            holder.couponTitleTv.setTextColor(Color.parseColor("#ff0000"));

        // Each bind sets a new listener that replaces the old one, so a recycled row copies the
        // code of the offer it now shows, captured in currentMap.
        holder.tapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager cm=(ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip has an empty label; only the code text goes onto the clipboard.
                ClipData clipData=ClipData.newPlainText("",currentMap.get("coupon_code"));
                cm.setPrimaryClip(clipData);
                Toast.makeText(context, "Copied to clipboard", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder
    {
        TextView couponCodeTv;
        TextView validityTv;
        TextView couponTitleTv;
        TextView couponDescriptionTv;
        LinearLayout tapLayout;

        public MyViewHolder(View itemView)
        {
            super(itemView);
            couponCodeTv=itemView.findViewById(R.id.couponCodeTv);
            validityTv=itemView.findViewById(R.id.validityTv);
            couponTitleTv=itemView.findViewById(R.id.couponTitleTv);
            couponDescriptionTv=itemView.findViewById(R.id.couponDescriptionTv);
            tapLayout=itemView.findViewById(R.id.tapLayout);
        }

        public void getData()
        {
        }
    }
}
