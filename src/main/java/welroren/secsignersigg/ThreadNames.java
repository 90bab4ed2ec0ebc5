/*
 * Describes a thread by its name alone, by default the current thread.
 */
package welroren.secsignersigg;

public class ThreadNames {

	public static String describe(Thread thread) {
		return thread.getName();
	}

	public static String describeCurrent() {
		return describe(Thread.currentThread());
	}
}
