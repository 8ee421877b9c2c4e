package com.ibm.rational.clearcase.utm;

/**
 * Enum for specifying the disposition of a VERSION in processing an event stream (delete and update).
 */
enum versionDisposition {
    /** This version will be kept */
    VER_DISP_KEEP,

    /** This version will be deleted */
    VER_DISP_DELETE,

    /** This version will be marked for deletion */
    VER_DISP_TAG_DELETE
}
