/*
 * Presents one fixed list of items as a time index with exactly one segment, at offset 0. Any
 * non-negative time selects segment 0 and the whole list; a negative time gives index -1 and an
 * empty list.
 */
package singleindex;

import checks.ArgumentChecks;
import timeindex.TimedItem;
import timeindex.TimedListIndex;

import java.util.Collections;
import java.util.List;

/**
 * A single fixed list of items that applies from time zero onward.
 */
/* package */ final class SingleListIndex implements TimedListIndex {
  private final List<TimedItem> items;

  public SingleListIndex(List<TimedItem> items) {
    this.items = Collections.unmodifiableList(items);
  }

  @Override
  public int getCount() {
    return 1;
  }

  @Override
  public List<TimedItem> getItems(long timeUs) {
    return timeUs >= 0 ? items : Collections.emptyList();
  }

  @Override
  public int indexFor(long timeUs) {
    return timeUs >= 0 ? 0 : -1;
  }

  @Override
  public long getOffset(int segmentIndex) {
    // Any segment index other than 0 fails the argument check.
    ArgumentChecks.checkArgument(segmentIndex == 0);
    return 0;
  }
}
