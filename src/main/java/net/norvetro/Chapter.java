package net.norvetro;

/**
 * A chapter id with its display name; the name defaults to the id.
 */
final class Chapter {
	public final String id, name;

	public Chapter(String id) {
		this.id = id;
		this.name = id;
	}
	
	public Chapter(String id, String name) {
		this.id = id;
		this.name = name;
	}
	
	@Override
	public final boolean equals(Object object) {
		// Only the id takes part in equality; the name is ignored and hashCode is not overridden.
		return (object instanceof Chapter) && ((Chapter) object).id.equals(id);
	}
}
