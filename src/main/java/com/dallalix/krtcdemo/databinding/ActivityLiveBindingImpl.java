/*
 * Binds R.layout.activity_live, which has no variables or includes. The public constructor lets
 * mapBindings walk the inflated tree and put each view whose id is listed in sViewsWithIds into
 * its slot, hands the views to ActivityLiveBinding, tags the root with this binding and calls
 * invalidateAll. Afterwards one dirty bit tracks pending work: invalidateAll sets it and asks for
 * a rebind, hasPendingBindings reports it and executeBindings clears it, with no view to update.
 */
package com.dallalix.krtcdemo.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dallalix.krtcdemo.R;

@SuppressWarnings("unchecked")
public class ActivityLiveBindingImpl extends ActivityLiveBinding  {

    /**
     * Null because the layout includes no other layout.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots follow the layout order from 1 to 14, with slot 0 for the root RelativeLayout.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.live_group_video, 1);
        sViewsWithIds.put(R.id.live_room_top_layout, 2);
        sViewsWithIds.put(R.id.leave_room, 3);
        sViewsWithIds.put(R.id.publisher_list, 4);
        sViewsWithIds.put(R.id.Statistics, 5);
        sViewsWithIds.put(R.id.statistics_bytes_sent, 6);
        sViewsWithIds.put(R.id.statistics_bytes_received, 7);
        sViewsWithIds.put(R.id.statistics_bitrate_send, 8);
        sViewsWithIds.put(R.id.statistics_bitrate_recv, 9);
        sViewsWithIds.put(R.id.statistics_loss_rate_send, 10);
        sViewsWithIds.put(R.id.statistics_loss_rate_recv, 11);
        sViewsWithIds.put(R.id.bottom_container, 12);
        sViewsWithIds.put(R.id.live_btn_mute_video, 13);
        sViewsWithIds.put(R.id.live_btn_sharescreen, 14);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public ActivityLiveBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // There are 15 slots: the root plus the 14 ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private ActivityLiveBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass's alphabetical order, so the slot numbers jump.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[14]
            , (com.dallalix.krtcdemo.adapter.VideoGridContainer) bindings[1]
            , (android.widget.RelativeLayout) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[4]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[10]
            );
        // Slot 0 holds the root RelativeLayout itself.
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the layout tag that mapBindings read, leaving the root's plain tag empty.
        this.mboundView0.setTag(null);
        // Stores this binding on the root so a later bind or getBinding on the same view can find
        // it.
        setRootTag(root);
        // The dirty field starts with every bit set; this narrows it to the single bit and
        // schedules the first executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The lock makes the flag write visible to the thread that runs executeBindings.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // requestRebind schedules executeBindings rather than running it here, so several calls
        // before the next frame lead to one pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero flag counts as pending; with no variables, only invalidateAll sets it
            // after construction.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The layout declares no variables, so any id is reported as set and the value is ignored.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so a change never triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reads and clears the flag in one locked step, so an invalidateAll from another thread is
        // not lost; the copied value is not used further.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
