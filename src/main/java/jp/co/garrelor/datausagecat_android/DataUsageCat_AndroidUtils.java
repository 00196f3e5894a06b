/*
 * Holds the constants shared across the app, namely broadcast action and extra names, preference
 * keys, list and tab index numbers, and hour and day lengths in milliseconds, plus one helper that
 * turns a byte count into gigabytes for display.
 */
package jp.co.garrelor.datausagecat_android;

/**
 * 通信データ利用状況アプリで使用する定数とユーティリティをまとめたクラス
 */
public class DataUsageCat_AndroidUtils {

    /**
     * ログ用タグ
     */
    public static final String TAG = "DataUsageCat_Android";

    /**
     * シリアルバージョンID(TrafficDataUsageインスタンス用)
     */
    public static final long SERIAL_VERSION_UID_TRAFFIC_DATA_USAGE = 1l;

    /**
     * 1時間のミリ秒値
     */
    public static final long MILLISEC_1_HOUR = (((1000 * 60) * 60) * 1);

    /**
     * 24時間のミリ秒値
     */
    public static final long MILLISEC_24_HOUR = MILLISEC_1_HOUR * 24;

    /**
     * ネットワーク利用状況計算を促すブロードキャストに使用するアクション名
     */
    public static final String ACTION_CHECK_NETWORK_USAGE = "jp.co.garrelor.datausagecat_android.action.CHECK_NETWORK_USAGE";

    /**
     * サービスからアクティビティへ利用状況更新通知を送信するときのブロードキャストに使用するアクション名
     */
    public static final String ACTION_NOTIFY_NETWORK_USAGE_TO_ACTIVITY = "jp.co.garrelor.datausagecat_android.action.NOTIFY_NETWORK_USAGE_TO_ACTIVITY";

    /**
     * ネットワーク利用状況計算開始を通知するときのブロードキャストに使用するアクション名
     */
    public static final String ACTION_START_CHECK_NETWORK_USAGE = "jp.co.garrelor.datausagecat_android.action.START_CHECK_NETWORK_USAGE";

    /**
     * 利用状況データを格納するエクストラキー名
     */
    public static final String EXTRA_USAGE_DATA = "jp.co.garrelor.datausagecat_android.extra.USAGE_DATA" ;

    /**
     * リセット月日用PreferenceにアクセスするためのKey名
     */
    public static final String PREF_KEY_RESET_TO_MONTH = "key_reset_to_month";

    /**
     * 月間通信上限値のPreferenceにアクセスするためのKey名
     */
    public static final String PREF_KEY_LIMIT_USAGE_VALUE = "key_limit_usage_value";

    /**
     * Activityやフラグメント内でやり取りするArrayListの順序に対応した定数
     */
    public static final int ARRAYLIST_INDEX_WIFI_SENT = 0;

    /**
     * The index constants fix the slot order in the shared lists: Wi-Fi sent, Wi-Fi received,
     * mobile sent, mobile received, then last boot time and last save time; this order differs
     * from the column order in the database tables.
     */
    public static final int ARRAYLIST_INDEX_WIFI_RECEIVED = 1;

    public static final int ARRAYLIST_INDEX_WWAN_SENT = 2;

    public static final int ARRAYLIST_INDEX_WWAN_RECEIVED = 3;

    public static final int ARRAYLIST_INDEX_LAST_BOOT_TIME = 4;

    public static final int ARRAYLIST_INDEX_LAST_SAVE_TIME = 5;

    /**
     * 各タブで表示する機能を示すタブ番号定数
     */
    public static final int SECTION_TAB_METER = 0;

    public static final int SECTION_TAB_DETAIL_USAGE = 1;

    public static final int SECTION_TAB_ABOUT_THIS_APP = 2;

    /**
     * byte単位のデータ値から規定サイズのデータ値に変換
     * @param value バイトデータ値
     * @return 変換されたサイズデータ値(G)
     */
    public static float calcByteDataValueToFloat(long value) {
        float gigaByteValues;
        // Dividing by 1000 three times gives decimal gigabytes, not 1024-based units, so
        // 1,500,000,000 bytes becomes 1.5.
        float div = 1000f;
        // The long is cast to float first, which keeps about seven significant digits, so very
        // large byte counts lose their low digits before the division.
        gigaByteValues = ((float) value / div / div / div);
        return gigaByteValues;
    }
}
