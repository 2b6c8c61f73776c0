/*
 * A LiveStream whose only set data is the URL passed to the constructor, wrapped in an anonymous
 * IStreamItem. The result fields stay null until their setters are called. isConpia is always
 * false, since nothing assigns it.
 */
package kr.co.branetor.kplayer.dto;

public class AdLiveStream implements LiveStream {
	private static final long serialVersionUID = 709138400535536391L;

	private String result;
	private String result_msg;
	private String resultAlert;
	private boolean isConpia = false;

	private IStreamItem streamItemWithURL;

	public AdLiveStream(String url) {
		// The anonymous item captures the effectively final url parameter; setStreamItemWithURL
		// can replace it later.
		streamItemWithURL = new IStreamItem() {

			@Override
			public String getUrl() {
				return url;
			}
		};
	}

	@Override
	public String getResult() {
		return result;
	}

	@Override
	public String getResult_msg() {
		return result_msg;
	}

	@Override
	public IStreamItem getStreamItemWithURL() {
		return streamItemWithURL;
	}

	@Override
	public String getResultAlert() {
		return resultAlert;
	}

	@Override
	public boolean isConpia() {
		return isConpia;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public void setResult_msg(String result_msg) {
		this.result_msg = result_msg;
	}

	public void setStreamItemWithURL(IStreamItem streamItemWithURL) {
		this.streamItemWithURL = streamItemWithURL;
	}

	public void setResultAlert(String resultAlert) {
		this.resultAlert = resultAlert;
	}

}
