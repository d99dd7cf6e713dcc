/*
 * Inflates a balloon layout into itself: a title, an optional subtitle, a content area that may
 * accept clicks, and two optional buttons. Their clicks go to a single registered listener. Every
 * setBallon overload funnels into the seven-argument form. On each call that form sets the title,
 * subtitle visibility, content clickability and both button visibilities.
 */
package net.tordavan.map.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.tordavan.map.R;
import net.tordavan.map.model.Place;

public class BallonView extends RelativeLayout implements View.OnClickListener {
	private Button btnFirst, btnSecond;
	private TextView titleView;
	private TextView subtitleView;
	private LinearLayout containerLayout;
	private BallonViewListener listener;

	public BallonView(Context context) {
		super(context);
		// Inflating with attachToRoot true adds the layout's children to this view, so the
		// findViewById calls below find them.
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.balloon_layout, this, true);

		setBackgroundResource(R.drawable.bg_ballon_view);

		btnFirst = (Button) findViewById(R.id.btn_1);
		containerLayout = (LinearLayout) findViewById(R.id.layout_container);
		titleView = (TextView) findViewById(R.id.txt_title);
		subtitleView = (TextView) findViewById(R.id.txt_subtitle);
		btnSecond = (Button) findViewById(R.id.btn_2);
		btnFirst.setOnClickListener(this);
		containerLayout.setOnClickListener(this);
		btnSecond.setOnClickListener(this);
	}

	public final String getTitle() {
		return titleView.getText().toString();
	}

	@Override
	public void onClick(View v) {
		// The content click passes no view, while both button callbacks receive this balloon.
		// Every branch does nothing when no listener is set.
		if (v == containerLayout) {
			if (listener != null) {
				listener.onContentClicked();
			}
		} else if (v == btnFirst) {
			if (listener != null) {
				listener.onFirstButtonClicked(this);
			}
		} else if (v == btnSecond) {
			if (listener != null) {
				listener.onSecondButtonClicked(this);
			}
		}
	}

	public void setBallon(String title) {
		// The short forms hide both buttons and make the content area non-clickable.
		setBallon(title, null, false, false, false, R.drawable.ic_do, R.drawable.scale_down_selector);
	}

	public void setBallon(String title, String subtitle) {
		setBallon(title, subtitle, false, false, false, R.drawable.ic_do, R.drawable.scale_down_selector);
	}

	public void setBallon(String title, String subtitle, boolean clickable) {
		setBallon(title, subtitle, clickable, false, false, R.drawable.ic_do, R.drawable.scale_down_selector);
	}

	public void setBallon(String title, String subtitle, boolean clickable, boolean btnFirstVisible,
			boolean btnSecondVisible, int btnFirstBg, int btnSecondBg) {
		titleView.setText(title);
		// A null or empty subtitle hides the subtitle row instead of showing blank text.
		if (!TextUtils.isEmpty(subtitle)) {
			subtitleView.setText(subtitle);
			subtitleView.setVisibility(VISIBLE);
		} else {
			subtitleView.setVisibility(GONE);
		}
		// This runs after the constructor attached the click listener, so false here stops content
		// clicks from reaching onContentClicked.
		containerLayout.setClickable(clickable);
		if (btnFirstVisible) {
			btnFirst.setVisibility(VISIBLE);
			// Only positive resource ids are applied; 0 or below keeps the button's current
			// background.
			if (btnFirstBg > 0) {
				btnFirst.setBackgroundResource(btnFirstBg);
			}
		} else {
			btnFirst.setVisibility(GONE);
		}
		if (btnSecondVisible) {
			btnSecond.setVisibility(VISIBLE);
			if (btnSecondBg > 0) {
				btnSecond.setBackgroundResource(btnSecondBg);
			}
		} else {
			btnSecond.setVisibility(GONE);
		}
	}

	public void setBallon(Place place) {
		// A place shows its name and address, with both buttons visible and the content clickable.
		// An empty address hides the subtitle row.
		setBallon(place.getName(), place.getAddress(), true, true, true, R.drawable.ic_do,
				R.drawable.scale_down_selector);
	}

	public void setOnBallonViewActionListener(BallonViewListener listener) {
		this.listener = listener;
	}
}
