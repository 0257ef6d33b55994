/*
 * Profile screen that shows the stored nickname and avatar from App.acd and posts an edited
 * nickname, plus a new avatar if one was picked, to updateUserInfo. Tapping the avatar sets
 * callBack and starts BaseActivity's image flow, whose copied file path lands in picPath; the save
 * step reads picPath later. A successful save shows the server message and closes the screen.
 */
package com.example.sjkd;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.chs.android.libs.service.IServiceLogic;
import com.chs.android.libs.service.ServiceController;
import com.chs.commondata.AbstractCommonData;
import com.chs.factory.DataConvertFactory;
import com.example.sjkd.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/** 个人资料：头像、昵称 */
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {
	private ImageView img;
	private EditText nickname;
	/**
	 * Cache path of the newly picked avatar; it stays null until a pick succeeds, and while null
	 * the avatar is left out of the request.
	 */
	private String picPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
		setBack();
		showTitle("个人资料");
		img = (ImageView) getView(R.id.img);
		nickname = (EditText) getView(R.id.nickname);
		img.setOnClickListener(this);
		getView(R.id.btn_save).setOnClickListener(this);
		// The avatar URL is ROOTURL followed by the stored headimg value.
		nickname.setText(App.acd.getStringValue("nickname"));
		ImageLoader.getInstance().displayImage(App.ROOTURL + App.acd.getStringValue("headimg"), img,
				ImageLoaderUtils.getDefaultDisplayImageOptions());
	}

	@Override
	public int setLayout() {
		return R.layout.activity_personal_info;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img:
			// Only success is used here; the region methods stay empty because this screen opens
			// no region picker.
			callBack = new Callback() {
				@Override
				public void success(String path) {
					picPath = path;
				}

				@Override
				public void address(String path1, String path2, String path3) {
				}

				@Override
				public void id(String id1, String id2, String id3) {
				}
			};
			comfireImgSelection(this, img);
			break;
		case R.id.btn_save:
			initSave();
			break;
		}
	}

	private void initSave() {
		// A nickname that is blank after trimming stops the save before any request.
		if (TextUtils.isEmpty(nickname.getText().toString().trim())) {
			mSVProgressHUD.showInfoWithStatus("请输入昵称");
			return;
		}
		mSVProgressHUD.showWithStatus("加载中...");
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url", App.ROOTURL + "/Api/user/updateUserInfo");
		acd.putStringValue("user_id", App.acd.getStringValue("id"));
		acd.putStringValue("ticket", App.acd.getStringValue("ticket"));
		acd.putStringValue("nickname", nickname.getText().toString().trim());
		if (picPath != null) {
			// Put in as a File object rather than a string, and only when a new avatar was picked.
			acd.putObjectValue("headimg", new File(picPath));
		}
		acd.putObjectValue("iservice", new IServiceLogic() {
			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				mSVProgressHUD.dismiss();
				toast(acd.getStringValue("message"));
				finish();
				return null;
			}

			@Override
			public AbstractCommonData doError(AbstractCommonData acd) {
				mSVProgressHUD.dismiss();
				mSVProgressHUD.showErrorWithStatus(acd.getStringValue("message"));
				return null;
			}
		});
		// Queues the request; the loading HUD stays up until doSuccess or doError dismisses it.
		ServiceController.addService(acd, this);
	}
}
