/*
 * Lets a logged-in user type a room ID and join as broadcaster (role 1) or audience (role 2), or
 * answer an incoming call, which always uses role 2. joinRoom sends a JoinRoomParam through the
 * client via BaseApp.perform. The outcome comes back through gotoLiveActivity or joinRoomFailed,
 * and gotoLiveActivity passes role to LiveActivity as the "Role" extra. Back, or the back arrow,
 * asks whether to log out; confirming logs out, reopens MainActivity and finishes.
 */
package com.dallalix.krtcdemo.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;

import com.dallalix.krtcdemo.BaseApp;
import com.dallalix.krtcdemo.R;
import com.dallalix.krtcdemo.databinding.ActivityRoleBinding;
import com.dallalix.krtcdemo.utils.StateParser;
import com.dallalix.krtcdemo.utils.StringUtil;
import com.dallalix.krtcdemo.utils.ToastUtil;
import com.dallalix.sdk.bean.JoinRoomParam;

/**
 * role为1代表主叫
 * role为2代表被呼叫
 */
public class RoleActivity extends BaseActivity {
	public static final String TAG = "KRtcDemo-" + RoleActivity.class.getSimpleName();
	public ActivityRoleBinding mBinding;
	public InComingDialog inComingDialog;
	/**
	 * Set just before a join or call reply, so gotoLiveActivity sends the role of the most recent
	 * choice.
	 */
	public int role = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBinding = DataBindingUtil.setContentView(this, R.layout.activity_role);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mBinding.roleRoomId.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.blue_alpha)));
		}
	}

	@Override
	protected void onGlobalLayoutCompleted() {

		// The first three adjustments add to the layout's current values and the last one assigns
		// a fixed value.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mBinding.settingButton.getLayoutParams();
		lp.topMargin += mStatusBarHeight;
		mBinding.settingButton.setLayoutParams(lp);


		lp = (RelativeLayout.LayoutParams) mBinding.roleRoomId.getLayoutParams();
		// Example: height 1920 and content height 850 leave 1070; 2140 / 7 adds 305 to the room ID
		// margin, and 4280 / 7 sets the content top margin to 611.
		lp.topMargin += 2 * (mDisplayMetrics.heightPixels - mBinding.roleContentLayout.getMeasuredHeight()) / 7;
		mBinding.roleRoomId.setLayoutParams(lp);

		lp = (RelativeLayout.LayoutParams) mBinding.roleTitleLayout.getLayoutParams();
		lp.height += mStatusBarHeight;
		mBinding.roleTitleLayout.setLayoutParams(lp);

		lp = (RelativeLayout.LayoutParams) mBinding.roleContentLayout.getLayoutParams();
		lp.topMargin = 4 * (mDisplayMetrics.heightPixels - mBinding.roleContentLayout.getMeasuredHeight()) / 7;
		mBinding.roleContentLayout.setLayoutParams(lp);
	}

	@Override
	public void onBackPressed() {
		// The hardware back key shows the same logout confirmation as the arrow instead of closing
		// the screen.
		onBackArrowPressed(null);
	}

	public void onBackArrowPressed(View view) {
		showDialog();
	}

	public void onJoinAsBroadcaster(View view) {
		Log.i(TAG, "点击加入房间");
		if (StringUtil.isNull(mBinding.roleRoomId.getText().toString())) {
			ToastUtil.show("请先输入会议ID");
			return;
		}
		role = 1;
		joinRoom(mBinding.roleRoomId.getText().toString());
	}

	public void onJoinAsAudience(View view) {
		if (StringUtil.isNull(mBinding.roleRoomId.getText().toString())) {
			ToastUtil.show("请先输入会议ID");
			return;
		}
		role = 2;
		joinRoom(mBinding.roleRoomId.getText().toString());
	}

	public void joinRoom(String roomId) {
		Log.i(TAG, "roomId:" + roomId);
		// The room ID is sent with the fixed second argument 0.
		JoinRoomParam param = new JoinRoomParam(roomId, 0);
		BaseApp.perform(() -> {
			BaseApp.instance().kRtcClient.JoinRoom(param);
		});
	}

	public void gotoLiveActivity() {
		ToastUtil.show("加入房间成功");
		Intent intent = new Intent(RoleActivity.this, LiveActivity.class);
		intent.putExtra("Role", role);
		startActivity(intent);
	}

	public void joinRoomFailed(int errCode) {
		ToastUtil.show("加入房间失败,error:" + StateParser.parserJoinRoomFailed(errCode));
	}

	public void startSettingActivity(View view) {
		Intent intent = new Intent(this, SettingActivity.class);
		startActivity(intent);
	}

	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("是否退出账号");
		builder.setPositiveButton("确定", (dialogInterface, i) -> {
			// Logout is queued through BaseApp.perform, and then the login screen opens and this
			// one finishes.
			BaseApp.perform(() -> BaseApp.instance().kRtcClient.Logout());
			Intent intent = new Intent(RoleActivity.this, MainActivity.class);
			startActivity(intent);
			dialogInterface.dismiss();
			finish();
		});
		builder.setNegativeButton("取消", (dialog, which) -> {
			dialog.cancel();
		});
		builder.create();
		builder.show();
	}

	public void showIncomingDialog(String roomId, String roomName) {
		// A new dialog is made for each call; the field holds the latest one so
		// cancelInComingDialog dismisses it.
		inComingDialog = new InComingDialog(RoleActivity.this, roomId, roomName);
		inComingDialog.show();
	}

	public void cancelInComingDialog() {
		// Null when no call has arrived yet.
		if (inComingDialog != null) {
			inComingDialog.dismiss();
		}
	}

	public void replyCallSuccess() {
		// Answering a call always enters as role 2, whatever was chosen before.
		role = 2;
		gotoLiveActivity();
	}

	public void replyCallFailed(int error) {
		ToastUtil.show("加入房间失败，" + StateParser.parserReplyCallFailed(error));
	}
}
