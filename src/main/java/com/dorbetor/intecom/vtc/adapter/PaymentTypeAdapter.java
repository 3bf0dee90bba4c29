package com.dorbetor.intecom.vtc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.ImageLoadTask;
import com.dorbetor.intecom.vtc.payment.PaymentItem;
import com.dorbetor.intecom.vtc.vtclogin.R;

import java.util.List;

/**
 * The shop's package list. Each row shows a package's picture, name, description and price in
 * VND, and tapping a row hands its package to the listener.
 */
public class PaymentTypeAdapter extends ArrayAdapter<PaymentItem> {

    /**
     * Told which package was tapped.
     */
    public interface OnPaymentTypeSelectedListener {
        void onPaymentTypeSelected(PaymentItem item);
    }

    private Context context;
    private int resource;
    private OnPaymentTypeSelectedListener listener;

    public PaymentTypeAdapter(Context context, int resource, List<PaymentItem> items) {
        super(context, resource, items);
        this.context = context;
        this.resource = resource;
    }

    public void setOnPaymentTypeSelectedListener(OnPaymentTypeSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(resource, parent, false);
        }

        final PaymentItem item = getItem(position);

        TextView nameText = row.findViewById(R.id.tv_Package_Name);
        TextView descriptionText = row.findViewById(R.id.tv_Package_Description);
        TextView priceText = row.findViewById(R.id.tv_Package_Price);
        ImageView packageImage = row.findViewById(R.id.img_Package);

        nameText.setText(item.getName());
        descriptionText.setText(item.getDescription());
        // 20000 with currency "VND" reads "20.000 VND".
        priceText.setText(Common.splitByLength(String.valueOf(item.getPriceVnd()), 3) + " " + item.getCurrency());
        new ImageLoadTask(context, packageImage).execute(item.getImageUrl());

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPaymentTypeSelected(item);
                }
            }
        });

        return row;
    }
}
