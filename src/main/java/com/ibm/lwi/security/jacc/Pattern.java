package com.ibm.lwi.security.jacc;

import java.util.logging.Level;

/**
 * Represents the pattern of a URL in a web app's security configuration.
 */
public class Pattern implements Comparable {
    public static final String _sccs_id = "@(#)29        1.3  src/lwi/security/com.ibm.lwi.security.authorization.jacc/src/com/ibm/lwi/security/jacc/Pattern.java, lwi_security, 53lwi811, 1123A_53lwi811 6/3/11 08:07:40";
    public static final String DEFAULT_PATTERN = "/";
    private static final int TYPE_EXACT = 0;
    private static final int TYPE_PATH_PREFIX = 1;
    private static final int TYPE_EXTENSION = 2;
    private static final int TYPE_DEFAULT = 3;    
    private static final String PATH_START = "/";
    private static final String PATH_END = "/*";
    private static final String EXTENSION_START = "*.";
    
    // holds the pattern string
    private String patternString; 
    
    private int type;
    
    private String CLASS_NAME = Pattern.class.getName();
    
    //NLS Messages
    private String SET_PATTERN_TYPE = "ALR0360I_Pattern_set_pattern_type";

    /**
     * Constructs a Pattern
     *
     * @param pattern pattern string
     */
    public Pattern(String pattern) {
        Log.logger.entering(CLASS_NAME, "Pattern(" + pattern + ")");
        patternString = pattern;        
        // Logged at INFO on every construction, not only when fine tracing is on.
        Log.logger.logp(Level.INFO, CLASS_NAME, "Pattern", Msg.formatter.getString(SET_PATTERN_TYPE));        
        type = TYPE_EXACT;
        if (patternString.startsWith(PATH_START) && patternString.endsWith(PATH_END))
            type = TYPE_PATH_PREFIX;
        else if (patternString.startsWith(EXTENSION_START))
            type = TYPE_EXTENSION;
        else if (patternString.equals(DEFAULT_PATTERN))
            type = TYPE_DEFAULT;
        Log.logger.exiting(CLASS_NAME, "Pattern(" + pattern + "). type: " + type);
    }
    
    /**
     * Determines whether the pattern string is an exact url path.
     * Ex. /mypath, /mypath/mysubpath, /mypath2/mysubpath2
     *
     * @return boolean <code>true</code> if pattern type for use in servlet mapping is exact.
     *                 <code>false</code> otherwise. 
     */
    public boolean isExactType() {
        Log.logger.entering(CLASS_NAME, "isExactType().Pattern = " + patternString);
        Log.logger.exiting(CLASS_NAME, "isExactType().Returns " + (type == TYPE_EXACT ? "true" : "false"));        
        return (type == TYPE_EXACT);
    }
    
    /**
     * Determines whether the pattern string is a path prefix.
     * Ex. /mypath/*
     *
     * @return boolean <code>true</code> if pattern type for use in servlet mapping is path prefix.
     *                 <code>false</code> otherwise. 
     */
    public boolean isPathPrefixType() {
        Log.logger.entering(CLASS_NAME, "isPathPrefixType().Pattern = " + patternString);
        Log.logger.exiting(CLASS_NAME, "isPathPrefixType().Returns " + (type == TYPE_PATH_PREFIX ? "true" : "false"));        
        return (type == TYPE_PATH_PREFIX);
    }
    
    /**
     * Determines whether the pattern string is a URL extension.
     * Ex. *.jsp, *.MyExtension
     *
     * @return boolean <code>true</code> if pattern type for use in servlet mapping is URI extension.
     *                 <code>false</code> otherwise. 
     */
    public boolean isExtensionType() {
        Log.logger.entering(CLASS_NAME, "isExtensionType().Pattern = " + patternString);
        Log.logger.exiting(CLASS_NAME, "isExtensionType().Returns " + (type == TYPE_EXTENSION ? "true" : "false"));        
        return (type == TYPE_EXTENSION);
    }

    /**
     * Determines whether the pattern string is the default pattern.
     *
     * @return boolean <code>true</code> if pattern type for use in servlet mapping is the default mapping.
     *                 <code>false</code> otherwise. 
     */    
    public boolean isDefaultType() {
        Log.logger.entering(CLASS_NAME, "isDefaultType().Pattern = " + patternString);
        Log.logger.exiting(CLASS_NAME, "isDefaultType().Returns " + (type == TYPE_DEFAULT ? "true" : "false"));
        return (type == TYPE_DEFAULT);
    }
    
