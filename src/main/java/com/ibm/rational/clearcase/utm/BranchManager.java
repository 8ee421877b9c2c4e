/*
 * Converts branch records between BranchInfo objects and text lines of the form "^B <id> <branch>
 * <predecessor branch> <sprout gen>", with numbers in hexadecimal. encode writes one such line and
 * decode parses one back. search reads lines from a Reader, decodes each branch record ahead of
 * the first element record, and merges the first match by id into the caller's object through
 * copyBranchInfo. All methods are static and the private constructor blocks instances.
 */
package com.ibm.rational.clearcase.utm;

import java.io.IOException;
import java.util.StringTokenizer;
import java.util.logging.Logger;

public class BranchManager 
{
  /** The fully qualified class name.
   */  
  private static final String CLASS = BranchManager.class.getName();

  /** The logger for the class.
   */
  private static final Logger LOG = Logger.getLogger(BranchManager.class.getPackage().getName());
  
  /**
   * Constructor.
   */
  private BranchManager()
  {}
  
  /**
   * encode - Encode the branchInfo into standard format.
   *
   * @param branchInfo
   * @param writer
   * @throws IOException
   * 
   */
  public static void encode(BranchInfo branchInfo , Writer writer) throws IOException
  {
    LOG.entering(CLASS , "encode");
    
    // The predecessor must be set, since its branch number is read; e.g. id "b1", branch 26,
    // predecessor 2 and sprout generation 15 give "^B b1 1a 2 f" plus a newline.
    writer.write(ControlRecord.BRANCH + " " + branchInfo.getId() + " " + Long.toHexString(branchInfo.getBranchNum()) + " " + Long.toHexString(branchInfo.getPredBranchInfo().getBranchNum())
        + " " + Long.toHexString(branchInfo.getSproutGenNum()) + '\n');
    LOG.exiting(CLASS , "encode");
  }
  
  /**
   * decode - Decodes the string form of branch information into branch info object.
   *
   * @param branchString
   * @return
   * @throws UTMException
   */
  public static BranchInfo decode(String branchString) throws UTMException
  {
    LOG.entering(CLASS , "decode" , branchString);
    BranchInfo branchInfo = null;
    StringTokenizer st; 
    int noOfTokensExpected = 5;
    if( branchString == null || branchString.length() <= 0)
    {
      throw new UTMException(UTMMessages.NULL_ARGUMENT);
    }

    if( !branchString.startsWith(ControlRecord.BRANCH) )
    {
      throw new UTMException(UTMMessages.MALFORMED_DATA);
    }
    
    st = new StringTokenizer(branchString);
    
    // Exactly five whitespace-separated tokens are needed: marker, id, branch, predecessor branch
    // and sprout generation; a token that is not hex makes Long.parseLong throw
    // NumberFormatException.
    if(st.countTokens() != noOfTokensExpected)
    {
      throw new UTMException(UTMMessages.TOKEN_MISMATCH); 
    }
    
    st.nextToken();
    branchInfo = new BranchInfo();
    branchInfo.setId(st.nextToken());
    branchInfo.setBranchNum(Long.parseLong(st.nextToken(), 16));
    // The predecessor is a new object holding only a branch number; its id stays null.
    branchInfo.setPredBranchInfo(new BranchInfo());
    branchInfo.getPredBranchInfo().setBranchNum(Long.parseLong(st.nextToken(), 16));
    branchInfo.setSproutGenNum(Long.parseLong(st.nextToken(), 16));
    LOG.exiting(CLASS , "decode");
    return branchInfo;
  }
  
  /**
   * search - Return the branch details from the container metadata.
   *
   * @param branchInfo
   * @param container
   * @return
   * @throws Exception
   */
  public static boolean search( BranchInfo branchInfo , Reader container ) throws Exception
  {
    LOG.entering(CLASS , "search");
    String oneLine = null;
 
    BranchInfo tmpBranchInfo = null;
    
    container.markReset();
    // Reaching an element record or the end of input returns false, so only branch records before
    // the first element record can match.
    while( (oneLine = container.read())!= null )
    {
      if( oneLine.startsWith(ControlRecord.ELEMENT) )
      {
        LOG.exiting(CLASS , "search" , false);
        return false;
      }
      
      if( !oneLine.startsWith(ControlRecord.BRANCH) )
      {
        continue;
      }
     
      tmpBranchInfo = BranchManager.decode(oneLine);
     
      // The caller's id must be non-null; the first record with an equal id overwrites the
      // caller's fields.
      if( branchInfo.getId().equals(tmpBranchInfo.getId()) )
      {
        copyBranchInfo(branchInfo, tmpBranchInfo);
        LOG.exiting(CLASS , "search" , true);
        return true;
      }
    }
    
    LOG.exiting(CLASS , "search" , false);
    return false;
  }
  
  /**
   * copyBranchInfo - copies the branch info from source to destination.
   *
   * @param dest
   * @param source
   */
  public static void copyBranchInfo(BranchInfo dest , BranchInfo source)
  {
    LOG.entering(CLASS , "copyBranchInfo");
    dest.setId(source.getId());
    dest.setBranchNum(source.getBranchNum());
    dest.setSproutGenNum(source.getSproutGenNum());
    // A dest with no predecessor takes the source's predecessor object itself, so both share it;
    // an existing predecessor keeps its id and gets only the branch number.
    if( dest.getPredBranchInfo() == null )
    {
      dest.setPredBranchInfo(source.getPredBranchInfo());
    }
    else
    {
      dest.getPredBranchInfo().setBranchNum(source.getPredBranchInfo().getBranchNum()); 
    }
    LOG.exiting(CLASS, "copyBranchInfo");
  }

}
