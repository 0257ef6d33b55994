/*
 * Base for the app's screens: it wraps each subclass layout inside a shared title-bar frame, loads
 * the province, city and district lists on every screen creation, and offers helpers for the title
 * bar, toasts, a three-step region picker and picking a gallery image. onCreate registers the
 * screen with AppManager and builds the HUD, BaseUi and picker, then fills the region lists from
 * App.json. Subclasses then call setContentView(baseUi.getConvertView()) and look views up through
 * getView. The region picker and the image flow both report back through the shared callBack
 * field, so a subclass sets callBack before starting either flow.
 */
package com.example.sjkd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chs.commondata.AbstractCommonData;
import com.example.sjkd.bean.ProvinceBean;
import com.example.sjkd.svprogresshud.SVProgressHUD;
import com.example.sjkd.utils.AppManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 所有页面的基类：标题栏、加载框、省市区选择、图片选择
 */
public abstract class BaseActivity extends Activity {

	/**
	 * Request code that onActivityResult matches to tell the gallery result apart from other
	 * results.
	 */
	private static final int REQUEST_IMAGE = 2;

	public SVProgressHUD mSVProgressHUD;
	public BaseUi baseUi;
	public OptionsPicker pvOptions;
	/**
	 * Single listener shared by the region picker and the image picker; while it is null, picked
	 * regions and images are not reported.
	 */
	public Callback callBack;
	/**
	 * Parallel lists kept aligned by index: options2Items.get(i) holds the cities of province i,
	 * and options3Items.get(i).get(j) holds the districts of city j in province i.
	 */
	public ArrayList<ProvinceBean> options1Items = new ArrayList<ProvinceBean>();
	public ArrayList<ArrayList<ProvinceBean>> options2Items = new ArrayList<ArrayList<ProvinceBean>>();
	public ArrayList<ArrayList<ArrayList<ProvinceBean>>> options3Items = new ArrayList<ArrayList<ArrayList<ProvinceBean>>>();
	/**
	 * View that onActivityResult fills with the picked image; set by comfireImgSelection before
	 * the picker starts.
	 */
	private ImageView selectImageView;

	/**
	 * success receives the path of the cached image copy; address and id receive names and ids,
	 * each ordered province, city, district.
	 */
	public interface Callback {
		void success(String path);

		void address(String path1, String path2, String path3);

		void id(String id1, String id2, String id3);
	}

	/** 标题栏加页面布局 */
	public class BaseUi {
		/**
		 * Inflated once and cached, so repeated getView calls search the same tree.
		 */
		private View convertView;

		public View getConvertView() {
			if (convertView == null) {
				// The frame is inflated first, then the subclass layout from setLayout() is
				// attached inside fl_content, so the title views and the page views share one
				// tree.
				convertView = LayoutInflater.from(BaseActivity.this).inflate(R.layout.base_layout, null);
				ViewGroup content = (ViewGroup) convertView.findViewById(R.id.fl_content);
				LayoutInflater.from(BaseActivity.this).inflate(setLayout(), content, true);
			}
			return convertView;
		}
	}

	/** 省市区三级选择：依次选择省、市、区 */
	public class OptionsPicker {
		/**
		 * Opens three dialogs in turn; each callback closes over the chosen index, so i picks the
		 * city list and j the district list. For example, tapping the second province and then the
		 * first city gives i=1, j=0 and districts from options3Items.get(1).get(0). When that
		 * district list is empty the third dialog is skipped and a ProvinceBean built from two
		 * empty strings stands in for the district.
		 */
		public void show() {
			pick("选择省份", options1Items, new Choice() {
				public void chosen(final int i) {
					pick("选择城市", options2Items.get(i), new Choice() {
						public void chosen(final int j) {
							final List<ProvinceBean> areas = options3Items.get(i).get(j);
							if (areas.isEmpty()) {
								done(options1Items.get(i), options2Items.get(i).get(j), new ProvinceBean("", ""));
								return;
							}
							pick("选择区县", areas, new Choice() {
								public void chosen(int k) {
									done(options1Items.get(i), options2Items.get(i).get(j), areas.get(k));
								}
							});
						}
					});
				}
			});
		}