    /**
     * Determines whether this pattern string starts with a subtring.
     *
     * @param substr substring
     * @return boolean <code>true</code> if the pattern string starts with <code>substring</code>
     *                 <code>false</code> otherwise.
     */
    public boolean isStartsWith(String substr) {
        Log.logger.entering(CLASS_NAME, "isStartsWith(" + substr + ").Pattern = " + patternString);
        // A null or empty prefix matches every pattern.
        int len = substr != null ? substr.length() : 0;
        if (len == 0) 
        {
            Log.logger.exiting(CLASS_NAME, "isStartsWith(" + substr + "). Returns true");            
           return true;
        }
        // The prefix must end at a path segment: "/ab" starts with "/a" by String rules but fails
        // here, while "/a/b" and "/a" pass.
        boolean res = patternString.startsWith(substr) && (patternString.length() == len ||	patternString.substring(len).charAt(0) == '/');
        Log.logger.exiting(CLASS_NAME, "isStartsWith(" + substr + "). Returns " + res);                    
        return res;
    }

    /**
     * Determines whether this pattern matches with a pattern.
     * 
     * URL1 matches URL2 if they are equal, or if URL1 is the default type, 
     * or if URL1 has format "[prefix]/*" and URL2 starts with [prefix], 
     * or if URL1 has format "*.[suffix]" and URL2 ends with ".[suffix]".
     * 
     * @param checkPattern pattern that this string is matched against
     */
    public boolean isMatching(Pattern checkPattern) {
        Log.logger.entering(CLASS_NAME, "isMatching(" + checkPattern + ").Pattern = " + patternString);
        if (checkPattern == null || patternString == null)
        {    
            Log.logger.exiting(CLASS_NAME, "isMatching(). Returns false");
            return false;
        }
        boolean matching = false;
        if (equals(checkPattern)) matching = true;
        else if (isPathPrefixType() && patternString.length() == 2) matching = true;
        else if (isPathPrefixType() && checkPattern.isStartsWith(patternString.substring(0, patternString.length() - 2))) matching = true;
        else if (isExtensionType() && checkPattern.getPatternString().endsWith(patternString.substring(1))) matching = true;
        else matching = isDefaultType();
        Log.logger.exiting(CLASS_NAME, "isMatching(). Returns " + matching);        
        return matching;
    }
    
    /**
     * Retrieves the pattern string
     *
     * @return String pattern string
     */
    public String getPatternString() {
        Log.logger.entering(CLASS_NAME, "getPatternString()");
        Log.logger.exiting(CLASS_NAME, "getPatternString().Returns " + patternString);        
        return patternString;
    }

    /**
     * Determines whether two Patterns are equal
     *
     * @return boolean <code>true</code> if the two objects are equal
     *                <code>false</code> if the two objects are not equal
     */
    @Override
    public boolean equals(Object anObject) {
        Log.logger.entering(CLASS_NAME, "equals().Pattern = " + patternString);
        boolean res;
        if (this == anObject) {
            Log.logger.exiting(CLASS_NAME, "equals(). Returns true");
            return true;
        }
        if (!(anObject instanceof Pattern)) {
            Log.logger.exiting(CLASS_NAME, "equals(). Returns false");
            return false;
        }    
        // Equality is by pattern string only, in step with hashCode and compareTo.
        res = patternString.equals(((Pattern) anObject).getPatternString());
        Log.logger.exiting(CLASS_NAME, "equals(). Returns " + res);
        return res;
    }

    /**
     * Determines the ordering of two Patterns.
     * Returns 0 if the two Patterns are equal.
     * Returns a positive number if this Pattern is greater than the other pattern, else returns a negative number.
     *
     * @return int ordering relative to the other pattern.
     */
    @Override
    public int compareTo(Object o) {
        Log.logger.entering(CLASS_NAME, "compareTo()");
        // Non-Pattern objects always sort before this one.
        if (!(o instanceof Pattern)) { 
            Log.logger.exiting(CLASS_NAME, "compareTo().Returns -1");            
            return -1;
        }    
        int res = patternString.compareTo(((Pattern) o).getPatternString());
        Log.logger.exiting(CLASS_NAME, "compareTo().Returns " + res);        
        return res;
    }

    /**
     * Returns Pattern's hashcode, based on the pattern string
     * 
     * @return the patternString's hashcode
     */
    @Override
    public int hashCode() {
        Log.logger.entering(CLASS_NAME, "hashCode()");
        Log.logger.exiting(CLASS_NAME, "hashCode()");
        return patternString.hashCode();
    }
    
    /**
     * Returns a string representation of the pattern object.
     */
    @Override
    public String toString() {
        Log.logger.entering(CLASS_NAME, "toString()");
        Log.logger.exiting(CLASS_NAME, "toString()");    
        return getPatternString();
    }
}
