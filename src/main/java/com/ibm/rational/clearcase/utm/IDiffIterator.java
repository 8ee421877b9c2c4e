package com.ibm.rational.clearcase.utm;

import java.util.ArrayList;

/**
 * DiffIterator returns null when moved past either end, so check hasNext() or hasPrevious() before
 * moving. current, get and reset exist only on DiffIterator.
 */
public interface IDiffIterator
{
  /**
   * Return the first element in the difference table.
   * @return An arraylist of diff blocks.
   */
  public abstract ArrayList<DiffBlock> first();

  /**
   * Return the last element in the difference table.
   * @return An arraylist of diff blocks.
   */
  public abstract ArrayList<DiffBlock> last();

  /**
   * Return the previous element in the difference table.
   * @return An arraylist of diff blocks.
   */
  public abstract ArrayList<DiffBlock> previous();

  /**
   * Return the next element in the difference table.
   * @return An arraylist of diff blocks.
   */
  public abstract ArrayList<DiffBlock> next();

  /**
   * Returns true only if there are previous blocks in the list available.
   * False otherwise.
   */
  public abstract boolean hasPrevious();

  /**
   * Returns true only if there are more blocks in the list available.
   * False otherwise.
   */
  public abstract boolean hasNext();

}
