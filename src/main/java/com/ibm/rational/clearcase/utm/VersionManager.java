package com.ibm.rational.clearcase.utm;

import com.ibm.rational.clearcase.utm.UTMConstants.DIFFTYPE;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.ListIterator;
import java.util.StringTokenizer;
import java.util.logging.Logger;

/**
 * The VersionManager class provides APIs which operate at the level of version records.
 * This class is useful for 
 * <ul>
 *   <li> Decoding a version record </li>
 *   <li> Encoding a version record </li>
 *   <li> Searching for version record</li>
 * </ul>
 */
class VersionManager {
    private static final String CLASS = VersionManager.class.getName();

    private static final Logger LOG = Logger.getLogger(VersionManager.class.getPackage().getName());

    private VersionManager() {
    }

    /**
     * Encodes a VersionInfo object to an on-disk version record string.
     * 
     * @param vi the VersionInfo which is to be converted.
     * @param theWriter the Writer to write to.
     * @throws IOException
     */
    static void encode(VersionInfo vi, Writer theWriter)
            throws IOException {
        LOG.entering(CLASS, "encode");
        // Fields are space separated and numbers are lowercase hex. For example, id "abc", branch
        // 10, generation 255 and creation time 4096 give "^V abc a ff 1000\n".
        final String versionRec = new StringBuffer().append(ControlRecord.VERSION).append(" ").append(vi.getId()).append(
                " ").append(Long.toHexString(vi.getBranchNum())).append(" ").append(
                Long.toHexString(vi.getGenNum())).append(" ").append(
                Long.toHexString(vi.getCreationTime())).append('\n').toString();
        theWriter.write(versionRec);
        LOG.exiting(CLASS, "encode");
    }

    /**
     * Decodes an on-disk version record.
     * 
     * @param verRec the version record to be decoded.
     * @return VersionInfo the VersionInfo of the decoded version.
     * @throws UTMException
     */
    static VersionInfo decode(String verRec)
            throws UTMException {
        LOG.entering(CLASS, "decode", verRec);
        // The five tokens are the marker, id, branch, generation and creation time. An id
        // containing whitespace splits into extra tokens and is rejected.
        final int NUMTOKENS = 5;
        VersionInfo vi = new VersionInfo();
        if (verRec == null || verRec.length() <= 0) {
            throw new UTMException(UTMMessages.NULL_ARGUMENT);
        }

        // The marker must be its own token. "^Vabc a ff 1000" passes this test but then fails the
        // token count.
        if (!verRec.startsWith(ControlRecord.VERSION)) {
            throw new UTMException(UTMMessages.MALFORMED_DATA);
        }
        final StringTokenizer stok = new StringTokenizer(verRec);
        if (stok.countTokens() != NUMTOKENS) {
            throw new UTMException(UTMMessages.TOKEN_MISMATCH);
        }
        stok.nextToken();//removing version symbol
        vi.setId(stok.nextToken());
        // A field that is not valid hex throws NumberFormatException rather than UTMException.
        vi.setBranchNum(Long.parseLong(stok.nextToken(), 16));
        vi.setGenNum(Long.parseLong(stok.nextToken(), 16));
        // The creation time is passed on as the raw token text and is not parsed from hex here.
        vi.setCreationTime(stok.nextToken());
        LOG.exiting(CLASS, "decode");
        return vi;
    }

