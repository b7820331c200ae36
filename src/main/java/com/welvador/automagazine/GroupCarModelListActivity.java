/*
 * Shows one car series inside a tab host: a header with the series' facts and four switchable
 * panes for description, models, photos and dealers. A broadcast with
 * RECEIVE_NOTIFY_CARSERIESDETAIL starts each load. It takes the series from the Controller
 * singleton and builds one query string per data set. For each set it draws any cached JSON file
 * at once, then fetches fresh text on a worker thread. Each worker posts its reply to a
 * main-thread Handler, which drops replies whose query no longer matches, caches text that parses,
 * falls back to the cached file otherwise, and hands the text to the matching prepare method. That
 * method refills the entity list and notifies its adapter.
 */
package com.welvador.automagazine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.baidu.mobstat.StatService;
import com.welvador.automagazine.adapter.CarSeriesModelLVAdapter;
import com.welvador.automagazine.adapter.CarSeriesPhotoGVAdapter;
import com.welvador.automagazine.adapter.CarSeriesSalerLVAdapter;
import com.welvador.automagazine.components.NoScrollGridView;
import com.welvador.automagazine.components.NoScrollListView;
import com.welvador.automagazine.controller.Controller;
import com.welvador.automagazine.entity.CarModelEntity;
import com.welvador.automagazine.entity.SalerEntity;
import com.welvador.automagazine.entity.ShareEntity;
import com.welvador.automagazine.utils.CommonUtils;
import com.welvador.automagazine.utils.NetAccessUtil;
import com.welvador.automagazine.utils.WidgetController;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>车系详细信息界面</p>
 */
@SuppressLint("HandlerLeak")
public class GroupCarModelListActivity extends Activity implements View.OnClickListener {
    /**
     * Action this activity listens for. The receiver is registered in onResume and unregistered
     * only in onDestroy, so the broadcast still reaches it while the activity is paused.
     */
    public static final String RECEIVE_NOTIFY_CARSERIESDETAIL = "com.welvador.haochehui.car_seriesdetail";//车系详情

    /**
     * Endpoints. Each is joined with its query string to form the cache key. The series-info and
     * model-list URLs are identical, so only their t= values (series_detail versus haoche_car)
     * keep their cache files apart.
     */
    private static final String API_SERIESINFO = "http://autolib.example/api/car_library_interface.php";
    private static final String API_CARMODEL = "http://autolib.example/api/car_library_interface.php";
    private static final String API_CARSALER = "http://dealerprice.example/interface/car_saleman_price_interface.php";
    private static final String API_CARPIC = "http://photolib.example/api/car_picture_interface.php";

    /**
     * Comment button, count text and the layout around the count. prepareSeriesInfo shows the
     * layout only for a positive comment count, and the back button hides it again.
     */
    private ImageView mBtnCmt;
    private TextView mTvArtCmt;
    private RelativeLayout mLayoutCmt;
    /**
     * Outer scroll view. resetEnable scrolls it to the top before re-measuring the flipper.
     */
    private ScrollView mScrollView;
    /**
     * Tab headers. Each tab has a layout and a text label that onClick maps to the same pane
     * index. The selected tab's pair is the one left disabled.
     */
    private RelativeLayout mLayoutdesc;
    private RelativeLayout mLayoutSeries;
    private RelativeLayout mLayoutPhoto;
    private RelativeLayout mLayoutSaler;

    private TextView mBarDesc;
    private TextView mBarSeries;
    private TextView mBarPhoto;
    private TextView mBarSaler;

    /**
     * resetEnable pairs index 0 with the description text, 1 with the model list, 2 with the photo
     * grid and 3 with the dealer list when sizing this flipper.
     */
    private ViewFlipper mViewFlipper;
    private TextView mTvDesc;
    private ListView mLvSaler;
    private NoScrollGridView mGvPhoto;
    private ListView mLvCarModel;

    /**
     * Each adapter is built over one of the entity lists below. The prepare methods and the back
     * button only clear and refill those same list objects, then call notifyDataSetChanged, so the
     * lists are never reassigned.
     */
    private CarSeriesSalerLVAdapter mAdapterSaler;
    private CarSeriesPhotoGVAdapter mAdapterCarPhoto;
    private CarSeriesModelLVAdapter mAdapterCarModel;

    /**
     * Created in onCreate and registered in onResume. The flag keeps repeated resumes from
     * registering it twice and lets onDestroy unregister it only when needed.
     */
    private ReceiverSeriesDetail mReceiverSeriesDetail = null;
    private boolean mReceiverRegistered = false;

    // 车系基本信息控件
    private TextView mTvInfoBrand;
    private TextView mTvInfoName;
    private TextView mTvInfoDisplacement;
    private TextView mTvInfoOilwear;
    private TextView mTvInfoRank;
    private TextView mTvInfoSize;
    private TextView mTvInfoPrice;
    private ImageView mIvInfoImage;

