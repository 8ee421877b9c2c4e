package com.ibm.rational.clearcase.utm;

/**
 * Enum for specifying the direction from which a read function is to be initialized.
 * <ul>
 *   <li>FROM_FRONT (for reading from front)</li>
 *   <li>FROM_END (for reading from bottom)</li>
 * </ul>
 */
enum readDirection {
    /** FROM_FRONT is used for reading from front */
    FROM_FRONT,

    /** FROM_END is used for reading from bottom */
    FROM_END
}
