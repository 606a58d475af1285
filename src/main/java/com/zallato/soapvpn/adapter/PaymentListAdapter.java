/*
 * Shows payment records in a RecyclerView, one row per entry, with the expiration date, the
 * payment date followed by a dash, and the transaction id.
 */
package com.zallato.soapvpn.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallato.soapvpn.R;
import com.zallato.soapvpn.model.ArrayPayments;

import java.util.List;

public class PaymentListAdapter extends RecyclerView.Adapter<PaymentListAdapter.ViewHolder> {

    private List<ArrayPayments> mDataset;
    int selectedPosition = 1;

    public PaymentListAdapter(List<ArrayPayments> myDataset) {
        mDataset = myDataset;
    }

    @Override
    public PaymentListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_user_recycler_data, parent, false);
        ViewHolder vh = new ViewHolder(v);

        return vh;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The view named fragment_user_recycler_data receives the expiration date.
        holder.fragment_user_recycler_data.setText(mDataset.get(position).getExpirationDate());

        // A dash is appended to the payment date, so a date D renders as D followed by a space and
        // a dash; string concatenation turns a null date into the text null.
        holder.fragment_user_recycler_payment_date.setText(mDataset.get(position).getPaymentDate() + " -");
        holder.fragment_user_recycler_transaction.setText(mDataset.get(position).getTransactionId());

    }

    @Override
    public int getItemCount() {
        // Row count follows the list given to the constructor, which is held by reference, so
        // changes to it need a notify call to appear.
        return mDataset.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView fragment_user_recycler_data, fragment_user_recycler_transaction, fragment_user_recycler_payment_date;
        View view;

        public ViewHolder(View v) {
            super(v);
            view = v;

            fragment_user_recycler_data = view.findViewById(R.id.fragment_user_recycler_data);
            fragment_user_recycler_transaction = view.findViewById(R.id.fragment_user_recycler_transaction);
            fragment_user_recycler_payment_date = view.findViewById(R.id.fragment_user_recycler_payment_date);
        }
    }
}
