package net.tordavan.map.view;

/**
 * Callbacks for a BallonView; only onContentClicked passes no view.
 */
public interface BallonViewListener {

	public void onFirstButtonClicked(BallonView ballon);

	public void onContentClicked();

	public void onSecondButtonClicked(BallonView ballon);
}
