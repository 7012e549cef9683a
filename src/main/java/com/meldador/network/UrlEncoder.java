package com.meldador.network;

public abstract class UrlEncoder {
    public static final String urlEncode(String str) {
        if (str == null)
            return null;

        int iLen = str.length();
        StringBuffer sbEncoded = new StringBuffer();
        for (int ix=0; ix<iLen; ++ix) {
        	char ch = str.charAt(ix);
        	if (Character.isDigit(ch) 
        	    || Character.isLowerCase(ch) 
        	    || Character.isUpperCase(ch)) {
            	sbEncoded.append(ch);
        	} else if (ch == ' ') {
        		sbEncoded.append('+');
        	} else {
            	sbEncoded.append('%');
            	if (ch < 16)
            		sbEncoded.append('0');
            	sbEncoded.append(Integer.toHexString(ch));
        	}
        }
        return sbEncoded.toString();
    }
}
