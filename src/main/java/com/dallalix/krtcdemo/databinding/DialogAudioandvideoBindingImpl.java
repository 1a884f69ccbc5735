/*
 * Builds the concrete binding for dialog_audioandvideo. A static table maps each view id to a slot
 * in an array that mapBindings fills while walking the inflated tree, and the constructor hands
 * those slots to the parent as typed views. Slot 0 holds the ConstraintLayout root, which has no
 * entry in the table. A single long of dirty flags, guarded by locking on the binding, is shared
 * by invalidateAll, hasPendingBindings and executeBindings. Since nothing is bound to variables
 * here, a rebind only clears those flags.
 */
package com.dallalix.krtcdemo.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dallalix.krtcdemo.R;

@SuppressWarnings("unchecked")
public class DialogAudioandvideoBindingImpl extends DialogAudioandvideoBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots start at 1 because slot 0 is kept for the root view. That is why the slot count
        // passed below is 12: eleven ids plus the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.mic, 1);
        sViewsWithIds.put(R.id.mic_title, 2);
        sViewsWithIds.put(R.id.mic_spinner, 3);
        sViewsWithIds.put(R.id.mic_progressabar, 4);
        sViewsWithIds.put(R.id.speak, 5);
        sViewsWithIds.put(R.id.speak_title, 6);
        sViewsWithIds.put(R.id.speak_spinner, 7);
        sViewsWithIds.put(R.id.camera, 8);
        sViewsWithIds.put(R.id.camera_title, 9);
        sViewsWithIds.put(R.id.camera_spinner, 10);
        sViewsWithIds.put(R.id.camera_view, 11);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public DialogAudioandvideoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings returns an array of length 12 in which index i holds the view mapped to i
        // above. For example, R.id.camera_view goes to bindings[11] and becomes cameraView.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private DialogAudioandvideoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no observable fields are watched, which fits
        // onFieldChange returning false.
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.Spinner) bindings[10]
            , (android.widget.TextView) bindings[9]
            , (android.opengl.GLSurfaceView) bindings[11]
            , (android.widget.RelativeLayout) bindings[1]
            , (com.dallalix.krtcdemo.view.HorizontalEnergyView) bindings[4]
            , (android.widget.Spinner) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.Spinner) bindings[7]
            , (android.widget.TextView) bindings[6]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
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
        // Reads under the same lock that invalidateAll and executeBindings use, so a flag set on
        // another thread is seen here.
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
        // Copies and zeroes the flags under the lock. After this, hasPendingBindings returns false
        // until the next invalidateAll.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
