package com.it.kattamitta.customer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.it.kattamitta.customer.R;

/**
 * The share targets of ShareDialogFragment's grid, one cell each with its icon and name. The
 * order is fixed, because the dialog's click handler picks the target by position:
 * 0 WhatsApp, 1 Gmail, 2 Facebook, 3 Twitter, 4 More (every app that can share text).
 */
public class QuickShareAdapter extends BaseAdapter {

    private static final int[] ICONS = {
            R.drawable.ic_share_whatsapp,
            R.drawable.ic_share_gmail,
            R.drawable.ic_share_facebook,
            R.drawable.ic_share_twitter,
            R.drawable.ic_share_more
    };
    private static final int[] NAMES = {
            R.string.label_share_whatsapp,
            R.string.label_share_gmail,
            R.string.label_share_facebook,
            R.string.label_share_twitter,
            R.string.label_share_more
    };

    private final Context mContext;
    private final LayoutInflater mInflater;

    public QuickShareAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return ICONS.length;
    }

    @Override
    public Object getItem(int position) {
        return mContext.getString(NAMES[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.quickshare_item, parent, false);
        }
        ImageView icon = (ImageView) view.findViewById(R.id.shareIcon);
        TextView name = (TextView) view.findViewById(R.id.shareName);
        icon.setImageResource(ICONS[position]);
        name.setText(NAMES[position]);
        return view;
    }
}
