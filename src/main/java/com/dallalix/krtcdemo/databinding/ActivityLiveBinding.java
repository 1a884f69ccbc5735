package com.dallalix.krtcdemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dallalix.krtcdemo.R;
import com.dallalix.krtcdemo.adapter.VideoGridContainer;

/**
 * Holds the views of R.layout.activity_live: the video grid, the top bar with the leave
 * button, the publisher list, the statistics panel with its six texts and the bottom bar of
 * controls. liveRoomTopLayout, publisherList and bottomContainer are children of the root
 * RelativeLayout.
 */
@SuppressWarnings("unchecked")
public abstract class ActivityLiveBinding extends ViewDataBinding {

    /**
     * The statistics panel, shown when statistics are switched on in the settings.
     */
    @NonNull
    public final LinearLayout Statistics;
    @NonNull
    public final LinearLayout bottomContainer;
    @NonNull
    public final TextView leaveRoom;
    @NonNull
    public final TextView liveBtnMuteVideo;
    @NonNull
    public final TextView liveBtnSharescreen;
    @NonNull
    public final VideoGridContainer liveGroupVideo;
    @NonNull
    public final RelativeLayout liveRoomTopLayout;
    @NonNull
    public final RecyclerView publisherList;
    @NonNull
    public final TextView statisticsBitrateRecv;
    @NonNull
    public final TextView statisticsBitrateSend;
    @NonNull
    public final TextView statisticsBytesReceived;
    @NonNull
    public final TextView statisticsBytesSent;
    @NonNull
    public final TextView statisticsLossRateRecv;
    @NonNull
    public final TextView statisticsLossRateSend;

    /**
     * The views are in alphabetical order of their field names; Statistics comes first because
     * upper case sorts before lower case.
     */
    protected ActivityLiveBinding(Object _bindingComponent, View _root, int _localFieldCount,
        LinearLayout Statistics, LinearLayout bottomContainer, TextView leaveRoom,
        TextView liveBtnMuteVideo, TextView liveBtnSharescreen, VideoGridContainer liveGroupVideo,
        RelativeLayout liveRoomTopLayout, RecyclerView publisherList,
        TextView statisticsBitrateRecv, TextView statisticsBitrateSend,
        TextView statisticsBytesReceived, TextView statisticsBytesSent,
        TextView statisticsLossRateRecv, TextView statisticsLossRateSend) {
        super(_bindingComponent, _root, _localFieldCount);
        this.Statistics = Statistics;
        this.bottomContainer = bottomContainer;
        this.leaveRoom = leaveRoom;
        this.liveBtnMuteVideo = liveBtnMuteVideo;
        this.liveBtnSharescreen = liveBtnSharescreen;
        this.liveGroupVideo = liveGroupVideo;
        this.liveRoomTopLayout = liveRoomTopLayout;
        this.publisherList = publisherList;
        this.statisticsBitrateRecv = statisticsBitrateRecv;
        this.statisticsBitrateSend = statisticsBitrateSend;
        this.statisticsBytesReceived = statisticsBytesReceived;
        this.statisticsBytesSent = statisticsBytesSent;
        this.statisticsLossRateRecv = statisticsLossRateRecv;
        this.statisticsLossRateSend = statisticsLossRateSend;
    }

    @NonNull
    public static ActivityLiveBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityLiveBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (ActivityLiveBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_live, root, attachToRoot, component);
    }

    @NonNull
    public static ActivityLiveBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityLiveBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // No parent is given, so the view comes back detached.
        return (ActivityLiveBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_live, null, false, component);
    }

    public static ActivityLiveBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityLiveBinding bind(@NonNull View view, @Nullable Object component) {
        // The view must be the root of an inflated activity_live layout.
        return (ActivityLiveBinding)bind(component, view, R.layout.activity_live);
    }
}
