package com.beldedor.ads.adapter.common;

/**
 * One entry of the config's "inner_ads_list": an ad of the app's own, whose image files come in
 * the inner_ads_resource zip.
 */
public class AdCreative {
    public String id;
    /**
     * These are file names looked up in the downloaded resource. imgH is used as the landscape
     * image and imgV as the portrait one.
     */
    public String imgH;
    public long imgHSize;
    public String imgHMd5;
    public String imgV;
    public long imgVSize;
    public String imgVMd5;
    public String button;
    public long buttonSize;
    public String buttonMd5;
    public String icon;
    public String title;
    public String desc;
    public String packageName;
    public String marketUrl;
    /**
     * Relative weight among the list's creatives, used by InnerSingleExitAdapter.pick.
     */
    public int weight;
    public int minTime;
    public String closePos;
    public int cType;
    public String clickCallback;
}
