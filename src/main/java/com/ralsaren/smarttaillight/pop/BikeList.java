/*
 * Bottom popup that lists the user's bikes and highlights the one at cur_pos. Tapping a row moves
 * the highlight and hands the bike to the subclass through changeUI. It then stores the bike's id,
 * colon-free device id, theft model and name in preferences, and closes. The add button opens
 * ActiveActivity with a navigation flag. Showing the popup dims the host window to 0.2 alpha, and
 * dismissing it restores full opacity. The list's height grows with the number of bikes but is
 * capped at 70% of the screen.
 */
package com.ralsaren.smarttaillight.pop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsaren.smarttaillight.R;
import com.ralsaren.smarttaillight.activity.ActiveActivity;
import com.ralsaren.smarttaillight.common.PrefUtils;
import com.ralsaren.smarttaillight.common.UIUtils;
import com.ralsaren.smarttaillight.model.BikesDevicesReturnParams.ResultBean;

import java.util.List;

public abstract class BikeList extends PopupWindow  {
	private Activity mContext;
	private View mMenuView;
	private ListView lvBike;
	private Button btnAddBike;
	private BikeAdapter bikeAdapter;
	private List<ResultBean> bikes;
	private int cur_pos;

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		// Dims the window only after the popup is shown; dismiss undoes this, so both overrides
		// must stay in step.
		UIUtils.backgroundAlpha(mContext, 0.2f);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		UIUtils.backgroundAlpha(mContext, 1f);
	}
	public BikeList(Activity context, List<ResultBean> bikeList, int defPos){
		super(context);
		this.mContext=context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popview_bike_list, null);
		lvBike = (ListView) mMenuView.findViewById(R.id.pop_bike_list_lv);
		btnAddBike = (Button)mMenuView.findViewById(R.id.pop_bike_list_btn_add_bike);
		bikes = bikeList;
		bikeAdapter = new BikeAdapter(context,bikes);
		cur_pos = defPos;
		lvBike.setAdapter(bikeAdapter);
		lvBike.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter reads cur_pos when it draws, so the redraw after this assignment
				// moves the highlight.
				cur_pos = position;
				bikeAdapter.notifyDataSetChanged();
				int bikeid = bikes.get(position).getID();
				// For example a device id "AA:BB:CC" is stored as "AABBCC".
				String devid = bikes.get(position).getDeviceId().replace(":","");
				int theftmodel = bikes.get(position).getTheftModel();
				String bikename = bikes.get(position).getBikeName();

				// Runs before the preference writes below, so a subclass that reads these
				// preferences inside changeUI still sees the previous bike.
				changeUI(bikes.get(position));

				PrefUtils.setInt(mContext,"bikeid",bikeid);
				PrefUtils.setString(mContext, "devid", devid);
				PrefUtils.setInt(mContext, "theftmodel", theftmodel);
				PrefUtils.setString(mContext, "bikename", bikename);
				// Going through the overridden dismiss also restores the window alpha.
				dismiss();
			}
		});

		btnAddBike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, ActiveActivity.class);
				// The haveNav extra is set to true when ActiveActivity is opened from this popup.
				it.putExtra("haveNav",true);
				mContext.startActivity(it);
				dismiss();
			}
		});
		// 设置弹窗内容
		this.setContentView(mMenuView);
		// 宽度铺满
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		//获取屏幕高度
		DisplayMetrics dm = new DisplayMetrics();
		// The height of the whole display in pixels, used below to cap the popup.
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);		int screenHight = dm.heightPixels;
		// 按条目数计算弹窗高度
		int totalDp =  bikes.size()*55+96;
		int popPx =  UIUtils.dp2px(totalDp);
		// On a 1920 px tall screen the cap is 1920*7/10 = 1344 px. Longer lists scroll inside that
		// fixed height, and shorter ones wrap their content.
		if(popPx > (screenHight*7/10)){  //超过屏幕的七成
			this.setHeight(screenHight * 7 / 10);
		}else {
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// 可获取焦点
		this.setFocusable(true);
		// 设置弹窗的进出动画
		this.setAnimationStyle(R.style.mypopwindow_anim_style);
		// 半透明蓝色背景
		ColorDrawable dw = new ColorDrawable(0xb00000ff);
		this.setBackgroundDrawable(dw);
		// 软键盘弹出时调整布局
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	/**
	 * Moves the highlight only; it does not call changeUI or write preferences.
	 */
	public void changeCurPo(int po) {
		cur_pos = po;
		bikeAdapter.notifyDataSetChanged();
	}

	/**
	 * Called with the tapped bike before the popup stores the selection and closes.
	 */
	protected abstract void changeUI(ResultBean resultBean);

	/**
	 * Shares the same list object as the outer class and reads the outer cur_pos for the
	 * highlight.
	 */
	class BikeAdapter extends BaseAdapter {
		private List<ResultBean> bikes;
		private Context mContext;
		public BikeAdapter(Context context,List<ResultBean> bikes) {
			this.bikes = bikes;
			this.mContext = context;
		}
		@Override
		public int getCount() {
			return bikes.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and caches the views only for a new row; recycled rows reuse their
			// ViewHolder from the tag.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.item_bike, null);
				holder = new ViewHolder();
				holder.mTvName = (TextView) convertView.findViewById(R.id.item_bike_tv_name);
				holder.mTvId = (TextView) convertView.findViewById(R.id.item_bike_tv_id);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Both branches set the background and text color, because a recycled row still
			// carries the look of the row it last showed.
			if(position == cur_pos){
				convertView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.listitem_pressed));
				holder.mTvName.setTextColor(Color.WHITE);
			}else{
				convertView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_item_bg));
				holder.mTvName.setTextColor(ContextCompat.getColor(mContext, R.color.selector_text_bike_list));
			}

			holder.mTvName.setText(bikes.get(position).getBikeName());
			// The empty-string prefix turns the int into text; setText(int) would treat the number
			// as a string resource id.
			holder.mTvId.setText(""+bikes.get(position).getID());
			return convertView;
		}

		class ViewHolder {
			TextView mTvName;
			TextView mTvId;
		}

	}
}
