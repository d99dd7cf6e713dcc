/*
 * A main toolbar whose buttons each map to one MainViewListener callback. initViews must be called
 * before the other methods, because the constructors neither inflate the layout nor look up the
 * buttons. The two list buttons can be hidden individually. A one-time tip bubble can point at the
 * download button.
 */
package net.tordavan.map.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import net.tordavan.map.R;
import net.tordavan.map.api.PrefsUtils;

public class MainView extends RelativeLayout implements View.OnClickListener {
	private Button btnSearch, btnNavigate, btnSettings;
	private Button btnCity, btnPoiList, btnNavList, btnLocate, btnDownload;

	private MainViewListener listener;

	/**
	 * Only calls super; the layout and buttons come from initViews.
	 */
	public MainView(Context context) {
		super(context);
	}

	public MainView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void initViews() {
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.main_layout, this, true);

		btnSearch = (Button) findViewById(R.id.btn_search);
		btnNavigate = (Button) findViewById(R.id.btn_navigate);
		btnPoiList = (Button) findViewById(R.id.btn_poi_list);
		btnNavList = (Button) findViewById(R.id.btn_nav_list);
		btnLocate = (Button) findViewById(R.id.btn_locate);
		btnCity = (Button) findViewById(R.id.btn_city);
		btnDownload = (Button) findViewById(R.id.btn_download);
		btnSettings = (Button) findViewById(R.id.btn_settings);

		btnSearch.setOnClickListener(this);
		btnNavigate.setOnClickListener(this);
		btnPoiList.setOnClickListener(this);
		btnNavList.setOnClickListener(this);
		btnLocate.setOnClickListener(this);
		btnCity.setOnClickListener(this);
		btnDownload.setOnClickListener(this);
		btnSettings.setOnClickListener(this);
	}

	public final void show() {
		setVisibility(VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// All eight buttons report through the listener; with no listener set, their clicks do
		// nothing.
		if (listener != null) {
			if (v == btnSearch) {
				listener.onSearchClicked();
			} else if (v == btnNavigate) {
				listener.onNavigateClicked();
			} else if (v == btnPoiList) {
				listener.onPoiListClicked();
			} else if (v == btnNavList) {
				listener.onNavListClicked();
			} else if (v == btnLocate) {
				listener.onLocateClicked();
			} else if (v == btnCity) {
				listener.onCityClicked();
			} else if (v == btnDownload) {
				listener.onDownloadClicked();
			} else if (v == btnSettings) {
				listener.onSettingsClicked();
			}
		}
	}

	public final void hide() {
		setVisibility(GONE);
	}

	/**
	 * Shows the bar again and, while it is still pending, the download tip over it.
	 */
	public final void refresh() {
		show();
		showDownloadTip();
	}

	public void setNavListButtonVisiable(boolean isVisible) {
		// GONE takes the button out of the layout entirely rather than only making it invisible.
		btnNavList.setVisibility(isVisible ? VISIBLE : GONE);
	}

	public void setOnMainViewActionListener(MainViewListener listener) {
		this.listener = listener;
	}

	public void setPoiListButtonVisiable(boolean isVisible) {
		btnPoiList.setVisibility(isVisible ? VISIBLE : GONE);
	}

	public final void showDownloadTip() {
		// The flag is cleared before the bubble is shown, so the tip appears at most once until
		// the preference becomes true again.
		if (PrefsUtils.getBoolean(getContext(), "show_download_tip")) {
			PrefsUtils.putBoolean(getContext(), "show_download_tip", false);

			BubblePopup tip = new BubblePopup(btnDownload);
			tip.setAnimationStyle(3);
			tip.showText("下载“全国概要包”，省流量，速度快");
		}
	}
}
