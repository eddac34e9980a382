/*
 * Picks one banner for the top screen from the pregnancy month and the children's ages in months.
 * Each matching band adds a URL-to-drawable entry to a map; if nothing matched, a default entry is
 * added, and one further entry is always added. The keys are shuffled, the first one becomes the
 * BannerData, and its title is then looked up from its drawable id.
 */
package jp.co.galnevia.ninpumemo.top;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.co.galnevia.ninpumemo.R;

/**
 * サービスバナーセレクタ
 */
public class TopBannerSelector {

    /**
     * Titles are attached in getBannerData's switch by drawable id, not by URL.
     */
    private static final String TTL_PREGNANCY_BANNER_1TO4 = "妊娠初期";
    private static final String TTL_PREGNANCY_BANNER_5TO7 = "妊娠中期";
    private static final String TTL_PREGNANCY_BANNER_8TO10_NYUIN = "妊娠後期(入院準備)";
    private static final String TTL_PREGNANCY_BANNER_8TO10_HELLO = "妊娠後期(出産準備)";
    private static final String TTL_CHILD_BANNER_MONTH_0TO2 = "月齢0-2";
    private static final String TTL_CHILD_BANNER_MONTH_3TO5 = "月齢3-5";
    private static final String TTL_CHILD_BANNER_MONTH_6TO11 = "月齢6-12";
    private static final String TTL_CHILD_BANNER_MONTH_12TO23 = "1歳";
    private static final String TTL_CHILD_BANNER_MONTH_24TO35 = "2歳";
    private static final String TTL_CHILD_BANNER_MONTH_36TO47 = "3歳以上";
    private static final String TTL_ALWAYS_BANNER = "今月のおすすめ";
    private static final String TTL_DEFAULT_BANNER = "おトク情報";

    private static final String URL_PREGNANCY_BANNER_1TO4 = "https://www.banner-site.example/app/html/mom/bnr/p1.html";
    private static final String URL_PREGNANCY_BANNER_5TO7 = "https://www.banner-site.example/app/html/mom/bnr/p5.html";
    private static final String URL_PREGNANCY_BANNER_8TO10_NYUIN = "https://www.banner-site.example/app/html/mom/bnr/p8-1.html";
    private static final String URL_PREGNANCY_BANNER_8TO10_HELLO = "https://www.banner-site.example/app/html/mom/bnr/p8-2.html";
    private static final String URL_CHILD_BANNER_MONTH_0TO2 = "https://www.banner-site.example/app/html/mom/bnr/m01.html";
    private static final String URL_CHILD_BANNER_MONTH_3TO5 = "https://www.banner-site.example/app/html/mom/bnr/m03.html";
    private static final String URL_CHILD_BANNER_MONTH_6TO11 = "https://www.banner-site.example/app/html/mom/bnr/m06.html";
    private static final String URL_CHILD_BANNER_MONTH_12TO23 = "https://www.banner-site.example/app/html/mom/bnr/m12.html";
    private static final String URL_CHILD_BANNER_MONTH_24TO35 = "https://www.banner-site.example/app/html/mom/bnr/m24.html";
    private static final String URL_CHILD_BANNER_MONTH_36TO47 = "https://www.banner-site.example/app/html/mom/bnr/m36.html";
    private static final String URL_ALWAYS_BANNER = "https://www.banner-site.example/app/html/mom/bnr/otoku.html";
    private static final String URL_DEFAULT_BANNER = "https://www.banner-site.example/app/html/mom/bnr/otoku.html";

    /**
     * Each constant has its own case in the title switch, so a new banner needs both a constant
     * here and a case there.
     */
    private static final int RES_PREGNANCY_BANNER_1TO4 = R.drawable.bnr_750_120_1;
    private static final int RES_PREGNANCY_BANNER_5TO7 = R.drawable.bnr_750_120_2;
    private static final int RES_PREGNANCY_BANNER_8TO10_NYUIN = R.drawable.bnr_750_120_3;
    private static final int RES_PREGNANCY_BANNER_8TO10_HELLO = R.drawable.bnr_750_120_4;
    private static final int RES_CHILD_BANNER_MONTH_0TO2 = R.drawable.bnr_750_120_5;
    private static final int RES_CHILD_BANNER_MONTH_3TO5 = R.drawable.bnr_750_120_6;
    private static final int RES_CHILD_BANNER_MONTH_6TO11 = R.drawable.bnr_750_120_7;
    private static final int RES_CHILD_BANNER_MONTH_12TO23 = R.drawable.bnr_750_120_8;
    private static final int RES_CHILD_BANNER_MONTH_24TO35 = R.drawable.bnr_750_120_9;
    private static final int RES_CHILD_BANNER_MONTH_36TO47 = R.drawable.bnr_750_120_10;
    private static final int RES_DEFAULT_BANNER = R.drawable.bnr_750_120_11;
    private static final int RES_ALWAYS_BANNER = R.drawable.bnr_750_120_12;

