/*
 * Builds the concrete binding for dialog_select. A static table gives each of the fifteen view ids
 * a slot from 1 to 15, and mapBindings fills a 16-slot array from the inflated tree. The
 * constructor reorders those slots into the parent's field-name order. Slot 0 holds the
 * LinearLayout root. A lock-guarded long of dirty flags ties together invalidateAll,
 * hasPendingBindings and executeBindings, and because no variables are bound, a rebind only clears
 * those flags.
 */
package com.dallalix.krtcdemo.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dallalix.krtcdemo.R;

@SuppressWarnings("unchecked")
public class DialogSelectBindingImpl extends DialogSelectBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot numbers follow layout order and leave 0 for the root, so the highest slot, 15, plus
        // the root gives the array length of 16 used below.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.main_video_layout, 1);
        sViewsWithIds.put(R.id.select_main_video, 2);
        sViewsWithIds.put(R.id.dual_video_layout, 3);
        sViewsWithIds.put(R.id.select_dual_video, 4);
        sViewsWithIds.put(R.id.subscribe_layout_0, 5);
        sViewsWithIds.put(R.id.subscribe_layout_0_title, 6);
        sViewsWithIds.put(R.id.subscribe_layout_1, 7);
        sViewsWithIds.put(R.id.subscribe_layout_1_title, 8);
        sViewsWithIds.put(R.id.subscribe_layout_2, 9);
        sViewsWithIds.put(R.id.subscribe_layout_2_title, 10);
        sViewsWithIds.put(R.id.pause_play_subscribe_layout, 11);
        sViewsWithIds.put(R.id.select_pause_play_subscribe, 12);
        sViewsWithIds.put(R.id.cancel_subscribe_layout, 13);
        sViewsWithIds.put(R.id.select_cancel_subscribe, 14);
        sViewsWithIds.put(R.id.select_cancel, 15);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public DialogSelectBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // For example, R.id.select_cancel is mapped to 15, mapBindings puts that view in
        // bindings[15], and it is passed as the fifth argument, selectCancel.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private DialogSelectBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no observable fields are tracked, which fits
        // onFieldChange returning false.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[12]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.TextView) bindings[10]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The root's tag is cleared and then set by setRootTag, so the root view can be mapped
        // back to this binding.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets the dirty bit and schedules the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only bit this class sets. It replaces the all-ones start value.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Uses the same lock as the writers, so a flag set on another thread is seen here.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Stores nothing and returns true for any variableId and value.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copies and zeroes the flags under the lock, so hasPendingBindings returns false until
        // invalidateAll runs again.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
