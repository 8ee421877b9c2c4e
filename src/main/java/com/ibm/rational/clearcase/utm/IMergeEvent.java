package com.ibm.rational.clearcase.utm;

import com.ibm.rational.clearcase.ucleardiffmerge.MergeOptions;

import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * IMergeEvent implements the set of methods to perform an event specific to the merge iterator. 
 *
 */
public interface IMergeEvent
{
  /**
   * This method gets the user input for processing the merge.
   * @param diffBlock - current difference block.
   * @param differenceNumber - the current difference number.
   * @return returns the script number that needs to be used to select the
   *         block to resolve this merge.
   */
  public int query(DiffBlock diffBlock, int differenceNumber);

  /**
   * This method is to output the diff block as determined by logic in the
   * iterator.
   *
   * @param iDiffBlock - diff block to output.
   * @param appendHasPrecedence - prepend/append the base data has precedence.
   * @param delimitHasPrecedence - insert delimiters into the output data.
   * @throws IOException
   * @throws UTMException
   */
  public void output(IDiffBlock iDiffBlock, boolean appendHasPrecedence, boolean delimitHasPrecedence)
      throws IOException,UTMException;

  /**
   * This is the merge header that will be applied to the output file.
   * @param number the number of contributors.
   */
  public void applyRCSMergeHeader(int number) throws IOException;

  /**
   * This is a separator that a diff includes in between two opposing blocks.
   * @throws IOException
   */
  public void applyRCSMergeSeparator() throws IOException;

  /**
   * This is the merge footer that will be applied to the output file.
   * @param diffRecord diff number of the current difference.
   */
  public void applyRCSMergeFooter(int diffRecord) throws IOException;

  /**
   * Get the MergeOptions.
   * @return the merge options.
   */
  public MergeOptions getMergeOptions();
  
  /**
   * Get the merge engine.
   */
  public IDiffEngine getMergeEngine();

  /**
   * Get the encoding set for the options.
   * @return encoding
   */
  public String getEncoding();

  /**
   * Get the writer to write to.
   * @return writer.
   */
  public Writer getOutputWriter();

  /**
   * @return the standard output writer.
   */
  public OutputStreamWriter getStdoutWriter();
  
  /**
   * @return the standard error writer.
   */
  public OutputStreamWriter getStderrWriter();
  
}
