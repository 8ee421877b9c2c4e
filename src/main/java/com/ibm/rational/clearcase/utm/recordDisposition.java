package com.ibm.rational.clearcase.utm;

/**
 * Enum for specifying the disposition of a record (version, insert, delete, branch)
 * in processing an event stream (delete and update).
 */
enum recordDisposition {
    /** This record will be kept */
    REC_KEEP,

    /** This record will be deleted */
    REC_DELETE,

    /** This record will be marked for deletion */
    REC_TAG_DELETE
}