    /**
     * Decodes an on-disk string which contains an insert or delete marker and sets the number of lines 
     * inserted or deleted for that version.
     * 
     * @param verRec the version record to be decoded.
     * @return VersionInfo the VersonInfo of the decoded version.
     * @throws UTMException
     */
    static VersionInfo decodeInsertOrDelete(String verRec)
            throws UTMException {
        // The four tokens are the marker, branch, generation and line count.
        final int NUMTOKENS = 4;
        VersionInfo vi = new VersionInfo();
        DIFFTYPE type = null;
        if (verRec == null || verRec.length() <= 0) {
            throw new UTMException(UTMMessages.NULL_ARGUMENT);
        }

        // Only the first two characters are checked, so the marker must still be followed by
        // whitespace for the token count to hold.
        if (verRec.startsWith(ControlRecord.INSERT)) {
            type = DIFFTYPE.INSERT;
        } else if (verRec.startsWith(ControlRecord.DELETE)) {
            type = DIFFTYPE.DELETE;
        } else {
            throw new UTMException(UTMMessages.MALFORMED_DATA);
        }

        final StringTokenizer stok = new StringTokenizer(verRec);
        if (stok.countTokens() != NUMTOKENS) {
            throw new UTMException(UTMMessages.TOKEN_MISMATCH);
        }
        stok.nextToken();//removing version symbol
        vi.setBranchNum(Long.parseLong(stok.nextToken(), 16));
        vi.setGenNum(Long.parseLong(stok.nextToken(), 16));
        if (type == DIFFTYPE.INSERT) {
            vi.setNumberOfLinesInserted(Long.parseLong(stok.nextToken(), 16));
        } else if (type == DIFFTYPE.DELETE) {
            vi.setNumberOfLinesDeleted(Long.parseLong(stok.nextToken(), 16));
        }
        return vi;
    }

    /**
     * Encodes an on-disk insert or delete string from the information contained in VersionInfo. 
     * 
     * @param vi the VersionInfo to be converted to an insert/delete string.
     * @param theWriter a Writer to write the insert/delete string.
     * @param type  an enum which signifies whether the VersionInfo contains an insert or delete 
     * record.
     * @throws IOException
     * @throws UTMException
     */
    static void encodeInsertOrDelete(VersionInfo vi, Writer theWriter, DIFFTYPE type)
            throws IOException, UTMException {
        final String BEFORE = " ";
        final String AFTER = "\n";
        if (type != DIFFTYPE.INSERT && type != DIFFTYPE.DELETE) {
            throw new UTMException(UTMMessages.ILLEGAL_VALUE);
        }
        if (type == DIFFTYPE.INSERT) {
            theWriter.write(ControlRecord.INSERT);
        } else if (type == DIFFTYPE.DELETE) {
            theWriter.write(ControlRecord.DELETE);
        }
        // The marker is already written. This adds " branch gen " so the count follows after a
        // single space. For example, branch 1, generation 2 and 16 inserted lines give "^I 1 2
        // 10\n".
        final String verRec = new StringBuffer().append(BEFORE).append(
                Long.toHexString(vi.getBranchNum())).append(BEFORE).append(
                Long.toHexString(vi.getGenNum())).append(BEFORE).toString();
        theWriter.write(verRec);
        if (type == DIFFTYPE.INSERT) {
            theWriter.write(Long.toHexString(vi.getNumberOfLinesInserted()) + AFTER);
        } else if (type == DIFFTYPE.DELETE) {
            theWriter.write(Long.toHexString(vi.getNumberOfLinesDeleted()) + AFTER);
        }
    }

    /**
     * Searches for a particular version record and returns the version info.
     * 
     * @param vInfo the VersionInfo containing the Id of the version to be searched for.
     * @param theReader an Utm.Reader to use for reading.
     * @return boolean true if the object was found, false otherwise.
     *  
     * @throws Exception
     */
    static boolean search(VersionInfo vInfo, Reader theReader)
            throws Exception {
        LOG.entering(CLASS, "search");
        VersionInfo nvi = null;
        // The scan covers what read() returns after markReset, up to the first ^E record.
        theReader.markReset();
        String verRec;
        while ((verRec = theReader.read()) != null) {
            if (verRec.startsWith(ControlRecord.ELEMENT))
                break;

            // Tag-deleted records start with "^#" and are never matched here. A malformed ^V
            // record aborts the search with UTMException.
            if (verRec.startsWith(ControlRecord.VERSION)) {
                nvi = VersionManager.decode(verRec);
                if (vInfo.getId().equals(nvi.getId())) {
                    // On a match the caller's vInfo is filled with the stored branch, generation
                    // and creation time. When no record matches, vInfo is left unchanged.
                    copyVersionInfo(vInfo, nvi);
                    LOG.exiting(CLASS, "search", true);
                    return true;
                }
            }
        }
        LOG.exiting(CLASS, "search", false);
        return false;
    }

