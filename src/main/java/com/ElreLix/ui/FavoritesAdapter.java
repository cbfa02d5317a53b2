/*
 * Lists favorites tags, one row per entry in the adapter's list, showing the tag name with a
 * delete button that is visible only in delete mode. Deleting a row removes every entry in
 * AcMain.favoritesAllList with the same tag name, removes the row, refreshes the view and
 * serializes the remaining favorites through FavoritesParse.
 */
package com.ElreLix.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.JalviVo.ui.R;
import com.ElreLix.bean.DeviceInfo;
import com.ElreLix.tool.FavoritesParse;

import java.util.ArrayList;
import java.util.List;

public class FavoritesAdapter extends BaseAdapter {
    private List<DeviceInfo> list;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Overwritten on each getView call, so it holds only the last built row's button.
     */
    private Button btndelet;


    public FavoritesAdapter(List<DeviceInfo> list, Context context) {
        super();
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the device group layout with a fresh inflate each time; only the title and delete
        // button are set.
        convertView = inflater.inflate(R.layout.device_group_item, null);
        TextView tvTitle = (TextView) convertView
                .findViewById(R.id.tvTitle);
        DeviceInfo info = list.get(position);
        tvTitle.setText(info.getTagName());
        btndelet = (Button) convertView
                .findViewById(R.id.btnDeleteImg);

        // Position is fixed at bind; removing a row and notifying rebinds the rows, so later
        // clicks get the new positions.
        btndelet.setOnClickListener(new Onclick(position));
        if (info.isFavoritesShowDelete) {
            btndelet.setVisibility(View.VISIBLE);
        } else {
            btndelet.setVisibility(View.GONE);
        }

        return convertView;
    }


    public void ShowFavoritesDeleteState() {
        SetDeleteVisible(true);

    }

    public void ShowFavoritesFinishDeleteState() {
        SetDeleteVisible(false);
    }

    private void SetDeleteVisible(boolean b) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).isFavoritesShowDelete = b;
        }
        notifyDataSetChanged();
    }


    class Onclick implements View.OnClickListener {
        private int position;

        public Onclick(int position) {

            this.position = position;

        }

        @Override
        public void onClick(View v) {
            // Matches are collected first and removed afterwards, so removals do not shift indexes
            // during the scan; with tags X, Y, X and X deleted, both X entries go.
            List<DeviceInfo> deletelist = new ArrayList<DeviceInfo>();

            Toast.makeText(
                    context,
                    list.get(position).getTagName()
                            + context.getString(R.string.delete_success),
                    Toast.LENGTH_SHORT).show();

            for (int k = 0; k < AcMain.favoritesAllList.size(); k++) {

                // Requires a non-null tag name on every favorites entry, since equals is called on
                // it.
                if (AcMain.favoritesAllList.get(k).getTagName().equals(list.get(position).getTagName())) {
                    deletelist.add(AcMain.favoritesAllList.get(k));//收藏列表中同一标签的项

                }

            }

            Log.e("favorites", "~~~deletelist  " + deletelist.size());
            for (int i = 0; i < deletelist.size(); i++) {
                AcMain.favoritesAllList.remove(deletelist.get(i));//删除收藏列表中的
            }
            list.remove(position);
            notifyDataSetChanged();
            // Persists the whole favorites list after the in-memory removal, so the stored copy
            // matches the list in memory.
            FavoritesParse.serialize(AcMain.favoritesAllList, context);

        }
    }

}
