/*
 * A route search panel with start and end text fields. Typing in either field cancels any running
 * suggestion task, clears that side's chosen Poi and starts a PoiSuggestTask for the trimmed text
 * near the stored centre. A side's Poi is filled by picking a suggestion, swapping, setStart or
 * setEnd, or by setRoute. The search button starts a SearchNavTask only when both fields hold text
 * and both points are chosen, passing the mode set by the radio buttons. Each programmatic setText
 * detaches the text watcher first, so afterTextChanged does not wipe the point just set or start a
 * suggestion search. initView must run before any other method.
 */
package net.tordavan.map.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import net.tordavan.map.R;
import net.tordavan.map.model.Place;
import net.tordavan.map.model.Poi;
import net.tordavan.mapkit.geometry.Point2;
import net.tordavan.mapkit.util.GeoPoint;

public class SearchNavView extends RelativeLayout implements TextWatcher, View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {
  private Button closeButton;
  private ImageButton startPickButton;
  private ImageButton endPickButton;
  private ImageButton swapButton;
  private ImageView searchButton;

  private RadioButton myLocationRadio;
  private RadioButton mapPickRadio;
  private RadioButton defaultRadio;

  private ListView suggestionList;
  
  EditText startEdit;
  EditText endEdit;
  ProgressBar startProgress;
  ProgressBar endProgress;

  /**
   * 位置建议适配器
   */
  PoiAdapter suggestAdapter;
  
  private PoiSuggestTask suggestTask;
  private SearchNavTask routeTask;
  
  private GeoPoint center;
 
  // route mode chosen by the radio buttons, 1 by default
  int mode = 1 ;
  /**
   * Records which field changed last. onItemClick uses it to decide which field a tapped
   * suggestion fills.
   */
  private boolean editingEnd = false;
  
  /**
   * 存储起终点的预定信息
   */
  Poi startPoint;
  /**
   * Null means no place has been chosen for that side; the search button refuses to start a route
   * task while either point is null.
   */
  Poi endPoint;
  
  /**
   * These two entries become the rows of the dialog opened by the start and end pick buttons,
   * through presetAdapter.
   */
  final NavMenuItem presets[] = {
      new NavMenuItem("使用我的位置", R.drawable.navi_entry),
      new NavMenuItem("在地图上选取", R.drawable.map_entry),
  };
  
  /**
   * Field initialisers run after the superclass constructor, so getContext() already returns this
   * view's context here.
   */
  ListAdapter presetAdapter = new SearchNavAdapter(this, getContext(), presets);

  SearchNavListener listener;
  
  public SearchNavView(Context context) {
    super(context);
  }

  public SearchNavView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * 显示一条路线
   */
  public final void setRoute(String startName, Point2 startPt, String endName,
      Point2 endPt, Point2 mapCenter) {
    // reset clears both fields and both points first, so a side whose name is empty or whose point
    // is null ends up blank instead of keeping an older value.
    reset();
    
    center.setX(mapCenter.getX());
    center.setY(mapCenter.getY());
    
    if (TextUtils.isEmpty(startName)==false&&startPt!=null) {
      // With the watcher detached, setText does not reach afterTextChanged. That method would
      // otherwise null startPoint and launch a suggestion search for the name.
      startEdit.removeTextChangedListener(this);
      startEdit.setText(startName);
      startEdit.addTextChangedListener(this);

      startPoint = new Poi();
      startPoint.setName(startName);
      // A fresh GeoPoint is built from startPt's coordinates, so the Poi does not hold the
      // caller's Point2.
      startPoint.setPoint(new GeoPoint(startPt.getX(),startPt.getY()));
    }
    
    if (TextUtils.isEmpty(endName)==false&&endPt!=null) {
      endEdit.removeTextChangedListener(this);
      endEdit.setText(endName);
      endEdit.addTextChangedListener(this);
      
      endPoint = new Poi();
      endPoint.setName(endName);
      endPoint.setPoint(new GeoPoint(endPt.getX(),endPt.getY()));
    }
    
    setVisibility(View.VISIBLE);
    requestLayout();
  }

  /**
   * 默认搜索
   */
  public final void showAt(Point2 mapCenter) {
    reset();

    center.setX(mapCenter.getX());
    center.setY(mapCenter.getY());
    
    setVisibility(View.VISIBLE);
    requestLayout();
  }

