/*
 * Error for unimplemented operations. The no-argument and Object constructors ignore their input
 * and use a fixed message.
 */
package app.channel.list;

public final class UnimplementedError extends Error {
   public UnimplementedError(String message) {
      super(message);
   }

   public UnimplementedError(Object unused) {
      super("An operation is not implemented.");
   }

   public UnimplementedError() {
      this((Object)null);
   }
}
