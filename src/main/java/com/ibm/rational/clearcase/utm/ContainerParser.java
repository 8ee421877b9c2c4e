/*
 * Command-line entry point that maps a positional argument list onto one Container operation and
 * ends the JVM with that operation's int result as the exit status. main rejects a null or empty
 * list with status 1, logs each argument, and process picks a handler by the suffix of args[0].
 * Most handlers check a minimum argument count, throwing IllegalArgumentException when short, then
 * build BranchInfo, VersionInfo or ElementInfo objects from fixed positions, open a Container on a
 * path from a fixed index or the last argument, and call System.exit, so a handler never returns
 * normally.
 */
package com.ibm.rational.clearcase.utm;

import java.util.HashSet;
import java.util.logging.Logger;

public class ContainerParser {
  
  /**
   * Command words are tested with endsWith, so args[0] may carry a prefix, such as a script path,
   * before the name.
   */
  private static String CR_ELEMENT = "create_element";
  private static String CR_BRANCH = "create_branch";
  private static String CN_VERSION = "construct_version";
  private static String CR_VERSION = "create_version";
  private static String DEL_BRANCH_VERSION = "delete_branches_versions";
  private static String GET_CONT_INFO = "get_cont_info";
  private static String DUMP_CONT = "dump_delta_container";
  private static String ANNOTATE ="annotate";
  
  // ../utmharness.sh create_element <time> <element id> <branch id> <version id> <gen> <last branch container> <current branch container>
  private static int CR_ELEM_ARG_LENGTH = 8;
  
  // ../utmharness.sh create_branch <time> <branch id> <base version gen> <base branch> <base version> <sprouting element version> <sprouting element gen> <new version> <current branch container> <last branch container>
  private static int CR_BRNCH_ARG_LENGTH = 11;

  // ../utmharness.sh create_version -version_null 2 24  2c 24 2b 7 7 7 8 7 8 8 9 test4 id3 2b c00016628f83:1/f74dbf196a7d11ddbbc400016628f83:2/1 2 0f 0 2 /var/adm/rational/clearcase/utm/elem0/1 /var/adm/rational/clearcase/utm/elem0/1
  private static int CR_VERSION_ARG_LENGTH = 13;
  
  // ../utmharness.sh construct_version null 000000000 /data/bkmarks/bkm216 /var/adm/ratio4
  private static int CN_VERSION_ARG_LENGTH = 6;
  
  //../utmharness.sh get_cont_info 2008-06-26T07:14:00.000-0000 2008-06-26T07:15:00.000-0000 c7000001f7c8e.<tstamp>/c70000630962f.1/1 /var/adm/rational/clearcase/utm/elem1/1
  private static int GT_CONT_INFO_ARG_LENGTH = 4;
  
  //../utmharness.sh dump_delta_container 2008-06-06T08:23:00.000-0000 /var/adm/rational/clearcase/utm/elem0/1
  private static int DP_CONT_ARG_LENGTH = 3;

  private Container container;
  /**
   * Status from the Container operation, handed unchanged to System.exit.
   */
  private int result;

  /**
   * Named after the package, so it is the same logger BranchManager writes to.
   */
  private static final Logger logger = Logger.getLogger(Container.class.getPackage().getName());
  
  public static void main(String[] args) {
    if(args == null || args.length == 0) {
      logger.finer("Null or zero args" );
      System.exit(1);
    }

    for(int i=0;i<args.length;i++)
    {
      logger.finest(args[i]);
    }
    // An IllegalArgumentException from a length check is not caught and leaves main.
    new ContainerParser().process(args);
  }
  
