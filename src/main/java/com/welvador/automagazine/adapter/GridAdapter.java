/*
 * Splits a flat list of MainPageItem entries into pages of eight, one page per adapter position,
 * each page a layout with eight image, title and container slots. getView fills a page's slots
 * from its slice of the list, wires each image to open a detail screen chosen by flag, and starts
 * AsyncViewTask for thumbnails according to the wifi preference and state read in the constructor.
 * Built pages are cached by position and returned unchanged on later calls.
 */
package com.welvador.automagazine.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvador.automagazine.GridDetailActivity;
import com.welvador.automagazine.PicDetailActivity;
import com.welvador.automagazine.R;
import com.welvador.automagazine.entity.MainPageItem;
import com.welvador.automagazine.util.AsyncViewTask;
import com.welvador.automagazine.util.Constant;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GridAdapter extends BaseAdapter{
	
	/**
	 * These slot lists are rebuilt for each new page and hold only the latest page's views; the
	 * click listeners capture their own page's data instead.
	 */
	private List<TextView> TextViewList;
	
	private List<ImageView> ImageViewlist;
	
	private List<LinearLayout> layoutList;
	
	private ArrayList<MainPageItem> list;
	
	private LayoutInflater mInflater;
	
	private Context mContext;
	
	private SharedPreferences sp;
	
	//页数
	private int PageCount=0;
	
	//索引
	private int index=0;
	
	//标示点击后打开的详情页类型
	private int flag = 0;
	
	//保存布局
	private Map<Integer,View> viewMap = new HashMap<Integer,View>();
	
	//列表上的每一项
	View rowView; 
	
	boolean isWifiDownload = false;
	
	boolean isWifiConnected = false;
	
	ConnectivityManager cm;
	
	/**
	 * The flag and the page count are fixed here; the page count is not recomputed if list changes
	 * later.
	 */
	public GridAdapter(Context mContext,ArrayList<MainPageItem> list,int flag){
		this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.mContext = mContext;
		
		this.list = list;
		
		// 0 opens GridDetailActivity and 1 opens PicDetailActivity; any other value leaves image
		// taps without effect.
		this.flag = flag;
		
		// Rounds up so a partial page still counts: 17 items give 17/8f = 2.125, so 3 pages; an
		// empty list gives 0 pages.
		PageCount = (int)Math.ceil(list.size()/8f);//每页8个
		
		sp = mContext.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
		
		isWifiDownload = sp.getBoolean("wifi", false);
		
		cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// A device without wifi hardware has no wifi info: wifi counts as not connected.
		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		isWifiConnected = wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED;
	}
	
	

	@Override
	public int getCount() {
		// Positions are pages, not items, so the host view asks for PageCount views.
		return PageCount;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		//取出指定position的view
		rowView = viewMap.get(position);
		
		ViewHolder holder;
		
		//如果没有找到对应的view
		if(rowView == null){
			//新建ViewHolder
			holder = new ViewHolder();
			
			
			//从布局文件中得到view
			rowView = mInflater.inflate(R.layout.gridlayout, null);
			
			holder.imageView1 = (ImageView)rowView.findViewById(R.id.imageView1);
			holder.imageView2 = (ImageView)rowView.findViewById(R.id.imageView2);
			holder.imageView3 = (ImageView)rowView.findViewById(R.id.imageView3);
			holder.imageView4 = (ImageView)rowView.findViewById(R.id.imageView4);
			holder.imageView5 = (ImageView)rowView.findViewById(R.id.imageView5);
			holder.imageView6 = (ImageView)rowView.findViewById(R.id.imageView6);
			holder.imageView7 = (ImageView)rowView.findViewById(R.id.imageView7);
			holder.imageView8 = (ImageView)rowView.findViewById(R.id.imageView8);
			
			//item
			holder.layout1 = (LinearLayout)rowView.findViewById(R.id.layout1);
			holder.layout2 = (LinearLayout)rowView.findViewById(R.id.layout2);
			holder.layout3 = (LinearLayout)rowView.findViewById(R.id.layout3);
			holder.layout4 = (LinearLayout)rowView.findViewById(R.id.layout4);
			holder.layout5 = (LinearLayout)rowView.findViewById(R.id.layout5);
			holder.layout6 = (LinearLayout)rowView.findViewById(R.id.layout6);
			holder.layout7 = (LinearLayout)rowView.findViewById(R.id.layout7);
			holder.layout8 = (LinearLayout)rowView.findViewById(R.id.layout8);
			
			
			holder.textView1 = (TextView)rowView.findViewById(R.id.textView1);
			holder.textView2 = (TextView)rowView.findViewById(R.id.textView2);
			holder.textView3 = (TextView)rowView.findViewById(R.id.textView3);
			holder.textView4 = (TextView)rowView.findViewById(R.id.textView4);
			holder.textView5 = (TextView)rowView.findViewById(R.id.textView5);
			holder.textView6 = (TextView)rowView.findViewById(R.id.textView6);
			holder.textView7 = (TextView)rowView.findViewById(R.id.textView7);
			holder.textView8 = (TextView)rowView.findViewById(R.id.textView8);
			
			// The three lists index the slots in layout order, so slot k of each list belongs to
			// the same cell.
			ImageViewlist = new ArrayList<ImageView>();
			ImageViewlist.add(holder.imageView1);
			ImageViewlist.add(holder.imageView2);
			ImageViewlist.add(holder.imageView3);
			ImageViewlist.add(holder.imageView4);
			ImageViewlist.add(holder.imageView5);
			ImageViewlist.add(holder.imageView6);
			ImageViewlist.add(holder.imageView7);
			ImageViewlist.add(holder.imageView8);
			
			TextViewList = new ArrayList<TextView>();
			TextViewList.add(holder.textView1);
			TextViewList.add(holder.textView2);
			TextViewList.add(holder.textView3);
			TextViewList.add(holder.textView4);
			TextViewList.add(holder.textView5);
			TextViewList.add(holder.textView6);
			TextViewList.add(holder.textView7);
			TextViewList.add(holder.textView8);
			
			layoutList = new ArrayList<LinearLayout>();
			layoutList.add(holder.layout1);
			layoutList.add(holder.layout2);
			layoutList.add(holder.layout3);
			layoutList.add(holder.layout4);
			layoutList.add(holder.layout5);
			layoutList.add(holder.layout6);
			layoutList.add(holder.layout7);
			layoutList.add(holder.layout8);
			
			// Page content is chosen by position, whatever order the pages are requested in.
			if(index<=PageCount){
				// For example, position 2 covers items 16 to 23. The loop also stops at list.size(),
				// so the last page may hold fewer than eight.
				int start=position*8;
				int end=start+8;
				
				// 初始化数据
				final ArrayList<MainPageItem> templeList = new ArrayList<MainPageItem>(); 
				
				for(int i=start;i<list.size() && i<end;i++){
					templeList.add(list.get(i));
				}
				
				
				//设置图片
				for (int k = 0; k < templeList.size(); k++) {
					// Copied to a final local so each listener opens the item of its own slot.
					final int temp = k;
					// Slot k shows templeList item k, that is list item position*8+k; for example
					// slot 3 of page 1 shows item 11.
					TextViewList.get(k).setText(Constant.StringFilter(templeList.get(k).getTitle()));
					
					// The thumbnail source goes into the tag before the task starts, since the
					// task receives only the view.
					ImageViewlist.get(k).setTag(templeList.get(k).getThumbnail());
					
					// Only filled slots are made visible; slots past the page's item count keep
					// the visibility set in the layout.
					layoutList.get(k).setVisibility(View.VISIBLE);
					
					ImageViewlist.get(k).setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							if(flag==0){
								Intent intent = new Intent();
								intent.setClass(mContext, GridDetailActivity.class);
								// The cast needs each MainPageItem to be Serializable, or the tap
								// fails when the extra is added.
								intent.putExtra("item", (Serializable) templeList.get(temp));
								mContext.startActivity(intent);
							}else if(flag==1){
								Intent intent = new Intent();
								intent.setClass(mContext, PicDetailActivity.class);
								intent.putExtra("item", (Serializable) templeList.get(temp));
								mContext.startActivity(intent);
							}
						}
						
					});
					
					//异步加载图片
					if(isWifiDownload){
						if(isWifiConnected)
							new AsyncViewTask(mContext).execute(ImageViewlist.get(k));
					}
					else
						new AsyncViewTask(mContext).execute(ImageViewlist.get(k));
					
				}
				// index counts the page views built; a cached page is returned as it is.
				index++;
				
			}
			
			
			//设置holder
			rowView.setTag(holder);
			// Cached by position, so scrolling back to a page returns the same filled view without
			// reloading its images.
			viewMap.put(position, rowView);
		}else{
			//否则取出已经存在的holder
			holder = (ViewHolder) rowView.getTag();
		}
		
		return rowView;
	}

	/**
	 * Holds the eight slots of one page; it is filled once when the page is built and stored as
	 * the page view's tag.
	 */
	class ViewHolder{
		ImageView imageView1;
		ImageView imageView2;
		ImageView imageView3;
		ImageView imageView4;
		ImageView imageView5;
		ImageView imageView6;
		ImageView imageView7;
		ImageView imageView8;
		
		LinearLayout layout1;
		LinearLayout layout2;
		LinearLayout layout3;
		LinearLayout layout4;
		LinearLayout layout5;
		LinearLayout layout6;
		LinearLayout layout7;
		LinearLayout layout8;
		
		TextView textView1;
		TextView textView2;
		TextView textView3;
		TextView textView4;
		TextView textView5;
		TextView textView6;
		TextView textView7;
		TextView textView8;
	}
}