		/**
		 * Dialog labels are built from getName in list order, so the index handed to choice is the
		 * position in items.
		 */
		private void pick(String title, List<ProvinceBean> items, final Choice choice) {
			String[] names = new String[items.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = items.get(i).getName();
			}
			new AlertDialog.Builder(BaseActivity.this).setTitle(title)
					.setItems(names, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							choice.chosen(which);
						}
					}).show();
		}

		/**
		 * Names are reported before ids, both in province, city, district order.
		 */
		private void done(ProvinceBean p, ProvinceBean c, ProvinceBean a) {
			if (callBack != null) {
				callBack.address(p.getName(), c.getName(), a.getName());
				callBack.id(p.getId(), c.getId(), a.getId());
			}
		}
	}

	/**
	 * Receives the index of the tapped dialog entry.
	 */
	private interface Choice {
		void chosen(int index);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and removed again in onDestroy through finishActivity.
		AppManager.getAppManager().addActivity(this);
		mSVProgressHUD = new SVProgressHUD(this);
		baseUi = new BaseUi();
		pvOptions = new OptionsPicker();
		// Runs on each screen creation, so every screen rebuilds its own copy of the region lists.
		initCity(App.json);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	/**
	 * Layout resource that BaseUi inflates inside the title frame.
	 */
	public abstract int setLayout();

	/**
	 * Searches the framed layout, which also holds the title-bar views tv_title, iv_left, tv_right
	 * and iv_right.
	 */
	public View getView(int id) {
		return baseUi.getConvertView().findViewById(id);
	}

	/** 按city.json填充省、市、区三级数据（下标与json一致） */
	public void initCity(AbstractCommonData json) {
		// Cleared first so a repeat call replaces the data instead of appending; with null json
		// the lists stay empty and the picker opens with no provinces.
		options1Items.clear();
		options2Items.clear();
		options3Items.clear();
		if (json == null) {
			return;
		}
		// Walks result, then city, then area, adding exactly one cities list and one per-city
		// district list for each province so the indexes line up.
		for (AbstractCommonData p : json.getArrayValue("result")) {
			options1Items.add(new ProvinceBean(p.getStringValue("linkageid"), p.getStringValue("name")));
			ArrayList<ProvinceBean> cities = new ArrayList<ProvinceBean>();
			ArrayList<ArrayList<ProvinceBean>> cityAreas = new ArrayList<ArrayList<ProvinceBean>>();
			for (AbstractCommonData c : p.getArrayValue("city")) {
				cities.add(new ProvinceBean(c.getStringValue("linkageid"), c.getStringValue("name")));
				ArrayList<ProvinceBean> areas = new ArrayList<ProvinceBean>();
				for (AbstractCommonData a : c.getArrayValue("area")) {
					areas.add(new ProvinceBean(a.getStringValue("linkageid"), a.getStringValue("name")));
				}
				cityAreas.add(areas);
			}
			options2Items.add(cities);
			options3Items.add(cityAreas);
		}
	}

	public void setBack() {
		setLeftImage(R.drawable.back, new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void showTitle(String title) {
		((TextView) getView(R.id.tv_title)).setText(title);
	}

	/**
	 * Each title-bar setter makes its view visible and replaces any click listener set earlier.
	 */
	public void setLeftImage(int resId, View.OnClickListener listener) {
		ImageView iv = (ImageView) getView(R.id.iv_left);
		iv.setImageResource(resId);
		iv.setVisibility(View.VISIBLE);
		iv.setOnClickListener(listener);
	}

	public void setRightText(String text, View.OnClickListener listener) {
		TextView tv = (TextView) getView(R.id.tv_right);
		tv.setText(text);
		tv.setVisibility(View.VISIBLE);
		tv.setOnClickListener(listener);
	}

	public void setRightImage(int resId, View.OnClickListener listener) {
		ImageView iv = (ImageView) getView(R.id.iv_right);
		iv.setImageResource(resId);
		iv.setVisibility(View.VISIBLE);
		iv.setOnClickListener(listener);
	}

	public void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void startActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	/** 输入法是否打开 */
	public boolean getInputStatus() {
		// isActive() with no argument reports the input method's overall state, not the state of a
		// particular view.
		return ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).isActive();
	}

	/** 从相册选择图片，显示在imageView上，复制成文件后回调callBack.success(文件路径) */
	public void comfireImgSelection(Activity activity, ImageView imageView) {
		selectImageView = imageView;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// The result arrives in onActivityResult of the activity passed in, tagged with
		// REQUEST_IMAGE.
		activity.startActivityForResult(intent, REQUEST_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other request codes, a cancelled pick and a result without a content Uri.
		if (requestCode != REQUEST_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		try {
			// Time-stamped name in the app cache directory, so each pick writes a new file.
			File file = new File(getCacheDir(), "img_" + System.currentTimeMillis() + ".jpg");
			InputStream in = getContentResolver().openInputStream(data.getData());
			FileOutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			// Copies in 8 KB chunks until read returns no more bytes.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
			// The image view is updated from the copied file before the callback receives its
			// path.
			selectImageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
			if (callBack != null) {
				callBack.success(file.getPath());
			}
		} catch (Exception e) {
			mSVProgressHUD.showErrorWithStatus("图片读取失败");
		}
	}
}
