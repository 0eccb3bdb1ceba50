/*
 * Trie whose children are stored in a SparseArray keyed by int. insert walks the keys from depth
 * to end, creating any missing child, and stores the whole KeySequence as terminal on the node
 * reached at end. Example: keys 5, 7 with depth 0 and end 1 create child 5, then its child 7, and
 * set terminal on node 7. The public constructor sizes the child array; the private one uses 1.
 */
package app.channel.list;

import android.util.SparseArray;

public class SparseTrie {
    public final SparseArray children;
    public KeySequence terminal;

    public final void insert(KeySequence keys, int depth, int end) {
        SparseArray sparseArray = this.children;
        SparseTrie trie = null;
        int key = keys.keyAt(depth);
        if (sparseArray != null) {
            trie = (SparseTrie) sparseArray.get(key);
        }
        if (trie == null) {
            trie = new SparseTrie();
            sparseArray.put(keys.keyAt(depth), trie);
        }
        if (end <= depth) {
            trie.terminal = keys;
            return;
        }
        trie.insert(keys, depth + 1, end);
    }

    public SparseTrie(int capacity) {
        this.children = new SparseArray(capacity);
    }

    private SparseTrie() {
        this(1);
    }
}
