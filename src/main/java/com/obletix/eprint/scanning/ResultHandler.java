package com.obletix.eprint.scanning;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;

/**
 * Wraps a parsed barcode result and exposes its display text and type.
 */
public class ResultHandler {
	                                                 
  private ParsedResult result;
	                                                                                                                                                               
  /**
   * Constructor.
   * 
   * @param result object encapsulating the parsed result of barcode's encoded contents
   */
  public ResultHandler(ParsedResult result) {
    this.result = result;
  }
	                                                         
  /**
   * Removes every carriage return and keeps line feeds, so "a\r\nb" becomes "a\nb".
   */
  public CharSequence getDisplayContents() {
    String contents = result.getDisplayResult();
    return contents.replace("\r", "");
  }
	                         
  /**
   * A convenience method to get the parsed type. Should not be overridden.
   * 
   * @return The parsed type, e.g. URI or ISBN
   */
  public final ParsedResultType getType() {
    return result.getType();
  }
	
}
