package com.ibm.rational.clearcase.utm;

/**
 * Container class for the element info, consists of the element id. This
 * needs to be stored in the element record in the container.
 * @see {@link ElementManager}
 */
public class ElementInfo
{
  private String id;

  /**
   * Constructor
   * @param id element id.
   */
  public ElementInfo(String id)
  {
    this.id = id;
  }

  /**
   * Getter for element id.
   * @return id.
   */
  public String getId()
  {
    return this.id;
  }
}