  public void process(String[] args)
  {
    // The first suffix that matches wins; a word matching none exits with status 1.
    if(args[0].endsWith(CR_ELEMENT) == true)
    {
      createElement(args);
    }else if(args[0].endsWith(CR_BRANCH) == true)
    {
      createBranch(args);
    }else if(args[0].endsWith(CN_VERSION) == true)
    {
      constructVersion(args);
    }else if(args[0].endsWith(CR_VERSION) == true)
    {
      createVersion(args);
    }else if(args[0].endsWith(DEL_BRANCH_VERSION) == true)
    {
      deleteBranchesAndVersions(args);
    }else if(args[0].endsWith(GET_CONT_INFO) == true)
    {
      getContainerInfo(args);
    }else if (args[0].endsWith(DUMP_CONT) == true)
    {
      dumpContainer(args);
    }else if(args[0].endsWith(ANNOTATE) == true)
    {
      annotate(args);
    }else
    {
      System.exit(1);
    }
   
  }
 

 
  /**
   * Time is args[1], element id args[2], branch id args[3], version id args[4]; args[5] is passed
   * through and the container is at args[7].
   */
  private void createElement(String[] args)
  {
    if(args.length < CR_ELEM_ARG_LENGTH) {
      throw new IllegalArgumentException("Incorrect number of arguments");
    }
    
    BranchInfo currentBranchInfo = new BranchInfo();
    currentBranchInfo.setId(args[3]);
    
    VersionInfo newVersionInfo = new VersionInfo();
    newVersionInfo.setCreationTime(args[1]);
    newVersionInfo.setId(args[4]);
    
    ElementInfo elementInfo = new ElementInfo(args[2]);
    
    // : /utmharness.sh create_element <time> <element id> <branch id> <version id> <gen> <last branch container> <current branch container>
    
    container = new Container(args[7]);
    result = container.createElement(elementInfo, currentBranchInfo, newVersionInfo,args[5]);
    
    System.exit(result);
  }
 
  private void createBranch(String[] args)
  {
    if(args.length < CR_BRNCH_ARG_LENGTH) {
      throw new IllegalArgumentException("Incorrect number of arguments");
    } else
    {
 
      // args[2] names the branch and args[5] becomes its predecessor's id; the base version gets
      // time args[1] and id args[3], the new version id args[6] and generation args[7], args[4]
      // and args[8] pass through, and the container is at args[10].
      BranchInfo oldBranchInfo = new BranchInfo();
      oldBranchInfo.setId(args[2]);
      
      BranchInfo newBranchInfo = new BranchInfo();
      newBranchInfo.setId(args[5]);
      
      oldBranchInfo.setPredBranchInfo(newBranchInfo);

      VersionInfo baseVersionInfo = new VersionInfo();
      baseVersionInfo.setCreationTime(args[1]);
      baseVersionInfo.setId(args[3]);
      
      VersionInfo newVersionInfo = new VersionInfo();
      newVersionInfo.setId(args[6]);
      newVersionInfo.setGenNum(args[7]);
      
 
      // ../utmharness.sh create_branch <time> <branch id> <base version gen> <base branch> <base version> <sprouting element version> <sprouting element gen> <new version> <current branch container> <last branch container>
      container = new Container(args[10]);
      result = container.createBranch(oldBranchInfo,baseVersionInfo,newVersionInfo,args[4],args[8]);
      
      System.exit(result);
    }
  }
 
