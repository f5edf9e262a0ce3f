/*
 * Feeds a grid with one cell per bean, building each cell in code as a centered vertical pair of
 * icon and label. The list is held as given, so getCount follows later changes to it. Icon and
 * label resources are resolved by name in the app's package.
 */
package com.obvanix.pd.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvanix.pd.bean.PDMoreLoginBeans;

import java.util.ArrayList;

/**
 * The more-login grid: each provider's icon over its name, both resources named by the bean.
 */
public class MyGridViewAdapter extends BaseAdapter {
    private final Activity mActivity;
    private final ArrayList<PDMoreLoginBeans> mBeans;

    public MyGridViewAdapter(Activity activity, ArrayList<PDMoreLoginBeans> beans) {
        mActivity = activity;
        mBeans = beans;
    }

    @Override
    public int getCount() {
        return mBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return mBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when the list before it changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PDMoreLoginBeans bean = mBeans.get(position);
        String pkg = mActivity.getPackageName();
        // A new cell is built on every call, and convertView is not reused.
        LinearLayout item = new LinearLayout(mActivity);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(mActivity);
        icon.setImageResource(mActivity.getResources().getIdentifier(bean.getLoginIcon(), "drawable", pkg));
        TextView name = new TextView(mActivity);
        // The label is passed as a resource id, so setText loads that string resource's text.
        name.setText(mActivity.getResources().getIdentifier(bean.getLoginDisplayName(), "string", pkg));
        name.setGravity(Gravity.CENTER);
        item.addView(icon);
        item.addView(name);
        return item;
    }
}
