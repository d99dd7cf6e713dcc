/*
 * Runs the map screen. onCreate sets up the map engine on a folder under external storage, builds
 * the MapView with its overlays and a floating balloon, and registers this activity as the
 * listener of every panel view. The main bar and the panels take turns on screen: openPanel hides
 * the bar and shows one panel, and backToMap hides a panel and brings the bar back. Place results
 * become markers in poiOverlay, and a route result replaces routeOverlay and fills the step list.
 * While pickTarget is set, a tap on the map sends a start or end point back to the route panel.
 */
package net.tordavan.map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.tordavan.map.api.MapUtils;
import net.tordavan.map.model.Place;
import net.tordavan.map.model.Route;
import net.tordavan.map.model.RouteStep;
import net.tordavan.map.overlay.ItemOverlay;
import net.tordavan.map.overlay.LocationOverlay;
import net.tordavan.map.overlay.PickListener;
import net.tordavan.map.overlay.PlaceMarker;
import net.tordavan.map.overlay.PositionListener;
import net.tordavan.map.overlay.RouteOverlay;
import net.tordavan.map.overlay.SelectListener;
import net.tordavan.map.overlay.SelectOverlay;
import net.tordavan.map.overlay.TapPickOverlay;
import net.tordavan.map.view.BallonView;
import net.tordavan.map.view.BallonViewListener;
import net.tordavan.map.view.CityView;
import net.tordavan.map.view.MainView;
import net.tordavan.map.view.MainViewListener;
import net.tordavan.map.view.NavCallback;
import net.tordavan.map.view.NavItemListener;
import net.tordavan.map.view.NavListView;
import net.tordavan.map.view.PoiDetailView;
import net.tordavan.map.view.PoiEditListener;
import net.tordavan.map.view.PoiListListener;
import net.tordavan.map.view.PoiListView;
import net.tordavan.map.view.SearchNavListener;
import net.tordavan.map.view.SearchNavView;
import net.tordavan.map.view.SearchSurroundListener;
import net.tordavan.map.view.SearchSurroundView;
import net.tordavan.map.view.SearchView;
import net.tordavan.map.view.SearchViewActionListener;
import net.tordavan.mapengine.MapEngine;
import net.tordavan.mapkit.IconProvider;
import net.tordavan.mapkit.IconType;
import net.tordavan.mapkit.geometry.Point2;
import net.tordavan.mapkit.util.GeoPoint;
import net.tordavan.mapkit.views.MapView;
import net.tordavan.mapkit.views.overlay.OverlayStyle;

/**
 * 地图主界面：地图、覆盖层、各个面板和它们的回调。
 */