  private void createVersion(String[] args)
  {
    if(args.length < CR_VERSION_ARG_LENGTH) {
      throw new IllegalArgumentException("Incorrect number of arguments");
    }
    
    // The branch id is args[2] with predecessor id args[6]; the new version takes time, id and
    // generation from args[1], args[3] and args[4], the old version id and generation from args[7]
    // and args[8]; args[5], args[9] and args[10] pass through and the container is at args[12].
    BranchInfo oldBranchInfo = new BranchInfo();
    oldBranchInfo.setId(args[2]);
    oldBranchInfo.setPredBranchInfo(new BranchInfo());
    oldBranchInfo.getPredBranchInfo().setId(args[6]);

    VersionInfo newVersionInfo = new VersionInfo();
    newVersionInfo.setCreationTime(args[1]);
    newVersionInfo.setId(args[3]);
    newVersionInfo.setGenNum(args[4]);

    VersionInfo oldVersionInfo = new VersionInfo();
    oldVersionInfo.setId(args[7]);
    oldVersionInfo.setGenNum(args[8]);
 
    //  ../utmharness.sh create_version -version_null 2 24  2c 24 2b 7 7 7 8 7 8 8 9 test4 id3 2b c00016628f83:1/f74dbf196a7d11ddbbc400016628f83:2/1 2 0f 0 2 /var/adm/rational/clearcase/utm/elem0/1 /var/adm/rational/clearcase/utm/elem0/1
    container = new Container(args[12]);
    result = container.createVersion(oldBranchInfo, newVersionInfo, oldVersionInfo, args[5], args[9], args[10]);
    
    System.exit(result);
  }
  
  private void constructVersion(String[] args)
  { 
    if(args.length < CN_VERSION_ARG_LENGTH) {
      throw new IllegalArgumentException("Incorrect number of arguments");
    }
  
    // Only the version id is set here; args[1] and args[2] go straight to Container.
    VersionInfo oldVersionInfo = new VersionInfo();
    oldVersionInfo.setId(args[3]); 
    container = new Container(args[5]);
    // Passes DEFAULT as the last argument. annotate makes the same call with ANNOTATE or
    // ANNOTATE_ALL.
    result = container.constructVersion(args[1], args[2], oldVersionInfo, UTMConstants.DEFAULT );
    
    System.exit(result);
  }
  
  private void deleteBranchesAndVersions(String[] args)
  {
    HashSet branches = new HashSet();
    
    // Examines args[3] up to but not including args[length-2], skipping words that start with "-";
    // e.g. with 8 arguments only args[3] to args[5] are read and args[7] is the container. The set
    // collapses duplicates and stays empty with 5 or fewer arguments.
    for(int i=3; i < args.length -2; i++) {
     
      if(args[i].startsWith("-") == false) {
        branches.add(args[i]);
      }
    }

    container = new Container(args[args.length -1]);
    result = container.deleteBranchesAndVersions(args[1], args[2], branches);
    
    System.exit(result);
  }
  
  private void getContainerInfo(String[] args) {
    
    if(args.length < GT_CONT_INFO_ARG_LENGTH) {
      throw new IllegalArgumentException("Incorrect number of arguments");
    }
    
    container = new Container(args[args.length - 1]);
    result = container.getContainerInfo(args[1], args[2]);
    
    System.exit(result);
  }
  
  private void dumpContainer(String[] args) {
    
    if(args.length < DP_CONT_ARG_LENGTH) {
      throw new IllegalArgumentException("Incorrect number of arguments");
    }
   
    // The container is always the last argument, so extra words before it are ignored.
    container = new Container(args[args.length -1]);
    result = container.dumpContainer(args[1]);
    
    System.exit(result);
  }
  
  private void annotate( String[] args )
  {
    container = new Container(args[args.length -1]);
    VersionInfo oldVersionInfo = new VersionInfo();
    // "-all", matched ignoring case, shifts each later position by one and selects ANNOTATE_ALL;
    // e.g. "annotate -all a b v path" reads a, b and version id v, the same values "annotate a b v
    // path" reads with ANNOTATE.
    if(args[1].equalsIgnoreCase(MGR_FLAG_ALL)){
      oldVersionInfo.setId(args[4]); 
      result = container.constructVersion(args[2], args[3], oldVersionInfo, UTMConstants.ANNOTATE_ALL );
    }else{
      oldVersionInfo.setId(args[3]);
      result = container.constructVersion(args[1], args[2], oldVersionInfo, UTMConstants.ANNOTATE );
    }
   
    System.exit(result);
  }
  
  /**
   * Static, so it is set when the class initializes, before main runs any handler.
   */
  private static String MGR_FLAG_ALL = "-all";
  

}
