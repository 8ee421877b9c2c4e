package com.ibm.rational.clearcase.utm;

import java.util.ArrayList;
import java.util.HashMap;

// ----------------------------------------------------------------------
// Class:   FileData
// ----------------------------------------------------------------------

class FileData
{
  // Last line number.
  int lastLine = UTMConstants.UNINITIALISED_INT_VALUE;

  // Index.
  int  index = UTMConstants.UNINITIALISED_INT_VALUE;

  // Flag showing if the file is the same as the base.
  boolean sameAsBase = false;

  // The line table length.
  int lineTableLength = UTMConstants.UNINITIALISED_INT_VALUE;

  // Block reader cursor to track position in the buffer.
  int cursor = UTMConstants.UNINITIALISED_INT_VALUE;

  // Length of the block returned from the block reader.
  int blockLength = UTMConstants.UNINITIALISED_INT_VALUE;

  // Number of bytes in the head block.
  int  numUnchangedHeadBytes = UTMConstants.UNINITIALISED_INT_VALUE;

  // Number of bytes in the tail block.
  int  numUnchangedTailBytes = UTMConstants.UNINITIALISED_INT_VALUE;

  // Flag showing whether the baseToN mapping has been reported.
  boolean baseToNReported = false;

  // The symbol table.
  ArrayList<SymTabEntry>    symTabEntries;

  // The line table.
  HashMap<Integer ,LineTabEntry> lineTab;

  // The map from base file line number -> this file line number.
  int    [] mapBaseToN;

  // The map from this file line number -> base file line number.
  int    [] mapNToBase;
  
  // The length of the map from base file line number -> this file line number.
  int mapBaseToNLength = UTMConstants.UNINITIALISED_INT_VALUE;

  // The length of the map from this file line number -> base file line number.
  int mapNToBaseLength = UTMConstants.UNINITIALISED_INT_VALUE;

  // flag used to indicate if the fileData is initialised fully.
  boolean fileDataFullyInitialised = false;
  
  // Length of the file in bytes.
  int fileSize = UTMConstants.UNINITIALISED_INT_VALUE;
  
  /*
   * Getters and setters
   */

  int getLastLine()
  {
    return lastLine;
  }

  void setLastLine(int lastline)
  {
    this.lastLine = lastline;
  }

  boolean isSameAsBase()
  {
    return sameAsBase;
  }

  void setSameAsBase(boolean sameAsBase)
  {
    this.sameAsBase = sameAsBase;
  }

  int getLineTableLength()
  {
    return lineTableLength;
  }

  void setLineTableLength(int lengthTable)
  {
    this.lineTableLength = lengthTable;
  }

  int getNumUnchangedHeadBytes()
  {
    return numUnchangedHeadBytes;
  }

  void setNumUnchangedHeadBytes(int numUnchangedHeadBytes)
  {
    this.numUnchangedHeadBytes = numUnchangedHeadBytes;
  }


  int getNumUnchangedTailBytes()
  {
    return numUnchangedTailBytes;
  }

  void setNumUnchangedTailBytes(int numUnchangedTailBytes)
  {
    this.numUnchangedTailBytes = numUnchangedTailBytes;
  }
  
  void allocateBaseToN(int size)
  {
    // Replaces any earlier array. The matching length field is separate and is not set here.
    mapBaseToN = new int[size];
  }
  
  void allocateNToBase(int size)
  {
    mapNToBase = new int[size];
  }
  
  int[] getBaseToN()
  {
    return mapBaseToN;
  }
  
  int[] getNToBase()
  {
    return mapNToBase;
  }

  int getMapBaseToNLength()
  {
    return mapBaseToNLength;
  }

  void setMapBaseToNLength(int length)
  {
    this.mapBaseToNLength = length;
  }
  
  int getMapNToBaseLength()
  {
    return mapNToBaseLength;
  }

  void setMapNToBaseLength(int length)
  {
    this.mapNToBaseLength = length;
  }
  
  /*
   * symbol table helpers
  */
  SymTabEntry getSymtabEntry(int diffNumber)
  {
    return symTabEntries.get(diffNumber);
  }
  
  void addNewSymtabEntry(int diffNumber, SymTabEntry symTabEntry)
  {
    // Inserts at diffNumber and shifts later entries up. diffNumber must be in 0..size, otherwise
    // IndexOutOfBoundsException is thrown.
    symTabEntries.add(diffNumber, symTabEntry);
  }
  
  void setSymtabEntry(int diffNumber, SymTabEntry symTabEntry)
  {
    // Replaces an existing entry, so diffNumber must be below size.
    symTabEntries.set(diffNumber, symTabEntry);
  }
  
  /*
   * Line table helpers
   */
  LineTabEntry getLineTableEntry(int lineNumber)
  {
    return lineTab.get(lineNumber);
  }
  
  void addLineTableEntry(int offset, int lineNum)
  {
    LineTabEntry lineTabEntry = new LineTabEntry();
    lineTabEntry.setFileOffset(offset);
    lineTabEntry.setLineNumber(lineNum);
    
    // The key is the insertion position (0, 1, 2, ...), not lineNum. Three calls give keys 0..2
    // and a length of 3, and getLineTableEntry looks up by that position.
    lineTab.put(lineTableLength,lineTabEntry);
    lineTableLength++;
  }

  /*
   * Blockreader helpers
   */
  public int getCursor()
  {
    return cursor;
  }

  public void setCursor(int cursor)
  {
    this.cursor = cursor;
  }

  public int getBlockLength()
  {
    return blockLength;
  }

  public void setBlockLength(int blockLength)
  {
    this.blockLength = blockLength;
  }

  boolean isBaseToNReported()
  {
    return baseToNReported;
  }

  void setBaseToNReported(boolean baseToNReported)
  {
    this.baseToNReported = baseToNReported;
  }
  /*
   * Constructors
   */

  /**
   * Constructor
   * @param index The index associated with the FileData entry.
   * @param fileSize Actual size of the file/baseline.
   * @throws UTMException
   */
  FileData(int index, int fileSize) throws UTMException
  {
    // INITIAL_HASHTABLE_SIZE is only an initial capacity and does not bound the number of
    // entries.
    symTabEntries = new ArrayList<SymTabEntry>(UTMConstants.INITIAL_HASHTABLE_SIZE);
    // Construct the line table hashtable.
    lineTab = new HashMap<Integer,LineTabEntry>(UTMConstants.INITIAL_HASHTABLE_SIZE);
    
    // Validation.
    if (index < 0)
      throw new UTMException(UTMMessages.INVALID_INDEX);
    
    this.index = index;
    this.fileSize = fileSize;
    this.numUnchangedHeadBytes = 0;
    this.numUnchangedTailBytes = 0;
    this.lineTableLength = 0;
    // -1 means no line has been recorded yet. The UNINITIALISED_INT_VALUE defaults that remain
    // are the two map lengths, and they stay so until set.
    this.lastLine = -1;
    this.blockLength = 0;
    this.cursor = 0;
    // Starts true, so callers must clear it before a mapping counts as unreported.
    this.baseToNReported = true;
  }

}
