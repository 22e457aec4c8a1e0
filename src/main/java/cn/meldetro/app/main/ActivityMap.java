/*
 * Shows contact cards that carry a position as clustered markers on an AMap map, with a custom
 * info window that opens the card, or a list of cards, when tapped. onCreate prepares the map, and
 * setUpMap builds one MarkerOptions per qualifying card. Once the map has loaded, the camera fits
 * all points and resetMarks groups the markers visible on screen; it runs again whenever the zoom
 * level changes or a detail screen returns RESULT_OK. Each rebuild is posted to timeHandler rather
 * than run inline. mAllid is filled while an info window is built, and it decides what a later tap
 * on that window opens.
 */
package cn.meldetro.app.main;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.carddetail.ActivityCardDetail;
import cn.meldetro.app.main.widget.MyMarkerCluster;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.framework.utils.AppUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录地图显示
 */
public class ActivityMap extends MCBaseActivity
        implements AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener,
                   AMap.OnMapLoadedListener, AMap.OnMapClickListener, View.OnClickListener,
                   AMap.InfoWindowAdapter, AMap.OnCameraChangeListener, AMap.OnMapTouchListener,AMapLocationListener, LocationSource
{

    /**
     * Its life-cycle calls are forwarded from the matching activity callbacks below (onCreate,
     * onResume, onPause, onSaveInstanceState, onDestroy), as the map SDK requires.
     */
    MapView  mMapView  = null;

    private AMap          aMap;
    /**
     * addMarkers appends to this list without clearing it; onMapLoaded reads it to fit the camera
     * around every point.
     */
    private List<LatLng>  latLngs                 = new ArrayList<LatLng>();         //所有添加marker的点的经纬度
    /**
     * One entry per card from getCardsHavePos, with the card's cid as title and coname as snippet;
     * nothing is drawn from it until resetMarks runs.
     */
    private ArrayList<MarkerOptions> markerOptionsList = new ArrayList<MarkerOptions>();    //加载所有marker
    /**
     * Refilled on each resetMarks with the options whose projected point lies inside the screen
     * rectangle.
     */
    private ArrayList<MarkerOptions> markerOptionsListInView = new ArrayList<MarkerOptions>();   //当前屏幕内的marker
    public Map<String, ModCard>      mAllNameAndId     = new HashMap<String, ModCard>();  //所有名片信息，按cid保存
    /**
     * Written by infoContents each time an info window is built and read by onInfoWindowClick, so
     * a tap opens whatever the last built window listed.
     */
    private ArrayList<String> mAllid             = new ArrayList<String>();         //当前InfoWindow对应的名片ID
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    private LocationSource.OnLocationChangedListener mListener;
    public static final int REQUEST_CARD_DETAIL = 22;
    private int              width;      //屏幕显示的宽度
    private int              height;     //屏幕显示的高度
    private Marker           currentMarker;    //当前点击的marker
    /**
     * Compared with the settled zoom in onCameraChangeFinish so that only zoom changes trigger a
     * rebuild.
     */
    private float            lastZoom;   //地图变化的上一个等级
    private AMapLocation     amapLocation; //保存自己的位置信息

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.earth).setVisibility(View.INVISIBLE);  //隐藏地球图标
        //计算屏幕的宽度和高度
        DisplayMetrics dm = new DisplayMetrics();
        // These pixel sizes bound the screen test in resetMarks.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;

        mMapView = (MapView) findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState);// 此方法必须调用
        // aMap is still null on a fresh instance, so the listeners are registered and the markers
        // built once per activity.
        if (aMap == null){
            aMap = mMapView.getMap();
            setUpMap();
        }
    }

    @Override
    public void initViews()
    {
    }

    /**
     * 添加所有marker
     */
    private void addMarkers()
    {
        // The option list and the cid map are reset, so a reload after a detail screen does not
        // duplicate markers.
        markerOptionsList.clear();
        mAllNameAndId.clear();
        List<ModCard> cards = getCardsHavePos();
        for (ModCard card : cards)
        {
            LatLng latLng = new LatLng(card.latitude,card.longitude);
            latLngs.add(latLng);
            MarkerOptions myOptions = new MarkerOptions();
            // A later card with the same cid replaces the earlier entry here, while both cards
            // still get a marker.
            mAllNameAndId.put(card.cid,card);  //所有人的信息保存

            // infoContents reads the cid back from the title to find the card.
            myOptions.position(latLng).title(card.cid).snippet(card.coname);
            markerOptionsList.add(myOptions);
        }
    }

    /**
     * 重置marker
     */
    private void resetMarks(){
        // The one projection is used for the screen test and for building the clusters, so both
        // reflect the same camera state.
        Projection projection = aMap.getProjection();
        markerOptionsListInView.clear();
        for (MarkerOptions mp : markerOptionsList)
        {
            Point p = projection.toScreenLocation(mp.getPosition());
            // Example: on a 1080×1920 screen a position projected to (1100, 500) is dropped, while
            // (1080, 0) is kept because the edges are inclusive.
            if (p.x >= 0 && p.y >= 0 && p.x <= width && p.y <= height) {
                markerOptionsListInView.add(mp);
            }
        }
        // Greedy first-fit grouping: each visible option joins the first existing cluster whose
        // bounds contain its position, or else starts a new cluster. The result therefore depends
        // on the order of markerOptionsList.
        ArrayList<MyMarkerCluster> clustersMarker = new ArrayList<MyMarkerCluster>();
        for (MarkerOptions mp : markerOptionsListInView)
        {
            if (clustersMarker.size() == 0){
                clustersMarker.add(new MyMarkerCluster(this, mp, projection, 70));
            } else {
                boolean isIn = false;
                for (MyMarkerCluster cluster : clustersMarker)
                {
                    if (cluster.getBounds().contains(mp.getPosition())){
                        cluster.addMarker(mp);
                        isIn = true;
                        break;
                    }
                }
                if (!isIn){
                    clustersMarker.add(new MyMarkerCluster(this, mp, projection, 70));
                }
            }
        }

        // clear(true) removes the previous markers but keeps the own-location display before the
        // clusters are added.
        aMap.clear(true);
        for (MyMarkerCluster cluster : clustersMarker){
            cluster.setpositionAndIcon();
            aMap.addMarker(cluster.getOptions());
        }
    }

    /**
     * 设置一些aMap的属性
     */
    private void setUpMap() {
        aMap.setOnMapLoadedListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);
        aMap.setInfoWindowAdapter(this);
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMapClickListener(this);
        aMap.setOnMapTouchListener(this);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        // This zoom applies only until onMapLoaded fits the camera, and it stays when there are no
        // points.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(13));
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        // With this class as the location source and my-location enabled, the map calls activate
        // to start locating.
        aMap.setLocationSource(this);  //设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.setMyLocationEnabled(true);
        addMarkers(); // 添加所有marker
    }

    @Override
    public void initData()
    {
    }

    /**
     * 获得名片坐标不为0的名片
     */
    private List<ModCard> getCardsHavePos(){
        // The card store is refreshed before it is read, so each reload sees current positions.
        mcApp.uidata.updateData();
        List<ModCard> cardsAll = mcApp.uidata.getCards();
        ArrayList<ModCard> cards = new ArrayList<ModCard>(cardsAll.size());
        for (ModCard one : cardsAll)
        {
            // A null longitude is written back to the card itself as 0, so the unboxed comparison
            // below is safe and that card is skipped.
            if (one.longitude == null)
                one.longitude = 0D;

            // Only longitude is checked for zero, not latitude; the card must also have fields
            // equal to the string "100".
            if (one.longitude != 0 && one.fields.equals("100")) {
                cards.add(one);
            }
        }
        return cards;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * 自定义InfoWinndows
     */
    @Override
    public View getInfoWindow(Marker marker)
    {
        View infoContent = getLayoutInflater().inflate(R.layout.maptable_popview, null);
        WindowManager wm = this.getWindowManager();

        // This local width shadows the field and is read again from the display.
        int width = wm.getDefaultDisplay().getWidth();
        TextView name_text = (TextView) infoContent.findViewById(R.id.maptable_name_tv);
        TextView coname_text = (TextView) infoContent.findViewById(R.id.maptable_coname_tv);
        ImageView arrow = (ImageView) infoContent.findViewById(R.id.map_pop_image);
        arrow.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Example: a width of 1080 px, a 40 px arrow and 72 dp at density 3 (216 px) give a
        // maxWidth of 824 px.
        int maxWidth = width - arrow.getMeasuredWidth() - AppUtil.dip2px(this, 72);
        coname_text.setMaxWidth(maxWidth);
        name_text.setMaxWidth(maxWidth);
        boolean widthMore = infoContents(marker, coname_text, name_text, maxWidth);
        // The 12 dp right padding is added only when the text fits, so wrapped text uses the full
        // maxWidth.
        if (widthMore){   //文字超过最大宽度
            coname_text.setPadding(0, 0, 0, 0);
            name_text.setPadding(0, 0, 0, 0);
        } else {
            coname_text.setPadding(0, 0, AppUtil.dip2px(this,12), 0);
            name_text.setPadding(0, 0, AppUtil.dip2px(this,12), 0);
        }
        return infoContent;
    }

    @Override
    public View getInfoContents(Marker marker)
    {
        // getInfoWindow always returns a complete view, so this content hook is left null.
        return null;
    }

    /**
     * 设置InfoWindow 显示标题时的特殊处理
     * @return 文字是否超过最大宽度
     */
    private boolean infoContents(Marker marker, TextView coname_text, TextView name_text, int maxWidth)
    {
        // Orders cards by their _namepy strings in natural String order, for example "li" before
        // "wang".
        Comparator<ModCard> comparator = new Comparator<ModCard>()
        {
            @Override
            public int compare(ModCard lhs, ModCard rhs)
            {
                return lhs._namepy.compareTo(rhs._namepy);
            }
        };
        // Cleared on every build so that only the cids of the marker now shown remain.
        mAllid.clear();
        // A snippet containing a comma whose first piece is a known cid is read as a list of cids,
        // and the title is shown as the heading. Every cid must be a key in mAllNameAndId, or get
        // returns null.
        if (marker.getSnippet().contains(",")
                && mAllNameAndId.containsKey(marker.getSnippet().split(",")[0]))
        {
            StringBuilder name_builder = new StringBuilder();
            String[] all = marker.getSnippet().split(",");
            List<ModCard> allName = new ArrayList<ModCard>();
            for (int i = 0 ;i < all.length;i++)
            {
                String name = mAllNameAndId.get(all[i]).name;
                allName.add(mAllNameAndId.get(all[i]));
                mAllid.add(all[i]);
            }
            Collections.sort(allName, comparator); //按人名拼音排序
            for (int i = 0 ; i < allName.size();i++)
            {
                name_builder.append(allName.get(i).name);
                // all.length equals allName.size() because one card is added per piece, so the
                // full-width separator goes between names only. For example, three cids give
                // "A，B，C".
                if (i != all.length-1)
                    name_builder.append("，");
            }
            // For a list snippet, the title is shown as the heading and the sorted names go in the
            // second line.
            name_text.setText(marker.getTitle());
            coname_text.setText(name_builder.toString());
            // The joined names are measured with both text paints; if either exceeds maxWidth, the
            // caller drops the right padding.
            if ((coname_text.getPaint().measureText(name_builder.toString()) > maxWidth) ||
                    (name_text.getPaint().measureText(name_builder.toString()) > maxWidth)){
                return true;
            }
        }
        else
        {
            // Single-card case: the title is a cid whose card name is shown. With an empty title,
            // mAllid stays empty and a tap on the window does nothing.
            if (!TextUtils.isEmpty(marker.getTitle()))
            {
                name_text.setText(mAllNameAndId.get(marker.getTitle()).name);
                mAllid.add(marker.getTitle());
            }
            coname_text.setText(marker.getSnippet());
            if ((coname_text.getPaint().measureText(marker.getSnippet()) > maxWidth) ||
                    (name_text.getPaint().measureText(marker.getSnippet()) > maxWidth))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * infoWindow 点击事件
     */
    @Override
    public void onInfoWindowClick(Marker marker)
    {
        // One cid opens the card detail, several open the same-address list, and none opens
        // nothing.
        if (mAllid.size() == 1)
        {
            if (!TextUtils.isEmpty(mAllid.get(0)))
            {
                Intent intent = new Intent(this, ActivityCardDetail.class);
                intent.putExtra("CID", mAllid.get(0));
                startActivityForResult(intent, REQUEST_CARD_DETAIL);
            }
        } else if (mAllid.size() > 1){
            Intent intent = new Intent(this, ActivitySameAddressContact.class);
            // An ArrayList goes in through the Serializable overload of putExtra.
            intent.putExtra("list_id", mAllid);
            startActivityForResult(intent,REQUEST_CARD_DETAIL);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Both screens use the same request code, and only RESULT_OK from either one reloads the
        // markers.
        if (REQUEST_CARD_DETAIL == requestCode){
            if (resultCode == RESULT_OK){
                addMarkers();
                timeHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so resetMarks runs there,
     * after the callback that posted message 0 has returned.
     */
    Handler timeHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    resetMarks();
                    break;
            }
        }
    };

    //地图加载的监听
    @Override
    public void onMapLoaded()
    {
        // With no points, the camera stays at zoom 13 and no clusters are built here.
        if (latLngs.size() > 0){
            LatLngBounds.Builder b = new LatLngBounds.Builder();
            for (LatLng list : latLngs)
            {
                b.include(list);
            }
            // Fits all card positions with 10 px of padding before clustering.
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 10));
            timeHandler.sendEmptyMessage(0);
            // The fitted zoom is recorded so that a camera finish at this same zoom does not
            // rebuild again.
            lastZoom = aMap.getCameraPosition().zoom;
        }
    }

    //marker 点击
    @Override
    public boolean onMarkerClick(Marker marker)
    {
        currentMarker = marker;
        // Returning false keeps the map's default click handling; the marker is remembered so that
        // onMapClick can hide its window.
        return false;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition)
    {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition)
    {
        float nowZoom = aMap.getCameraPosition().zoom;
        // This is an exact float comparison; a pan at an unchanged zoom keeps the current
        // clusters.
        if (nowZoom != lastZoom){
            timeHandler.sendEmptyMessage(0);
            lastZoom = nowZoom;
        }
    }

    //地图点击事件
    @Override
    public void onMapClick(LatLng latLng)
    {
        if (currentMarker!=null){
            // Only the most recently tapped marker's window is hidden.
            currentMarker.hideInfoWindow();
        }
    }

    @Override
    public void onTouch(MotionEvent motionEvent)
    {

    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        mMapView.onDestroy();
        // Stops and releases the location client after the map view is destroyed.
        deactivate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation)
    {
        // Before activate or after deactivate, mListener is null and every update is ignored,
        // failures included.
        if (amapLocation!= null && mListener!=null){
            // An error code of 0 marks a successful fix, which is stored and passed to the map's
            // own-location display.
            if (amapLocation.getErrorCode() == 0){
                this.amapLocation = amapLocation;
                mListener.onLocationChanged(amapLocation);
            } else{
                Toast.makeText(this, R.string.location_failed,Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener)
    {
        mListener = onLocationChangedListener;
        // The client is built only once per activation, and setOnceLocation(true) requests a
        // single fix.
        if (mlocationClient == null)
        {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            mlocationClient.setLocationListener(this);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationOption.setOnceLocation(true);
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }

    @Override
    public void deactivate()
    {
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        // Nulling the client lets a later activate build a new one.
        mlocationClient = null;
    }
}
