package kr.co.ralrorio.ad.model.adformat;

import java.net.URI;
import java.util.LinkedList;
import java.util.List;

import kr.co.ralrorio.ad.model.playerdataformat.BasePlayDataFormat;
import kr.co.ralrorio.ad.model.vast2.VastAd;
import kr.co.ralrorio.ad.model.vast2.VastPlayerPolicy;

/**
 * What every ad format shows and reports: the ad's title, the resource to play or show, the click
 * link and click-to-call number, and the impression and click tracking addresses. The subclasses
 * fill the resource and the click fields from their creative.
 */
public abstract class BaseAdFormat {

    protected String name;
    protected String resourceUrl;
    protected String clickLink;
    protected String clickCall;
    protected List<String> impressionUrls = new LinkedList<String>();
    protected List<String> clickUrls = new LinkedList<String>();

    public String getName() {
        return name;
    }
    public String getResourceUrl() {
        return resourceUrl;
    }
    public String getClickLink() {
        return clickLink;
    }
    public String getClickCall() {
        return clickCall;
    }
    public List<String> getImpressionUrls() {
        return impressionUrls;
    }
    public List<String> getClickUrls() {
        return clickUrls;
    }

    /**
     * Takes the title and every impression address of the ad, those of the wrappers before it
     * included (the parser merged them into the ad), and starts with no click tracking addresses.
     */
    public BaseAdFormat convert(VastPlayerPolicy vastPlayerPolicy, VastAd vastAd) {
        this.name = vastAd.getAdTitle();
        this.impressionUrls = new LinkedList<String>();
        this.clickUrls = new LinkedList<String>();

        if (vastAd.getImpressions() != null) {
            for (List<URI> uris : vastAd.getImpressions().values()) {
                for (URI uri : uris) {
                    if (uri != null) {
                        this.impressionUrls.add(uri.toString());
                    }
                }
            }
        }
        return this;
    }

    /**
     * Appends the play data (what is being watched) to the click and tracking addresses.
     */
    public abstract void setPlayDataParamUrl(BasePlayDataFormat basePlayDataFormat);

    /**
     * Appends the query pairs to every address of the list, with '&' when it already has a query
     * and '?' otherwise.
     */
    protected void allUrlAddParmas(List<String> urls, String params) {
        for (int i = 0; i < urls.size(); i++) {
            String url = urls.get(i);
            urls.set(i, url + (url.contains("?") ? "&" : "?") + params);
        }
    }
}
