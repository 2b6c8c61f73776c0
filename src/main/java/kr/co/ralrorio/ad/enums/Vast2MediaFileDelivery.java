/*
 * Maps a delivery string to the constant with the same exact, case-sensitive name. Because equals
 * is called on the constant's name, a null or unmatched string gives null.
 */
package kr.co.ralrorio.ad.enums;

public enum Vast2MediaFileDelivery {
	progressive, streaming;
	public static Vast2MediaFileDelivery getMediaFileDeliveryByString(String mediaFileDeliveryString) {
		Vast2MediaFileDelivery mediaFileDelivery = null;
		for (Vast2MediaFileDelivery mediaFileDeliveryTemp : Vast2MediaFileDelivery.values()) {
			if(mediaFileDeliveryTemp.toString().equals(mediaFileDeliveryString)){
				mediaFileDelivery = mediaFileDeliveryTemp;
				break;
			}
		}
		return mediaFileDelivery;
	}
}
