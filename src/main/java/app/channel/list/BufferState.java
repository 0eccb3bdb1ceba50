/*
 * Mutable holder of offsets, row and index bounds, an owner, a full flag and an item list, with no
 * behaviour of its own.
 */
package app.channel.list;

import java.util.ArrayList;

public class BufferState {

   public int offset;
   public BufferOwner owner;
   public int[] positions = null;
   public int lastIndex = 0;
   public int lastOffset = 0;
   public int rowIndex;
   public int startIndex;
   public int endIndex;
   public int rowCount;

   public boolean isFull;
   public final ArrayList items = new ArrayList<>();

}
