/*
 * Serves only as the enclosing type of the three-constant LinkType enum.
 */
package com.evrovan.kan.constants;

public class LinkTypeParser {
    public enum LinkType{
        NORMAL,
        DETAIL,
        FULL_SOHU,
    }
}
