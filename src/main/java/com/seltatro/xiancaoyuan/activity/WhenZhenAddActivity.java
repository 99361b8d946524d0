/*
 * Lets the user write a new consultation question with a title, text and up to three images, or,
 * when started with an "id" extra, a follow-up that carries only text. Images come from the system
 * camera, which writes into a file under the image download directory, or from a multi-image
 * picker. onActivityResult passes each resulting path to showImgFile, which keeps the path list
 * and the bitmap list aligned by index for the grid adapter. Submit validates the input, then
 * routes to submitZhuiWenData for follow-ups or to submitData, which switches to a multipart
 * request through submittuData when images exist. Tapping a grid item opens a dialog that removes
 * that image from both lists together.
 */
package com.seltatro.xiancaoyuan.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbFileUtil;
import com.ab.util.AbStrUtil;
import com.ab.util.AbToastUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.seltatro.xiancaoyuan.R;
import com.seltatro.xiancaoyuan.adapter.ImageGridViewAdapter;
import com.seltatro.xiancaoyuan.common.URLS;
import com.seltatro.xiancaoyuan.util.ColumValue;
import com.seltatro.xiancaoyuan.util.CommandUtils;
import com.seltatro.xiancaoyuan.util.HTTPUtils;
import com.seltatro.xiancaoyuan.util.NetworkUtils;
import com.seltatro.xiancaoyuan.util.StringUtils;
import com.seltatro.xiancaoyuan.widget.CustomProgressAlertDialog;
import com.seltatro.xiancaoyuan.widget.TitleBarView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问诊页面的添加
 */
public class WhenZhenAddActivity extends BaseActivity {

	/**
	 * content holds the question body or the follow-up text; title is read only for new questions
	 * and is hidden in follow-up mode.
	 */
	private EditText content,title;

	/**
	 * Set in initContor only when the image download directory is non-empty; otherwise it stays
	 * null and doTakePhoto builds its file with no parent directory.
	 */
	private File PHOTO_DIR = null;
	private String lastPath = "";
	/**
	 * Request codes that onActivityResult switches on to tell picker, crop and camera results
	 * apart.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_CROP_DATA= 3022;
	private static final int CAMERA_WITH_DATA = 3023;
	private ImageButton imgBtn;
	private File mCurrentPhotoFile;
	private String mFileName;
	private Button submit;
	private TitleBarView titleBarView;
	private GridView gridView;
	private ImageGridViewAdapter imgAdapter;
	/**
	 * list_imgs and paths are parallel: index i in both refers to the same image, because
	 * showImgFile appends to both and the grid dialog removes the same position from both.
	 */
	private List<Bitmap> list_imgs = new ArrayList<Bitmap>();
	private List<String> paths=new ArrayList<String>();
	/**
	 * Replaced wholesale by each picker result rather than accumulated; the running list lives in
	 * paths.
	 */
	private ArrayList<String> mSelectPath = new ArrayList<String>();
	
