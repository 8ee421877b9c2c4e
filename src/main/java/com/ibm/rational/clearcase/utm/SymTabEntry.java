package com.ibm.rational.clearcase.utm;

import java.util.HashSet;

//***************************************************************************
// SymTabEntry class
//***************************************************************************
public class SymTabEntry {

	//Points to the line numbers of the both files from where the line appears
	int[] lineNumberArray;

	// This set contains the line number values where the specific line 
	// appears more than once in the forward scanning direction.
	HashSet<Integer>         multipleInstancesSet   = null;
	
	//**************************************************************************
	//
	// Description:
	//	Constructor for symbol table entry.
	//	
	//	
	//
	// Parameters:
	//	noOfFiles -- The number of files.
	//
	// External Variables Read:
	//	none.
	//
	// External Variables Updated:
	//	none.
	//
	// Global Variables Read:
	//	
	//
	// Global Variables Updated:
	//	
	//
	// Return Value:
	//	none.
	//
	//**************************************************************************

	SymTabEntry(int noOfFiles)
	{
		int i;
		// One slot per file, indexed 0 to noOfFiles-1.
		lineNumberArray = new int [noOfFiles];

		// The set starts empty, so a new entry has no repeated instances recorded.
		multipleInstancesSet   = new HashSet<Integer>();
		multipleInstancesSet.clear();

		// Each slot holds -1 until setFromLineNumber fills it.
		for(i = 0; i < noOfFiles; i++)
		{
			lineNumberArray[i] = -1;
		}
	}

	//**************************************************************************
	//
	// Description:
	//	Inserts the specified line number into multiple instances set.
	//	
	//	
	//
	// Parameters:
	//	lineNo -- The specified number of the line.
	//
	// External Variables Read:
	//	none.
	//
	// External Variables Updated:
	//	none.
	//
	// Return Value:
	//	true if the specified element is not already present in the set, 
	//	false if it is.
	//
	//**************************************************************************

	boolean  addToMultipleInstancesSet(int lineNo)
	{
		// The int is boxed to Integer. A duplicate line number returns false and leaves the set
		// unchanged.
		return (multipleInstancesSet.add(lineNo));
	}
	
	
	//**************************************************************************
	//
	// Description:
	//	Removes the specified line number from multiple instances set.
	//	
	//	
	//
	// Parameters:
	//	lineNo -- The specified number of the line.
	//
	// External Variables Read:
	//	none.
	//
	// External Variables Updated:
	//	none.
	//
	// Return Value:
	//	true if the specified element is present in the set, 
	//	false if it is not.
	//
	//**************************************************************************

	boolean  removeFromMultipleInstancesSet(int lineNo)
	{
		// The int is boxed, so this removes the value lineNo from the set, not an element by
		// position.
		return (multipleInstancesSet.remove(lineNo));
	}
	
	
	//**************************************************************************
	//
	// Description:
	//	Checks if specified line number is present in multiple instances set.
	//	
	//	
	//
	// Parameters:
	//	lineNo -- The specified number of the line.
	//
	// External Variables Read:
	//	none.
	//
	// External Variables Updated:
	//	none.
	//
	// Return Value:
	//	true if the specified element is present in the set, 
	//	false if it is not.
	//
	//**************************************************************************

	boolean  isMemberOfMultipleInstancesSet(int lineNo)
	{
		return (multipleInstancesSet.contains(lineNo));
	}

	
	//**************************************************************************
	//
	// Description:
	//	Clears the contents of the multiple instances set.
	//	
	//	
	//
	// Parameters:
	//	none.
	//
	// External Variables Read:
	//	none.
	//
	// External Variables Updated:
	//	none.
	//
	// Return Value:
	//	none.
	//
	//**************************************************************************

	void  clearMultipleInstancesSet()
	{
		// Only the set is cleared; the per-file line numbers in lineNumberArray are kept.
		multipleInstancesSet.clear();
	}

	//**************************************************************************
	//
	// Description:
	//	Gets the line number of the file.
	//	
	//	
	//
	// Parameters:
	//	i -- points to the file.
	//
	// External Variables Read:
	//	node.
	//
	// External Variables Updated:
	//	none.
	//
	// Return Value:
	//	the line number of the file.
	//
	//**************************************************************************
	int getFromLineNumber(int i) {
		// i must be 0 to noOfFiles-1, or an ArrayIndexOutOfBoundsException is thrown. A file never
		// set returns -1.
		return  lineNumberArray[i];
	}

	//**************************************************************************//
	//
	// Description:
	//	Sets the line number for the file.
	//	
	//	
	//
	// Parameters:
	//	i -- points to the file.
	//	lineNumber -- to be inserted for the file.
	//
	// External Variables Read:
	//	none.
	//
	// External Variables Updated:
	//	node.
	//
	// Return Value:
	//	none.
	//
	//**************************************************************************

	void setFromLineNumber(int i, int lineNumber) {
		// The value is stored as given, with no range check.
		lineNumberArray[i] = lineNumber;
	}
	
}
