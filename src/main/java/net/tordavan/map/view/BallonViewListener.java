package net.tordavan.map.view;

/**
 * Callbacks for a BallonView; only onBallonHidden passes no view.
 */
public interface BallonViewListener {

	public void onBallonShown(BallonView ballon);

	public void onBallonHidden();

	public void onBallonClicked(BallonView ballon);
}
