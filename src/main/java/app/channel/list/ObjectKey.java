/*
 * Glide cache key that wraps any object: equality and hash come from the wrapped value, while the
 * disk cache key comes from its toString text.
 */
package app.channel.list;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

/** A simple key that uses .equals() and .hashcode() to verify key equality. */
public final class ObjectKey implements Key
{

	public final Object value;

	public ObjectKey(Object object) {
		Checks.checkNotNull("Argument must not be null", object);
		this.value = object;
	}

	@Override
	public void updateDiskCacheKey(MessageDigest messageDigest) {
		// Disk identity rests on toString, so two values with the same text feed identical bytes
		// here even if equals says they differ.
		messageDigest.update(value.toString().getBytes(Key.CHARSET));
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof ObjectKey) {
			ObjectKey other = (ObjectKey)o;
			return value.equals(other.value);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		return "ObjectKey{object=" + value + "}";
	}
}
