/*
 * Plans, solves and draws an indoor walking route, then follows the user's position along it.
 * startNavigation builds one leg for a same-floor trip, or two legs split at a middle point for a
 * trip across floors. It hands the legs to a single background thread, which solves each with an
 * ArcGIS RoutingTask and keeps the results keyed by floor label. The thread then posts updateRoute
 * to the Handler, which draws the route line, direction arrows, start and end markers and the step
 * list for one floor. Later location fixes go to onNavigation, and floor switches go to
 * onMapChange, which redraws the stored route for the new floor.
 */
package com.qualerix.map;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.GroupLayer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.SimpleMarkerSymbol;
import com.esri.core.tasks.ags.na.NAFeaturesAsFeature;
import com.esri.core.tasks.ags.na.NAMessage;
import com.esri.core.tasks.ags.na.Route;
import com.esri.core.tasks.ags.na.RoutingDirection;
import com.esri.core.tasks.ags.na.RoutingParameters;
import com.esri.core.tasks.ags.na.RoutingResult;
import com.esri.core.tasks.ags.na.RoutingTask;
import com.esri.core.tasks.ags.na.StopGraphic;
import com.qualerix.location.INavigation;
import com.qualerix.location.LocationHelper;
import com.qualerix.location.LocationManager;
import com.qualerix.location.core.MyLocation;
import com.qualerix.location.model.FloorInfo;
import com.qualerix.location.model.NavigationInfo;
import com.qualerix.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NavigateController implements MapController.IMapViewChangeListener {

    /**
     * One parameter object is shared by every leg; its stops are replaced just before each solve,
     * so legs must be solved one after another.
     */
    private RoutingParameters rp;

    /**
     * Solved legs keyed by the floor label of the leg; updateRoute looks a floor up here, and a
     * floor with no entry draws nothing.
     */
    private ConcurrentMap<String, RoutingResult> routingResults;

    private GraphicsLayer routeLayer;

    private GraphicsLayer naviLineLayer;

    private SimpleLineSymbol routeLineSymbol;

    private SimpleMarkerSymbol stopRedMarker;

    private SimpleLineSymbol directionLineSymbol;

    private Polyline navigationLine;

    /**
     * Every vertex of the drawn route, in step order; drawDirection and drawStartEndPoint index
     * into it, so it must be filled before either runs.
     */
    private ArrayList<Point> points;

    private PictureMarkerSymbol directionMarkerSymbol;

    private PictureMarkerSymbol startMarkerSymbol;

    private PictureMarkerSymbol stopMarkerSymbol;

    /**
     * One stops container reused for every leg; it is emptied before each leg's two stops are
     * added.
     */
    private NAFeaturesAsFeature naferture;

    private List<NavigationInfo> navigations;

    private MapView mapView;

    /**
     * Count of steps in navigationInfos, used as the bound for swicthRouteInfo; it is reset to
     * zero whenever a floor is about to be redrawn.
     */
    private int navigationInfoSize;

    /**
     * Stops of the second leg of a cross-floor trip, from the middle point to the end; the array
     * and navigation1 are reused and overwritten on every new trip.
     */
    private StopGraphic[] twoStopGraphics1 = new StopGraphic[2];

    private NavigationInfo navigation1;

    /**
     * Stops of the leg on the starting floor; reused by every trip, whether same-floor or
     * cross-floor.
     */
    private StopGraphic[] twoStopGraphics2 = new StopGraphic[2];

    private NavigationInfo navigation2;

    private List<NavigationInfo> navigationInfos;

    private Handler handler;

    private INavigation navigationCallBack;

    private NavigationInfo mNavigation;

    private MapController mapController;

    private FloorInfo targetFloorInfo;

    // 路线终点
    Point ePoint;

    private boolean isAuto = false;

    /**
     * Static, so it is shared by all instances; it becomes true only when a route is drawn while a
     * callback is set, and goes false when a trip starts or is closed.
     */
    public static boolean isNavigation = false;

    /**
     * A pool with one worker, so solves queued by successive trips run in order, never at the same
     * time.
     */
    private ExecutorService pool = Executors.newScheduledThreadPool(1);

    /**
     * 构造当前图层导航类
     */
    NavigateController(Context context, MapController mapController, int directionIconID, int startIconID,
            int stopIconID, String name) {
        this.mapController = mapController;
        // Registering here makes every map floor change call onMapChange on this controller.
        this.mapController.setMapChangeListener(this);
        mapView = this.mapController.getMapView();
        createLayer(name);
        // The Handler is bound to the thread that builds the controller, so drawing posted by
        // routeHandler runs on that thread.
        handler = new Handler();
        naferture = new NAFeaturesAsFeature();

        rp = new RoutingParameters();

        routingResults = new ConcurrentHashMap<String, RoutingResult>();

        routeLineSymbol = new SimpleLineSymbol(0xFF4D90F0, 7, SimpleLineSymbol.STYLE.SOLID);

        stopRedMarker = new SimpleMarkerSymbol(Color.RED, 15, SimpleMarkerSymbol.STYLE.CIRCLE);
        directionLineSymbol = new SimpleLineSymbol(Color.RED, 1);
        navigationLine = new Polyline();
        directionMarkerSymbol = new PictureMarkerSymbol(context.getResources().getDrawable(directionIconID));
        startMarkerSymbol = new PictureMarkerSymbol(context.getResources().getDrawable(startIconID));
        // A zero id means no stop icon; the end is then shown only by the red circle.
        if (stopIconID != 0)
            stopMarkerSymbol = new PictureMarkerSymbol(context.getResources().getDrawable(stopIconID));

        points = new ArrayList<Point>();
        navigations = new ArrayList<NavigationInfo>();
        // Cleared on the solving thread while the handler's thread reads the steps.
        navigationInfos = new CopyOnWriteArrayList<NavigationInfo>();
    }

    public NavigationInfo swicthRouteInfo(int index) {
        // Valid indexes run from 0 to navigationInfoSize minus one; with 3 steps, index 2 returns
        // the last step and index 3 returns null.
        if (index >= 0 && index < navigationInfoSize)
            return navigationInfos.get(index);
        return null;
    }

    public boolean isSwicthRouteInfo() {
        // True once at least one step besides depart and U-turn steps has been collected for the
        // floor being shown.
        if (navigationInfoSize >= 1)
            return true;
        return false;
    }

    private void createLayer(String name) {
        // The floor's group layer must hold two GraphicsLayers: index 0 takes the route, arrows
        // and markers, and index 1 takes the guide line from the user to the end.
        GroupLayer layer = LayerManager.get(name).groupLayer;
        routeLayer = (GraphicsLayer) layer.getLayer(0);
        naviLineLayer = (GraphicsLayer) layer.getLayer(1);
    }

    void setLocationManager(LocationManager locationManager) {
        locationManager.setNavigateController(this);
    }

    /**
     * @param navigationInfo 开始导航根据提供的navigationInfo
     */
    public synchronized void startNavigation(NavigationInfo navigationInfo) {
        // Old guide line, solved legs and layers are cleared before the new legs are built, so
        // nothing from the previous trip is drawn again.
        navigationLine.closeAllPaths();
        navigationLine.setEmpty();
        routingResults.clear();
        naviLineLayer.removeAll();
        LayerManager.removeAll();
        isNavigation = false;
        mNavigation = navigationInfo;
        navigations.clear();
        Log.i("" + mNavigation.isAcrossFloor());
        // For a cross-floor trip the start floor leg ends at centerPoint, and the second leg runs
        // from centerPoint to endPoint on endFloor.
        if (mNavigation.isAcrossFloor()) {
            acrossFloorNavigation(mNavigation.startPoint, mNavigation.centerPoint, mNavigation.endPoint,
                    navigationInfo.endFloor, navigationInfo.startFloor);
        } else {
            floorNavigation(mNavigation.startPoint, mNavigation.endPoint, mNavigation.startFloor);
        }
        createRoute(navigations);
    }

    /**
     * 跨楼层导航
     */
    private void acrossFloorNavigation(Point sPoint, Point mPoint, Point ePoint, String targetFloor, String curFloor) {
        // 目标楼层信息
        targetFloorInfo = MapConfigInit.getFloorInfo(targetFloor);
        // The start floor leg is added first, so navigations.get(0) is the start floor and is the
        // one drawn first after solving.
        floorNavigation(sPoint, mPoint, curFloor);
        twoStopGraphics1[0] = new StopGraphic(mPoint);
        twoStopGraphics1[1] = new StopGraphic(ePoint);
        if (navigation1 == null)
            navigation1 = new NavigationInfo();
        navigation1.stopGraphics = twoStopGraphics1;
        navigation1.url = targetFloorInfo.getRwurl();
        navigation1.startFloor = targetFloorInfo.getLabel();
        navigations.add(navigation1);
    }

    /**
     * 单层导航
     */
    private void floorNavigation(Point sPoint, Point ePoint, String curFloor) {
        // The floor label read here becomes the key under which this leg's result is stored.
        FloorInfo floorInfo = MapConfigInit.getFloorInfo(curFloor);
        twoStopGraphics2[0] = new StopGraphic(sPoint);
        twoStopGraphics2[1] = new StopGraphic(ePoint);
        if (navigation2 == null)
            navigation2 = new NavigationInfo();
        navigation2.stopGraphics = twoStopGraphics2;
        navigation2.url = floorInfo.getRwurl();
        navigation2.startFloor = floorInfo.getLabel();
        navigations.add(navigation2);
    }

    /**
     * @param navigations 借助网络服务创建路线
     */
    private void createRoute(final List<NavigationInfo> navigations) {
        routingResults.clear();
        // A leg whose solve throws gets no entry in routingResults, but the loop still goes on to
        // the other legs. The solve holds the lock of startNavigation, so a new navigation waits
        // for it instead of changing the legs and stops while they are read.
        pool.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (NavigateController.this) {
                    Log.i("" + navigations.size());
                    for (NavigationInfo temp : navigations) {
                        naferture.clearFeatures();
                        naferture.addFeatures(temp.stopGraphics);
                        rp.setStops(naferture);
                        Log.i("navigation url=" + temp.url);
                        RoutingTask routingTask = new RoutingTask(temp.url, null);
                        RoutingResult result = null;
                        try {
                            result = routingTask.solve(rp);
                            // If two legs carry the same floor label, the later result replaces
                            // the earlier one.
                            routingResults.put(temp.startFloor, result);
                        } catch (Exception e) {
                            if (navigationCallBack != null) {
                                navigationCallBack.onNaviError();
                            }
                        }
                    }
                    // Only the first leg's floor is drawn now; the other leg is drawn when
                    // onMapChange reports a layer whose name matches its label.
                    routeHandler(navigations.get(0).startFloor);
                }
            }
        });
    }

    private void routeHandler(final String floor) {
        // Cleared before posting, so the step list is rebuilt by collectRoutingPolyline for the
        // floor being drawn, and stays empty for a floor with no route.
        navigationInfos.clear();
        navigationInfoSize = 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateRoute(floor);
            }

        });
    }

    private void updateRoute(String floor) {
        // 更新路线
        int size = routingResults.size();
        Log.i("route size=" + size);
        // Returns without drawing when nothing has been solved, the floor name is empty, this
        // floor has no result, or the result has no route.
        if (size > 0 && !TextUtils.isEmpty(floor)) {
            RoutingResult result = routingResults.get(floor);
            if (result == null) {
                return;
            }
            List<NAMessage> messages = result.getMessages();
            for (Iterator<?> iterator = messages.iterator(); iterator.hasNext();) {
                NAMessage message = (NAMessage) iterator.next();
                Log.i(message.getDescription());
            }
            List<Route> routes = result.getRoutes();
            if (routes.size() <= 0) {
                return;
            }
            // Only the first route of the result is drawn and turned into steps.
            Route route = routes.get(0);

            Geometry geometry = route.getRoute().getGeometry();

            Graphic g = new Graphic(geometry, routeLineSymbol);

            routeLayer.addGraphic(g);
            List<RoutingDirection> directions = route.getRoutingDirections();

            points.clear();
            // Fills points and the step list together, so drawing and step callbacks come from the
            // same directions.
            collectRoutingPolyline(directions);

            int pointCount = points.size();
            // 导航方向
            drawDirection(pointCount);
            // 起点、终点
            drawStartEndPoint(pointCount);
            // 直接给定比例
            mapView.setResolution(MapController.ROADRESOLUTION);
            // Without a callback the route is still drawn, but isNavigation stays false and no
            // first step is reported.
            if (navigationCallBack != null) {
                isNavigation = true;
                navigationCallBack.startNavigation(navigationInfos.get(0));
            }
        }
    }

    /**
     * @param directions 包含导航提示信息、分段路径
     */
    private void collectRoutingPolyline(List<RoutingDirection> directions) {
        for (Iterator<?> iterator = directions.iterator(); iterator.hasNext();) {
            RoutingDirection direction = (RoutingDirection) iterator.next();
            String maneuver = direction.getManeuver().name();
            Polyline polyline = (Polyline) direction.getGeometry();
            int pointCount = polyline.getPointCount();
            // Every vertex is appended before the skip below, so depart and U-turn segments are
            // still drawn even though they give no step.
            for (int i = 0; i < pointCount; i++) {
                points.add(polyline.getPoint(i));
            }
            // 去掉起始点和掉头点
            if ("U_TURN".equals(maneuver) || "DEPART".equals(maneuver)) {
                continue;
            }
            NavigationInfo navigation = new NavigationInfo();
            navigation.setText(direction.getText());
            // The length is scaled by 1000 and truncated; a length of 0.0125 gives a routeLength
            // of 12.
            navigation.routeLength = (int) (direction.getLength() * 1000);
            navigation.maneuver = maneuver;
            // A step's end is the last vertex of its own segment; onNavigation reports the step
            // once the user comes within 5 of this point.
            navigation.endPoint = polyline.getPoint(pointCount - 1);
            navigationInfos.add(navigation);
            Log.i("" + navigation.getText());
            Log.i("" + navigation.routeLength);
            Log.i("" + navigation.maneuver);
            Log.i("" + pointCount);
            Log.i(navigation.endPoint.getX() + "  " + navigation.endPoint.getY());
        }
        // 保存导航信息
        navigationInfoSize = navigationInfos.size();
    }

    private void addNavigationLine(Point sPoint, Point ePoint) {
        // Emptying the one polyline and its layer first keeps a single guide line on screen,
        // replaced on each call.
        navigationLine.setEmpty();
        naviLineLayer.removeAll();
        navigationLine.startPath(sPoint);
        navigationLine.lineTo(ePoint);
        Graphic g = new Graphic(navigationLine, directionLineSymbol);
        naviLineLayer.addGraphic(g);
    }

    private void drawStartEndPoint(int pointCount) {
        Point sPoint = points.get(0);
        // The last route vertex is kept in ePoint so later location fixes can draw the guide line
        // to it.
        ePoint = points.get(pointCount - 1);
        Graphic g = new Graphic(ePoint, stopRedMarker);
        routeLayer.addGraphic(g);

        g = new Graphic(sPoint, startMarkerSymbol);
        routeLayer.addGraphic(g);
        // When a stop icon exists it is added after the red circle and so sits on top of it at the
        // end point.
        if (stopMarkerSymbol != null) {
            g = new Graphic(ePoint, stopMarkerSymbol);
            routeLayer.addGraphic(g);
        }
        addNavigationLine(sPoint, ePoint);
    }

    /**
     * 在路线各点绘制方向箭头，返回第一个非零角度
     */
    private double drawDirection(int pointCount) {
        double mangle = 0;
        boolean isFirst = true;
        // Each arrow follows the segment from one vertex to the next on screen; with 3 vertices
        // the loop makes 2 arrows, at vertices 0 and 1, and none at the end.
        for (int i = 0; i < pointCount - 1; i++) {
            Point cPoint = points.get(i);
            Point ncPoint = points.get(i + 1);
            Point m2Start = mapView.toScreenPoint(cPoint);
            Point m2End = mapView.toScreenPoint(ncPoint);
            double angle = LocationHelper.calDirection(m2Start, m2End);
            // A result of -1 from calDirection means no arrow is drawn for that vertex; the first
            // non-zero angle becomes the return value.
            if (angle != -1) {
                if (angle != 0 && isFirst) {
                    mangle = angle;
                    isFirst = false;
                }
                directionMarkerSymbol.setAngle((float) angle);
                Graphic g = new Graphic(points.get(i), directionMarkerSymbol);
                routeLayer.addGraphic(g);
            }
        }
        return mangle;
    }

    /**
     * 图层切换
     */
    @Override
    public void onMapChange(String name) {
        Log.i("change=" + name);
        // Only the guide line is cleared; the new floor's layers are fetched and its stored route
        // is redrawn under the new layer name.
        navigationLine.closeAllPaths();
        naviLineLayer.removeAll();
        if (mNavigation != null)
            mNavigation.clearFloor();
        createLayer(name);
        routeHandler(name);
    }

    public void setNavigationCallBack(INavigation navigationCallBack) {
        this.navigationCallBack = navigationCallBack;
    }

    /**
     * @param myLocation 当前定位
     */
    public void onNavigation(MyLocation myLocation) {
        // The fix is converted to map coordinates, marked and centred on, before any distance
        // checks run.
        Point point = LocationHelper.calculateXY(myLocation.getX(), myLocation.getY());
        mapController.location(point);
        mapController.centerTo(point);
        if (mNavigation != null && mNavigation.endPoint != null) {
            // The distance is truncated to an int before the test, so 10.9 becomes 10 and ends the
            // trip.
            int db = (int) LocationHelper.getDistance(point, mNavigation.endPoint);
            Log.i("==========db=========" + db);
            if (db <= 10) {
                closeNavigation(true);
                mNavigation.setEnableAcrossFloor(false);
                return;
            }
            // Steps are checked in list order and only the first one within 5 is reported, so one
            // fix gives at most one step callback.
            for (NavigationInfo temp : navigationInfos) {
                double db2 = LocationHelper.getDistance(point, temp.endPoint);
                if (db2 <= 5) {
                    navigationCallBack.onNavigation(temp);
                    break;
                }
            }
            // No guide line until the route is drawn and its end known.
            if (ePoint != null)
                addNavigationLine(point, ePoint);
        }
    }

    public boolean isNaviAuto() {
        return isAuto;
    }

    public void closeNavigation(boolean isAuto) {
        // Stores whether the trip ended on arrival (true from onNavigation) or was closed by the
        // caller, and isNaviAuto reads it back.
        this.isAuto = isAuto;
        if (navigationCallBack != null) {
            navigationCallBack.finishNavigation(isAuto);
        }
        navigationLine.closeAllPaths();
        navigationLine.setEmpty();
        routingResults.clear();
        naviLineLayer.removeAll();
        mNavigation.clearFloor();
        isNavigation = false;
    }

    private void closeNavigation() {
        navigationLine.closeAllPaths();
        navigationLine.setEmpty();
        routingResults.clear();
        naviLineLayer.removeAll();
    }

}
