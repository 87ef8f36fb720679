/*
 * Keeps one shared controller that ties an ArcGIS MapView to floor switching, position display,
 * click queries, callouts and navigation. registerMapView must run first: it stores the view
 * statically and builds the location manager, callout and zoom limits. It then builds a
 * FloorSwitch, whose constructor loads the default floor through init, and finally the marker
 * symbol and query controller. For each floor, init builds or reuses a tiled base layer plus a
 * group of road, data and position graphics layers. The position marker lives in the current
 * floor's position layer under a stored graphic id, and releseMapview tears all of this down and
 * drops the shared instance.
 */
package com.qualerix.map;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;

import com.esri.android.map.Callout;
import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.GroupLayer;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISLocalTiledLayer;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.qualerix.location.LocationHelper;
import com.qualerix.location.LocationManager;
import com.qualerix.location.model.FloorInfo;
import com.qualerix.utils.Log;
import com.vividsolutions.jts.io.ParseException;

public class MapController {
	
	/**
	 * mapview单例对象
	 */
	public static MapView mapView;
	/**
	 * 楼层加载监听
	 */	
	public interface IMapViewChangeListener{
		/**
		 * Called with the floor label once that floor's layers are loaded.
		 */
		public void onMapChange(String floorName);
	}
	/**
	 * 定位控制器
	 */
	private LocationManager locationManager;
	/**
	 * 楼层切换控制器
	 */
	private FloorSwitch floorSwitch;
	/**
	 * 楼层加载的监听器
	 */
	private IMapViewChangeListener changeListener;

	/**
	 * 语义查询控制器
	 */
	private QueryController queryController;

	/**
	 * 消息层，获取点击消息及对我的位置进行显示点及文字
	 */
	private Callout callout;
	
	/**
	 * 事件更新点
	 */
	private Handler mHandler;
	
	/**
	 * 导航控制器
	 */
	private NavigateController navigateController;
	private Resources mResources;
	/**
	 * 基础底图对象
	 */
	ArcGISLocalTiledLayer baseMapServiceLayer;
	
	/**
	 * Created at class load, so the constructor's Handler binds to the looper of the thread that
	 * first touches this class.
	 */
	private static MapController controller = new MapController();
	
	private PictureMarkerSymbol myPosMarkerSymbol;
	private Graphic myPositionGraphic = null;
	
	private GraphicsLayer postionLayer;

	private MapController(){
		mHandler = new Handler();
		
	}
	
	public static MapController createInstance(){
		// Only true after releseMapview has cleared the instance.
		if(controller == null){
			controller = new MapController();
		}
		return controller;
	}
	
	public void setMapChangeListener(IMapViewChangeListener changeListener){
		this.changeListener = changeListener;
	}
	
	public MapView getMapView(){
		return mapView;
	}
	
	public LocationManager getLocationManager(){
		return locationManager;
	}
	
	public QueryController getQueryController(){
		return queryController;
	}
	
	public void swicthFloor(String floorName,int model){
		// Does nothing until registerMapView has built floorSwitch.
		if(floorSwitch != null)
			floorSwitch.changeFloor(floorName, model);
	}
	
	/**
	 * activity 运行时，对其地图对象进行注册
	 * @param mapView
	 * @param locIconID
	 * @param root
	 * @param activity
	 */
	public void registerMapView(MapView mapView, int locIconID, String root,Activity activity) {
		// Must be set before FloorSwitch is built, since its constructor calls init, which adds
		// layers to mapView.
		MapController.mapView = mapView;
		mResources = activity.getResources();
		// locationManager
		locationManager = new LocationManager(activity);
		// init callout
		callout = MapController.mapView.getCallout();
		// init zoom
		mapView.setResolution(0.379167725002117);
		mapView.setMaxResolution(MAXRESOLUTION);
		mapView.setMinResolution(MINRESOLUTION);
		mapView.setMapBackground(Color.WHITE, Color.WHITE, 0, 0);
		// floorswitch
		floorSwitch = new MapController.FloorSwitch(root);
		
		// location and setPostionAngle draw with this symbol, so they need registerMapView to have
		// run.
		myPosMarkerSymbol = new PictureMarkerSymbol(mResources.getDrawable(locIconID));
		// query
		queryController = new QueryController(activity);
	}
	

