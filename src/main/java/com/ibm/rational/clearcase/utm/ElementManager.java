package com.ibm.rational.clearcase.utm;

import java.io.IOException;
import java.util.StringTokenizer;
import java.util.logging.Logger;

/**
 * This POJO provides the APIs to process an element object.
 *
 */
public class ElementManager
{

  /**
   * Constructor
   */
  private ElementManager()
  {
  }

  private static final String CLASS = ElementManager.class.getName();
  private final static Logger LOG   = Logger.getLogger(ElementManager.class.getPackage().getName());


  /**
   * Write the ElementInfo to the writer.
   *
   * @param elementInfo
   * @param writer 
   * @throws IOException
   */
  public static void encode(ElementInfo elementInfo, Writer writer) throws IOException
  {
    LOG.entering(CLASS, "encode");

    // The output line is "^E <id>". decode accepts exactly two whitespace-separated tokens, so an
    // id containing whitespace would not decode.
    writer.write(ControlRecord.ELEMENT + ' ' + elementInfo.getId() + '\n');

    LOG.exiting(CLASS, "encode");
  }


  /**
   * Construct an ElementInfo object based on the string passed in.
   *
   * @param lineBuffer - Line buffer containing one or more lines from the
   *        input stream.
   * @return Constructed ElementInfo object.
   * @throws UTMException
   */
  public static ElementInfo decode(String lineBuffer) throws UTMException
  {
    LOG.entering(CLASS, "decode", lineBuffer);

    final int VALID_TOKEN_COUNT = 2;

    if (lineBuffer == null || lineBuffer.length() <= 0)
      throw new UTMException(UTMMessages.NULL_ARGUMENT);

    // This checks only the prefix. The token count check below rejects extra fields.
    if (lineBuffer.startsWith(ControlRecord.ELEMENT) == false)
      throw new UTMException(UTMMessages.MALFORMED_DATA);

    StringTokenizer tokenizer = new StringTokenizer(lineBuffer);

    if (tokenizer.countTokens() != VALID_TOKEN_COUNT)
      throw new UTMException(UTMMessages.TOKEN_MISMATCH);

    // Skip past the first token.
    tokenizer.nextToken();

    LOG.exiting(CLASS, "decode");

    // The first token is the marker, and the second is the element id.
    return new ElementInfo(tokenizer.nextToken());
  }

}
