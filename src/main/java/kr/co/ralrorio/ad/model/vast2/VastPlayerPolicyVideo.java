/*
 * Video player policy that adds nothing to its base but a clone typed as this class.
 */
package kr.co.ralrorio.ad.model.vast2;

public class VastPlayerPolicyVideo extends VastPlayerPolicyBase {
	@Override
	public VastPlayerPolicyVideo clone() throws CloneNotSupportedException {
		return (VastPlayerPolicyVideo) super.clone();
	}
}
