package kr.co.ralrorio.ad.model.vast2;

import java.net.URI;

/**
 * A click tracking or custom click address of a linear creative, with its id attribute.
 */
public class VastTrackingURI {
	private String id;
	private URI uri;

	public void setId(String id) {
		this.id = id;
	}

	public URI getUri() {
		return uri;
	}

	public void setUri(URI uri) {
		this.uri = uri;
	}
}
