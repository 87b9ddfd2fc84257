package com.ibm.lwi.security.jacc;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds a set of transport guarantee types.
 */
public class TransportGuarantee {

  public static final String _sccs_id = "@(#)32        1.2  src/lwi/security/com.ibm.lwi.security.authorization.jacc/src/com/ibm/lwi/security/jacc/TransportGuarantee.java, lwi_security, 53lwi811, 1123A_53lwi811 6/3/11 08:07:42";

  /**
   * NONE.
   */
  public static final String TYPE_NONE = "NONE";

  /**
   * INTEGRAL.
   */
  public static final String TYPE_INTEGRAL = "INTEGRAL";

  /**
   * CONFIDENTIAL.
   */
  public static final String TYPE_CONFIDENTIAL = "CONFIDENTIAL";

  /**
   * Transports list.
   */
  private List lstTransports;

  /**
   * Log support
   */
  private String CLASS_NAME = com.ibm.lwi.security.jacc.TransportGuarantee.class.getName();

  /**
   * Creates default instance.
   */
  public TransportGuarantee() {
    Log.logger.entering(CLASS_NAME, "TransportGuarantee()");
    Log.logger.exiting(CLASS_NAME, "TransportGuarantee()");

    // The list starts empty, so every has* check is false until addTransport is called.
    lstTransports = new ArrayList();
  }//TransportGuarantee

  /**
   * Adds transport type to existed set of transports. If transport is
   * <code>null</code>, it assumed NONE type.
   * 
   * @param transportType
   *          String Transport type.
   */
  public void addTransport(String transportType) {
    Log.logger.entering(CLASS_NAME, "addTransport(" + transportType + ")");

    // A missing guarantee counts as NONE, so hasNone reports true for unguarded constraints.
    if (transportType == null) {
      transportType = TYPE_NONE;
    }

    // Types are upper-cased before storage, so "confidential" and "CONFIDENTIAL" count as one
    // entry and match the TYPE_ constants. Conversion ignores the default locale.
    transportType = transportType.toUpperCase(Locale.ENGLISH);
    // The list acts as a set: duplicates are ignored, so getSize counts distinct types, at most
    // three for the known values. Unknown strings are stored too.
    if (!lstTransports.contains(transportType)) {
      lstTransports.add(transportType);
    }//if
    Log.logger.exiting(CLASS_NAME, "addTransport()");
  }//addTransport

  /**
   * Checks exsitence of NONE transport type.
   * 
   * @return boolean Result of the check.
   */
  public boolean hasNone() {
    Log.logger.entering(CLASS_NAME, "hasNone()");
    boolean res = lstTransports.contains(TYPE_NONE);
    Log.logger.exiting(CLASS_NAME, "hasNone().Returns " + res);
    return res;
  }//hasNone

  /**
   * Checks exsitence of INTEGRAL transport type.
   * 
   * @return boolean Result of the check.
   */
  public boolean hasIntegral() {
    Log.logger.entering(CLASS_NAME, "hasIntegral()");
    boolean res = lstTransports.contains(TYPE_INTEGRAL);
    Log.logger.exiting(CLASS_NAME, "hasIntegral().Returns " + res);
    return res;
  }//hasIntegral

  /**
   * Checks exsitence of CONFIDENTIAL transport type.
   * 
   * @return boolean Result of the check.
   */
  public boolean hasConfidential() {
    Log.logger.entering(CLASS_NAME, "hasConfidential()");
    boolean res = lstTransports.contains(TYPE_CONFIDENTIAL);
    Log.logger.exiting(CLASS_NAME, "hasConfidential().Returns " + res);
    return res;
  }//hasConfidential

  /**
   * Gets current set size.
   * 
   * @return int Number of existed transports.
   */
  public int getSize() {
    Log.logger.entering(CLASS_NAME, "getSize()");
    Log.logger.exiting(CLASS_NAME, "getSize().Return " + lstTransports.size());

    return lstTransports.size();
  }//getSize

  /**
   * Parse transport guarantee into string.
   * 
   * @return Summary string.
   */
  @Override
  public String toString() {
    Log.logger.entering(CLASS_NAME, "toString()");
    StringBuffer buf = new StringBuffer();
    buf.append("TransportGuarantee{transports = ");

    // Entries print in insertion order, for example "TransportGuarantee{transports =
    // (NONE)(CONFIDENTIAL)}".
    int lim = lstTransports.size();
    for (int ind = 0; ind < lim; ind++) {
      String val = (String) lstTransports.get(ind);
      buf.append("(");
      buf.append(val);
      buf.append(")");
    }//for
    buf.append("}");

    Log.logger.exiting(CLASS_NAME, "toString().Returns " + buf);
    return buf.toString();
  }//toString
}//TransportGuarantee
