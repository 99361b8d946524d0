/*
 * Binds JieShao_Type items to rows that show a name and an icon fetched from URLS.HOST plus the
 * item's icon path. getView reuses recycled rows through a view holder kept in each row's tag,
 * then hands the built URL to loadImg, which sets placeholders on the one shared AbImageLoader and
 * starts the display. The constructor's list is stored both here and in MyBaseAdapter as the same
 * reference.
 */
package com.seltatro.xiancaoyuan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.image.AbImageLoader;
import com.seltatro.xiancaoyuan.R;
import com.seltatro.xiancaoyuan.bean.JieShao_Type;
import com.seltatro.xiancaoyuan.common.URLS;

import java.util.List;

public class JieShaoListAdapter extends MyBaseAdapter {
	private List<JieShao_Type> list;
	private LayoutInflater inflater;
	private Context context;

	public JieShaoListAdapter(List<JieShao_Type> list, Context context) {
		super(list, context);
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
		// mAbImageLoader is declared further down with an initializer of null, but field
		// initializers run right after super() and before this body, so this assignment is the
		// value that stays.
		mAbImageLoader = AbImageLoader.newInstance(context);

	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder holder;
		// Only a fresh row is inflated and searched for its views; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.jieshao_list_item, null);
			holder = new MyViewHolder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.jieshao_icon);
			holder.name = (TextView) convertView.findViewById(R.id.jieshao_tv);
			convertView.setTag(holder);
		} else {
			holder = (MyViewHolder) convertView.getTag();
		}
		JieShao_Type info = list.get(position);
		holder.name.setText(info.getName());
		// Plain concatenation: HOST followed by "a.png" gives HOST + "a.png", and a null icon path
		// appends the text "null".
		String imgUrl=URLS.HOST+info.getIcon();
		loadImg(imgUrl, holder.icon);
		return convertView;
	}
	private AbImageLoader mAbImageLoader = null;
	public void loadImg(String imgUrl,ImageView img){
		// The placeholders are set again on every call, because the loader is shared by all rows.
		mAbImageLoader.setLoadingImage(R.drawable.jiepx);
		mAbImageLoader.setErrorImage(R.drawable.jiepx);
		mAbImageLoader.setEmptyImage(R.drawable.jiepx);
		mAbImageLoader.setMaxWidth(0);
		mAbImageLoader.setMaxHeight(0);
		mAbImageLoader.display(img, imgUrl);
	}

	class MyViewHolder {
		ImageView icon = null;
		TextView name = null;
	}

}
