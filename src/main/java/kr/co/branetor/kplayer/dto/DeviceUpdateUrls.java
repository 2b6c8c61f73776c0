/*
 * Exposes one update URL per device type: iPhone, iPad, Android phone and Android pad.
 */
package kr.co.branetor.kplayer.dto;

public interface DeviceUpdateUrls {
	public String getiPhoneUrl();
	public String getiPadUrl();
	public String getAndroidPhoneUrl();
	public String getAndroidPadUrl();
}
