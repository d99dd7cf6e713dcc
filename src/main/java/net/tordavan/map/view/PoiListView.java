/*
 * Shows a paged list of places from a keyword search, either around a centre point (mode 0) or by
 * keyword alone (mode 1), and passes item taps and the close button on to a PoiListListener.
 * setData fills page one and records the keyword, mode and centre. The prev and next buttons then
 * cancel any running PoiSearchTask and start one for the neighbouring page, giving it this view so
 * it can deliver the results. Within this class, page is set only by setData and reset. initView
 * must run first, because it creates the adapter and the centre point that the other methods use.
 */
package net.tordavan.map.view;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.tordavan.map.R;
import net.tordavan.map.model.Place;
import net.tordavan.mapkit.geometry.Point2;
import net.tordavan.mapkit.util.GeoPoint;

public class PoiListView extends RelativeLayout implements View.OnClickListener,
    AdapterView.OnItemClickListener {
  ListView listView;
  private Button closeButton;
  Button prevButton;
  Button nextButton;
  TextView pageText;
  PoiListAdapter adapter;
  
  PoiListListener listener;
  public PoiListView(Context context) {
    super(context);
  }

  public PoiListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * One-based page number. Prev asks for page - 1 and next for page + 1.
   */
  int page = 1;
  private GeoPoint center;
  private String keyword;
  private int mode;
  private PoiSearchTask task;

  public void onClick(View view) {
    if (view == closeButton) {
      if (listener != null) {
        listener.onListClosed();
      }
    } else if (view == prevButton) {
      // On page 1 there is no earlier page, so the press is ignored.
      if (page == 1)
        return;

      // Cancelling a running task first means only the newest page request can finish and deliver
      // results.
      if (task != null
          && task.getStatus() == AsyncTask.Status.RUNNING) {
        task.cancel(true);
      }

      // Mode 0 searches around the stored centre; any other mode searches by keyword only. This
      // matches the two setData overloads.
      if (mode == 0) {
        task = new PoiSearchTask(this, keyword, center, page - 1);
      } else {
        task = new PoiSearchTask(this, keyword, page - 1);
      }

      task.execute();
    } else if (view == nextButton) {
      
      // A page with fewer than 10 items is treated as the last one. For example, 7 items shown on
      // page 3 means no request for page 4 is made.
      if (adapter.getCount() < 10)
        return;
      
      if (task != null
          && task.getStatus() == AsyncTask.Status.RUNNING) {
        task.cancel(true);
      }

      if (mode == 0) {
        task = new PoiSearchTask(this, keyword, center, page + 1);
      } else {
        task = new PoiSearchTask(this, keyword, page + 1);
      }

      task.execute();
    }
  }

  public void onItemClick(AdapterView<?> parent, View view, int position,
      long id) {
    if( listener != null ){
      Place p = adapter.getPoi(position) ;
      listener.onPoiClicked(p, position);
    }

  }
  
  /**
   * Keyword-only results: mode 1, back to page 1, prev disabled. Next is enabled only for 10 or
   * more items, so exactly 10 still allows a further request. data must be non-null, since size()
   * is called on it.
   */
  public void setData( String keyword, List<Place> data){
    this.keyword = keyword;
    mode= 1;
    page = 1;
    adapter.setPois(data);
    adapter.notifyDataSetChanged();
    listView.setSelection(0);
    pageText.setText("第1页");
    
    prevButton.setEnabled(false);
    if( data.size() < 10 ){
      nextButton.setEnabled(false);
    }else{
      nextButton.setEnabled(true);
    }
  }
  
  /**
   * Results around a point: mode 0. The point's coordinates are written into the existing center
   * object, which initView creates; calling this earlier would throw a NullPointerException.
   */
  public void setData( String keyword, Point2 point, List<Place> data){
    this.keyword = keyword;
    mode= 0;
    center.setX(point.getX());
    center.setY(point.getY());
    page = 1;
    adapter.setPois(data);
    adapter.notifyDataSetChanged();
    listView.setSelection(0);
    pageText.setText("第1页");
    
    prevButton.setEnabled(false);
    if( data.size() < 10 ){
      nextButton.setEnabled(false);
    }else{
      nextButton.setEnabled(true);
    }
  }
  
  public void setOnPoiListViewActionListener(PoiListListener listener) {
    this.listener = listener;
  }

  /**
   * init view
   */
  public final void initView() {
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(R.layout.poi_list_view, this, true);

    setClickable(true);
    setSoundEffectsEnabled(false);

    setBackgroundColor(getResources().getColor(R.color.bg_color));

    closeButton = (Button) view.findViewById(R.id.close_button);
    closeButton.setOnClickListener(this);

    listView = (ListView) view.findViewById(R.id.list_view);
    listView.setOnItemClickListener(this);
    adapter = new PoiListAdapter(this);
    listView.setAdapter(adapter);

    pageText = (TextView) view.findViewById(R.id.page_text);
    prevButton = (Button) view.findViewById(R.id.prev_button);
    prevButton.setOnClickListener(this);
    prevButton.setEnabled(false);

    nextButton = (Button) view.findViewById(R.id.next_button);
    nextButton.setOnClickListener(this);
    // The centre is created once here and afterwards only updated in place by the point overload
    // of setData.
    center = new GeoPoint(0, 0);

  }

  /**
   * Returns to page 1 with an empty list and no keyword. The enabled state of the prev and next
   * buttons is left as it was.
   */
  public final void reset(){
    page = 1;
    mode = 0;
    keyword = null;
    pageText.setText("第1页");
    
    adapter.setPois(null);
    adapter.notifyDataSetChanged();
  }
  
  public final void show() {
    this.setVisibility(View.VISIBLE);
    requestLayout();
  }

  public final void hide() {
    this.setVisibility(View.GONE);
  }

}
