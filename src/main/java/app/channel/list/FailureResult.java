/*
 * Wraps a failure cause; FAILURE is a shared instance for a future that failed to finish.
 */
package app.channel.list;

public final class FailureResult {

   public static final FailureResult FAILURE = new FailureResult(new Throwable("Failure occurred while trying to finish a future."));
   public final Throwable cause;

   public FailureResult(Throwable cause) {
      this.cause = cause;
   }

}