    /**
     * pregnancyMonth may be null, and childAgeMonths may be null or empty, but its elements must
     * not be null, since each comparison unboxes them. A pregnancy month below 1 or a child age
     * below 0 adds no candidate.
     */
    public static BannerData getBannerData(Integer pregnancyMonth, Integer[] childAgeMonths) {

        // Keyed by URL, so two children in the same band, say 1 and 2 months old, add one entry
        // and do not raise that banner's odds.
        Map<String, Integer> bannerCandidates = new HashMap<>();

        // 妊婦さんの情報を取得
        if (pregnancyMonth != null) {
            if (1 <= pregnancyMonth && pregnancyMonth <= 4) {
                bannerCandidates.put(URL_PREGNANCY_BANNER_1TO4, RES_PREGNANCY_BANNER_1TO4);
            } else if (5 <= pregnancyMonth && pregnancyMonth <= 7) {
                bannerCandidates.put(URL_PREGNANCY_BANNER_5TO7, RES_PREGNANCY_BANNER_5TO7);
            } else if (8 <= pregnancyMonth) {
                bannerCandidates.put(URL_PREGNANCY_BANNER_8TO10_NYUIN, RES_PREGNANCY_BANNER_8TO10_NYUIN);
                bannerCandidates.put(URL_PREGNANCY_BANNER_8TO10_HELLO, RES_PREGNANCY_BANNER_8TO10_HELLO);
            }
        }

        if (childAgeMonths != null) {
            for (Integer childAgeMonth : childAgeMonths) {
                if (0 <= childAgeMonth && childAgeMonth <= 2) {
                    bannerCandidates.put(URL_CHILD_BANNER_MONTH_0TO2, RES_CHILD_BANNER_MONTH_0TO2);
                } else if (3 <= childAgeMonth && childAgeMonth <= 5) {
                    bannerCandidates.put(URL_CHILD_BANNER_MONTH_3TO5, RES_CHILD_BANNER_MONTH_3TO5);
                } else if (6 <= childAgeMonth && childAgeMonth <= 11) {
                    bannerCandidates.put(URL_CHILD_BANNER_MONTH_6TO11, RES_CHILD_BANNER_MONTH_6TO11);
                } else if (12 <= childAgeMonth && childAgeMonth <= 23) {
                    bannerCandidates.put(URL_CHILD_BANNER_MONTH_12TO23, RES_CHILD_BANNER_MONTH_12TO23);
                } else if (24 <= childAgeMonth && childAgeMonth <= 35) {
                    bannerCandidates.put(URL_CHILD_BANNER_MONTH_24TO35, RES_CHILD_BANNER_MONTH_24TO35);
                } else if (36 <= childAgeMonth) {
                    bannerCandidates.put(URL_CHILD_BANNER_MONTH_36TO47, RES_CHILD_BANNER_MONTH_36TO47);
                }
            }
        }

        // 該当するバナーが無ければデフォルトのおトク情報を追加
        if (bannerCandidates.size() == 0) {
            // Reached only when neither input matched a band; the always-shown entry is added
            // right after, whatever happened here.
            bannerCandidates.put(URL_DEFAULT_BANNER, RES_DEFAULT_BANNER);
        }
        // 常時表示する情報を追加
        bannerCandidates.put(URL_ALWAYS_BANNER, RES_ALWAYS_BANNER);

        // urlキーのリストを作成
        String[] urls = bannerCandidates.keySet().toArray(new String[0]);
        // リストをランダムに入れ替え
        Collections.shuffle(Arrays.asList(urls));
        // 最初の一つを取り出し
        BannerData bannerData = new BannerData(urls[0], bannerCandidates.get(urls[0]));

        // titleをセット
        switch (bannerData.resourceId) {
            // Every RES constant has a case here, so every drawable that can enter the map gets a
            // title and title is never left null.
            case RES_PREGNANCY_BANNER_1TO4:
                bannerData.title = TTL_PREGNANCY_BANNER_1TO4;
                break;
            case RES_PREGNANCY_BANNER_5TO7:
                bannerData.title = TTL_PREGNANCY_BANNER_5TO7;
                break;
            case RES_PREGNANCY_BANNER_8TO10_HELLO:
                bannerData.title = TTL_PREGNANCY_BANNER_8TO10_HELLO;
                break;
            case RES_PREGNANCY_BANNER_8TO10_NYUIN:
                bannerData.title = TTL_PREGNANCY_BANNER_8TO10_NYUIN;
                break;
            case RES_CHILD_BANNER_MONTH_0TO2:
                bannerData.title = TTL_CHILD_BANNER_MONTH_0TO2;
                break;
            case RES_CHILD_BANNER_MONTH_3TO5:
                bannerData.title = TTL_CHILD_BANNER_MONTH_3TO5;
                break;
            case RES_CHILD_BANNER_MONTH_6TO11:
                bannerData.title = TTL_CHILD_BANNER_MONTH_6TO11;
                break;
            case RES_CHILD_BANNER_MONTH_12TO23:
                bannerData.title = TTL_CHILD_BANNER_MONTH_12TO23;
                break;
            case RES_CHILD_BANNER_MONTH_24TO35:
                bannerData.title = TTL_CHILD_BANNER_MONTH_24TO35;
                break;
            case RES_CHILD_BANNER_MONTH_36TO47:
                bannerData.title = TTL_CHILD_BANNER_MONTH_36TO47;
                break;
            case RES_DEFAULT_BANNER:
                bannerData.title = TTL_DEFAULT_BANNER;
                break;
            case RES_ALWAYS_BANNER:
                bannerData.title = TTL_ALWAYS_BANNER;
                break;

        }
        // urls holds each distinct key once, and Arrays.asList writes the shuffle through to it,
        // so urls[0] is a uniformly random candidate. For example, with pregnancyMonth 9 and one
        // child of 14 months, the map holds the two month-8 banners, the 12-23 banner and the
        // always-shown one, each picked with chance 1/4. HashMap order alone is not random, which
        // is why the keys are shuffled.
        return bannerData;
    }
}
