/*
 * Synchronized lookups over a list of transcoder entries, answering how a resource class converts
 * to a requested class. Both lookups short-circuit when the resource class already fits the
 * target: getTranscoder returns the unit transcoder and getTranscodeTypes returns just the target.
 * Otherwise entries are scanned in list order.
 */
package app.channel.list;

import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.load.resource.transcode.UnitTranscoder;

import java.util.ArrayList;
import java.util.Iterator;

public class TranscoderRegistry {

    public final ArrayList transcoders = new ArrayList();

    public final synchronized ResourceTranscoder getTranscoder(Class resourceClass, Class transcodeClass) {
        if (transcodeClass.isAssignableFrom(resourceClass)) {
            return UnitTranscoder.get();
        }
        Iterator it = this.transcoders.iterator();
        while (it.hasNext()) {
            TranscoderEntry transcoderEntry = (TranscoderEntry) it.next();
            // An entry matches when it accepts the resource class or a supertype and produces the
            // target or a subtype; the first match wins, so earlier entries take priority.
            if (transcoderEntry.fromClass.isAssignableFrom(resourceClass) && transcodeClass.isAssignableFrom(transcoderEntry.toClass)) {
                return transcoderEntry.transcoder;
            }
        }
        throw new IllegalArgumentException("No transcoder registered to transcode from " + resourceClass + " to " + transcodeClass);
    }

    public final synchronized ArrayList getTranscodeTypes(Class resourceClass, Class transcodeClass) {
        ArrayList arrayList;
        arrayList = new ArrayList();
        if (transcodeClass.isAssignableFrom(resourceClass)) {
            arrayList.add(transcodeClass);
            return arrayList;
        }
        Iterator it = this.transcoders.iterator();
        while (it.hasNext()) {
            TranscoderEntry transcoderEntry = (TranscoderEntry) it.next();
            // Each matching output class is listed once, and no match gives an empty list rather
            // than the exception getTranscoder throws.
            if (transcoderEntry.fromClass.isAssignableFrom(resourceClass) && transcodeClass.isAssignableFrom(transcoderEntry.toClass) && !arrayList.contains(transcoderEntry.toClass)) {
                arrayList.add(transcoderEntry.toClass);
            }
        }
        return arrayList;
    }
}