    /**
     * Host activity, taken from getParent. showPageByIndex switches the host's pages: 1 on back, 3
     * after picking a model.
     */
    private TabCarBrandActivity mTabParent = null;
    /**
     * Used from the worker threads to run each GET.
     */
    private NetAccessUtil mNetAccessUtil;//网络请求工具

    /**
     * Query strings for the four data sets, null until the first series broadcast. The handlers
     * compare them with the query carried in each reply. The cache file name is the md5 of the
     * endpoint plus this text plus ".json".
     */
    private StringBuilder mParamSeriesInfo = null;
    private StringBuilder mParamModelList = null;
    private StringBuilder mParamPhotoList = null;
    private StringBuilder mParamSalerList = null;

    /**
     * Latest worker per data set. A new request interrupts one that is still running. Whether or
     * not the old worker stops, the handler drops its late reply unless it was made with the
     * current query.
     */
    private Thread mThreadSeriesInfo = null;
    private Thread mThreadModelList = null;
    private Thread mThreadPhotoList = null;
    private Thread mThreadSalerList = null;

    //车系基本信息
    private CarModelEntity mEntitySeriesInfo;
    /**
     * Backing lists for the model list, dealer list and photo grid. Photos reuse CarModelEntity,
     * filling only their URL and name fields.
     */
    private List<CarModelEntity> mEntitiesCarModel = new ArrayList<CarModelEntity>();
    private List<SalerEntity> mEntitiesSaler = new ArrayList<SalerEntity>();
    private List<CarModelEntity> mEntitiesCarPhoto = new ArrayList<CarModelEntity>();

