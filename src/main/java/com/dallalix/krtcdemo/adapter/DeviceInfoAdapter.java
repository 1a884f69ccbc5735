/*
 * Shows a list of DeviceInfo entries as clickable rows, each labelled with a prefix for the device
 * kind passed along with the list. setList swaps in the list and the kind together without
 * refreshing. onBindViewHolder reads both and wires each row to the OnItemClick listener, which
 * receives the tapped DeviceInfo.
 */
package com.dallalix.krtcdemo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.dallalix.krtcdemo.R;
import com.dallalix.krtcdemo.databinding.DeviceinfoitemBinding;
import com.dallalix.sdk.bean.DeviceInfo;
import com.dallalix.sdk.constant.DEVICETYPE;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfoAdapter extends RecyclerView.Adapter<DeviceInfoAdapter.DeviceInfoViewHoler> {

    //设备列表
    private List<DeviceInfo> mlist = new ArrayList<>();
    private OnItemClick mItemClick;
    /**
     * Chooses the label prefix in onBindViewHolder; with a kind other than camera, speaker or mic,
     * no branch sets the row text.
     */
    private DEVICETYPE type;

    /**
     * Keeps the caller's list itself rather than a copy and does not call notifyDataSetChanged, so
     * the caller must refresh the adapter after calling this.
     */
    public void setList(List<DeviceInfo> mlist,DEVICETYPE type) {
        this.mlist = mlist;
        this.type = type;
    }

    @NonNull
    @Override
    public DeviceInfoViewHoler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.deviceinfoitem, parent, false);
        return new DeviceInfoViewHoler(root);
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceInfoViewHoler holder, int position) {
        DeviceInfo deviceInfo = mlist.get(position);

        // The three checks compare one field against different constants, so at most one prefix is
        // applied; e.g. kind DEVICETYPE_MIC and device name X gives the text "麦克风_X".
        if (type == DEVICETYPE.DEVICETYPE_CAMERA){
            String itemText = "摄像头_" + deviceInfo.getDeviceName();
            holder.mBinding.deviceitemtext.setText(itemText);
        }
        if (type == DEVICETYPE.DEVICETYPE_SPEAKER){
            String itemText = "扬声器_" + deviceInfo.getDeviceName();
            holder.mBinding.deviceitemtext.setText(itemText);
        }
        if (type == DEVICETYPE.DEVICETYPE_MIC){
            String itemText = "麦克风_" + deviceInfo.getDeviceName();
            holder.mBinding.deviceitemtext.setText(itemText);
        }

        // 点击条目时回调选中的设备
        holder.mBinding.deviceitem.setOnClickListener(v -> {
            // The listener field is read when the click happens, not at bind time, so setItemClick
            // may be called after rows are bound; with no listener set, a click does nothing.
            if (mItemClick != null){
                mItemClick.click(deviceInfo);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mlist.size();
    }

    public interface OnItemClick{
        public void click(DeviceInfo deviceInfo);
    }

    public void setItemClick(OnItemClick itemClick) {
        this.mItemClick = itemClick;
    }

    static class DeviceInfoViewHoler extends RecyclerView.ViewHolder{

        DeviceinfoitemBinding mBinding;

        public DeviceInfoViewHoler(View itemView) {
            super(itemView);
            // Attaches the generated binding to the inflated row so onBindViewHolder can reach the
            // row's views as fields.
            mBinding = DataBindingUtil.bind(itemView);
        }
    }
}
