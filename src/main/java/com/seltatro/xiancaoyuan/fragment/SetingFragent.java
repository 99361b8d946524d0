/*
 * Settings page that shows the signed-in user's name and avatar, signs out, clears the app cache,
 * opens the about and edit screens and checks for app updates through Umeng. When the user is
 * signed in, tapping the avatar offers camera or gallery. The chosen picture goes to
 * CropImageActivity, and the cropped file's path comes back through onActivityResult, which posts
 * it to the server in uploadFile. A successful upload stores the new avatar URL in ColumValue and
 * redraws it through loadImg. onResume rebuilds the signed-in or signed-out header from ColumValue
 * every time the page returns.
 */
package com.seltatro.xiancaoyuan.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.image.AbImageLoader;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbFileUtil;
import com.ab.util.AbLogUtil;
import com.ab.util.AbStrUtil;
import com.ab.util.AbToastUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;
import com.seltatro.xiancaoyuan.R;
import com.seltatro.xiancaoyuan.activity.ABoutUsActivity;
import com.seltatro.xiancaoyuan.activity.CropImageActivity;
import com.seltatro.xiancaoyuan.activity.LoginActivity;
import com.seltatro.xiancaoyuan.activity.XiuGaiActivity;
import com.seltatro.xiancaoyuan.app.AppContext;
import com.seltatro.xiancaoyuan.common.URLS;
import com.seltatro.xiancaoyuan.util.ColumValue;
import com.seltatro.xiancaoyuan.util.HTTPUtils;
import com.seltatro.xiancaoyuan.widget.SelectableRoundedImageView;

import java.io.File;

import org.json.JSONObject;

public class SetingFragent extends BaseFragment {
	private View mView;
	private AppContext appContext;
	private Button quit, about, xiugai,choose_camera, choose_photo,huancun,versions;
	private SelectableRoundedImageView loginImg, loginImg_hou;
	private TextView username;
	/**
	 * The page reads the login flag, user id, name and avatar URL from this object and writes them
	 * back to it, so what the header shows follows whatever it holds.
	 */
	private ColumValue value;

	/**
	 * 图片名称
	 */
	private String mFileName;
	/**
	 * Set when the camera is launched and read back when CAMERA_WITH_DATA returns, so it must
	 * still hold the same file between the two; it is kept in the saved state for a page that is
	 * recreated meanwhile. The camera writes the photo straight into this file through
	 * EXTRA_OUTPUT.
	 */
	private File mCurrentPhotoFile;
	// 缓存图片文件夹
	private File PHOTO_DIR = null;
	/** 相册截图 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	/** 照相截图 */
	private static final int CAMERA_CROP_DATA = 3022;
	/** 相机数据 */
	private static final int CAMERA_WITH_DATA = 3023;
	/**
	 * Path handed back by the crop screen under the PATH extra; this is the file that gets
	 * uploaded.
	 */
	private String lastPath = "";

