/*
 * Searches for places around a centre point. showAround sets the centre and a highlighted title.
 * Typing cancels any running SurroundSearchTask. Non-empty trimmed text then swaps the category
 * grid for the result list and starts a task with both flags false, while the search button and a
 * tapped category start one with both flags true. Tapping a result hands the place to the
 * SearchSurroundListener, and touches on the grid or list also call onSurroundCleared. initView
 * must run first, since it finds the widgets and creates the centre.
 */
package net.tordavan.map.view;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.tordavan.map.R;
import net.tordavan.map.model.Place;
import net.tordavan.mapkit.geometry.Point2;
import net.tordavan.mapkit.util.GeoPoint;

public class SearchSurroundView extends RelativeLayout implements
    TextWatcher, View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {
  private Button closeButton;
  private Button searchButton;
  private TextView titleText;
  
  EditText keywordEdit;
  GridView presetGrid;
  ListView resultList;
  ProgressBar progress;

  private SurroundCategoryAdapter presetAdapter;
  SurroundResultAdapter resultAdapter;
  
  private SurroundSearchTask searchTask;

  GeoPoint center;
  SearchSurroundListener listener;

  public SearchSurroundView(Context context) {
    super(context);
  }

  public SearchSurroundView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

 
  /**
   * 在点point附近搜索
   * 
   * @param point
   *          中点
   * @param title
   *          中点的标题
   */
  public final void showAround(Point2 point, String title) {
    // The watcher stays attached here, so clearing the field runs afterTextChanged. With empty
    // text, that cancels any running search, shows the grid and empties the results before the
    // centre changes.
    clearKeyword();

    center.setX(point.getX());
    center.setY(point.getY());

    // The title is found in the formatted text with indexOf and coloured. For title "Park", the
    // text is "在 Park 附近搜索", so start is 2 and end is 6. title must be non-null.
    String fmt = String.format("在 %1$s 附近搜索", title);
    SpannableString ss = new SpannableString(fmt);
    int start = fmt.indexOf(title);
    int end = start + title.length();
    ss.setSpan(
        new ForegroundColorSpan(getResources().getColor(R.color.art_highlight)),
        start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    titleText.setText(ss);
    setVisibility(View.VISIBLE);
    requestLayout();
  }

  public void afterTextChanged(Editable editable) {

    if (searchTask != null
        && searchTask.getStatus() == AsyncTask.Status.RUNNING) {
      searchTask.cancel(true);
    }

    // The text is read from keywordEdit rather than from editable; keywordEdit is the only field
    // this view watches.
    final String keyword = keywordEdit.getText().toString().trim();

    if (TextUtils.isEmpty(keyword)) {
      presetGrid.setVisibility(View.VISIBLE);
      resultList.setVisibility(View.GONE);
      progress.setVisibility(View.GONE);

      resultAdapter.setPois(null);
      resultAdapter.notifyDataSetChanged();
    } else {

      presetGrid.setVisibility(View.GONE);
      resultList.setVisibility(View.VISIBLE);

      // Old results are cleared before the new task starts, so they are not shown while it runs.
      resultAdapter.setPois(null);
      resultAdapter.notifyDataSetChanged();

      // Search-as-you-type passes false for both flags, unlike the search button and the category
      // tap, which pass true for both.
      searchTask = new SurroundSearchTask(this, keyword, center,
          false, false);
      searchTask.execute();
    }

  }

  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  public final void hide() {
    this.setVisibility(View.GONE);
  }

  /**
   * 清空关键字
   */
  public final void clearKeyword() {
    keywordEdit.setText("");
  }

  public void onClick(View view) {
    if (view == closeButton) {
      if (listener != null) {
        listener.onSurroundLoaded();
      }
    } else if (view == searchButton) {
      // Any running search is cancelled before the keyword is checked, so an empty keyword still
      // stops it.
      if( searchTask != null && searchTask.getStatus()==AsyncTask.Status.RUNNING )
        searchTask.cancel(true);
      
      String keyword = keywordEdit.getText().toString().trim();
      if( TextUtils.isEmpty(keyword) ){
        Toast.makeText(getContext(), "请输入搜索关键字！", Toast.LENGTH_SHORT).show();
      }
      else{
        searchTask = new SurroundSearchTask(this, keyword, center,
            true, true);
        searchTask.execute();
      }
    
    }
  }

  public void onItemClick(AdapterView<?> parent, View view, int position,
      long id) {
    if (parent == presetGrid) {
      // The category text is written with the watcher detached, so afterTextChanged does not start
      // a second, as-you-type task alongside this one. The grid and list visibility are not
      // changed on this path.
      String keyword = presetAdapter.getCategory(position);
      
      if( searchTask != null && searchTask.getStatus()==AsyncTask.Status.RUNNING )
        searchTask.cancel(true);
      
      keywordEdit.removeTextChangedListener(this);
      keywordEdit.setText(keyword);
      keywordEdit.addTextChangedListener(this);
      
      searchTask = new SurroundSearchTask(this, keyword, center, true, true);
      searchTask.execute();
    } 
    else if( parent == resultList ){
      // onSurroundCleared is called before onSurroundPoiSelected. With no listener set, both calls
      // are skipped.
      if( listener != null ){
        Place place = resultAdapter.getPoi(position);
        listener.onSurroundCleared();
        listener.onSurroundPoiSelected(place, position);
      }
    }

  }

  public void onTextChanged(CharSequence s, int start, int before, int count) {

  }

  /**
   * Every touch on the grid or result list calls onSurroundCleared. Returning false leaves
   * scrolling and item clicks to those views.
   */
  public boolean onTouch(View view, MotionEvent motionevent) {
    if (listener != null) {
      listener.onSurroundCleared();
    }
    return false;
  }

  /**
   * set the listener
   * 
   * @param listener
   */
  public void setOnSearchSurroundViewActionListener(
      SearchSurroundListener listener) {
    this.listener = listener;
  }

  /**
   * init view
   */
  public final void initView() {
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(R.layout.search_surround_view, this, true);

    setClickable(true);
    setSoundEffectsEnabled(false);

    setBackgroundColor(getResources().getColor(R.color.bg_color));
    closeButton = (Button) view.findViewById(R.id.surround_close_button);
    closeButton.setOnClickListener(this);
    
    titleText = (TextView)view.findViewById(R.id.title_text);

    presetGrid = (GridView) view.findViewById(R.id.category_grid);
    presetGrid.setOnItemClickListener(this);
    presetGrid.setOnTouchListener(this);
    
    resultList = (ListView)view.findViewById(R.id.surround_list_view);
    resultList.setOnItemClickListener(this);
    resultList.setOnTouchListener(this);
    
    keywordEdit = (EditText)view.findViewById(R.id.search_edit);
    keywordEdit.addTextChangedListener(this);
    
    searchButton = (Button) view
        .findViewById(R.id.search_button);
    searchButton.setOnClickListener(this);
    
    progress = (ProgressBar)view.findViewById(R.id.loading_view);

    presetAdapter = new SurroundCategoryAdapter(this, (byte) 0);
    presetGrid.setAdapter(presetAdapter);

    resultAdapter = new SurroundResultAdapter(this);
    resultList.setAdapter(resultAdapter);
    
    // The centre is created here, and showAround writes into it, so initView has to run before
    // showAround.
    center = new GeoPoint(0, 0);
  }

}