    /**
     * Constructs the lineage of a version.
     *
     * @param vInfo the VersionInfo object for which the lineage needs to be obtained.
     * @param binfo the BranchInfo of the branch on which vInfo.branchNum is located.
     * @param first a boolean which is true if the record of vInfo has to be located in the reader
     * before the branch records are followed.
     * @param theReader the Utm.Reader who's file needs to be searched.
     * @return ArrayList a list of VersionInfo containing the lineage of the object.
     * @throws IOException
     * @throws UTMException
     */
    static ArrayList<VersionInfo> constructLineage(VersionInfo vInfo, BranchInfo binfo, boolean first,
            Reader theReader)
            throws IOException, UTMException {
        LOG.entering(CLASS, "constructLineage");
        final long ZERO = 0;
        final ArrayList<VersionInfo> lineage = new ArrayList<VersionInfo>();
        theReader.markReset();
        String record;
        // With first set, branch records are still followed. However, the loop cannot end on bNo
        // alone until a version on vInfo's branch has been seen or ^E has been passed.
        final int STARTNOTFOUND = 0;
        final int STARTFOUND = 1;
        int status = STARTFOUND;

        if (first)
            status = STARTNOTFOUND;
        // The lineage order is vInfo first, then one sprout point per branch walking back toward
        // branch 0. For example: (3,5), then (1,2) where branch 3 sprouted, then (0,7) where
        // branch 1 sprouted.
        lineage.add(vInfo);
        VersionInfo nvInfo = new VersionInfo();
        long bNo;
        // A supplied binfo replaces the first branch lookup: its sprout point is added directly
        // and the walk continues from its predecessor.
        if (binfo != null) {
            nvInfo.setBranchNum(binfo.getPredBranchInfo().getBranchNum());
            nvInfo.setGenNum(binfo.getSproutGenNum());

            lineage.add(nvInfo);
            bNo = binfo.getPredBranchInfo().getBranchNum();
        } else {
            bNo = vInfo.getBranchNum();
        }

        // The loop runs until branch 0 is reached with the start found, or until the input ends.
        // With bNo already 0 and first false, nothing is read.
        while (!(bNo == ZERO && status == STARTFOUND)) {
            if ((record = theReader.read()) == null)
                break;
            if (status == STARTNOTFOUND) {
                // Tag-deleted versions count as well, so the prefix is dropped before decoding.
                if (record.startsWith(ControlRecord.VERSION) || (record.startsWith(ControlRecord.COMMENT + ControlRecord.VERSION))) {
                    if (record.startsWith(ControlRecord.COMMENT))
                        record = record.substring(2);

                    VersionInfo vi = VersionManager.decode(record);
                    if (vi.getBranchNum() == vInfo.getBranchNum()) {
                        // Only the first version record seen on vInfo's branch is checked. It must
                        // have a lower generation than vInfo, or the method throws.
                        if (vi.getGenNum() >= vInfo.getGenNum()) {
                            throw new UTMException(UTMMessages.ILLEGAL_VALUE);
                        }
                        status = STARTFOUND;
                    }
                }
            }

            // Reaching ^E ends the start search even if no version on vInfo's branch was seen.
            if (record.startsWith(ControlRecord.ELEMENT) && status == STARTNOTFOUND) {
                status = STARTFOUND;
                continue;
            }

            // Tag-deleted branch records ("^#^B") are not followed. Because this is a single pass,
            // a predecessor's branch record is only found if it is read after the record that
            // named it.
            if (bNo != ZERO && record.startsWith(ControlRecord.BRANCH)) {
                final BranchInfo bi = BranchManager.decode(record);
                if (bi.getBranchNum() == bNo) {
                    VersionInfo pred = new VersionInfo();
                    pred.setBranchNum(bi.getPredBranchInfo().getBranchNum());
                    pred.setGenNum(bi.getSproutGenNum());
                    lineage.add(pred);
                    bNo = bi.getPredBranchInfo().getBranchNum();
                }
            }
        }

        // The input ran out before the chain reached branch 0.
        if (bNo != ZERO) {
            LOG.exiting(CLASS, "constructLineage", "Failed");
            throw new UTMException(UTMMessages.MALFORMED_DATA);

        } else {
            LOG.exiting(CLASS, "constructLineage", "successful");
            return lineage;
        }
    }

