/*
 * Prefix strings marking each kind of record line in a container; interface fields are implicitly
 * public, static and final.
 */
package com.ibm.rational.clearcase.utm;

interface ControlRecord
{
  String NONE         = null; 
  String CONTAINER_STATUS  = "^S";
  String ELEMENT      = "^E";
  String BRANCH       = "^B"; 
  String VERSION      = "^V";
  String QUOTED_TEXT  = "^Q";
  String NO_NEWLINE_TEXT = "^N"; 
  String INSERT       = "^I";
  String DELETE       = "^D";
  String CONTROL      = "^"; 
  String COMMENT      = "^#";
  String TEXT         = "^T";
}
