package com.ibm.rational.clearcase.utm;

/**
 * The direction to go when traversing. 
 */
enum Direction
{
  /** Traverse towards the end of the file. */
  FORWARD,
  /** Traverse towards the start of the file. */
  BACKWARD;
}