    /**
     * Checks if an object is a ancestor in the lineage.
     * 
     * @param vInfo the VersionInfo object to check for its presence in the ancestry.
     * @param lineage an ArrayList of VersionInfo which has the list of ancestors.
     * @return boolean true if the object was found, false otherwise.
     */
    static boolean isAncestor(VersionInfo vInfo, ArrayList<VersionInfo> lineage) {
        for (final ListIterator<VersionInfo> li = lineage.listIterator(); li.hasNext();) {
            final VersionInfo llineage = li.next();

            // A version is an ancestor when the lineage holds the same branch at an equal or later
            // generation. With (1,2) in the lineage, (1,1) and (1,2) match but (1,3) does not. An
            // empty lineage gives false.
            if (vInfo.getBranchNum() == llineage.getBranchNum()) {
                if (vInfo.getGenNum() <= llineage.getGenNum())
                    return true;
            }
        }
        return false;
    }

    /**
     * Copies a VersionInfo object.
     * 
     * @param dst the version info object to which the source object has to be copied.
     * @param src the version info object to be copied.
     */
    static void copyVersionInfo(VersionInfo dst, VersionInfo src) {
        LOG.entering(CLASS, "copyVersionInfo");
        // Line counts are not copied.
        dst.setId(src.getId());
        dst.setBranchNum(src.getBranchNum());
        dst.setGenNum(src.getGenNum());
        dst.setCreationTime(src.getCreationTime());
        LOG.exiting(CLASS, "copyVersionInfo");
    }

    /**
     * A version that is not deleted is kept. A deleted one is removed outright only when it is no
     * sprout point and has a descendent number of 0; otherwise it is kept with the "^#" tag.
     */
    static versionDisposition getVersionDisposition(VersionStatusInfo st) {
        if (!st.isDeleted())
            return versionDisposition.VER_DISP_KEEP;
        if (!st.isSproutPoint() && st.getDescendentNum() == 0) {
            return versionDisposition.VER_DISP_DELETE;
        } else {
            return versionDisposition.VER_DISP_TAG_DELETE;
        }
    }

