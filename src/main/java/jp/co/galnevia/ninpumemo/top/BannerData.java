/*
 * Holds one chosen banner's URL and drawable id; TopBannerSelector sets title after construction.
 */
package jp.co.galnevia.ninpumemo.top;

/**
 * バナー
 */
class BannerData {
    public String title;
    public String url;
    public int resourceId;

    public BannerData(String url, int resourceId) {
        this.url = url;
        this.resourceId = resourceId;
    }
}