  /**
   * Fields are told apart by comparing the Editable with startEdit's; anything else counts as the
   * end field. Any edit drops that side's chosen point. For example, typing one more letter after
   * picking a suggestion leaves startPoint null, so the search button then shows a toast instead
   * of searching.
   */
  public void afterTextChanged(Editable editable) {

    if (suggestTask != null
        && suggestTask.getStatus() == AsyncTask.Status.RUNNING) {
      suggestTask.cancel(true);
    }
    if( editable == startEdit.getEditableText() ){
      editingEnd = false;
      startPoint = null;
    }
    else{
      editingEnd = true;
      endPoint = null;
    }
    
    final String keyword = editable.toString().trim();

    // Text that is empty after trimming, such as "   ", starts no task. It hides that field's
    // progress bar and empties the suggestions.
    if (TextUtils.isEmpty(keyword)) {
      
      if( editingEnd ){
        endProgress.setVisibility(View.GONE);
      }
      else{
        startProgress.setVisibility(View.GONE);
      }

      suggestAdapter.setItems(null);
      suggestAdapter.notifyDataSetChanged();
      
    } else {
      // The keyword, the centre and which field is being edited are handed to the task, which is
      // given this view.
      suggestTask = new PoiSuggestTask(this, keyword, center,
          editingEnd);
      suggestTask.execute();
    }

  }

  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  public final void hide() {
    this.setVisibility(View.GONE);
  }

  /**
   * 重置到默认状态
   */
  public final void reset() {
    // Both tasks are cancelled first, so a running suggestion or route task does not complete into
    // the cleared panel.
    if (suggestTask != null
        && suggestTask.getStatus() == AsyncTask.Status.RUNNING) {
      suggestTask.cancel(true);
    }

    if (routeTask != null
        && routeTask.getStatus() == AsyncTask.Status.RUNNING) {
      routeTask.cancel(true);
    }

    // Mode returns to 1 and the default radio is checked, so the mode and the visible radio agree.
    mode = 1;
    defaultRadio.setChecked(true);

    startEdit.removeTextChangedListener(this);
    startEdit.setText("");
    startEdit.addTextChangedListener(this);
    
    endEdit.removeTextChangedListener(this);
    endEdit.setText("");
    endEdit.addTextChangedListener(this);
    
    startProgress.setVisibility(View.GONE);
    endProgress.setVisibility(View.GONE);
    
    startPoint = null;
    endPoint = null;
    
    suggestAdapter.setItems(null);
    suggestAdapter.notifyDataSetChanged();
  }

  
  /**
   * 按钮监听器
   */
  public void onClick(View view) {
    if (view == closeButton) {
      if (listener != null) {
        listener.onSearchNavClosed();
      }
    }
    else if( view == mapPickRadio ){
      // Each radio sets the mode that the search button later passes to SearchNavTask: 2 for
      // mapPickRadio, 0 for myLocationRadio and 1 for defaultRadio.
      mode = 2;
    }
    else if( view == myLocationRadio ){
      mode = 0;
    }
    else if( view == defaultRadio ){
      mode = 1;
    }
    else if( view == swapButton ){
      // The texts and the Poi objects are swapped together. The watchers are detached so
      // afterTextChanged cannot null the swapped points, and each cursor is placed at the end of
      // its new text.
      String newStart = startEdit.getText().toString().trim();
      String newEnd = endEdit.getText().toString().trim();
      
      startEdit.removeTextChangedListener(this);
      endEdit.removeTextChangedListener(this);
      
      startEdit.setText(newEnd);
      startEdit.setSelection(newEnd.length());
      endEdit.setText(newStart);
      endEdit.setSelection(newStart.length());
      
      startEdit.addTextChangedListener(this);
      endEdit.addTextChangedListener(this);
      
      Poi tmp = startPoint;
      startPoint = endPoint;
      endPoint = tmp;
    }
    else if( view == startPickButton ){
      // Opens a dialog listing presets. The chosen row is handled by a StartPickListener that
      // holds this view.
      AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
      builder.setTitle("设置起点");
      builder.setAdapter(presetAdapter, new StartPickListener(this));
      builder.create().show();
    }
    else if( view == endPickButton ){
      AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
      builder.setTitle("设置终点");
      builder.setAdapter(presetAdapter, new EndPickListener(this));
      builder.create().show();
    }
    else if( view == searchButton ){
      // A running route task is cancelled even when validation then fails. The checks run in
      // order: start text, end text, start point, end point. The first failure shows a toast and
      // starts no task.
      if (routeTask != null
          && routeTask.getStatus() == AsyncTask.Status.RUNNING) {
        routeTask.cancel(true);
      }
      
      if( TextUtils.isEmpty(startEdit.getText().toString().trim()) ){
        Toast.makeText(getContext(), "起点不能为空", Toast.LENGTH_SHORT).show();
      }
      else if( TextUtils.isEmpty(endEdit.getText().toString().trim()) ){
        Toast.makeText(getContext(), "终点不能为空", Toast.LENGTH_SHORT).show();
      }
      else if( startPoint==null ){
        Toast.makeText(getContext(), "请选择起点", Toast.LENGTH_SHORT).show();
      }
      else if( endPoint==null ){
        Toast.makeText(getContext(), "请选择终点", Toast.LENGTH_SHORT).show();
      }
      else{
        routeTask = new SearchNavTask(this, startPoint, endPoint, mode);
        routeTask.execute();
      }
    }
   

  }


