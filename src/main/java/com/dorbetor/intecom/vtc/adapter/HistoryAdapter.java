package com.dorbetor.intecom.vtc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorbetor.intecom.vtc.model.HistoryRow;
import com.dorbetor.intecom.vtc.vtclogin.R;

import java.util.List;

/**
 * The history list. Each row shows a transaction's date, time, detail and status. When a
 * listener is set, tapping a row's status hands the row's current position to it.
 */
public class HistoryAdapter extends ArrayAdapter<HistoryRow> {

    /**
     * Told the position of the row whose status was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private Context context;
    private int resource;
    private OnItemClickListener listener;

    public HistoryAdapter(Context context, int resource, List<HistoryRow> rows) {
        super(context, resource, rows);
        this.context = context;
        this.resource = resource;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Removes the row at that position and refreshes the list.
     */
    public void remove(int position) {
        remove(getItem(position));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(resource, parent, false);
        }

        HistoryRow item = getItem(position);

        TextView dateText = row.findViewById(R.id.tv_History_Date);
        TextView timeText = row.findViewById(R.id.tv_History_Time);
        TextView detailText = row.findViewById(R.id.tv_History_Detail);
        TextView statusText = row.findViewById(R.id.tv_History_Status);

        dateText.setText(item.getDate());
        timeText.setText(item.getTime());
        detailText.setText(item.getDetailMsg());
        statusText.setText(item.getStatus());

        if (listener != null) {
            // getView runs again for every shown row after a removal, so position stays current.
            statusText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position);
                }
            });
        } else {
            statusText.setOnClickListener(null);
            statusText.setClickable(false);
        }

        return row;
    }
}
