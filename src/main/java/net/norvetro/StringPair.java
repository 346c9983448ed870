package net.norvetro;

/**
 * A value with a display alias; the alias defaults to the value.
 */
final class StringPair {
	public final String value, alias;

	public StringPair(String value) {
		this.value = value;
		this.alias = value;
	}
	
	public StringPair(String value, String alias) {
		this.value = value;
		this.alias = alias;
	}
	
	@Override
	public final boolean equals(Object object) {
		// Only value takes part in equality; alias is ignored and hashCode is not overridden.
		return (object instanceof StringPair) && ((StringPair) object).value.equals(value);
	}
}
