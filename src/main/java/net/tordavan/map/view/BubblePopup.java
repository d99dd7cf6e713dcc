/*
 * Shows a text bubble next to an anchor view inside a second PopupWindow held by this one. The
 * constructor inflates the bubble layout and loads the enter animation once. showText sets up the
 * inner popup and fills in the text. It then measures the bubble, centres it across the screen and
 * places it above the anchor, or below the anchor when there is no room above. The arrow setting
 * and the anchor's horizontal position choose the animation style, and dismiss closes both popups.
 */
package net.tordavan.map.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.tordavan.map.R;

/**
 * 气泡样式的弹出提示
 */
public final class BubblePopup extends PopupWindow {
	private boolean animate;
	/**
	 * The popup that showText actually shows; its touch interceptor closes it when a touch lands
	 * outside it.
	 */
	protected final PopupWindow innerPopup;
	private TextView messageView;

	private final Animation enterAnimation;
	/**
	 * 播放进入动画的ViewGroup
	 */
	private ViewGroup bubbleLayout;
	
	/**
	 * Chooses the animation style in showText: 1 is left, 2 is right, 3 is centre, and 4 picks a
	 * style from where the anchor sits. The constructor sets 4, and any other value leaves the
	 * style unchanged.
	 */
	private int arrowPosition;
	
	protected final View anchor;
	private final Context context;
	private final LayoutInflater inflater;
	private final View rootView;
	protected final WindowManager windowManager;


	public final void showText(String text) {
		if (rootView == null) {
			throw new IllegalStateException("need RootView");
		}
		if (background == null) {
			innerPopup.setBackgroundDrawable(new BitmapDrawable());
		} else {
			innerPopup.setBackgroundDrawable(this.background);
		}
		innerPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		innerPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		innerPopup.setTouchable(true);
		innerPopup.setFocusable(true);
		innerPopup.setOutsideTouchable(true);
		innerPopup.setContentView(rootView);
		messageView.setText(text);
		rootView.requestLayout();

		int[] position = new int[2];

		anchor.getLocationOnScreen(position);

		Rect anchorRect = new Rect(position[0], position[1], position[0]
				+ anchor.getWidth(), position[1] + anchor.getHeight());

		rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Measuring here gives the bubble's width and height with the new text, and the centring
		// and vertical placement below depend on them.
		rootView.measure(-2, -2);

		int justifyWidth = rootView.getMeasuredWidth();

		int offsetY = rootView.getMeasuredHeight();

		int screenWidth = windowManager.getDefaultDisplay().getWidth();

		// The bubble is centred on the screen whatever the anchor's position: a 1080-pixel screen
		// and a 400-pixel bubble give xPos 340.
		int xPos = (screenWidth - justifyWidth) / 2;

		// 上方放不下时显示在anchor下方
		boolean arrowTop = anchorRect.top - offsetY < 0;

		// With the anchor top at 500 and a 150-pixel bubble, yPos is 350, so the bubble ends at
		// the anchor's top. With the top at 100, 100 - 150 is negative, so the bubble starts at
		// the anchor's bottom instead.
		int yPos = arrowTop ? anchorRect.bottom : anchorRect.top - offsetY;

		switch (arrowPosition) {
		case 1:
			innerPopup
					.setAnimationStyle(arrowTop ? R.style.BubbleDown_Left : R.style.BubbleUp_Left);
			break;
		case 2:
			innerPopup
					.setAnimationStyle(arrowTop ? R.style.BubbleDown_Right : R.style.BubbleUp_Right);
			break;
		case 3:
			innerPopup
					.setAnimationStyle(arrowTop ? R.style.BubbleDown_Center : R.style.BubbleUp_Center);
			break;
		case 4:
			// 按anchor在屏幕上的水平位置选择动画
			if (anchorRect.centerX() <= (screenWidth / 4)) {
				innerPopup
						.setAnimationStyle(arrowTop ? R.style.BubbleDown_Left : R.style.BubbleUp_Left);
			} else if ((anchorRect.centerX() > (screenWidth / 4))
					&& (anchorRect.centerX() < (screenWidth / 4) * 3)) {
				innerPopup
						.setAnimationStyle(arrowTop ? R.style.BubbleDown_Center : R.style.BubbleUp_Center);
			} else {
				innerPopup
						.setAnimationStyle(arrowTop ? R.style.BubbleDown_Right : R.style.BubbleUp_Right);
			}
			break;

		default:
			break;
		}

		this.innerPopup.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
		// The enter animation runs on the inner bubble layout only after the window has been
		// shown.
		if (animate) {
			this.bubbleLayout.startAnimation(this.enterAnimation);
		}
	}

	@Override
	public final void dismiss() {
		// Closes the inner popup opened by showText as well as this window.
		this.innerPopup.dismiss();
		super.dismiss();
	}

	public BubblePopup(View anchorView) {
		super(anchorView);
		anchor = anchorView;
		innerPopup = new PopupWindow(anchorView.getContext());
		innerPopup.setTouchInterceptor(new PopupTouchListener(this));
		windowManager = (WindowManager) anchorView.getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		context = anchorView.getContext();
		inflater = ((LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		rootView = this.inflater.inflate(R.layout.bubble_popup, null);
		setContentView(rootView);
		enterAnimation = AnimationUtils.loadAnimation(anchorView.getContext(),
				R.anim.bubble_enter);
		enterAnimation.setInterpolator(new PopupInterpolator(this));
		bubbleLayout = ((ViewGroup) rootView
				.findViewById(R.id.bubble_layout));
		messageView = ((TextView) rootView
				.findViewById(R.id.bubble_text));
		this.arrowPosition = 4;
		this.animate = true;
	}

	private Drawable background = null;
}
