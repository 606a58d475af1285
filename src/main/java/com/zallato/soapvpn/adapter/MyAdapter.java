/*
 * Binds a list of countries to a RecyclerView row layout, setting each row's name and a flag image
 * whose mipmap resource is looked up by name from the country code. The row matching the static
 * FragmentCountry.selectedPosition is only logged, with no change to its appearance.
 */
package com.zallato.soapvpn.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.heetch.countrypicker.Utils;
import com.zallato.soapvpn.Fragment.FragmentCountry;
import com.zallato.soapvpn.R;
import com.zallato.soapvpn.model.CountryListPojo;

import java.util.List;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

    private List<CountryListPojo> mDataset;
    Context mContext;

    public MyAdapter(int pos) {
        this.pos = pos;
        this.notifyItemChanged(pos);
    }

    public MyAdapter(List<CountryListPojo> myDataset, Context context) {

        mDataset = myDataset;
        mContext = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_country_list_data, parent, false);
        ViewHolder vh = new ViewHolder(v);

        return vh;
    }

    private int pos = -1;

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.mTextView.setText(mDataset.get(position).getCountryname());
        // The resource name is the code with _flag appended, so a country code of fr looks up the
        // mipmap named fr_flag.
        String flag_name = mDataset.get(position).getCountryCode() + "_flag";
        int mipmapResId = Utils.getMipmapResId(mContext, flag_name);
        holder.flagView.setImageResource(mipmapResId);

        // selectedPosition is a static field shared with FragmentCountry, so this check reflects
        // whatever that fragment last stored.
        if (FragmentCountry.selectedPosition == position) {
            Log.e("selectionPosition", "" + FragmentCountry.selectedPosition);
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Looks up the row's views once when the holder is created, so binding only sets text and
     * image.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout linearLayout;
        public TextView mTextView;
        ImageView flagView;
        View view;

        public ViewHolder(View v) {
            super(v);
            view = v;
            mTextView = view.findViewById(R.id.country_list);
            linearLayout = view.findViewById(R.id.recycler_view_item_select);
            flagView = view.findViewById(R.id.flagView);

        }
    }
}
