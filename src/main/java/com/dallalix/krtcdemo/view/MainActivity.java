/*
 * Runs a login form: it refills the server address, user ID, app ID, secret and nickname saved by
 * an earlier successful login, checks them on the button click and passes the login to
 * BaseApp.perform. The result comes back through onLoginSuccess or onLoginFailed, which re-enable
 * the button and hide the progress bar; on success the fields are saved and RoleActivity opens.
 * While the screen is resumed, a global layout listener on the root view tracks the visible window
 * height to detect the soft keyboard. When the keyboard opens, the form slides up by the logo's
 * height, and it slides back when the keyboard closes. The back key exits only when pressed twice
 * within 2000 ms.
 */
package com.dallalix.krtcdemo.view;

import android.animation.Animator;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;

import com.dallalix.krtcdemo.BaseApp;
import com.dallalix.krtcdemo.R;
import com.dallalix.krtcdemo.databinding.ActivityMainBinding;
import com.dallalix.krtcdemo.utils.AccessTokenUtil;
import com.dallalix.krtcdemo.utils.SPUtil;
import com.dallalix.krtcdemo.utils.StateParser;
import com.dallalix.krtcdemo.utils.StringUtil;
import com.dallalix.krtcdemo.utils.ToastUtil;
import com.dallalix.krtcdemo.utils.XHandler;
import com.dallalix.sdk.api.KRtcEngine;
import com.dallalix.sdk.bean.LoginParam;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "KRtcDemo-" + MainActivity.class.getSimpleName();
	/**
	 * Smallest gap, in pixels, between the display height and the visible window height that
	 * counts as an open keyboard; gaps of 200 or less count as closed.
	 */
	private static final int MIN_INPUT_METHOD_HEIGHT = 200;
	private static final int ANIM_DURATION = 200;

	public ActivityMainBinding mBinding;
	/**
	 * Form top margin worked out in adjustViewPositions; onResume moves middleLayout back to this
	 * Y.
	 */
	private int mBodyDefaultMarginTop;
	/**
	 * Set by a first back press and cleared 2000 ms later; while true, the next back press exits.
	 */
	private boolean isExit;
	private final Rect mVisibleRect = new Rect();
	/**
	 * Starts at 0, so the first layout pass is always evaluated; after that, passes with an
	 * unchanged height return early.
	 */
	private int mLastVisibleHeight = 0;
	/**
	 * Kept so onPause removes the same listener instance that onResume added.
	 */
	private LayoutObserverListener mLayoutObserverListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBinding = DataBindingUtil.setContentView(this, R.layout.activity_main);
		mBinding.startBroadcastButton.setOnClickListener(this);
		// setBackgroundTintList on a View needs API 21, so older devices keep the default look.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mBinding.topicServerAddr.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.blue_alpha)));
			mBinding.topicUserId.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.blue_alpha)));
			mBinding.topicAppid.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.blue_alpha)));
			mBinding.topicAppsecret.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.blue_alpha)));
			mBinding.topicNickName.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.blue_alpha)));
			mBinding.startBroadcastButton.setTextColor(getResources().getColor(R.color.blue));
			mBinding.startBroadcastButton.setBackground(getResources().getDrawable(R.drawable.start_broadcast_bg));
		}
		checkInputMessage();
	}

	/**
	 * Each saved value is copied into its field only when StringUtil.isNull rejects it, so an
	 * unsaved key leaves the layout's default text in place.
	 */
	public void checkInputMessage() {
		if (!StringUtil.isNull(SPUtil.getString("KEY_SERVERADDR"))) {
			mBinding.topicServerAddr.setText(SPUtil.getString("KEY_SERVERADDR"));
		}
		if (!StringUtil.isNull(SPUtil.getString("KEY_USERID"))) {
			mBinding.topicUserId.setText(SPUtil.getString("KEY_USERID"));
		}
		if (!StringUtil.isNull(SPUtil.getString("KEY_APPID"))) {
			mBinding.topicAppid.setText(SPUtil.getString("KEY_APPID"));
		}
		if (!StringUtil.isNull(SPUtil.getString("KEY_SECRET"))) {
			mBinding.topicAppsecret.setText(SPUtil.getString("KEY_SECRET"));
		}
		if (!StringUtil.isNull(SPUtil.getString("KEY_NICKNAME"))) {
			mBinding.topicNickName.setText(SPUtil.getString("KEY_NICKNAME"));
		}

		if (!StringUtil.isNull(SPUtil.getString("KEY_SDKVERSION"))) {
			String sdkTest = "SDKVersion:" + SPUtil.getString("KEY_SDKVERSION");
			mBinding.sdkTest.setText(sdkTest);
		}
	}

	@Override
	protected void onGlobalLayoutCompleted() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			adjustViewPositions();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Puts the form back at its default top and shows the logo, so a keyboard shift made
		// before the pause does not carry over.
		mBinding.middleLayout.setY(mBodyDefaultMarginTop);
		mBinding.mainLogo.setVisibility(View.VISIBLE);
		registerLayoutObserverForSoftKeyboard();
	}

	@Override
	protected void onPause() {
		super.onPause();
		removeLayoutObserverForSoftKeyboard();
	}

	/**
	 * Empty server address, app ID, secret or nickname stops with a toast; an empty user ID only
	 * shows a toast and the login still goes ahead.
	 */
	public void startRoleActivity() {
		final String ServerAddr = mBinding.topicServerAddr.getText().toString();
		final String UserId = mBinding.topicUserId.getText().toString();
		final String Appid = mBinding.topicAppid.getText().toString();
		final String AppSecret = mBinding.topicAppsecret.getText().toString();
		final String NickName = mBinding.topicNickName.getText().toString();

		if (StringUtil.isNull(ServerAddr)) {
			ToastUtil.show("请输入服务器地址");
			return;
		}

		if (StringUtil.isNull(UserId)) {
			ToastUtil.show("采用匿名登录方式");
		}

		if (StringUtil.isNull(Appid)) {
			ToastUtil.show("请输入Appid");
			return;
		}

		if (StringUtil.isNull(AppSecret)) {
			ToastUtil.show("请输入AppSecret");
			return;
		}

		if (StringUtil.isNull(NickName)) {
			ToastUtil.show("请输入别名");
			return;
		}
		// The button stays disabled and the progress bar shown until onLoginSuccess or
		// onLoginFailed runs.
		mBinding.startBroadcastButton.setEnabled(false);
		showProgress(true);
		Log.i(TAG, "开始登录，ServerAddr:" + ServerAddr + ",UserId:" + UserId + ",Appid:" + Appid + ",NickName:" + NickName);
		// The token is built from the app ID and secret for this user ID with the fixed argument
		// 1440000, then sent with the other fields in a LoginParam.
		BaseApp.perform(() -> {
			try {
				AccessTokenUtil accessTokenUtil = new AccessTokenUtil(Appid, AppSecret);
				StringBuilder stringBuilder = accessTokenUtil.build(UserId, 1440000);
				LoginParam param = new LoginParam(ServerAddr, UserId, stringBuilder.toString(), NickName);
				BaseApp.instance().kRtcClient.Login(param);
			} catch (NoSuchAlgorithmException | InvalidKeyException e) {
				e.printStackTrace();
			}
		});
	}

	private void checkInputMethodWindowState() {
		getWindow().getDecorView().getRootView().getWindowVisibleDisplayFrame(mVisibleRect);
		int visibleHeight = mVisibleRect.bottom - mVisibleRect.top;

		// Repeated layout passes at the same height are skipped, so each keyboard change triggers
		// at most one slide.
		if (visibleHeight == mLastVisibleHeight) return;

		// Example: heightPixels 1920 and visible height 1100 give a gap of 820, which is over 200,
		// so the keyboard counts as open.
		boolean isInputVisible = (mDisplayMetrics.heightPixels - visibleHeight) > MIN_INPUT_METHOD_HEIGHT;
		mLastVisibleHeight = visibleHeight;

		if (isInputVisible) {
			// The logo's visibility records whether the form is already shifted, so the shift is
			// never applied twice in the same direction.
			if (mBinding.mainLogo.getVisibility() == View.VISIBLE) {
				mBinding.middleLayout
						.animate()
						.translationYBy(-mBinding.mainLogo.getMeasuredHeight())
						.setDuration(ANIM_DURATION)
						.setListener(null)
						.start();
				// INVISIBLE keeps the logo's space in the layout and its measured height, which
				// the reverse slide reuses.
				mBinding.mainLogo.setVisibility(View.INVISIBLE);
			}
		} else {
			if (mBinding.mainLogo.getVisibility() != View.VISIBLE) {
				mBinding.middleLayout
						.animate()
						.translationYBy(mBinding.mainLogo.getMeasuredHeight())
						.setDuration(ANIM_DURATION)
						.setListener(new LogoAnimListener())
						.start();
			}
		}
	}

	private void adjustViewPositions() {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mBinding.mainLogo.getLayoutParams();
		// Example: widthPixels 1080 gives a square logo of 432 by 432 pixels.
		int logoWidth = (int) (0.4 * mDisplayMetrics.widthPixels);
		lp.width = logoWidth;
		lp.height = logoWidth;
		mBinding.mainLogo.setLayoutParams(lp);

		lp = (RelativeLayout.LayoutParams) mBinding.middleLayout.getLayoutParams();
		// Example: (1920 - 900 form height - 60 status bar) / 5 puts the form 192 pixels down.
		lp.topMargin = (mDisplayMetrics.heightPixels - mBinding.middleLayout.getMeasuredHeight() - mStatusBarHeight) / 5;
		mBinding.middleLayout.setLayoutParams(lp);
		mBodyDefaultMarginTop = lp.topMargin;

		lp = (RelativeLayout.LayoutParams) mBinding.startBroadcastButton.getLayoutParams();
		// 0.72 of a width of 1080 is 777.6, which is truncated to 777.
		lp.width = (int) (0.72 * mDisplayMetrics.widthPixels);
		mBinding.startBroadcastButton.setLayoutParams(lp);
	}

	private void registerLayoutObserverForSoftKeyboard() {
		View view = getWindow().getDecorView().getRootView();
		ViewTreeObserver vto = view.getViewTreeObserver();
		// A new listener is made on each resume, and the field is overwritten so that onPause
		// removes this one.
		mLayoutObserverListener = new LayoutObserverListener();
		vto.addOnGlobalLayoutListener(mLayoutObserverListener);
	}

	private void removeLayoutObserverForSoftKeyboard() {
		View view = getWindow().getDecorView().getRootView();
		ViewTreeObserver vto = view.getViewTreeObserver();
		vto.removeOnGlobalLayoutListener(mLayoutObserverListener);
	}

	@Override
	public void onClick(View v) {
		if (v == mBinding.startBroadcastButton) {
			startRoleActivity();
		}
	}


	public class LayoutObserverListener implements ViewTreeObserver.OnGlobalLayoutListener {
		@Override
		public void onGlobalLayout() {
			// Keyboard handling is limited to the same API level as adjustViewPositions, which
			// sets the default top the slides return to.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				checkInputMethodWindowState();
			}
		}
	}

	/**
	 * Shows the logo again once the downward slide ends or is cancelled, which restores the
	 * unshifted state.
	 */
	public class LogoAnimListener implements Animator.AnimatorListener {

		@Override
		public void onAnimationStart(Animator animation) {

		}

		@Override
		public void onAnimationEnd(Animator animation) {
			mBinding.mainLogo.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			mBinding.mainLogo.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animator animation) {

		}
	}

	public void showProgress(boolean isShow) {
		// The background is made transparent on every call, so only the indicator itself covers
		// the form.
		mBinding.include.pb.setBackgroundColor(Color.TRANSPARENT);
		mBinding.include.pb.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	/**
	 * Only non-empty fields are saved, so an empty user ID keeps any earlier saved one. finish()
	 * removes the login screen from the back stack.
	 */
	public void onLoginSuccess() {
		Log.i(TAG, "登录成功");
		if (!StringUtil.isNull(mBinding.topicServerAddr.getText().toString())) {
			SPUtil.put("KEY_SERVERADDR", mBinding.topicServerAddr.getText().toString());
		}
		if (!StringUtil.isNull(mBinding.topicUserId.getText().toString())) {
			SPUtil.put("KEY_USERID", mBinding.topicUserId.getText().toString());
		}
		if (!StringUtil.isNull(mBinding.topicAppid.getText().toString())) {
			SPUtil.put("KEY_APPID", mBinding.topicAppid.getText().toString());
		}
		if (!StringUtil.isNull(mBinding.topicAppsecret.getText().toString())) {
			SPUtil.put("KEY_SECRET", mBinding.topicAppsecret.getText().toString());
		}
		if (!StringUtil.isNull(mBinding.topicNickName.getText().toString())) {
			SPUtil.put("KEY_NICKNAME", mBinding.topicNickName.getText().toString());
		}
		mBinding.startBroadcastButton.setEnabled(true);
		ToastUtil.show("登录成功");
		showProgress(false);
		Intent intent = new Intent(this, RoleActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Nothing is saved on failure; the form stays as typed so it can be retried.
	 */
	public void onLoginFailed(int errCode) {
		Log.i(TAG, "登录失败,error:" + StateParser.parserLoginFailed(errCode));
		mBinding.startBroadcastButton.setEnabled(true);
		showProgress(false);
		ToastUtil.show(StateParser.parserLoginFailed(errCode));
	}

	/**
	 * Only reports the error; the button and progress state are left as they are.
	 */
	public void onLoginOutFailed(int errCode) {
		Log.i(TAG, "登出原因,error:" + StateParser.parserLoginOutFailed(errCode));
		ToastUtil.show("LoginOut,error:" + StateParser.parserLoginOutFailed(errCode));
	}

	@Override
	public void onBackPressed() {
		if (isExit) {
			BaseApp.perform(()->{
				// doDestroy is called only when a client exists, and a return of 0 is logged as
				// success. The engine is released and the app exits in either case.
				if (BaseApp.instance().kRtcClient!=null){
					int ret = BaseApp.instance().kRtcClient.doDestroy();
					if (ret == 0) {
						Log.i(TAG, "销毁Client成功");
					} else {
						Log.i(TAG, "销毁Client失败");
					}
				}
				KRtcEngine.release();
				BaseApp.exit(false);
			});
		} else {
			ToastUtil.show("再按一次退出应用");
			isExit = true;
			// The reset runs 2000 ms later, so the window for the second press starts at the first
			// press.
			new XHandler().postDelayed(() -> isExit = false, 2000);
		}
	}
}
