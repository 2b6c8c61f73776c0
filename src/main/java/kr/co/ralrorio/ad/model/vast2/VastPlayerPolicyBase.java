package kr.co.ralrorio.ad.model.vast2;

/**
 * One ad slot of the player policy: the VAST address to request and the backup address tried
 * when it fails. Cloneable, so the loader and the data handler can change the addresses of a copy.
 */
public class VastPlayerPolicyBase implements Cloneable {
	private String url;
	private String backupUrl;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getBackupUrl() {
		return backupUrl;
	}

	public void setBackupUrl(String backupUrl) {
		this.backupUrl = backupUrl;
	}
}
