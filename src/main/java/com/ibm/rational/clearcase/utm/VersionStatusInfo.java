/*
 * Holds the mutable status of one version while createVersionStatusTable scans records: its
 * deletion mark, whether a kept branch sprouts from it, and the id and generation of the living
 * version read earlier on its branch. getVersionDisposition reads these fields to keep, drop or
 * tag-delete the record.
 */
package com.ibm.rational.clearcase.utm;

public class VersionStatusInfo {
    private boolean deleted;

    private boolean sproutPoint;

    private String lastLivingVersionId;

    /**
     * Stays 0 unless a living version on the same branch was read earlier. For a deleted version
     * that is not a sprout point, 0 means the record is dropped rather than tag-deleted.
     */
    private long descendentNum;

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isSproutPoint() {
        return sproutPoint;
    }

    public void setSproutPoint(boolean sproutPoint) {
        this.sproutPoint = sproutPoint;
    }

    public String getlastLivingVersionId() {
        return lastLivingVersionId;
    }

    public void setlastLivingVersionId(String lastLivingVersionId) {
        this.lastLivingVersionId = lastLivingVersionId;
    }

    public long getDescendentNum() {
        return descendentNum;
    }

    public void setDescendentNum(long descendentNum) {
        this.descendentNum = descendentNum;
    }
}
