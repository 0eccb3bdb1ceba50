package app.channel.list;

import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.load.resource.transcode.UnitTranscoder;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Finds a transcoder from one class to another. Entries are checked in list order.
 */
public class TranscoderRegistry {

    public final ArrayList transcoders = new ArrayList();

    public final synchronized ResourceTranscoder getTranscoder(Class cls, Class cls2) {
        // When the source already fits the target type, no transcoding is needed.
        if (cls2.isAssignableFrom(cls)) {
            return UnitTranscoder.get();
        }
        Iterator it = this.transcoders.iterator();
        while (it.hasNext()) {
            TranscoderEntry transcoderEntry = (TranscoderEntry) it.next();
            // The first matching entry is used, so the registration order decides which one wins.
            if (transcoderEntry.fromClass.isAssignableFrom(cls) && cls2.isAssignableFrom(transcoderEntry.toClass)) {
                return transcoderEntry.transcoder;
            }
        }
        throw new IllegalArgumentException("No transcoder registered to transcode from " + cls + " to " + cls2);
    }

    /**
     * Lists each reachable target class once. The list is empty, not an exception, when nothing
     * matches.
     */
    public final synchronized ArrayList getTranscodeTypes(Class cls, Class cls2) {
        ArrayList arrayList;
        arrayList = new ArrayList();
        if (cls2.isAssignableFrom(cls)) {
            arrayList.add(cls2);
            return arrayList;
        }
        Iterator it = this.transcoders.iterator();
        while (it.hasNext()) {
            TranscoderEntry transcoderEntry = (TranscoderEntry) it.next();
            if (transcoderEntry.fromClass.isAssignableFrom(cls) && cls2.isAssignableFrom(transcoderEntry.toClass) && !arrayList.contains(transcoderEntry.toClass)) {
                arrayList.add(transcoderEntry.toClass);
            }
        }
        return arrayList;
    }
}
