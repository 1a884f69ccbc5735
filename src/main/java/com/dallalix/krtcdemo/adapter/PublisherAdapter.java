/*
 * Holds the remote publishers of a room as rows keyed by user id, and shows each as a circular
 * placeholder avatar with the id, forwarding row taps to OnItemClickListener. addItem, deleteItem
 * and setList change the list and refresh the whole view. setDualVideoState and setMainVideoState
 * also refresh, while updateMainStreamState and updateDualStreamState leave refreshing to the
 * caller. Lookups by user id scan the list from the start, and getList exposes the same list the
 * adapter renders, so changes made through it show only after a refresh.
 */
package com.dallalix.krtcdemo.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.dallalix.krtcdemo.R;
import com.dallalix.krtcdemo.databinding.PublishitemBinding;
import com.dallalix.krtcdemo.model.PublisherModel;
import com.dallalix.sdk.bean.StreamParam;

import java.util.ArrayList;
import java.util.List;

public class PublisherAdapter extends RecyclerView.Adapter<PublisherAdapter.PublisherVideoHolder> {
    /**
     * Starts empty so getItemCount and the lookups work before any setList; getList hands out this
     * same instance.
     */
    private List<PublisherModel> mList = new ArrayList<>();
    public OnItemClickListener mOnItemClickListener;

    /**
     * A null or empty argument is ignored and the current rows stay, so setList cannot clear the
     * adapter; otherwise the caller's list is kept, not copied.
     */
    public void setList(List<PublisherModel> list) {
        if (null == list || 0 == list.size()) {
            return;
        }
        mList = list;
        notifyDataSetChanged();
    }

    public void addItem(PublisherModel item) {
        if (null != mList) {
            mList.add(item);
        }
        // Refreshes even when mList is null and nothing was added.
        notifyDataSetChanged();
    }

    /**
     * Removes every row whose user id equals userId, not only the first, and refreshes even when
     * nothing matched.
     */
    public void deleteItem(String userId) {
        if(!mList.isEmpty()) {
            // Walks backwards, so removing a row does not skip the one after it.
            for (int i = mList.size() - 1; i >= 0; i--){
                PublisherModel item = mList.get(i);
                if (item.getUserId().equals(userId)){
                    mList.remove(i);
                }
            }
        }
        notifyDataSetChanged();
    }

    public List<PublisherModel> getList(){
        return mList;
    }

    /**
     * Finds the row through findItemPosition, which gives 0 when the user is absent, so in that
     * case the first row is marked; on an empty list get throws IndexOutOfBoundsException.
     */
    public void setDualVideoState(String userId, StreamParam streamParam) {
        int position = findItemPosition(userId);
        mList.get(position).setDualVideo(true);
        mList.get(position).setDualStreamParam(streamParam);
        notifyDataSetChanged();
    }

    /**
     * Uses the same lookup as setDualVideoState, but sets the main stream flag and parameters.
     */
    public void setMainVideoState(String userId, StreamParam streamParam) {
        int position = findItemPosition(userId);
        mList.get(position).setMainVideo(true);
        mList.get(position).setMainStreamParam(streamParam);
        notifyDataSetChanged();
    }

    /**
     * Returns the first index whose user id matches, or 0 when none does or the list is empty;
     * e.g. ids [a, b, b] searched for b gives 1.
     */
    public int findItemPosition(String userId){
        if(!mList.isEmpty()) {
            for (int i = 0; i<mList.size(); i++){
                PublisherModel item = mList.get(i);
                if (item.getUserId().equals(userId)){
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Tells presence apart from position 0, since findItemPosition and getItemPosition both return
     * 0 for the first row and for a missing user.
     */
    public boolean findItem(String userId){
        if (0 == mList.size()) {
            return false;
        }
        for (PublisherModel item : mList) {
            if (item.getUserId().equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives the same result as findItemPosition; the empty-list case needs no check because the
     * loop then does not run and 0 is returned.
     */
    public int getItemPosition(String userId) {
        for (int i = 0; i<mList.size(); i++) {
            if (mList.get(i).getUserId().equals(userId)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getItemCount() - 1.
     */
    public PublisherModel getItem(int position) {
        return mList.get(position);
    }

    /**
     * Clears the main stream flags (published, subscribed) and its parameters without notifying.
     * The caller refreshes the rows.
     */
    public void updateMainStreamState(int position) {
        mList.get(position).setMainVideo(false);
        mList.get(position).setAlreadySubMainVideo(false);
        mList.get(position).setMainStreamParam(null);
    }

    /**
     * Clears the dual stream flags (published, subscribed) and its parameters without notifying.
     * The caller refreshes the rows.
     */
    public void updateDualStreamState(int position) {
        mList.get(position).setDualVideo(false);
        mList.get(position).setAlreadySubDualVideo(false);
        mList.get(position).setDualStreamParam(null);
    }

    @NonNull
    @Override
    public PublisherVideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.publishitem, parent, false);
        return new PublisherVideoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PublisherVideoHolder holder, int position) {
        // Only the user id text and the click target are bound per row; the avatar was set once
        // when the holder was created.
        PublisherModel item = mList.get(position);
        String userId = item.getUserId();
        holder.mBinding.publisherUserId.setText(userId);
        // The lambda captures this row's model, and the listener field is read at click time, so a
        // listener set after binding still receives taps.
        holder.mBinding.publisherLayout.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(PublisherModel item);
    }

    public void setClickItemListener(OnItemClickListener clickItemListener) {
        mOnItemClickListener = clickItemListener;
    }

    public static class PublisherVideoHolder extends RecyclerView.ViewHolder {
        PublishitemBinding mBinding;

        public PublisherVideoHolder(View itemView) {
            super(itemView);
            mBinding = DataBindingUtil.bind(itemView);
            // Each new holder decodes the placeholder bitmap and wraps it in a circular drawable,
            // so the avatar stays fixed for the holder's lifetime and rebinding never touches it.
            Bitmap defaultBitmap = BitmapFactory.decodeResource(itemView.getContext().getResources(), R.drawable.fake_user_icon);
            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(itemView.getContext().getResources(), defaultBitmap);
            roundedBitmapDrawable.setCircular(true);
            mBinding.publisherImage.setImageDrawable(roundedBitmapDrawable);

        }

    }
}
