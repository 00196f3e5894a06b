/*
 * Runs a started background service that, once an hour, samples the device's total and mobile byte
 * counters from TrafficStats and turns them into running Wi-Fi and mobile totals kept in SQLite.
 * onCreate registers a receiver and broadcasts the start action. The receiver hands each broadcast
 * to a Handler, which either arms the hourly repeating alarm or runs fetchMonthNetworkUsage. Two
 * rows in the current-usage table carry state between runs: the running-total row, and the offset
 * row holding the raw counters from the previous sample. Each later run also appends a delta row
 * to the day table, then publishes the total through a static field, a notification and a
 * broadcast to the activity.
 */
package jp.co.garrelor.datausagecat_android;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.Calendar;

import static jp.co.garrelor.datausagecat_android.DataUsageCat_AndroidUtils.ACTION_CHECK_NETWORK_USAGE;
import static jp.co.garrelor.datausagecat_android.DataUsageCat_AndroidUtils.ACTION_NOTIFY_NETWORK_USAGE_TO_ACTIVITY;
import static jp.co.garrelor.datausagecat_android.DataUsageCat_AndroidUtils.ACTION_START_CHECK_NETWORK_USAGE;
import static jp.co.garrelor.datausagecat_android.DataUsageCat_AndroidUtils.EXTRA_USAGE_DATA;
import static jp.co.garrelor.datausagecat_android.DataUsageCat_AndroidUtils.MILLISEC_1_HOUR;
import static jp.co.garrelor.datausagecat_android.DataUsageCat_AndroidUtils.PREF_KEY_RESET_TO_MONTH;
import static jp.co.garrelor.datausagecat_android.DataUsageCatDatabaseHelper.COLUMN_INDEX_NAME;
import static jp.co.garrelor.datausagecat_android.DataUsageCatDatabaseHelper.COLUMN_LAST_BOOT_TIME;
import static jp.co.garrelor.datausagecat_android.DataUsageCatDatabaseHelper.COLUMN_LAST_SAVE_TIME;
import static jp.co.garrelor.datausagecat_android.DataUsageCatDatabaseHelper.COLUMN_WIFI_RECEIVED;
import static jp.co.garrelor.datausagecat_android.DataUsageCatDatabaseHelper.COLUMN_WIFI_SENT;
import static jp.co.garrelor.datausagecat_android.DataUsageCatDatabaseHelper.COLUMN_WWAN_RECEIVED;
import static jp.co.garrelor.datausagecat_android.DataUsageCatDatabaseHelper.COLUMN_WWAN_SENT;
import static jp.co.garrelor.datausagecat_android.DataUsageCatDatabaseHelper.INDEX_NAME_CURRENT;
import static jp.co.garrelor.datausagecat_android.DataUsageCatDatabaseHelper.INDEX_NAME_OFFSET;
import static jp.co.garrelor.datausagecat_android.DataUsageCatDatabaseHelper.TABLE_NAME_CURRENT_USAGE;
import static jp.co.garrelor.datausagecat_android.DataUsageCatDatabaseHelper.TABLE_NAME_DAY_NETWORK_USAGE;

public class NetworkInterfaceService extends Service {

	public static final String TAG = DataUsageCat_AndroidUtils.TAG;

	/**
	 * Handler message codes: the receiver maps each broadcast action to one of these, and
	 * NetworkIFServiceHandler switches on them.
	 */
	final static int MESSAGE_ACTION_CHECK_NETWORK_USAGE = 0;
	final static int MESSAGE_ACTION_START_CHECK_NETWORK_USAGE = 1;

	//databaseのtableに対してのアクションを指定するためのtype
	final static int HANDLE_TYPE_INSERT = 0;
	/**
	 * handleCurrentDB inserts only for HANDLE_TYPE_INSERT; any other value, including this one,
	 * updates the row matching the index name.
	 */
	final static int HANDLE_TYPE_UPDATE = 1;

	private SharedPreferences mSharedPreferences;
	private AlarmManager mAlarmManager;
	private DUC_NetworkInterfaceServiceReceiver mNetworkInterfaceServiceReceiver;
	/**
	 * Latest total computed by fetchMonthNetworkUsage; copied into sTrafficDataUsagePack and sent
	 * to the activity at the end of every run.
	 */
	private TrafficDataUsagePack mTrafficDataUsagePack;