	public ArcGISLocalTiledLayer getBaseMapServiceLayer() {
		return baseMapServiceLayer;
	}

	private void init(String rootPath, String floorName) {
		Log.i(rootPath + "   " + floorName);
		
		LayerManager.changeLayer(floorName);
		// The first visit to a floor creates its layers and registers them in LayerManager. Later
		// visits reuse the registered ones.
		if (!LayerManager.isExsit(floorName)) {
			Log.v("add init");
			baseMapServiceLayer = new ArcGISLocalTiledLayer(rootPath);
			mapView.addLayer(baseMapServiceLayer);
			GroupLayer groupLayer = new GroupLayer();
			GraphicsLayer roadLayer = new GraphicsLayer();
			GraphicsLayer dataLayer = new GraphicsLayer();
			postionLayer = new GraphicsLayer();
			groupLayer.addLayer(roadLayer);
			groupLayer.addLayer(dataLayer);
			// The position layer is the group's third child, which the reuse branch reads back
			// with getLayer(2).
			groupLayer.addLayer(postionLayer);
			mapView.addLayer(groupLayer);
			LayerManager.put(floorName, new LayerManager.LayerEntiy(groupLayer, baseMapServiceLayer,floorName));
		}else{
			baseMapServiceLayer = LayerManager.get(floorName).tiledLayer;
			postionLayer = (GraphicsLayer)LayerManager.get(floorName).groupLayer.getLayer(2);
			Log.i("postionLayer="+postionLayer);
		}
	}

