/*
 * Collection tests that treat null like an empty collection, so callers need no null check.
 */
package welroren.secsignersigg;

import java.util.Collection;

/**
 * Null-safe collection tests.
 */
final class CollectionUtil {

	private CollectionUtil() {
	}

	static int sizeOf(Collection<?> c) {
		return c == null ? 0 : c.size();
	}

	static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	static boolean isNotEmpty(Collection<?> c) {
		return !isEmpty(c);
	}
}
