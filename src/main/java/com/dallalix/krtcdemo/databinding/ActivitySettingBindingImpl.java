/*
 * Binds the settings screen's layout by mapping its root and 14 id'd views into a 15-slot array
 * once, then casting each slot into the typed fields of the superclass. Each cast must match the
 * view type in the layout, or construction throws a ClassCastException. The dirty-flag long is
 * shared under the instance lock: invalidateAll marks it and asks for a rebind, hasPendingBindings
 * reads it, and executeBindings clears it. With no variables or observable fields, only
 * invalidateAll ever marks the binding dirty.
 */
package com.dallalix.krtcdemo.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dallalix.krtcdemo.R;

@SuppressWarnings("unchecked")
public class ActivitySettingBindingImpl extends ActivitySettingBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Keys are view ids and values are indexes into the bindings array that mapBindings fills.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots follow the layout order from 1 to 14, with slot 0 for the root LinearLayout.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.role_title_layout, 1);
        sViewsWithIds.put(R.id.setting_stats_checkbox, 2);
        sViewsWithIds.put(R.id.setting_stats_button, 3);
        sViewsWithIds.put(R.id.setting_param_checkbox, 4);
        sViewsWithIds.put(R.id.setting_param_button, 5);
        sViewsWithIds.put(R.id.resolution_list, 6);
        sViewsWithIds.put(R.id.setting_layer_count_1, 7);
        sViewsWithIds.put(R.id.setting_layer_count_2, 8);
        sViewsWithIds.put(R.id.setting_layer_count_3, 9);
        sViewsWithIds.put(R.id.setting_get_device_list, 10);
        sViewsWithIds.put(R.id.setting_set_current_device, 11);
        sViewsWithIds.put(R.id.setting_get_current_device, 12);
        sViewsWithIds.put(R.id.setting_startcameratest, 13);
        sViewsWithIds.put(R.id.setting_startmictest, 14);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivitySettingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // There are 15 slots: the root plus the 14 ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private ActivitySettingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass's alphabetical order, so the slot numbers jump.
        super(bindingComponent, root, 0
            , (androidx.recyclerview.widget.RecyclerView) bindings[6]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.CheckBox) bindings[5]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[14]
            , (android.widget.CheckBox) bindings[3]
            , (android.widget.ImageView) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The tag that located the root during mapping is cleared, and setRootTag then stores this
        // binding on the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Runs last so every field is set before a rebind is requested, and it turns the all-ones
        // initial flags into 0x1.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Shares its lock with executeBindings, so a mark made while a rebind is running is not
        // lost between that method's read and its clear.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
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
        // Returns false because the superclass was given a local field count of 0, so there are no
        // observed fields to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The read and the clear happen together under the lock, so 0x1 becomes 0 here and
            // hasPendingBindings reports false until invalidateAll runs again.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
