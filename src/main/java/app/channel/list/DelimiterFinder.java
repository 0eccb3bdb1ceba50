/*
 * Two-argument Kotlin function that takes a CharSequence and a start index and finds the next
 * occurrence of any configured delimiter character. It returns a Pair of that index and length 1,
 * or null when no delimiter remains.
 */
package app.channel.list;

import kotlin.Pair;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

public final class DelimiterFinder implements Function2 {
    public DelimiterFinder(char[] delimiters) {
        super();
        this.delimiters = delimiters;
     }

     @Override
    public Object invoke(Object sequence, Object start) {
          CharSequence chars = (CharSequence)sequence;
          int startIndex = (Integer) start;
          Checks.checkNotNullParameter("$this$DelimitedRangesSequence", chars);
          // false keeps matching case-sensitive.
          int index = StringsKt.indexOfAny(chars, delimiters, startIndex, false);
          return index < 0 ? null : new Pair(index, 1);
     }

     public final char[] delimiters;
}
