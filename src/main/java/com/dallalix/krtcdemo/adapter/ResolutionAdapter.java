/*
 * Lists the labels of the Resolution string-array resource as tappable rows and tracks one
 * selected index. changeSelectAllState switches the whole list between disabled, with nothing
 * highlighted, and enabled, where only the row at the selected index is highlighted. Tapping an
 * enabled row moves the selection and redraws every row.
 */
package com.dallalix.krtcdemo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.dallalix.krtcdemo.R;
import com.dallalix.krtcdemo.databinding.DimensionItemBinding;

public class ResolutionAdapter extends RecyclerView.Adapter<ResolutionAdapter.ResolutionHolder> {

    private final Context mContext;
    /**
     * Index into labels. The constructor's value is not range-checked, and when it falls outside
     * the array no row shows as selected.
     */
    private int mSelected;
    private String[] labels;
    /**
     * False until changeSelectAllState(true) is called, so every row starts out disabled.
     */
    private boolean state;

    public ResolutionAdapter(Context context, int selected) {
        mContext = context;
        mSelected = selected;
        initData(context);
    }

    private void initData(Context context) {
        labels = context.getResources().getStringArray(R.array.Resolution);
    }

    public int getSelected() {
        return mSelected;
    }

    public void changeSelectAllState(boolean state) {
        this.state = state;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ResolutionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.dimension_item, parent, false);
        return new ResolutionHolder(rootView);
    }

    @Override
    public void onBindViewHolder(@NonNull ResolutionHolder holder, int position) {
        TextView textView = holder.mBinding.resolution;
        textView.setText(labels[position]);
        // Android delivers no clicks to a disabled view, so the selection changes only while state
        // is true; e.g. tapping row 1 sets mSelected to 1, and the full refresh clears the old
        // highlight and marks row 1.
        textView.setOnClickListener(v -> {
            mSelected = position;
            notifyDataSetChanged();
        });
        if (!state) {
            textView.setSelected(false);
            textView.setEnabled(false);
        } else {
            textView.setEnabled(true);
            textView.setSelected(position == mSelected);
        }
    }

    @Override
    public int getItemCount() {
        return labels.length;
    }

    public static class ResolutionHolder extends RecyclerView.ViewHolder {
        public DimensionItemBinding mBinding;

        ResolutionHolder(View itemView) {
            super(itemView);
            mBinding = DataBindingUtil.bind(itemView);
        }
    }
}