	/**
	 * 获取点中数据
	 * 
	 * @param x
	 * @param y
	 * @return 点中的地图元素，导航中返回null
	 */
	public MapElement getOnClickForData(float x, float y) {
		if(NavigateController.isNavigation)
			return null;
		MapElement me = null;
		try {
			Point point = mapView.toMapPoint(x, y);
			// Query failures are printed and the method returns null.
			me = queryController.getElement(this.floorSwitch.getCurrentFloor(), point);
		} catch (jsqlite.Exception e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return me;
	}
	
	/**
	 * 返回最大定位地图
	 */
	public void restResolution(){
		mapView.setResolution(0.379167725002117);
	}


	/**
	 * An inner class, so it can call the outer init and reach mapView and changeListener.
	 */
	public class FloorSwitch {

		private String currentFloor = "F1";
		/**
		 * Modes are only stored and returned here; nothing in this class branches on them.
		 */
		private int currentSwitchFloorMode = AUTO_CHANGE;

		public static final int ONCLICK_CHANGE = 1;
		public static final int AUTO_CHANGE = 2;
		
		
		public FloorSwitch(String defaultFloor){
			currentFloor = defaultFloor;
			// Loads the default floor's layers immediately, so mapView must already be set.
			String path = "file://"+MapConfigInit.getFloorInfo(currentFloor).getRealPath();
			init(path, currentFloor);
		}
		
		// switchMode 1目前为点击切换,2为自动切换
		public String getCurrentFloor() {
			return currentFloor;
		}

		public int getCurrentSwitchFloorMode() {
			return currentSwitchFloorMode;
		}

		public void setCurrentSwitchFloorMode(int currentSwitchFloorMode) {
			this.currentSwitchFloorMode = currentSwitchFloorMode;
		}

		private void changeFloor(String floorName, int switchMode) {
			FloorInfo floorInfo = MapConfigInit.getFloorInfo(floorName);
			// 与当前楼层相同不再进行加载
			if(currentFloor != null && currentFloor.equals(floorInfo.getLabel())){
				return;
			}
			// 更新当前剧情楼层及切换模式即监听
			currentSwitchFloorMode = switchMode;
			currentFloor = floorName;
			change(floorInfo);
		}
			
		private void change(FloorInfo floorInfo) {
			// 地图加载
			if(mapView != null){
				clearMapViewMark();
				String rootPath = "file://"+floorInfo.getRealPath();
				init(rootPath, floorInfo.getLabel());
				// 楼层监听器
				if(changeListener != null)
					changeListener.onMapChange(floorInfo.getLabel());
			}
		}

	}
	 
	 /**
	  * Needs a marker already added by location, since it updates the graphic stored at postionID.
	  */
	 public void setPostionAngle(float angle){
		 	myPosMarkerSymbol.setAngle(angle);
		 	postionLayer.updateGraphic(postionID, myPosMarkerSymbol);
	 }
	
	/**
	 * The id that addGraphic returned in the current postionLayer.
	 */
	int postionID = 0;
	public Point location(float x, float y){
		Point point = LocationHelper.calculateXY(x, y);
		location(point);
		return point;
	}
	
	public Point location(Point point){
		// The first call adds the marker. If postionID is missing from the current layer, for
		// example after a floor switch repointed postionLayer, the layer is cleared and the marker
		// re-added. Otherwise only the marker's geometry moves.
		if(myPositionGraphic == null){
			myPositionGraphic = new Graphic(point, myPosMarkerSymbol);
			postionID =  postionLayer.addGraphic(myPositionGraphic);
		}else{
			if(postionLayer.getGraphic(postionID) == null){
				postionLayer.removeAll();
				myPositionGraphic = new Graphic(point, myPosMarkerSymbol);
				postionID =  postionLayer.addGraphic(myPositionGraphic);
			}else{
				postionLayer.updateGraphic(postionID, point);
			}
		}
		return point;
	}
	
	public NavigateController getNavigateController(Context context,int directionIconID,int startIconID,int stopIconID) throws jsqlite.Exception{
		// Built once with the floor that is current at that time; the location manager is
		// reattached on every call.
		if(navigateController == null){
			navigateController = new NavigateController(context,this,directionIconID, startIconID, stopIconID,this.floorSwitch.getCurrentFloor());
		}
		navigateController.setLocationManager(locationManager);
		return navigateController;
	}
	
	/**
	 * 居中并延时显示消息层
	 * @param point 中心点
	 * @param view 消息层显示内容
	 */
	public void centerTo(final Point point,final View view){
		centerTo(point);
		// The 300+250 delay gives the animated centering 550 ms before the callout appears at the
		// point.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				callout(point, view);		
			}
		}, 300+250);
		
	}
	
	/**
	 * 居中
	 * @param point
	 */
	public void centerTo(Point point){
		mapView.centerAt(point, true);
	}
	
	public void callout(Point point,View linkageText){
		// Hides any earlier callout before showing this one.
		callout.hide();
		callout.show(point,linkageText);
	}
	
	public void releseMapview(){
		myPositionGraphic = null;
		// Cached layers are released while mapView still exists. Setting controller to null at the
		// end makes the next createInstance build a fresh controller.
		LayerManager.releseAll();
		mapView.removeAllViews();
		mapView.removeAllViewsInLayout();
		mapView.removeAll();
		mapView.recycle();
		mapView = null;
		navigateController = null;
		NavigateController.isNavigation = false;
		mHandler = null;
		callout=null;
		// Throws if registerMapView never ran, since locationManager is still null then.
		locationManager.release();
		locationManager=null;
		queryController=null;
		navigateController=null;
		myPosMarkerSymbol=null;
		mResources =null;
		postionLayer = null;
		controller = null;
	}
	/**
	 * 隐藏消息层
	 */
	public void clearMapViewMark(){
		
		// callout is null before registerMapView and after releseMapview, so this only works
		// between them.
		callout.hide();
	}

	
	/************************常量定义*************************/
	
	/**
	 * 导向默认生效比例尺
	 */
	public static final double ROADRESOLUTION = 0.21178252516215407;
	
	/**
	 * 最大比例尺级别
	 */
	public static final double MAXRESOLUTION = 0.409167725002117;
	
	/**
	 * 最小比例尺级别
	 */
	public static final double MINRESOLUTION = 0.0364583862501058;
}
