/*
 * An overlay policy row that adds three Integer timings: when the X button appears, when the
 * overlay is destroyed, and when it is shown. VastAdLoader clones it to follow a wrapper URL.
 */
package kr.co.ralrorio.ad.model.vast2;

public class VastPlayerPolicyOverlay extends VastPlayerPolicyBase {
	private Integer whenXButtonAvail;
	private Integer whenDestroy;
	private Integer whenOverlayShown;

	public Integer getWhenXButtonAvail() {
		return whenXButtonAvail;
	}

	public void setWhenXButtonAvail(Integer whenXButtonAvail) {
		this.whenXButtonAvail = whenXButtonAvail;
	}

	public Integer getWhenDestroy() {
		return whenDestroy;
	}

	public void setWhenDestroy(Integer whenDestroy) {
		this.whenDestroy = whenDestroy;
	}

	public Integer getWhenOverlayShown() {
		return whenOverlayShown;
	}

	public void setWhenOverlayShown(Integer whenOverlayShown) {
		this.whenOverlayShown = whenOverlayShown;
	}

	// ------------------------------------ CLONE ------------------------------------
	@Override public VastPlayerPolicyOverlay clone() throws CloneNotSupportedException {
		// The covariant return lets VastAdLoader use the copy as an overlay row. It sets the new
		// URL on that copy and leaves this row unchanged.
		return (VastPlayerPolicyOverlay)super.clone();
	}
}
