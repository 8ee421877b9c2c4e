/*
 * Holds data about one version: its generation and branch numbers, creation time, counts of
 * inserted and deleted lines, and an id. Each number starts at -1, and a caller can set it
 * directly from a long or have it parsed from a string. Equality and hashing use only the branch
 * and generation numbers.
 */
package com.ibm.rational.clearcase.utm;

//***************************************************************************
// VersionInfo class
//***************************************************************************
public class VersionInfo {

	/**
	 * Only creation times given as strings are parsed in base 16, so "1f" becomes 31; the other
	 * string setters parse in base 10.
	 */
	private static int radix = 16;

	private long genNum = -1;

	private long creationTime = -1;

	private long branchNum = -1;

	private long numberOfLinesInserted = -1;
	
	private long numberOfLinesDeleted = -1;

	private String id;

	public long getCreationTime() {
		return creationTime;
	}

	/**
	 * A null or empty string leaves the old value in place, so the field stays -1 if it was never
	 * set. Malformed text throws NumberFormatException.
	 */
	public void setCreationTime(String creationTime) {
		if ((creationTime != null) && (creationTime.length() > 0)) {
			this.creationTime = Long.parseLong(creationTime, radix);
		}
	}

	public void setCreationTime(long creationTime) {
		this.creationTime = creationTime;
	}

	public long getGenNum() {
		return genNum;
	}

	public void setGenNum(String genNum) {
		if ((genNum != null) && (genNum.length() > 0)) {
			this.genNum = Long.parseLong(genNum);
		}
	}

	public void setGenNum(long genNum) {
		this.genNum = genNum;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getBranchNum() {
		return branchNum;
	}

	public void setBranchNum(long branchNum) {
		this.branchNum = branchNum;
	}


	public void setBranchNum(String branchNum) {
		if ((branchNum != null) && (branchNum.length() > 0)) {
			this.branchNum = Long.parseLong(branchNum);
		}
	}

	public void setNumberOfLinesInserted(long numberOfLinesInserted) {
		this.numberOfLinesInserted = numberOfLinesInserted;
	}
	
	public void setNumberOfLinesInserted(String numberOfLinesInserted) {
		this.numberOfLinesInserted = Long.parseLong(numberOfLinesInserted);
	}

	
    public long getNumberOfLinesDeleted() {
		return numberOfLinesDeleted;
	}

	public void setNumberOfLinesDeleted(long numberOfLinesDeleted) {
		this.numberOfLinesDeleted = numberOfLinesDeleted;
	}
	
	public void setNumberOfLinesDeleted(String numberOfLinesDeleted) {
		this.numberOfLinesDeleted = Long.parseLong(numberOfLinesDeleted);
	}

  public long getNumberOfLinesInserted() {
		return numberOfLinesInserted;
	}

  public boolean equals(Object obj) {
    if (!(obj instanceof VersionInfo))
      return false;
    VersionInfo vInfo = (VersionInfo) obj;
    return ((this.branchNum == vInfo.getBranchNum()) && (this.genNum == vInfo
        .getGenNum()));
  }

  /**
   * Equal objects have the same branch and generation numbers, so they get equal hashes. The hex
   * strings are joined with no separator, so branch 0x1 with generation 0x23 and branch 0x12 with
   * generation 0x3 both hash "123".
   */
  public int hashCode() {
    String hexBranchNum = Long.toHexString(branchNum);
    String hexgenNum = Long.toHexString(genNum);

    return (hexBranchNum.concat(hexgenNum).hashCode());
  }
}
