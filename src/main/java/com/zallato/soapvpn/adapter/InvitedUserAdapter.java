/*
 * Adapts a list of invited friends to a ListView, showing each friend's email and status in a
 * freshly inflated row. The status is colored red when it is exactly OFFLINE and green for any
 * other value. getCount and getView read the list passed to the constructor directly.
 */
package com.zallato.soapvpn.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallato.soapvpn.R;
import com.zallato.soapvpn.model.InvitePojo;

import java.util.List;

public class InvitedUserAdapter extends BaseAdapter {
    Context context;


    /**
     * Static, so it is shared by all instances and replaced by whichever constructor ran last.
     */
    private static LayoutInflater inflater = null;
    String[] invited_emails;
    List<InvitePojo.friends> friendist;
    String[] status;

    public InvitedUserAdapter(Context context, List<InvitePojo.friends> friends) {
        this.context = context;
        this.friendist = friends;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return friendist.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the friend object; callers wanting the friend
        // must index the list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class Holder {
        TextView tv_invited_emails, tv_status;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        final View rowView;

        holder = new Holder();
        rowView = inflater.inflate(R.layout.list_item_invited_user, null);
        holder.tv_invited_emails = rowView.findViewById(R.id.tv_invited_email);
        holder.tv_status = rowView.findViewById(R.id.tv_status);

        holder.tv_invited_emails.setText(friendist.get(position).getEmail());
        holder.tv_status.setText(friendist.get(position).getStatus());

        // The comparison is case-sensitive, so Offline or offline show green; a null status throws
        // here.
        if (friendist.get(position).getStatus().equals("OFFLINE")) {
            holder.tv_status.setTextColor(ContextCompat.getColor(context, R.color.red));
        } else {
            holder.tv_status.setTextColor(ContextCompat.getColor(context, R.color.green));
        }

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        return rowView;
    }

}