	private ColumValue colum;
	private AbHttpUtil mAbHttpUtil = null;
	private TextView tv;
	/**
	 * Taken from the launching intent; non-null switches the screen into follow-up mode.
	 */
	private String id;
	/**
	 * Last millisecond value used in an "img-" part name, kept across calls so submittuData can
	 * make each new name larger than the previous one.
	 */
	private long time;
	/**
	 * Created by submitData and submittuData, dismissed by the handler and by the upload
	 * callbacks.
	 */
	CustomProgressAlertDialog cad;
	/**
	 * One listener serves the add-photo button, the two buttons of the chooser dialog it inflates,
	 * and the submit button, switching on the view id.
	 */
	@SuppressLint("InflateParams")
	View.OnClickListener listener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.wenzhen_addphoto_imgBtn:
				View mView = LayoutInflater.from(WhenZhenAddActivity.this).inflate(R.layout.choose_photo_layout, null);
				Button choose_camera = (Button) mView.findViewById(R.id.choose_camera);
				Button choose_photo = (Button) mView.findViewById(R.id.choose_photo);
				// The chooser buttons reuse this listener, so their clicks arrive at the camera
				// and picker cases below.
				choose_camera.setOnClickListener(listener);
				choose_photo.setOnClickListener(listener);
				AbDialogUtil.showDialog(mView, Gravity.CENTER);
				break;
			//拍照
			case R.id.choose_camera:
				AbDialogUtil.removeDialog(WhenZhenAddActivity.this);
				doPickPhotoAction();
				break;
			//图片选择
			case R.id.choose_photo:
				AbDialogUtil.removeDialog(WhenZhenAddActivity.this);
				Intent intent = new Intent(WhenZhenAddActivity.this, MultiImageSelectorActivity.class);
				// whether show camera
				intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, false);
				// max select image amount
				intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 3-list_imgs.size());
				// select mode (MultiImageSelectorActivity.MODE_SINGLE OR MultiImageSelectorActivity.MODE_MULTI)
				intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
				startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
				break;
			case R.id.submit:
				// A null id means a new question, so title and content are both required;
				// otherwise only content is checked and it is sent as a follow-up.
				if(id==null){
					if(StringUtils.isEmpty(title.getText().toString())){
						toastMessage("请输入标题");
					}else if(StringUtils.isEmpty(content.getText().toString())){
						toastMessage("请输入内容");
					}else {
						submitData();
					}
				}else{
						if(StringUtils.isEmpty(content.getText().toString())){
							toastMessage("请输入追问");
						}else{
							submitZhuiWenData();
						}
				}
				
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.whenzhenadd_layout);
		colum=new ColumValue(this);
		initContor();
	}

	private void initContor() {
		imgAdapter = new ImageGridViewAdapter(list_imgs,this);
		gridView=(GridView) findViewById(R.id.grid);
		gridView.setAdapter(imgAdapter);
		tv=(TextView) findViewById(R.id.tv);
		imgBtn=(ImageButton) findViewById(R.id.wenzhen_addphoto_imgBtn);
		content=(EditText) findViewById(R.id.add);
		title=(EditText) findViewById(R.id.whenzhen_title);
		// Follow-ups carry only text, so the title field, the photo button and its hint are hidden
		// when an id is present.
		id=getIntent().getStringExtra("id");
		Log.i("tag", "id="+id);
		if(id!=null){
			title.setVisibility(View.GONE);
			imgBtn.setVisibility(View.GONE);
			tv.setVisibility(View.GONE);
		}
		titleBarView = (TitleBarView) findViewById(R.id.titleBar);
		titleBarView.setBackButton(true);
		titleBarView.setTitleText("填写");
		submit=(Button) findViewById(R.id.submit);
		submit.setOnClickListener(listener);
		imgBtn.setOnClickListener(listener);

		// If there is no storage directory, the toast is shown and PHOTO_DIR keeps its null value.
		String photo_dir = AbFileUtil.getImageDownloadDir(this);
		if (AbStrUtil.isEmpty(photo_dir)) {
			AbToastUtil.showToast(this, "存储卡不存在");
		} else {
			PHOTO_DIR = new File(photo_dir);
		}
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
					long id) {
				View mView=LayoutInflater.from(WhenZhenAddActivity.this).inflate(R.layout.dialog_text_button, null);
				AbDialogUtil.showDialog(mView, R.animator.fragment_top_enter,
						R.animator.fragment_top_exit,
						R.animator.fragment_pop_top_enter,
						R.animator.fragment_pop_top_exit);
				Button leftBtn1=(Button) mView.findViewById(R.id.left_btn);
				Button rightBtn1=(Button) mView.findViewById(R.id.right_btn);
				leftBtn1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AbDialogUtil.removeDialog(WhenZhenAddActivity.this);
						
					}
				});
				rightBtn1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// position is captured from the tapped grid item, and removing it from
						// both lists keeps them the same length and aligned.
						list_imgs.remove(position);
						paths.remove(position);
						imgAdapter.notifyDataSetChanged();
						// Falling below three images brings back the add button and hint that
						// onResume hides once three are held.
						if(list_imgs.size()<3){
							imgBtn.setVisibility(View.VISIBLE);
							tv.setVisibility(View.VISIBLE);
						}
						AbDialogUtil.removeDialog(WhenZhenAddActivity.this);
						
					}
				});
			}
		});
	}
	/**
	 * Posts the user id and dialog id from ColumValue plus the text. A JSON "state" of 0 counts as
	 * success and closes the screen; any other state or a parse failure only shows a toast, and
	 * the screen stays open.
	 */
	private void submitZhuiWenData(){
		if(NetworkUtils.isNetworkAvailable(this)){
			RequestParams rp=new RequestParams();
			rp.addBodyParameter("r.userId", colum.getUid());
			rp.addBodyParameter("r.dialogId", colum.getDid());
			rp.addBodyParameter("r.contents", content.getText().toString());
			String url=URLS.WHENZHENHUIFU;
			HTTPUtils.getInstance(this).getHttp().send(HttpRequest.HttpMethod.POST, url, rp, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					toastMessage("网络错误请重试");
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject object=new JSONObject(responseInfo.result);
						if(object.getInt("state")==0){
							toastMessage("追问发布成功");
							finish();
						}else{
							toastMessage("网络错误请重试");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						toastMessage("数据解析错误，请重试");
					}
					
				}
			});
		}else{
			toastMessage("网络连接失败");
		}
	}
	private void submitData(){
		// With at least one image the multipart request in submittuData is used; the thread below
		// handles text-only questions.
		if(paths!=null&&paths.size()>0){
			submittuData();
		}else{
			if(NetworkUtils.isNetworkAvailable(this)){
				cad=new CustomProgressAlertDialog(this);
				// Runs the blocking CommandUtils.uploadSubmit call off the main thread and reports
				// the outcome as a message code: 0 for state 0, 1 for any other state, 2 for any
				// exception, whether from the network or from JSON.
				new Thread(){
					public void run() {
						List<File> filesList=new ArrayList<File>();
						if(paths!=null&&paths.size()>0){
						for(int i=0;i<paths.size();i++){
							File files=new File(paths.get(i));
							filesList.add(files);
						}
						}
						Map<String, String> map=new HashMap<String, String>();
						map.put("d.userId", colum.getUid());
						map.put("d.title", title.getText().toString());
						map.put("d.contents", content.getText().toString());
						String result;
						try {
							// When there are no paths, null is passed as the file list instead of
							// an empty one.
							if(paths==null||paths.size()==0){
								 result=CommandUtils.uploadSubmit(URLS.WHENZHENFABU, map, null);
							}else{
								Log.i("tag", filesList.size()+"");
								 result=CommandUtils.uploadSubmit(URLS.WHENZHENFABU, map, filesList);
							}
							JSONObject object=new JSONObject(result);
							Log.i("tag", result);
							if(object.getInt("state")==0){
								Message msg=new Message();
								msg.what=0;
								handler.sendMessage(msg);
							}else{
								Message msg=new Message();
								msg.what=1;
								handler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Message msg=new Message();
							msg.what=2;
							handler.sendMessage(msg);
						}
						
					};
				}.start();
			}else{
				toastMessage("网络连接错误，请检查您的网络连接");
			}
		}
	}
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		// Created on the main thread, so this runs there and can touch views and toasts for the
		// worker thread's codes 0, 1 and 2.
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case 0:
				toastMessage("问题发布成功");
				finish();
				cad.dismiss();
				break;
			case 1:
				toastMessage("网络错误，请重试");
				cad.dismiss();
				break;
			case 2:
				toastMessage("数据解析错误，请重试");
				cad.dismiss();
				break;
			}
		};
	};
	/**
	 * 有图片的上传
	 */
	private void submittuData(){
		if(NetworkUtils.isNetworkAvailable(this)){
			RequestParams rp=new RequestParams();
			rp.addBodyParameter("d.userId", colum.getUid());
			rp.addBodyParameter("d.title", title.getText().toString());
			rp.addBodyParameter("d.contents", content.getText().toString());
			// Each file part is named "img-" plus a timestamp; if the clock has not passed the
			// last used value, time+1 is taken instead. For example, three files within
			// millisecond 1000 become img-1000, img-1001 and img-1002, so part names never repeat.
			if(paths.size()>0){
				 for(int i=0;i<paths.size();i++){
					 long t=System.currentTimeMillis();
					 if(t<=time){
						 t=time+1;
					 }
					 rp.addBodyParameter("img-"+t, new File(paths.get(i)));
					 time=t;
					 Log.i("tag", "img-"+t);
				 }
			}
			// Created before the request starts so both callbacks can dismiss it.
			cad=new CustomProgressAlertDialog(this);
			String url=URLS.WHENZHENFABU;
			HTTPUtils.getInstance(this).getHttp().send(HttpRequest.HttpMethod.POST, url, rp, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					toastMessage("网络错误，请重试");
					cad.dismiss();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject object=new JSONObject(responseInfo.result);
						// State 0 closes the screen. Every path, including a parse failure,
						// dismisses the progress dialog.
						if(object.getInt("state")==0){
							toastMessage("问题发布成功");
							finish();
						}else{
							toastMessage("网络错误，请重试");
						}
						cad.dismiss();
					} catch (JSONException e) {
						e.printStackTrace();
						toastMessage("数据解析错误，请重试");
						cad.dismiss();
					}
					
				}
			});
		}else{
			toastMessage("网络连接错误，请检查您的网络连接");
		}
		
		
	}
	/**
	 * 从相机获取
	 */
	private void doPickPhotoAction() {
		String status = Environment.getExternalStorageState();
		// The camera is launched only when external storage is mounted, because the photo file is
		// written there.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			doTakePhoto();
		} else {
			AbToastUtil.showToast(this, "没有可用的存储卡");
		}
	}

	/**
	 * 调用系统相机拍照
	 */
	protected void doTakePhoto() {
		try {
			// The file name is the current millisecond count plus ".jpg". The File is kept in a
			// field because, with EXTRA_OUTPUT set, onActivityResult reads the photo from this
			// path rather than from the result intent.
			mFileName = System.currentTimeMillis() + ".jpg";
			mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mCurrentPhotoFile));

			// If no app handles the capture intent, the exception is caught and the toast below is
			// shown.
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (Exception e) {
			AbToastUtil.showToast(WhenZhenAddActivity.this, "未找到系统相机程序");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent mIntent) {
		// Cancelled or failed results return early, so the image lists stay unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case PHOTO_PICKED_WITH_DATA:
			// Every picked path is appended in the order returned, up to the limit set when the
			// picker was launched.
			mSelectPath = mIntent
			.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
			for(String p:mSelectPath){
				Log.i("tag",p );
				showImgFile(p);
			}
			break;
		case CAMERA_CROP_DATA: // 结果
			lastPath = mIntent.getStringExtra("PATH");
			// 展示图片
			showImgFile(lastPath);
			break;
		case CAMERA_WITH_DATA: // 来自相机
			// The path comes from the field set in doTakePhoto, not from the result intent.
			lastPath = mCurrentPhotoFile.getPath();
			showImgFile(lastPath);
			// 展示图片
			break;
		}
	}

	/**
	 * Decodes the file into a bitmap, appends the path and the bitmap at the same index, and
	 * refreshes the grid; hiding the add button at three images is left to onResume.
	 */
	public void showImgFile(String path) {
		Bitmap mBitmap = AbFileUtil.getBitmapFromSD(new File(path));
		paths.add(path);
		list_imgs.add(mBitmap);
		imgAdapter.notifyDataSetChanged();

	}
	// 取得真实的文件名
	public String getPath(Uri uri) {
		String path = null;
		if (!AbStrUtil.isEmpty(uri.getAuthority())) {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(uri, projection,
					null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			path = cursor.getString(column_index);
		}
		return path;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Android calls onResume right after onActivityResult, so once a camera or picker result
		// brings the count to three, the add button and hint are hidden.
		if(list_imgs.size()>=3){
			imgBtn.setVisibility(View.GONE);
			tv.setVisibility(View.GONE);
		}
	}
}
