/*
 * Binds a list of CategoryMapInfo items to rows that each show a thumbnail, a title and a
 * checkbox. Ticking a checkbox writes the new state into that item's isSelected flag. One
 * adapter-wide flag shows or hides every checkbox at once for a delete mode. The list is stored by
 * reference, so changes the caller makes show up after a notify.
 */
package com.ElreLix.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.JalviVo.ui.R;

import java.util.List;

public class CategoryMapAdapter extends BaseAdapter {

    private List<CategoryMapInfo> list;
    private Context context;
    private LayoutInflater inflater;
    private AlphaAnimation anim;
    /**
     * True in normal mode with the checkboxes hidden; false in delete mode, where they are
     * visible.
     */
    private boolean isHide = true;

    public CategoryMapAdapter(List<CategoryMapInfo> list, Context context) {
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
        anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(500);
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
        return 0;
    }

    class ViewHolder {
        public ImageView imgThumb;
        public TextView tvTitle;
        public CheckBox cb;
    }

    /**
     * Remembers the row position it was created for and stores the checkbox state on that item.
     */
    class OnChange implements CompoundButton.OnCheckedChangeListener {
        private int position;

        public OnChange(int i) {
            position = i;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            list.get(position).isSelected = isChecked;
            // When rows are rebound, getView detaches the listener before calling setChecked, so
            // redrawing does not fire this callback again.
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CategoryMapInfo map = list.get(position);
        ViewHolder holder = new ViewHolder();
        // Child views are looked up only for freshly inflated rows. Recycled rows get their holder
        // back from the view tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.map_category_item, null);
            holder.imgThumb = (ImageView) convertView.findViewById(R.id.imgThumb);
            holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        holder.imgThumb.setImageBitmap(map.thumb);
        holder.tvTitle.setText(map.title);
        // drop the recycled row's listener so it can't update the old position
        holder.cb.setOnCheckedChangeListener(null);
        holder.cb.setChecked(map.isSelected);
        holder.cb.setOnCheckedChangeListener(new OnChange(position));
        // Visibility follows the shared flag, so all rows switch together on the next notify.
        if (isHide)
            holder.cb.setVisibility(View.INVISIBLE);
        else
            holder.cb.setVisibility(View.VISIBLE);
        return convertView;

    }

    /**
     * True while checkboxes are shown for deletion.
     */
    public boolean IsDeleteState(){
        return !this.isHide;
    }

    public void ShowDeleteState() {
        isHide = false;
        notifyDataSetChanged();
    }

    public void HideDeleteState() {
        isHide = true;
        notifyDataSetChanged();
    }
}
