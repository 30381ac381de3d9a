/*
 * Lists a user's saved addresses in a RecyclerView for DeliveryActivity and lets one of them be
 * picked for checkout. Tapping a row marks it. The row that was marked before is rebound so that
 * its mark is hidden. The tapped address is written into d.jsonCheckout, and d.isSelectAddress is
 * set. A row whose addressId is "0" also shows DeliveryActivity's address input and keyboard; any
 * other row hides them. The click listener and onBindViewHolder share selectedPos and lastSelPos,
 * so the mark stays on the right row when views are recycled.
 */
package com.fenrino.hungere;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressListAdapter extends RecyclerView.Adapter<AddressListAdapter.MyViewHolder> {
    private LayoutInflater inflater;
    private JSONObject jsonObject;
    private String from;
    private int isPreOrder;

    /**
     * Holds the caller's list by reference, so delete() also removes the entry from the list
     * DeliveryActivity passed in.
     */
    ArrayList<HashMap<String, String>> addressList = new ArrayList<HashMap<String, String>>();
    private Context context;
    private DeliveryActivity d;

    /**
     * selectedPos decides which row onBindViewHolder marks. lastSelPos is the row marked before,
     * kept so it can be rebound. Both start at NO_POSITION, meaning nothing is selected.
     */
    private int selectedPos = RecyclerView.NO_POSITION, lastSelPos = RecyclerView.NO_POSITION;

    public AddressListAdapter(Context context, ArrayList<HashMap<String, String>> addressList, DeliveryActivity d) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.addressList = addressList;
        this.d = d;
    }

    public void delete(int position) {
        addressList.remove(position);
        // Only the removed row is notified, so it animates out while the other rows move up.
        notifyItemRemoved(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_address_list, parent, false);
        final MyViewHolder holder = new MyViewHolder(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Log.e("In Adapter", "Address List Adapter");
                    int position = holder.getAdapterPosition();
                    // A row that is being removed has no position any more.
                    if (position == RecyclerView.NO_POSITION)
                        return;

                    selectedPos = position;

                    HashMap<String, String> currentMap = addressList.get(position);
                    // Tapping the row that is already selected skips the marking and the input
                    // toggling, but still records the address below.
                    if (lastSelPos != selectedPos) {
                        holder.selectAddressIv.setVisibility(View.VISIBLE);
                        // Rebinding the previous row hides its mark, since onBindViewHolder shows
                        // it only on the selected row.
                        notifyItemChanged(lastSelPos);
                        // The row with addressId "0" reveals DeliveryActivity's separator layout
                        // and address field. It focuses the field and asks for the keyboard so the
                        // user can type an address.
                        if (currentMap.get("addressId").equalsIgnoreCase("0")) {
                            d.orLayout.setVisibility(View.VISIBLE);
                            d.addressEt.setVisibility(View.VISIBLE);
                            d.addressEt.requestFocus();
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(d.addressEt, InputMethodManager.SHOW_IMPLICIT);
                        } else {
                            d.orLayout.setVisibility(View.GONE);
                            d.addressEt.setVisibility(View.GONE);
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            // Uses the tapped row's window token, which belongs to the same window
                            // as the address field.
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                        lastSelPos = position;
                    }
                    // Runs on every tap, so a checkout always carries the address of the most
                    // recently tapped row.
                    d.isSelectAddress = 1;
                    d.jsonCheckout.put("address", currentMap.get("address"));
                } catch (JSONException je) {
                    Log.e("In AddressListAdapter", "JSON Exception Msg : " + je.getMessage());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        HashMap<String, String> currentMap = addressList.get(position);
        Log.e("In Adapter", "HistoryDetails List Value : " + currentMap);

        holder.addressTv.setText(currentMap.get("address"));

        // Only the selected row shows the mark, also when it is bound again after a scroll.
        holder.selectAddressIv.setVisibility(position == selectedPos ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return addressList.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView addressTv;
        ImageView selectAddressIv;

        public MyViewHolder(View itemView) {
            super(itemView);
            addressTv = itemView.findViewById(R.id.addressTv);
            selectAddressIv = itemView.findViewById(R.id.selectAddressIv);
        }

        public void getData() {

        }
    }
}