  /**
   * The suggestion fills whichever field was edited last. An existing Poi is reused, or a new one
   * is created. The Poi is given the suggestion's own point object.
   */
  public void onItemClick(AdapterView<?> parent, View view, int position,
      long id) {
    Place poi = (Place)suggestAdapter.getItem(position);
    
    if( !editingEnd ){
      startEdit.removeTextChangedListener(this);
      startEdit.setText(poi.getName());
      startEdit.addTextChangedListener(this);
      
      if( startPoint==null )
        startPoint = new Poi();
      
      startPoint.setName(poi.getName());
      startPoint.setPoint(poi.getPoint());
    }
    else{
      endEdit.removeTextChangedListener(this);
      endEdit.setText(poi.getName());
      endEdit.addTextChangedListener(this);
      
      if( endPoint==null )
        endPoint = new Poi();
      
      endPoint.setName(poi.getName());
      endPoint.setPoint(poi.getPoint());

    }
    
  }



  public void onTextChanged(CharSequence s, int start, int before, int count) {

  }

  /**
   * The listener is called without a null check, so it must be set before the list can be touched.
   * Returning false lets the list still scroll and handle item clicks.
   */
  public boolean onTouch(View view, MotionEvent motionevent) {
    if( view == suggestionList ){
      listener.onSuggestionListTouched();
    }
    return false;
  }
  
  /**
   * The GeoPoint is built as (y, x), so setEnd(3, 7) stores GeoPoint(7, 3). The fixed label is
   * written with the watcher detached, and the cursor is moved to its end.
   */
  public void setEnd( int x, int y ){
    endEdit.removeTextChangedListener(this);
    endEdit.setText("地图上的点");
    endEdit.addTextChangedListener(this);
    endEdit.setSelection("地图上的点".length());
    
    if( endPoint==null )
      endPoint = new Poi();
    
    endPoint.setName("地图上的点");
    endPoint.setPoint(new GeoPoint(y, x));
    
  }
  
  public void setOnSearchNavViewActionListener(
      SearchNavListener listener) {
    this.listener = listener;
  }
  /**
   * Same as setEnd, but for the start side: setStart(3, 7) stores GeoPoint(7, 3) in startPoint.
   */
  public void setStart( int x, int y ){
    startEdit.removeTextChangedListener(this);
    startEdit.setText("地图上的点");
    startEdit.addTextChangedListener(this);
    startEdit.setSelection("地图上的点".length());
    
    if( startPoint==null )
      startPoint = new Poi();
    
    startPoint.setName("地图上的点");
    startPoint.setPoint(new GeoPoint(y, x));
  }

  /**
   * init view
   */
  public final void initView() {
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
    View view1 = inflater.inflate(R.layout.search_nav_view, this, true);

    setClickable(true);
    setSoundEffectsEnabled(false);

    setBackgroundColor(getResources().getColor(R.color.bg_color));

    closeButton = (Button) view1.findViewById(R.id.nav_close_button);
    closeButton.setOnClickListener(this);

    myLocationRadio = (RadioButton)view1.findViewById(R.id.use_my_location_radio);
    myLocationRadio.setOnClickListener(this);
    
    mapPickRadio = (RadioButton)view1.findViewById(R.id.pick_map_radio);
    mapPickRadio.setOnClickListener(this);
    
    defaultRadio = (RadioButton)view1.findViewById(R.id.default_radio);
    defaultRadio.setOnClickListener(this);
    
    suggestionList = (ListView) view1
        .findViewById(R.id.suggestion_list);
    suggestionList.setOnItemClickListener(this);
    suggestionList.setOnTouchListener(this);
    suggestAdapter = new PoiAdapter(this);
    suggestionList.setAdapter(suggestAdapter);

    startPickButton = (ImageButton)view1.findViewById(R.id.start_pick_icon);
    startPickButton.setOnClickListener(this);
    
    endPickButton = (ImageButton)view1.findViewById(R.id.end_pick_icon);
    endPickButton.setOnClickListener(this);

    swapButton = (ImageButton)view1.findViewById(R.id.swap_button);
    swapButton.setOnClickListener(this);
    
    startEdit = (EditText)view1.findViewById(R.id.start_edit);
    startEdit.addTextChangedListener(this);
    
    endEdit = (EditText)view1.findViewById(R.id.end_edit);
    endEdit.addTextChangedListener(this);
    
    startProgress = (ProgressBar)view1.findViewById(R.id.start_progress);
    endProgress = (ProgressBar)view1.findViewById(R.id.end_progress);
    
    searchButton = (ImageView)view1.findViewById(R.id.find_route_button);
    searchButton.setOnClickListener(this);

    // The centre is created last. setRoute and showAt write into it, so they need initView to have
    // run.
    center = new GeoPoint(0, 0);
  }



  public final void show() {
    this.setVisibility(View.VISIBLE);
    requestLayout();
  }
}