public class MainActivity extends BaseActivity implements MainViewListener,
        SearchViewActionListener, PoiListListener, PoiEditListener, SearchSurroundListener,
        SearchNavListener, NavItemListener, NavCallback, BallonViewListener, PositionListener,
        PickListener, SelectListener {

    /**
     * These fields are package-visible, unlike the panels below. They are created in onCreate and
     * stay null when onCreate returns early, which is why onResume and onPause test mapView first.
     */
    MapView mapView;
    MainView mainView;
    CityView cityView;
    BallonView ballonView;
    ItemOverlay poiOverlay;
    /**
     * Null until the first route result arrives; each later result removes the previous overlay
     * before adding its own.
     */
    RouteOverlay routeOverlay;
    /**
     * Exists exactly when mapView does, so the mapView null checks in the lifecycle methods also
     * guard this field.
     */
    LocationOverlay locationTracker;

    private SearchView searchView;
    private PoiListView poiListView;
    private PoiDetailView poiDetailView;
    private SearchSurroundView surroundView;
    private SearchNavView searchNavView;
    private NavListView navListView;
    private TapPickOverlay tapPickOverlay;
    private IconProvider iconProvider;
    /**
     * Besides handling marker taps, showPlace calls it directly to open the balloon over a marker
     * it has just placed.
     */
    private BalloonMarkerListener markerListener;

    /** 地图选点的目标：0 无，1 起点，2 终点。 */
    private int pickTarget = 0;

    /** 显示新版本对话框，确认后下载。 */
    static void showUpdateDialog(MainActivity activity, String versionName, String releaseNote,
            String upgradePath, boolean force) {
        // force changes only the negative button's label and its listener, and it is also handed
        // to the download confirmation.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("发现新版本 v" + versionName);
        builder.setMessage(releaseNote);
        builder.setPositiveButton("下载",
                new ConfirmDialogListener(activity, versionName, upgradePath, force));
        // A forced update closes the screen when it is turned down.
        builder.setNegativeButton(force ? "退出" : "以后再说",
                new ExitDialogListener(activity, force));
        // The back key and taps outside the dialog do not close it, so one of the two buttons
        // always decides.
        builder.setCancelable(false);
        builder.create().show();
    }

    /** 下载确认过的安装包；finishOnCancel 为真时取消下载会关闭界面。 */
    static void downloadUpdate(MainActivity activity, String apkUrl, boolean finishOnCancel) {
        // AsyncTask.execute uses the default serial executor, so this download queues behind any
        // other serial task of the app.
        new ApkDownloadTask(activity, apkUrl, finishOnCancel).execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the app is not ready, no content view or map is created. mapView stays null, which
        // onResume and onPause tolerate.
        if (!app.ready) {
            return;
        }
        // The engine reads the data folder that WelcomeActivity prepared.
        String sdroot = MapUtils.getSdcardPath();
        // The data folder is sdroot plus "/TordavanMap/", with config file map.cfg. For example, a
        // root of "/sdcard" gives "/sdcard/TordavanMap/". This happens before the MapView is
        // constructed below.
        MapEngine.init(sdroot, sdroot + "/TordavanMap/", "map.cfg");

        setContentView(R.layout.main);
        // One provider is shared by the POI, location and route overlays and by every PlaceMarker,
        // so it must exist before any of them.
        iconProvider = new MapIconProvider(this);

        mapView = new MapView(this);
        ((ViewGroup) findViewById(R.id.map_container)).addView(mapView);

        OverlayStyle style = new OverlayStyle();
        // Starts with no items; showPlace and markPlaces later replace the whole list.
        poiOverlay = new ItemOverlay(new ArrayList(), style, iconProvider);
        markerListener = new BalloonMarkerListener(this, (byte) 0);
        poiOverlay.setOnItemTapListener(markerListener);
        locationTracker = new LocationOverlay(this, mapView, iconProvider);
        locationTracker.setListener(this);
        tapPickOverlay = new TapPickOverlay(this, this);
        // Off until startPick enables it; onPick disables it again after one tap.
        tapPickOverlay.setEnabled(false);
        // Overlay order is SelectOverlay, poiOverlay, locationTracker, tapPickOverlay.
        // onRouteResult later inserts its overlay at index 1, between SelectOverlay and
        // poiOverlay.
        mapView.getOverlays().add(new SelectOverlay(this, this));
        mapView.getOverlays().add(poiOverlay);
        mapView.getOverlays().add(locationTracker);
        mapView.getOverlays().add(tapPickOverlay);

        ballonView = new BallonView(this);
        ballonView.setVisibility(View.GONE);
        ballonView.setOnBallonViewActionListener(this);
        // The balloon is a hidden child of the map, anchored at GeoPoint(0, 0). onNavItemSelected
        // and onSelect move it by editing this LayoutParams point in place and then requesting
        // layout.
        mapView.addView(ballonView, new MapView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                new GeoPoint(0, 0), 0));

        mainView = (MainView) findViewById(R.id.main_view);
        mainView.initViews();
        mainView.setOnMainViewActionListener(this);
        searchView = (SearchView) findViewById(R.id.search_view);
        searchView.initViews();
        searchView.setOnSearchViewActionListener(this);
        poiListView = (PoiListView) findViewById(R.id.poi_list_view);
        poiListView.initView();
        poiListView.setOnPoiListViewActionListener(this);
        poiDetailView = (PoiDetailView) findViewById(R.id.poi_detail_view);
        poiDetailView.initView();
        poiDetailView.setListener(this);
        surroundView = (SearchSurroundView) findViewById(R.id.search_surround_view);
        surroundView.initView();
        surroundView.setOnSearchSurroundViewActionListener(this);
        searchNavView = (SearchNavView) findViewById(R.id.search_nav_view);
        searchNavView.initView();
        searchNavView.setOnSearchNavViewActionListener(this);
        navListView = (NavListView) findViewById(R.id.nav_list_view);
        navListView.initViews();
        navListView.setOnNavListViewActionListener(this);
        cityView = (CityView) findViewById(R.id.city_view);
        cityView.initViews();
        cityView.setOnCityViewActionListener(this);
        // Both list buttons stay hidden until a search result or a route exists.
        mainView.setPoiListButtonVisiable(false);
        mainView.setNavListButtonVisiable(false);

        // Posted runnables run after onCreate returns, in the order they were posted, so the
        // location is restored before the main refresh.
        mapView.post(new RestoreLocationRunnable(this));
        // Runs once the bar is on screen, so the download tip has its anchor.
        mapView.post(new MainRefreshRunnable(this));
        // The device check is skipped once app.deviceChecked is true.
        if (!app.deviceChecked) {
            // It waits for the network, so it runs on the pool, not before every other task.
            new DeviceCheckTask(this, (byte) 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // Passes false here; the settings menu starts the same check with true.
        new VersionCheckTask(this, false).execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
            // Location updates run only while the screen is in the foreground.
            locationTracker.enableMyLocation();
        }
    }

    @Override
    protected void onPause() {
        if (mapView != null) {
            // Pause tears down in the reverse order of resume: location updates stop before the
            // map pauses, and both happen before super.onPause.
            locationTracker.disableMyLocation();
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so Back only ever asks. Leaving happens only
        // through ExitAppListener; "取消" uses ExitDialogListener with force false.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("退出");
        builder.setMessage("确定要退出地图吗？");
        builder.setPositiveButton("退出", new ExitAppListener(this));
        builder.setNegativeButton("取消", new ExitDialogListener(this, false));
        builder.create().show();
    }

    /** 地图中心点。 */
    private Point2 mapCenter() {
        // Converts the view's pixel centre to map coordinates; for example, a 1080×1920 view asks
        // for pixel (540, 960). Before layout the size is zero, so the result is the point at
        // pixel (0, 0).
        return mapView.getProjection().fromPixels(mapView.getWidth() / 2f,
                mapView.getHeight() / 2f);
    }

    /** 在地图上标出一个地点并在它上方打开气泡。 */
    private void showPlace(Place place) {
        // Shows one place: the marker replaces every other marker on the map.
        PlaceMarker marker = new PlaceMarker(place,
                iconProvider.getDrawable(IconType.marker_blue_default));
        List items = new ArrayList();
        items.add(marker);
        poiOverlay.setItems(items);
        // populate must follow setItems so the overlay picks up the new list.
        poiOverlay.populate();
        // Simulates a tap on the new marker, so the balloon opens through the same path a user tap
        // takes.
        markerListener.onItemTap(marker);
    }

    /** 在地图上标出一组地点。 */
    private void markPlaces(List<Place> places) {
        // Replaces all markers with one per place. An empty list would clear the map, but the
        // callers only pass non-empty lists.
        List items = new ArrayList();
        for (Place place : places) {
            items.add(new PlaceMarker(place,
                    iconProvider.getDrawable(IconType.marker_blue_default)));
        }
        poiOverlay.setItems(items);
        poiOverlay.populate();
        // Forces a redraw so the new markers appear without waiting for the next map movement.
        mapView.invalidate();
    }

    /** 关闭一个面板，回到地图。 */
    private void backToMap(View panel) {
        panel.setVisibility(View.GONE);
        // Closes the soft keyboard, which a panel's text field may have left open over the map.
        hideKeyboard();
        mainView.show();
    }

    /** 打开一个面板。 */
    private void openPanel(View panel) {
        mainView.hide();
        panel.setVisibility(View.VISIBLE);
    }

    // ----- MainViewListener -----

    @Override
    public void onSearchClicked() {
        mainView.hide();
        // Search uses the view's own show() rather than openPanel, unlike the list panels.
        searchView.show();
    }

    @Override
    public void onNavigateClicked() {
        mainView.hide();
        // The route panel receives the current map centre.
        searchNavView.showAt(mapCenter());
    }

    @Override
    public void onPoiListClicked() {
        openPanel(poiListView);
    }

    @Override
    public void onNavListClicked() {
        openPanel(navListView);
    }

    @Override
    public void onLocateClicked() {
        // With no location fix yet, a "未定位" toast is shown and nothing else happens.
        if (locationTracker.getLastLocation() == null) {
            Toast.makeText(this, "未定位", Toast.LENGTH_SHORT).show();
            return;
        }
        // run() is called directly, so the runnable executes synchronously on the UI thread rather
        // than being posted.
        new SaveLocationRunnable(this).run();
    }

    @Override
    public void onCityClicked() {
        mainView.hide();
        cityView.show();
        // Both the city and offline entries open the same cityView; the click on a tab picks which
        // page is showing, here the list tab.
        findViewById(R.id.tab_list).performClick();
    }

    @Override
    public void onDownloadClicked() {
        mainView.hide();
        cityView.show();
        findViewById(R.id.tab_offline).performClick();
    }

    @Override
    public void onSettingsClicked() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("设置");
        builder.setItems(new String[] {"关于", "检查更新"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 opens the About screen; any other item, here only "检查更新", runs the
                // version check with true.
                if (which == 0) {
                    startActivity(new Intent(MainActivity.this, AboutActivity.class));
                } else {
                    new VersionCheckTask(MainActivity.this, true).execute();
                }
            }
        });
        builder.create().show();
    }

    // ----- SearchViewActionListener -----

    @Override
    public void onSuggestions(String keyword, List<Place> pois) {
        // A null or empty suggestion list leaves the previous list data in place.
        if (pois != null && !pois.isEmpty()) {
            poiListView.setData(keyword, pois);
        }
    }

    @Override
    public void onShowResults() {
        // The bar stays hidden: the result list takes the search panel's place.
        searchView.setVisibility(View.GONE);
        hideKeyboard();
        // Makes the list reachable from the main bar once results are shown.
        mainView.setPoiListButtonVisiable(true);
        poiListView.show();
    }

    @Override
    public void onPoiSelected(Place poi, int index) {
        backToMap(searchView);
        showPlace(poi);
    }

    @Override
    public void onBackClicked() {
        // hide() runs first, then backToMap also sets the view to GONE and restores the bar.
        searchView.hide();
        backToMap(searchView);
    }

    @Override
    public void onSearchFocused() {
        hideKeyboard();
    }

    @Override
    public void onSearchStarted() {
        showProgressDialog();
    }

    @Override
    public void onSearchEnded() {
        dismissProgressDialog();
    }

    // ----- PoiListListener -----

    @Override
    public void onPoiClicked(Place poi, int position) {
        backToMap(poiListView);
        showPlace(poi);
    }

    @Override
    public void onResultsLoaded(List<Place> results) {
        // The button is shown only for a non-null, non-empty result list.
        mainView.setPoiListButtonVisiable(results != null && !results.isEmpty());
    }

    @Override
    public void onSearchStart() {
        showProgressDialog();
    }

    @Override
    public void onSearchFinish() {
        dismissProgressDialog();
    }

    @Override
    public void onListClosed() {
        backToMap(poiListView);
    }

    // ----- PoiEditListener -----

    @Override
    public void onStartClicked(Place poi) {
        poiDetailView.hide();
        // The place becomes the start and the end is left empty. The map centre goes along, as in
        // every setRoute call.
        searchNavView.setRoute(poi.getName(), poi.getPoint(), null, null, mapCenter());
    }

    @Override
    public void onEndClicked(Place poi) {
        poiDetailView.hide();
        searchNavView.setRoute(null, null, poi.getName(), poi.getPoint(), mapCenter());
    }

    @Override
    public void onDetailClicked(Place poi) {
        poiDetailView.hide();
        surroundView.showAround(poi.getPoint(), poi.getName());
    }

    @Override
    public void onCloseClicked() {
        backToMap(poiDetailView);
    }

    // ----- BallonViewListener -----

    @Override
    public void onFirstButtonClicked(BallonView ballon) {
        // The tag is the Place that the marker listener attached to the balloon.
        Place place = (Place) ballon.getTag();
        mainView.hide();
        // The route starts at the last known fix, labelled "我的位置", when one exists; otherwise only
        // the destination is filled in.
        if (app.location != null) {
            searchNavView.setRoute("我的位置", app.location, place.getName(), place.getPoint(),
                    mapCenter());
        } else {
            searchNavView.setRoute(null, null, place.getName(), place.getPoint(), mapCenter());
        }
    }

    @Override
    public void onContentClicked() {
        ballonView.setVisibility(View.GONE);
        // Step and map-point balloons carry a null tag, so clicking their content only hides them
        // and opens no detail panel.
        if (ballonView.getTag() instanceof Place) {
            poiDetailView.setPoi((Place) ballonView.getTag());
            openPanel(poiDetailView);
        }
    }

    @Override
    public void onSecondButtonClicked(BallonView ballon) {
        Place place = (Place) ballon.getTag();
        mainView.hide();
        surroundView.showAround(place.getPoint(), place.getName());
    }

    // ----- SearchSurroundListener -----

    @Override
    public void onSearchResults(String keyword, List<Place> pois, Point2 searchCenter) {
        // Non-empty results are marked on the map, listed with their search centre, and make the
        // list button visible.
        if (pois != null && !pois.isEmpty()) {
            markPlaces(pois);
            poiListView.setData(keyword, searchCenter, pois);
            mainView.setPoiListButtonVisiable(true);
        }
    }

    @Override
    public void onSurroundLoaded() {
        backToMap(surroundView);
    }

    @Override
    public void onSurroundCleared() {
        hideKeyboard();
    }

    @Override
    public void onSurroundPoiSelected(Place poi, int index) {
        backToMap(surroundView);
        showPlace(poi);
    }

    @Override
    public void onLoadingStarted() {
        showProgressDialog();
    }

    @Override
    public void onLoadingFinished() {
        dismissProgressDialog();
    }

    // ----- SearchNavListener -----

    @Override
    public void onRouteQueryStart() {
        showProgressDialog();
    }

    @Override
    public void onRouteQueryEnd() {
        dismissProgressDialog();
    }

    @Override
    public void onRouteResult(Route route) {
        // Only one route is on the map at a time; the previous overlay is removed before the new
        // one is added.
        if (routeOverlay != null) {
            mapView.getOverlays().remove(routeOverlay);
        }
        routeOverlay = new RouteOverlay(route, new OverlayStyle(), iconProvider);
        routeOverlay.setOnItemTapListener(new RouteMarkerListener(this, (byte) 0));
        // Index 1 puts the route right after SelectOverlay and ahead of poiOverlay in the overlay
        // list.
        mapView.getOverlays().add(1, routeOverlay);
        navListView.setRoute(route);
        mainView.setNavListButtonVisiable(true);
        searchNavView.hide();
        openPanel(navListView);
        // The origin is converted with getX then getY, the same order onNavItemSelected and
        // onSelect use.
        mapView.getController().animateTo(new GeoPoint(route.getOrigin().getPoint().getX(),
                route.getOrigin().getPoint().getY()));
    }

    @Override
    public void onSearchNavClosed() {
        backToMap(searchNavView);
    }

    @Override
    public void onSearchResultsShown() {
        hideKeyboard();
    }

    @Override
    public void onSuggestionListTouched() {
        hideKeyboard();
    }

    @Override
    public void pickStartPoint() {
        startPick(1);
    }

    @Override
    public void pickEndPoint() {
        startPick(2);
    }

    /**
     * target 1 means start and 2 means end, matching pickTarget. The route panel is hidden so the
     * map can receive the tap.
     */
    private void startPick(int target) {
        pickTarget = target;
        tapPickOverlay.setEnabled(true);
        searchNavView.hide();
        hideKeyboard();
        Toast.makeText(this, target == 1 ? "请在地图上点击起点" : "请在地图上点击终点",
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPick(Point2 point) {
        // setStart and setEnd take the longitude first.
        if (pickTarget == 1) {
            searchNavView.setStart(point.getY(), point.getX());
        } else if (pickTarget == 2) {
            searchNavView.setEnd(point.getY(), point.getX());
        }
        // Resetting the target and turning the overlay off makes each pick a single tap; with
        // pickTarget 0 neither point is set, but the panel still returns.
        pickTarget = 0;
        tapPickOverlay.setEnabled(false);
        searchNavView.show();
    }

    // ----- NavItemListener -----

    @Override
    public void onNavItemSelected(RouteStep step) {
        // A step without points has nowhere to show.
        if (step.getPoint() == null) {
            return;
        }
        backToMap(navListView);
        // The balloon is moved to the step by editing the shared LayoutParams point in place.
        // requestLayout then repositions it.
        GeoPoint point = new GeoPoint(step.getPoint().getX(), step.getPoint().getY());
        MapView.LayoutParams lp = (MapView.LayoutParams) ballonView.getLayoutParams();
        lp.point.setLatitudeE6(point.getLatitudeE6());
        lp.point.setLongitudeE6(point.getLongitudeE6());
        lp.offsetY = 0;
        ballonView.setBallon(step.getTextInfo());
        // A null tag makes onContentClicked skip the detail panel for this balloon.
        ballonView.setTag(null);
        ballonView.setVisibility(View.VISIBLE);
        mapView.requestLayout();
        // The map animates to the step after the balloon has been placed there.
        mapView.getController().animateTo(point);
    }

    @Override
    public void onNavListClosed() {
        backToMap(navListView);
    }

    // ----- NavCallback -----

    @Override
    public void onPointSelected(Point2 point) {
        backToMap(cityView);
        // setCenter jumps straight to the chosen city point, without the animation that route and
        // step views use.
        mapView.getController().setCenter(new GeoPoint(point.getX(), point.getY()));
    }

    @Override
    public void onNavStarted() {
        backToMap(cityView);
    }

    @Override
    public void onNavStopped() {
        hideKeyboard();
    }

    // ----- PositionListener, SelectListener -----

    @Override
    public void onLocation(GeoPoint position) {
        // The latest fix is kept on the app object; onFirstButtonClicked reads it as the route
        // start.
        app.location = position;
    }

    @Override
    public void onSelect(Point2 point) {
        GeoPoint gp = new GeoPoint(point.getX(), point.getY());
        MapView.LayoutParams lp = (MapView.LayoutParams) ballonView.getLayoutParams();
        // The balloon is placed the same way as in onNavItemSelected, with placeholder text and no
        // Place tag.
        lp.point.setLatitudeE6(gp.getLatitudeE6());
        lp.point.setLongitudeE6(gp.getLongitudeE6());
        lp.offsetY = 0;
        ballonView.setBallon("地图上的点");
        ballonView.setTag(null);
        ballonView.setVisibility(View.VISIBLE);
        mapView.requestLayout();
        // The task receives the longitude in E6 units first, then the latitude.
        new ReverseGeocodeTask(this, gp.getLongitudeE6(), gp.getLatitudeE6()).execute();
    }
}