	// 图片下载器
	private AbImageLoader mAbImageLoader = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View convertView = inflater.inflate(R.layout.seting_layout, container,
				false);
		// Restores the camera's target file, so a CAMERA_WITH_DATA result that arrives after the
		// page was recreated still finds the photo it asked for.
		if (savedInstanceState != null) {
			mCurrentPhotoFile = (File) savedInstanceState.getSerializable("mCurrentPhotoFile");
		}
		// Kept only for clearAppCache on the cache button.
		appContext = (AppContext) getActivity().getApplication();
		value = new ColumValue(getActivity());
		// 初始化图片下载器
		mAbImageLoader = AbImageLoader.newInstance(getActivity());
		initcontarl(convertView);
		return convertView;
	}

	private void initcontarl(View convertView) {
		loginImg = (SelectableRoundedImageView) convertView
				.findViewById(R.id.login);
		loginImg_hou = (SelectableRoundedImageView) convertView
				.findViewById(R.id.login_hou);
		about = (Button) convertView.findViewById(R.id.about);
		versions = (Button) convertView.findViewById(R.id.versions);
		huancun = (Button) convertView.findViewById(R.id.huancun);
		quit = (Button) convertView.findViewById(R.id.loginout_btn);
		xiugai = (Button) convertView.findViewById(R.id.xiugai);
		username = (TextView) convertView.findViewById(R.id.username);
		xiugai.setOnClickListener(listener);
		loginImg.setOnClickListener(listener);
		about.setOnClickListener(listener);
		versions.setOnClickListener(listener);
		quit.setOnClickListener(listener);
		huancun.setOnClickListener(listener);

		// 创建动画
		Animation animation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.alpha_1);
		loginImg_hou.startAnimation(animation);
		// 照片的下载目录
		String photo_dir = AbFileUtil.getImageDownloadDir(getActivity());
		// With no image directory PHOTO_DIR stays null, and doTakePhoto passes that null parent
		// straight to new File, which then yields just the bare file name.
		if (AbStrUtil.isEmpty(photo_dir)) {
			AbToastUtil.showToast(getActivity(), "存储卡不存在");
		} else {
			PHOTO_DIR = new File(photo_dir);
		}
	}

	/**
	 * One listener serves the page buttons and the two buttons of the image-choice dialog,
	 * switching on view id. It is attached to choose_camera and choose_photo anew each time that
	 * dialog is built.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.xiugai:
				Intent intent2 = new Intent(getActivity(), XiuGaiActivity.class);
				startActivity(intent2);
				break;
			case R.id.loginout_btn:
				// Sign-out only clears the login flag in ColumValue and resets the header views;
				// no request is sent.
				quit.setVisibility(View.GONE);
				xiugai.setVisibility(View.GONE);
				value.setIsLogin(false);
				loginImg.setImageResource(R.drawable.login);
				username.setText("点击登录");
				break;
			case R.id.huancun:
				appContext.clearAppCache();
				tomessageMark("清除缓存成功");
				break;
			case R.id.about:
				Intent intent3 = new Intent(getActivity(), ABoutUsActivity.class);
				startActivity(intent3);
				break;
			case R.id.versions:
				// With the automatic popup off, an update dialog appears only through
				// showUpdateDialog in the listener below, and each other status becomes a toast.
				UmengUpdateAgent.setUpdateAutoPopup(false);
				// 设置所有的网络环境下都进行版本的更新检查
				UmengUpdateAgent.setUpdateOnlyWifi(false);
				UmengUpdateAgent.update(getActivity());
				UmengUpdateAgent
						.setUpdateListener(new UmengUpdateListener() {
							public void onUpdateReturned(int updateStatus,
									UpdateResponse updateInfo) {
								switch (updateStatus) {
								case UpdateStatus.Yes: // has update
									try {
										UmengUpdateAgent.showUpdateDialog(
												getActivity(), updateInfo);
									} catch (Exception e) {
									}
									break;
								case UpdateStatus.No: // has no update
									try {
										tomessageMark("已是最新版本");
									} catch (Exception e) {
									}
									break;
								case UpdateStatus.NoneWifi: // none wifi
									try {
										tomessageMark("没有wifi连接， 只在wifi下更新");
									} catch (Exception e) {
									}
									break;
								case UpdateStatus.Timeout: // time out
									try {
										tomessageMark("连接超时!");
									} catch (Exception e) {
									}
									break;
								}
							}
						});
				break;
			case R.id.login:
				// Signed out, the avatar tap opens login. Signed in, it shows a centred dialog
				// whose camera and gallery buttons come back into this same listener.
				if (!value.getIsLogin()) {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
				} else {
					mView = LayoutInflater.from(getActivity()).inflate(
							R.layout.choose_image_layout, null);
					choose_camera = (Button) mView
							.findViewById(R.id.choose_camera);
					choose_photo = (Button) mView
							.findViewById(R.id.choose_photo);
					choose_camera.setOnClickListener(listener);
					choose_photo.setOnClickListener(listener);
					AbDialogUtil.showDialog(mView, Gravity.CENTER);
				}
				break;
			case R.id.choose_camera:
				// 移除Diglog
				AbDialogUtil.removeDialog(getActivity());
				// 跳转到照相界面
				doPickPhotoAction();
				break;
			case R.id.choose_photo:
				// 移除Diglog
				AbDialogUtil.removeDialog(getActivity());
				try {
					Intent intent4 = new Intent(
							Intent.ACTION_GET_CONTENT, null);
					intent4.setType("image/*");
					startActivityForResult(intent4, PHOTO_PICKED_WITH_DATA);
				} catch (ActivityNotFoundException e) {
					AbToastUtil.showToast(getActivity(), "没有找到照片");
				}
				break;
			}
		}
	};

	/**
	 * 拍照获取图片
	 */
	private void doPickPhotoAction() {
		// The camera is asked to write into external storage, so the mounted state is checked
		// first.
		String status = Environment.getExternalStorageState();
		// 判断是否有SD卡
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			doTakePhoto();
		} else {
			AbToastUtil.showToast(getActivity(), "没有可用的存储卡");
		}
	}

	/**
	 * 拍照获取图片
	 */
	protected void doTakePhoto() {
		try {
			// Launch camera to take photo
			mFileName = System.currentTimeMillis() + ".jpg";
			mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);
			final Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE, null);
			intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mCurrentPhotoFile));
			// onActivityResult takes the photo path from mCurrentPhotoFile, not from the result
			// intent.
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (Exception e) {
			// Any failure while building or starting the capture intent, such as no app able to
			// handle it, ends in this toast.
			AbToastUtil.showToast(getActivity(), "未找到系统相机程序");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent mIntent) {
		// Cancelled results of all three requests are dropped here, so a cancelled crop uploads
		// nothing.
		if (resultCode != Activity.RESULT_OK)
			return;
		switch (requestCode) {
		case PHOTO_PICKED_WITH_DATA:
			// 照片的原始资源地址
			Uri originalUri = mIntent.getData();
			// getPath turns the gallery URI into a file path. A null or empty result, e.g. for a
			// URI with no authority, shows a toast instead of opening the cropper.
			String currentFilePath = getPath(originalUri);
			if (!AbStrUtil.isEmpty(currentFilePath)) {
				Intent intent1 = new Intent(getActivity(), CropImageActivity.class);
				intent1.putExtra("PATH", currentFilePath);
				startActivityForResult(intent1, CAMERA_CROP_DATA);
			} else {
				AbToastUtil.showToast(getActivity(), "未在存储卡中找到这个文件");
			}
			break;
		case CAMERA_WITH_DATA:
			AbLogUtil.d(getActivity(), "将要进行裁剪的图片的路径是 = "
					+ mCurrentPhotoFile.getPath());
			String currentFilePath2 = mCurrentPhotoFile.getPath();
			Intent intent2 = new Intent(getActivity(),
					CropImageActivity.class);
			intent2.putExtra("PATH", currentFilePath2);
			// Gallery and camera both end in the same crop request, CAMERA_CROP_DATA, each passing
			// a file path under PATH.
			startActivityForResult(intent2, CAMERA_CROP_DATA);
			break;
		case CAMERA_CROP_DATA:
			// The crop screen replies under the same PATH key, and the cropped file at that path
			// is what gets uploaded.
			lastPath = mIntent.getStringExtra("PATH");
			uploadFile(lastPath);
			break;
		}
	}

	/**
	 * Posts the user id and the image file as body parameters to client_user/updateAvatar. Only a
	 * reply with state 0 changes anything. Any other state, a parse error or a failed request
	 * leaves the old avatar with no message.
	 */
	public void uploadFile(String filePath) {
		String url = URLS.HOST + "client_user/updateAvatar";
		RequestParams params = new RequestParams();
		try {
			params.addBodyParameter("id", value.getUid());
			File file2 = new File(filePath);
			params.addBodyParameter("img", file2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HTTPUtils.getInstance(getActivity()).getHttp()
				.send(HttpRequest.HttpMethod.POST, url, params, new 
						RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jo = new JSONObject(
									responseInfo.result);
							int state = jo.getInt("state");
							if (state == 0) {
								JSONObject jo1 = jo.getJSONObject("content");
								// content.avatar is a path relative to the server, so it is
								// prefixed with URLS.HOST. For example, upload/a.jpg becomes
								// URLS.HOST + upload/a.jpg, and that full URL is both saved and
								// loaded.
								value.setAvatar(URLS.HOST
										+ jo1.getString("avatar"));
								tomessageMark("上传成功");
								loadImg(value.getAvatar(), loginImg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Left empty, so a failed upload leaves the screen as it was.
					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	// 获取文件路径
	public String getPath(Uri uri) {
		// Resolves a content URI to a file path through the MediaStore DATA column. A URI with an
		// empty authority, or one the provider gives no row or no DATA column for, returns null.
		String[] projection = { MediaStore.Images.Media.DATA };
		String data = null;
		if (!AbStrUtil.isEmpty(uri.getAuthority())) {
			Cursor cursor = getActivity().managedQuery(uri, projection,
					null, null, null);
			// 将光标移至开头 ，这个很重要，不小心很容易引起越界
			int column_index;
			// moveToFirst is false for an empty cursor, so a URI with no matching row leaves data
			// null.
			if (cursor != null && cursor.moveToFirst()) {
				column_index = cursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				// 最后根据索引值获取图片路径
				data = column_index < 0 ? null : cursor.getString(column_index);
			}
		}
		return data;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreateView, so the camera's file survives the page being
		// recreated.
		outState.putSerializable("mCurrentPhotoFile", mCurrentPhotoFile);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs each time the page comes back, e.g. after LoginActivity or XiuGaiActivity closes,
		// so the header matches the current login state.
		if (value.getIsLogin()) {
			username.setText(value.getName());
			loadImg(value.getAvatar(), loginImg);
			quit.setVisibility(View.VISIBLE);
			xiugai.setVisibility(View.VISIBLE);
		} else {
			username.setText("点击登录");
			loginImg.setBackgroundResource(R.drawable.login);
			quit.setVisibility(View.GONE);
			xiugai.setVisibility(View.GONE);
		}
	}

	/**
	 * The userhead drawable shows while the avatar loads, when loading fails and when the URL is
	 * empty, so the avatar view is never blank.
	 */
	public void loadImg(String url, ImageView img) {
		// 设置下载图片等待时显示的图片
		mAbImageLoader.setLoadingImage(R.drawable.userhead);
		// 设置加载失败显示的图片
		mAbImageLoader.setErrorImage(R.drawable.userhead);
		// 设置默认显示的图片
		mAbImageLoader.setEmptyImage(R.drawable.userhead);
		mAbImageLoader.setMaxWidth(0);
		mAbImageLoader.setMaxHeight(0);
		// 通过url异步下载图片
		mAbImageLoader.display(img, url);
	}

}
