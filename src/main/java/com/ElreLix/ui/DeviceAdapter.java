/*
 * Shows devices in an expandable list, with one group per device and one child per entry of its
 * Channels array. Edit and delete modes are flags set on every DeviceInfo, and getGroupView reads
 * them to show an edit or a delete button. Edit opens AcDeviceInfo for a result with request code
 * SEE. Delete fades the row out, and when the fade ends it removes matching entries from
 * AcMain.deviceListhistory, removes the device from the list and rewrites the stored list through
 * Config.WriteDeviceList.
 */
package com.ElreLix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.JalviVo.ui.R;
import com.ElreLix.bean.DeviceInfo;

import java.io.File;
import java.util.List;

public class DeviceAdapter extends BaseExpandableListAdapter implements PreferenceManager.OnActivityResultListener {
    /**
     * The caller's list; the adapter changes its flags and removes from it on delete.
     */
    private List<DeviceInfo> list;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds the delete button of the most recently built group view, since each getGroupView call
     * overwrites it; OnAnimation reads it.
     */
    private Button btndelete;
    /**
     * Set by the edit click, recomputed on delete and reset to -1 once a delete has run.
     */
    private int remPosition;
    private Button btnEdit;
    private static final String SER_KEY = "deviceInfo";
    /**
     * Request code for the edit screen, matched in onActivityResult.
     */
    public static final int SEE = 2;

    public DeviceAdapter(List<DeviceInfo> list, Context ctx) {
        super();
        this.list = list;
        this.context = ctx;
        inflater = LayoutInflater.from(ctx);
    }


