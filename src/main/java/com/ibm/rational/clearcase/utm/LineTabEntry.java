package com.ibm.rational.clearcase.utm;

// ----------------------------------------------------------------------
// Class:   LineTabEntry
// ----------------------------------------------------------------------
// Entry for line table - information about a given line in a given
// file.

public class LineTabEntry
{
  // Line number.
  int lineNumber = UTMConstants.UNINITIALISED_INT_VALUE;
  
  // File offset.
  int fileOffset = 0;
  
  /**
   * Constructor
   */
  LineTabEntry()
  {
   lineNumber = 0;
  }
  
  /*
   * Setters and getters
   */
  
  void setFileOffset(int offset)
  {
    fileOffset = offset;
  }
  
  int getFileOffset()
  {
    return fileOffset;
  }
  
  void setLineNumber(int lineNum)
  {
    lineNumber = lineNum;
  }
  
  int getLineNumber()
  {
    return lineNumber;
  }
  
}