    /**
     * Makes a single pass up to the ^E record, building a status per version. When theWriter is
     * given, each record is copied with its disposition applied. The stream must contain ^E; a
     * null from read() before it raises NullPointerException.
     */
    static Hashtable<VersionInfo, VersionStatusInfo> createVersionStatusTable(Reader theReader,
            Writer theWriter, HashSet<String> verIdsToDel, boolean updateDescendentNum)
            throws IOException, UTMException {
        LOG.entering(CLASS, "createVersionHashTable", updateDescendentNum);
        boolean done = false;
        boolean tagDelete = false;
        recordDisposition recDis = recordDisposition.REC_KEEP;
        final Hashtable<VersionInfo, VersionStatusInfo> versionInfoLookUpTable = new Hashtable<VersionInfo, VersionStatusInfo>();
        final Hashtable<Long, VersionInfo> lastLivingVersion = new Hashtable<Long, VersionInfo>();

        while (!done) {
            tagDelete = false;
            String str = theReader.read();
            LOG.fine(str);
            // A "^#" record is handled in its stripped form with deletion requested. On write, the
            // prefix is added back only for REC_TAG_DELETE.
            if (str.startsWith(ControlRecord.COMMENT)) {
                str = str.substring(2, str.length());
                tagDelete = true;
            }
            if (str.startsWith(ControlRecord.BRANCH)) {
                final BranchInfo bi = BranchManager.decode(str);
                // This is true only if a living version on this branch was read before its branch
                // record.
                final boolean descendentFound = lastLivingVersion.containsKey(bi.getBranchNum());

                // A branch is removed when requested or already tagged, but this is refused while
                // it still has a living version.
                if (tagDelete || (verIdsToDel != null && verIdsToDel.contains(bi.getId()))) {
                    if (descendentFound) {
                        throw new UTMException(UTMMessages.CANNOT_DELETE_ACTIVE_BRANCH);
                    }
                    recDis = recordDisposition.REC_DELETE;
                } else {
                    // A kept branch marks its sprout version as a sprout point ahead of time. That
                    // version's own ^V record finds this entry only through VersionInfo equality.
                    if (descendentFound) {
                        VersionStatusInfo vstatus = new VersionStatusInfo();
                        final VersionInfo branchedFrom = bi.getSproutVersionInfo();
                        vstatus.setSproutPoint(true);
                        versionInfoLookUpTable.put(branchedFrom, vstatus);
                        recDis = recordDisposition.REC_KEEP;
                    } else {
                        // A branch with no living version left is dropped even if not requested.
                        recDis = recordDisposition.REC_DELETE;
                    }
                }
            }
            if (str.startsWith(ControlRecord.VERSION)) {
                final VersionInfo vi = VersionManager.decode(str);
                VersionStatusInfo vs;
                if (versionInfoLookUpTable.containsKey(vi)) {
                    vs = versionInfoLookUpTable.get(vi);
                } else {
                    vs = new VersionStatusInfo();
                    versionInfoLookUpTable.put(vi, vs);
                }

                if (tagDelete || (verIdsToDel != null && verIdsToDel.contains(vi.getId()))) {
                    vs.setDeleted(true);
                }

                // A deleted version takes the id and generation of the last living version seen on
                // its branch. If none was seen, its descendent number stays 0.
                if (vs.isDeleted() && !vs.isSproutPoint()) {
                    if (lastLivingVersion.containsKey(vi.getBranchNum())) {
                        vs.setlastLivingVersionId(lastLivingVersion.get(vi.getBranchNum()).getId());
                        vs.setDescendentNum(lastLivingVersion.get(vi.getBranchNum()).getGenNum());
                    }
                } else {
                    // Deleted sprout points reach this branch too and count as living. The flag
                    // only controls whether a version records its own id.
                    if (updateDescendentNum) {
                        vs.setlastLivingVersionId(vi.getId());
                    }
                    lastLivingVersion.put(vi.getBranchNum(), vi);
                }
                versionDisposition verDis = getVersionDisposition(vs);
                switch (verDis) {
                case VER_DISP_KEEP:
                    recDis = recordDisposition.REC_KEEP;
                    break;
                case VER_DISP_DELETE:
                    recDis = recordDisposition.REC_DELETE;
                    break;
                case VER_DISP_TAG_DELETE:
                    recDis = recordDisposition.REC_TAG_DELETE;
                    break;
                default:
                    throw new UTMException(UTMMessages.ILLEGAL_VALUE);
                }
            }
            // The end record is always written and stops the loop.
            if (str.startsWith(ControlRecord.ELEMENT)) {
                recDis = recordDisposition.REC_KEEP;
                done = true;
            }
            // With a null writer the stream is only scanned to build the table.
            if (theWriter != null) {
                switch (recDis) {
                case REC_KEEP:
                    LOG.fine("LINE WRITTEN " + str);
                    theWriter.write(str);
                    break;
                case REC_DELETE:
                    break;
                case REC_TAG_DELETE:
                    LOG.fine("TAG DELETED THE VERSION");
                    theWriter.write(ControlRecord.COMMENT + str);
                    break;
                default:
                    throw new UTMException(UTMMessages.ILLEGAL_VALUE);
                }
            }
        }
        LOG.exiting(CLASS, "createVersionHashTable");
        return versionInfoLookUpTable;
    }
}
