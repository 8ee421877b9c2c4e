package com.ibm.rational.clearcase.utm;

import java.io.IOException;

/**
 * This interface is to be implemented when there
 * is a chance that the diff of a file can contain a large
 * volume of data.
 * 
 * Returning the data per block instead allows the using algorithm
 * to chose how much of the diff is acquired and thus manage the amount
 * of data in memory.
 */
public interface IDiffBlock
{
  /**
   * Gets a block of data for the diff of the file contents.
   * @return a diff block of data.
   * @throws UTMException
   * @throws IOException
   */
  public String getData() throws UTMException,IOException;
  /**
   * Gets a block of data for the diff of the baseline file contents.
   * @return a block of data.
   * @throws UTMException
   * @throws IOException
   */
  public String getBaseData() throws UTMException,IOException;
}
