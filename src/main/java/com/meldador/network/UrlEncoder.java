/*
 * Encodes a string for a URL query in form style. ASCII letters and digits pass through and a
 * space becomes '+'. Every other character, taken as a whole code point, becomes one %xx per UTF-8
 * byte. A null input returns null. NameSignupHandler uses it for the username parameter.
 */
package com.meldador.network;

import java.nio.charset.StandardCharsets;

public abstract class UrlEncoder {
    public static final String urlEncode(String str) {
        if (str == null)
            return null;

        int iLen = str.length();
        StringBuffer sbEncoded = new StringBuffer();
        for (int ix=0; ix<iLen; ++ix) {
        	char ch = str.charAt(ix);
        	if (ch < 128 && (Character.isDigit(ch) 
        	    || Character.isLowerCase(ch) 
        	    || Character.isUpperCase(ch))) {
            	sbEncoded.append(ch);
        	} else if (ch == ' ') {
        		sbEncoded.append('+');
        	} else {
        		// one %xx for each UTF-8 byte of the character
        		int next = str.offsetByCodePoints(ix, 1);
        		byte[] bytes = str.substring(ix, next).getBytes(StandardCharsets.UTF_8);
        		for (int bx = 0; bx < bytes.length; ++bx) {
            		sbEncoded.append('%');
            		if ((bytes[bx] & 0xff) < 16)
            			sbEncoded.append('0');
            		sbEncoded.append(Integer.toHexString(bytes[bx] & 0xff));
        		}
        		ix = next - 1;
        	}
        }
        return sbEncoded.toString();
    }
}
