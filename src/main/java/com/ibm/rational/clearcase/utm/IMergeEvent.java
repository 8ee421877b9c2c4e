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
   * @param defaultAnswer - the answer taken when nothing is entered.
   * @return returns the script number that needs to be used to select the
   *         block to resolve this merge.
   */
  public int query(DiffBlock diffBlock, int defaultAnswer);

  /**
   * This method is to output the diff block as determined by logic in the
   * iterator.
   *
   * @param iDiffBlock - diff block to output.
   * @param isDatafromBase - base data if true, the other file's data if false.
   * @param autoMerge - true when the block is taken automatically.
   * @throws IOException
   * @throws UTMException
   */
  public void output(IDiffBlock iDiffBlock, boolean isDatafromBase, boolean autoMerge)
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
