/*
 * Creates the SQLite schema for stored usage figures: on the first open of datausagecat.db,
 * onCreate builds a current_usage table and a day_network_usage table, each inside its own
 * transaction. Both share the boot-time, save-time and four traffic columns appended by one
 * helper, and current_usage adds a required index_name text column. The schema version is 1 and
 * onUpgrade does nothing, so raising the version leaves existing tables unchanged.
 */
package jp.co.garrelor.datausagecat_android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLiteを利用するときに、データベースを作成します。
 */
public class DataUsageCatDatabaseHelper extends SQLiteOpenHelper {
    /**
     * ログ用タグ
     */
    public static final String TAG = DataUsageCat_AndroidUtils.TAG;

    /*
     * 用意しているSQLiteのバージョン
     */
    static final int DATABASE_VERSION = 1;

    /**
     * データベース名
     */
    public static final String DB_NAME = "datausagecat.db";

    /**
     * 最新の利用データを保持するテーブル名
     */
    public static final String TABLE_NAME_CURRENT_USAGE = "current_usage";
    /**
     * 最新の利用データを保持するテーブルのインデックス名
     */
    public static final String INDEX_NAME_CURRENT = "index_name_current";
    /**
     * 日次の利用状況を保存するテーブル名
     */
    public static final String TABLE_NAME_DAY_NETWORK_USAGE = "day_network_usage";

    /**
     * オフセットを保持するインデックス名
     */
    public static final String INDEX_NAME_OFFSET = "index_name_offset";

    /**
     * データ利用状況テーブル共通のカラム名
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_INDEX_NAME = "index_name";
    public static final String COLUMN_LAST_BOOT_TIME = "last_boot_time";
    public static final String COLUMN_LAST_SAVE_TIME = "last_save_time";
    public static final String COLUMN_WIFI_SENT = "wifi_sent";
    public static final String COLUMN_WIFI_RECEIVED = "wifi_received";
    public static final String COLUMN_WWAN_SENT = "wwan_sent";
    public static final String COLUMN_WWAN_RECEIVED = "wwan_received";

    /**
     * コンストラクタ
     * @param context Context
     */
    public DataUsageCatDatabaseHelper(Context context) {
        // A null cursor factory selects SQLite's default cursors; the database is created or
        // opened only when a caller asks the helper for it.
        super(context, DB_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // テーブル作成処理
        createTableCurrentUsage(db);
        createTableDayNetworkUsage(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // 無し
    }

    /**
     * 最新のネットワークインターフェイス利用状況を保存するテーブルを作成します。
     * @param db SQLiteDatabase
     */
    private void createTableCurrentUsage(SQLiteDatabase db) {
        // トランザクション開始
        db.beginTransaction();

        try {
            StringBuilder createSql = new StringBuilder();
            // StringBuilderに文字列を追加します。
            createSql.append("create table ");
            // The column names are written as literals here; they must stay equal to COLUMN_ID and
            // COLUMN_INDEX_NAME for those constants to name real columns.
            createSql.append(TABLE_NAME_CURRENT_USAGE + " (");
            createSql.append("_id integer primary key autoincrement not null,");
            createSql.append("index_name text not null,");

            // 共通カラムを追加します。
            appendCommonColumns(createSql);

            // テーブルを作成します。
            db.execSQL(createSql.toString());

            // Success is marked only after execSQL returns, so a failed create is rolled back by
            // endTransaction and its exception propagates out of onCreate.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 共通カラムを追加します。
     * @param createSql 対象のSQL
     * @return 共通カラムを追加したSQL
     */
    private StringBuilder appendCommonColumns(StringBuilder createSql) {
        // The same builder is appended to, not a copy. The text ends with ")", so this must be the
        // last append of the statement.
        // 最終起動時刻
        createSql.append(COLUMN_LAST_BOOT_TIME + " integer,");
        // 最終保存時刻
        createSql.append(COLUMN_LAST_SAVE_TIME + " integer,");

        // Wifi送信データ量
        createSql.append(COLUMN_WIFI_SENT + " integer,");
        // Wifi受信データ量
        createSql.append(COLUMN_WIFI_RECEIVED + " integer,");

        // 携帯回線送信データ量
        createSql.append(COLUMN_WWAN_SENT + " integer,");
        // 携帯回線受信データ量
        createSql.append(COLUMN_WWAN_RECEIVED + " integer)");

        // Example result for current_usage: create table current_usage (_id integer primary key
        // autoincrement not null,index_name text not null,last_boot_time integer,last_save_time
        // integer,wifi_sent integer,wifi_received integer,wwan_sent integer,wwan_received
        // integer).
        return createSql;
    }

    /**
     * 日次ネットワークインターフェイス利用状況を保存するテーブルを作成します。
     * <p/>
     * onCreateのみアクセスするため、privateにしています。
     *
     * @param db SQLiteDatabase
     */
    private void createTableDayNetworkUsage(SQLiteDatabase db) {
        // トランザクション開始
        db.beginTransaction();

        try {
            StringBuilder createSql = new StringBuilder();
            // StringBuilderに文字列を追加します。
            createSql.append("create table ").append(TABLE_NAME_DAY_NETWORK_USAGE + " (");
            // Unlike current_usage, the daily table has no index_name column; after _id come only
            // the shared columns.
            createSql.append("_id integer primary key autoincrement not null,");

            // 共通カラムを追加します。
            appendCommonColumns(createSql);

            // テーブルを作成します。
            db.execSQL(createSql.toString());

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