	/**
	 * Static copy of the latest total, so getTrafficDataUsagePack can return it without a service
	 * instance; null until the first check has run in this process.
	 */
	private static TrafficDataUsagePack sTrafficDataUsagePack;

	//NetworkInterfaceServiceで使うHandler
	final Handler mHandler = new NetworkIFServiceHandler();
	final Messenger mMessenger = new Messenger(mHandler);

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service cannot be bound and runs only as a started service.
		return null;
	}

	/*
	 * (non-Javadoc) ActivityからこのServiceがstartServiceされたとき呼ばれる。
	 * 
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onCreate again and so re-registers the receiver and re-arms the alarm.
		return START_STICKY;
	}

	/**
	 * {@inheritDoc} 初回起動のServiceの場合にはこのServiceのメソッドの初めに呼ばれる。
	 * その後onStartCommandが呼ばれる。
	 */
	@Override
	public void onCreate() {
		Log.d(TAG, "NetworkInterfaceService#onCreate()");

		//SharedPreferencesのインスタンスを取得
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		// Kept in a field because onDestroy must pass the same instance to unregisterReceiver.
		mNetworkInterfaceServiceReceiver = new DUC_NetworkInterfaceServiceReceiver();

		//alramによるBroadcastを受け取るIntent
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_START_CHECK_NETWORK_USAGE);
		intentFilter.addAction(ACTION_CHECK_NETWORK_USAGE);

		// Registered before the broadcast below, so the start broadcast has a receiver when it
		// arrives.
		registerReceiver(mNetworkInterfaceServiceReceiver, intentFilter);

		//初回はすぐにAlarmをセットする。
		Intent intent = new Intent(ACTION_START_CHECK_NETWORK_USAGE);
		// The start broadcast goes through the receiver, which fetches the AlarmManager that
		// setAlarmAction needs before posting the start message.
		sendBroadcast(intent);

	}

	/**
	 * service終了時に呼び出される。 その際にBroadcastReceiverの登録解除をする。
	 */
	@Override
	public void onDestroy() {
		Log.d(TAG, "NetworkInterfaceService#onDestroy()");

		// Tell the user we stopped.
		Toast.makeText(this, R.string.remote_service_stopped, Toast.LENGTH_SHORT).show();

		// Pairs with the registerReceiver in onCreate; the repeating alarm is cancelled too, so no
		// CHECK broadcasts fire with no receiver listening. onCreate sets it again.
		unregisterReceiver(mNetworkInterfaceServiceReceiver);
		((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(this, 0,
				new Intent(ACTION_CHECK_NETWORK_USAGE), 0));

	}

	/**
	 * Runs queued messages one at a time on the looper of the thread that created the service, so
	 * the alarm setup and the usage checks never overlap.
	 */
	class NetworkIFServiceHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MESSAGE_ACTION_CHECK_NETWORK_USAGE:
				Log.d(TAG, "MESSAGE_ACTION_CHECK_NETWORK_USAGE");
				fetchMonthNetworkUsage();
				break;

			case MESSAGE_ACTION_START_CHECK_NETWORK_USAGE:
				// mAlarmManager has already been set by the receiver before this message was
				// posted.
				setAlarmAction(NetworkInterfaceService.this);
				break;

			default:
				break;
			}

		}

	}

	/**
	 * Broadcast用Receiver
	 * 
	 */
	public class DUC_NetworkInterfaceServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String intentAction = intent.getAction();

			// Only the two actions in the onCreate filter reach here; any other action would match
			// neither branch and be ignored.
			if (intentAction.equals(ACTION_CHECK_NETWORK_USAGE)) {
				//alarmによるブードキャストを受け取る
				mHandler.sendEmptyMessage(MESSAGE_ACTION_CHECK_NETWORK_USAGE);
			} else if (intentAction.equals(ACTION_START_CHECK_NETWORK_USAGE)) {
				//AlarmManagerのインスタンスを取得
				mAlarmManager = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);

				//Alarmのセットを実行する。
				mHandler.sendEmptyMessage(MESSAGE_ACTION_START_CHECK_NETWORK_USAGE);
			}

		}
	}

	/**
	 * 1時間おきに動作するようにAlarmをセットする
	 */
	private void setAlarmAction(Context context) {
		Log.d(TAG, "setAlarmAction start");

		// Same action and request code 0 as the intent built in onDestroy, so the cancel there
		// matches this alarm.
		Intent startIntent = new Intent(ACTION_CHECK_NETWORK_USAGE);

		// FLAG_CANCEL_CURRENT drops any existing PendingIntent for this intent and creates a new
		// one.
		PendingIntent startSender = PendingIntent.getBroadcast(context, 0, startIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);


		//すでにalarmが登録されていた場合にはキャンセルする
		mAlarmManager.cancel(startSender);

		// RTC_WAKEUP wakes the device; the first check fires about 100 ms from now, then every
		// MILLISEC_1_HOUR, though newer Android versions may batch repeating alarms.
		mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + 100,
				MILLISEC_1_HOUR, startSender);
	}

	/**
	 * notificationによるWiFi, WWAN利用量の表示
	 */
	private void showNotification() {

		// Reads the static total, so fetchMonthNetworkUsage must set sTrafficDataUsagePack first;
		// sent and received bytes are summed per network before rounding to one decimal.
		String wifiNumText = "wifi = "
				+ calcDimical(sTrafficDataUsagePack.getWifiSent()
						+ sTrafficDataUsagePack.getWifiReceived())
						+ " GB";

		String wwanNumText = "wwan = "
				+ calcDimical(sTrafficDataUsagePack.getWwanSent()
						+ sTrafficDataUsagePack.getWwanReceived())
						+ " GB";


		Notification.Builder builder = new Notification.Builder(this)
				.setSmallIcon(R.drawable.notification_icon)
				.setContentTitle(getApplicationContext().getString(R.string.notification))
				.setContentText(wifiNumText + " " + wwanNumText);

		// 通知をクリックしたときに起動するActivityを作成
		Intent resultIntent = new Intent(this, DataUsageCatActivity.class);
		// 上記で作成したIntentからPendingIntentを作成
		PendingIntent resultPendingIntent =
				PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Tapping the notification opens DataUsageCatActivity; FLAG_UPDATE_CURRENT reuses the same
		// PendingIntent on each run.
		builder.setContentIntent(resultPendingIntent);

		// A fixed ID makes each run replace the previous notification instead of adding another.
		final int NOTIFICATION_TEST_ID = 1;

		NotificationManager notifyMgr = (NotificationManager) getSystemService(
				Context.NOTIFICATION_SERVICE);

		// Notification.Builder.build() exists from API 16; older versions use getNotification().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			notifyMgr.notify(NOTIFICATION_TEST_ID, builder.build());
		} else {
			notifyMgr.notify(NOTIFICATION_TEST_ID, builder.getNotification());
		}
	}

	/**
	 * Seeds the table on the first run: both the running-total row and the offset row start as the
	 * same raw counter sample, so the next run adds only the traffic since this sample.
	 */
	private void createNewDataUsageCatDatabase(SQLiteDatabase db,
			TrafficDataUsagePack newDataPack) {


		handleCurrentDB(db, INDEX_NAME_CURRENT,
				HANDLE_TYPE_INSERT, newDataPack);
		handleCurrentDB(db, INDEX_NAME_OFFSET,
				HANDLE_TYPE_INSERT, newDataPack);
	}

	/**
	 * Alarmによる定期チェック時に呼ばれる処理
	 * 月毎の利用量を取得して、databaseへ格納。
	 */
	private void fetchMonthNetworkUsage() {

		TrafficDataUsagePack lastDataPack = null;
		TrafficDataUsagePack lastOffsetPack = null;
		TrafficDataUsagePack newDataPack = new TrafficDataUsagePack();

		//databaseのhelperを生成
		DataUsageCatDatabaseHelper helper = new DataUsageCatDatabaseHelper(this);
		// Opened per run and closed before notifying; both row writes and the day insert go
		// through this handle.
		SQLiteDatabase db = helper.getWritableDatabase();

		//最後にdbに登録された状態のデータを取得
		lastDataPack = searchDatabaseByIndexName(db,
				INDEX_NAME_CURRENT);

		//ここのif文はtrueであれば初回起動なのでdbの構成のみ行う。
		if (lastDataPack == null || 0 == lastDataPack.getLastBootTime()) {
			//offsetPackにTrafficStatsの初期値をそのまま格納しており、
			//TrafficStatsのさらに初期の値がわからないのでこの値をoffsetとする。
			newDataPack = getDataTrafficStats(null);

			// First run (no current row, or a stored boot time of 0): the raw counters become both
			// rows, and no day row is written.
			createNewDataUsageCatDatabase(db, newDataPack);
			mTrafficDataUsagePack = newDataPack;

		} else {

			//lastDataPackがnullなら空のデータとする。
			if (lastDataPack == null) {
				lastDataPack = new TrafficDataUsagePack();
			}

			//エントリのオフセットの取得
			lastOffsetPack = searchDatabaseByIndexName(db,
					INDEX_NAME_OFFSET);

			//lastOffsetPackがnullなら空のデータとする。
			//あれば必ずoffset値はあるはず（なければ設定されるまで保存されてないはず）
			if (lastOffsetPack == null) {
				// A missing offset row acts as zero, so the full counters count as new traffic in
				// getNextData.
				lastOffsetPack = new TrafficDataUsagePack();
			}

			//前回更新時の起動時時間とuptimeの比較をすることで起動時からの経過時間の比較
			//を行う。
			//もし起動時時間より今回の経過時間が長ければ再起動は行われていないので
			//エントリoffsetは初期化しない。もし、今回の経過時間が短ければ再起動している
			//のでオフセットを初期化する
			if (lastDataPack.getLastBootTime() < SystemClock.elapsedRealtime()) {
				//再起動せず
			} else {
				//初期化 = 再起動した
				lastOffsetPack = new TrafficDataUsagePack();
			}

			//まずは引き算のみなしの前回からの増分となる利用量をnewDataPackに格納
			newDataPack = getDataTrafficStats(lastOffsetPack);

			//月をまたいだ場合にはデータの初期化
			if (Calendar.getInstance().get(Calendar.MONTH) != lastDataPack.getLastSavedTime()) {

				// Reached only when the stored month differs from Calendar.MONTH. With the reset
				// preference off, totals keep growing across months. With it on, the day table is
				// emptied and the previous total is zeroed, so the new total starts from this
				// run's increase alone.
				if (mSharedPreferences.getBoolean(
						PREF_KEY_RESET_TO_MONTH, false)) {
					deleteOldDayUsageDB(db);

					lastDataPack = new TrafficDataUsagePack();
				}
			}

			//現在のデータでオフセットデータを上書きする。
			handleCurrentDB(db,
					INDEX_NAME_OFFSET,
					HANDLE_TYPE_UPDATE,
					newDataPack);

			//この時点で、newDataPackにはTrafficStatsを引き算して出した数値が入っているが、
			//この新しくlastまたはoffsetがに加えられたわけなので、その分を足す。

			newDataPack = addOffsetValueToUsageData(newDataPack, lastDataPack, lastOffsetPack);

			//この時点で現在の値DataPackにオフセットが付加され、かつ前の保存データが加算された
			//期間内通信利用量のデータが完成したので、currentとしてDBに保存する。
			handleCurrentDB(db,
					INDEX_NAME_CURRENT,
					HANDLE_TYPE_UPDATE,
					newDataPack);

			//新規データを日付ごとのDBにも格納
			insertNewDayUsageDB(db, lastDataPack, newDataPack);

			//データを通信利用量にセットする
			mTrafficDataUsagePack = newDataPack;

		}
		// Closed before notifying; everything after this uses only the in-memory pack.
		db.close();


		// Published before showNotification, which reads the static field.
		sTrafficDataUsagePack = mTrafficDataUsagePack;
		showNotification();

		//ActivityへTrafficStatsデータを送信する。
		Intent intent = new Intent(ACTION_NOTIFY_NETWORK_USAGE_TO_ACTIVITY);

		// TrafficDataUsagePack is Serializable, so it travels as a Serializable extra.
		intent.putExtra(EXTRA_USAGE_DATA,
				mTrafficDataUsagePack);

		sendBroadcast(intent);
	}

	/**
	 * Returns the last published total, or null if no check has run yet in this process.
	 */
	static TrafficDataUsagePack getTrafficDataUsagePack(){
		Log.d(TAG, "getTrafficDataUsagePack: ret = " + sTrafficDataUsagePack);
		return sTrafficDataUsagePack;
	}

	/**
	 * 次回格納完了時の利用量の具体的な値を返す。
	 */
	private long getNextData(long now, long last, long offset) {

		// now is this run's raw sample, last the previous total and offset the raw sample stored
		// last run, so the counter increase is added to the running total: now 350, last 500,
		// offset 300 gives 550.
		long next = now + last - offset;

		Log.d(TAG, "getNextData: now = " + calcDimical(now)
				+ " GB");
		Log.d(TAG, "getNextData: last = " + calcDimical(last)
				+ " GB");
		Log.d(TAG, "getNextData: offset = " + calcDimical(offset)
				+ " GB");


		//端末に再起動が起きたケースの考慮
		if (now != 0 && last > next) {
			// Reached when now is below offset, as when the counters restart from zero: now 40,
			// last 500, offset 300 gives 240 < 500, so the offset is ignored and 540 is used.
			next = now + last;
			Log.d(TAG, "getNextData: last > next");
		}
		Log.d(TAG, "getNextData: next = " + calcDimical(next)
				+ " GB");

		// A zero now skips the branch above, so now 0, last 100, offset 300 gives -200, which is
		// clamped to 0.
		if (0 > next) {
			next = 0;
		}

		return next;
	}

	/**
	 * lastの値とoffsetの値とcurrentの値からトータルの利用量を算出する
	 */
	private TrafficDataUsagePack addOffsetValueToUsageData(TrafficDataUsagePack newDataPack,
			TrafficDataUsagePack lastDataPack,
			TrafficDataUsagePack offsetPack) {

		// A fresh pack has lastBootTime and lastSavedTime of 0; handleCurrentDB stamps its own
		// timestamps when it writes.
		TrafficDataUsagePack dataPack = new TrafficDataUsagePack();

		Log.d(TAG, "calc wifi");
		//WiFi分の利用量算出、OFFSET, LAST考慮
		dataPack.setWifiSent(getNextData(newDataPack.getWifiSent(),
				lastDataPack.getWifiSent(), offsetPack.getWifiSent()));
		dataPack.setWifiReceived(getNextData(newDataPack.getWifiReceived(),
				lastDataPack.getWifiReceived(),
				offsetPack.getWifiReceived()));

		//WWAN分の利用量算出、OFFSET, LAST考慮
		Log.d(TAG, "calc wwan");
		dataPack.setWwanSent(getNextData(newDataPack.getWwanSent(),
				lastDataPack.getWwanSent(), offsetPack.getWwanSent()));
		dataPack.setWwanReceived(getNextData(newDataPack.getWwanReceived(),
				lastDataPack.getWwanReceived(), offsetPack.getWwanReceived()));

		return dataPack;
	}

	/**
	 * Samples the counters since boot. With a null offset pack (first run) the raw values are
	 * used; otherwise each mobile value is raised to at least the stored offset value, so the
	 * later mobile increase is never negative.
	 */
	private TrafficDataUsagePack getDataTrafficStats(TrafficDataUsagePack lastOffsetPack) {
		// TrafficStatsクラスからwwanのデータ利用量を取得(long型)
		long WWANSent = TrafficStats.getMobileTxBytes();
		long WWANReceived = TrafficStats.getMobileRxBytes();


		//WWAN分のデータ確保
		//OFFSETより前の値が取れたときは例外処理
		if (lastOffsetPack != null) {
			//lastも考慮しておく。TrafficStatsは再起動時に初期化されるため。

			long lastWwanSent = lastOffsetPack.getWwanSent();
			long lastWwanReceived = lastOffsetPack.getWwanReceived();

			//lastの値が今回の値以上のときはlastの値を採用。
			WWANSent = lastWwanSent >= WWANSent ? lastWwanSent : WWANSent;
			WWANReceived = lastWwanReceived >= WWANReceived ? lastWwanReceived
					: WWANReceived;

		}

		// TrafficStatsクラスから携帯回線以外のデータ利用量を取得(long型)
		//この値にWWANの値が含まれているため、上記の値を引き算することで求める
		long WiFiSent = TrafficStats.getTotalTxBytes() - WWANSent;
		// Wi-Fi is everything not counted as mobile: total 1000 and mobile 300 give 700. If mobile
		// was raised to the offset, Wi-Fi drops by the same amount.
		long WiFiReceived = TrafficStats.getTotalRxBytes() - WWANReceived;

		Log.d(TAG, "getDataTrafficStats WiFiSent = " + WiFiSent + "("+calcDimical(WiFiSent)+" GB)");
		Log.d(TAG, "getDataTrafficStats WiFiReceived = " + WiFiReceived + "("+calcDimical(WiFiReceived)+" GB)");
		Log.d(TAG, "getDataTrafficStats WWANSent = " + WWANSent + "("+calcDimical(WWANSent)+" GB");
		Log.d(TAG, "getDataTrafficStats WWANReceived = " + WWANReceived + "("+calcDimical(WWANReceived)+" GB)");

		// Timestamps are -1 here; handleCurrentDB writes its own values instead of these.
		TrafficDataUsagePack pack = new TrafficDataUsagePack(-1,
				-1, WiFiSent, WiFiReceived,
				WWANSent, WWANReceived);

		return pack;
	}

	/**
	 * Converts bytes with calcByteDataValueToFloat and rounds half-up to one decimal;
	 * BigDecimal(float) takes the float's exact binary value, so 1.25f becomes 1.3.
	 */
	private BigDecimal calcDimical(long value) {
		float floatvalue = DataUsageCat_AndroidUtils.calcByteDataValueToFloat(value);
		BigDecimal bd = new BigDecimal(floatvalue);

		bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
		return bd;
	}


	private void deleteOldDayUsageDB(SQLiteDatabase db) {
		// Empties the whole day table; called only when a new month is detected and the reset
		// preference is on.
		db.execSQL("delete from day_network_usage");

	}

	private void insertNewDayUsageDB(SQLiteDatabase db, TrafficDataUsagePack lastDataPack,
			TrafficDataUsagePack newDataPack) {


		// Skipped if either pack is null. Stores this run's increase as new total minus previous
		// total: 550 and 500 give a row of 50, or after a month reset the whole new total.
		if ((newDataPack != null) && (lastDataPack != null)) {

			ContentValues val = new ContentValues();
			val.put(COLUMN_WIFI_SENT,
					newDataPack.getWifiSent()
					- lastDataPack.getWifiSent());
			val.put(COLUMN_WIFI_RECEIVED,
					newDataPack.getWifiReceived()
					- lastDataPack.getWifiReceived());
			val.put(COLUMN_WWAN_SENT,
					newDataPack.getWwanSent()
					- lastDataPack.getWwanSent());
			val.put(COLUMN_WWAN_RECEIVED,
					newDataPack.getWwanReceived()
					- lastDataPack.getWwanReceived());

			//現在のUptime, 及び現在の月を保存
			val.put(COLUMN_LAST_BOOT_TIME,
					SystemClock.elapsedRealtime());
			val.put(COLUMN_LAST_SAVE_TIME,
					Calendar.getInstance().get(Calendar.MONTH));

			db.insert(TABLE_NAME_DAY_NETWORK_USAGE, null, val);
		}
	}

	/**
	 * Writes one of the two current-usage rows, chosen by index name; a null pack writes zeros.
	 * The elapsedRealtime stamp is compared on the next run, where a stored value not below the
	 * current one is taken as a reboot and the offset is treated as zero.
	 */
	private void handleCurrentDB(SQLiteDatabase db, String dbIndexName, int type, TrafficDataUsagePack usageDataPack) {

		TrafficDataUsagePack newDataPack = new TrafficDataUsagePack();

		if (usageDataPack != null) {
			newDataPack = usageDataPack;

		}

		ContentValues val = new ContentValues();
		val.put(COLUMN_INDEX_NAME, dbIndexName);
		val.put(COLUMN_WIFI_SENT, newDataPack.getWifiSent());
		val.put(COLUMN_WIFI_RECEIVED, newDataPack.getWifiReceived());
		val.put(COLUMN_WWAN_SENT, newDataPack.getWwanSent());
		val.put(COLUMN_WWAN_RECEIVED, newDataPack.getWwanReceived());

		//現在のUptime, 及び現在の月を保存
		val.put(COLUMN_LAST_BOOT_TIME, SystemClock.elapsedRealtime());
		// Calendar.MONTH runs 0–11, so January is 0; fetchMonthNetworkUsage compares this value to
		// detect a month change.
		val.put(COLUMN_LAST_SAVE_TIME, Calendar.getInstance().get(Calendar.MONTH));

		if (type == HANDLE_TYPE_INSERT) {
			db.insert(TABLE_NAME_CURRENT_USAGE,
					null, val);
		} else {
			// Matches by index name; if no such row exists, nothing is written.
			db.update(
					TABLE_NAME_CURRENT_USAGE,
					val,
					"index_name = ?",
					new String[] { dbIndexName }
					);
		}
	}

	/**
	 * Returns the row for the given index name, or null when there is none; the finally block
	 * closes the cursor even if reading throws.
	 */
	private TrafficDataUsagePack searchDatabaseByIndexName(SQLiteDatabase db, String dbIndexName) {

		Cursor cursor = null;
		try {

			// A null column list selects every column.
			String[] columns = null;

			String selection = "index_name = ?";
			String[] selectionArgs = {dbIndexName};

			String groupBy = null;
			String having = null;
			String orderBy = null;

			cursor = db.query(
					TABLE_NAME_CURRENT_USAGE, columns, selection,
					selectionArgs, groupBy, having, orderBy);

			return readCursor(cursor);

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private TrafficDataUsagePack readCursor(Cursor cursor) {

		TrafficDataUsagePack returnPack = null;
		long ret_wifisent = 0;
		long ret_wifirecived = 0;
		long ret_wwanSent = 0;
		long ret_wwanReceived = 0;
		long ret_lastBootTime = 0;
		long ret_lastSavedTime = 0;

		int count = cursor.getCount();
		Log.d(TAG, "readCursor: count = " + count);

		if ((cursor != null) && (count != 0)) {

			// If several rows match, each pass overwrites the values, so the last row read is
			// returned; zero rows leave returnPack null.
			while (cursor.moveToNext()) {
				ret_wifisent = cursor.getLong(cursor
						.getColumnIndex(COLUMN_WIFI_SENT));
				ret_wifirecived = cursor
						.getLong(cursor
								.getColumnIndex(COLUMN_WIFI_RECEIVED));
				ret_wwanSent = cursor.getLong(cursor
						.getColumnIndex(COLUMN_WWAN_SENT));
				ret_wwanReceived = cursor
						.getLong(cursor
								.getColumnIndex(COLUMN_WWAN_RECEIVED));
				ret_lastBootTime = cursor
						.getLong(cursor
								.getColumnIndex(COLUMN_LAST_BOOT_TIME));
				ret_lastSavedTime = cursor
						.getLong(cursor
								.getColumnIndex(COLUMN_LAST_SAVE_TIME));

				Log.d(TAG, "readCursor: wifiSent = " + ret_wifisent);
				Log.d(TAG, "readCursor: wifiReceived = " + ret_wifirecived);
				Log.d(TAG, "readCursor: wwanSent = " + ret_wwanSent);
				Log.d(TAG, "readCursor: wwanReceived = " + ret_wwanReceived);

			}
			// Constructor order is lastBootTime, lastSavedTime, then the four counters.
			returnPack = new TrafficDataUsagePack(ret_lastBootTime, ret_lastSavedTime,
					ret_wifisent, ret_wifirecived, ret_wwanSent, ret_wwanReceived);
		}
		return returnPack;
	}

}