    /**
     * Leaves list, context and inflater null, so the list-backed methods need the other
     * constructor.
     */
    public DeviceAdapter() {
    }

    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A new view is inflated each time rather than reusing convertView; a stored channel index
        // of 0 is shown as 1.
        convertView = inflater.inflate(R.layout.device_child_item, null);
        TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        tvTitle.setText(context.getString(R.string.channel) + " " + (list.get(groupPosition).Channels[childPosition] + 1));
        return convertView;
    }

    public int getChildrenCount(int groupPosition) {
        return list.get(groupPosition).Channels.length;
    }

    public Object getGroup(int groupPosition) {
        return null;
    }

    public int getGroupCount() {
        return list.size();
    }

    public long getGroupId(int groupPosition) {
        return 0;
    }

    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        convertView = inflater.inflate(R.layout.device_group_item, null);
        final RelativeLayout relative = ((RelativeLayout) convertView.findViewById(R.id.relativeAll));
        TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        tvTitle.setText(list.get(groupPosition).Name);

        final DeviceInfo info = list.get(groupPosition);
        btndelete = (Button) convertView.findViewById(R.id.btnDeleteImg);
        btnEdit = (Button) convertView.findViewById(R.id.btnEditImg);


        // Both listeners capture the position at bind time; the edit listener also captures the
        // DeviceInfo itself.
        btndelete.setOnClickListener(new Onclick(relative, groupPosition));
        btnEdit.setOnClickListener(new OnEditClick(relative, groupPosition, info));
        // The delete flag is checked second, so it wins: with both flags true only delete shows,
        // and with both false neither button shows.
        if (info.isShowEdit) {
            btnEdit.setVisibility(View.VISIBLE);
            btndelete.setVisibility(View.GONE);
        } else {
            btnEdit.setVisibility(View.GONE);
        }
        if (info.isShowDelete) {
            btndelete.setVisibility(View.VISIBLE);
            btnEdit.setVisibility(View.GONE);
        } else {
            btndelete.setVisibility(View.GONE);
        }
        ImageView imgArrow = (ImageView) convertView.findViewById(R.id.imgArrow);
        if (isExpanded) {
            imgArrow.setBackgroundResource(R.drawable.list_expand);
            relative.setBackgroundResource(R.drawable.color_blue);
        } else {
            imgArrow.setBackgroundResource(R.drawable.list_default);
            relative.setBackgroundResource(R.drawable.color_white);
        }
        return convertView;
    }

    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class OnEditClick implements View.OnClickListener {
        private RelativeLayout relative;
        private int position;
        private DeviceInfo info;

        public OnEditClick(RelativeLayout relative, int index, DeviceInfo info) {
            this.relative = relative;
            this.position = index;
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            remPosition = position;
            // Casting context to Activity requires that the adapter was built with an Activity.
            // The position is sent under both "position" and "param".
            Intent intent = new Intent(DeviceAdapter.this.context, AcDeviceInfo.class);
            Bundle mBundle = new Bundle();
            mBundle.putSerializable(SER_KEY, info);
            intent.putExtras(mBundle);
            intent.putExtra("position", position);
            System.out.println("从适配器传过来的值：positon" + position);
            intent.putExtra("param", position);
            intent.putExtra("isEdit", true);
            ((Activity) context).startActivityForResult(intent, SEE);
        }
    }

    /**
     * The modes exclude each other: entering one clears the other's flags. Each setter notifies,
     * so the view refreshes twice.
     */
    public void ShowEditState() {
        System.out.println("showEditState()");
        SetEditVisible(true);
        SetDeleteVisible(false);
    }

    public void ShowFinishEditState() {
        SetEditVisible(false);
    }

    private void SetEditVisible(boolean b) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).isShowEdit = b;
        }
        notifyDataSetChanged();
    }

    public void ShowDeleteState() {
        SetDeleteVisible(true);
        SetEditVisible(false);
    }

    public void ShowFinishDeleteState() {
        SetDeleteVisible(false);
    }

    private void SetDeleteVisible(boolean b) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).isShowDelete = b;
        }
        notifyDataSetChanged();
    }

    class Onclick implements View.OnClickListener {
        private RelativeLayout relative;
        private int position;

        public Onclick(RelativeLayout relative, int groupPosition) {
            this.relative = relative;
            this.position = groupPosition;
        }

        @Override
        public void onClick(View v) {

            animation(relative, position);


        }
    }

    // 动画效果
    public void animation(RelativeLayout relative, final int position) {

        // A 500 ms fade from opaque to transparent; the listener holds the DeviceInfo, not the
        // position, so rows shifting during the fade do not change which device is removed.
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(500);
        animationSet.setAnimationListener(new OnAnimation(list.get(position)));
        relative.startAnimation(animationSet);

    }

    /**
     * Deletes after the fade finishes the device whose row was clicked, wherever it is by then.
     */
    public class OnAnimation implements Animation.AnimationListener {
        private final DeviceInfo device;

        public OnAnimation(DeviceInfo device) {
            this.device = device;
        }

        @Override
        public void onAnimationEnd(Animation animation) {

            remPosition = list.indexOf(device);
            // Checks the last-built delete button, so the delete runs only while delete mode is
            // visible and the device is still listed.
            if (btndelete.isShown() && remPosition != -1) {
                // Removes every history entry whose trimmed name equals the deleted device's; i--
                // re-checks the same index after a removal, so with history A, B, B and B deleted
                // both B entries go.
                for (int i = 0; i < AcMain.deviceListhistory.size(); i++) {
                    DeviceInfo infoHistory = AcMain.deviceListhistory.get(i);
                    // Indexes AcMain.deviceList with the adapter list's position, so both lists
                    // must be in the same order.
                    DeviceInfo info = AcMain.deviceList.get(remPosition);
                    System.out.println(info.getName() + "-->" + AcMain.deviceListhistory.get(i).getName());
                    if (infoHistory.getName() != null && infoHistory.getName().trim().equals(info.getName().trim())) {
                        System.out.println("删除：" + i);
                        AcMain.deviceListhistory.remove(i);
                        i--;
                    }
                }

                delete(remPosition);
                remPosition = -1;
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }
    }

    /**
     * The toast reads the name before the removal; after it the whole remaining list is written
     * back to preferences and the view refreshes. The position must be valid.
     */
    public void delete(int position) {
        System.out.println("调用了删除方法没有方法~~~~~~~~~~~~~");
        // Treats the device address as a file path and tries to delete it, and logs the result.
        File file = new File(list.get(position).Address);
        boolean deleted = file.delete();
        System.out.println("是否已经删除" + deleted);
        Toast.makeText(context, list.get(position).getName() + context.getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
        list.remove(position);
        Config.WriteDeviceList(list, context);
        notifyDataSetChanged();
    }


    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only refreshes the view; the returned Intent is not read, and false is returned in every
        // case.
        if (requestCode == SEE) {
            System.out.println("返回了之前的值么！2");
            notifyDataSetChanged();
        }
        return false;
    }

}
