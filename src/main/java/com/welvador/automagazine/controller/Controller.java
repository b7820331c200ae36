/*
 * Holds app-wide state in one shared instance: the main tab activity, the app preferences, the
 * last clicked index, the image display options, and the news, car and share entities that screens
 * read and write. Screens call getInstance and then use the getters and setters. The class does
 * nothing beyond storing references, so a value set on one screen is what every later get returns.
 */
package com.welvador.automagazine.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvador.automagazine.MainTabActivity;
import com.welvador.automagazine.entity.CarModelEntity;
import com.welvador.automagazine.entity.NewsEntity;
import com.welvador.automagazine.entity.ShareEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class Controller {
	
	private MainTabActivity mainTabActivity;		//主页
	private SharedPreferences appSPF;				//应用设置
	private int preIndex;							//前一次点击的id
	private DisplayImageOptions imageOptions;		//图片展示设置
	
	private NewsEntity entityLauncherAd;			//启动广告内容
	private List<NewsEntity> entitiesCover;			//封面
	private NewsEntity entityCover;					//封面信息
	private NewsEntity entityNews;					//新闻信息
	private NewsEntity entityStory;					//故事信息
	private NewsEntity entityDriving;				//汽车故事信息
	private CarModelEntity entityBrand;				//品牌
	private CarModelEntity entitySeries;			//汽车
	private CarModelEntity entityCar;				//汽车型号
	private ShareEntity	entityShare;				//分享内容
	
	/**
	 * Pre-fills the list and each entity field with an empty object, so their getters return
	 * non-null before any setter runs; mainTabActivity, appSPF, imageOptions and entityLauncherAd
	 * stay null until they are set.
	 */
	public Controller(){
		mainTabActivity = null;
		preIndex = 0;
		
		entitiesCover = new ArrayList<NewsEntity>();
		entityCover = new NewsEntity();
		entityNews = new NewsEntity();
		entityStory = new NewsEntity();
		entityDriving = new NewsEntity();
		entityBrand = new CarModelEntity();
		entitySeries = new CarModelEntity();
		entityCar = new CarModelEntity();
		entityShare = new ShareEntity();
	}
	
	/**
	 * The single instance is built when ControllerHolder is first initialized, which happens on
	 * the first getInstance call.
	 */
	public static final class ControllerHolder{
		private static final Controller INSTANCE = new Controller();
		
		private ControllerHolder(){}
	}
	
	public static Controller getInstance(){
		return ControllerHolder.INSTANCE;
	}
	
	public MainTabActivity getMainTabActivity() {
		return mainTabActivity;
	}

	public void setMainTabActivity(MainTabActivity mainTabActivity) {
		this.mainTabActivity = mainTabActivity;
	}

	public int getPreIndex() {
		return preIndex;
	}

	public void setPreIndex(int preIndex) {
		this.preIndex = preIndex;
	}


	/**
	 * Returns null until setAppSPF has been called.
	 */
	public SharedPreferences getAppSPF() {
		return appSPF;
	}

	/**
	 * Opens the private preferences file named spf_app through the given context; the context is
	 * used only here and is not kept.
	 */
	public void setAppSPF(Context context) {
		this.appSPF = context.getSharedPreferences("spf_app", Context.MODE_PRIVATE);
	}

	public DisplayImageOptions getImageOptions() {
		return imageOptions;
	}

	public void setImageOptions(DisplayImageOptions imageOptions) {
		this.imageOptions = imageOptions;
	}

	public NewsEntity getEntityLauncherAd() {
		// entityLauncherAd is the only entity field with no default, so callers must check it for
		// null.
		return entityLauncherAd;
	}

	public void setEntityLauncherAd(NewsEntity entityLauncherAd) {
		this.entityLauncherAd = entityLauncherAd;
	}

	/**
	 * Returns the stored list itself, so changes made by one caller are seen by every other
	 * caller.
	 */
	public List<NewsEntity> getEntitiesCover() {
		return entitiesCover;
	}

	/**
	 * Stores the reference as given; passing null makes getEntitiesCover return null.
	 */
	public void setEntitiesCover(List<NewsEntity> entitiesCover) {
		this.entitiesCover = entitiesCover;
	}

	public NewsEntity getEntityCover() {
		return entityCover;
	}

	public void setEntityCover(NewsEntity entityCover) {
		this.entityCover = entityCover;
	}

	public NewsEntity getEntityNews() {
		return entityNews;
	}

	public void setEntityNews(NewsEntity entityNews) {
		this.entityNews = entityNews;
	}

	public NewsEntity getEntityStory() {
		return entityStory;
	}

	public void setEntityStory(NewsEntity entityStory) {
		this.entityStory = entityStory;
	}

	public NewsEntity getEntityDriving() {
		return entityDriving;
	}

	public void setEntityDriving(NewsEntity entityDriving) {
		this.entityDriving = entityDriving;
	}

	public CarModelEntity getEntityBrand() {
		return entityBrand;
	}

	public void setEntityBrand(CarModelEntity entityBrand) {
		this.entityBrand = entityBrand;
	}

	public CarModelEntity getEntitySeries() {
		return entitySeries;
	}

	public void setEntitySeries(CarModelEntity entitySeries) {
		this.entitySeries = entitySeries;
	}

	public CarModelEntity getEntityCar() {
		return entityCar;
	}

	public void setEntityCar(CarModelEntity entityCar) {
		this.entityCar = entityCar;
	}

	public ShareEntity getEntityShare() {
		return entityShare;
	}

	public void setEntityShare(ShareEntity entityShare) {
		this.entityShare = entityShare;
	}
}
