package net.norvetro;

/**
 * Thrown when a banner cannot be placed.
 */
final class BannerException extends RuntimeException {

	public BannerException(String message) {
		super(message);
	}
}
