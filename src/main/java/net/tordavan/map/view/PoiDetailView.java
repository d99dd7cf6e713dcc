/*
 * Shows one place's name, address and, when a current location is known, its distance, and passes
 * its four button presses on to a PoiEditListener. initView must run before setPoi, because setPoi
 * writes into the text views that initView looks up in the inflated layout. The start, end and
 * detail clicks pass along the place last given to setPoi, which is null if setPoi has not been
 * called yet. show and hide only switch the panel's visibility.
 */
package net.tordavan.map.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.tordavan.map.LmApplication;
import net.tordavan.map.R;
import net.tordavan.map.api.MapUtils;
import net.tordavan.map.model.Place;
import net.tordavan.mapkit.util.GeoPoint;

public class PoiDetailView extends RelativeLayout implements View.OnClickListener {
  private Button closeButton;
  private Button startButton;
  private Button endButton;
  private Button detailButton;

  private TextView nameText;
  private TextView distanceText;
  private TextView addressText;

  private Place poi;

  private PoiEditListener listener;

  public PoiDetailView(Context context) {
    super(context);
  }

  public PoiDetailView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Each clicked view is matched by identity against the buttons wired in initView. When no
   * listener is set, every click is dropped.
   */
  public void onClick(View view) {
    if (view == closeButton) {
      if (listener != null) {
        listener.onCloseClicked();
      }
    } else if (view == startButton) {
      if (listener != null) {
        listener.onStartClicked(poi);
      }
    } else if (view == endButton) {
      if (listener != null) {
        listener.onEndClicked(poi);
      }
    } else if (view == detailButton) {
      if (listener != null) {
        listener.onDetailClicked(poi);
      }
    }
  }

  public void setListener(PoiEditListener listener) {
    this.listener = listener;
  }

  public void setPoi(Place poi) {
    this.poi = poi;

    nameText.setText(poi.getName());

    // The location comes from the shared application object. When it is null, distance stays 0,
    // and the check below hides the distance line.
    GeoPoint location = LmApplication.getInstance().location;

    long distance = 0;
    if (location != null) {
      distance = MapUtils.distance(location.getX(), location.getY(), poi.getPoint()
          .getX(), poi.getPoint().getY());
    }

    // Zero doubles as "unknown", so a place at a computed distance of exactly 0 is hidden too. So
    // is anything above 20000 in MapUtils.distance's units: 25000 hides the line, while 1500 shows
    // it, formatted.
    if (distance == 0 || distance > 20000.0) {
      distanceText.setVisibility(View.GONE);
    } else {
      distanceText.setVisibility(View.VISIBLE);
      distanceText.setText(MapUtils.formatDistance(distance));
    }

    addressText.setText(poi.getAddress());
  }

  /**
   * init view
   */
  public final void initView() {
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(R.layout.poi_detail_view, this, true);

    // Being clickable makes the panel consume touches on its own background instead of letting
    // them reach views behind it.
    setClickable(true);
    setSoundEffectsEnabled(false);

    setBackgroundColor(getResources().getColor(R.color.bg_color));

    closeButton = (Button) view.findViewById(R.id.close_button);
    closeButton.setOnClickListener(this);

    nameText = (TextView) view.findViewById(R.id.name_text);
    
    distanceText = (TextView) view.findViewById(R.id.distance_text);

    addressText = (TextView) view.findViewById(R.id.address_text);

    startButton = (Button) view.findViewById(R.id.add_start_poi_button);
    startButton.setOnClickListener(this);
    endButton = (Button) view.findViewById(R.id.add_end_poi_button);
    endButton.setOnClickListener(this);
    detailButton = (Button) view.findViewById(R.id.show_detail_button);
    detailButton.setOnClickListener(this);
  }

  public final void show() {
    this.setVisibility(View.VISIBLE);
    requestLayout();
  }

  public final void hide() {
    this.setVisibility(View.GONE);
  }
}
