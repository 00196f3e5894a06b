/*
 * Holds one snapshot of Wi-Fi and mobile sent and received byte counts plus the two stamps the
 * service stores with it: lastBootTime (elapsedRealtime at save) and lastSavedTime (a
 * Calendar.MONTH value). It is Serializable so the service can pass it as an Intent extra.
 */
package jp.co.garrelor.datausagecat_android;

import java.io.Serializable;

public class TrafficDataUsagePack implements Serializable {

	/**
	 * Taken from a shared constant, so a serialized pack stays readable as long as that constant
	 * is unchanged.
	 */
	private static final long serialVersionUID = DataUsageCat_AndroidUtils.SERIAL_VERSION_UID_TRAFFIC_DATA_USAGE;

	private long wifiSent;
	private long wifiReceived;
	private long wwanSent;
	private long wwanReceived;

	private long lastBootTime;
	private long lastSavedTime;

	/**
	 * All values start at 0; the service uses packs built this way as empty totals and as a zero
	 * offset after a reboot.
	 */
	protected TrafficDataUsagePack() {
		this.wifiSent = 0;
		this.wifiReceived = 0;
		this.wwanSent = 0;
		this.wwanReceived = 0;
		this.lastBootTime = 0;
		this.lastSavedTime = 0;
	}

	/**
	 * The parameters put the two timestamps before the four counters, unlike the field order.
	 */
	protected TrafficDataUsagePack(long lastBootTime, long lastSavedTime, long wifiSent,
			long wifiReceived, long wwanSent, long wwanReceived) {

		this.wifiSent = wifiSent;
		this.wifiReceived = wifiReceived;
		this.wwanSent = wwanSent;
		this.wwanReceived = wwanReceived;
		this.lastSavedTime = lastSavedTime;
		this.lastBootTime = lastBootTime;
	}

	public long getLastBootTime() {
		return lastBootTime;
	}

	public void setLastBootTime(long lastBootTime) {
		this.lastBootTime = lastBootTime;
	}

	public long getLastSavedTime() {
		return lastSavedTime;
	}

	public void setLastSavedTime(long lastSavedTime) {
		this.lastSavedTime = lastSavedTime;
	}

	public long getWifiSent() {
		return wifiSent;
	}

	public void setWifiSent(long value) {
		this.wifiSent = value;
	}

	public long getWifiReceived() {
		return wifiReceived;
	}

	public void setWifiReceived(long value) {
		this.wifiReceived = value;
	}

	public long getWwanSent() {
		return wwanSent;
	}

	public void setWwanSent(long value) {
		this.wwanSent = value;
	}

	public long getWwanReceived() {
		return wwanReceived;
	}

	public void setWwanReceived(long value) {
		this.wwanReceived = value;
	}

}
