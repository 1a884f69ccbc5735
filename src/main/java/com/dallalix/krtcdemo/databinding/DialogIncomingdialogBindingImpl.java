/*
 * Binds the incoming dialog's ConstraintLayout: mapBindings fills a 9-slot array from the view
 * tree. The private constructor then casts the four Guidelines, two Buttons and two TextViews into
 * the superclass fields and keeps the root itself. Each slot's cast must match the view type in
 * the layout, or construction throws a ClassCastException. The dirty-flag long is the only mutable
 * state: invalidateAll sets it and asks for a rebind, executeBindings clears it, and
 * hasPendingBindings reports whether it is non-zero, all under the instance lock.
 */
package com.dallalix.krtcdemo.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dallalix.krtcdemo.R;

@SuppressWarnings("unchecked")
public class DialogIncomingdialogBindingImpl extends DialogIncomingdialogBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots follow the layout order from 1 to 8, with slot 0 for the root ConstraintLayout: the
        // four Guidelines first, then the texts and the buttons.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.line1, 1);
        sViewsWithIds.put(R.id.line2, 2);
        sViewsWithIds.put(R.id.line3, 3);
        sViewsWithIds.put(R.id.line4, 4);
        sViewsWithIds.put(R.id.room_id, 5);
        sViewsWithIds.put(R.id.room_name, 6);
        sViewsWithIds.put(R.id.refuse, 7);
        sViewsWithIds.put(R.id.accept, 8);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public DialogIncomingdialogBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // There are 9 slots: the root plus the 8 ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    /**
     * refuse comes from slot 7 and the room texts from slots 5 and 6, so swapping two arguments of
     * the same type would still compile but bind the wrong view.
     */
    private DialogIncomingdialogBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass's alphabetical order, so accept (slot 8) comes first.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[8]
            , (androidx.constraintlayout.widget.Guideline) bindings[1]
            , (androidx.constraintlayout.widget.Guideline) bindings[2]
            , (androidx.constraintlayout.widget.Guideline) bindings[3]
            , (androidx.constraintlayout.widget.Guideline) bindings[4]
            , (android.widget.Button) bindings[7]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // The all-ones initial flags become 0x1 here, and the rebind is requested only after every
        // view field is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                // Any non-zero value counts as pending, including the all-ones value the field
                // starts with.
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
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Cleared under the lock so a later invalidateAll is kept. No flag bit is tested,
            // because no view depends on a variable.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
