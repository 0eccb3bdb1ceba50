/*
 * Wraps an input connection so that committed content is offered to a listener first. If the
 * listener reports that it handled the commit, the wrapped connection never receives it.
 */
package app.channel.list;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

public final class ContentCommitConnection extends InputConnectionWrapper {
    public final InputConnectionCompat.OnCommitContentListener listener;

    public ContentCommitConnection(InputConnection inputConnection, InputConnectionCompat.OnCommitContentListener listener) {
        // Passing false makes the wrapper non-mutable, so setTarget cannot later replace the
        // wrapped connection.
        super(inputConnection, false);
        this.listener = listener;
    }

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle bundle) {
        InputContentInfoCompat snapshot = null;
        if (inputContentInfo != null && Build.VERSION.SDK_INT >= 25) {
            // The snapshot is built only on API 25 and above with non-null info; otherwise the
            // listener receives null.
            snapshot = InputContentInfoCompat.wrap(inputContentInfo);
        }
        if (this.listener.onCommitContent(snapshot, flags, bundle)) {
            return true;
        }
        return super.commitContent(inputContentInfo, flags, bundle);
    }
}