    /**
     * The receiver object exists before buildComponents runs. No data loads until the series
     * broadcast arrives after onResume has registered it.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.car_seriesdetail_layout);

        mReceiverSeriesDetail = new ReceiverSeriesDetail();
        buildComponents();
    }

    //--------------------------------------------------------------------------
    // 控件
    //--------------------------------------------------------------------------

    private void buildComponents() {
        // Looks up every view, wires the tab and top-bar clicks to onClick, and attaches each
        // adapter to its entity list. getParent is consulted only when no host is stored yet.
        if (mTabParent == null)
            mTabParent = (TabCarBrandActivity) getParent();
        mNetAccessUtil = new NetAccessUtil(this);
        //======================================================================
        ImageView topbarLeft = (ImageView) findViewById(R.id.topbar_btn_back);
        // The back and comment buttons are made visible. The count layout keeps its layout-file
        // visibility until prepareSeriesInfo or the back button changes it.
        topbarLeft.setVisibility(View.VISIBLE);
        topbarLeft.setOnClickListener(this);
        mBtnCmt = (ImageView) findViewById(R.id.topbar_btn_comment_help);
        mTvArtCmt = (TextView) findViewById(R.id.topbar_comment_num_help);
        mLayoutCmt = (RelativeLayout) findViewById(R.id.topbar_comment_num_layout_help);
        mBtnCmt.setOnClickListener(this);
        mTvArtCmt.setOnClickListener(this);
        mBtnCmt.setVisibility(View.VISIBLE);

        //======================================================================
        mScrollView = (ScrollView) findViewById(R.id.carseries_detail_containlayout);
        mTvInfoBrand = (TextView) findViewById(R.id.carseries_detail_brandname);
        mTvInfoName = (TextView) findViewById(R.id.carseries_detail_name);
        mTvInfoDisplacement = (TextView) findViewById(R.id.carseries_detail_displacement);
        mTvInfoOilwear = (TextView) findViewById(R.id.carseries_detail_oilwear);
        mTvInfoRank = (TextView) findViewById(R.id.carseries_detail_rank);
        mTvInfoSize = (TextView) findViewById(R.id.carseries_detail_size);
        mTvInfoPrice = (TextView) findViewById(R.id.carseries_detail_price);
        mIvInfoImage = (ImageView) findViewById(R.id.carseries_detail_logo);
        //======================================================================

        mLayoutdesc = (RelativeLayout) findViewById(R.id.carseries_desc_layout);
        mLayoutSeries = (RelativeLayout) findViewById(R.id.carseries_series_layout);
        mLayoutPhoto = (RelativeLayout) findViewById(R.id.carseries_photo_layout);
        mLayoutSaler = (RelativeLayout) findViewById(R.id.carseries_saler_layout);

        // Both the layout and the label of each tab get this listener, so a tap on either area
        // selects the same pane.
        mLayoutdesc.setOnClickListener(this);
        mLayoutSeries.setOnClickListener(this);
        mLayoutPhoto.setOnClickListener(this);
        mLayoutSaler.setOnClickListener(this);
        //======================================================================

        mBarDesc = (TextView) findViewById(R.id.carseries_desc_text);
        mBarSeries = (TextView) findViewById(R.id.carseries_series_text);
        mBarPhoto = (TextView) findViewById(R.id.carseries_photo_text);
        mBarSaler = (TextView) findViewById(R.id.carseries_saler_text);

        mBarDesc.setOnClickListener(this);
        mBarSeries.setOnClickListener(this);
        mBarPhoto.setOnClickListener(this);
        mBarSaler.setOnClickListener(this);
        //======================================================================

        mViewFlipper = (ViewFlipper) findViewById(R.id.carseries_contain_viewflipper);

        mTvDesc = (TextView) findViewById(R.id.carseries_itemview_desc_tv);
        //------------------------------------------------------------------
        mLvSaler = (NoScrollListView) findViewById(R.id.itemview_saler_listview);
        mAdapterSaler = new CarSeriesSalerLVAdapter(this, mEntitiesSaler);
        mLvSaler.setAdapter(mAdapterSaler);
        //------------------------------------------------------------------
        mGvPhoto = (NoScrollGridView) findViewById(R.id.itemview_photo_gridview);
        mAdapterCarPhoto = new CarSeriesPhotoGVAdapter(this, mEntitiesCarPhoto);
        mGvPhoto.setAdapter(mAdapterCarPhoto);

        //------------------------------------------------------------------
        mLvCarModel = (NoScrollListView) findViewById(R.id.itemview_carmodel_listview);
        mAdapterCarModel = new CarSeriesModelLVAdapter(this, mEntitiesCarModel);
        mLvCarModel.setAdapter(mAdapterCarModel);
        //------------------------------------------------------------------
        mLvCarModel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CarModelEntity entity = mEntitiesCarModel.get(position);
                entity.setPailiang(mEntitySeriesInfo.getPailiang());
                entity.setYouhao(mEntitySeriesInfo.getYouhao());
                entity.setChicun(mEntitySeriesInfo.getChicun());
                entity.setBrandName(mEntitySeriesInfo.getBrandName());
                entity.setSeriesName(mEntitySeriesInfo.getSeriesName());
                entity.setDesc(mEntitySeriesInfo.getDesc());
                // Controller is set before the switch to page 3 and before the cardetail
                // broadcast, so code reacting to either finds this car there.
                Controller.getInstance().setEntityCar(entity);
                mTabParent.showPageByIndex(3);
                Intent intent = new Intent();
                intent.setAction("com.welvador.haochehui.cardetail");
                sendBroadcast(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Tab layouts and their labels fall through in pairs to one pane index. Back resets the
        // page, and the comment controls open the comment screen.
        switch (v.getId()) {
            case R.id.carseries_desc_layout:
            case R.id.carseries_desc_text:
                resetEnable(0);
                break;
            case R.id.carseries_series_layout:
            case R.id.carseries_series_text:
                resetEnable(1);
                break;
            case R.id.carseries_photo_layout:
            case R.id.carseries_photo_text:
                resetEnable(2);
                break;
            case R.id.carseries_saler_layout:
            case R.id.carseries_saler_text:
                resetEnable(3);
                break;
            case R.id.topbar_btn_back:
                // Back returns the host to page 1. It then resets the header to a fresh
                // CarModelEntity, so each line shows its format string filled with that entity's
                // initial values. It also restores the placeholder image and empties the
                // description. The query strings are left as they were.
                mTabParent.showPageByIndex(1);

                mEntitySeriesInfo = new CarModelEntity();
                mTvInfoName.setText(mEntitySeriesInfo.getSeriesName());
                mTvInfoBrand.setText(String.format(getString(R.string.carseries_info_brand), mEntitySeriesInfo.getBrandName()));
                mTvInfoDisplacement.setText(String.format(getString(R.string.carseries_info_pl), mEntitySeriesInfo.getPailiang()));
                mTvInfoOilwear.setText(String.format(getString(R.string.carseries_info_yh), mEntitySeriesInfo.getYouhao()));
                mTvInfoRank.setText(String.format(getString(R.string.carseries_info_jb), mEntitySeriesInfo.getJB()));
                mTvInfoSize.setText(String.format(getString(R.string.carseries_info_cc), mEntitySeriesInfo.getChicun()));
                mTvInfoPrice.setText(String.format(getString(R.string.carseries_info_scj), mEntitySeriesInfo.getPrice()));
                mIvInfoImage.setImageResource(R.drawable.bg_cover_imageview);
                mTvDesc.setText("");
                //======评论数目
                mTvArtCmt.setText("0");
                mLayoutCmt.setVisibility(View.GONE);
                //======
                mEntitiesCarModel.clear();
                // Each list is cleared in place and its adapter notified, the same way the prepare
                // methods refill them.
                mAdapterCarModel.notifyDataSetChanged();
                mEntitiesCarPhoto.clear();
                mAdapterCarPhoto.notifyDataSetChanged();
                mEntitiesSaler.clear();
                mAdapterSaler.notifyDataSetChanged();
                break;
            case R.id.topbar_btn_comment_help:
            case R.id.topbar_comment_num_help:
                // Builds share data for the comment screen: a series page link with the series id
                // put in place of %d, plus the series image. For series id 42 the link ends in
                // series_42.html. Controller holds this data, while the intent carries type "sid"
                // and the id.
                ShareEntity obj = new ShareEntity();
                String link = String.format("http://autolib.example/car/series_%d.html", mEntitySeriesInfo.getSeriesID());
                obj.setLink(link);
                obj.setImage(mEntitySeriesInfo.getImg());
                Controller.getInstance().setEntityShare(obj);
                Intent intent = new Intent(this, CarCommentActivity.class);
                intent.putExtra("type", "sid");
                intent.putExtra("id", mEntitySeriesInfo.getSeriesID());
                startActivity(intent);
                break;
        }
    }

    /**
     * Shows pane index: 0 description, 1 models, 2 photos, 3 dealers. It enables all eight tab
     * views, then disables the chosen tab's layout and label, so a tap on the current tab does not
     * reach onClick. An index outside 0 to 3 leaves every tab enabled and keeps the flipper height
     * as it was.
     */
    private void resetEnable(final int index) {
        mViewFlipper.setDisplayedChild(index);
        mLayoutdesc.setEnabled(true);
        mLayoutSeries.setEnabled(true);
        mLayoutPhoto.setEnabled(true);
        mLayoutSaler.setEnabled(true);
        mBarDesc.setEnabled(true);
        mBarSeries.setEnabled(true);
        mBarPhoto.setEnabled(true);
        mBarSaler.setEnabled(true);
        switch (index) {
            case 0:
                mLayoutdesc.setEnabled(false);
                mBarDesc.setEnabled(false);
                break;
            case 1:
                mLayoutSeries.setEnabled(false);
                mBarSeries.setEnabled(false);
                break;
            case 2:
                mLayoutPhoto.setEnabled(false);
                mBarPhoto.setEnabled(false);
                break;
            case 3:
                mLayoutSaler.setEnabled(false);
                mBarSaler.setEnabled(false);
                break;
        }
        // The height is measured 250 ms later rather than now, so it reads view positions after
        // the smooth scroll and the pane switch have been laid out.
        mScrollView.smoothScrollTo(0, 0);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Sets the flipper height to reach the end of the shown pane's content: the
                // content view's second getXY value plus its height, plus a dimension for the text
                // pane or minus one for a list or grid. A value of 400, a height of 900 and a list
                // dimension of 100 give the model pane 1200 pixels. The cast assumes the flipper
                // sits in a LinearLayout.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mViewFlipper.getLayoutParams();
                switch (index) {
                    case 0:
                        params.height = WidgetController.getXY(mTvDesc)[1] + WidgetController.getHeight(mTvDesc) + (int) getResources().getDimension(R.dimen.help_carseries_resetheight_scrollview);
                        break;
                    case 1:
                        params.height = WidgetController.getXY(mLvCarModel)[1] + WidgetController.getHeight(mLvCarModel) - (int) getResources().getDimension(R.dimen.help_carseries_resetheight_listview);
                        break;
                    case 2:
                        params.height = WidgetController.getXY(mGvPhoto)[1] + WidgetController.getHeight(mGvPhoto) - (int) getResources().getDimension(R.dimen.help_carseries_resetheight_gridview);
                        break;
                    case 3:
                        params.height = WidgetController.getXY(mLvSaler)[1] + WidgetController.getHeight(mLvSaler) - (int) getResources().getDimension(R.dimen.help_carseries_resetheight_listview);
                        break;
                }
                mViewFlipper.setLayoutParams(params);
            }
        }, 250);
    }

    /**
     * Reads the cached reply for the current query on the main thread and draws it at once, then
     * always starts a network request. A missing file or any read error is only logged, and the
     * request still goes out. mParamSeriesInfo must already be built, which the series broadcast
     * does.
     */
    private void tryLoadSeriesInfo() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            FileInputStream in = openFileInput(CommonUtils.md5(API_SERIESINFO + mParamSeriesInfo.toString() + ".json"));
            int len = -1;
            byte[] buffer = new byte[1024];
            while ((len = in.read(buffer)) != -1)
                os.write(buffer, 0, len);
            in.close();
            prepareSeriesInfo(os.toString());
        } catch (Exception e) {
            Log.e("尝试读取车系信息", "缓存异常时，请求网络", e);
        }
        requestSeriesInfo();
    }

    /**
     * The query is copied into a final local before the thread starts. The reply therefore carries
     * the query it was made with, even if a later broadcast rebuilds mParamSeriesInfo.
     * mHandleSeries compares that copy to drop stale replies, and the HttpGet result travels in
     * msg.obj.
     */
    private void requestSeriesInfo() {
        if (mThreadSeriesInfo != null && mThreadSeriesInfo.isAlive())
            mThreadSeriesInfo.interrupt();
        final String param = mParamSeriesInfo.toString();
        mThreadSeriesInfo = new Thread(new Runnable() {
            @Override
            public void run() {
                String result = mNetAccessUtil.HttpGet(API_SERIESINFO, param);
                Message message = mHandleSeries.obtainMessage();
                message.obj = result;
                message.getData().putString("param", param);
                mHandleSeries.sendMessage(message);
            }
        });
        mThreadSeriesInfo.start();
    }

    /**
     * Each field is read in its own try, so a missing or mistyped key leaves only that field at
     * the entity's default and the rest still load. mEntitySeriesInfo is replaced once the text
     * parses as a JSON object; otherwise the entity and the views keep what they had. This runs
     * once for the cached copy and again for the network reply, so the views can be drawn twice.
     */
    private void prepareSeriesInfo(String str) {
        Log.e("车系信息", "解析数据：" + str);
        try {
            JSONObject object = new JSONObject(str);
            mEntitySeriesInfo = new CarModelEntity();
            try {
                mEntitySeriesInfo.setSeriesID(object.getLong("SeriesID"));
            } catch (Exception e) {
            }
            try {
                mEntitySeriesInfo.setSeriesName(object.getString("SeriesName"));
            } catch (Exception e) {
            }
            try {
                mEntitySeriesInfo.setBrandID(object.getLong("BrandID"));
            } catch (Exception e) {
            }
            try {
                mEntitySeriesInfo.setBrandName(object.getString("BrandName"));
            } catch (Exception e) {
            }
            try {
                mEntitySeriesInfo.setJB(object.getString("JB"));
            } catch (Exception e) {
            }
            try {
                mEntitySeriesInfo.setPailiang(object.getString("Pailiang"));
            } catch (Exception e) {
            }
            try {
                mEntitySeriesInfo.setYouhao(object.getString("Youhao"));
            } catch (Exception e) {
            }
            try {
                mEntitySeriesInfo.setChicun(object.getString("Chicun"));
            } catch (Exception e) {
            }
            try {
                mEntitySeriesInfo.setPrice(object.getString("Price"));
            } catch (Exception e) {
            }
            try {
                mEntitySeriesInfo.setDesc(object.getString("Desc"));
            } catch (Exception e) {
            }
            try {
                mEntitySeriesInfo.setImg(object.getString("img"));
            } catch (Exception e) {
            }
            try {
                mEntitySeriesInfo.setPl_count(object.getLong("pl_count"));
            } catch (Exception e) {
            }

            mTvInfoName.setText(mEntitySeriesInfo.getSeriesName());
            mTvInfoBrand.setText(String.format(getString(R.string.carseries_info_brand), mEntitySeriesInfo.getBrandName()));
            mTvInfoDisplacement.setText(String.format(getString(R.string.carseries_info_pl), mEntitySeriesInfo.getPailiang()));
            mTvInfoOilwear.setText(String.format(getString(R.string.carseries_info_yh), mEntitySeriesInfo.getYouhao()));
            mTvInfoRank.setText(String.format(getString(R.string.carseries_info_jb), mEntitySeriesInfo.getJB()));
            mTvInfoSize.setText(String.format(getString(R.string.carseries_info_cc), mEntitySeriesInfo.getChicun()));
            mTvInfoPrice.setText(String.format(getString(R.string.carseries_info_scj), mEntitySeriesInfo.getPrice()));
            mTvDesc.setText(mEntitySeriesInfo.getDesc());
            // The image goes through the shared ImageLoader with the display options kept by
            // Controller.
            ImageLoader.getInstance().displayImage(mEntitySeriesInfo.getImg(), mIvInfoImage, Controller.getInstance().getImageOptions());

            //======评论数目
            if (mEntitySeriesInfo.getPl_count() > 0) {
                mTvArtCmt.setText(String.valueOf(mEntitySeriesInfo.getPl_count()));
                mLayoutCmt.setVisibility(View.VISIBLE);
            } else
                mLayoutCmt.setVisibility(View.GONE);
            //======
            if (mEntitySeriesInfo.getJB().trim().length() > 0) {
                for (CarModelEntity temp : mEntitiesCarModel) {
                    temp.setJB(mEntitySeriesInfo.getJB());
                    Log.e("级别", "输出级别：" + mEntitySeriesInfo.getJB());
                }
                mAdapterCarModel.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same cache-then-network order as tryLoadSeriesInfo, for the model list. A cached list is
     * shown first and may be replaced when the reply arrives.
     */
    private void tryLoadModelList() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            FileInputStream in = openFileInput(CommonUtils.md5(API_CARMODEL + mParamModelList.toString() + ".json"));
            int len = -1;
            byte[] buffer = new byte[1024];
            while ((len = in.read(buffer)) != -1)
                os.write(buffer, 0, len);
            in.close();
            prepareModelList(os.toString());
        } catch (Exception e) {
            Log.e("尝试读取车型信息", "缓存异常时，请求网络", e);
        }

        requestModelList();
    }

    /**
     * Mirrors requestSeriesInfo. The query rides in the message's data bundle, so mHandleModelList
     * can ignore replies for an earlier series.
     */
    private void requestModelList() {
        if (mThreadModelList != null && mThreadModelList.isAlive())
            mThreadModelList.interrupt();
        final String param = mParamModelList.toString();
        mThreadModelList = new Thread(new Runnable() {
            @Override
            public void run() {
                String result = mNetAccessUtil.HttpGet(API_CARMODEL, param);
                Message msg = mHandleModelList.obtainMessage();
                msg.obj = result;
                msg.getData().putString("param", param);
                mHandleModelList.sendMessage(msg);
            }
        });
        mThreadModelList.start();
    }

    /**
     * Builds a complete new list before touching the shown one. Every listed key is required, so
     * one missing or mistyped key in any element throws. The catch logs it, and the current list
     * and adapter stay unchanged. For example, a two-element array whose second element lacks JG
     * leaves the old models on screen. An empty array parses fine and clears the list.
     */
    private void prepareModelList(String str) {
        Log.e("车型信息", "解析数据：" + str);
        List<CarModelEntity> temp = new ArrayList<CarModelEntity>();
        try {
            JSONArray array = new JSONArray(str);
            int len = array.length();
            for (int index = 0; index < len; index++) {
                JSONObject object = array.getJSONObject(index);
                CarModelEntity entity = new CarModelEntity();
                entity.setSeriesID(object.getLong("SeriesID"));//车系id
                entity.setCarID(object.getLong("CarID"));//车型ID
                entity.setCarFullName(object.getString("CarFullName"));//车名
                entity.setJB2(object.getString("JB2"));
                entity.setJB3(object.getString("JB3"));
                entity.setJB5(object.getString("JB5"));
                entity.setJB8(object.getString("JB8"));
                entity.setJG(object.getString("JG"));
                entity.setImg(object.getString("img"));

                // Stamps the series level onto each model when the series info already holds a
                // non-blank one.
                if (mEntitySeriesInfo.getJB().trim().length() > 0) {
                    entity.setJB(mEntitySeriesInfo.getJB());
                }

                temp.add(entity);
            }
            if (temp.size() >= 0) {
                mEntitiesCarModel.clear();
                mEntitiesCarModel.addAll(temp);
                mAdapterCarModel.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Cache-then-network load of the dealer list. Its query also carries the brand id, so a change
     * to either id gives a different cache key.
     */
    private void tryLoadSalerList() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            FileInputStream in = openFileInput(CommonUtils.md5(API_CARSALER + mParamSalerList.toString() + ".json"));
            int len = -1;
            byte[] buffer = new byte[1024];
            while ((len = in.read(buffer)) != -1)
                os.write(buffer, 0, len);
            in.close();
            prepareSalerList(os.toString());
        } catch (Exception e) {
            Log.e("尝试读取经销商信息", "缓存异常时，请求网络", e);
        }

        requestSalerList();
    }

    /**
     * Mirrors requestSeriesInfo for the dealer endpoint, tagging the reply with its query.
     */
    private void requestSalerList() {
        if (mThreadSalerList != null && mThreadSalerList.isAlive())
            mThreadSalerList.interrupt();
        final String param = mParamSalerList.toString();
        mThreadSalerList = new Thread(new Runnable() {
            @Override
            public void run() {
                String result = mNetAccessUtil.HttpGet(API_CARSALER, param);
                Message msg = mHandleSalerList.obtainMessage();
                msg.obj = result;
                msg.getData().putString("param", param);
                mHandleSalerList.sendMessage(msg);
            }
        });
        mThreadSalerList.start();
    }

    /**
     * All-or-nothing like prepareModelList: each element needs basic_price, fullcompanyname,
     * address and telphone. The address and phone are stored with a leading tab character, which
     * stays part of the text the adapter receives.
     */
    private void prepareSalerList(String str) {
        Log.e("经销商信息", "解析数据：" + str);
        List<SalerEntity> temp = new ArrayList<SalerEntity>();
        try {
            JSONArray array = new JSONArray(str);
            int len = array.length();
            for (int index = 0; index < len; index++) {
                JSONObject object = array.getJSONObject(index);
                SalerEntity entity = new SalerEntity();
                entity.setBasic_price(object.getString("basic_price"));
                entity.setFullcompanyname(object.getString("fullcompanyname"));
                entity.setAddress("\t" + object.getString("address"));
                entity.setTelphone("\t" + object.getString("telphone"));
                temp.add(entity);
            }
            if (temp.size() >= 0) {
                mEntitiesSaler.clear();
                mEntitiesSaler.addAll(temp);
                mAdapterSaler.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Cache-then-network load of the photo grid. The query it uses sends limit=12 together with
     * the series id.
     */
    private void tryLoadPhotoList() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            FileInputStream in = openFileInput(CommonUtils.md5(API_CARPIC + mParamPhotoList.toString() + ".json"));
            int len = -1;
            byte[] buffer = new byte[1024];
            while ((len = in.read(buffer)) != -1)
                os.write(buffer, 0, len);
            in.close();
            preparePhotoList(os.toString());
        } catch (Exception e) {
            Log.e("尝试读取图片列表", "缓存异常时，请求网络", e);
        }
        requestPhotoList();
    }

    /**
     * Mirrors requestSeriesInfo for the picture endpoint, tagging the reply with its query.
     */
    private void requestPhotoList() {
        if (mThreadPhotoList != null && mThreadPhotoList.isAlive())
            mThreadPhotoList.interrupt();
        final String param = mParamPhotoList.toString();
        mThreadPhotoList = new Thread(new Runnable() {
            @Override
            public void run() {
                String result = mNetAccessUtil.HttpGet(API_CARPIC, param);
                Message msg = mHandlePhotoList.obtainMessage();
                msg.obj = result;
                msg.getData().putString("param", param);
                mHandlePhotoList.sendMessage(msg);
            }
        });
        mThreadPhotoList.start();
    }

    /**
     * Sets only the three picture URLs and the name on each entity. As in the other list parsers,
     * one bad element keeps the previous grid.
     */
    private void preparePhotoList(String str) {
        Log.e("图片信息", "解析数据：" + str);
        List<CarModelEntity> temp = new ArrayList<CarModelEntity>();
        try {
            JSONArray array = new JSONArray(str);
            int len = array.length();
            for (int index = 0; index < len; index++) {
                JSONObject object = array.getJSONObject(index);
                CarModelEntity entity = new CarModelEntity();
                entity.setLmUrl(object.getString("LmUrl"));
                entity.setLbUrl(object.getString("LbUrl"));
                entity.setLs5Url(object.getString("Ls5Url"));
                entity.setPicname(object.getString("Picname"));
                temp.add(entity);
            }
            if (temp.size() >= 0) {
                mEntitiesCarPhoto.clear();
                mEntitiesCarPhoto.addAll(temp);
                mAdapterCarPhoto.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Created as a field on the main thread, so handleMessage runs there and may update views. A
     * response goes into the cache only after it parses as a JSON object. If msg.obj is null, the
     * text does not parse, or the write fails, the cached file under the same key is read instead.
     * If that read also fails, result keeps the raw response text, or "" when msg.obj was null.
     * The finally block always passes result to prepareSeriesInfo. A reply to an earlier series'
     * request is dropped, so it is neither cached nor shown under the current series' key.
     */
    private Handler mHandleSeries = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // A reply made with the same query as the current one passes this check, including one
            // from a worker that an identical later request interrupted.
            if (!mParamSeriesInfo.toString().equals(msg.getData().getString("param")))
                return;
            Log.e("尝试读取车系信息", "缓存异常时 --- ---数据解析");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            String result = "";
            try {
                result = msg.obj.toString();

                // Parsed only to validate the text. The raw string is what gets written, and
                // MODE_PRIVATE replaces any earlier file under this key.
                JSONObject object = new JSONObject(result);
                FileOutputStream fos = openFileOutput(CommonUtils.md5(API_SERIESINFO + mParamSeriesInfo.toString() + ".json"), MODE_PRIVATE);
                fos.write(result.getBytes());
                fos.flush();
                fos.close();
            } catch (Exception e) {
                Log.e("车系信息请求", "异常", e);
                try {
                    FileInputStream in = openFileInput(CommonUtils.md5(API_SERIESINFO + mParamSeriesInfo.toString() + ".json"));
                    byte[] buffer = new byte[1024];
                    int len = -1;
                    while ((len = in.read(buffer)) != -1)
                        out.write(buffer, 0, len);
                    result = out.toString();
                    in.close();
                } catch (Exception e1) {
                    Log.e("数据请求时", "读取缓存异常", e1);
                }
            } finally {
                prepareSeriesInfo(result);
            }
        }
    };

    /**
     * Same steps as mHandleSeries, except a reply must parse as a JSON array to be cached. On a
     * null, non-array or unwritable reply the cached file is read instead. prepareModelList always
     * runs and leaves the list alone if the text it gets does not parse.
     */
    private Handler mHandleModelList = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (!mParamModelList.toString().equals(msg.getData().getString("param")))
                return;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            String result = "";
            try {
                result = msg.obj.toString();

                // Validation only. The raw text is written to the cache and parsed again by
                // prepareModelList.
                JSONArray array = new JSONArray(result);
                FileOutputStream fos = openFileOutput(CommonUtils.md5(API_CARMODEL + mParamModelList.toString() + ".json"), MODE_PRIVATE);
                fos.write(result.getBytes());
                fos.flush();
                fos.close();
            } catch (Exception e) {
                Log.e("车型请求", "异常", e);
                try {
                    FileInputStream in = openFileInput(CommonUtils.md5(API_CARMODEL + mParamModelList.toString() + ".json"));
                    byte[] buffer = new byte[1024];
                    int len = -1;
                    while ((len = in.read(buffer)) != -1)
                        out.write(buffer, 0, len);
                    result = out.toString();
                    in.close();
                } catch (Exception e1) {
                    Log.e("数据请求时", "读取缓存异常", e1);
                }
            } finally {
                prepareModelList(result);
            }
        }
    };

    /**
     * Array-checked cache write with a cached-file fallback, like mHandleModelList, keyed by the
     * dealer endpoint and query.
     */
    private Handler mHandleSalerList = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (!mParamSalerList.toString().equals(msg.getData().getString("param")))
                return;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            String result = "";
            try {
                result = msg.obj.toString();

                JSONArray array = new JSONArray(result);
                FileOutputStream fos = openFileOutput(CommonUtils.md5(API_CARSALER + mParamSalerList.toString() + ".json"), MODE_PRIVATE);
                fos.write(result.getBytes());
                fos.flush();
                fos.close();
            } catch (Exception e) {
                Log.e("经销商请求", "异常", e);
                try {
                    FileInputStream in = openFileInput(CommonUtils.md5(API_CARSALER + mParamSalerList.toString() + ".json"));
                    byte[] buffer = new byte[1024];
                    int len = -1;
                    while ((len = in.read(buffer)) != -1)
                        out.write(buffer, 0, len);
                    result = out.toString();
                    in.close();
                } catch (Exception e1) {
                    Log.e("数据请求时", "读取缓存异常", e1);
                }
            } finally {
                prepareSalerList(result);
            }
        }
    };

    /**
     * Array-checked cache write with a cached-file fallback, like mHandleModelList, keyed by the
     * picture endpoint and query.
     */
    private Handler mHandlePhotoList = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (!mParamPhotoList.toString().equals(msg.getData().getString("param")))
                return;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            String result = "";
            try {
                result = msg.obj.toString();

                JSONArray array = new JSONArray(result);
                FileOutputStream fos = openFileOutput(CommonUtils.md5(API_CARPIC + mParamPhotoList.toString() + ".json"), MODE_PRIVATE);
                fos.write(result.getBytes());
                fos.flush();
                fos.close();
            } catch (Exception e) {
                Log.e("图片列表请求", "异常", e);
                try {
                    FileInputStream in = openFileInput(CommonUtils.md5(API_CARPIC + mParamPhotoList.toString() + ".json"));
                    byte[] buffer = new byte[1024];
                    int len = -1;
                    while ((len = in.read(buffer)) != -1)
                        out.write(buffer, 0, len);
                    result = out.toString();
                    in.close();
                } catch (Exception e1) {
                    Log.e("数据请求时", "读取缓存异常", e1);
                }
            } finally {
                preparePhotoList(result);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registers at most once per activity instance. The registration outlives onPause and is
        // undone only in onDestroy.
        if (!mReceiverRegistered) {
            registerReceiver(mReceiverSeriesDetail, new IntentFilter(
                    RECEIVE_NOTIFY_CARSERIESDETAIL));
            mReceiverRegistered = true;
        }
        // Page statistics, paired with StatService.onPause below.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only if registered, clearing the flag first.
        if (mReceiverRegistered) {
            mReceiverRegistered = false;
            unregisterReceiver(mReceiverSeriesDetail);
        }
    }

    //--------------------------------------------------------------------------
    // 广播
    //--------------------------------------------------------------------------
    private class ReceiverSeriesDetail extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Starts a load for the series Controller currently holds. Name and brand are shown at
            // once without their format strings, and prepareSeriesInfo later overwrites the brand
            // with the formatted text. Rebuilding the four query strings also makes replies to
            // earlier queries stale.
            String action = intent.getAction();
            if (action.equals(RECEIVE_NOTIFY_CARSERIESDETAIL)) {
                mEntitySeriesInfo = Controller.getInstance().getEntitySeries();
                mTvInfoBrand.setText(mEntitySeriesInfo.getBrandName());
                mTvInfoName.setText(mEntitySeriesInfo.getSeriesName());
                mParamSeriesInfo = new StringBuilder();
                // For series id 42 this query reads t=series_detail&source=1&sid=42.
                mParamSeriesInfo.append("t=").append("series_detail");
                mParamSeriesInfo.append("&source=").append(1);
                mParamSeriesInfo.append("&sid=").append(mEntitySeriesInfo.getSeriesID());

                mParamModelList = new StringBuilder();
                mParamModelList.append("t=").append("haoche_car");
                mParamModelList.append("&sid=").append(mEntitySeriesInfo.getSeriesID());

                mParamPhotoList = new StringBuilder();
                mParamPhotoList.append("t=").append("series");
                mParamPhotoList.append("&limit=").append(12);
                mParamPhotoList.append("&id=").append(mEntitySeriesInfo.getSeriesID());

                // The dealer query is the only one that also needs the brand id.
                mParamSalerList = new StringBuilder();
                mParamSalerList.append("show=").append("autobeta");
                mParamSalerList.append("&seriesid=").append(mEntitySeriesInfo.getSeriesID());
                mParamSalerList.append("&brandid=").append(mEntitySeriesInfo.getBrandID());

                // Each load draws its cache at once and then requests. The four workers run on
                // separate threads, so their replies can reach the handlers in any order.
                tryLoadSeriesInfo();
                tryLoadModelList();
                tryLoadPhotoList();
                tryLoadSalerList();

                // Selects the description pane and measures the flipper 250 ms later, after the
                // cached data drawn above.
                resetEnable(0);
            }
        }
    }
}
