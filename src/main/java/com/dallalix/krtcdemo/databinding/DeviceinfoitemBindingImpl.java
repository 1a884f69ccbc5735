/*
 * Builds the concrete DeviceinfoitemBinding for one list row. mapBindings fills a 2-slot array,
 * with the root row at slot 0 and the text, found by its id, at slot 1, and the constructor hands
 * both views to the superclass fields. Nothing is bound beyond holding the views, so the dirty
 * flag only tracks whether a rebind is pending.
 */
package com.dallalix.krtcdemo.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dallalix.krtcdemo.R;

@SuppressWarnings("unchecked")
public class DeviceinfoitemBindingImpl extends DeviceinfoitemBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The root row has its own id but is bound through its tag into slot 0, so only the text is
        // looked up by id.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.deviceitemtext, 1);
    }

    public DeviceinfoitemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // There are 2 slots: the root row and its text.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private DeviceinfoitemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The root is the deviceitem row itself.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[1]
            );
        // The root's tag is cleared through the deviceitem field, since that field holds the root
        // view; setRootTag then stores the binding on the row.
        this.deviceitem.setTag(null);
        setRootTag(root);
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
        // Returns true from construction until executeBindings first runs, because the
        // constructor's invalidateAll sets the flag.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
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
        // Reading and clearing under the same lock that invalidateAll takes keeps an invalidation
        // from another thread from being lost between the two steps.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
