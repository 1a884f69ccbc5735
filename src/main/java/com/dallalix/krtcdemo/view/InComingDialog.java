/*
 * Asks the user whether to join a room they were invited to. It shows the room id and name and
 * answers the client with replyCall(true or false, roomId) before closing. The room is also stored
 * in the fragment arguments, so a dialog re-created by the system restores it in onCreate. There
 * it registers itself on its new RoleActivity through the inComingDialog field. show() needs that
 * activity, so it works only once roleActivity is set.
 */
package com.dallalix.krtcdemo.view;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import com.dallalix.krtcdemo.BaseApp;
import com.dallalix.krtcdemo.R;
import com.dallalix.krtcdemo.databinding.DialogIncomingdialogBinding;

/*
* 收到主播端邀请提示dialog
* */
public class InComingDialog extends DialogFragment implements View.OnClickListener {

    public static final String TAG = "KRtcDemo-" +  InComingDialog.class.getSimpleName();

    /**
     * Created in onCreateView; onClick compares clicked views against its buttons.
     */
    private DialogIncomingdialogBinding mBinding;

    public String roomId;
    public String roomName;
    public RoleActivity roleActivity;

    /**
     * Used by the system to re-create the dialog, e.g. after a rotation; onCreate then reads the
     * room from the arguments.
     */
    public InComingDialog() {
    }

    /**
     * The room is kept in the fragment arguments too, so a re-created dialog shows the same call.
     */
    public InComingDialog(RoleActivity roleActivity, String roomId, String roomName) {
        this.roleActivity = roleActivity;
        this.roomId = roomId;
        this.roomName = roomName;
        Bundle args = new Bundle();
        args.putString("roomId", roomId);
        args.putString("roomName", roomName);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A re-created dialog is handed to its new activity, so a cancelled call still closes it.
        if (roleActivity == null) {
            // The cast assumes the host is a RoleActivity; any other host throws a
            // ClassCastException here.
            roleActivity = (RoleActivity) requireActivity();
            roleActivity.inComingDialog = this;
        }
        // Always read from the arguments, so fresh and re-created dialogs take the same path.
        roomId = requireArguments().getString("roomId");
        roomName = requireArguments().getString("roomName");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(getDialog() != null) {
            // The title must be removed before the dialog's content is attached, hence this call
            // comes before inflating.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        mBinding = DataBindingUtil.inflate(inflater, R.layout.dialog_incomingdialog, container, false);
        initUI();
        return mBinding.getRoot();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(getDialog() != null) {
            // Back presses and outside touches cannot close the dialog, so the user must accept or
            // refuse.
            getDialog().setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);
        }
    }

    private void initUI() {
        mBinding.accept.setOnClickListener(this);
        mBinding.refuse.setOnClickListener(this);
        String strRoomId = "房间ID:" + roomId;
        String strRoomName = "房间名:" + roomName;
        mBinding.roomId.setText(strRoomId);
        mBinding.roomName.setText(strRoomName);
    }

    @Override
    public void onClick(View v) {
        // 接听
        if (v == mBinding.accept) {
            Log.i(TAG, "点击接听");
            // Accepting and refusing both send the reply with the room id and then close the
            // dialog.
            BaseApp.instance().kRtcClient.replyCall(true, roomId);
            dismiss();
        }
        // 拒绝
        if (v == mBinding.refuse) {
            Log.i(TAG, "点击拒绝");
            BaseApp.instance().kRtcClient.replyCall(false, roomId);
            dismiss();
        }
    }

    public void show() {
        // Does nothing if no activity is set, for example a dialog built with the empty
        // constructor before onCreate.
        if(roleActivity == null) return;
        show(roleActivity.getSupportFragmentManager(), TAG);
    }
}
