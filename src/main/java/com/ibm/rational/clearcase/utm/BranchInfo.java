package com.ibm.rational.clearcase.utm;

/**
 * Container class for backtracking info, consists of branch number, branch id and predecessor branchinfo. This 
 * needs to be stored in the branch chunk in the container.
 * @see {@link BranchManager}
 *
 */
public class BranchInfo 
{
  private long branchNum;
  private long sproutGenNum;
  private BranchInfo predBranchInfo;
  private String id;
  
  /**
   * Constructor
   */
  public BranchInfo()
  {
    // -1 marks the branch number and sprout generation as not yet set.
    branchNum = -1;
    sproutGenNum = -1;
  }
  
  /**
   * Getter for branch number.
   * @return branch number.
   */
  public long getBranchNum() 
  { 
    return this.branchNum; 
  }

  /**
   * Setter for branch number.
   * @param num branch number in decimal in String form.
   */
  public void setBranchNum(String num) 
  {
    // Null or empty input leaves the current value unchanged. The string is parsed as decimal,
    // unlike the hex in the branch record. Non-numeric text throws NumberFormatException.
    if(num != null && num.length() > 0) 
    {
      this.branchNum = Long.parseLong(num);
    }
  }
  
  public void setBranchNum(long num) 
  {
    this.branchNum = num;
  }
  
  /**
   * Getter for parent branch id.
   * @return id.
   */
  public String getId() 
  { 
    return this.id; 
  }

  /**
   * Setter for parent branch id.
   * @param id 
   */
  public void setId(String id) 
  { 
    this.id = id; 
  }
  
  /**
   * Getter for sproutGenerationNumber.
   * @return sprouting version generation number.
   */
  public long getSproutGenNum()
  { 
    return this.sproutGenNum;
  }

  /**
   * Setter for sproutGenerationNumber
   * @param num Generation Number in decimal in String form.
   */
  public void setSproutGenNum(String num)
  { 
    if(num != null && num.length() > 0) 
    {
      this.sproutGenNum = Long.parseLong(num);
    }
  }
  
  
  public void setSproutGenNum(long sproutGenNum) {
    this.sproutGenNum = sproutGenNum;
  }

  /**
   * Getter for predecessor branch info of this branch. 
   * @return predecessor branch info.
   */
  public BranchInfo getPredBranchInfo() 
  {
    return this.predBranchInfo;
  }

  
  /**
   * Setter for predecessor branch info.
   * @param info
   */
  public void setPredBranchInfo(BranchInfo info) 
  { 
    this.predBranchInfo = info;
  }
  

  /**
   * 
   * @return VersionInfo for the base version from which this branch was sprouted.
   */
  public VersionInfo getSproutVersionInfo() {
    // predBranchInfo must be set first, or this throws NullPointerException. It pairs the
    // predecessor's branch number with this branch's sprout generation.
    VersionInfo verInfo = new VersionInfo();
    //When sprouting version from the parent branch, pointer to predecessor of the parent branch is used.
    verInfo.setBranchNum(predBranchInfo.branchNum);
    verInfo.setGenNum(this.sproutGenNum);
    return verInfo;
  }
  
}
