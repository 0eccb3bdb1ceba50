/*
 * Static setup fixes DEFAULT_MODE at 0 and builds one Marker; ConstantsHolder itself cannot be
 * instantiated.
 */
package app.channel.list;

public final class ConstantsHolder {

	public static final int DEFAULT_MODE;

	static {
		DEFAULT_MODE = 0;
		new Marker(0);
	}

	public static final class Marker {
		private Marker() {}

		public Marker(int marker) {
			this();
		}
	}

	private ConstantsHolder() {}
}
