/*
 * Builds the concrete ActivityMainBinding for the activity_main layout. The static tables map each
 * view id and the include to a slot, mapBindings fills an 11-slot array from the inflated tree,
 * and the private constructor casts those slots into the superclass fields. The included
 * progress_layout binding is attached as a contained binding, so invalidation, the pending check
 * and execution all pass through to it. Nothing here binds variables or observable fields, so the
 * dirty flag only records that a rebind is pending.
 */
package com.dallalix.krtcdemo.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dallalix.krtcdemo.R;

@SuppressWarnings("unchecked")
public class ActivityMainBindingImpl extends ActivityMainBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps a view id to its slot: a view found by that id in the tree is stored at that index of
     * the bindings array.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The included progress_layout sits directly under the root (slot 0) and is bound
        // into slot 10.
        sIncludes = new ViewDataBinding.IncludedLayouts(11);
        // The three arrays run in parallel (include tag, target slot, layout resource), so a new
        // include needs one more entry in each and a larger slot count here and in the
        // constructor.
        sIncludes.setIncludes(0,
            new String[] {"progress_layout"},
            new int[] {10},
            new int[] {R.layout.progress_layout});
        // Slots follow the layout order, with slot 0 for the root RelativeLayout and slot 10 for the
        // include.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.main_logo, 1);
        sViewsWithIds.put(R.id.middle_layout, 2);
        sViewsWithIds.put(R.id.topic_server_addr, 3);
        sViewsWithIds.put(R.id.topic_user_id, 4);
        // For example, topic_appid goes to slot 5, which the private constructor casts to EditText
        // and passes on as topicAppid.
        sViewsWithIds.put(R.id.topic_appid, 5);
        sViewsWithIds.put(R.id.topic_appsecret, 6);
        sViewsWithIds.put(R.id.topic_nick_name, 7);
        sViewsWithIds.put(R.id.start_broadcast_button, 8);
        sViewsWithIds.put(R.id.sdk_test, 9);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public ActivityMainBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // There are 11 slots: the root, the 9 ids above and the include.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private ActivityMainBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass's alphabetical order, so the slot numbers jump.
        super(bindingComponent, root, 0
            , (com.dallalix.krtcdemo.databinding.ProgressLayoutBinding) bindings[10]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.TextView) bindings[9]
            , (android.widget.Button) bindings[8]
            , (android.widget.EditText) bindings[5]
            , (android.widget.EditText) bindings[6]
            , (android.widget.EditText) bindings[7]
            , (android.widget.EditText) bindings[3]
            , (android.widget.EditText) bindings[4]
            );
        // Makes this binding the container of the include; it has to come after super, which is
        // what sets this.include.
        setContainedBinding(this.include);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the tag that mapBindings used to find the root, and setRootTag then stores this
        // binding on the root so DataBindingUtil.getBinding can return it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Without this call the include would not be marked for a rebind along with this binding.
        include.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the include counts as pending here too.
        if (include.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The included binding forwards its rebind requests here, so its pending bindings
        // run with this one.
        executeBindingsOn(include);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
