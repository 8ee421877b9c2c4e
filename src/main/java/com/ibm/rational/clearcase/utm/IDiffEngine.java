package com.ibm.rational.clearcase.utm;

import java.io.IOException;

/**
 * createDiffIterator is documented for use after the comparison has completed. The setters
 * configure how files are read and compared.
 */
public interface IDiffEngine
{
  /**
   * Creates the diff iterator after the comparison has completed.
   * @return a diffIterator object.
   */
  public abstract IDiffIterator createDiffIterator() throws UTMException;

  /**
   * Parse the arguments. 
   * @param args String[] array of arguments passed in.
   * @throws UTMException if the args are invalid.
   */
  public abstract void setArgs(String[] args) throws UTMException;

  /**
   * Initialise the diff engine and other loading resources required.
   * @throws IOException
   */
  public abstract void initialise() throws UTMException,IOException;

  /**
   * Sets the encoding to be used.
   * @param encoding - Encoding scheme.
   */
  public abstract void setEncoding(String encoding);

  /**
   * Sets the encoding array to be used, one encoding scheme per partner.
   * @param encoding - Encoding schemes.
   * @throws UTMException 
   */
  public abstract void setEncodingArray(String[] encoding) throws UTMException;

  /**
   * Sets whether blanks are ignored.
   * @param ignoreBlanks
   */
  public abstract void setIgnoreBlanks(boolean ignoreBlanks); 

  /**
   * Compares the input files.
   * @throws UTMException 
   */
  public abstract boolean compare() throws UTMException;

  /**
   * Returns the number of files tested.
   * @return the number of files tested.
   */
  public abstract int getNumFiles();


  /*
   * Set flag if the diff engine should report read errors.
   * @param report
   */
  public abstract void setReportReadError(boolean report);
 

  /**
   * Sets whether a BOM is ignored in diff and merge.
   * @param ignorebom
   */
  public abstract void setIgnoreBOMInDiffMerge(boolean ignorebom);
  
}
