/*
 * Shows a dialog of actions on one remote publisher: subscribe to its main or secondary stream,
 * pause or resume playback, cancel the subscription, or pick a resolution layer. onCreateView
 * reads the PublisherModel flags to choose which rows are visible and what the pause/play row
 * says. onClick writes the new subscription state back into that same model before calling
 * LiveActivity to render, pause, remove or switch layers, so the flags are still there the next
 * time a dialog opens for this publisher. Each action dismisses the dialog, except a main or
 * secondary subscribe row whose stream is not published, which only shows a toast.
 */
package com.dallalix.krtcdemo.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import com.dallalix.krtcdemo.R;
import com.dallalix.krtcdemo.databinding.DialogSelectBinding;
import com.dallalix.krtcdemo.model.PublisherModel;
import com.dallalix.krtcdemo.utils.ToastUtil;

/**
 * 操作其他用户的弹窗
 */
public class SelectDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Fragment tag passed by show(); it is the simple class name, so every instance uses the same
     * tag.
     */
    private final String mTag = getClass().getSimpleName();

    /**
     * Set only by the two-argument constructor; an instance re-created by the system has both of
     * these fields null.
     */
    public LiveActivity liveActivity;
    public PublisherModel model;

    /**
     * Null until onCreateView inflates the layout; onClick identifies the clicked row by comparing
     * it against the views held here.
     */
    public DialogSelectBinding mBinding;

    /**
     * Used by the system to re-create the dialog, e.g. after a rotation. The publisher it was
     * opened for is not kept, so onCreate closes it again.
     */
    public SelectDialog() {
    }

    /**
     * model must be non-null for the dialog to appear; liveActivity supplies string resources, the
     * fragment manager and every stream operation.
     */
    public SelectDialog(LiveActivity liveActivity, PublisherModel model) {
        this.liveActivity = liveActivity;
        this.model = model;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a model there is nothing to act on; turning off showsDialog before dismiss means
        // no dialog window is created for this fragment.
        if (model == null) {
            setShowsDialog(false);
            dismiss();
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Matches the dismissal in onCreate, so no view is built for a missing model.
        if (model == null) return null;
        // The title feature must be requested before the window's content is set, which is why
        // this runs before inflation.
        if (getDialog() != null) getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        mBinding = DataBindingUtil.inflate(inflater, R.layout.dialog_select, container, false);

        mBinding.mainVideoLayout.setOnClickListener(this);
        mBinding.dualVideoLayout.setOnClickListener(this);
        mBinding.pausePlaySubscribeLayout.setOnClickListener(this);
        mBinding.cancelSubscribeLayout.setOnClickListener(this);
        mBinding.selectCancel.setOnClickListener(this);
        mBinding.subscribeLayout0.setOnClickListener(this);
        mBinding.subscribeLayout1.setOnClickListener(this);
        mBinding.subscribeLayout2.setOnClickListener(this);

        // A stream row is offered only when the publisher has that stream, and it is hidden again
        // below once that stream is already subscribed.
        mBinding.mainVideoLayout.setVisibility(model.isMainVideo() ? View.VISIBLE : View.GONE);
        mBinding.dualVideoLayout.setVisibility(model.isDualVideo() ? View.VISIBLE : View.GONE);

        // The pause/play and cancel rows appear only after at least one of the two streams is
        // subscribed.
        if (model.isAlreadySubMainVideo() || model.isAlreadySubDualVideo()) {
            mBinding.cancelSubscribeLayout.setVisibility(View.VISIBLE);
            mBinding.pausePlaySubscribeLayout.setVisibility(View.VISIBLE);
            if (model.isAlreadySubMainVideo())
                mBinding.mainVideoLayout.setVisibility(View.GONE);
            if (model.isAlreadySubDualVideo())
                mBinding.dualVideoLayout.setVisibility(View.GONE);
        }
        // The label reads pause while a subscribed stream is playing and play otherwise, matching
        // the toggle in onClick.
        if (model.isPlay() && (model.isAlreadySubMainVideo() || model.isAlreadySubDualVideo())) {
            mBinding.selectPausePlaySubscribe.setText(liveActivity.getResources().getText(R.string.select_pause_subscribe));
        } else {
            mBinding.selectPausePlaySubscribe.setText(liveActivity.getResources().getText(R.string.select_play_subscribe));
        }
        // The layer rows and their titles depend only on the main stream's layer count and size,
        // and appear only while playing. Each title divides the full size for its layer: 1280x720
        // with three layers gives 320*180, 640*360 and 1280*720, and with two layers 640*360 and
        // 1280*720. Integer division drops remainders, so a width of 1366 over 4 shows as 341.
        if (model.getMainStreamParam() != null) {
            if (model.isPlay() && model.getMainStreamParam().getLayerCount() == 3) {
                mBinding.subscribeLayout0.setVisibility(View.VISIBLE);
                mBinding.subscribeLayout1.setVisibility(View.VISIBLE);
                mBinding.subscribeLayout2.setVisibility(View.VISIBLE);
                String subscribeLayout0Resolution = (model.getMainStreamParam().getWidth() / 4) + "*" +
                        (model.getMainStreamParam().getHeight() / 4);
                mBinding.subscribeLayout0Title.setText(subscribeLayout0Resolution);
                String subscribeLayout1Resolution = (model.getMainStreamParam().getWidth() / 2) + "*" +
                        (model.getMainStreamParam().getHeight() / 2);
                mBinding.subscribeLayout1Title.setText(subscribeLayout1Resolution);
                String subscribeLayout2Resolution = (model.getMainStreamParam().getWidth()) + "*" +
                        (model.getMainStreamParam().getHeight());
                mBinding.subscribeLayout2Title.setText(subscribeLayout2Resolution);
            }
            if (model.isPlay() && model.getMainStreamParam().getLayerCount() == 2) {
                mBinding.subscribeLayout0.setVisibility(View.VISIBLE);
                mBinding.subscribeLayout1.setVisibility(View.VISIBLE);
                String subscribeLayout0Resolution = (model.getMainStreamParam().getWidth() / 2) + "*" +
                        (model.getMainStreamParam().getHeight() / 2);
                mBinding.subscribeLayout0Title.setText(subscribeLayout0Resolution);
                String subscribeLayout1Resolution = (model.getMainStreamParam().getWidth()) + "*" +
                        (model.getMainStreamParam().getHeight());
                mBinding.subscribeLayout1Title.setText(subscribeLayout1Resolution);
            }

        }
        return mBinding.getRoot();
    }


    /**
     * The branches compare against distinct views, so at most one of them runs per click; the
     * checks that follow a dismiss simply fail.
     */
    @Override
    public void onClick(View v) {
        if (v == mBinding.mainVideoLayout) {
            if (model.getMainStreamParam() == null) {
                ToastUtil.show("没有主流发布");
                return;
            }
            // The flags are set before rendering so the next dialog for this publisher hides this
            // row and labels the toggle as pause.
            model.setAlreadySubMainVideo(true);
            model.setPlay(true);
            liveActivity.renderRemoteUser(model.getUserId(), model.getMainStreamParam());
            dismiss();
        }
        if (v == mBinding.dualVideoLayout) {
            if (model.getDualStreamParam() == null) {
                ToastUtil.show("没有辅流发布");
                return;
            }
            model.setAlreadySubDualVideo(true);
            model.setPlay(true);
            liveActivity.renderRemoteUser(model.getUserId(), model.getDualStreamParam());
            dismiss();
        }
        // Pause or resume applies to both streams together. Each stream is touched only when it
        // is published.
        if (v == mBinding.pausePlaySubscribeLayout) {
            if (model.isPlay()) {
                model.setPlay(false);
                if (model.getMainStreamParam() != null)
                    liveActivity.pauseSubscribeStream(model.getUserId(), model.getMainStreamParam(), true);
                if (model.getDualStreamParam() != null)
                    liveActivity.pauseSubscribeStream(model.getUserId(), model.getDualStreamParam(), true);
            } else {
                model.setPlay(true);
                if (model.getMainStreamParam() != null)
                    liveActivity.pauseSubscribeStream(model.getUserId(), model.getMainStreamParam(), false);
                if (model.getDualStreamParam() != null)
                    liveActivity.pauseSubscribeStream(model.getUserId(), model.getDualStreamParam(), false);
            }
            dismiss();
        }
        // Removes whichever streams are published, then clears all three flags so the next dialog
        // offers the subscribe rows again.
        if (v == mBinding.cancelSubscribeLayout) {
            if (model.getMainStreamParam() != null)
                liveActivity.removeRemoteUser(model.getUserId(), model.getMainStreamParam());
            if (model.getDualStreamParam() != null)
                liveActivity.removeRemoteUser(model.getUserId(), model.getDualStreamParam());
            model.setAlreadySubDualVideo(false);
            model.setAlreadySubMainVideo(false);
            model.setPlay(false);
            dismiss();
        }
        if (v == mBinding.selectCancel) {
            dismiss();
        }
        // The index is the row's position, with 0 being the smallest size titled in onCreateView.
        // It is applied to the main stream when one exists, and otherwise to the secondary stream.
        if (v == mBinding.subscribeLayout0) {
            liveActivity.updateStreamLayer(model.getUserId(), model.getMainStreamParam() != null ? model.getMainStreamParam() : model.getDualStreamParam(), 0);
            dismiss();
        }
        if (v == mBinding.subscribeLayout1) {
            liveActivity.updateStreamLayer(model.getUserId(), model.getMainStreamParam() != null ? model.getMainStreamParam() : model.getDualStreamParam(), 1);
            dismiss();
        }
        if (v == mBinding.subscribeLayout2) {
            liveActivity.updateStreamLayer(model.getUserId(), model.getMainStreamParam() != null ? model.getMainStreamParam() : model.getDualStreamParam(), 2);
            dismiss();
        }
    }

    /**
     * Does nothing when liveActivity is null, as it is for an instance re-created by the system.
     */
    public void show() {
        if (liveActivity != null) {
            this.show(liveActivity.getSupportFragmentManager(), mTag);
        }
    }
}
