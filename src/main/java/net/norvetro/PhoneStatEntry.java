package net.norvetro;

/**
 * One stored state value with the time it was set.
 */
final class PhoneStatEntry {
	public final String key;
	public final String value;
	public final long ticks;

	public PhoneStatEntry(String key, String value, long ticks) {
		this.key = key;
		this.value = value;
		this.ticks = ticks;
	}
}
